// Stand-in for GPUImage's saturation filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSaturationFilter extends GPUImageFilter {}
