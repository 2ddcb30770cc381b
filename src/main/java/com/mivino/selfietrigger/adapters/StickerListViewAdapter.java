/*
 * Feeds a list of stickers. The row count comes from StickrUtils.NO_OF_STICKERS. Each row shows
 * the name at its position in StickrUtils.StickrList, with the drawable that
 * StickrUtils.getStickerResource maps that name to. Row views are recycled through a holder kept
 * in each view's tag.
 */
package com.mivino.selfietrigger.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.utilities.StickrUtils;

public class StickerListViewAdapter extends BaseAdapter {

    Context context;
    private static class ViewHolder {
        TextView stickrName;
        ImageView stickrImage;
    }
    ViewHolder vh;

    public StickerListViewAdapter(Context context) {
        this.context = context;
    }
    @Override
    public int getCount() {
        // StickrList must hold at least this many names, since getView indexes it at every
        // position below this count.
        return StickrUtils.NO_OF_STICKERS;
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
            convertView = View.inflate(context, R.layout.sticker_layout, null);
            vh = new ViewHolder();
            vh.stickrImage = (ImageView) convertView.findViewById(R.id.stickrImage);
            vh.stickrName = (TextView) convertView.findViewById(R.id.stickrName);
            convertView.setTag(vh);
        }
        // The holder is read from the tag for both new and recycled views, so the fields set below
        // always belong to this row's view.
        vh = (ViewHolder) convertView.getTag();
        String stickrName = StickrUtils.StickrList.get(position);
        vh.stickrName.setText(stickrName);
        // The image is looked up by the sticker's name rather than its position, so the name must
        // be one that getStickerResource knows.
        vh.stickrImage.setImageResource(StickrUtils.getStickerResource(stickrName));
        return convertView;
    }
}
