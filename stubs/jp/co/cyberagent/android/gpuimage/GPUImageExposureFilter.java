// Stand-in for GPUImage's exposure filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageExposureFilter extends GPUImageFilter {}
