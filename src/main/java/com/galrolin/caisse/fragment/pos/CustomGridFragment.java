/*
 * Builds a grid of equal square cells sized to fit its host frame, fills the cells with items
 * loaded in the background, and lets the user rearrange them in edit mode. onCreateView starts the
 * load, and onSuccess builds the cells on the first result and then places each item in the cell
 * whose index equals the item's position. A long click switches edit mode on through
 * EditModeListener, and setEditMode and cancelEditMode attach and remove the drag, touch and
 * remove-button handlers. Each cell's tag holds the item it shows. updateItems rebuilds the item
 * list from those tags, and saveItems stores the list as JSON.
 */
package com.galrolin.caisse.fragment.pos;

import android.app.Activity;
import android.app.Fragment;
import android.content.ClipData;
import android.graphics.Point;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.DragEvent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.galrolin.caisse.R;
import com.galrolin.caisse.asyncs.callback.EntitiesCallback;
import com.galrolin.caisse.asyncs.shop.ItemAsyncTask;
import com.galrolin.caisse.beans.article.GenericItem;
import com.galrolin.caisse.beans.utils.CustomGenericItemListener;
import com.galrolin.caisse.handlers.PosActionHandler;
import com.galrolin.caisse.helpers.ImageHelper;
import com.galrolin.caisse.listener.pos.EditModeListener;
import com.galrolin.caisse.utils.SessionManager;
import com.galrolin.caisse.utils.cache.MemoryCache;
import com.google.gson.Gson;

import java.util.List;

/**
 * Receives the background load results through the EntitiesCallback methods and handles long
 * clicks on both the cells and the item views inside them.
 */
public class CustomGridFragment extends Fragment implements EntitiesCallback<GenericItem>, View.OnLongClickListener {

    /**
     * One LinearLayout child per cell, added row by row, so child index = line * columns + column,
     * which is also the item position.
     */
    GridLayout customGridLayout;
    /**
     * Hint text shown over the grid until the user first long-clicks; while it is visible the grid
     * is drawn at half opacity.
     */
    protected TextView gridHelper;


    ViewGroup container;

    /**
     * List of displayed items
     */
    List<GenericItem> genericItems;

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        // Inflated without a parent; the framework attaches the returned view. Focus is requested
        // so the view can take touch focus at once.
        View view = inflater.inflate(R.layout.fragment_grid_layout, null, false);
        view.setFocusableInTouchMode(true);
        view.requestFocus();

        customGridLayout = view.findViewById(R.id.item_grid_layout);
        gridHelper = view.findViewById(R.id.textview_grid_helper);

