/*
 * Plays the single-player screen, with the human as BLUE against the computer colours, from the
 * opening throw to the game-over dialog. It also checks that the back key asks first.
 */
package com.sellero.ashtachamma.singleplayer;

import static com.sellero.ashtachamma.Ui.bouncing;
import static com.sellero.ashtachamma.Ui.count;
import static com.sellero.ashtachamma.Ui.dialogText;
import static com.sellero.ashtachamma.Ui.idle;
import static com.sellero.ashtachamma.Ui.pieces;
import static com.sellero.ashtachamma.Ui.play;
import static com.sellero.ashtachamma.Ui.playToTheEnd;
import static com.sellero.ashtachamma.Ui.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.widget.TextView;

import com.sellero.ashtachamma.AshtaChammaGame;
import com.sellero.ashtachamma.GameplayScreen;
import com.sellero.ashtachamma.HomeScreen;
import com.sellero.ashtachamma.Player;
import com.sellero.ashtachamma.R;
import com.sellero.ashtachamma.database.AshtaChammaDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SinglePlayerScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * JUnit makes a new instance for each test, so each test gets a freshly set-up screen.
     */
    private final SinglePlayerScreen screen = Robolectric.buildActivity(SinglePlayerScreen.class).setup().get();

    @Test
    public void playerAgainstThreeComputersPlaysToAWinner() {
        for (Player colour : Player.values()) {
            Point start = AshtaChammaGame.square(colour, 0);
            // Each colour begins with all four pieces on its square 0.
            assertEquals(4, count(screen, colour, start.x, start.y));
        }
        screen.findViewById(R.id.btnThrow).performClick();
        List<View> blue = pieces(screen, Player.BLUE);
        // After a throw each BLUE piece bounces. Tapping one moves it off BLUE's start square
        // (2,4), leaving three there.
        for (View piece : blue) assertTrue(bouncing(piece));
        blue.get(0).performClick();
        assertEquals(3, count(screen, Player.BLUE, 2, 4));

        TextView status = screen.findViewById(R.id.tvStatus);
        // BLUE keeps playing until the status line names GREEN.
        while (!status.getText().toString().startsWith("GREEN"))
            play(screen, Player.BLUE);
        assertEquals("GREEN (computer) is playing", status.getText().toString());
        // Two computer pauses give GREEN time to throw and move, so one of its pieces has left its
        // start square (4,2).
        idle(2 * GameplayScreen.COMPUTER_PAUSE);
        assertEquals(3, count(screen, Player.GREEN, 4, 2));

        playToTheEnd(screen, Player.BLUE);
        assertEquals("Game Over", dialogText(R.id.title));
        boolean won = dialogText(R.id.message).startsWith("You win!");
        // The gold is 500 when the human won and 0 otherwise.
        assertEquals(won ? 500 : 0, AshtaChammaDB.getGold(app));
        tapDialog(R.id.btnPositive);
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void backAsksBeforeLeavingForHome() {
        // Back only opens a dialog; the screen finishes and goes home once the positive button is
        // tapped.
        screen.onBackPressed();
        assertFalse(screen.isFinishing());
        tapDialog(R.id.btnPositive);
        assertTrue(screen.isFinishing());
        assertEquals(HomeScreen.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
