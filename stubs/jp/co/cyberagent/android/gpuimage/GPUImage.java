/*
 * Stand-in for the GPUImage renderer (jp.co.cyberagent.android.gpuimage), which needs OpenGL ES 2
 * and EGL and can't run on this host. It keeps the filter that is set and draws nothing; the camera
 * preview is started without GL, and saveToPictures really writes the picture.
 */
package jp.co.cyberagent.android.gpuimage;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.net.Uri;
import android.opengl.GLSurfaceView;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class GPUImage {

    private final Context mContext;
    private GPUImageFilter mFilter = new GPUImageFilter();

    public GPUImage(Context context) {
        mContext = context;
    }

    public void setGLSurfaceView(GLSurfaceView view) {
        view.setEGLContextClientVersion(2);
        view.setRenderer(new GLSurfaceView.Renderer() {
            public void onSurfaceCreated(GL10 gl, EGLConfig config) {
            }

            public void onSurfaceChanged(GL10 gl, int width, int height) {
            }

            public void onDrawFrame(GL10 gl) {
            }
        });
        view.setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
    }

    public void setUpCamera(Camera camera, int degrees, boolean flipHorizontal, boolean flipVertical) {
        camera.startPreview();
    }

    public void setFilter(GPUImageFilter filter) {
        mFilter = filter;
    }

    /**
     * Writes the bitmap as Pictures/folderName/fileName, tells the gallery, then calls the listener
     * on the main thread with the file's Uri.
     */
    public void saveToPictures(Bitmap bitmap, String folderName, String fileName,
                               final OnPictureSavedListener listener) {
        File folder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), folderName);
        folder.mkdirs();
        File file = new File(folder, fileName);
        try {
            FileOutputStream out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        final Uri uri = Uri.fromFile(file);
        mContext.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onPictureSaved(uri);
            }
        });
    }

    public interface OnPictureSavedListener {
        void onPictureSaved(Uri uri);
    }
}
