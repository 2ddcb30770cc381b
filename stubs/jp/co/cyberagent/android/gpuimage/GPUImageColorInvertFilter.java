// Stand-in for GPUImage's colour invert filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageColorInvertFilter extends GPUImageFilter {}
