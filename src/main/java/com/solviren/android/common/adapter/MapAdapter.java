/*
 * Backs an Android list adapter with the map it is given, held by reference rather than copied.
 * Each mutator changes the map and then calls notifyDataSetChanged so attached views refresh, but
 * edits made through getItems skip that call.
 */
package com.solviren.android.common.adapter;

import android.widget.BaseAdapter;

import java.util.HashMap;
import java.util.Map;

public abstract class MapAdapter extends BaseAdapter {

    private final Map mItems;

    public MapAdapter() {
        this(new HashMap());
    }

    public MapAdapter(Map items) {
        mItems = items;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public int getCount() {
        return mItems.size();
    }

    public Object getItem(int position){
        // A position indexes the key set in the map's own iteration order. The keys are copied to
        // an array on each call, and an out-of-range position throws.
        return mItems.get(mItems.keySet().toArray()[position]);
    }
    
    public long getItemId(int position) {
        return position;
    }

    public Map getItems() {
        return mItems;
    }

    public Object put(Object key, Object value) {
        mItems.put(key, value);
        notifyDataSetChanged();
        return value;
    }

    public void putAll(Map items) {
        mItems.putAll(items);
        notifyDataSetChanged();
    }

    public Object remove(Object key) {
        Object value = mItems.remove(key);
        notifyDataSetChanged();
        return value;
    }

}
