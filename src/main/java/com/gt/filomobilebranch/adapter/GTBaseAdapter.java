/*
 * Supplies the count, item and id parts of Android's BaseAdapter from a raw list, and leaves
 * getView to subclasses.
 */
package com.gt.filomobilebranch.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * Base for the list adapters: holds the context and the list its subclasses bind; a null list
 * shows as empty.
 */
public abstract class GTBaseAdapter extends BaseAdapter {

    protected Context context;
    protected List cellList;

    public GTBaseAdapter(Context context, List cellList) {
        this.context = context;
        this.cellList = cellList;
    }

    @Override
    public int getCount() {
        return cellList == null ? 0 : cellList.size();
    }

    @Override
    public Object getItem(int position) {
        // Unlike getCount there is no null check here; a null list reports a count of 0, so no
        // item is asked for.
        return cellList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so ids shift when the list is reordered.
        return position;
    }
}
