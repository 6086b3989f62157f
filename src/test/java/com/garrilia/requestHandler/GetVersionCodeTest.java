/*
 * Robolectric tests of the update check: one feeds GetVersionCode.onPostExecute the store versions
 * "1.0.6", null and "1.0.7" while a DemoActivity runs, expects only the last to start
 * UpdateAppActivity, and then follows that intent into the update screen and its button; the other
 * test pins compareVersions to numeric ordering, segment by segment.
 */
package com.garrilia.requestHandler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.garrilia.activity.DemoActivity;
import com.garrilia.activity.UpdateAppActivity;
import com.garrilia.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
public class GetVersionCodeTest {

    @Test
    public void newerStoreVersionOpensTheUpdateScreenAndItsStorePage() {
        DemoActivity demo = Robolectric.buildActivity(DemoActivity.class).setup().get();
        ShadowActivity shadow = shadowOf(demo);
        new GetVersionCode().onPostExecute("1.0.6");
        new GetVersionCode().onPostExecute(null);
        // Runs whatever is queued on the main looper, so that a start posted there is recorded
        // before the shadow is asked.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadow.getNextStartedActivity());

        new GetVersionCode().onPostExecute("1.0.7");
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadow.getNextStartedActivity();
        assertEquals(UpdateAppActivity.class.getName(), started.getComponent().getClassName());

        // The screen is built from the captured intent so that it gets the same extras, from which
        // it is expected to show "1.0.7".
        UpdateAppActivity update = Robolectric.buildActivity(UpdateAppActivity.class, started).setup().get();
        assertEquals("1.0.7", ((TextView) update.findViewById(R.id.latestVersion)).getText().toString());
        update.findViewById(R.id.ivUpdate).performClick();
        Intent store = shadowOf(update).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, store.getAction());
        assertEquals("market://details?id=com.garrilia.pro", store.getDataString());
    }

    @Test
    public void compareVersionsComparesNumericSegments() {
        assertEquals(-1, GetVersionCode.compareVersions("1.0.6", "1.0.7"));
        // Segments compare as numbers, so 10 beats 9, although "1.10" sorts before "1.9" as text;
        // the next line expects "1.0" and "1" to be equal.
        assertEquals(1, GetVersionCode.compareVersions("1.10", "1.9"));
        assertEquals(0, GetVersionCode.compareVersions("1.0", "1"));
        assertEquals(-1, GetVersionCode.compareVersions("", "1.0.7"));
    }
}
