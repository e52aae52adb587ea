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
        DomainConfig config = DomainConfig.getInstance(context);

        config.setCustomDomain("http://127.0.0.1:8089/");
        assertEquals("http://127.0.0.1:8089/", config.getUri().toString());
        assertTrue(config.isIpAddress());

        config.setCustomDomain("http://example.test/");
        assertEquals("example.test", config.getUri().getHost());
        assertFalse(config.isIpAddress());
    }
}
