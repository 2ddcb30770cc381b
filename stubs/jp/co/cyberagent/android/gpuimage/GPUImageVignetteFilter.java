// Stand-in for GPUImage's vignette filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageVignetteFilter extends GPUImageFilter {}
