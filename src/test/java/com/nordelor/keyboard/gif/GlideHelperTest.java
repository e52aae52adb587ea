package com.nordelor.keyboard.gif;

import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * GlideHelper casts Glide's request manager to GifRequestManager; that holds only if Glide finds
 * the app's generated module and builds its managers with it.
 */
@RunWith(RobolectricTestRunner.class)
public class GlideHelperTest {

    @Test
    public void glideHandsOutTheGifRequestManager() {
        Context context = RuntimeEnvironment.getApplication();
        GifRequestManager manager = GlideHelper.withContext(context);
        assertTrue(manager.load("http://127.0.0.1/a.gif") instanceof GifRequestBuilder);
    }
}
