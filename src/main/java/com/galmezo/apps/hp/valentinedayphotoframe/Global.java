package com.galmezo.apps.hp.valentinedayphotoframe;

import android.graphics.Color;

/** The colour chosen for the overlay text; white until one is picked. */
public class Global {

    private int color = Color.WHITE;

    public int getColor() {
        return color;
    }

    public void setColor(int color) {
        this.color = color;
    }
}
