/*
 * Shows SelectedImageActivity.bitmap and writes it as a JPEG at quality 95 into the public
 * pictures directory. The file name is built from the current time in milliseconds. The saved
 * path, or the error, goes to a text view, and all of this happens once, in onCreate.
 */
package com.galmezo.apps.hp.valentinedayphotoframe;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** Shows the framed photo that the editor rendered, and saves it in the pictures storage. */
public class SaveEditedImageActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_save_edited_image);
        ((ImageView) findViewById(R.id.iv_savedImage)).setImageBitmap(SelectedImageActivity.bitmap);
        File dir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        // The millisecond timestamp gives each save its own name.
        File file = new File(dir, "PhotoFrame_" + System.currentTimeMillis() + ".jpg");
        String message;
        try {
            // If the directory cannot be made, opening the stream throws, and the message reports
            // the error.
            dir.mkdirs();
            FileOutputStream out = new FileOutputStream(file);
            SelectedImageActivity.bitmap.compress(Bitmap.CompressFormat.JPEG, 95, out);
            out.close();
            message = "Saved to " + file.getAbsolutePath();
        } catch (IOException e) {
            message = "Could not save the photo: " + e.getMessage();
        }
        ((TextView) findViewById(R.id.txt_savedPath)).setText(message);
    }
}
