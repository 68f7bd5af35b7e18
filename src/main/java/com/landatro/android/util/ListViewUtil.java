/*
 * Static helpers that look up a ListView by id in an Activity or under a View and attach an
 * adapter, an item-click listener or an item-selected listener. Each operation has an Activity
 * overload and a View overload with the same body. When the id finds no view, the call does
 * nothing and reports nothing.
 */
package com.landatro.android.util;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {
    public static void setAdapter(Activity activity,int viewId, ListAdapter adapter)
    {
        // Only a missing view is skipped. A view with this id that is not a ListView makes the
        // cast throw ClassCastException before the null check runs.
        ListView listView = (ListView)activity.findViewById(viewId);
        if (listView != null)
        	listView.setAdapter(adapter);
    }
    public static void setAdapter(View view,int viewId, ListAdapter adapter)
    {
        ListView listView = (ListView)view.findViewById(viewId);
        if (listView != null)
        	listView.setAdapter(adapter);
    }
    public static void setOnItemClickListener(Activity activity,int viewId, AdapterView.OnItemClickListener itemClickListener)
    {
        ListView listView = (ListView)activity.findViewById(viewId);
        if (listView != null)
        	listView.setOnItemClickListener(itemClickListener);
    }
    public static void setOnItemClickListener(View view,int viewId, AdapterView.OnItemClickListener itemClickListener)
    {
        ListView listView = (ListView)view.findViewById(viewId);
        if (listView != null)
        	listView.setOnItemClickListener(itemClickListener);
    }
    /**
     * This registers selection events, which are set separately from the click listener above, so
     * a caller wanting both must call both methods.
     */
    public static void setOnItemSelectedListener(Activity activity,int viewId, AdapterView.OnItemSelectedListener onItemSelectedListener)
    {
        ListView listView = (ListView)activity.findViewById(viewId);
        if (listView != null)
        	listView.setOnItemSelectedListener(onItemSelectedListener);
    }
    public static void setOnItemSelectedListener(View view,int viewId, AdapterView.OnItemSelectedListener onItemSelectedListener)
    {
        ListView listView = (ListView)view.findViewById(viewId);
        if (listView != null)
        	listView.setOnItemSelectedListener(onItemSelectedListener);
    }
    
}
