/*
 * Robolectric tests of the photo review screen reached from the camera screen's thumbnail:
 * keeping, discarding, stickers and saving with stickers. review() takes one photo on its first
 * call and then opens review from the thumbnail. pick() adds a sticker from the grid and drop()
 * moves one with drag events. back() presses a closing button and hands the result to the camera
 * fragment, so the thumbnail can be checked after each round trip.
 */
package com.mivino.selfietrigger.appcommon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.DragEvent;
import android.view.View;
import android.widget.*;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.TestDevice;
import com.mivino.selfietrigger.appcommon.fragment.CameraFragment;
import com.mivino.selfietrigger.utilities.Constants;
import com.mivino.selfietrigger.utilities.StickrUtils;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.*;

import java.io.File;

import static android.app.Activity.RESULT_OK;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = TestDevice.PictureCamera.class)
public class ReviewTest {
    /**
     * These are set on the first review() call; JUnit makes a new instance for each test, so every
     * test starts without them.
     */
    private MainCameraActivity cam;
    private CameraFragment frag;
    private ImageView thumb;

    private Activity review() throws Exception {
        // Only the first call starts the screen and takes a photo; later calls in the same test
        // reopen review on whatever the thumbnail then shows.
        if (cam == null) {
            cam = TestDevice.startCameraScreen();
            frag = (CameraFragment) cam.getSupportFragmentManager().findFragmentById(R.id.camera_fragment);
            thumb = cam.findViewById(R.id.imageView);
            TestDevice.takePhoto(cam);
        }
        thumb.performClick();
        Intent i = shadowOf(cam).getNextStartedActivity();
        assertEquals(CommonReviewPhotoActivity.class.getName(), i.getComponent().getClassName());
        assertEquals(thumb.getTag(), i.getStringExtra("filePath"));
        // Robolectric only records the start request, so the review activity is built here from
        // the recorded intent.
        return Robolectric.buildActivity(CommonReviewPhotoActivity.class, i).setup().get();
    }

    private Intent back(Activity a, int button) {
        a.findViewById(button).performClick();
        assertTrue(a.isFinishing());
        assertEquals(RESULT_OK, shadowOf(a).getResultCode());
        Intent r = shadowOf(a).getResultIntent();
        // The result is handed to the fragment by hand, because the review activity was built
        // apart from the camera screen and its result would not reach the thumbnail otherwise.
        frag.onActivityResult(CameraFragment.REVIEW_ACTIVITY_CODE, RESULT_OK, r);
        return r;
    }

    private static RelativeLayout pick(Activity a, int pos) {
        a.findViewById(R.id.stickr_b).performClick();
        assertEquals(View.VISIBLE, a.findViewById(R.id.overlay).getVisibility());
        assertTrue(shadowOf((GridView) a.findViewById(R.id.myGrid)).performItemClick(pos));
        TestDevice.idle();
        RelativeLayout c = a.findViewById(R.id.imageLayout);
        // A newly placed sticker is expected to be the last child of imageLayout.
        return (RelativeLayout) c.getChildAt(c.getChildCount() - 1);
    }

    private static void drop(View box, View s, float x, float y) {
        // A drag is reduced to its start and its drop, with the sticker carried as the event's
        // local state.
        for (int act : new int[]{DragEvent.ACTION_DRAG_STARTED, DragEvent.ACTION_DROP}) {
            box.dispatchDragEvent(DragEventBuilder.newBuilder().setAction(act)
                    .setX(x).setY(y).setLocalState(s).build());
        }
    }

    @Test
    public void thumbnailOpensSaveKeepsDiscardDeletes() throws Exception {
        Activity a = review();
        String path = (String) thumb.getTag();
        assertNotNull(((ImageView) a.findViewById(R.id.image_to_review)).getDrawable());
        Intent r = back(a, R.id.save_photo);
        // Saving with no change gives neither a new path nor a deletion flag, and the photo stays.
        assertFalse(r.hasExtra("newFilePath") || r.hasExtra("isDeleted"));
        assertTrue(new File(path).exists());
        assertEquals(View.VISIBLE, thumb.getVisibility());
        // Cleared so that the scan broadcast checked below is the first one the discard sends.
        shadowOf(TestDevice.app()).clearBroadcastIntents();
        back(review(), R.id.discard_photo);
        assertFalse(new File(path).exists());
        Intent scan = shadowOf(TestDevice.app()).getBroadcastIntents().get(0);
        assertEquals(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, scan.getAction());
        assertEquals(Uri.fromFile(new File(path)), scan.getData());
        assertEquals("Deleted", ShadowToast.getTextOfLatestToast());
        assertEquals(View.INVISIBLE, thumb.getVisibility());
    }

