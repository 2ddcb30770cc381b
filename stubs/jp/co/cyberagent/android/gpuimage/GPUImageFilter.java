/*
 * Stand-in for GPUImage's base filter: the renderer that would run its shaders is not here
 * (see GPUImage.java), so a filter is only a value that GPUImage keeps.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
