/*
 * Checks MultiplayerSelectionScreen's choice of humans and computers. Computer choices stay
 * disabled until humans are picked, and then only counts that keep the total at four or less are
 * enabled. The chosen numbers are written to LocalMultiplayerGameplay's static fields, which that
 * screen reads when it starts. Start opens the game and finishes this screen, and Back returns to
 * HomeScreen.
 */
package com.sellero.ashtachamma.localmultiplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;

import com.sellero.ashtachamma.HomeScreen;
import com.sellero.ashtachamma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MultiplayerSelectionScreenTest {
    /**
     * Built in a field initializer, so JUnit's new instance for each test method gives each test a
     * fresh screen.
     */
    private MultiplayerSelectionScreen screen = Robolectric.buildActivity(MultiplayerSelectionScreen.class).setup().get();

    private boolean enabled(int id) {
        return screen.findViewById(id).isEnabled();
    }

    private void tap(int id) {
        screen.findViewById(id).performClick();
    }

    @Test
    public void computerChoicesFollowTheHumansChosen() {
        assertFalse(enabled(R.id.btn_computer_zero) || enabled(R.id.btn_start));
        // Three humans leave room for at most one computer: zero and one are enabled, two is not.
        // The human buttons hide and btn_change1 appears.
        tap(R.id.btn_human_three);
        assertTrue(enabled(R.id.btn_computer_zero) && enabled(R.id.btn_computer_one) && enabled(R.id.btn_start));
        assertFalse(enabled(R.id.btn_computer_two));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.btn_change1).getVisibility());
        assertEquals(View.GONE, screen.findViewById(R.id.ll_human_btn).getVisibility());
        tap(R.id.btn_computer_one);
        assertEquals(3, LocalMultiplayerGameplay.humansCount);
        assertEquals(1, LocalMultiplayerGameplay.computersCount);

        // Changing the choice resets humansCount to 0 and disables the computer buttons and Start
        // again.
        tap(R.id.btn_change1);
        assertFalse(enabled(R.id.btn_computer_zero) || enabled(R.id.btn_start));
        assertEquals(0, LocalMultiplayerGameplay.humansCount);
        // Four humans fill all seats, so every computer button stays disabled and Start is enabled
        // at once.
        tap(R.id.btn_human_four);
        assertFalse(enabled(R.id.btn_computer_zero) || enabled(R.id.btn_computer_one) || enabled(R.id.btn_computer_two));
        assertTrue(enabled(R.id.btn_start));

        tap(R.id.btn_start);
        assertEquals(LocalMultiplayerGameplay.class.getName(),
                shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertTrue(screen.isFinishing());
    }

    @Test
    public void backGoesHome() {
        screen.onBackPressed();
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
