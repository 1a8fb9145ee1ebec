/*
 * Button whose typeface FontManager applies, chosen by the style index in the layout's
 * TextViewFont attribute.
 */
package ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.Button;

import unnamed.FontManager;
import unnamed.Styleables;

/**
 * Button with special font-family to render text
 */
public class ButtonFont extends Button {

    public ButtonFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public ButtonFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        // Skipped in the layout editor preview; index 0 is used when the attribute is absent, and
        // the array is recycled after its single read.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Attrs.TextViewFont);
            FontManager.applyFont(context, this, FontManager.styleByIndex.get(a.getInt(0, 0)));
            a.recycle();
        }
    }
}
