// Stand-in for GPUImage's bulge distortion filter.
package jp.co.cyberagent.android.gpuimage;

public class GPUImageBulgeDistortionFilter extends GPUImageFilter {}
