/*
 * Edits one article through a form, either starting from a fresh Article or fetching one by id
 * with FindOneAsyncTask, whose result arrives in onSuccess and is pushed into the widgets by
 * fillForm. The price field, the variable-price switch and the unit popup all write into the
 * shared article field, mostly through updatePriceType. A picked photo reaches the fragment as an
 * event-bus callback that sets imagePath and photoHasChanged. On validate, bindArticleFromForm
 * copies name, price and barcode back, SaveAsyncTask persists the entity, and then the photo is
 * uploaded if it changed, cached lists are evicted and CrudEventListener is notified. Clicks on
 * discount, tax, option group and category are handed to an OnArticleAssignableListener, which
 * must be set beforehand or emitAssignable throws.
 */
package com.galrolin.caisse.fragment.pos.EditFragment;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupMenu;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.ManageDeclinationActivity;
import com.galrolin.caisse.R;
import com.galrolin.caisse.adapter.DeleteButtonHandler;
import com.galrolin.caisse.asyncs.callback.DeleteEntityCallback;
import com.galrolin.caisse.asyncs.callback.EntityCallback;
import com.galrolin.caisse.asyncs.callback.SaveEntityCallback;
import com.galrolin.caisse.asyncs.generic.ArticlePhotoAsyncTask;
import com.galrolin.caisse.asyncs.generic.DeleteAsyncTask;
import com.galrolin.caisse.asyncs.generic.FindOneAsyncTask;
import com.galrolin.caisse.asyncs.generic.PhotoAsyncTask;
import com.galrolin.caisse.asyncs.generic.SaveAsyncTask;
import com.galrolin.caisse.beans.article.Article;
import com.galrolin.caisse.beans.article.CustomCategory;
import com.galrolin.caisse.beans.article.Discount;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.article.OptionGroup;
import com.galrolin.caisse.beans.article.Tax;
import com.galrolin.caisse.beans.business.Currency;
import com.galrolin.caisse.event.EventBus;
import com.galrolin.caisse.event.Listener;
import com.galrolin.caisse.helpers.CurrencyHelper;
import com.galrolin.caisse.helpers.EditGenericItemHelper;
import com.galrolin.caisse.helpers.EditableFragment;
import com.galrolin.caisse.helpers.ImageHelper;
import com.galrolin.caisse.listener.pos.CrudEventListener;
import com.galrolin.caisse.utils.FormUtils;
import com.galrolin.caisse.utils.ImageHandler;
import com.galrolin.caisse.utils.NumberUtils;
import com.galrolin.caisse.utils.cache.MemoryCache;

/**
 * It is responsible to create and edit the article attributes
 * that are not variations, managed by {@link ManageDeclinationActivity}
 */
public class ArticleEditFragment extends EditableFragment implements EntityCallback<Article>, View.OnClickListener, DeleteButtonHandler.OnDeleteConfirmedListener
{

	/**
	 * Argument key; when it is present, onCreateView loads that article id instead of starting a
	 * new article.
	 */
	private static final String ID_KEY = "id";
	
	private View rootView;
	/**
	 * Article being edited; null until newArticle runs or the asynchronous load delivers it, which
	 * is why submit, delete and the price watcher check it first.
	 */
	private Article article;
	private ImageHandler imageHandler;
	
	 /**
	  * The photo as image path URI if it has been modified.
	  */
	private Uri imagePath;

	private Switch variablePrice;
	private TextView priceTypeFormatted;
	private DeleteButtonHandler deleteButtonHandler;
	/**
	 * Receives clicks on the assignable relations; emitAssignable throws IllegalStateException if
	 * setListener was never called.
	 */
	private OnArticleAssignableListener listener;

	/**
	 * Indicates if the photo has changed. If yes, the new photo will be uploaded on the backend
	 */
	private boolean photoHasChanged = false;

	/**
	 * Callback for choosing related entities; onClick passes Discount, Tax, OptionGroup or
	 * CustomCategory as the class, plus a string resource for the title.
	 */
	public interface OnArticleAssignableListener
    {
	        void onAssignableClick(@SuppressWarnings("rawtypes") Class assignableClass, Article article, int titleResId);
	}
	
	
	@Override
	public void newEntity()
	{
		newArticle();
	}

