/*
 * Checks that trackWithValue hands the statistics SDK exactly one new record: the five given
 * values joined by "||" in the order given.
 */
package com.nordelor.keyboard.statistics;

import static org.junit.Assert.assertEquals;

import com.cs.statistic.StatisticsManager;
import com.sylario.coolkeyboard.base.app.BaseApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

/** A keyboard event, recorded as the language-pack window records it, reaches the statistics SDK as one "||" line. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class StatisticsManager2Test {

    @Test
    public void eventLineReachesTheStatisticsSdk() {
        StatisticsManager sdk = StatisticsManager.getInstance(BaseApplication.getAppContext());
        // Records made before this point are counted out, so only the call below is measured.
        int before = sdk.getRecords().size();

        StatisticsManager2.getInstance().trackWithValue("uselang_nonet", "f_language_zip", "com.example.lang", String.valueOf(8), String.valueOf(3));

        List<String> records = sdk.getRecords();
        assertEquals(before + 1, records.size());
        // The newest record, the last in the list, is the one this call made.
        assertEquals("uselang_nonet||f_language_zip||com.example.lang||8||3", records.get(records.size() - 1));
    }
}
