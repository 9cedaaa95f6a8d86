/*
 * Plays LocalMultiplayerGameplay with two humans and one computer sharing the device, checking the
 * start squares and that each human is asked to throw and can move a piece. The player counts are
 * static fields set before the activity is built. The loop throws and taps for whichever human is
 * asked, and lets the computer play during each pause.
 */
package com.sellero.ashtachamma.localmultiplayer;

import static com.sellero.ashtachamma.Ui.count;
import static com.sellero.ashtachamma.Ui.idle;
import static com.sellero.ashtachamma.Ui.pieces;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.widget.TextView;

import com.sellero.ashtachamma.GameplayScreen;
import com.sellero.ashtachamma.Player;
import com.sellero.ashtachamma.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class LocalMultiplayerGameplayTest {
    @Test
    public void twoHumansAndAComputerShareTheDevice() {
        LocalMultiplayerGameplay.humansCount = 2;
        LocalMultiplayerGameplay.computersCount = 1;
        LocalMultiplayerGameplay game = Robolectric.buildActivity(LocalMultiplayerGameplay.class).setup().get();
        // Squares are (column, row) as Ui.square reads them: BLUE, GREEN and RED each start with
        // four pieces, and YELLOW has none because only three players take part.
        assertEquals(4, count(game, Player.BLUE, 2, 4));
        assertEquals(4, count(game, Player.GREEN, 4, 2));
        assertEquals(4, count(game, Player.RED, 2, 0));
        assertEquals(0, count(game, Player.YELLOW, 0, 2));

        TextView status = game.findViewById(R.id.tvStatus);
        Set<String> seen = new HashSet<String>();
        // Stops after 100 rounds or as soon as both humans have moved, whichever comes first.
        for (int round = 0; round < 100 && !(seen.contains("BLUE moved") && seen.contains("RED moved")); round++) {
            String turn = status.getText().toString();
            seen.add(turn);
            if (game.findViewById(R.id.btnThrow).isEnabled()) {
                game.findViewById(R.id.btnThrow).performClick();
                // Any enabled Throw whose status does not start with BLUE is taken to be RED's
                // turn.
                Player human = turn.startsWith("BLUE") ? Player.BLUE : Player.RED;
                int home = human == Player.BLUE ? count(game, human, 2, 4) : count(game, human, 2, 0);
                // Ui.pieces puts the piece set bouncing most recently first; tapping it moves it
                // when the throw allows, which shows up as a change in the count on that player's
                // start square.
                pieces(game, human).get(0).performClick();
                int after = human == Player.BLUE ? count(game, human, 2, 4) : count(game, human, 2, 0);
                if (after != home)
                    seen.add(human + " moved");
            }
            seen.add(status.getText().toString());
            idle(GameplayScreen.COMPUTER_PAUSE);
        }
        // The whole set of statuses is the failure message, so a failed run shows which turns were
        // seen.
        assertTrue(seen.toString(), seen.contains("BLUE: tap Throw") && seen.contains("RED: tap Throw"));
        assertTrue(seen.contains("GREEN (computer) is playing"));
        assertTrue(seen.contains("BLUE moved") && seen.contains("RED moved"));
    }
}
