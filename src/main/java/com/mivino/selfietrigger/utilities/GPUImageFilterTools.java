/*
 * Maps a fixed set of GPUImage filter kinds to display names, new filter objects and thumbnail
 * drawables. getFiltersList builds two parallel lists in enum order, so a row position in that
 * list is also an index into FilterType.values(). getImageForFilterType relies on that match to
 * find a row's drawable, and createFilterForType turns a chosen type into a new filter instance.
 * FilterAdjuster only keeps the filter it is given.
 */
package com.mivino.selfietrigger.utilities;

import android.content.Context;

import jp.co.cyberagent.android.gpuimage.GPUImageBrightnessFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageBulgeDistortionFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCGAColorspaceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageColorInvertFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageContrastFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageCrosshatchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageEmbossFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageExposureFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGammaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGaussianBlurFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageGrayscaleFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHazeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHighlightShadowFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageHueFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageKuwaharaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageMonochromeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageOpacityFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePixelationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImagePosterizeFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageRGBFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSaturationFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSepiaFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSharpenFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSketchFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageSwirlFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageToonFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVibranceFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageVignetteFilter;
import jp.co.cyberagent.android.gpuimage.GPUImageWhiteBalanceFilter;

import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers only, with no shared state, so the calls can come in any order.
 */
public class GPUImageFilterTools {

    /**
     * Thirty kinds, and their declaration order is the row order of getFiltersList and the lookup
     * order of getImageForFilterType. A new kind must go in the same place in both, and reordering
     * the enum changes which drawable each row shows.
     */
    public enum FilterType {
        NORMAL, CONTRAST, GRAYSCALE, SEPIA, SHARPEN,
        EMBOSS, POSTERIZE, GAMMA, BRIGHTNESS, INVERT,
        HUE, PIXELATION, SATURATION, EXPOSURE, HIGHLIGHT_SHADOW,
        MONOCHROME, OPACITY, RGB, WHITE_BALANCE, VIGNETTE,
        GAUSSIAN_BLUR, CROSSHATCH, CGA_COLORSPACE, KUWAHARA, SKETCH,
        TOON, HAZE, SWIRL, BULGE_DISTORTION, VIBRANCE
    }

    /**
     * Two lists kept in step by index: names.get(i) is the label for filters.get(i). Both are
     * public and mutable, so only adding through addFilter keeps their lengths equal.
     */
    public static class FilterList {
        public List<String> names = new ArrayList<>();
        public List<FilterType> filters = new ArrayList<>();

        /**
         * Appends to both lists together; a duplicate is kept and gives a second row.
         */
        public void addFilter(String name, FilterType filter) {
            names.add(name);
            filters.add(filter);
        }
    }

    /**
     * Every filter with its display name, in FilterType order.
     */
    public static FilterList getFiltersList() {
        // A new FilterList on each call, so a caller may change it without affecting the next
        // caller.
        FilterList filters = new FilterList();
        // One entry per kind, exactly in enum order, 30 in all; position 14 is Highlight Shadow
        // both here and in FilterType.values().
        filters.addFilter("Normal", FilterType.NORMAL);
        filters.addFilter("Contrast", FilterType.CONTRAST);
        filters.addFilter("Grayscale", FilterType.GRAYSCALE);
        filters.addFilter("Sepia", FilterType.SEPIA);
        filters.addFilter("Sharpen", FilterType.SHARPEN);
        filters.addFilter("Emboss", FilterType.EMBOSS);
        filters.addFilter("Posterize", FilterType.POSTERIZE);
        filters.addFilter("Gamma", FilterType.GAMMA);
        filters.addFilter("Brightness", FilterType.BRIGHTNESS);
        filters.addFilter("Invert", FilterType.INVERT);
        filters.addFilter("Hue", FilterType.HUE);
        filters.addFilter("Pixelation", FilterType.PIXELATION);
        filters.addFilter("Saturation", FilterType.SATURATION);
        filters.addFilter("Exposure", FilterType.EXPOSURE);
        filters.addFilter("Highlight Shadow", FilterType.HIGHLIGHT_SHADOW);
        filters.addFilter("Monochrome", FilterType.MONOCHROME);
        filters.addFilter("Opacity", FilterType.OPACITY);
        filters.addFilter("RGB", FilterType.RGB);
        filters.addFilter("White Balance", FilterType.WHITE_BALANCE);
        filters.addFilter("Vignette", FilterType.VIGNETTE);
        filters.addFilter("Gaussian Blur", FilterType.GAUSSIAN_BLUR);
        filters.addFilter("Crosshatch", FilterType.CROSSHATCH);
        filters.addFilter("CGA Colorspace", FilterType.CGA_COLORSPACE);
        filters.addFilter("Kuwahara", FilterType.KUWAHARA);
        filters.addFilter("Sketch", FilterType.SKETCH);
        filters.addFilter("Toon", FilterType.TOON);
        filters.addFilter("Haze", FilterType.HAZE);
        filters.addFilter("Swirl", FilterType.SWIRL);
        filters.addFilter("Bulge Distortion", FilterType.BULGE_DISTORTION);
        filters.addFilter("Vibrance", FilterType.VIBRANCE);
        return filters;
    }

