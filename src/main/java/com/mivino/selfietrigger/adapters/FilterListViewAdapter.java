/*
 * Supplies list rows that each show a filter's name and a preview image. getView recycles row
 * views through a holder kept in each view's tag. It takes the name from filterList.names by
 * position and asks GPUImageFilterTools for the drawable resource id at that same position.
 */
package com.mivino.selfietrigger.adapters;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.utilities.GPUImageFilterTools;

public class FilterListViewAdapter extends BaseAdapter {

    Context context;
    private static class ViewHolder
    {
        TextView filterTextView;
        ImageView filterImageView;
    }
    ViewHolder vh;
    GPUImageFilterTools.FilterList filterList;
    Bitmap imageBitmap;
    public FilterListViewAdapter(Context context,GPUImageFilterTools.FilterList filterList,Bitmap imageBitmap) {
        this.context = context;
        this.filterList = filterList;
        this.imageBitmap = imageBitmap;
    }

    @Override
    public int getCount() {
        // The row count is fixed at 30, so filterList.names must hold at least 30 entries, since
        // getView reads it at every position up to the count.
        return 30;
    }

    @Override
    public Object getItem(int position) {
        // Every position gives a null item and id 0, so only the position identifies a row.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (null == convertView) {
            convertView = View.inflate(context, R.layout.item_filter_layout, null);

            vh = new ViewHolder();

            vh.filterTextView = (TextView)convertView.findViewById(R.id.filterName);
            vh.filterImageView = (ImageView) convertView.findViewById(R.id.filterImage);
            convertView.setTag(vh);
        }
        // The holder comes from the tag for both new and recycled rows; the vh field is
        // overwritten on each call.
        vh = (ViewHolder) convertView.getTag();

        vh.filterTextView.setText(filterList.names.get(position));
        // The same position indexes both the name list and the image lookup, so the two must stay
        // in the same order.
        int resourceId = GPUImageFilterTools.getImageForFilterType(context,position);
        // The resource is decoded into a new bitmap on every call, including for recycled rows.
        vh.filterImageView.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), resourceId));

        return convertView;
    }


}
