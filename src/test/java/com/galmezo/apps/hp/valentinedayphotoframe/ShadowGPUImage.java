/*
 * Stand-in for the device's GPU, which is not rebuilt: Robolectric has no OpenGL, so this shadow
 * of GPUImage reports OpenGL ES 2 and its two render calls hand back a copy of the input bitmap.
 * robolectric.properties registers it for every run of the app under Robolectric.
 */
package com.galmezo.apps.hp.valentinedayphotoframe;

import android.content.Context;
import android.graphics.Bitmap;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

@Implements(GPUImage.class)
public class ShadowGPUImage {

    @Implementation
    protected boolean supportsOpenGLES2(Context context) {
        return true;
    }

    @Implementation
    protected Bitmap getBitmapWithFilterApplied(Bitmap bitmap) {
        return bitmap.copy(Bitmap.Config.ARGB_8888, true);
    }

    @Implementation
    protected static void getBitmapForMultipleFilters(Bitmap bitmap, List<GPUImageFilter> filters,
                                                      GPUImage.ResponseListener<Bitmap> listener) {
        for (int i = 0; i < filters.size(); i++) listener.response(bitmap.copy(Bitmap.Config.ARGB_8888, true));
    }
}
