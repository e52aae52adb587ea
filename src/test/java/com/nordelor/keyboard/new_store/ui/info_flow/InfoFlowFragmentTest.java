/*
 * Hosts an InfoFlowFragment in a bare FragmentActivity under Robolectric and checks that its text
 * view with id tv shows the string InfoFlowFragment.
 */
package com.nordelor.keyboard.new_store.ui.info_flow;

import static org.junit.Assert.assertEquals;

import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import com.lezhuan.luckykeyboard.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The info-flow page, as far as its code goes: a placeholder that shows its own name. */
@RunWith(RobolectricTestRunner.class)
public class InfoFlowFragmentTest {

    @Test
    public void showsItsName() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        InfoFlowFragment fragment = new InfoFlowFragment();
        // commitNow attaches the fragment at once, so getView is not null on the next line.
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();

        TextView tv = (TextView) fragment.getView().findViewById(R.id.tv);
        assertEquals("InfoFlowFragment", tv.getText().toString());
    }
}
