/*
 * Builds a framed picture from the photo in the shared MainActivity.bitmap. makeMaskImage places a
 * blurred, mask-cut copy of the photo behind the chosen frame, and iv_frontImage shows the photo
 * itself, which the user can drag and pinch. Effects are applied by a GPUImage filter that a
 * background task picks and the UI thread renders. Text gets a font, a colour from the shared
 * Global, and touch moves. Three bottom panels open one at a time. The camera and gallery replace
 * either the background photo or the front photo, and the finished layout is drawn into the static
 * bitmap before SaveEditedImageActivity starts.
 */
package com.galmezo.apps.hp.valentinedayphotoframe;

import android.Manifest;
import android.annotation.TargetApi;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.commit451.nativestackblur.NativeStackBlur;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.galmezo.apps.hp.valentinedayphotoframe.adapter.GridFontAdapter;
import com.galmezo.apps.hp.valentinedayphotoframe.colorpicker.ColorPickerDialog;
import com.galmezo.apps.hp.valentinedayphotoframe.utils.EffectsThumbnail;
import com.galmezo.apps.hp.valentinedayphotoframe.utils.GPUImageFilterTools;
import com.galmezo.apps.hp.valentinedayphotoframe.utils.GlobalClass;
import com.myandroid.views.MultiTouchListener;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import jp.co.cyberagent.android.gpuimage.GPUImage;
import jp.co.cyberagent.android.gpuimage.GPUImageFilter;

import permission.auron.com.marshmallowpermissionhelper.ActivityManagePermission;
import permission.auron.com.marshmallowpermissionhelper.PermissionResult;

/**
 * Most work here shares MainActivity.bitmap, and several steps recycle or replace it, so each user
 * of that field must expect a new or recycled bitmap.
 */
public class SelectedImageActivity extends ActivityManagePermission {

    /**
     * onActivityResult tells a camera result from a gallery result by these request codes.
     */
    protected static final int REQUEST_CAMERA = 111;
    protected static final int SELECT_FILE = 222;
    private LinearLayout ll_addText, ll_addFrame, lnr_effects, linFilter;
    public static EditText edt_addText;
    private RecyclerView recyclerView_fontStyle, recyclerView_frame;

    private ImageView iv_addText, iv_addFrame, ivBack;
    private ImageButton ivbtn_colorSelector;
    private Button btn_done;
    /**
     * Index into style that the Done button uses to pick the typeface asset; nothing shown here
     * sets it, so it stays 0 until something else assigns it.
     */
    public static int mPosition;
    /**
     * Font asset paths from R.array.font_array, passed to Typeface.createFromAsset by index.
     */
    String[] style;
    Bitmap bm;
    ImageView iv_frontImage, iv_backgroundImage, iv_effectImage, mFrameIv;
    Bitmap mask;
    Bitmap original;
    Bitmap result;
    AutoResizeTextView autoResizeTextView;
    /**
     * Parallel typed arrays: entry i of frameImages is the frame drawable and entry i of
     * maskImages the mask resource for frame i, the same index the frame list uses.
     */
    TypedArray frameImages, maskImages;
    FrameLayout frameLayout;
    Global global;
    File file;
    Bitmap cameraBitmap;
    private GPUImage mGPUImage;

    //Handle Effects
    private GPUImageFilter mFilter;
    private GPUImageFilterTools.FilterAdjuster mFilterAdjuster;
    /**
     * Last bitmap rendered with the current filter, shown in iv_frontImage.
     */
    private Bitmap effectBitmap = null;
    /**
     * The effect names and the thumbnails below are matched by index, so entry i of each must
     * describe the same effect.
     */
    private ArrayList<String> arr_filterEffects = new ArrayList<String>();
    private ArrayList arr_filterEffectsImages = new ArrayList();
    private LayoutInflater layoutInflater;
    private TextView txtSelectTitle, txtNext;

