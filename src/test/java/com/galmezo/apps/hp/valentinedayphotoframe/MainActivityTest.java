/*
 * Tests the start screen's photo flow and FileUtils under Robolectric. The helpers write PNG
 * photos into the cache directory, drive the Camera/Gallery dialog and feed a result back. They
 * then poll the main looper while Glide decodes, until the editor's start intent appears.
 * SelectedImageActivityTest reuses these helpers through a static import. Every flow overwrites
 * the static MainActivity.bitmap, which the assertions read.
 */
package com.galmezo.apps.hp.valentinedayphotoframe;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Intent;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.widget.ImageView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /** A PNG photo, its left half one colour and its right half another. */
    static File writePhoto(int width, int height, int left, int right) throws Exception {
        // eraseColor fills the whole photo with right, then the rectangle paints left over x below
        // width/2, e.g. columns 0 to 499 of a 1000-wide photo.
        Bitmap photo = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        photo.eraseColor(right);
        Paint paint = new Paint();
        paint.setColor(left);
        new Canvas(photo).drawRect(0, 0, width / 2, height, paint);
        // A real file in the test app's cache, so a file: Uri built from it can be read.
        File file = File.createTempFile("photo", ".png", RuntimeEnvironment.getApplication().getCacheDir());
        FileOutputStream out = new FileOutputStream(file);
        photo.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Taps a control, chooses item (0 camera, 1 gallery) in the photo dialog and returns its request,
     * taking it off the list of started activities too, so that startedFrom sees only what follows.
     */
    static ShadowActivity.IntentForResult choose(Activity activity, int control, int item) {
        activity.findViewById(control).performClick();
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
        // startActivityForResult is recorded in both the started list and the for-result list;
        // this pops it from the first.
        shadowOf(activity).getNextStartedActivity();
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    static void pickFromGallery(Activity activity, int control, File photo) {
        ShadowActivity.IntentForResult pick = choose(activity, control, 1);
        assertEquals(SelectedImageActivity.SELECT_FILE, pick.requestCode);
        // A file: Uri, so FileUtils.getFile returns its path without a content query.
        shadowOf(activity).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
    }

    /** Runs the main looper until done, while Glide decodes on its own threads. */
    static void waitFor(BooleanSupplier done) throws InterruptedException {
        // At most 500 rounds of 10 ms, about five seconds. It then returns without failing and
        // leaves the caller's next assertion to report the timeout.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(10);
        }
    }

    static Intent startedFrom(Activity activity) throws InterruptedException {
        waitFor(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectedImageActivity.class.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /** The bitmap that an ImageView of the editor shows. */
    static Bitmap shown(Activity activity, int id) {
        return ((BitmapDrawable) ((ImageView) activity.findViewById(id)).getDrawable()).getBitmap();
    }

    /** The app's start: MainActivity, a photo from the gallery, then the editor. */
    static ActivityController<SelectedImageActivity> openEditor(File photo) throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        pickFromGallery(main, R.id.btn_choosePhoto, photo);
        // The editor is built from the intent MainActivity fired, so it starts as it does in the
        // app; setup runs create through resume.
        return Robolectric.buildActivity(SelectedImageActivity.class, startedFrom(main)).setup();
    }

    @Test
    public void galleryPhotoIsFittedAndOpensTheEditor() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        pickFromGallery(main, R.id.btn_choosePhoto, writePhoto(1000, 800, Color.RED, Color.BLUE));
        Intent editor = startedFrom(main);
        // Half of 1000x800: the decode is sampled down rather than scaled to fit exactly, so the
        // short side lands on 400.
        assertEquals(500, MainActivity.bitmap.getWidth());
        assertEquals(400, MainActivity.bitmap.getHeight());
        SelectedImageActivity activity = Robolectric.buildActivity(SelectedImageActivity.class, editor).setup().get();
        // The editor shows the very bitmap the start screen stored.
        assertSame(MainActivity.bitmap, shown(activity, R.id.iv_frontImage));
    }

    @Test
    public void cameraPhotoInTempJpgOpensTheEditor() throws Exception {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        ShadowActivity.IntentForResult capture = choose(main, R.id.btn_choosePhoto, 0);
        assertEquals(SelectedImageActivity.REQUEST_CAMERA, capture.requestCode);
        // The camera writes the photo through the Uri it is handed.
        OutputStream out = main.getContentResolver().openOutputStream(capture.intent.<Uri>getParcelableExtra(MediaStore.EXTRA_OUTPUT));
        // PNG bytes go into temp.jpg; the bitmap decoder goes by the content, not the extension.
        Files.copy(writePhoto(800, 600, Color.GREEN, Color.BLUE).toPath(), out);
        out.close();
        // Shows that the FileProvider Uri resolves to temp.jpg at the external storage root, the
        // file onActivityResult reads for a camera result.
        assertTrue(new File(Environment.getExternalStorageDirectory(), "temp.jpg").exists());
        // Data is null because a camera result is read from the fixed file, not from the intent.
        shadowOf(main).receiveResult(capture.intent, Activity.RESULT_OK, null);
        startedFrom(main);
        // Pixel (0,0) lies in the green left half.
        assertEquals(Color.GREEN, MainActivity.bitmap.getPixel(0, 0));
    }

    @Test
    public void cancelledOrEmptyResultStaysOnTheStartScreen() {
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        // A cancelled result returns at once.
        shadowOf(main).receiveResult(choose(main, R.id.btn_choosePhoto, 1).intent, Activity.RESULT_CANCELED, null);
        // An OK result with null data leaves file null, so nothing loads.
        shadowOf(main).receiveResult(choose(main, R.id.btn_choosePhoto, 1).intent, Activity.RESULT_OK, null);
        // Runs any posted work so that a start it caused would show.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void getFileFindsTheFileBehindAMediaStoreUri() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        ContentValues values = new ContentValues();
        values.put(MediaStore.Images.Media.DISPLAY_NAME, "heart.jpg");
        // Inserting into the media store gives a content: Uri, so getFile takes the DATA-column
        // query path.
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
        OutputStream out = resolver.openOutputStream(uri);
        out.write(new byte[]{1, 2, 3});
        out.close();
        File file = FileUtils.getFile(RuntimeEnvironment.getApplication(), uri);
        // Three bytes show the returned file is the one written through the Uri.
        assertEquals(3, file.length());
        // The name is checked by prefix only.
        assertTrue(file.getName().startsWith("heart"));
    }
}
