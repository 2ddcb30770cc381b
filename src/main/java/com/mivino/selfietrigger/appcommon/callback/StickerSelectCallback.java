/*
 * Reacts to a pick in the sticker list by building a sticker view and adding it to the image
 * container. It then records the sticker in the shared stickersChosen list, hides the picker
 * overlay and shows the edit button. Each sticker is a RelativeLayout that holds the sticker
 * image, stretched to fill it, and an invisible remove button. The layout, not the image, is the
 * drag source, so whatever moves it moves the button with it.
 */
package com.mivino.selfietrigger.appcommon.callback;

import android.content.Context;
import android.support.design.widget.FloatingActionButton;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.utilities.StickrUtils;

import java.util.ArrayList;

/**
 * Places the picked sticker on the image container in its own layout, tagged with the sticker's
 * name and holding a hidden removeSticker button; a long press on it starts a drag.
 */
public class StickerSelectCallback implements AdapterView.OnItemClickListener, View.OnLongClickListener {
    private Context mContext;
    private RelativeLayout mImageContainer;
    /**
     * Owned by the caller and appended to here once per pick; nothing in this class removes from
     * it.
     */
    private ArrayList<RelativeLayout> mStickersChosen;
    private RelativeLayout mOverlay;
    private FloatingActionButton mEdit;

    public StickerSelectCallback(Context context, RelativeLayout imageContainer,
                                 ArrayList<RelativeLayout> stickersChosen, RelativeLayout overlay,
                                 FloatingActionButton edit) {
        mContext = context;
        mImageContainer = imageContainer;
        mStickersChosen = stickersChosen;
        mOverlay = overlay;
        mEdit = edit;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // position indexes StickrUtils.StickrList, so the picker's items must be in the same order
        // as that list.
        String stickrName = StickrUtils.StickrList.get(position);
        RelativeLayout stickerLayout = new RelativeLayout(mContext);
        // StickrUtils.addStickers reads the tag as the sticker's name.
        stickerLayout.setTag(stickrName);
        ImageView sticker = new ImageView(mContext);
        sticker.setImageResource(StickrUtils.getStickerResource(stickrName));
        stickerLayout.addView(sticker, new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT));
        Button removeButton = new Button(mContext);
        removeButton.setId(R.id.removeSticker);
        removeButton.setText("X");
        removeButton.setVisibility(View.INVISIBLE);
        stickerLayout.addView(removeButton);
        stickerLayout.setOnLongClickListener(this);
        // With no layout rules, each sticker starts at the container's top-left corner at the
        // fixed STICKER_WIDTH by STICKER_HEIGHT size until it is dragged.
        mImageContainer.addView(stickerLayout,
                new RelativeLayout.LayoutParams(StickrUtils.STICKER_WIDTH, StickrUtils.STICKER_HEIGHT));
        mStickersChosen.add(stickerLayout);
        mOverlay.setVisibility(View.INVISIBLE);
        mEdit.setVisibility(View.VISIBLE);
    }

    @Override
    public boolean onLongClick(View v) {
        // The sticker layout is the drag's local state; DropCallback moves it.
        return v.startDrag(null, new View.DragShadowBuilder(v), v, 0);
    }
}
