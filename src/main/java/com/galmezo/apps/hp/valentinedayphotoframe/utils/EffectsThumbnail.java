/*
 * Renders a strip of effect previews. The photo is scaled to 100 pixels wide once, each effect
 * filter then runs on that one small copy, and each result is appended to list as the GPUImage
 * callback delivers it.
 */
package com.galmezo.apps.hp.valentinedayphotoframe.utils;

import android.graphics.Bitmap;

import java.util.ArrayList;
import java.util.List;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

public class EffectsThumbnail {

    private static final int THUMBNAIL_WIDTH = 100;

    /**
     * Adds to list a small thumbnail of photo per effect, in effect order; filter, the editor's
     * current filter, is not used.
     */
    public static void createGalleryImageList(Bitmap photo, GPUImageFilter filter, final ArrayList list) {
        // The height keeps the aspect ratio with integer division, e.g. 400x300 gives 300*100/400
        // = 75.
        Bitmap thumbnail = Bitmap.createScaledBitmap(photo, THUMBNAIL_WIDTH,
                photo.getHeight() * THUMBNAIL_WIDTH / photo.getWidth(), true);
        List<GPUImageFilter> filters = new ArrayList<GPUImageFilter>();
        for (int i = 0; i < GPUImageFilterTools.EFFECT_COUNT; i++) filters.add(GPUImageFilterTools.createFilter(i));
        GPUImage.getBitmapForMultipleFilters(thumbnail, filters, new GPUImage.ResponseListener<Bitmap>() {
            @Override
            public void response(Bitmap item) {
                list.add(item);
            }
        });
    }
}
