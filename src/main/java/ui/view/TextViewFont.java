/*
 * A TextView that applies a FontManager font style chosen by an XML attribute when it is inflated.
 * Code can change the style later with setFont.
 */
package ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.TextView;

import unnamed.FontManager;
import unnamed.Styleables;

/**
 * TextView with special font-family to render text
 */
public class TextViewFont extends TextView {

    public TextViewFont(Context context) {
        super(context);
    }

    public TextViewFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The font is skipped in the layout editor's preview, where FontManager may not be able to
        // load fonts.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Attrs.TextViewFont);
            // Reads the first styleable attribute and uses 0 when it is absent. The int picks the
            // style from FontManager.styleByIndex.
            setFont(FontManager.styleByIndex.get(a.getInt(0, 0)));
            a.recycle();
        }
    }

    public void setFont(FontManager.FontStyle style) {
        FontManager.applyFont(getContext(), this, style);
    }
}
