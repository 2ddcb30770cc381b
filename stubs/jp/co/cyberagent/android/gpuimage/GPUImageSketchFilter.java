// Stand-in for GPUImage's sketch filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageSketchFilter extends GPUImageFilter {}
