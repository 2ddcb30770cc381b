// Stand-in for GPUImage's hue filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHueFilter extends GPUImageFilter {}
