/*
 * Generic BaseAdapter over a list: getView inflates layoutId only when no recycled view is
 * offered, then the subclass fills that view through bindView with the item at the position.
 */
package cn.garrotro.sunjk.step.accelerometer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * 简单适配器
 */

public abstract class SimpleListAdapter<T> extends BaseAdapter {

    private Context context;
    private List<T> items;
    private int layoutId;

    public SimpleListAdapter(Context context, List<T> items, int layoutId) {
        this.context = context;
        this.items = items;
        this.layoutId = layoutId;
    }

    @Override
    public int getCount() {
        // A null list gives zero rows.
        return items == null ? 0 : items.size();
    }

    @Override
    public T getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(layoutId, null);
        }
        bindView(view, getItem(position));
        return view;
    }

    protected abstract void bindView(View view, T item);
}
