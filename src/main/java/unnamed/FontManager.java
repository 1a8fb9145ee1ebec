package unnamed;

import android.content.Context;
import android.graphics.Typeface;
import android.widget.TextView;

import java.util.Arrays;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;

/**
 * Loads the app's fonts from assets/fonts (one file a style, named after it) and keeps them.
 */
public final class FontManager {

    /** In the order of the values of the "font" attribute. */
    public enum FontStyle {
        GothamRndBook, GothamRndMedium
    }

    /**
     * Maps the index of the font attribute to a style, so the enum order must match the
     * attribute's values.
     */
    public static final List<FontStyle> styleByIndex = Arrays.asList(FontStyle.values());
    /**
     * Cache of typefaces: a file is read from assets only the first time its style is applied.
     */
    private static final Map<FontStyle, Typeface> fonts = new EnumMap<>(FontStyle.class);

    private FontManager() {
    }

    public static void applyFont(Context context, TextView view, FontStyle style) {
        Typeface typeface = fonts.get(style);
        if (typeface == null) {
            // GothamRndBook loads fonts/GothamRndBook.ttf, so renaming a constant needs a renamed
            // file.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + style.name() + ".ttf");
            fonts.put(style, typeface);
        }
        view.setTypeface(typeface);
    }
}
