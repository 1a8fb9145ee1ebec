/*
 * Exposes the TextViewFont attribute array from the app's generated resources, under
 * Styleables.Attrs.
 */
package unnamed;

import com.mobeemonaco.R;

/**
 * The app's attribute sets.
 */
public final class Styleables {

    public static final class Attrs {
        public static final int[] TextViewFont = R.styleable.TextViewFont;
    }
}
