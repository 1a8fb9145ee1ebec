package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.mobeemonaco.R;

/**
 * Stand-in for the map utilities' icon generator, which no registry serves: it writes the text in
 * the content view's TextView "amu_text" and draws the bubble, then the view, into a bitmap.
 */
public class IconGenerator {
    private View content;
    private Drawable background;

    /**
     * Sets no default view or bubble, unlike the library; makeIcon throws until setContentView is
     * called.
     */
    public IconGenerator(Context context) {
    }

    public void setContentView(View view) {
        content = view;
    }

    /** The bubble drawn behind the content view; null draws none. */
    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Bitmap makeIcon(String text) {
        TextView label = (TextView) content.findViewById(R.id.amu_text);
        if (label != null) {
            label.setText(text);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        content.measure(unspecified, unspecified);
        int width = Math.max(1, content.getMeasuredWidth()), height = Math.max(1, content.getMeasuredHeight());
        content.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        content.draw(canvas);
        return bitmap;
    }
}
