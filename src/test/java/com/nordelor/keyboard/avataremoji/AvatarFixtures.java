/*
 * Shared setup for the avatar tests: in-memory PNG and JPEG pictures, a portrait zip written where
 * AvatarPaths expects it, and a polling wait. The zip holds a directory entry for each folder and
 * two choices of each of six parts per gender, each with an icon and a folder of layer pictures.
 * Fixed body and ear layers are added as well. waitFor runs the main looper and sleeps in turn, so
 * work the app does on its own threads can post results back and be seen.
 */
package com.nordelor.keyboard.avataremoji;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.os.Looper;

import com.nordelor.keyboard.avataremoji.data.AvatarPaths;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.Callable;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * What the avatar tests start from: the portrait zip as the store download leaves it (choice icons
 * under user/, layer pictures under portrait/, two choices of each part), pictures, and waiting for
 * the app's background work.
 */
public final class AvatarFixtures {
    /**
     * The six parts that get choice icons and layer folders, in both genders.
     */
    private static final String[] PARTS = {"face", "hair", "eyes", "eyebrow", "nose", "mouth"};

    private AvatarFixtures() {
    }

    /**
     * A solid-colour PNG of the given size. PNG is lossless, so the quality argument of 100 has no
     * effect on the pixels.
     */
    public static byte[] png(int width, int height, int color) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        return out.toByteArray();
    }

    /** A photo of a face: an oval of the skin colour over the middle of a dark ground (as hair and background). */
    public static byte[] jpeg(int width, int height, int skin) {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // Dark background that stands in for hair and backdrop around the face oval.
        bitmap.eraseColor(Color.rgb(40, 30, 30));
        Paint paint = new Paint();
        paint.setColor(skin);
        // The oval spans 15% to 85% of each side. For 480 x 640 that is the box from (72, 96) to
        // (408, 544).
        new Canvas(bitmap).drawOval(new RectF(width * 0.15f, height * 0.15f, width * 0.85f, height * 0.85f), paint);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        return out.toByteArray();
    }

    /** Writes AvatarPaths.PORTRAIT_DIR/portrait_zip for both genders. */
    public static void writePortraitZip() throws Exception {
        File file = new File(AvatarPaths.PORTRAIT_DIR, "portrait_zip");
        // Creates PORTRAIT_DIR first, since FileOutputStream does not create missing parent
        // directories.
        file.getParentFile().mkdirs();
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(file))) {
            for (String gender : new String[]{"boy", "girl"}) {
                for (String part : PARTS) {
                    dir(zip, "user/" + gender + "/" + part + "/");
                    for (int index = 1; index <= 2; index++) {
                        entry(zip, "user/" + gender + "/" + part + "/" + part.substring(0, 2) + index + "@2x.png", png(8, 8, Color.GRAY));
                        // Hair gets 4 layer pictures and the other parts 3. Choice 1 is drawn
                        // black and choice 2 red, so the two choices give different pixels.
                        layer(zip, gender, part, "" + index, "hair".equals(part) ? 4 : 3, index == 1 ? Color.BLACK : Color.RED);
                    }
                }
                // Body and ear get a single choice "0" with one white layer each.
                layer(zip, gender, "body", "0", 1, Color.WHITE);
                layer(zip, gender, "ear", "0", 1, Color.WHITE);
            }
        }
    }

    /**
     * Writes portrait/<gender>/<part>/<value>/ holding count 40 x 40 pictures named
     * <part>_<i>.png, with i counting from 0.
     */
    private static void layer(ZipOutputStream zip, String gender, String part, String value, int count, int color) throws Exception {
        String dir = "portrait/" + gender + "/" + part + "/" + value + "/";
        // The part's folder entry is written on every call, so from the second choice on it is a
        // duplicate, which dir() ignores.
        dir(zip, "portrait/" + gender + "/" + part + "/");
        dir(zip, dir);
        for (int i = 0; i < count; i++) {
            entry(zip, dir + part + "_" + i + ".png", png(40, 40, color));
        }
    }

    /**
     * ZipOutputStream rejects a repeated entry name with a ZipException before adding anything.
     * Catching it keeps the stream usable and leaves a single entry for that folder.
     */
    private static void dir(ZipOutputStream zip, String name) throws Exception {
        try {
            zip.putNextEntry(new ZipEntry(name));
            zip.closeEntry();
        } catch (java.util.zip.ZipException duplicate) {
            // already there
        }
    }

    private static void entry(ZipOutputStream zip, String name, byte[] data) throws Exception {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(data);
        zip.closeEntry();
    }

    /** Runs the main looper until the condition holds (the app's threads answer meanwhile). */
    public static void waitFor(Callable<Boolean> condition, long timeoutMillis) throws Exception {
        // The deadline is real time, measured from the call.
        long end = System.currentTimeMillis() + timeoutMillis;
        while (true) {
            // idle() runs every task already due on the main looper but does not move the virtual
            // clock forward.
            shadowOf(Looper.getMainLooper()).idle();
            // The condition is checked after idling, so a result the app just posted is seen on
            // the same pass.
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Sleeps between passes so the app's background threads get time to finish and post to
            // the main looper.
            Thread.sleep(20);
        }
    }
}
