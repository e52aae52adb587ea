package flow.frame.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DomainConfigTest {

    @Test
    public void serverFollowsTheDomainSetting() {
        Context context = RuntimeEnvironment.getApplication();


        context.getSharedPreferences(DomainConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString(DomainConfig.KEY, "http://127.0.0.1:8089/").commit();
        DomainConfig config = DomainConfig.getInstance(context);
        assertEquals("http://127.0.0.1:8089/", config.getUri().toString());
        assertTrue(config.isIpAddress());

        context.getSharedPreferences(DomainConfig.PREFS, Context.MODE_PRIVATE).edit()
                .putString(DomainConfig.KEY, "example.test").commit();
        assertEquals("example.test", DomainConfig.getInstance(context).getUri().getHost());
        assertFalse(DomainConfig.getInstance(context).isIpAddress());
    }
}