    /**
     * Frame thumbnails for the frame list; a click at position i loads entry i of frameImages and
     * maskImages, so all three must keep the same order.
     */
    Integer[] iconImages = {R.drawable.frame_2,
            R.drawable.frame_3,
            R.drawable.frame_4,
            R.drawable.frame_5,
            R.drawable.frame_6,
            R.drawable.frame_7,
            R.drawable.frame_8,
            R.drawable.frame_9,
            R.drawable.frame_10,
            R.drawable.frame_11,
            R.drawable.frame_13,
            R.drawable.frame_14,
            R.drawable.frame_15,
            R.drawable.frame_16,
            R.drawable.frame_17,
            R.drawable.frame_18,
            R.drawable.frame_20,
            R.drawable.frame_21,
            R.drawable.frame_22,
            R.drawable.frame_24,
            R.drawable.frame_25,
            R.drawable.frame_26,
            R.drawable.frame_27,
            R.drawable.frame_28,
            R.drawable.frame_29,
            R.drawable.frame_30,
            R.drawable.frame_31,
            R.drawable.frame_32,
            R.drawable.frame_33,
            R.drawable.frame_34,
            R.drawable.frame_35,
            R.drawable.frame_36,
            R.drawable.frame_37,
            R.drawable.frame_38,
            R.drawable.frame_39,
            R.drawable.frame_40,
            R.drawable.frame_41,
            R.drawable.frame_42,
            R.drawable.frame_43,
            R.drawable.frame_44,
            R.drawable.frame_45,
            R.drawable.frame_46,
            R.drawable.frame_47,
            R.drawable.frame_48,
            R.drawable.frame_49,
            R.drawable.frame_50,
    };
    /**
     * currentImage is the frame chosen last, reused when a new background photo arrives;
     * blurRadius is the blur passed to NativeStackBlur.
     */
    int currentImage = 0, blurRadius = 10;
    /**
     * Snapshot of the finished layout, filled by saveAndNextScreen just before the save screen is
     * started.
     */
    public static Bitmap bitmap;
    /**
     * Each flag records what the next camera or gallery result should replace; onActivityResult
     * clears the one it uses.
     */
    private boolean changePipImage = false, changeBackgroundImage = false;
    private InterstitialAd interstitial;

    private RelativeLayout captureLayout, linSaveImage;

    /**
     * Interstitial used by showAd and showInterstitial; setAdMob replaces it with a freshly loaded
     * one.
     */
    private InterstitialAd mInterstitial;

    private Animation bottomToTopSwipe, topToBottomSwipe;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Order matters below: the typed arrays and lnr_effects must exist before setContent draws
        // the first frame and before addDataIntoArrayList fills the effects row.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_image);
        askForPermission();
        // The same preference key later supplies the ad unit id in setAdMob; ads are set up only
        // when this read gives a non-null string.
        String str = GlobalClass.getPreferenceString(this, getString(R.string.android_inst), "");
        if (str != null)
            setAdMob();

        // Created before any effect is chosen, since the filter task and switchFilterTo both use
        // it.
        mGPUImage = new GPUImage(this);

        global = new Global();
        layoutInflater = LayoutInflater.from(this);
        lnr_effects = (LinearLayout) findViewById(R.id.lnr_effects);

        style = getResources().getStringArray(R.array.font_array);
        frameImages = getResources().obtainTypedArray(R.array.pipImage_array);
        maskImages = getResources().obtainTypedArray(R.array.maskImage_array);
        Log.e("Frame Image Array", "Size - " + frameImages.length());

        setContent();

