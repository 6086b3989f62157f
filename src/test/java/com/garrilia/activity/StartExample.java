/*
 * Runs as a JUnit test and prints the visible launcher screen as text. Edit fields print as
 * "[hint: text]", buttons appear in parentheses, non-empty labels print as plain lines and images
 * as "(eye)". View groups are walked depth first in child order.
 */
package com.garrilia.activity;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The README's start command, not a test: starts the backend stand-in, opens the launcher activity
 * as Android would and prints what its screen shows.
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @BeforeClass
    public static void backend() throws Exception {
        Host.startBackend();
    }

    @Test
    public void start() throws Exception {
        Activity activity = Host.launch();
        Host.waitForConfig();
        System.out.println("== " + activity.getClass().getSimpleName() + " ==");
        print(activity.findViewById(android.R.id.content));
    }

    private static void print(View view) {
        // A hidden view skips its whole subtree, so the gone connected view prints nothing.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // EditText and Button both extend TextView, so they must be tested before the TextView
        // branch or they would print as plain labels.
        if (view instanceof EditText) {
            EditText edit = (EditText) view;
            System.out.println("[" + edit.getHint() + ": " + edit.getText() + "]");
        } else if (view instanceof Button) {
            System.out.println("(" + ((Button) view).getText() + ")");
        } else if (view instanceof TextView && ((TextView) view).length() > 0) {
            System.out.println(((TextView) view).getText());
        } else if (view instanceof ImageView) {
            System.out.println("(eye)");
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i));
            }
        }
    }
}
