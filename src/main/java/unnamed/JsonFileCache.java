package unnamed;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;
import java.util.UUID;

/**
 * Keeps answers of the API in files of the cache folder, one a key.
 */
public final class JsonFileCache {
    private static final Charset UTF8 = Charset.forName("UTF-8");

    private JsonFileCache() {
    }

    private static File file(Context context, String key) {
        File dir = new File(context.getCacheDir(), "json");
        // The result of mkdirs is ignored; a missing folder shows up as a failed read or write.
        dir.mkdirs();
        // Name-based UUID of the key: the same key always gives the same file, and any key gives a
        // valid file name.
        return new File(dir, UUID.nameUUIDFromBytes(key.getBytes(UTF8)).toString());
    }

    /**
     * @param notBefore time in ms; an entry written before it is stale
     * @return the stored text, or null when there is none or it is stale
     */
    public static String read(Context context, String key, long notBefore) {
        File file = file(context, key);
        // lastModified and notBefore are both ms since the epoch; notBefore 0 accepts any entry.
        if (!file.exists() || file.lastModified() < notBefore) {
            return null;
        }
        // Sized from the length at this moment; a file that grows meanwhile is cut at this size.
        byte[] data = new byte[(int) file.length()];
        try (InputStream in = new FileInputStream(file)) {
            int read = 0;
            while (read < data.length) {
                int n = in.read(data, read, data.length - read);
                // End of stream before the expected length: keep what was read.
                if (n < 0) {
                    break;
                }
                read += n;
            }
            return new String(data, 0, read, UTF8);
        } catch (IOException e) {
            // A read error counts as a miss.
            return null;
        }
    }

    public static void write(Context context, String key, String data) {
        // FileOutputStream truncates, so each write replaces the entry and resets its age.
        try (OutputStream out = new FileOutputStream(file(context, key))) {
            out.write(data.getBytes(UTF8));
        } catch (IOException e) {
            // A failed write only means the next read goes to the server.
        }
    }
}
