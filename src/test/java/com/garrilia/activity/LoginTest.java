package com.garrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import app.utils.UserDefaults;

import com.garrilia.pro.R;

import java.io.File;
import java.time.LocalDate;
import java.time.temporal.ChronoUnit;

import org.json.JSONArray;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void knownPinSavesTheAccountOpensTheListAndIsRemembered() throws Exception {
        // Granting the permission means the file's absence on external storage is not just a
        // result of lacking that permission.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        DemoActivity activity = (DemoActivity) Host.launch();
        Host.waitForConfig();

        Intent list = Host.login(activity, "123456");
        assertEquals(VPNListActivity.class.getName(), list.getComponent().getClassName());
        UserDefaults userDefaults = new UserDefaults(activity);
        assertTrue(userDefaults.isLoggedIn());
        assertEquals("123456", userDefaults.getUserName());
        assertEquals(4, new JSONArray(userDefaults.getServerList()).length());
        assertEquals("2027-12-31", userDefaults.getValidity());
        // The expected value is computed from today's date, so it changes daily; for example,
        // thirty days before the expiry it expects "30".
        assertEquals(String.valueOf(ChronoUnit.DAYS.between(LocalDate.now(), LocalDate.parse("2027-12-31"))),
                userDefaults.getRemainingDays());

        assertFalse(new File(Environment.getExternalStorageDirectory(), activity.getString(R.string.app) + "/cred.txt").exists());

        // A new start with no saved user name takes the PIN and the device id from the saved files.
        String udid = userDefaults.getUdid();
        // commit writes synchronously, so the removal is on disk before the next launch reads the
        // preferences.
        activity.getSharedPreferences("PREFS_PRIVATE", Context.MODE_PRIVATE).edit().remove("userName").commit();
        DemoActivity again = (DemoActivity) Host.launch();
        EditText pin = again.findViewById(R.id.et_pin);
        assertEquals("123456", pin.getText().toString());
        Host.login(again, "123456");
        // Logging in a second time must reuse the saved device id rather than create a new one.
        assertEquals(udid, userDefaults.getUdid());
    }

    @Test
    public void wrongOrEmptyPinOrNoNetworkDoesNotLogIn() throws Exception {
        DemoActivity activity = (DemoActivity) Host.launch();
        Host.waitForConfig();
        TextView status = activity.findViewById(R.id.tv_status);
        EditText pin = activity.findViewById(R.id.et_pin);

        activity.connectVPN(null);
        // Checked at once, without running the looper, so the empty-PIN refusal happens
        // synchronously inside connectVPN.
        assertEquals("Enter PIN", ShadowToast.getTextOfLatestToast());

        pin.setText("999999");
        activity.connectVPN(null);
        // The unknown PIN is refused only after the backend answers, so the test waits for the
        // status; no list activity may have been opened.
        Host.waitFor(() -> status.getText().toString().equals("Invalid PIN"));
        assertEquals(null, shadowOf(activity).getNextStartedActivityForResult());

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With the active network removed, the status is checked at once with no wait, so this
        // refusal also happens before any request.
        shadowOf(cm).setActiveNetworkInfo(null);
        activity.connectVPN(null);
        assertEquals("Please check your internet", status.getText().toString());
    }
}
