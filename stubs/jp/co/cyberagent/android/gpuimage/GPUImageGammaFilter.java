// Stand-in for GPUImage's gamma filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGammaFilter extends GPUImageFilter {}
