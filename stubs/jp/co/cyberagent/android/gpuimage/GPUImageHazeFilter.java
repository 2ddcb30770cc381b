// Stand-in for GPUImage's haze filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHazeFilter extends GPUImageFilter {}
