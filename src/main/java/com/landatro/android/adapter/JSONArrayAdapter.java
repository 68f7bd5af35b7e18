/*
 * Shows each entry of a JSON array as one row of a list. getCount follows the array's length, and
 * getView inflates or reuses a row view and hands it, with its entry, to the subclass's fillView.
 */
package com.landatro.android.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * A list of the JSON objects of an array, each shown in a view of the layout given: fillView sets
 * the view's content.
 */
public abstract class JSONArrayAdapter extends BaseAdapter {
    private final LayoutInflater inflater;
    private final int layout;
    private final JSONArray array;

    public JSONArrayAdapter(Context context, int layout, JSONArray array) {
        this.inflater = LayoutInflater.from(context);
        this.layout = layout;
        this.array = array;
    }

    public abstract void fillView(ViewGroup parent, View view, JSONObject jsonObject, int position);

    public int getCount() {
        return array.length();
    }

    public JSONObject getItem(int position) {
        // optJSONObject gives null for an entry that is not a JSON object, so fillView may receive
        // null.
        return array.optJSONObject(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // A reused view still holds the previous row's content, so fillView must set everything
        // the row shows.
        View view = convertView != null ? convertView : inflater.inflate(layout, parent, false);
        fillView(parent, view, getItem(position), position);
        return view;
    }
}
