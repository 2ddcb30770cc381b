// Stand-in for GPUImage's RGB filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageRGBFilter extends GPUImageFilter {}
