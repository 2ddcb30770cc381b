// Stand-in for GPUImage's highlight/shadow filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageHighlightShadowFilter extends GPUImageFilter {}
