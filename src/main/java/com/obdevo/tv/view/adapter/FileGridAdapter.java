/*
 * Renders FileInfo entries as grid cells with a name, a type icon and, for InstallStatus entries,
 * an install-state badge. bindData first hides all three image views and sets the name, then shows
 * what applies. Files get their icon from FileIconHelper, which is handed both the plain and the
 * APK icon view. Folders get a drawable picked by path type, child count and hidden flag.
 * Subclasses reuse newHolder and bindData and add their own views on top.
 */
package com.obdevo.tv.view.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.obdevo.tv.R;
import com.obdevo.tv.business.app.InstallStatus;
import com.obdevo.tv.business.category.FileIconHelper;
import com.obdevo.tv.business.category.FileInfo;
import com.obdevo.tv.business.category.PathTypes;

import java.util.List;

public class FileGridAdapter extends ViewHolderAdapter {
    /**
     * One helper per adapter, used for every cell it binds.
     */
    private FileIconHelper iconHelper = new FileIconHelper();

    @Override
    public void bindView(int pos, Object viewHolder, Object fileInfo) {
        bindData(pos, (FileViewHolder) viewHolder, (FileInfo) fileInfo);
    }

    @Override
    public Object createViewHolder(View view) {
        return newHolder(view);
    }

    public FileGridAdapter(Context context) {
        super(context);
    }

    /**
     * Only defers to the base; subclasses override it to derive state from the new list before
     * passing it on.
     */
    @Override
    public void setItems(List data) {
        super.setItems(data);
    }

    @Override
    public View inflateView(LayoutInflater inflater, ViewGroup viewGroup) {
        return inflater.inflate(R.layout.file_grid_item, viewGroup, false);
    }

    public FileViewHolder newHolder(View view) {
        FileViewHolder holder = new FileViewHolder();
        holder.iconView = (ImageView) view.findViewById(R.id.file_item_icon);
        holder.apkIconView = (ImageView) view.findViewById(R.id.file_item_icon_apk);
        holder.nameView = (TextView) view.findViewById(R.id.file_item_name);
        holder.stateView = (ImageView) view.findViewById(R.id.file_item_state);
        return holder;
    }

    public void bindData(int pos, FileViewHolder holder, FileInfo fileInfo) {
        // Entries missing a path or name are skipped entirely, leaving the recycled cell as it
        // was.
        if (holder != null && fileInfo != null && fileInfo.path != null && fileInfo.name != null) {
            // Every bind starts from a blank state, so a recycled cell that showed an APK badge or
            // folder icon does not carry it over.
            hideStateIcons(holder);
            // displayName wins when it is non-empty; e.g. name "a.mp4" with displayName "Movie"
            // shows "Movie".
            holder.nameView.setText(TextUtils.isEmpty(fileInfo.displayName) ? fileInfo.name : fileInfo.displayName);

            if (!fileInfo.directory) {
                //draw icon for files
                iconHelper.loadIcon(fileInfo, holder.iconView, holder.apkIconView);

                if (fileInfo instanceof InstallStatus) {
                    bindApkState(holder, (InstallStatus) fileInfo);
                }
            } else {
                setVisibilityIfChanged(holder.iconView, View.VISIBLE);
                // The SMB check comes first, so a network folder gets the LAN folder icon whatever
                // its child count or hidden flag.
                boolean isSmb = PathTypes.getPathType(fileInfo.path) == PathTypes.PathType.SMB;
                if (isSmb) {
                    holder.iconView.setImageResource(R.drawable.file_icon_lanfolder);
                } else if (fileInfo.childCount > 0) {
                    if (fileInfo.hidden) {
                        holder.iconView.setImageResource(R.drawable.file_icon_folder_h);
                    } else {
                        holder.iconView.setImageResource(R.drawable.file_icon_folder);
                    }
                } else {
                    if (fileInfo.hidden) {
                        holder.iconView.setImageResource(R.drawable.file_icon_folder_n_h);
                    } else {
                        holder.iconView.setImageResource(R.drawable.file_icon_folder_n);
                    }
                }

            }
        }
    }

    /**
     * stateView is shown up front and hidden again in the default branch, so only the Install, Old
     * and New states leave a badge.
     */
    private void bindApkState(FileViewHolder holder, InstallStatus installStatus) {
        setVisibilityIfChanged(holder.stateView, View.VISIBLE);
        switch (installStatus.state) {
            case Install:
                holder.stateView.setBackgroundResource(R.drawable.apk_state_installed);
                break;
            case Old:
                holder.stateView.setBackgroundResource(R.drawable.apk_state_old);
                break;
            case New:
                holder.stateView.setBackgroundResource(R.drawable.apk_state_new);
                break;
            default:
                setVisibilityIfChanged(holder.stateView, View.GONE);
                break;
        }
    }

    private void hideStateIcons(FileViewHolder holder) {
        if (holder != null) {
            setVisibilityIfChanged(holder.iconView, View.GONE);
            setVisibilityIfChanged(holder.apkIconView, View.GONE);
            setVisibilityIfChanged(holder.stateView, View.GONE);
        }
    }

    public class FileViewHolder {
        public ImageView iconView;
        public ImageView apkIconView;
        public TextView nameView;
        public ImageView stateView;
    }
}
