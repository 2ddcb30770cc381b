// Stand-in for GPUImage's emboss filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageEmbossFilter extends GPUImageFilter {}
