// Stand-in for GPUImage's sepia filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSepiaFilter extends GPUImageFilter {}
