// Stand-in for GPUImage's vibrance filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageVibranceFilter extends GPUImageFilter {}
