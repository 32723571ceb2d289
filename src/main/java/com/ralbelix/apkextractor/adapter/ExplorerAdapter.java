/*
 * Binds a list of FileItem entries to rows of a list widget for the file list screen. getView
 * inflates explorer_item only when no recycled row is offered, caches the name, meta and icon
 * views in a ViewHolder kept as the row's tag, then fills them from the item at that position
 * using ApkInfo helpers. The list is held by reference, so after changing it the owner has to call
 * notifyDataSetChanged for the rows to refresh.
 */
package com.ralbelix.apkextractor.adapter;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ralbelix.apkextractor.FileListActivity;
import com.ralbelix.apkextractor.R;
import com.ralbelix.apkextractor.model.FileItem;
import com.ralbelix.apkextractor.utils.ApkInfo;

import java.util.List;

public class ExplorerAdapter extends BaseAdapter {

    private FileListActivity activity;
    private List<FileItem> items;
    private LayoutInflater inflater;

    public ExplorerAdapter(FileListActivity activity, List<FileItem> items) {
        super();
        this.activity = activity;
        this.items = items;
        this.inflater = activity.getLayoutInflater();
    }

    @Override
    public int getCount() {
        // A null list reports zero rows, so getView is not asked for any position in that case.
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return items == null ? null : items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an id does not follow its item when the list is reordered or
        // filtered.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflation and the three findViewById lookups run only for new rows; a recycled row
        // reuses the holder stored in its tag.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.explorer_item, parent, false);
            holder = new ViewHolder();
            holder.nameView = convertView.findViewById(R.id.explorer_resName);
            holder.metaView = convertView.findViewById(R.id.explorer_resMeta);
            holder.iconView = convertView.findViewById(R.id.explorer_resIcon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        FileItem item = items.get(position);
        holder.nameView.setText(item.getName());

        // Icon and meta text are looked up again on every bind, including for recycled rows, so a
        // row never shows the previous item's values.
        holder.iconView.setImageDrawable(ApkInfo.getFileIcon(activity, item.getFile()));

        String meta = ApkInfo.getFileMeta(item, activity);
        holder.metaView.setText(meta);

        String file = item.getName();
        Log.e("file",file);

        return convertView;
    }

    public static class ViewHolder {
        public TextView nameView;
        public TextView metaView;
        public ImageView iconView;
    }
}
