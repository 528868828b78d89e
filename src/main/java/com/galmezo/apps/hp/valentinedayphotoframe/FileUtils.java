package com.galmezo.apps.hp.valentinedayphotoframe;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.File;

public class FileUtils {

    /** The file behind a file: Uri, or behind a media store content: Uri; null if none. */
    public static File getFile(Context context, Uri uri) {
        if (!"content".equals(uri.getScheme())) return new File(uri.getPath());
        Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor == null) return null;
        try {
            return cursor.moveToFirst() && cursor.getString(0) != null ? new File(cursor.getString(0)) : null;
        } finally {
            cursor.close();
        }
    }
}
