// Stand-in for GPUImage's swirl filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSwirlFilter extends GPUImageFilter {}
