// Stands in for flow.frame.util.BitmapUtils of the maker's flow.frame library, which no registry serves.
package flow.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.IOException;
import java.io.InputStream;

/** Decoding a content Uri to a bitmap with a sample size. */
public final class BitmapUtils {

    private BitmapUtils() {
    }

    /** The decoded bitmap, or null when the Uri can't be opened or decoded. */
    public static Bitmap decode(Context context, Uri uri, int sampleSize) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.max(1, sampleSize);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
