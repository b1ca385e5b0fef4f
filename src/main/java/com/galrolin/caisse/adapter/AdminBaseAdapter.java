/*
 * Base list adapter for admin screens. It keeps a copy of every entity in original and shows a
 * name-filtered subset in list. Subclasses only supply getView. setEntities replaces both lists,
 * and filter rebuilds list from the copy, so filtering never loses entries.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.galrolin.caisse.beans.Searchable;

import java.util.ArrayList;
import java.util.List;

public abstract class AdminBaseAdapter<T extends Searchable> extends BaseAdapter{
	
	protected List<T> list = new ArrayList<T>();
	
	protected List<T> original = new ArrayList<T>();
	
	protected Context context;
	
	public AdminBaseAdapter(Context context, List<T> list) {
		this.context = context;
		setOriginal(list);
		this.list = list;
	}

	/**
	 * Takes a copy so that clearing list in filter does not also empty the snapshot.
	 */
	protected void setOriginal(List<T> list) {
		this.original = new ArrayList<T>(list);
	}
	
	public void setEntities(List<T> list) {
		this.list = list;
		setOriginal(list);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}
	
	/**
	 * Matches a case-insensitive substring of getName, so "caf" keeps "Café Noir". A null or empty
	 * search shows everything. While a search is active, entities with a null name are dropped.
	 */
	public void filter(String s) {
		list.clear();
		if (s == null || s.length() == 0) {
				list.addAll(original);
			} else {
				for (T p : original) {
					String name = p.getName();
					if (name != null && name.toLowerCase().contains(s.toLowerCase())) {
						list.add(p);
					}
				}
		}
		notifyDataSetChanged();
	}
	
	public List<T> getEntities() {
		return list;
	}

	@Override
	public abstract View getView(int position, View convertView, ViewGroup parent);

}
