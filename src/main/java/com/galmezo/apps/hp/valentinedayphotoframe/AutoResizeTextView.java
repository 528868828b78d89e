/*
 * Shrinks the text after each layout until it fits. It measures the box left inside the compound
 * padding, then lays the text out with a copy of the view's paint at falling sizes, one pixel at a
 * time, and stops at the first size whose height fits. The text only ever shrinks, because each
 * pass starts from the current size.
 */
package com.galmezo.apps.hp.valentinedayphotoframe;

import android.content.Context;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.util.TypedValue;
import android.widget.TextView;

/** A TextView whose text shrinks until it fits its bounds. */
public class AutoResizeTextView extends TextView {

    /**
     * Sizes are tried only while above this. Text that fits nowhere ends at this size, or up to a
     * pixel under it when the starting size has a fraction, such as 20.5 ending at 7.5.
     */
    private static final float MIN_TEXT_SIZE = 8;

    public AutoResizeTextView(Context context) {
        super(context);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int height = bottom - top - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (width <= 0 || height <= 0 || getText().length() == 0) return;
        // A copy, so trying sizes never changes the paint the view draws with.
        TextPaint paint = new TextPaint(getPaint());
        float size = getTextSize();
        while (size > MIN_TEXT_SIZE) {
            paint.setTextSize(size);
            StaticLayout layout = new StaticLayout(getText(), paint, width, Layout.Alignment.ALIGN_NORMAL,
                    getLineSpacingMultiplier(), getLineSpacingExtra(), getIncludeFontPadding());
            if (layout.getHeight() <= height) break;
            size--;
        }
        // The size is set only when it shrank. The new size lays the view out again, and the next
        // pass fits on its first try, so the loop is not rerun for every size.
        if (size < getTextSize()) setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }
}