	@Override
	public void loadEntity(Integer id)
	{
		loadArticle(id);
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		rootView = inflater.inflate(R.layout.fragment_edit_article, null, false);
		// Created before loadArticle or newArticle runs, because both of them show, hide or reset
		// the delete button.
		deleteButtonHandler = new DeleteButtonHandler(context, rootView, this, Article.class);
		
		// With an id the load is asynchronous, so article stays null until onSuccess fills it.
		if(getArguments() != null && getArguments().containsKey(ID_KEY))
		{
			loadArticle(getArguments().getInt(ID_KEY));
			rootView.findViewById(R.id.textview_empty_item).setVisibility(View.GONE);
		}
		else
		{
			// A new article has nothing to delete yet.
			rootView.findViewById(R.id.container_delete_button).setVisibility(View.GONE);
			rootView.findViewById(R.id.textview_empty_item).setVisibility(View.VISIBLE);
			// rootView is already set, so newArticle builds the entity; fillForm returns early
			// because getView() is still null inside onCreateView, and the end of this method
			// applies the price type instead.
			newArticle();
		}

		rootView.findViewById(R.id.btn_admin_cancel).setOnClickListener(this);
		rootView.findViewById(R.id.btn_admin_validate).setOnClickListener(this);
		// The handler must exist before a picture click or refreshView, since both use it.
		initImageHandler(rootView);
		
		rootView.findViewById(R.id.container_affect_to_products).setVisibility(View.GONE);
		
		rootView.findViewById(R.id.article_picture).setOnClickListener(this);
		
		// load the article pending in the edit helper, if any
		if(EditGenericItemHelper.getInstance().hasType(GenericItem.TYPE.ARTICLE))
		{
			// Runs after the argument branch, so when an article is pending its load is the last
			// one started.
			loadArticle(EditGenericItemHelper.getInstance().consumeItem().getId());
		}

		// A cropped picture's URI becomes the pending photo, which determineArticlePicture prefers
		// over the stored one, and photoHasChanged marks it for upload after the next save.
		EventBus.getInstance().addOnlyOneListener("image_handler.on_cropped_uri", new Listener<Uri>() {

			@Override
			public void onEvent(String event, com.galrolin.caisse.event.Error error, Uri data) {
				imagePath = data;
				photoHasChanged = true;
			}
		});

		final EditText priceEditText = rootView.findViewById(R.id.article_price);
		final TextView labelPrice = rootView.findViewById(R.id.article_name_label);

		priceEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Empty text leaves the previous price in place. A comma separator is accepted, so
				// "1,25" becomes 1.25f, and unparsable text sets the price to null. The watcher
				// also fires when fillForm sets the text.
				if(s.length() > 0 && article != null) {
					try {
						Float price = Float.valueOf(s.toString().replace(",", "."));
						article.setPrice(price);
					} catch (NumberFormatException e) {
						article.setPrice(null);
					}
				}

				// translate the cursor to the end
				priceEditText.setSelection(priceEditText.getText().length());
			}

		});

		variablePrice = rootView.findViewById(R.id.variable_price);
		priceTypeFormatted = rootView.findViewById(R.id.priceTypeFormatted);

		// Colours captured at inflation (0 label, 1 price field, 2 price-type text) so that
		// unchecking the switch can restore them.
		final int[] originalColors = {
				labelPrice.getCurrentTextColor(),
				priceEditText.getCurrentTextColor(),
				priceTypeFormatted.getCurrentTextColor()
		};

		// The two caret icons are swapped on the price-type text to show whether its unit popup
		// can be used.
		final Drawable carretDown = getResources().getDrawable(R.drawable.arrow_down);
		final Drawable carretDownDisabled = getResources().getDrawable(R.drawable.arrow_down_disabled);

		variablePrice.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
		{
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked)
			{
				// Checked means PRICE_TYPE_VARIABLE: price and unit controls are disabled and
				// greyed, and bindArticleFromForm then skips the price.
				if(isChecked) {
					updatePriceType(Article.PRICE_TYPE_VARIABLE);

					priceEditText.setEnabled(false);
					priceEditText.setTextColor(Color.LTGRAY);
					labelPrice.setTextColor(Color.LTGRAY);
					priceTypeFormatted.setTextColor(Color.LTGRAY);
					priceTypeFormatted.setEnabled(false);
					priceTypeFormatted.setCompoundDrawablesWithIntrinsicBounds(null, null, carretDownDisabled, null);

				} else {
					// Unchecking always resets the type to PRICE_TYPE_FIXED, dropping any unit
					// chosen earlier; fillForm puts the loaded unit back after calling setChecked.
					priceEditText.setEnabled(true);
					priceEditText.setTextColor(originalColors[1]);
					labelPrice.setTextColor(originalColors[0]);
					priceTypeFormatted.setTextColor(originalColors[2]);
					updatePriceType(Article.PRICE_TYPE_FIXED);

					priceTypeFormatted.setCompoundDrawablesWithIntrinsicBounds(null, null, carretDown, null);
					priceTypeFormatted.setEnabled(true);
				}
			}
		});

		priceTypeFormatted.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View view) {
				// The menu is rebuilt on each click from the current currency. Items are matched
				// back by title, so these five titles must equal the ones compared below; with
				// symbol "€", the item "€/Kg" maps to PRICE_TYPE_VARIABLE_KG.
				PopupMenu popupMenu = new PopupMenu(getActivity(), view);

				final Currency currency = CurrencyHelper.currentCurrency(getActivity());

				popupMenu.getMenu().add(currency.getSymbol());
				popupMenu.getMenu().add(currency.getSymbol() + "/Kg");
				popupMenu.getMenu().add(currency.getSymbol() + "/Litre");
				popupMenu.getMenu().add(currency.getSymbol() + "/Mètre");
				popupMenu.getMenu().add(currency.getSymbol() + "/Minute");

				popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(MenuItem menuItem) {
						// The titles all differ, so at most one branch matches; an unmatched title
						// changes nothing, but the click is still consumed by returning true.
						if(menuItem.getTitle().equals(currency.getSymbol())) {
							updatePriceType(Article.PRICE_TYPE_FIXED);
						}
						if(menuItem.getTitle().equals(currency.getSymbol() + "/Kg")) {
							updatePriceType(Article.PRICE_TYPE_VARIABLE_KG);
						}
						if(menuItem.getTitle().equals(currency.getSymbol() + "/Litre")) {
							updatePriceType(Article.PRICE_TYPE_VARIABLE_LITER);
						}
						if(menuItem.getTitle().equals(currency.getSymbol() + "/Mètre")) {
							updatePriceType(Article.PRICE_TYPE_VARIABLE_METER);
						}
						if(menuItem.getTitle().equals(currency.getSymbol() + "/Minute")) {
							updatePriceType(Article.PRICE_TYPE_VARIABLE_MINUTE);
						}

						return true;
					}
				});

				popupMenu.show();
			}
		});

		// the article is still being loaded asynchronously when an id was given
		if(article != null)
		{
			// For a new article this applies its default type to the label and to the price field
			// now that priceTypeFormatted is bound.
			updatePriceType(article.getPriceType());
		}
		
		return rootView;
	}


	/**
	 * Initialize the ImageHandler.
	 * 
	 * @param rootView the local root view.
	 */
	private void initImageHandler(View rootView)
	{
		
		// Replaces any previous handler; refreshView calls this again after taking the cropped URI
		// from the old handler.
		imageHandler = new ImageHandler(this, rootView.findViewById(R.id.article_picture));
	}


	/**
	 * Load the given article in asynchronous way.
	 * 
	 * @param articleId the article id to load.
	 */
	public void loadArticle(Integer articleId)
	{
		// A detached fragment has no activity for the task, so nothing is loaded and no view
		// changes.
		if(!isAdded())
		{
			return;
		}
		
		if (articleId != null)
		{
			// The result comes back through onSuccess or onError of this fragment; until then the
			// current article stays in place.
			new FindOneAsyncTask<Article>(Article.class, articleId, getActivity(), this).execute();
			rootView.findViewById(R.id.textview_empty_item).setVisibility(View.GONE);
			
			// Relies on onCreateView having already created the handler.
			deleteButtonHandler.show();
		}
		else
		{
			// A null id shows the empty-item placeholder and leaves the current article untouched.
			rootView.findViewById(R.id.textview_empty_item).setVisibility(View.VISIBLE);
			
		}
		
		
		if(deleteButtonHandler != null)
		{
			// Runs after every load request, whatever the id.
			deleteButtonHandler.setInitialState();
		}
		
	}


	/**
	 * Refresh the view with the current article and the cropped photo, if any.
	 */
	public void refreshView()
	{
		if(article != null)
		{
			
			// A crop held by the handler replaces imagePath before fillForm, so
			// determineArticlePicture displays it.
			if (imageHandler.getCroppedUri() != null)
			{
				imagePath = imageHandler.getCroppedUri();
				
				initImageHandler(getView());
			}
			
			fillForm();
		}
	}


	/**
	 * Create an empty Article and update the panel state.
	 */
	public void newArticle()
	{
		// With no view there is no form to reset, so event-bus listeners are told the fragment is
		// detached.
		if(this.rootView == null)
		{
			// the view does not exist
			EventBus.getInstance().dispatch("fragment.detached");
			return;
		}

		// Default entity whose name, price and type feed the picture and fillForm.
		article = new Article();

		ImageView articlePicture = this.rootView.findViewById(R.id.article_picture);

		ImageHelper.setGenericItemPhoto(getActivity(), article, articlePicture);

		// Clears any picked photo so the generic picture stays in place.
		imagePath = null;
		
		fillForm();
		deleteButtonHandler.hide();
		rootView.findViewById(R.id.textview_empty_item).setVisibility(View.GONE);
		
	}

	@Override
	public void onSuccess(Article managedEntity)
	{
		// A freshly loaded entity carries its own photo, so any pending local photo and its upload
		// flag are discarded.
		imagePath = null;
		photoHasChanged = false;
		article = managedEntity;
		// The entity now exists on the backend and can be deleted.
		rootView.findViewById(R.id.container_delete_button).setVisibility(View.VISIBLE);
		fillForm();
	}

	@Override
	public void onError(String message)
	{
		
		toast(message);
		
	}
	
	private void toast(String message)
	{
		// The message is dropped when there is no context, e.g. after the fragment detached.
		if(context != null)
		{
			Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Try to set the photo displayed from the photoId or initialize it to default.
	 */
	private void determineArticlePicture()
	{
		ImageView articlePicture = rootView.findViewById(R.id.article_picture);

		// Returns silently when the picture view is not in the layout.
		if(articlePicture == null)
		{
			return;
		}

		if(imagePath != null)
		{
			// if user has take a photo, we prefer the selected photo
			articlePicture.setImageURI(imagePath);
		}
		else
		{
			// otherwise display the article photo
			setArticlePhoto(articlePicture);
		}
	}

	/**
	 * Update the price label formatted with the price type (/KG, /liter etc.)
	 * For example : 1.25/KG
	 *
	 * @param priceType price type
	 */
	private void updatePriceType(int priceType) {
		// Needs the inflated rootView. While the article is still loading only the view changes;
		// the loaded article's type is shown once it arrives.
		priceTypeFormatted.setText(Article.getPriceTypeFormatted(priceType, CurrencyHelper.currentCurrency(getActivity())));
		// Only the view changes while the article is still loading.
		if(article != null)
		{
			article.setPriceType(priceType);
		}

		EditText priceEdit = rootView.findViewById(R.id.article_price);

		// readonly when variable
		if(Article.PRICE_TYPE_VARIABLE.intValue() == priceType)
		{
			// Only PRICE_TYPE_VARIABLE disables the field; unit types such as per kilo keep it
			// editable.
			priceEdit.setEnabled(false);
			priceEdit.setTextColor(Color.LTGRAY);
		}
		else {
			priceEdit.setEnabled(true);
			priceEdit.setTextColor(getResources().getColor(R.color.grey_form_font));
		}
	}

	/**
	 * Fill the form with the current Article.
	 */
	private void fillForm()
	{
		// Also true during onCreateView, so this method has no effect until the view is attached.
		if(getView() == null)
		{
			// the fragment may have been destroyed
			return;
		}
		
		EditText articleName = rootView.findViewById(R.id.article_name);
		articleName.setText(article.getName());

		EditText articlePrice = rootView.findViewById(R.id.article_price);
		// Setting the text fires the price watcher, which parses the value back into the article.
		articlePrice.setText(NumberUtils.formatFloat(article.getPrice()));

		// setChecked fires the switch listener only when the state actually changes, and that
		// listener writes PRICE_TYPE_VARIABLE or PRICE_TYPE_FIXED into the article, so the loaded
		// type (e.g. per kilo) is read before and put back after it.
		Integer priceType = article.getPriceType();
		variablePrice.setChecked(article.isVariablePrice());
		updatePriceType(priceType);

		final ImageView articlePicture = rootView.findViewById(R.id.article_picture);

		articlePicture.setOnClickListener(this);

		determineArticlePicture();

		ImageView removePicture = rootView.findViewById(R.id.remove_picture);
		removePicture.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Clears both the stored and the picked photo; photoHasChanged with a null
				// imagePath makes updatePhotoOnBackend send a null path after the next save.
				article.setPhoto(null);
				setArticlePhoto(articlePicture);
				imagePath = null;
				photoHasChanged = true;
			}
		});

		EditText articleBardcode = rootView.findViewById(R.id.article_bardcode);
		articleBardcode.setText(article.getBarcode());

		// Fills the relation fields and routes their clicks to onClick.
		bindComposedAttributes();

		// While no photo has been picked, each keystroke stores the name and redraws the picture
		// through setArticlePhoto.
		articleName.addTextChangedListener(new TextWatcher() {

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				if (imagePath == null) {
					article.setName(s.toString());
					setArticlePhoto(articlePicture);
				}
			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	/**
	 * Shows each relation's name, or a "none" string when the relation is null, and binds every
	 * field to onClick.
	 */
	private void bindComposedAttributes() {
		// drop down group discount
		TextView articleDiscount = rootView.findViewById(R.id.article_discount_value);

		if(this.article.getDiscount() != null)
		{
			articleDiscount.setText(this.article.getDiscount().getName());
		}
		else
		{
			articleDiscount.setText(R.string.no_discount);
		}

		articleDiscount.setOnClickListener(this);

		// drop down group taxes
		TextView articleTax = rootView.findViewById(R.id.article_tax_value);

		if(this.article.getTax() != null)
		{
			articleTax.setText(this.article.getTax().getName());
		}
		else
		{
			articleTax.setText(R.string.no_taxes);
		}

		articleTax.setOnClickListener(this);

		// drop down group options
		TextView articleOptionGroup = rootView.findViewById(R.id.article_optiongroup_value);
		// getOptionGroups() must not be null here; for example, 3 groups select the plural
		// "options" text with 3 inserted.
		int nbOptions = this.article.getOptionGroups().size();
		pluralize(articleOptionGroup, R.plurals.options, nbOptions);
		articleOptionGroup.setOnClickListener(this);

		// drop down group declinations
		TextView articleDeclinations = rootView.findViewById(R.id.article_declinations);

		// Count taken from the article itself, not from a list.
		int nbDeclinations = this.article.getNbDeclination();
		pluralize(articleDeclinations, R.plurals.declinations, nbDeclinations);

		articleDeclinations.setOnClickListener(this);

		TextView articleCustomCategory = rootView.findViewById(R.id.article_customcategory_value);

		if(this.article.getCustomCategory() != null)
		{
			articleCustomCategory.setText(this.article.getCustomCategory().getName());
		}
		else
		{
			articleCustomCategory.setText(R.string.no_category);
		}

		articleCustomCategory.setOnClickListener(this);
	}

	private void pluralize(TextView txtView, int resId, int quantity) {
		// The quantity is passed twice: once to pick the plural form and once as the format
		// argument, so 1 gives the singular text containing "1".
		txtView.setText(getActivity().getResources().getQuantityString(resId, quantity, quantity));
	}
	
	
	/**
	 * Bind the article from the form.
	 * 
	 * @return true if the form is correctly binded.
	 */
	private boolean bindArticleFromForm()
	{
		EditText articleName = rootView.findViewById(R.id.article_name);
		
		// The name is required; on failure the error is shown on the field and nothing else is
		// bound.
		if (FormUtils.isEmpty(articleName.getText().toString()))
		{
			FormUtils.fieldError(getString(R.string.field_required), articleName);
			return false;
		}
		article.setName(articleName.getText().toString());
		
		EditText articlePrice = rootView.findViewById(R.id.article_price);
		String stringPrice = articlePrice.getText().toString();
		
		// A price is required only when the price is fixed; a variable-price article keeps
		// whatever the watcher stored.
		if (FormUtils.isEmpty(stringPrice) && !article.isVariablePrice())
		{
			FormUtils.fieldError(getString(R.string.field_required), articlePrice);
			return false;
		}
		
		if (!article.isVariablePrice())
		{
			try
			{
				// Same comma-tolerant parsing as the watcher, but text such as "abc" fails the
				// form with wrong_format instead of nulling the price.
				article.setPrice(Float.valueOf(stringPrice.replace(",", ".")));
			}
			catch (NumberFormatException e)
			{
				FormUtils.fieldError(getString(R.string.wrong_format), articlePrice);
				return false;
			}
		}
		
		

		EditText articleBardcode = rootView.findViewById(R.id.article_bardcode);
		
		// The barcode is stored as typed, possibly empty.
		article.setBarcode(articleBardcode.getText().toString());

		return true;
	}
	
	/**
	 * Update the article image view and the remove button visibility.
	 * @param articleImage the image view showing the article photo
	 */
	private void setArticlePhoto(ImageView articleImage)
	{
		ImageHelper.setGenericItemPhoto(getActivity(), article, articleImage);

		// A null or empty photo means there is nothing to remove.
		if(article.getPhoto() == null || article.getPhoto().isEmpty())
		{
			// no photo to remove, hide the button
			rootView.findViewById(R.id.remove_picture).setVisibility(View.GONE);
		}
		else
		{
			rootView.findViewById(R.id.remove_picture).setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View view)
	{
		switch (view.getId())
		{
			case R.id.btn_admin_cancel:
				
				// Cancel is reported for the ARTICLE type without saving anything.
				CrudEventListener.getInstance(GenericItem.TYPE.ARTICLE).crudCancel();
				break;
			case R.id.btn_admin_validate:
				submit();
				break;
			case R.id.article_discount_value:
				emitAssignable(Discount.class, R.string.discounts);
				break;
			case R.id.article_tax_value:
				emitAssignable(Tax.class, R.string.taxes);
				break;
			case R.id.article_optiongroup_value:
				emitAssignable(OptionGroup.class, R.string.option_groups);
				break;
			case R.id.article_customcategory_value:
				emitAssignable(CustomCategory.class, R.string.custom_categories);
				break;
			case R.id.article_declinations:
				// Variations are edited in a separate activity, which gets the article's current
				// id and price as extras.
				Intent intent = new Intent(getActivity(), ManageDeclinationActivity.class);
				intent.putExtra(ManageDeclinationActivity.ARTICLE_ID, article.getId());
				intent.putExtra(ManageDeclinationActivity.ARTICLE_PRICE, article.getPrice());
				getActivity().startActivity(intent);
				break;
			case R.id.article_picture:
				// Result comes back through onActivityResult to the same handler.
				imageHandler.browsePhoto();
				break;
		}
	}

	private void emitAssignable(@SuppressWarnings("rawtypes") Class clazz, int titleRes) {
		
		if(listener == null)
		{
			throw new IllegalStateException("OnArticleAssignableListener listener should not be null");
		}
		
		listener.onAssignableClick(clazz, article, titleRes);
	}


	/**
	 * @param listener the listener to set
	 */
	public void setListener(OnArticleAssignableListener listener) 
	{
		this.listener = listener;
	}


	/**
	 * Save the article asynchronously.
	 */
	private void submit()
	{

		// Nothing to save while the article is still loading.
		if(article == null || !bindArticleFromForm())
		{
			return;
		}
		
		// The article's id goes along with the entity, and the callback separates edit from
		// create; relations are sent as listed in childrenAsIds.
		new SaveAsyncTask<Article>(context, Article.class, article, this.article.getId(), new SaveEntityCallback<Article>() {

			@Override
			public void onError(boolean isEdit, String errorMessage) 
			{
				toast(errorMessage);
			}

			@Override
			public void onEditSuccess(Article article) 
			{
				// The upload needs a saved id, so it starts only after the save succeeds, using
				// the entity the backend returned.
				updatePhotoOnBackend(article);

				// Clear the in-memory cache first, so the listeners reload the lists anew
				clearCache(article);

				// Notify the article has been saved
				CrudEventListener.getInstance(GenericItem.TYPE.ARTICLE).crudSave(article);
			}

			@Override
			public void onCreateSuccess(Article article) 
			{
				// For a new article the returned entity carries the id that the photo upload
				// needs.
				updatePhotoOnBackend(article);

				// Clear cache
				clearCache(article);

				// Notify the article has been created
				CrudEventListener.getInstance(GenericItem.TYPE.ARTICLE).crudSave(article);
			}
		}).childrenAsIds("tax", "optionGroups", "customCategory", "discount").execute();
		
	}

	private void updatePhotoOnBackend(Article article) {
		// Without an id or without a photo change, nothing is sent.
		if(article != null && article.getId() != null) {
			// Upload photo to the backend
			if (photoHasChanged) {
				// A null imagePath, as after removing the picture, sends a null path.
				new ArticlePhotoAsyncTask(article, getActivity(), imagePath == null ? null : imagePath.getPath(), new PhotoAsyncTask.OnPhotoUpdateListener() {
					@Override
					public void onPhotoUpdated() {
						Log.i("PHOTO", String.format("Success on upload photo on article (id=%d, name=%s)", article.getId(), article.getName()));
					}

					@Override
					public void onPhotoError(String errorMessage) {
						toast(errorMessage);
					}
				}).execute();
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// Photo picker and crop results go to the handler that started them.
		imageHandler.handleResult(requestCode, resultCode, data);
	}
	
	@Override
	public void onButtonDeleteConfirmed()
	{
		// Nothing to delete while the article is still loading.
		if(article == null)
		{
			return;
		}
		// Deletes by id; on success CrudEventListener gets the entity as it was held here.
		new DeleteAsyncTask(Article.class, getActivity(), this.article.getId(), new DeleteEntityCallback()
		{
			
			@Override
			public void onDeleteSuccess()
			{
				
				// A delete empties the whole memory cache, not only the article keys cleared after
				// a save; first, so the listeners reload the lists anew.
				MemoryCache.clear();
				
				CrudEventListener.getInstance(GenericItem.TYPE.ARTICLE).crudDelete(article);
			}
			
			@Override
			public void onDeleteError(String errorMessage)
			{
				
				toast(errorMessage);
				
			}
		}).execute();
		
	}


	/**
	 * Clear the cache for the given article.
	 * @param article the article.
	 */
	private void clearCache(Article article)
	{
		// The "ARTICLES" list is always evicted, category and discount lists only when set;
		// category id 7 gives key "CATEGORIES_ARTICLES_7". Tax and option-group keys are not
		// touched.
		MemoryCache.remove("ARTICLES");
		
		if(article.getCustomCategory() != null)
		{
			MemoryCache.remove("CATEGORIES_ARTICLES_" + article.getCustomCategory().getId());
		}
		
		if(article.getDiscount() != null)
		{
			MemoryCache.remove("DISCOUNT_ARTICLES_" + article.getDiscount().getId());
		}
	}

}
