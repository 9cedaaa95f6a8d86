package com.sellero.ashtachamma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

/** What a test user sees and taps: the clock, the latest MessageBox and its buttons. */
public class Ui {
    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    public static Dialog dialog() {
        return ShadowDialog.getLatestDialog();
    }

    public static String dialogText(int id) {
        return ((TextView) dialog().findViewById(id)).getText().toString();
    }

    public static void tapDialog(int buttonId) {
        dialog().findViewById(buttonId).performClick();
    }
}
