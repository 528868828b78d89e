/*
 * Maps effect numbers to configured GPUImage filters. createFilter builds a new filter on every
 * call, so each caller gets its own instance. Applyeffects hands that filter straight to a
 * listener, and EffectsThumbnail walks every number below EFFECT_COUNT. Any number outside 0 to 22
 * falls to the default branch, a group of sepia, contrast and vignette.
 */
package com.galmezo.apps.hp.valentinedayphotoframe.utils;

import android.content.Context;
import android.graphics.PointF;

import java.util.Arrays;

import jp.co.cyberagent.android.gpuimage.*;

public class GPUImageFilterTools {

    /** The number of effects, numbered as the editor lists their names. */
    public static final int EFFECT_COUNT = 24;

    /**
     * The listener is called synchronously, before this returns.
     */
    public static void Applyeffects(int effectNo, Context context, OnGpuImageFilterChosenListener listener) {
        listener.onGpuImageFilterChosenListener(createFilter(effectNo));
    }

    /** The filter of each effect number: Gray, Hue, Bright, Satiety, Contrast, Red, Green, ... */
    static GPUImageFilter createFilter(int effectNo) {
        switch (effectNo) {
            case 0: return new GPUImageGrayscaleFilter();
            case 1: return new GPUImageHueFilter(90f);
            case 2: return new GPUImageBrightnessFilter(0.3f);
            case 3: return new GPUImageSaturationFilter(2f);
            case 4: return new GPUImageContrastFilter(2f);
            // RGB multipliers: 1.5 on one channel boosts red here, green in case 6 and blue in
            // case 7.
            case 5: return new GPUImageRGBFilter(1.5f, 1f, 1f);
            case 6: return new GPUImageRGBFilter(1f, 1.5f, 1f);
            case 7: return new GPUImageRGBFilter(1f, 1f, 1.5f);
            case 8: return new GPUImageEmbossFilter(1f);
            case 9: return new GPUImageSharpenFilter(2f);
            case 10: return new GPUImagePosterizeFilter(4);
            case 11: return new GPUImageWhiteBalanceFilter(4000f, 0f);
            case 12: return new GPUImageExposureFilter(1f);
            case 13: return new GPUImageHighlightShadowFilter(1f, 0.5f);
            case 14: return new GPUImageMonochromeFilter();
            case 15: return new GPUImageVignetteFilter();
            case 16:
                GPUImageToneCurveFilter tone = new GPUImageToneCurveFilter();
                // Lifts the midtones: input 0.5 maps to 0.7, while the ends stay at 0 and 1.
                tone.setRgbCompositeControlPoints(new PointF[]{new PointF(0f, 0f), new PointF(0.5f, 0.7f), new PointF(1f, 1f)});
                return tone;
            case 17: return new GPUImageSepiaFilter();
            case 18: return new GPUImageGammaFilter(2f);
            case 19: return new GPUImageColorInvertFilter();
            case 20:
                GPUImagePixelationFilter pixelation = new GPUImagePixelationFilter();
                pixelation.setPixel(10f);
                return pixelation;
            // Kernel rows -1 0 1, -2 0 2, -1 0 1 form the horizontal Sobel gradient.
            case 21: return new GPUImage3x3ConvolutionFilter(new float[]{-1f, 0f, 1f, -2f, 0f, 2f, -1f, 0f, 1f});
            case 22: return new GPUImageSobelEdgeDetection();
            // Reached for 23 and for any other number, negative numbers included.
            default:
                return new GPUImageFilterGroup(Arrays.<GPUImageFilter>asList(new GPUImageSepiaFilter(),
                        new GPUImageContrastFilter(1.5f), new GPUImageVignetteFilter()));
        }
    }

    public interface OnGpuImageFilterChosenListener {
        void onGpuImageFilterChosenListener(GPUImageFilter filter);
    }

    public static class FilterAdjuster {
        final GPUImageFilter filter;

        public FilterAdjuster(GPUImageFilter filter) {
            this.filter = filter;
        }
    }
}
