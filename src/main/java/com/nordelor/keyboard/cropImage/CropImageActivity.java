/*
 * onCreate reads the crop request from the intent extras, decodes the whole picture into memory
 * through load, and hands it with the ratio to CropImageView; a missing picture or output ends the
 * screen at once. A tap on save runs save, which cuts the window out of the source, scales it when
 * asked, compresses it and copies it to the output; any other tap cancels. Streams are closed
 * through close, which ignores its errors.
 */
package com.nordelor.keyboard.cropImage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Toast;

import com.lezhuan.luckykeyboard.R;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Crops a picture: the intent's data is the picture, EXTRA_OUTPUT where the cropped picture is
 * written (in "outputFormat", PNG or JPEG); the crop keeps the ratio aspectX:aspectY and, with
 * "scale", is scaled to outputX x outputY. The user moves the crop window over the picture and
 * saves; the result is RESULT_OK with the output as data, or RESULT_CANCELED.
 */
public class CropImageActivity extends Activity implements View.OnClickListener {

    private CropImageView cropView;
    private Bitmap source;
    private Uri output;
    private Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
    private boolean scale;
    private int outputX;
    private int outputY;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.crop_image_activity);
        cropView = (CropImageView) findViewById(R.id.crop_image);
        findViewById(R.id.crop_save).setOnClickListener(this);
        findViewById(R.id.crop_cancel).setOnClickListener(this);

        Intent intent = getIntent();
        output = intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        String formatName = intent.getStringExtra("outputFormat");
        if (formatName != null) {
            try {
                // valueOf needs the exact constant name, such as "PNG" or "JPEG"; any other name
                // leaves JPEG.
                format = Bitmap.CompressFormat.valueOf(formatName);
            } catch (IllegalArgumentException e) {
                // the default format stays
            }
        }
        scale = intent.getBooleanExtra("scale", false);
        outputX = intent.getIntExtra("outputX", 0);
        outputY = intent.getIntExtra("outputY", 0);
        source = load(intent.getData());
        // Also reached when the picture can't be read or decoded, since load returns null for
        // those failures.
        if (source == null || output == null) {
            Toast.makeText(this, R.string.crop_image_failed, Toast.LENGTH_SHORT).show();
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        cropView.setImage(source, intent.getIntExtra("aspectX", 0), intent.getIntExtra("aspectY", 0));
    }

    private Bitmap load(Uri uri) {
        if (uri == null) {
            return null;
        }
        InputStream in = null;
        try {
            in = "file".equals(uri.getScheme()) ? new java.io.FileInputStream(uri.getPath())
                    : getContentResolver().openInputStream(uri);
            if (in == null) {
                return null;
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            int n;
            // read returns -1 at the end of the stream, which ends the loop.
            while ((n = in.read(buffer)) > 0) {
                bytes.write(buffer, 0, n);
            }
            // decodeByteArray returns null when the bytes aren't a picture it can decode.
            return BitmapFactory.decodeByteArray(bytes.toByteArray(), 0, bytes.size());
        } catch (IOException | SecurityException e) {
            return null;
        } finally {
            close(in);
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.crop_save) {
            // The output URI goes back as data even when saving failed and the result is
            // RESULT_CANCELED.
            setResult(save() ? RESULT_OK : RESULT_CANCELED, new Intent().setData(output));
        } else {
            setResult(RESULT_CANCELED);
        }
        finish();
    }

    /** Writes the part of the picture in the crop window to the output. */
    boolean save() {
        Rect crop = cropView.getCropRect();
        // An empty window yields false and so a cancelled result.
        if (crop.isEmpty()) {
            return false;
        }
        Bitmap cropped = Bitmap.createBitmap(source, crop.left, crop.top, crop.width(), crop.height());
        if (scale && outputX > 0 && outputY > 0) {
            // Scaling stretches the crop to outputX x outputY whatever the window's ratio, and is
            // skipped unless both sizes are positive.
            cropped = Bitmap.createScaledBitmap(cropped, outputX, outputY, true);
        }
        OutputStream out = null;
        try {
            out = "file".equals(output.getScheme()) ? new java.io.FileOutputStream(output.getPath())
                    : getContentResolver().openOutputStream(output);
            if (out == null) {
                return false;
            }
            java.io.ByteArrayOutputStream bytes = new java.io.ByteArrayOutputStream();
            // The picture is compressed into memory first, at quality 90, and copied to the output
            // only when compression succeeds; PNG ignores the quality.
            if (!cropped.compress(format, 90, bytes)) {
                return false;
            }
            bytes.writeTo(out);
            return true;
        } catch (IOException | SecurityException e) {
            return false;
        } finally {
            close(out);
        }
    }

    private static void close(java.io.Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                // nothing to do
            }
        }
    }
}
