/*
 * Lists the entities that can be assigned to one fixed article. Each row shows the entity's
 * display label, with a check mark when it is already assigned to that article. Filtering comes
 * from AdminBaseAdapter.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.galrolin.caisse.R;
import com.galrolin.caisse.beans.ArticleAssignable;
import com.galrolin.caisse.beans.article.Article;

import java.util.List;

public class ArticleAssignableAdapter extends AdminBaseAdapter<ArticleAssignable>{

	
	private Article article;
	
	public ArticleAssignableAdapter(Context context,
			List<ArticleAssignable> entities, Article article) {
			super(context, entities);
			this.article = article;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(context, R.layout.article_assignable_item, null);
		}
		
		ArticleAssignable assignable = list.get(position);
		
		TextView tvName = convertView.findViewById(R.id.tvname);
		tvName.setText(assignable.getDisplayLabel());
		ImageView imgView = convertView.findViewById(R.id.img_checked);
		// Both branches set visibility because convertView may come from another row. INVISIBLE
		// rather than GONE keeps the check mark's space, so labels stay aligned.
		if (assignable.isAssigned(article)) {
			imgView.setVisibility(View.VISIBLE);
		} else {
			imgView.setVisibility(View.INVISIBLE);
		}
		
		return convertView;
	}
	
	

}
