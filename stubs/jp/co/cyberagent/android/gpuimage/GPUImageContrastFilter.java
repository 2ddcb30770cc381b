// Stand-in for GPUImage's contrast filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageContrastFilter extends GPUImageFilter {}
