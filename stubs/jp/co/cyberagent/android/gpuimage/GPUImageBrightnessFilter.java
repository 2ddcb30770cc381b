// Stand-in for GPUImage's brightness filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBrightnessFilter extends GPUImageFilter {}
