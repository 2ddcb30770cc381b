// Stand-in for GPUImage's grayscale filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageGrayscaleFilter extends GPUImageFilter {}
