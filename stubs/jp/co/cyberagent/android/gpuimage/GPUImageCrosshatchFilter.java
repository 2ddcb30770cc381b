// Stand-in for GPUImage's crosshatch filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageCrosshatchFilter extends GPUImageFilter {}