    /**
     * Each call builds a new filter with the library's default settings, so asking twice for the
     * same type gives two separate objects.
     */
    public static GPUImageFilter createFilterForType(Context context, FilterType type) {
        switch (type) {
            case CONTRAST:
                return new GPUImageContrastFilter();
            case GRAYSCALE:
                return new GPUImageGrayscaleFilter();
            case SEPIA:
                return new GPUImageSepiaFilter();
            case SHARPEN:
                return new GPUImageSharpenFilter();
            case EMBOSS:
                return new GPUImageEmbossFilter();
            case POSTERIZE:
                return new GPUImagePosterizeFilter();
            case GAMMA:
                return new GPUImageGammaFilter();
            case BRIGHTNESS:
                return new GPUImageBrightnessFilter();
            case INVERT:
                return new GPUImageColorInvertFilter();
            case HUE:
                return new GPUImageHueFilter();
            case PIXELATION:
                return new GPUImagePixelationFilter();
            case SATURATION:
                return new GPUImageSaturationFilter();
            case EXPOSURE:
                return new GPUImageExposureFilter();
            case HIGHLIGHT_SHADOW:
                return new GPUImageHighlightShadowFilter();
            case MONOCHROME:
                return new GPUImageMonochromeFilter();
            case OPACITY:
                return new GPUImageOpacityFilter();
            case RGB:
                return new GPUImageRGBFilter();
            case WHITE_BALANCE:
                return new GPUImageWhiteBalanceFilter();
            case VIGNETTE:
                return new GPUImageVignetteFilter();
            case GAUSSIAN_BLUR:
                return new GPUImageGaussianBlurFilter();
            case CROSSHATCH:
                return new GPUImageCrosshatchFilter();
            case CGA_COLORSPACE:
                return new GPUImageCGAColorspaceFilter();
            case KUWAHARA:
                return new GPUImageKuwaharaFilter();
            case SKETCH:
                return new GPUImageSketchFilter();
            case TOON:
                return new GPUImageToonFilter();
            case HAZE:
                return new GPUImageHazeFilter();
            case SWIRL:
                return new GPUImageSwirlFilter();
            case BULGE_DISTORTION:
                return new GPUImageBulgeDistortionFilter();
            case VIBRANCE:
                return new GPUImageVibranceFilter();
            // NORMAL has no case and lands here, giving the base GPUImageFilter, which passes the
            // image through unchanged. A kind added to the enum without a case would get this too.
            default:
                return new GPUImageFilter();
        }
    }

    /**
     * Thumbnail of the filter list's row: drawable filter_<type in lower case>.
     */
    public static int getImageForFilterType(Context context, int position) {
        // Position must lie in 0..29, or indexing values() throws ArrayIndexOutOfBoundsException.
        // For example, position 14 gives HIGHLIGHT_SHADOW, which becomes filter_highlight_shadow.
        String name = "filter_" + FilterType.values()[position].name().toLowerCase();
        // getIdentifier looks the name up at run time and returns 0 when the package has no
        // drawable by that name, so a missing thumbnail comes back as 0 rather than an exception.
        return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
    }

    /**
     * Holds the filter picked; no adjustment is offered.
     */
    public static class FilterAdjuster {
        private final GPUImageFilter mFilter;

        public FilterAdjuster(GPUImageFilter filter) {
            mFilter = filter;
        }
    }
}
