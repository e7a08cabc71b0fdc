package logging;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

/**
 * Loads a saved or blank colouring image from its file.
 */
public class BitmapHelper {

    private BitmapHelper() {
    }

    /** The whole image at its own size, or null when the path is null or can't be decoded. */
    public static Bitmap loadBitmap(String path) {
        if (path == null) {
            return null;
        }
        return BitmapFactory.decodeFile(path);
    }
}
