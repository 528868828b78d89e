package com.galmezo.apps.hp.valentinedayphotoframe;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.view.View;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.io.File;

public class MainActivity extends Activity {

    public static Bitmap bitmap;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
    }

    public void choosePhoto(View view) {
        choosePhoto(this);
    }

    /**
     * Offers the camera, which writes temp.jpg at the root of external storage, or the gallery.
     * The editor uses this too, and takes the result in its own onActivityResult.
     */
    static void choosePhoto(final Activity activity) {
        new AlertDialog.Builder(activity).setItems(new String[]{"Camera", "Gallery"}, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    intent.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(activity,
                            activity.getPackageName() + ".fileprovider", cameraFile()));
                    intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    activity.startActivityForResult(intent, SelectedImageActivity.REQUEST_CAMERA);
                } else {
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    activity.startActivityForResult(intent, SelectedImageActivity.SELECT_FILE);
                }
            }
        }).show();
    }

    /** Where the camera writes its photo, and where the editor looks for it. */
    private static File cameraFile() {
        return new File(Environment.getExternalStorageDirectory(), "temp.jpg");
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode != RESULT_OK) return;
        File file = null;
        if (requestCode == SelectedImageActivity.REQUEST_CAMERA) {
            file = cameraFile();
        } else if (requestCode == SelectedImageActivity.SELECT_FILE && data != null && data.getData() != null) {
            file = FileUtils.getFile(this, data.getData());
        }
        if (file == null) return;
        // Fitted within 400x400 as the editor fits a new photo; a file that does not decode fails
        // quietly and leaves the user here.
        Glide.with(this).load(file).asBitmap().into(new SimpleTarget<Bitmap>(400, 400) {
            @Override
            public void onResourceReady(Bitmap resource, GlideAnimation anim) {
                bitmap = resource;
                startActivity(new Intent(MainActivity.this, SelectedImageActivity.class));
            }
        });
    }
}
