/*
 * An AlertDialog whose content is a vertical layout holding three sliders from 0 to 255, one each
 * for red, green and blue, seeded from initialColor. The layout's background is the preview: each
 * slider change rebuilds the colour from all three progress values and repaints it. OK hands the
 * same computed colour to the listener. Color.rgb makes it fully opaque, so any alpha in
 * initialColor is dropped.
 */
package com.galmezo.apps.hp.valentinedayphotoframe.colorpicker;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.widget.LinearLayout;
import android.widget.SeekBar;

/** Picks a colour with red, green and blue sliders over a preview, starting from the given one. */
public class ColorPickerDialog extends AlertDialog implements SeekBar.OnSeekBarChangeListener {

    public interface OnColorSelectedListener {
        void onColorSelected(int color);
    }

    private final SeekBar[] seekBars = new SeekBar[3];
    private final LinearLayout preview;

    public ColorPickerDialog(Context context, int initialColor, final OnColorSelectedListener listener) {
        super(context);
        preview = new LinearLayout(context);
        preview.setOrientation(LinearLayout.VERTICAL);
        preview.setPadding(32, 64, 32, 64);
        // Splits the colour into channels, e.g. 0xFF3080FF gives 48, 128 and 255.
        int[] channels = {Color.red(initialColor), Color.green(initialColor), Color.blue(initialColor)};
        for (int i = 0; i < 3; i++) {
            seekBars[i] = new SeekBar(context);
            seekBars[i].setMax(255);
            seekBars[i].setProgress(channels[i]);
            seekBars[i].setOnSeekBarChangeListener(this);
            preview.addView(seekBars[i]);
        }
        // Each slider's progress is set before its listener is attached, so the preview needs this
        // first paint.
        preview.setBackgroundColor(getColor());
        setView(preview);
        setButton(BUTTON_POSITIVE, "OK", new OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                listener.onColorSelected(getColor());
            }
        });
    }

    private int getColor() {
        return Color.rgb(seekBars[0].getProgress(), seekBars[1].getProgress(), seekBars[2].getProgress());
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        preview.setBackgroundColor(getColor());
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
