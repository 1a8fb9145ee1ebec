package unnamed;

import java.text.Normalizer;

public final class KeyboardUtils {

    private KeyboardUtils() {
    }

    /**
     * Strips the accents, so "Élise" becomes "Elise".
     */
    public static String normalize(String text) {
        // NFD splits é into e plus a combining mark, and \p{M} removes every mark.
        return Normalizer.normalize(text, Normalizer.Form.NFD).replaceAll("\\p{M}", "");
    }
}
