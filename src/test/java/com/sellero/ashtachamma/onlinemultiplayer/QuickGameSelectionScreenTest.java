/*
 * Checks the two ways out of the quick game selection screen: a bet choice, which starts the
 * gameplay screen, and the back key.
 */
package com.sellero.ashtachamma.onlinemultiplayer;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import com.sellero.ashtachamma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuickGameSelectionScreenTest {
    @Test
    public void choiceSetsTheOpponentsAndTheBet() {
        QuickGameSelectionScreen screen = Robolectric.buildActivity(QuickGameSelectionScreen.class).setup().get();
        screen.findViewById(R.id.btn_two).performClick();
        // The choice reaches the gameplay through static fields of QuickOnlineMultiplayerGameplay,
        // read here after the click: two opponents, a ROBOTIC_COUNT of 2 and a bet of 500.
        assertEquals(2, QuickOnlineMultiplayerGameplay.opponentsCount);
        assertEquals(2, QuickOnlineMultiplayerGameplay.ROBOTIC_COUNT);
        assertEquals(500L, QuickOnlineMultiplayerGameplay.betAmount);
        assertEquals(QuickOnlineMultiplayerGameplay.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backGoesToTheOnlineOptions() {
        QuickGameSelectionScreen screen = Robolectric.buildActivity(QuickGameSelectionScreen.class).setup().get();
        // Back starts the options screen, not just a finish.
        screen.onBackPressed();
        assertEquals(OnlineMultiplayerOptions.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
