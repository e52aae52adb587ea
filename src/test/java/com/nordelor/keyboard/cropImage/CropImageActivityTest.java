/*
 * Checks the crop screen end to end. A 400 by 400 two-colour PNG is written to a temporary file,
 * and the activity is started on it with the extras a caller passes: an output URI, PNG format,
 * scaling, a 1:2 aspect and a 50 by 100 output. After its save button is clicked, the test expects
 * an OK result, a finishing activity, and a 50 by 100 PNG at the output URI whose colours show
 * which window was cut.
 */
package com.nordelor.keyboard.cropImage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;

import com.lezhuan.luckykeyboard.R;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** A picture cropped as the custom background page asks: the window of its ratio, scaled, saved. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CropImageActivityTest {

    /**
     * JUnit creates this folder before each test and deletes it afterwards, so the source and
     * target files never outlive a run.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    @Test
    public void saveWritesTheCentredWindowScaledToTheOutputSize() throws Exception {
        // 400 x 400: left half red, right half blue
        Bitmap picture = Bitmap.createBitmap(400, 400, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 400; x++) {
            for (int y = 0; y < 400; y++) {
                picture.setPixel(x, y, x < 200 ? Color.RED : Color.BLUE);
            }
        }
        File source = folder.newFile("photo.png");
        try (FileOutputStream out = new FileOutputStream(source)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        File target = new File(folder.getRoot(), "Vbackground.png");
        // A 1:2 window is widest at 200 by 400 inside a 400 by 400 picture; centred, it spans x
        // 100 to 299, half red and half blue, and scaling it to 50 by 100 divides every coordinate
        // by four.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), CropImageActivity.class)
                .setData(Uri.fromFile(source))
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(target))
                .putExtra("outputFormat", Bitmap.CompressFormat.PNG.name())
                .putExtra("scale", true)
                .putExtra("aspectX", 1).putExtra("aspectY", 2)
                .putExtra("outputX", 50).putExtra("outputY", 100);
        CropImageActivity activity = Robolectric.buildActivity(CropImageActivity.class, intent).setup().get();

        activity.findViewById(R.id.crop_save).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertTrue(activity.isFinishing());
        byte[] png = java.nio.file.Files.readAllBytes(target.toPath());
        Bitmap saved = BitmapFactory.decodeByteArray(png, 0, png.length);
        assertEquals(50, saved.getWidth());
        assertEquals(100, saved.getHeight());
        // the 200 x 400 window is centred: its left half red, its right half blue
        assertEquals(Color.RED, saved.getPixel(10, 50));
        assertEquals(Color.BLUE, saved.getPixel(40, 50));
    }
}