        addDataIntoArrayList();
    }

    /**
     * Asks for camera and storage access in one request; both callbacks are empty, so the screen
     * goes on the same way whether access is granted or denied.
     */
    private void askForPermission() {
        askCompactPermissions(new String[]{Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE},
                new PermissionResult() {
                    @Override
                    public void permissionGranted() {

                    }

                    @Override
                    public void permissionDenied() {

                    }
                });
    }

    /**
     * Rebuilds the effects row from scratch: the names are reset, thumbnails are made from the
     * current photo, and one row view is added per name.
     */
    private void addDataIntoArrayList() {
        arr_filterEffects.clear();
        arr_filterEffects.add("Gray");
        arr_filterEffects.add("Hue");
        arr_filterEffects.add("Bright");
        arr_filterEffects.add("Satiety");
        arr_filterEffects.add("Contrast");
        arr_filterEffects.add("Red");
        arr_filterEffects.add("Green");
        arr_filterEffects.add("Blue");
        arr_filterEffects.add("Emboss");
        arr_filterEffects.add("Sharpen");
        arr_filterEffects.add("Poster");
        arr_filterEffects.add("Whiten");
        arr_filterEffects.add("Expose");
        arr_filterEffects.add("Shadow");
        arr_filterEffects.add("Mono");
        arr_filterEffects.add("Vignette");
        arr_filterEffects.add("Tone");
        arr_filterEffects.add("Sepia");
        arr_filterEffects.add("Gamma");
        arr_filterEffects.add("Invert");
        arr_filterEffects.add("Pixel");
        arr_filterEffects.add("3*3");
        arr_filterEffects.add("Sobel");
        arr_filterEffects.add("Group");

        // The loop reads thumbnail i for name i; if fewer thumbnails than the 24 names were made,
        // get(i) throws, the catch prints it, and only the rows built so far stay in the panel.
        try {
            EffectsThumbnail.createGalleryImageList(MainActivity.bitmap, mFilter, arr_filterEffectsImages);
            lnr_effects.removeAllViews();
            for (int i = 0; i < arr_filterEffects.size(); i++) {
                row_filterEffects(arr_filterEffects.get(i), (Bitmap) arr_filterEffectsImages.get(i), i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /*--------------------ROW OF EFFECTS ITEM-------------------*/

    private void row_filterEffects(String effectName, Bitmap image, final int position) {
        // Inflated with a null parent, so the row has no layout params from lnr_effects until
        // addView attaches it.
        View view = layoutInflater.inflate(R.layout.row_filter_effects_item, null);
        try {
            LinearLayout lnr_plug_ins = (LinearLayout) view.findViewById(R.id.lnr_plug_ins);
            ImageView iv_effects = (ImageView) view.findViewById(R.id.iv_effects);
            iv_effects.setImageBitmap(image);
            lnr_plug_ins.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The task takes the row position as the effect number.
                    new FilterEffectAsyncTask().execute(position);
                    // Positions 0, 3, 6 and so on also try to show an ad; position 4 gives 4 % 3 =
                    // 1, so no ad.
                    if (position % 3 == 0)
                        showAd();

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        lnr_effects.addView(view);
    }

    /**
     * Shows the loaded interstitial if there is one; closing it loads a new one through setAdMob,
     * because an interstitial can only be shown once.
     */
    private void showAd() {
        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
        }
        mInterstitial.setAdListener(new AdListener() {

            @Override
            public void onAdLoaded() {

            }

            @Override
            public void onAdClosed() {
                super.onAdClosed();
                setAdMob();
            }
        });
    }

    /*-----------------------------------ASYNC TASK FOR FILTER EFFECTS-----------------------*/

    private class FilterEffectAsyncTask extends AsyncTask<Integer, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
        }

        /**
         * Runs off the UI thread: picks the filter for the effect number and installs it in
         * mGPUImage; the bitmap is rendered later in onPostExecute.
         */
        @Override
        protected Void doInBackground(Integer... params) {
            Image_effect(params[0]);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            try {
                // Runs on the UI thread once the filter is set and renders the whole photo through
                // it.
                effectBitmap = mGPUImage.getBitmapWithFilterApplied(MainActivity.bitmap);
                iv_frontImage.setImageBitmap(effectBitmap);
            } catch (NullPointerException e) {
                // On a null pointer or out of memory, the unfiltered photo is shown again and
                // handed back to GPUImage, so the screen still shows a usable image.
                iv_frontImage.setImageBitmap(MainActivity.bitmap);
                mGPUImage.setImage(MainActivity.bitmap);
            } catch (OutOfMemoryError e) {
                iv_frontImage.setImageBitmap(MainActivity.bitmap);
                mGPUImage.setImage(MainActivity.bitmap);
                System.gc();
            } catch (Exception e) {
                e.printStackTrace();
            }
            super.onPostExecute(result);
        }
    }
    /*---------------------------SHOW EFFECTS-------------------*/

    private void Image_effect(final int effectNo) {
        // GPUImageFilterTools maps the effect number to a filter and returns it through the
        // callback, which installs it and asks for a redraw.
        GPUImageFilterTools.Applyeffects(effectNo, this, new GPUImageFilterTools.OnGpuImageFilterChosenListener() {
            @Override
            public void onGpuImageFilterChosenListener(final GPUImageFilter filter) {
                switchFilterTo(filter);
                mGPUImage.requestRender();
            }
        });
    }

    private void switchFilterTo(final GPUImageFilter filter) {
        // A null filter is ignored once a filter is set; otherwise the filter, GPUImage and a
        // matching adjuster are all updated together.
        if (mFilter == null || (filter != null)) {
            mFilter = filter;
            mGPUImage.setFilter(mFilter);
            mFilterAdjuster = new GPUImageFilterTools.FilterAdjuster(mFilter);
        }
    }

    /**
     * Finds the views, builds both lists, adds the text view over the picture, and draws the first
     * frame.
     */
    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    private void setContent() {

        ll_addText = (LinearLayout) findViewById(R.id.ll_addText);
        ll_addFrame = (LinearLayout) findViewById(R.id.ll_addFrame);
        edt_addText = (EditText) findViewById(R.id.edt_addText);
        iv_addText = (ImageView) findViewById(R.id.iv_addText);
        iv_addFrame = (ImageView) findViewById(R.id.iv_addFrame);
        ivbtn_colorSelector = (ImageButton) findViewById(R.id.ivbtn_colorSelector);
        btn_done = (Button) findViewById(R.id.btn_done);
        ivBack = (ImageView) findViewById(R.id.ivBack);
        linFilter = (LinearLayout) findViewById(R.id.linFilter);

        // The back arrow finishes the screen, the same as the back key.
        ivBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // Frames scroll in a single horizontal row.
        recyclerView_frame = (RecyclerView) findViewById(R.id.recyclerView_frame);
        recyclerView_frame.setHasFixedSize(true);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView_frame.setLayoutManager(linearLayoutManager);

        GridFrameAdapter gridFrameAdapter = new GridFrameAdapter(iconImages);
        recyclerView_frame.setAdapter(gridFrameAdapter);

        recyclerView_fontStyle = (RecyclerView) findViewById(R.id.recyclerView_fontStyle);
        recyclerView_fontStyle.setHasFixedSize(true);
        // Fonts scroll horizontally in a grid two rows high.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        gridLayoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView_fontStyle.setLayoutManager(gridLayoutManager);

        GridFontAdapter gridFontAdapter = new GridFontAdapter(style, getApplicationContext());
        recyclerView_fontStyle.setAdapter(gridFontAdapter);

        // The text view is made in code and added to frame_txt, so addText styles this instance
        // and not a layout view.
        autoResizeTextView = new AutoResizeTextView(getApplicationContext());
        frameLayout = (FrameLayout) findViewById(R.id.frame_txt);
        frameLayout.addView(autoResizeTextView);

        iv_backgroundImage = (ImageView) findViewById(R.id.iv_backgroundImage);
        iv_effectImage = (ImageView) findViewById(R.id.iv_effectImage);
        iv_frontImage = (ImageView) findViewById(R.id.iv_frontImage);
        mFrameIv = (ImageView) findViewById(R.id.mFrameIv);
        // The front photo starts as the shared bitmap and can be moved and scaled by touch.
        iv_frontImage.setImageBitmap(MainActivity.bitmap);
        iv_frontImage.setOnTouchListener(new MultiTouchListener());

        // Draws frame 0 and its masked background at start, since currentImage is 0 here.
        makeMaskImage(iv_backgroundImage, maskImages.getResourceId(currentImage, 0), frameImages.getDrawable(currentImage));


        // Animation
        bottomToTopSwipe = AnimationUtils.loadAnimation(this, R.anim.down_to_top_swipe);
        // Both swipe animations are loaded here for later use.
        topToBottomSwipe = AnimationUtils.loadAnimation(this, R.anim.top_to_down_swipe);


    }

    /**
     * Goes to the save screen after the ad is closed, or at once when no ad is loaded yet.
     */
    private void showInterstitial() {
        if (mInterstitial.isLoaded()) {
            mInterstitial.show();
            mInterstitial.setAdListener(new AdListener() {
                @Override
                public void onAdLoaded() {

                }

                @Override
                public void onAdClosed() {
                    saveAndNextScreen();
                }
            });
        } else {
            saveAndNextScreen();
        }
    }

    // blurred copy of the photo, cut out by the mask, shown behind the frame
    public void makeMaskImage(ImageView mImageView, int maskImage, Drawable frame) {
        // The frame drawable goes on top; the rest of the method builds the blurred layer behind
        // it.
        mFrameIv.setImageDrawable(frame);
        try {
            // Frees the previous background; on the first call result is null, the exception is
            // caught and printed, and the method goes on.
            result.recycle();
            result = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // Same for the previous mask; a failure here is ignored without a print.
            mask.recycle();
            mask = null;
        } catch (Exception e) {

        }

        // The result bitmap takes the mask's pixel size, so the mask alone fixes how large the
        // background is.
        mask = BitmapFactory.decodeResource(getResources(), maskImage);
        result = Bitmap.createBitmap(mask.getWidth(), mask.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas mCanvas = new Canvas(result);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

        // DST_OUT keeps the destination only where the source is transparent, so opaque mask
        // pixels erase the blurred photo and transparent ones leave it visible.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.DST_OUT));

        // bm points at the shared photo and is the input that getResizedBitmap scales.
        bm = MainActivity.bitmap;
        // NativeStackBlur blurs by blurRadius (10) pixels. The blurred photo must be drawn before
        // the mask, because DST_OUT only erases pixels that are already on the canvas.
        original = NativeStackBlur.process(getResizedBitmap(mask.getHeight(), mask.getWidth()), blurRadius);
        // Drawn at the top-left corner, so any part of the scaled photo beyond the mask's size is
        // cut off.
        mCanvas.drawBitmap(original, 0, 0, null);
        // The mask is drawn with the DST_OUT paint after the photo, which cuts the photo into the
        // frame's shape.
        mCanvas.drawBitmap(mask, 0, 0, paint);
        paint.setXfermode(null);

        // The result always goes to iv_backgroundImage, while the scale type below is set on the
        // passed view; every call here passes iv_backgroundImage, so both refer to the same view.
        iv_backgroundImage.setImageBitmap(result);
        mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);

        try {
            // The mask and the blurred copy are freed once drawn, since their pixels are now part
            // of result.
            mask.recycle();
            mask = null;
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            // bm now refers to the bitmap that getResizedBitmap returned.
            bm.recycle();
            bm = null;
        } catch (Exception e) {
            e.printStackTrace();
        }

        try {
            original.recycle();
            original = null;
        } catch (Exception e) {
            e.printStackTrace();
        }


    }


    /**
     * Toggles the effects panel and first closes the frame and text panels, so at most one panel
     * is open.
     */
    public void setEffects(View view) {
        hideLayout(ll_addFrame);
        hideLayout(ll_addText);
        if (linFilter.getVisibility() == View.VISIBLE) {
            hideLayout(linFilter);
        } else if (linFilter.getVisibility() == View.GONE) {
            showLayout(linFilter);
        }
        view.clearAnimation();
    }


    /**
     * Same toggle for the frame panel, closing the other two first.
     */
    public void selectFrame(View view) {

        hideLayout(linFilter);
        hideLayout(ll_addText);
        if (ll_addFrame.getVisibility() == View.VISIBLE) {
            hideLayout(ll_addFrame);
        } else if (ll_addFrame.getVisibility() == View.GONE) {
            showLayout(ll_addFrame);
        }
        view.clearAnimation();
    }

    /**
     * Opens or closes the text panel and wires its controls; the listeners are set again on each
     * call and replace the earlier ones.
     */
    public void addText(final View view) {

        hideLayout(ll_addFrame);
        hideLayout(linFilter);
        if (ll_addText.getVisibility() == View.VISIBLE) {
            hideLayout(ll_addText);
        } else if (ll_addText.getVisibility() == View.GONE) {
            showLayout(ll_addText);
        }
        // Starts the edit box with the text already shown, trimmed, so the user edits rather than
        // retypes it.
        edt_addText.setText(autoResizeTextView.getText().toString().trim());
        // The colour button shows the colour stored in Global, which is also the colour Done
        // applies.
        ivbtn_colorSelector.setBackgroundColor(global.getColor());

        // color picker
        ivbtn_colorSelector.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showColorPickerDialog();
            }
        });

        // Done copies the colour, the font at style[mPosition] and the trimmed text to the text
        // view, then closes the panel.
        btn_done.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                autoResizeTextView.setTextColor(global.getColor());
                Typeface face = Typeface.createFromAsset(getAssets(),
                        style[mPosition]);
                autoResizeTextView.setTypeface(face);
                String text = edt_addText.getText().toString().trim();
                autoResizeTextView.setText(text);
                hideLayout(ll_addText);
            }
        });

        // Each call sets the size back to 58 and gives the text view a new touch listener.
        autoResizeTextView.setTextSize(58);
        autoResizeTextView.setOnTouchListener(new MultiTouchListener());
        view.clearAnimation();
    }


    /**
     * Only RESULT_OK results are handled; a cancelled pick leaves the flags set until the next
     * result.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                // The camera photo is looked for as temp.jpg at the root of external storage; if
                // no file has that name, file stays the directory, decoding gives null, and the
                // outer catch ends the handling.
                file = new File(Environment.getExternalStorageDirectory().toString());
                for (File temp : file.listFiles()) {
                    if (temp.getName().equals("temp.jpg")) {
                        file = temp;
                        break;
                    }
                }
                // Turns the EXIF orientation into degrees; an unreadable tag or an IOException
                // leaves rotate at 0.
                try {
                    int rotate = 0;
                    try {
                        ExifInterface exif = new ExifInterface(file.getAbsolutePath());
                        int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                        switch (orientation) {
                            case ExifInterface.ORIENTATION_ROTATE_270:
                                rotate = 270;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_180:
                                rotate = 180;
                                break;
                            case ExifInterface.ORIENTATION_ROTATE_90:
                                rotate = 90;
                                break;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    // Scales to 400 px wide and keeps the aspect ratio; a 3000 x 4000 photo gives
                    // nh = 4000 * (400.0 / 3000) = 533, so 400 x 533.
                    cameraBitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                    int nh = (int) (cameraBitmap.getHeight() * (400.0 / cameraBitmap.getWidth()));
                    cameraBitmap = Bitmap.createScaledBitmap(cameraBitmap, 400, nh, true);
                    Matrix matrix = new Matrix();
                    // The rotation is applied only on the background path; the front photo path
                    // uses the scaled bitmap without it.
                    matrix.postRotate(rotate);

                    // The background flag is tested first, so if both flags are set only the
                    // background is replaced.
                    if (changeBackgroundImage) {
                        changeBackgroundImage = false;
                        MainActivity.bitmap = Bitmap.createBitmap(cameraBitmap, 0, 0, cameraBitmap.getWidth(), cameraBitmap.getHeight(), matrix, true);
                        makeMaskImage(iv_backgroundImage, maskImages.getResourceId(currentImage, 0), frameImages.getDrawable(currentImage));
                    } else if (changePipImage) {
                        // The new photo becomes the shared bitmap and is shown in front; the
                        // blurred background keeps its older photo.
                        changePipImage = false;
                        MainActivity.bitmap = cameraBitmap;
                        iv_frontImage.setImageBitmap(MainActivity.bitmap);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            } else if (requestCode == SELECT_FILE) {
                // The gallery Uri is turned into a File, which Glide then loads at a 400 x 400
                // target size.
                Uri selectedImageUri = data.getData();
                try {
                    file = FileUtils.getFile(SelectedImageActivity.this, selectedImageUri);
                    Glide.with(this).load(file).asBitmap().into(new SimpleTarget<Bitmap>(400, 400) {
                        @Override
                        public void onResourceReady(Bitmap bitmap, GlideAnimation anim) {
                            // This callback runs later, on Glide's delivery, so the flags are read
                            // when the image arrives and not when it was requested.
                            if (changeBackgroundImage) {
                                changeBackgroundImage = false;
                                Matrix matrix = new Matrix();
                                matrix.postRotate(0);
                                // A rotation of 0 makes createBitmap a plain copy, so the shared
                                // bitmap is a new object and not the one Glide delivered.
                                MainActivity.bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                                makeMaskImage(iv_backgroundImage, maskImages.getResourceId(currentImage, 0), frameImages.getDrawable(currentImage));
                            } else if (changePipImage) {
                                // The front photo path keeps Glide's bitmap itself as the shared
                                // one.
                                changePipImage = false;
                                MainActivity.bitmap = bitmap;
                                iv_frontImage.setImageBitmap(MainActivity.bitmap);
                            }
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Marks the next picked photo as the new background, then opens the photo chooser.
     */
    public void changeBackground(View view) {
        changeBackgroundImage = true;
        MainActivity.choosePhoto(this);
    }

    /**
     * Marks the next picked photo as the new front photo.
     */
    public void changePhoto(View view) {
        changePipImage = true;
        MainActivity.choosePhoto(this);
    }

    /**
     * The save screen is reached only through showInterstitial, so an ad may come first.
     */
    public void nextScreen(View view) {
        showInterstitial();
    }

    /**
     * Draws the whole rl layout, with frame, background, photo and text, into the static bitmap,
     * then opens SaveEditedImageActivity.
     */
    private void saveAndNextScreen() {
        captureLayout = (RelativeLayout) findViewById(R.id.rl);
        // The capture has the layout's current pixel size; a layout with zero width or height
        // makes createBitmap throw an IllegalArgumentException.
        bitmap = Bitmap.createBitmap(captureLayout.getWidth(), captureLayout.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        captureLayout.draw(canvas);
        Intent intent = new Intent(this, SaveEditedImageActivity.class);
        startActivity(intent);
    }

    // resize bitmap
    public Bitmap getResizedBitmap(int newHeight, int newWidth) {
        // Scales bm by one factor for both axes, fitting its shorter side to the target so the
        // target is covered.
        int width = bm.getWidth();
        int height = bm.getHeight();
        float scaleWidth;
        float scaleHeight;
        // A portrait photo fits its width: 400 x 600 into a 500 x 700 mask gives a factor of 1.25,
        // or 500 x 750. A landscape or square photo fits its height: 600 x 400 gives a factor of
        // 1.75, or 1050 x 700.
        if (width < height) {
            scaleWidth = ((float) newWidth) / width;
            scaleHeight = scaleWidth;
        } else {

            scaleHeight = ((float) newHeight) / height;
            scaleWidth = scaleHeight;
        }
        // CREATE A MATRIX FOR THE MANIPULATION
        Matrix matrix = new Matrix();
        // RESIZE THE BIT MAP
        matrix.postScale(scaleWidth, scaleHeight);

        // "RECREATE" THE NEW BITMAP
        bm = Bitmap.createBitmap(
                bm, 0, 0, width, height, matrix, false);


        // bm is left pointing at the scaled bitmap, which the caller frees after use.
        return bm;
    }


    /**
     * The views are cleared before MainActivity.bitmap is recycled, so that no view can draw a
     * recycled bitmap. The static reference is then nulled. When the activity is only recreated,
     * as on rotation, the photo is kept for the new instance.
     */
    @Override
    protected void onDestroy() {
        // Images are cleared before the typed arrays and the photo are freed.
        iv_backgroundImage.setImageBitmap(null);
        mFrameIv.setImageBitmap(null);
        iv_frontImage.setImageBitmap(null);
        iconImages = null;
        // TypedArrays from obtainTypedArray must be recycled once they are no longer used.
        frameImages.recycle();
        frameImages = null;
        maskImages.recycle();
        maskImages = null;
        // The shared photo is freed only when the activity is really finishing; an exception here
        // is printed and the nulling is skipped.
        if (isFinishing()) {
            try {
                MainActivity.bitmap.recycle();
                MainActivity.bitmap = null;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        System.gc();

        super.onDestroy();
    }


    /**
     * Changes a panel only when it is GONE, so an INVISIBLE panel stays as it is.
     */
    private void showLayout(LinearLayout frame) {
        if (frame.getVisibility() == View.GONE) {
            frame.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Hides only a VISIBLE panel, making it GONE so it takes no space.
     */
    private void hideLayout(LinearLayout frame) {
        if (frame.getVisibility() == View.VISIBLE) {
            frame.setVisibility(View.GONE);
        }
    }


    // show color chooser dialog
    public void showColorPickerDialog() {
        // The dialog opens with the colour stored in Global.
        int initialColor = global.getColor();
        ColorPickerDialog colorPickerDialog = new ColorPickerDialog(this,
                initialColor, new ColorPickerDialog.OnColorSelectedListener() {

            @Override
            public void onColorSelected(int color) {
                // A picked colour updates the button, Global and the edit box text; the text on
                // the picture gets it only when Done is pressed.
                ivbtn_colorSelector.setBackgroundColor(color);
                global.setColor(color);
                edt_addText.setTextColor(color);
            }
        });

        colorPickerDialog.show();
    }

    // recycler adapter class
    public class GridFrameAdapter extends RecyclerView.Adapter<GridFrameAdapter.FrameViewHolder> {

        /**
         * Holds the frame thumbnails passed in; positions in it match the indexes of frameImages
         * and maskImages.
         */
        private final Integer[] frameList;

        public GridFrameAdapter(Integer[] frameList) {
            this.frameList = frameList;
        }

        /**
         * Each row is inflated into the list with attachToRoot false, as RecyclerView attaches the
         * row itself.
         */
        @Override
        public FrameViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
            View view = LayoutInflater.from(viewGroup.getContext())
                    .inflate(R.layout.recycler_row_frame, viewGroup, false);
            return new FrameViewHolder(view);
        }

        @Override
        public void onBindViewHolder(final FrameViewHolder layoutHolder, final int position) {
            // Glide loads each thumbnail by its drawable id.
            Glide.with(SelectedImageActivity.this).load(frameList[position]).asBitmap().into(layoutHolder.iv_frame);

            // A new listener is set on each bind, so a reused holder always reports its current
            // row.
            layoutHolder.setClickListener(new ItemClickListener() {
                @Override
                public void onClick(View view, int position, boolean isLongClick) {
                    Log.e("Image Current frame", "Position - " + position);
                    // Stored so a later background photo is drawn with this same frame and mask.
                    currentImage = position;
                    // As with effects, positions 0, 3, 6 and so on may show an ad before the frame
                    // changes.
                    if (position % 3 == 0)
                        showAd();
                    makeMaskImage(iv_backgroundImage, maskImages.getResourceId(position, 0), frameImages.getDrawable(position));
                }
            });
        }

        /**
         * The item count comes from the thumbnails, so the typed arrays need at least this many
         * entries.
         */
        @Override
        public int getItemCount() {
            return frameList.length;
        }

        /**
         * Callback type between a holder and the adapter, giving the clicked view, its position
         * and whether it was a long click.
         */
        public abstract class ItemClickListener {
            public abstract void onClick(View view, int position, boolean isLongClick);
        }

        /**
         * Holds one thumbnail and sends clicks on the whole row to the listener set at bind time.
         */
        public class FrameViewHolder extends RecyclerView.ViewHolder implements
                View.OnClickListener {

            private ItemClickListener clickListener;
            protected ImageView iv_frame;

            public FrameViewHolder(View itemView) {
                super(itemView);

                iv_frame = (ImageView) itemView.findViewById(R.id.iv_frame);
                itemView.setOnClickListener(this);
            }

            public void setClickListener(ItemClickListener itemClickListener) {
                this.clickListener = itemClickListener;
            }

            @Override
            public void onClick(View view) {
                // getPosition gives the holder's current position, which the listener passes on as
                // the frame index.
                clickListener.onClick(view, getPosition(), false);
            }

        }
    }

    /**
     * Back finishes the screen, so onDestroy runs with isFinishing true and the shared photo is
     * freed.
     */
    @Override
    public void onBackPressed() {
        finish();
    }

    /**
     * Makes and loads a new interstitial each time it is called, with the ad unit id stored under
     * the android_inst preference key.
     */
    private void setAdMob() {
        AdRequest adRequest = new AdRequest.Builder()
                .build();
        mInterstitial = new InterstitialAd(this);
        mInterstitial.setAdUnitId(GlobalClass.getPreferenceString(this, getString(R.string.android_inst), ""));
        mInterstitial.loadAd(adRequest);
    }
}
