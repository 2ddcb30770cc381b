// Stand-in for GPUImage's CGA colourspace filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageCGAColorspaceFilter extends GPUImageFilter {}
