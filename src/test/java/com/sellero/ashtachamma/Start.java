package com.sellero.ashtachamma;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/**
 * Starts the app under Robolectric as the launcher does: SplashScreen, its 2 s, then HomeScreen,
 * and prints what HomeScreen shows. Run it with the README's start command; the test suite
 * leaves it out.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {
    @Test
    public void start() {
        SplashScreen splash = Robolectric.buildActivity(SplashScreen.class).setup().get();
        System.out.println("SplashScreen shown");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2000));
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println("After 2 s: " + next.getComponent().getShortClassName() + " opened");
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, next).setup().get();
        System.out.println("Gold: " + ((TextView) home.findViewById(R.id.tvGold)).getText());
        System.out.println("Lucky wheel button: " + ((Button) home.findViewById(R.id.btnSpinWheel)).getText());
        System.out.println("How to play button: " + ((Button) home.findViewById(R.id.btn_how_to_play)).getText());
    }
}
