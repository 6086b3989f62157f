package com.garrilia.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garrilia.pro.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DemoActivityTest {

    @Test
    public void launcherShowsLoginAndEyeButtonTogglesPin() throws Exception {
        Activity activity = Host.launch();
        assertTrue(activity instanceof DemoActivity);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.middle_view_disconnected).getVisibility());
        assertEquals(View.GONE, activity.findViewById(R.id.middle_view_connected).getVisibility());
        assertEquals("1.0.6", ((TextView) activity.findViewById(R.id.version)).getText().toString());

        EditText pin = activity.findViewById(R.id.et_pin);
        View eye = activity.findViewById(R.id.iv_vision);
        // Masked is the starting state, and two clicks must bring it back, which proves the icon
        // toggles rather than only revealing.
        assertEquals(PasswordTransformationMethod.getInstance(), pin.getTransformationMethod());
        eye.performClick();
        assertEquals(HideReturnsTransformationMethod.getInstance(), pin.getTransformationMethod());
        eye.performClick();
        assertEquals(PasswordTransformationMethod.getInstance(), pin.getTransformationMethod());
    }
}
