/*
 * Lists one sample word per font asset and, on a tap, sets that font on the editor's text field.
 * The constructor loads a Typeface for each asset path in style up front, so binding only assigns
 * faces[position]. The click handler writes the tapped position into the static
 * SelectedImageActivity.mPosition and reads the face back through it, so
 * SelectedImageActivity.edt_addText must be set before taps arrive.
 */
package com.galmezo.apps.hp.valentinedayphotoframe.adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.galmezo.apps.hp.valentinedayphotoframe.SelectedImageActivity;

/** The font grid: a sample in each font of style; a tap picks that font for the overlay text. */
public class GridFontAdapter extends RecyclerView.Adapter<GridFontAdapter.FontViewHolder> {

    private final Typeface[] faces;
    private final Context context;

    public GridFontAdapter(String[] style, Context context) {
        this.context = context;
        faces = new Typeface[style.length];
        // Faces load once, in the order of style, and that order is what adapter positions refer
        // to.
        for (int i = 0; i < style.length; i++) faces[i] = Typeface.createFromAsset(context.getAssets(), style[i]);
    }

    @Override
    public FontViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        TextView textView = new TextView(context);
        // 24 is in sp, the unit TextView.setTextSize assumes; the padding is in raw pixels.
        textView.setTextSize(24);
        textView.setPadding(16, 8, 16, 8);
        textView.setText("Love");
        return new FontViewHolder(textView);
    }

    @Override
    public void onBindViewHolder(FontViewHolder holder, int position) {
        holder.textView.setTypeface(faces[position]);
    }

    @Override
    public int getItemCount() {
        return faces.length;
    }

    public class FontViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        final TextView textView;

        FontViewHolder(TextView textView) {
            super(textView);
            this.textView = textView;
            textView.setOnClickListener(this);
        }

        @Override
        public void onClick(View view) {
            // Kept static so the editor can read which font was picked.
            SelectedImageActivity.mPosition = getAdapterPosition();
            SelectedImageActivity.edt_addText.setTypeface(faces[SelectedImageActivity.mPosition]);
        }
    }
}
