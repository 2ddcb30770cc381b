/*
 * Binds each entry of a GPUImageFilterTools.FilterList to a row inflated from item_filter_layout,
 * showing the entry's name and a thumbnail chosen by position. The list's names set the row count.
 * The same position indexes both the name and the thumbnail, so names and thumbnails must be kept
 * in the same order.
 */
package com.mivino.selfietrigger.appcommon.adapters;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.utilities.GPUImageFilterTools;

/**
 * The camera screen's filter strip: a row per filter with its name and thumbnail.
 */
public class FilterRecyclerViewAdapter extends RecyclerView.Adapter<FilterRecyclerViewAdapter.ViewHolder> {

    private Context mContext;
    private GPUImageFilterTools.FilterList mFilterList;
    private LayoutInflater mInflater;

    static class ViewHolder extends RecyclerView.ViewHolder {
        TextView filterTextView;
        ImageView filterImageView;

        ViewHolder(View itemView) {
            super(itemView);
            filterTextView = (TextView) itemView.findViewById(R.id.filterName);
            filterImageView = (ImageView) itemView.findViewById(R.id.filterImage);
        }
    }

    public FilterRecyclerViewAdapter(Context context, GPUImageFilterTools.FilterList filterList, LayoutInflater inflater) {
        mContext = context;
        mFilterList = filterList;
        mInflater = inflater;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because the RecyclerView adds the row itself; passing parent still
        // lets the layout's own size parameters apply.
        return new ViewHolder(mInflater.inflate(R.layout.item_filter_layout, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.filterTextView.setText(mFilterList.names.get(position));
        // The thumbnail is looked up by position, not by name, and is decoded afresh on every
        // bind, with nothing cached between rows.
        int resourceId = GPUImageFilterTools.getImageForFilterType(mContext, position);
        holder.filterImageView.setImageBitmap(BitmapFactory.decodeResource(mContext.getResources(), resourceId));
    }

    @Override
    public int getItemCount() {
        return mFilterList.names.size();
    }
}
