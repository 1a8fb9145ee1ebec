/*
 * EditText with the same font handling as ButtonFont: the TextViewFont attribute's index selects a
 * FontManager style.
 */
package ui.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.widget.EditText;

import unnamed.FontManager;
import unnamed.Styleables;

public class EditTextFont extends EditText {

    public EditTextFont(Context context, AttributeSet attrs) {
        super(context, attrs);
        applyFont(context, attrs);
    }

    public EditTextFont(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        applyFont(context, attrs);
    }

    private void applyFont(Context context, AttributeSet attrs) {
        // No font is applied in the layout editor; a missing attribute falls back to index 0
        // before the array is recycled.
        if (!isInEditMode()) {
            TypedArray a = context.obtainStyledAttributes(attrs, Styleables.Attrs.TextViewFont);
            FontManager.applyFont(context, this, FontManager.styleByIndex.get(a.getInt(0, 0)));
            a.recycle();
        }
    }
}
