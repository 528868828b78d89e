/*
 * Tests the editor under Robolectric, opened through the start screen's gallery flow from
 * MainActivityTest. They cover the layer stack of blurred background cut by a frame mask, photo
 * and frame, then frame and effect choices, the tool panels, the text overlay's font and colour,
 * and AutoResizeTextView's shrinking. They also cover replacing the background or the photo, and
 * saving through SaveEditedImageActivity. Private fields are read with ReflectionHelpers, and
 * looper idling or waitFor lets posted work and Glide loads finish before the assertions run.
 */
package com.galmezo.apps.hp.valentinedayphotoframe;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.*;
import android.os.Environment;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.*;

import com.galmezo.apps.hp.valentinedayphotoframe.colorpicker.ColorPickerDialog;
import com.galmezo.apps.hp.valentinedayphotoframe.utils.GPUImageFilterTools;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

import jp.co.cyberagent.android.gpuimage.*;

import static com.galmezo.apps.hp.valentinedayphotoframe.MainActivityTest.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SelectedImageActivityTest {

    private static SelectedImageActivity open() throws Exception {
        // A 400x300 photo with a red left half and a blue right half, which several pixel checks
        // rely on.
        return openEditor(writePhoto(400, 300, Color.RED, Color.BLUE)).get();
    }

    private static int framePixel(int drawable) {
        // Pixel (5,5) of a frame drawable serves as a fingerprint of which frame is shown.
        return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), drawable).getPixel(5, 5);
    }

    private static View item(SelectedImageActivity activity, int recyclerView, int position) {
        RecyclerView list = activity.findViewById(recyclerView);
        // Idling first lets the RecyclerView lay out and bind its holders; a position not laid out
        // has no holder.
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void opensWithFrameZeroOverTheBlurredPhotoCutByItsMask() throws Exception {
        SelectedImageActivity activity = open();
        Bitmap background = shown(activity, R.id.iv_backgroundImage);
        // The background layer is 480x480, whatever the photo's 400x300 shape.
        assertEquals(480, background.getWidth());
        assertEquals(480, background.getHeight());
        assertEquals(framePixel(R.drawable.frame_2), shown(activity, R.id.mFrameIv).getPixel(5, 5));
        // Outside the mask the blurred photo stays: red, and a mix across the colour edge.
        assertEquals(Color.RED, background.getPixel(5, 5));
        // Red and blue both above zero show that the blur has mixed the two halves here.
        int edge = background.getPixel(320, 10);
        assertTrue(Color.red(edge) > 0 && Color.blue(edge) > 0);
        // Inside the mask the blur is erased, so the photo underneath shows.
        assertEquals(0, Color.alpha(background.getPixel(240, 240)));
    }

    @Test
    public void tappingAFrameInTheStripChangesFrameAndMask() throws Exception {
        SelectedImageActivity activity = open();
        // Frame zero's mask leaves (100,100) transparent before the change.
        assertEquals(0, Color.alpha(shown(activity, R.id.iv_backgroundImage).getPixel(100, 100)));
        activity.findViewById(R.id.iv_addFrame).performClick();
        // Position 1 of the frame strip, expected to bring frame_3 and mask_2.
        item(activity, R.id.recyclerView_frame, 1).performClick();
        assertEquals(framePixel(R.drawable.frame_3), shown(activity, R.id.mFrameIv).getPixel(5, 5));
        // mask_2 leaves a smaller window, so this pixel is now blurred photo.
        assertEquals(255, Color.alpha(shown(activity, R.id.iv_backgroundImage).getPixel(100, 100)));
    }

    @Test
    public void rotationKeepsThePhotoAndBackClosesTheEditorAndFreesIt() throws Exception {
        ActivityController<SelectedImageActivity> controller = openEditor(writePhoto(400, 300, Color.RED, Color.BLUE));
        Bitmap photo = MainActivity.bitmap;
        // recreate tears the editor down and rebuilds it; the same photo must survive, not
        // recycled.
        SelectedImageActivity activity = controller.recreate().get();
        assertSame(photo, shown(activity, R.id.iv_frontImage));
        assertFalse(photo.isRecycled());
        activity.findViewById(R.id.ivBack).performClick();
        assertTrue(activity.isFinishing());
        // Clears the finishing flag so that onBackPressed is checked on its own.
        shadowOf(activity).resetIsFinishing();
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        // Destroying the finished editor is where the shared photo is expected to be dropped.
        controller.pause().stop().destroy();
        assertNull(MainActivity.bitmap);
    }

    private static void assertPanels(SelectedImageActivity activity, int frame, int text, int effects) {
        assertEquals(frame, activity.findViewById(R.id.ll_addFrame).getVisibility());
        assertEquals(text, activity.findViewById(R.id.ll_addText).getVisibility());
        assertEquals(effects, activity.findViewById(R.id.linFilter).getVisibility());
    }

    @Test
    public void panelsToggleAndCloseEachOther() throws Exception {
        SelectedImageActivity activity = open();
        // Each tool opens its own panel and closes the others; tapping the text tool a second time
        // closes its panel.
        activity.findViewById(R.id.iv_addFrame).performClick();
        assertPanels(activity, View.VISIBLE, View.GONE, View.GONE);
        activity.findViewById(R.id.btn_effects).performClick();
        assertPanels(activity, View.GONE, View.GONE, View.VISIBLE);
        activity.findViewById(R.id.iv_addText).performClick();
        assertPanels(activity, View.GONE, View.VISIBLE, View.GONE);
        activity.findViewById(R.id.iv_addText).performClick();
        assertPanels(activity, View.GONE, View.GONE, View.GONE);
    }

    @Test
    public void effectRowAppliesItsFilterToThePhoto() throws Exception {
        final SelectedImageActivity activity = open();
        activity.findViewById(R.id.btn_effects).performClick();
        LinearLayout rows = activity.findViewById(R.id.lnr_effects);
        // One row per effect number.
        assertEquals(GPUImageFilterTools.EFFECT_COUNT, rows.getChildCount());
        // Row 3 is the saturation effect.
        rows.getChildAt(3).performClick();
        // The front image changes only when the filtered result arrives, so waiting for a new
        // bitmap waits for the render.
        waitFor(() -> shown(activity, R.id.iv_frontImage) != MainActivity.bitmap);
        assertTrue(ReflectionHelpers.getField(activity, "mFilter") instanceof GPUImageSaturationFilter);
        // Pure blue cannot get more saturated, so (399,0) in the right half stays blue.
        assertEquals(Color.BLUE, shown(activity, R.id.iv_frontImage).getPixel(399, 0));
    }

    @Test
    public void eachEffectNumberGivesTheFilterItsNameSays() {
        Class<?>[] expected = {GPUImageGrayscaleFilter.class, GPUImageHueFilter.class, GPUImageBrightnessFilter.class,
                GPUImageSaturationFilter.class, GPUImageContrastFilter.class, GPUImageRGBFilter.class,
                GPUImageRGBFilter.class, GPUImageRGBFilter.class, GPUImageEmbossFilter.class, GPUImageSharpenFilter.class,
                GPUImagePosterizeFilter.class, GPUImageWhiteBalanceFilter.class, GPUImageExposureFilter.class,
                GPUImageHighlightShadowFilter.class, GPUImageMonochromeFilter.class, GPUImageVignetteFilter.class,
                GPUImageToneCurveFilter.class, GPUImageSepiaFilter.class, GPUImageGammaFilter.class,
                GPUImageColorInvertFilter.class, GPUImagePixelationFilter.class, GPUImage3x3ConvolutionFilter.class,
                GPUImageSobelEdgeDetection.class, GPUImageFilterGroup.class};
        final GPUImageFilter[] chosen = new GPUImageFilter[expected.length];
        for (int i = 0; i < expected.length; i++) {
            final int effect = i;
            // Applyeffects calls back before returning, so chosen[i] is filled when the assertion
            // runs.
            GPUImageFilterTools.Applyeffects(i, RuntimeEnvironment.getApplication(), filter -> chosen[effect] = filter);
            assertEquals(expected[i], chosen[i].getClass());
        }
        // Effects 5 to 7 must each raise exactly one channel above 1, e.g. i = 1, c = 1 checks
        // that mGreen of effect 6 is 1.5.
        String[] channels = {"mRed", "mGreen", "mBlue"};
        for (int i = 0; i < 3; i++)
            for (int c = 0; c < 3; c++)
                assertEquals(i == c, (float) ReflectionHelpers.getField(chosen[5 + i], channels[c]) > 1f);
    }

    @Test
    public void doneShowsTheTextInTheChosenFontAndColour() throws Exception {
        SelectedImageActivity activity = open();
        activity.findViewById(R.id.iv_addText).performClick();
        ((EditText) activity.findViewById(R.id.edt_addText)).setText("Be mine");
        // Picks font 1 in the grid, which mPosition records.
        item(activity, R.id.recyclerView_fontStyle, 1).performClick();
        assertEquals(1, SelectedImageActivity.mPosition);
        activity.findViewById(R.id.ivbtn_colorSelector).performClick();
        ColorPickerDialog dialog = (ColorPickerDialog) ShadowDialog.getLatestDialog();
        SeekBar[] sliders = ReflectionHelpers.getField(dialog, "seekBars");
        // Red goes to 0 and green to 128, while blue stays at 255, giving rgb(0, 128, 255).
        sliders[0].setProgress(0);
        sliders[1].setProgress(128);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the dismissal that follows the button run.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        activity.findViewById(R.id.btn_done).performClick();

        TextView overlay = ReflectionHelpers.getField(activity, "autoResizeTextView");
        assertEquals("Be mine", overlay.getText().toString());
        // Blue was left where the dialog started, at the white of Global.
        assertEquals(Color.rgb(0, 128, 255), overlay.getCurrentTextColor());
        // The font is compared by measured width: the same text in the same typeface and pixel
        // size must measure the same, within 0.01.
        Paint font = new Paint();
        font.setTextSize(overlay.getTextSize());
        font.setTypeface(Typeface.createFromAsset(activity.getAssets(), activity.getResources().getStringArray(R.array.font_array)[1]));
        assertEquals(font.measureText("Be mine"), overlay.getPaint().measureText("Be mine"), 0.01);
        // Done also closes the text panel.
        assertEquals(View.GONE, activity.findViewById(R.id.ll_addText).getVisibility());
    }

    @Test
    public void textShrinksOnlyWhenItDoesNotFit() {
        // A short and a long text in a 300x150 box: only the long one must shrink.
        for (String text : new String[]{"Hi", "Happy Valentine's Day, my love, forever and always"}) {
            AutoResizeTextView view = new AutoResizeTextView(RuntimeEnvironment.getApplication());
            // 58 is in sp, and getTextSize gives pixels, which is what the comparison uses.
            view.setTextSize(58);
            float size = view.getTextSize();
            view.setText(text);
            view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(150, View.MeasureSpec.EXACTLY));
            // layout runs onLayout, where the shrinking happens.
            view.layout(0, 0, 300, 150);
            assertEquals(text.length() > 2, view.getTextSize() < size);
        }
    }

    @Test
    public void newBackgroundOrPhotoReplacesThatLayer() throws Exception {
        SelectedImageActivity activity = open();
        final Bitmap first = MainActivity.bitmap;
        // The background tool loads a plain green photo behind the frame.
        pickFromGallery(activity, R.id.btn_background, writePhoto(400, 300, Color.GREEN, Color.GREEN));
        // Each pick overwrites MainActivity.bitmap, so waiting for a new instance waits for Glide.
        waitFor(() -> MainActivity.bitmap != first);
        assertEquals(Color.GREEN, MainActivity.bitmap.getPixel(0, 0));
        Bitmap background = shown(activity, R.id.iv_backgroundImage);
        assertEquals(Color.GREEN, background.getPixel(5, 5));
        // The mask still cuts the new background.
        assertEquals(0, Color.alpha(background.getPixel(240, 240)));
        // The front layer keeps the first photo, so a background pick touches only the back layer.
        assertSame(first, shown(activity, R.id.iv_frontImage));

        final Bitmap second = MainActivity.bitmap;
        // The photo tool replaces the front layer and leaves the background bitmap the same
        // instance.
        pickFromGallery(activity, R.id.btn_photo, writePhoto(400, 300, Color.YELLOW, Color.YELLOW));
        waitFor(() -> MainActivity.bitmap != second);
        assertEquals(Color.YELLOW, shown(activity, R.id.iv_frontImage).getPixel(0, 0));
        assertSame(background, shown(activity, R.id.iv_backgroundImage));
    }

    @Test
    public void nextSavesTheFramedPhoto() throws Exception {
        SelectedImageActivity activity = open();
        activity.findViewById(R.id.btn_next).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(SaveEditedImageActivity.class.getName(), next.getComponent().getClassName());
        // Building the save screen writes the JPEG during onCreate.
        Robolectric.buildActivity(SaveEditedImageActivity.class, next).setup();
        File[] saved = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).listFiles();
        // A single file is expected, so the pictures directory must hold nothing else when the
        // test starts.
        assertEquals(1, saved.length);
        Bitmap picture = BitmapFactory.decodeFile(saved[0].getPath());
        View rl = activity.findViewById(R.id.rl);
        // The saved image has the size of the editor's rl view.
        assertEquals(rl.getWidth(), picture.getWidth());
        assertEquals(rl.getHeight(), picture.getHeight());
    }
}
