// Stand-in for GPUImage's opacity filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageOpacityFilter extends GPUImageFilter {}
