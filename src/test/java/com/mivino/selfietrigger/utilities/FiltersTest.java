/*
 * Checks the filter choices on the main camera screen against
 * `GPUImageFilterTools.getFiltersList()`. Both the RecyclerView strip and `FilterListViewAdapter`
 * give 30 rows named in list order, and each row has a preview whose centre pixel differs from
 * every other row's. Each filter type creates a different filter class. Tapping a strip row
 * installs that row's filter in the camera fragment's `GPUImage`, and tapping the same row again
 * keeps the same instance.
 */
package com.mivino.selfietrigger.utilities;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.mivino.selfietrigger.R;
import com.mivino.selfietrigger.TestDevice;
import com.mivino.selfietrigger.adapters.FilterListViewAdapter;
import com.mivino.selfietrigger.appcommon.MainCameraActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

import jp.co.cyberagent.android.gpuimage.*;

import static org.junit.Assert.*;
import static org.robolectric.util.ReflectionHelpers.getField;

@RunWith(RobolectricTestRunner.class)
public class FiltersTest {
    /**
     * Names and filter types in this list are indexed in parallel, so row i must show
     * `names.get(i)`.
     */
    static final GPUImageFilterTools.FilterList L = GPUImageFilterTools.getFiltersList();

    /**
     * Asserts the row's label, then returns its preview's centre pixel as a fingerprint for
     * telling the rows' previews apart.
     */
    static int row(View v, int i) {
        assertEquals(L.names.get(i), ((TextView) v.findViewById(R.id.filterName)).getText().toString());
        Bitmap b = ((BitmapDrawable) ((ImageView) v.findViewById(R.id.filterImage)).getDrawable()).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    @Test
    public void stripListsFilters() {
        MainCameraActivity a = TestDevice.startCameraScreen();
        RecyclerView rv = a.findViewById(R.id.filters_recycler_view);
        RecyclerView.Adapter ad = rv.getAdapter();
        assertEquals(30, ad.getItemCount());
        // Sets drop duplicates, so a size of 30 proves no two rows share a centre colour or a
        // filter class.
        Set<Object> colors = new HashSet<>(), classes = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            // Each row is bound to a new view holder of view type 0, without needing the rows to
            // be laid out.
            RecyclerView.ViewHolder h = ad.createViewHolder(rv, 0);
            ad.bindViewHolder(h, i);
            colors.add(row(h.itemView, i));
            classes.add(GPUImageFilterTools.createFilterForType(a, L.filters.get(i)).getClass());
        }
        assertEquals(30, colors.size());
        assertEquals(30, classes.size());
    }

    static void tap(RecyclerView rv, int pos) {
        // `findViewByPosition` only finds rows that are laid out, so the strip must be visible and
        // idled first.
        View v = rv.getLayoutManager().findViewByPosition(pos);
        float x = v.getLeft() + v.getWidth() / 2f, y = v.getTop() + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        rv.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void tapSetsRowFilter() {
        MainCameraActivity a = TestDevice.startCameraScreen();
        RecyclerView rv = a.findViewById(R.id.filters_recycler_view);
        // The strip starts hidden, so it is shown and idled to lay out its rows before the taps.
        rv.setVisibility(View.VISIBLE);
        TestDevice.idle();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.camera_fragment);
        // Reads the fragment's private `GPUImage` so the installed filter can be checked.
        GPUImage g = getField(f, "mGPUImage");
        tap(rv, 2);
        Object first = getField(g, "mFilter");
        assertEquals(GPUImageGrayscaleFilter.class, first.getClass());
        tap(rv, 2);
        // Re-tapping the selected row keeps the same filter object rather than creating a new one.
        assertSame(first, getField(g, "mFilter"));
        tap(rv, 3);
        assertEquals(GPUImageSepiaFilter.class, getField(g, "mFilter").getClass());
    }

    @Test
    public void listViewAdapterRows() {
        MainCameraActivity a = TestDevice.startCameraScreen();
        // The list adapter is built directly from a fresh filter list, with null as its third
        // argument.
        FilterListViewAdapter ad = new FilterListViewAdapter(a, GPUImageFilterTools.getFiltersList(), null);
        assertEquals(30, ad.getCount());
        Set<Integer> colors = new HashSet<>();
        for (int i = 0; i < 30; i++) {
            colors.add(row(ad.getView(i, null, null), i));
        }
        assertEquals(30, colors.size());
    }
}
