/*
 * Shows a captured photo for review and lets the user place stickers on it before keeping or
 * deleting it. The path arrives as the "filePath" extra. Stickers picked from an overlay grid are
 * placed on mImageContainer by StickerSelectCallback, which holds the same mStickersChosen list
 * that the remove buttons and the save step use. An edit toggle dims the placed stickers and shows
 * a remove button on each. Both save and discard end the activity with RESULT_OK and are told
 * apart by their extras.
 */
package com.mivino.selfietrigger.appcommon;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.adapters.StickerListViewAdapter;
import com.mivino.selfietrigger.appcommon.callback.DropCallback;
import com.mivino.selfietrigger.appcommon.callback.StickerSelectCallback;
import com.mivino.selfietrigger.utilities.StickrUtils;
import com.mivino.selfietrigger.utilities.Utils;
import com.github.chrisbanes.photoview.PhotoView;

import java.io.File;
import java.util.ArrayList;

public class CommonReviewPhotoActivity extends AppCompatActivity {
    private PhotoView mImageToReview;
    private FloatingActionButton mSavePhoto;
    private FloatingActionButton mDiscardPhoto;
    private String mFilePath;
    private static final String TAG = "CommonReviewPhoto";
    private FloatingActionButton mEdit;
    private GridView mStickers;
    private Button mStickr_b;
    private RelativeLayout mOverlay;
    private RelativeLayout mImageContainer;

    /**
     * Set to false in onCreate and flipped by each press of the edit button.
     */
    private Boolean mInEditMode;
    /**
     * Sticker layouts currently on the photo. The reference is shared with StickerSelectCallback,
     * the remove buttons and the save handler.
     */
    private ArrayList<RelativeLayout> mStickersChosen;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Utils.hideStatusBar(this);
        setContentView(R.layout.activity_common_review_photo);

        mImageContainer = (RelativeLayout) findViewById(R.id.imageLayout);
        mImageToReview = (PhotoView) findViewById(R.id.image_to_review);
        mOverlay = (RelativeLayout) findViewById(R.id.overlay);
        mStickers = (GridView) findViewById(R.id.myGrid);
        mEdit = (FloatingActionButton) findViewById(R.id.edit);
        // The sticker grid overlay and the edit button start hidden. stickr_b opens the overlay
        // and cancelStickerGrid closes it again.
        mOverlay.setVisibility(View.INVISIBLE);
        mInEditMode = false;
        mEdit.setVisibility(View.INVISIBLE);
        mEdit.setRippleColor(Color.rgb(76, 175, 80));
        Button cancelGrid = (Button) findViewById(R.id.cancelStickerGrid);
        mStickr_b = (Button) findViewById(R.id.stickr_b);
        mStickr_b.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOverlay.setVisibility(View.VISIBLE);
            }
        });
        mImageContainer.setOnDragListener(new DropCallback());

        StickrUtils.setStickrList();
        // The list must exist before it is handed to StickerSelectCallback below, which keeps this
        // same reference.
        mStickersChosen = new ArrayList<>();

        mStickers.setAdapter(new StickerListViewAdapter(getApplicationContext()));
        mStickers.setOnItemClickListener(new StickerSelectCallback(getApplicationContext(),
                mImageContainer, mStickersChosen, mOverlay, mEdit));

        mFilePath = getIntent().getStringExtra("filePath");
        Log.d(TAG, "path of the stored file " + mFilePath);
        // decodeFile yields null for a missing or unreadable file. The view is then left without
        // an image, and the activity carries on.
        Bitmap imageBitmap = BitmapFactory.decodeFile(mFilePath);
        if (imageBitmap != null) {
            mImageToReview.setImageBitmap(imageBitmap);
        }

        mEdit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Each press flips the mode: a green tint means stickers can be removed, and light
                // grey means they cannot.
                mInEditMode = !mInEditMode;
                if (mInEditMode) {
                    mEdit.setBackgroundTintList(ColorStateList.valueOf(Color.rgb(76, 175, 80)));
                    // Entering edit mode dims every placed sticker to 75% opacity and shows its
                    // remove button. The button's click listener is set again on each entry and
                    // replaces the earlier one.
                    for (final RelativeLayout stickerLayout:mStickersChosen) {
                        stickerLayout.setAlpha(0.75f);
                        Button crossButton = (Button)stickerLayout.findViewById(R.id.removeSticker);
                        crossButton.setVisibility(View.VISIBLE);
                        crossButton.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Removing the sticker from the list keeps save from drawing it,
                                // and detaching it takes it off the photo. Once the last one is
                                // gone, the edit button is hidden again.
                                mStickersChosen.remove(stickerLayout);
                                stickerLayout.removeAllViews();
                                mImageContainer.removeView(stickerLayout);
                                if (mStickersChosen.size() <= 0) {
                                    mEdit.setVisibility(View.INVISIBLE);
                                }
                            }
                        });
                    }
                } else {
                    mEdit.setBackgroundTintList(ColorStateList.valueOf(Color.LTGRAY));
                    // Leaving edit mode restores full opacity and hides every remove button.
                    for (RelativeLayout stickerLayout:mStickersChosen) {
                        stickerLayout.setAlpha(1.0f);
                        stickerLayout.findViewById(R.id.removeSticker).setVisibility(View.INVISIBLE);
                    }
                }
            }
        });


        cancelGrid.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mOverlay.setVisibility(View.INVISIBLE);
            }
        });
        mSavePhoto = (FloatingActionButton) findViewById(R.id.save_photo);
        mSavePhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

               Intent resultIntent = new Intent();
               // Save returns RESULT_OK and leaves the file where it was; with stickers placed it
               // also stores a new photo with them drawn in and returns its path as "newFilePath",
               // null when it could not be written.
               // The caller tells save from discard by the missing "isDeleted" extra.
               if (mStickersChosen.size() > 0) {
                   // Stickers are drawn onto a fresh decode of the file, not onto the bitmap on
                   // screen, and the PhotoView is passed along with the sticker layouts.
                   Bitmap image = StickrUtils.addStickers(getApplicationContext(),
                           BitmapFactory.decodeFile(mFilePath), mStickersChosen, mImageToReview);
                   resultIntent.putExtra("newFilePath", StickrUtils.storeImage(getApplicationContext(), image));
               }
               setResult(RESULT_OK, resultIntent);
               // onBackPressed finishes the activity, which hands the result set just above back
               // to the caller.
               CommonReviewPhotoActivity.this.onBackPressed();
            }
        });

        mDiscardPhoto = (FloatingActionButton) findViewById(R.id.discard_photo);
        mDiscardPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Discard removes the photo at the original path itself before reporting back.
                File file = new File(mFilePath);

                file.delete();

                // Inform the gallery so the deleted image disappears
                Utils.refreshGalleryToShowImages(CommonReviewPhotoActivity.this.getApplicationContext(), mFilePath);

                Toast.makeText(getApplicationContext(), "Deleted", Toast.LENGTH_SHORT).show();

                Intent resultIntent = new Intent();
                resultIntent.putExtra("isDeleted", true);
                setResult(RESULT_OK, resultIntent);
                CommonReviewPhotoActivity.this.onBackPressed();
            }
        });
    }
}
