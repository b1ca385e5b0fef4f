/*
 * Binds a list of strings through SimpleAdapter, each shown as its own text.
 */
package com.galrolin.caisse.adapter;

import android.content.Context;

import java.util.List;

/**
 * SimpleAdapter over plain texts.
 */
public class SimpleStringAdapter extends SimpleAdapter<String> {

    public SimpleStringAdapter(Context context, List<String> items) {
        super(context, items);
    }
}
