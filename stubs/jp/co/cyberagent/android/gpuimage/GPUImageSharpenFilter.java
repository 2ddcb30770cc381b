// Stand-in for GPUImage's sharpen filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSharpenFilter extends GPUImageFilter {}
