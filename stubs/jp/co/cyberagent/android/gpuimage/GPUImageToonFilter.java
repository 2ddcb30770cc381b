// Stand-in for GPUImage's toon filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageToonFilter extends GPUImageFilter {}
