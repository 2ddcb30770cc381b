/*
 * Stand-in for GPUImage's native library, whose .so is built for Android only. YUVtoRBGA is
 * written here in Java and does the real conversion.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageNativeLibrary {

    /**
     * Converts an NV21 frame (a Y plane, then interleaved V and U at half resolution) to one int a
     * pixel, packed as an ARGB colour: on this host Bitmap.copyPixelsFromBuffer reads each int of
     * an IntBuffer as one (a phone's library packs R in the low byte, its memory order).
     */
    public static void YUVtoRBGA(byte[] yuv, int width, int height, int[] out) {
        int frameSize = width * height;
        for (int j = 0; j < height; j++) {
            for (int i = 0; i < width; i++) {
                int y = Math.max(0, (yuv[j * width + i] & 0xff) - 16);
                int uvIndex = frameSize + (j >> 1) * width + (i & ~1);
                int v = (yuv[uvIndex] & 0xff) - 128;
                int u = (yuv[uvIndex + 1] & 0xff) - 128;
                int y1192 = 1192 * y;
                int r = clamp(y1192 + 1634 * v);
                int g = clamp(y1192 - 833 * v - 400 * u);
                int b = clamp(y1192 + 2066 * u);
                out[j * width + i] = 0xff000000 | (r << 16) | (g << 8) | b;
            }
        }
    }

    private static int clamp(int value) {
        return Math.max(0, Math.min(value, 262143)) >> 10;
    }
}
