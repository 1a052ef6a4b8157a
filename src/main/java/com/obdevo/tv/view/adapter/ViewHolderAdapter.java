/*
 * Base list adapter that keeps a list of content items and a layout inflater built from the given
 * context; subclasses supply inflateView, createViewHolder and bindView. getView inflates and tags
 * a new row only when no view is recycled, then binds the item through the holder kept in the tag.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.obdevo.tv.util.ViewUtils;

import java.util.List;

public abstract class ViewHolderAdapter<Content,ViewHolder>  extends BaseAdapter {




    /**
     * Stored as given by setItems; callers call notifyDataSetChanged afterwards so the list
     * redraws.
     */
    private List<Content> items;
    private Context context;
    private LayoutInflater inflater;

    public ViewHolderAdapter(Context context) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return this.context;
    }


    public abstract View inflateView(LayoutInflater inflater,ViewGroup rootView);

    public abstract void bindView(int position,ViewHolder holder,Content item);



    public abstract ViewHolder createViewHolder(View v);


    public void setItems(List<Content> items) {
        this.items = items;
    }

    public List<Content> getItems() {
        return this.items;
    }


    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Content getItem(int position) {
        // With no list set, getItem returns null and getCount returns 0, which lets the click
        // listeners ignore taps.
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids do not stay with an item when the list changes.
        return position;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {

        Content item = getItem(position);
        ViewHolder holder = null;

        // The holder and setupView are applied only to newly inflated rows; recycled views
        // already carry their holder tag.
        if (v == null) {
            v = inflateView(inflater,parent);
            holder = createViewHolder(v);
            v.setTag(holder);
            ViewUtils.setupView(v);
        }

        holder = (ViewHolder)v.getTag();
        bindView(position,holder,item);

        return v;
    }

    /**
     * Skips setVisibility when the value already matches, and ignores a null view.
     */
    public void setVisibilityIfChanged(View v,int visibility) {
        if (v != null && visibility != v.getVisibility()) {
            v.setVisibility(visibility);
        }
    }
}
