// Stand-in for GPUImage's pixelation filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePixelationFilter extends GPUImageFilter {}
