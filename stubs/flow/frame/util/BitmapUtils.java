// Stand-in for the maker's flow.frame library (not served by any registry): bitmap decoding.
package flow.frame.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;

public final class BitmapUtils {
    private BitmapUtils() {
    }

    /** Decodes the image behind the uri at 1/sampleSize, or null. */
    public static Bitmap decode(Context context, Uri uri, int sampleSize) {
        InputStream in = null;
        try {
            in = context.getContentResolver().openInputStream(uri);
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = Math.max(1, sampleSize);
            return BitmapFactory.decodeStream(in, null, options);
        } catch (Exception e) {
            return null;
        } finally {
            IoUtils.closeQuietly(in);
        }
    }
}
