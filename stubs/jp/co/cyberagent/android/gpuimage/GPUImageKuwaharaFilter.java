// Stand-in for GPUImage's Kuwahara filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageKuwaharaFilter extends GPUImageFilter {}