        this.container = container;
        // The cells are not built here: the loaded items arrive later in onSuccess, which needs
        // the host frame to already have its size.
        new ItemAsyncTask(getActivity(), this, ItemAsyncTask.FIND_GRID_ITEMS).execute();
        resolveGridHelperVisibility();
        return view;
    }

    /**
     * The flag is read from SessionManager once and then kept in MemoryCache under the same key
     * that onLongClick clears.
     */
    private void resolveGridHelperVisibility() {
        boolean visible;
        if(MemoryCache.has("GRID_HELPER_VISIBILITY")) {
            visible = (Boolean) MemoryCache.get("GRID_HELPER_VISIBILITY");
        }
        else {
            visible = SessionManager.getGridHelperVisibility(getActivity());
            MemoryCache.put("GRID_HELPER_VISIBILITY", visible);
        }
        toggleGridHelper(visible);
    }

    private void toggleGridHelper(boolean toggle) {
        gridHelper.setVisibility(toggle ? View.VISIBLE : View.GONE);
        customGridLayout.setAlpha(toggle ? 0.5f : 1f);
    }

    /**
     * Refresh the view
     */
    public void refreshGrid(){
        Activity activity = getActivity();
        if(activity!=null) {
            new ItemAsyncTask(activity, this, ItemAsyncTask.UPDATE_GRID_ITEMS).execute();
        }
    }

    /**
     * Load failures are only logged; the grid keeps whatever it showed before, and a null message
     * is ignored.
     */
    @Override
    public void onError(String message) {
        if (message != null) {
            Log.v("Item Debug Error", message);
        }
    }

    @Override
    public void onSuccess(List<GenericItem> objects) {
        //Failsafe when leaving the activity
        if (getActivity() == null)
            return;

        // A null list means the cells have not been built yet, so the grid is built once, and
        // later refreshes only refill the existing cells.
        if (this.genericItems == null) {
            initCustomGridView();
        }
        this.genericItems = objects;

        // Old article views are removed first, so a refresh does not stack a second article view
        // into an occupied cell.
        emptyAllGridCells();
        for(Integer position = 0; position < customGridLayout.getChildCount(); position ++) {
            LinearLayout child = (LinearLayout) customGridLayout.getChildAt(position);
            child.setOnLongClickListener(this);
            // Each cell gets a listener holding its index; it does nothing unless edit mode is on,
            // and then it lets the user pick an item for that cell.
            child.setOnClickListener(new OnClickAddItemToGridListener(position));

            final GenericItem item = getItemAtPos(position);

            // An article view is inflated for every cell but attached only when an item occupies
            // the cell.
            LinearLayout linearLayout = (LinearLayout) View.inflate(getActivity(), R.layout.article_item, null);

            if (EditModeListener.getInstance().getState()) {
                TextView removeButton = linearLayout.findViewById(R.id.remove_item_button);
                TextView removeButtonVisible = linearLayout.findViewById(R.id.remove_item_button_visible);
                removeButton.setVisibility(View.VISIBLE);
                removeButtonVisible.setVisibility(View.VISIBLE);

            }
            if (item != null) {
                child.addView(linearLayout);

                linearLayout.setOnClickListener(new OnClickAddCartListener());
                linearLayout.setOnLongClickListener(this);
                ImageView image = linearLayout.findViewById(R.id.articlePicture);
                // updateItems, the cart click and the drop handler all read the item from this
                // tag.
                child.setTag(item);

                setImageBackground(image, item);
                TextView label = child.findViewById(R.id.labelArticle);
                if (item.getType().equals(GenericItem.TYPE.POS_ACTION)) {
                    label.setText(PosActionHandler.getAbrTranslatedName(item, getActivity()));
                } else {
                    label.setText(item.getName());
                }

            } else {
                // Empty cells are tagged null so updateItems skips them and a drop treats them as
                // free.
                child.setTag(null);
            }
        }
    }

    private void emptyAllGridCells() {
        for(Integer position = 0; position < customGridLayout.getChildCount(); position ++) {
            ((LinearLayout)customGridLayout.getChildAt(position)).removeAllViews();
        }
    }

    /**
     * Works in pixels: the 10 dp margin and 110 dp cell size are converted with the display
     * density before the frame's current width and height are divided up.
     */
    private void initCustomGridView() {
        customGridLayout.removeAllViews();
        FrameLayout frameLayout = getActivity().findViewById(R.id.custom_grid_fragment);
        getActivity().getWindowManager().getDefaultDisplay().getSize(new Point());
        int px = Math.round(frameLayout.getWidth());
        int py = Math.round(frameLayout.getHeight());

        Integer marginHintPixel = 10;
        Integer pixelSize = 110;

        Integer grid_margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, marginHintPixel, getResources().getDisplayMetrics());
        Integer grid_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, pixelSize, getResources().getDisplayMetrics());

        Integer nbColumns = 0;
        Integer nbLines = 0;

        Integer real_margin_x = 0;
        Integer real_margin_y = 0;

        // Counts columns of cell-plus-margin steps plus one trailing margin: with a 500 px width
        // and 10/110 px, the loop stops at 5 (610 ≥ 500), and the decrement leaves 4, since 4 *
        // 120 + 10 = 490 < 500.
        while ((real_margin_x = Math.round(nbColumns * (grid_size + grid_margin)) + grid_margin) < px) {
            nbColumns++;
        }

        nbColumns--;

        // Same count for lines: a 400 px height gives 3 lines (370 < 400, while 490 does not fit).
        while ((real_margin_y = Math.round(nbLines * (grid_size + grid_margin)) + grid_margin) < py) {
            nbLines++;
        }
        nbLines--;

        // Grow the cell size until the lines no longer fit, or shrink it until one more line fits
        for (Integer px_loop = grid_size, py_loop = grid_size; true; px_loop++, py_loop--) {
            // Each pass grows one candidate size and shrinks the other by 1 px. With 3 lines in
            // 400 px, growing reaches (120 + 10) * 3 + 10 = 400 at 120, so the size becomes 119.
            // Shrinking would only fit a fourth line at 87, so growth wins. The shrink branch also
            // adds a column along with the line.
            real_margin_y = (px_loop + grid_margin) * nbLines + grid_margin;
            Integer real_margin_y_last = (py_loop + grid_margin) * (nbLines + 1) + grid_margin;
            if (real_margin_y >= py) {
                grid_size = px_loop - 1;
                break;
            } else if (real_margin_y_last <= py) {
                grid_size = py_loop;
                nbLines++;
                nbColumns++;
                break;
            }
        }
        // The cells are narrowed where the columns would not fit the frame's width, e.g. 2 columns
        // in a 213 px frame with 10 px margins take 91 px cells.
        grid_size = Math.min(grid_size, (px - grid_margin) / Math.max(nbColumns, 1) - grid_margin);
        // The frame is resized to exactly the grid's width, e.g. 4 cells of 112 px give (112 + 10)
        // * 4 + 10 = 498 px, while the height stays at the measured frame height.
        px = (grid_size + grid_margin) * nbColumns + grid_margin;
        frameLayout.setLayoutParams(new LinearLayout.LayoutParams(px, py));
        int size_grid = nbColumns * nbLines;

        customGridLayout.setColumnCount(nbColumns);
        customGridLayout.setRowCount(nbLines);
        int currentCol = 0;
        int currentLine = 0;
        // Cells are created row by row, wrapping to the next line after nbColumns cells, matching
        // the index order used by getItemAtPos and updateItems.
        for (int sizeIem = 0; sizeIem < size_grid; sizeIem++) {

            if (currentCol == nbColumns) {
                currentCol = 0;
                currentLine++;
            }
            // Each cell gets a left and top margin only, so the last column and row get their
            // trailing margin from the frame size computed above.
            LinearLayout item = new LinearLayout(getView().getContext());
            GridLayout.LayoutParams param = new GridLayout.LayoutParams();
            param.leftMargin = grid_margin;
            param.topMargin = grid_margin;
            param.width = grid_size;
            param.height = grid_size;
            param.setGravity(Gravity.CENTER);
            param.columnSpec = GridLayout.spec(currentCol);
            param.rowSpec = GridLayout.spec(currentLine);
            item.setLayoutParams(param);

            item.setBackgroundColor(getResources().getColor(R.color.grey_very_lite));
            customGridLayout.addView(item);
            currentCol++;

        }

    }

    /**
     * Linear scan of the loaded list that returns the first item whose position matches the cell
     * index, or null for an empty cell. The list must already be set by onSuccess.
     */
    public GenericItem getItemAtPos(final Integer position) {
        for (final GenericItem item : genericItems) {
            if (item != null && item.getPosition() == position) {
                return item;

            }
        }
        return null;

    }


    /**
     * Hides the hint for good on the first long click, saving the choice both in the session and
     * in the cache. It then turns edit mode on if it is off. Returning true consumes the event so
     * no click follows.
     */
    @Override
    public boolean onLongClick(final View v) {
        if (MemoryCache.has("GRID_HELPER_VISIBILITY") && (Boolean) MemoryCache.get("GRID_HELPER_VISIBILITY")) {
            toggleGridHelper(false);
            SessionManager.setGridHelperVisibilty(getActivity(), false);
            MemoryCache.put("GRID_HELPER_VISIBILITY", false);
        }
        if (!EditModeListener.getInstance().getState())
            EditModeListener.getInstance().changeState(true);
        return true;
    }

    /**
     * The cell tags are the source of truth: the list is cleared in place and refilled from them,
     * each item taking its cell index as its new position, so removals and moves done on the views
     * are picked up here.
     */
    private void updateItems() {

        genericItems.clear();
        for (Integer position = 0; position < customGridLayout.getChildCount(); position++) {
            LinearLayout child = (LinearLayout) customGridLayout.getChildAt(position);


           final GenericItem item = (GenericItem) child.getTag();
            if (item != null) {
                item.setPosition(position);
                genericItems.add(item);

            }
        }
    }

    /**
     * The save task gets no callback, so the result of the save is not reported back to this
     * fragment.
     */
    private void saveItems() {
         String value = new Gson().toJson(genericItems);
        new ItemAsyncTask(getActivity(), null, ItemAsyncTask.SAVE_GRID_ITEMS, value).execute();
    }

    /**
     * Places an item in an existing cell by child index. Remove buttons are shown and a touch
     * listener is attached, as in edit mode. The new layout is then saved at once.
     */
    public void addToGrid(GenericItem item, Integer position) {
        LinearLayout layout = (LinearLayout) customGridLayout.getChildAt(position);

        LinearLayout article = (LinearLayout) View.inflate(getActivity(), R.layout.article_item, null);
        layout.addView(article);
        article.setOnClickListener(new OnClickAddCartListener());
        article.setOnLongClickListener(this);
        layout.setTag(item);

        LinearLayout linearLayout = layout.findViewById(R.id.item_linear_layout);
        linearLayout.setOnTouchListener(new MyTouchListener());
        ImageView image = article.findViewById(R.id.articlePicture);
        setImageBackground(image, item);
        image.postInvalidate();
        TextView label = layout.findViewById(R.id.labelArticle);
        if (item.is(GenericItem.TYPE.POS_ACTION)) {
            label.setText(PosActionHandler.getAbrTranslatedName(item, getActivity()));
        } else {
            label.setText(item.getName());
        }
        TextView removeButton = layout.findViewById(R.id.remove_item_button);
        TextView removeButtonVisible = layout.findViewById(R.id.remove_item_button_visible);
        removeButton.setVisibility(View.VISIBLE);
        removeButtonVisible.setVisibility(View.VISIBLE);
        removeButtonVisible.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {
            // The remove button sits three levels below the grid cell inside the article layout,
            // so three getParent calls reach the cell. Clearing its tag empties it for
            // updateItems, but nothing is saved until the next updateItems and saveItems.
            LinearLayout linearLayout = (LinearLayout) view.getParent().getParent().getParent();
                linearLayout.removeAllViewsInLayout();
                linearLayout.setTag(null);
            }
        });
        updateItems();
        saveItems();

    }

    private void setImageBackground(final ImageView image, final GenericItem item) {
       ImageHelper.setGenericItemPhotoGrid(getActivity(), item, image);
    }

    /**
     * Does nothing if the fragment is detached. Every cell becomes a drop target with the edit
     * background. Occupied cells whose article view is present also get drag-on-touch and their
     * remove buttons.
     */
    public void setEditMode() {
        if (!isAdded())
            return;
        Toast.makeText(getActivity(), getResources().getString(R.string.start_edit), Toast.LENGTH_SHORT).show();
        for (Integer i = 0; i < customGridLayout.getChildCount(); i++) {

            LinearLayout child = (LinearLayout) customGridLayout.getChildAt(i);
            child.setOnDragListener(new MyDragListener());
            child.setBackground(getResources().getDrawable(R.drawable.shape_edit));

            // Occupancy is taken from the loaded list by position, not from the cell tag, so cells
            // filled by addToGrid since the last load are not matched here.
            GenericItem tagItem = getItemAtPos(i);

            if (tagItem != null) {
                LinearLayout item_in = child.findViewById(R.id.item_linear_layout);

                if (item_in != null) {

                    item_in.setOnTouchListener(new MyTouchListener());
                    TextView removeButton = child.findViewById(R.id.remove_item_button);
                    TextView removeButtonVisible = child.findViewById(R.id.remove_item_button_visible);
                    removeButton.setVisibility(View.VISIBLE);
                    removeButtonVisible.setVisibility(View.VISIBLE);
                    removeButton.bringToFront();
                    removeButtonVisible.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View view) {
                            LinearLayout linearLayout = (LinearLayout) view.getParent().getParent().getParent();
                            linearLayout.removeAllViewsInLayout();
                            linearLayout.setTag(null);
                        }
                    });
                }
            } else {
                child.setBackground(getResources().getDrawable(R.drawable.shape_edit));
            }
        }
    }


    /**
     * Reverses setEditMode on every cell and restores the cart click and long click on article
     * views. It then rebuilds the list from the cell tags and saves it, so removals and moves made
     * in edit mode are kept.
     */
    public void cancelEditMode() {
        // A fragment restored on recreation has no view yet: there is nothing to switch back.
        if (!isAdded() || getView() == null)
            return;


        for (Integer i = 0; i < customGridLayout.getChildCount(); i++) {
            LinearLayout child = (LinearLayout) customGridLayout.getChildAt(i);
            child.setOnDragListener(null);

            child.setBackground(getResources().getDrawable(R.drawable.shape));
            LinearLayout item_in = child.findViewById(R.id.item_linear_layout);

            if (item_in != null) {

                item_in.setOnTouchListener(null);
                item_in.setOnClickListener(new OnClickAddCartListener());
                item_in.setOnLongClickListener(this);
                TextView removeButton = child.findViewById(R.id.remove_item_button);
                TextView removeButtonVisible = child.findViewById(R.id.remove_item_button_visible);
                removeButton.setVisibility(View.GONE);
                removeButtonVisible.setVisibility(View.GONE);
                removeButton.setOnClickListener(null);
            }
        }
        updateItems();
        saveItems();
        Toast.makeText(getActivity(), getResources().getString(R.string.end_edit), Toast.LENGTH_SHORT).show();
        Log.i(getResources().getString(R.string.end_edit), true + "");
    }

    /**
     * Diagonal size in inches from pixel counts over density: e.g. 1920 x 1200 px at 240 dpi gives
     * 8 and 5 inches, so sqrt(89) ≈ 9.43.
     */
    private double getScreenInch() {
        DisplayMetrics dm = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(dm);

        int widthPixels = dm.widthPixels;
        int heightPixels = dm.heightPixels;
        double wi = (double) widthPixels / (double) dm.densityDpi;
        double hi = (double) heightPixels / (double) dm.densityDpi;
        return Math.sqrt(Math.pow(wi, 2) + Math.pow(hi, 2));
    }

    /**
     * Controller for cart action.
     */
    private final class OnClickAddCartListener implements View.OnClickListener {

        @Override
        public void onClick(final View view) {
            // The clicked view is the article inside a cell, so its parent's tag is the item that
            // is passed on.
            final GenericItem item = (GenericItem) ((LinearLayout) view.getParent()).getTag();
            CustomGenericItemListener.getInstance().changeState(item, null);
        }
    }

    private final class MyTouchListener implements View.OnTouchListener {

        @Override
        public boolean onTouch(final View view, final MotionEvent event) {
            // Masking drops the pointer index bits, so multi-touch down and up variants fall
            // through to no case.
            switch (event.getAction() & MotionEvent.ACTION_MASK) {


                case MotionEvent.ACTION_DOWN:
                    event.getX();
                    event.getY();


                    break;
                case MotionEvent.ACTION_MOVE:
                    try {
                        // Each move event makes the handling thread wait 50 ms before the
                        // threshold check.
                        Thread.sleep(50);
                    } catch (InterruptedException ex) {

                    }
                    // Start dragging once the touch coordinates exceed the threshold
                    int dx = (int) (event.getX() + event.getY());
                    // The threshold uses x + y relative to the touched view, e.g. x = 70, y = 60
                    // gives 130 > 120 and starts a drag, while a touch near the top-left corner
                    // never does.
                    if (Math.abs(0 - dx) > 120) {
                        final ClipData data = ClipData.newPlainText("", "");
                        View.DragShadowBuilder shadowBuilder = new View.DragShadowBuilder(view);
                        // The touched view itself is the drag's local state; MyDragListener reads
                        // it back to hide, move and restore it.
                        view.startDrag(data, shadowBuilder, view, 250);
                        event.getX();
                        event.getY();


                    }
                    break;
                case MotionEvent.ACTION_UP:
                    break;
            }
            // Returning false leaves the event to the view's own handling, so clicks and long
            // clicks still fire.
            return false;
        }


    }

    private final class OnClickAddItemToGridListener implements View.OnClickListener {

        private Integer position;

        public OnClickAddItemToGridListener(final Integer position) {
            this.position = position;


        }

        @Override
        public void onClick(final View view) {


            // Outside edit mode a cell click does nothing. Inside it, the static forceNoEditMode
            // flag is set before the chooser dialog opens.
            if (EditModeListener.getInstance().getState()) {
                EditModeListener.forceNoEditMode = true;
                final ChooseLibraryTabDialogFragment dialogFragment = new ChooseLibraryTabDialogFragment();

                dialogFragment.setListener(new ChooseLibraryTabDialogFragment.OnTypeSelectedListener() {
                    @Override
                    public void onTypeSelected(GenericItem type) {
                        dialogFragment.dismiss();
                        // The chosen item and this cell's index are passed to the library screen,
                        // which opens in edit mode.
                        GenericItemLibraryFragmentActivity.newInstanceInstanceInEditModeWithTarget(getActivity(), position, type);
                    }
                });
                dialogFragment.show(getFragmentManager(), "ChooseLibraryTabDialogFragment");

            }
        }
    }

    /**
     * Drag and Drop listeners
     */

    class MyDragListener implements View.OnDragListener {
        /**
         * Both drawables are loaded once per listener; every cell gets its own listener in
         * setEditMode.
         */
        Drawable enterShape = getResources().getDrawable(R.drawable.shape_droptarget);
        Drawable editShape = getResources().getDrawable(R.drawable.shape_edit);


        @Override
        public boolean onDrag(View v, DragEvent event) {

            int action = event.getAction();
            event.getAction();
            switch (action) {
                // The dragged view is hidden while it is carried; returning true here is what
                // keeps this cell receiving the drag's later events.
                case DragEvent.ACTION_DRAG_STARTED:
                    View view = (View) event.getLocalState();
                    view.setVisibility(View.INVISIBLE);

                    break;
                case DragEvent.ACTION_DRAG_ENTERED:

                    // Highlights the cell under the drag; leaving it restores the edit background.
                    v.setBackground(enterShape);

                    break;
                case DragEvent.ACTION_DRAG_EXITED:

                    v.setBackground(editShape);
                    v.setVisibility(View.VISIBLE);

                    break;
                case DragEvent.ACTION_DROP:
                    LinearLayout child_layout = null;

                    //Check if the view has a tag
                    child_layout = (LinearLayout) v;
                    // Only an empty cell accepts the item. The dragged view is moved from its old
                    // cell, the tag follows it, and the old cell's tag is cleared. The layout is
                    // then rebuilt and saved.
                    if (v.getTag() == null) {
                        // Moving the item in the tableLayout
                        View cv = (View) event.getLocalState();
                        cv.setVisibility(View.VISIBLE);

                        ViewGroup owner = (ViewGroup) cv.getParent();
                        owner.removeView(cv);


                        final GenericItem tag = (GenericItem) owner.getTag();
                        Log.i("Position", tag.getPosition().toString());
                        owner.setTag(null);

                        child_layout.addView(cv);
                        child_layout.setTag(tag);
                        cv.setVisibility(View.VISIBLE);
                        cv.invalidate();
                        updateItems();
                        saveItems();
                    } else {
                        // Dropping on an occupied cell moves nothing and swaps nothing; the
                        // dragged view is just shown again in place.
                        View cv = (View) event.getLocalState();

                        cv.setVisibility(View.VISIBLE);
                        cv.invalidate();

                    }
                    Log.i("LOG Local State", event.getResult() + "");
                    break;

                case DragEvent.ACTION_DRAG_ENDED:

                    // Runs for every cell at the end of any drag, dropped or not, so the dragged
                    // view reappears and each cell loses its highlight.
                    view = (View) event.getLocalState();
                    view.setVisibility(View.VISIBLE);
                    view.invalidate();

                    v.setBackground(editShape);


                    break;

                default:
                    // Any other action, such as a location update, hides the dragged view as GONE
                    // and returns false. DRAG_ENDED makes it visible again.
                    view = (View) event.getLocalState();
                    view.setVisibility(View.GONE);
                    view.invalidate();

                    return false;
            }
            // Returns true for every handled action, including DRAG_STARTED, which is what makes
            // each cell a valid drop target for the drag.
            return true;
        }
    }

}
