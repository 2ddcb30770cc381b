// Stand-in for GPUImage's posterize filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImagePosterizeFilter extends GPUImageFilter {}
