/*
 * Lists PopupMenuItem entries as icon-and-title rows. newHolder finds the two views once per row
 * and bindData copies the item's icon and title into them.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.view.model.PopupMenuItem;

public class PopupMenuAdapter extends ViewHolderAdapter {
    @Override
    public void bindView(int pos, Object viewHolder, Object item) {
        bindData(pos, (PopupMenuViewHolder) viewHolder, (PopupMenuItem) item);
    }

    @Override
    public Object createViewHolder(View view) {
        return newHolder(view);
    }

    public PopupMenuAdapter(Context context) {
        super(context);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.popup_menu_item, viewGroup, false);
    }

    public PopupMenuViewHolder newHolder(View view) {
        // A null view yields a null holder, which bindData then ignores.
        PopupMenuViewHolder holder = null;
        if (view != null) {
            holder = new PopupMenuViewHolder();
            holder.iconView = (ImageView) view.findViewById(R.id.image);
            holder.nameView = (TextView) view.findViewById(R.id.name);
        }
        return holder;
    }

    public void bindData(int pos, PopupMenuViewHolder holder, PopupMenuItem item) {
        // A null holder or item leaves the row untouched, so a recycled row keeps its previous
        // icon and title.
        if (holder != null && item != null) {
            holder.iconView.setImageDrawable(item.getIcon());
            holder.nameView.setText(item.getTitle());
        }
    }

    /**
     * The fields are protected, so only this package and subclasses can read them.
     */
    public class PopupMenuViewHolder {
        protected ImageView iconView;
        protected TextView nameView;
    }
}