    @Test
    public void stickersPlaceDragEditRemove() throws Exception {
        Activity a = review();
        View edit = a.findViewById(R.id.edit);
        RelativeLayout box = a.findViewById(R.id.imageLayout);
        ListAdapter g = ((GridView) a.findViewById(R.id.myGrid)).getAdapter();
        // Eight stickers; each cell's label and picture come from the same index of
        // StickrUtils.StickrList.
        assertEquals(8, g.getCount());
        for (int i = 0; i < 8; i++) {
            View cell = g.getView(i, null, null);
            assertEquals(StickrUtils.StickrList.get(i), ((TextView) cell.findViewById(R.id.stickrName)).getText().toString());
            assertNotNull(((ImageView) cell.findViewById(R.id.stickrImage)).getDrawable());
        }
        RelativeLayout s1 = pick(a, 0), s2 = pick(a, 3);
        // One child was there before any sticker, plus the two picked.
        assertEquals(3, box.getChildCount());
        assertEquals("Pikachu", s2.getTag());
        assertEquals(View.INVISIBLE, a.findViewById(R.id.overlay).getVisibility());
        assertEquals(View.VISIBLE, edit.getVisibility());
        // Dropped at 200,150, the sticker lands at 150,100, which is 50 px left of and above the
        // drop point.
        drop(box, s1, 200, 150);
        assertEquals(150, s1.getX(), 0.5);
        assertEquals(100, s1.getY(), 0.5);
        View x1 = s1.findViewById(R.id.removeSticker), x2 = s2.findViewById(R.id.removeSticker);
        // Each click on edit flips the remove buttons of all stickers together.
        for (int v : new int[]{View.VISIBLE, View.INVISIBLE, View.VISIBLE}) {
            edit.performClick();
            assertEquals(v, x1.getVisibility());
            assertEquals(v, x2.getVisibility());
        }
        x1.performClick();
        // The edit button stays while one sticker is left and hides with the last one.
        assertEquals(View.VISIBLE, edit.getVisibility());
        x2.performClick();
        assertEquals(1, box.getChildCount());
        assertEquals(View.INVISIBLE, edit.getVisibility());
    }

    @Test
    public void saveWithStickerGivesThumbnailNewPhoto() throws Exception {
        Activity a = review();
        Object path = thumb.getTag();
        View box = a.findViewById(R.id.imageLayout);
        drop(box, pick(a, 1), box.getWidth() / 2f, box.getHeight() / 2f);
        String np = back(a, R.id.save_photo).getStringExtra("newFilePath");
        assertNotEquals(path, np);
        Bitmap b = BitmapFactory.decodeFile(np);
        int p = b.getPixel(160, 120);
        // The camera's photo is red, so a pixel that is high in green and low in red at 160,120
        // shows the sticker was drawn into the saved file.
        assertTrue(Color.green(p) > 150 && Color.red(p) < 120);
        assertEquals(np, thumb.getTag());
        // The thumbnail must show the new bitmap itself, not only carry its path.
        assertTrue(b.sameAs(((BitmapDrawable) thumb.getDrawable()).getBitmap()));
        // Storage that can't take the new photo: no path, and the thumbnail keeps the last one.
        File folder = new File(Constants.FOLDER_PATH), aside = new File(folder.getParent(), "aside");
        folder.renameTo(aside);
        folder.createNewFile();
        // Review is opened directly on the photo's moved path, with the camera screen and its
        // thumbnail left as they were.
        a = Robolectric.buildActivity(CommonReviewPhotoActivity.class, new Intent()
                .putExtra("filePath", new File(aside, new File(np).getName()).getPath())).setup().get();
        pick(a, 1);
        assertNull(back(a, R.id.save_photo).getStringExtra("newFilePath"));
        assertEquals(np, thumb.getTag());
        // The plain file is removed and the folder moved back, so the photos return to their
        // place.
        folder.delete();
        aside.renameTo(folder);
    }
}
