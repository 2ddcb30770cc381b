// Stand-in for GPUImage's monochrome filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageMonochromeFilter extends GPUImageFilter {}
