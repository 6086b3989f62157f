/*
 * Tests VPNListActivity on its own, with a server list written straight into UserDefaults instead
 * of fetched by login. A Start click on an unselected row must save its position, return RESULT_OK
 * and finish. A Stop click on the selected row must clear the selection to -1 and return result
 * code 1.
 */
package com.garrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.utils.UserDefaults;

import com.garrilia.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class VPNListActivityTest {

    /** The list as login saved it, with two servers and the given one selected. */
    private static VPNListActivity listWithSelected(int selected) {
        UserDefaults userDefaults = new UserDefaults(RuntimeEnvironment.getApplication());
        // Both entries are type 0 servers with empty config; on screen the test checks only
        // bundleName as the row text and ipName as the subtext.
        userDefaults.setServerList("[{\"ip\":\"127.0.0.1:1\",\"bundleName\":\"Home\",\"ipName\":\"First\",\"note\":\"\","
                + "\"typeTxt\":\"\",\"priority\":\"1\",\"type\":0,\"config\":\"\"},"
                + "{\"ip\":\"127.0.0.1:2\",\"bundleName\":\"Away\",\"ipName\":\"Second\",\"note\":\"\","
                + "\"typeTxt\":\"\",\"priority\":\"2\",\"type\":0,\"config\":\"\"}]");
        userDefaults.setRemainingDays("7");
        userDefaults.setSelectedServerPosition(selected);
        // Saved before the activity is built, so its creation finds this list, day count and
        // selection.
        userDefaults.save();
        VPNListActivity activity = Robolectric.buildActivity(VPNListActivity.class).setup().get();
        // Idling the main looper lets the RecyclerView lay out its rows; before that,
        // findViewHolderForAdapterPosition can return null.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    private static View row(Activity activity, int position) {
        RecyclerView list = activity.findViewById(R.id.vpnRecyclerView);
        // Returns null for a row that has not been laid out, which would throw a
        // NullPointerException here.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void startOnARowSavesItsPositionAndReturnsOk() {
        // -1 means no server is selected, so the checked row offers Start.
        VPNListActivity activity = listWithSelected(-1);
        assertEquals("Remaining Days : 7", text(activity.getWindow().getDecorView(), R.id.expiry));
        View second = row(activity, 1);
        assertEquals("Away", text(second, R.id.text));
        assertEquals("Second", text(second, R.id.subtext));
        Button button = second.findViewById(R.id.vpn_status_btn);
        assertEquals("Start", button.getText().toString());

        button.performClick();
        // RESULT_OK is -1, so this is distinct from the 1 that the Stop path returns.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        assertEquals(1, new UserDefaults(activity).getSelectedServerPosition());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void stopOnTheSelectedRowClearsItAndReturnsOne() {
        VPNListActivity activity = listWithSelected(1);
        // Only the selected row shows Stop; row 0 keeps Start.
        assertEquals("Start", text(row(activity, 0), R.id.vpn_status_btn));
        Button button = row(activity, 1).findViewById(R.id.vpn_status_btn);
        assertEquals("Stop", button.getText().toString());

        button.performClick();
        // 1 is Activity.RESULT_FIRST_USER, distinct from RESULT_OK (-1) and RESULT_CANCELED (0),
        // so the caller can tell a stop from a start or a back press.
        assertEquals(1, shadowOf(activity).getResultCode());
        assertEquals(-1, new UserDefaults(activity).getSelectedServerPosition());
    }
}
