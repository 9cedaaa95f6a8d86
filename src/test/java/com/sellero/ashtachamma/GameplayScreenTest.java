/*
 * Drives whole gameplay activities under Robolectric and reads the outcome from dialogs, views,
 * the stored gold and media loading. Games end by feeding left_game commands through applyCommand
 * until one seat is left, which reaches the win dialog without playing. The seat and bet statics
 * of each gameplay class are set before its activity is built.
 */
package com.sellero.ashtachamma;

import static com.sellero.ashtachamma.Ui.dialogText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.view.ViewGroup;

import com.sellero.ashtachamma.database.AshtaChammaDB;
import com.sellero.ashtachamma.localmultiplayer.LocalMultiplayerGameplay;
import com.sellero.ashtachamma.onlinemultiplayer.QuickOnlineMultiplayerGameplay;
import com.sellero.ashtachamma.singleplayer.SinglePlayerScreen;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
public class GameplayScreenTest {
    private final Context app = RuntimeEnvironment.getApplication();

    private static void leave(GameplayScreen screen, String... colours) {
        for (String colour : colours) screen.applyCommand("left_game~" + colour);
    }

    @Test
    public void aWinPaysOnlyWhereTheModeAndTheWinnerSaySo() {
        // With everyone but BLUE gone, the device's player wins and is paid. With everyone but
        // YELLOW gone, a computer wins and the message names it.
        leave(Robolectric.buildActivity(SinglePlayerScreen.class).setup().get(), "GREEN", "RED", "YELLOW");
        assertEquals("You win! 500 gold added.", dialogText(R.id.message));
        leave(Robolectric.buildActivity(SinglePlayerScreen.class).setup().get(), "BLUE", "GREEN", "RED");
        assertEquals("YELLOW wins the game.", dialogText(R.id.message));
        LocalMultiplayerGameplay.humansCount = 2;
        LocalMultiplayerGameplay.computersCount = 0;
        // Robolectric starts each check with fresh app data, so the 500 asserted below is the
        // single-player win alone. Neither the YELLOW win nor this local one adds gold.
        leave(Robolectric.buildActivity(LocalMultiplayerGameplay.class).setup().get(), "RED");
        assertEquals("BLUE wins the game.", dialogText(R.id.message));
        assertEquals(500, AshtaChammaDB.getGold(app));
    }

    @Test
    public void everyPieceOnACrowdedSquareStaysPartlyInIt() {
        LocalMultiplayerGameplay.humansCount = 4;
        LocalMultiplayerGameplay.computersCount = 0;
        GameplayScreen game = Robolectric.buildActivity(LocalMultiplayerGameplay.class).setup().get();
        // Fours keep the turn, so BLUE moves four pieces 4 steps from (2,4) to (4,2). That is
        // GREEN's start, where GREEN's four pieces stay, giving 8 pieces in one square.
        for (int i = 0; i < 4; i++) {
            game.applyCommand("roll_dice~true~true~true~true");
            game.applyCommand("move_piece~2~4");
        }
        Ui.idle(100);
        ViewGroup square = Ui.square(game, 4, 2);
        assertEquals(8, square.getChildCount());
        for (int i = 0; i < square.getChildCount(); i++) {
            View piece = square.getChildAt(i);
            // Each piece must overlap the square horizontally, at least in part.
            assertTrue(piece.getRight() > 0 && piece.getLeft() < square.getWidth());
        }
    }

    @Test
    public void theThrowSoundsOnlyWhileEffectsAreOn() {
        final int[] sounds = {0};
        // The provider runs once for each media source that is loaded, so sounds counts the loads.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                sounds[0]++;
                return new ShadowMediaPlayer.MediaInfo(100, 0);
            }
        });
        SharedPreferences sound = app.getSharedPreferences("sound", 0);
        // Background music is off so the throw sound is the only media loaded.
        sound.edit().putBoolean("background", false).commit();
        Robolectric.buildActivity(SinglePlayerScreen.class).setup().get().findViewById(R.id.btnThrow).performClick();
        assertEquals(1, sounds[0]);
        // With effects off, the second throw loads nothing, so the count stays at 1.
        sound.edit().putBoolean("effects", false).commit();
        Robolectric.buildActivity(SinglePlayerScreen.class).setup().get().findViewById(R.id.btnThrow).performClick();
        assertEquals(1, sounds[0]);
    }

    @Test
    public void anOnlineGameTakesTheBetAtTheStartAndAWinPaysOnePerSeat() {
        // Starts at 1000 gold; the 400 bet is taken when the game opens, leaving 600.
        AshtaChammaDB.addGold(app, 1000);
        QuickOnlineMultiplayerGameplay.opponentsCount = 2;
        QuickOnlineMultiplayerGameplay.ROBOTIC_COUNT = 2;
        QuickOnlineMultiplayerGameplay.betAmount = 400;
        GameplayScreen won = Robolectric.buildActivity(QuickOnlineMultiplayerGameplay.class).setup().get();
        assertEquals(600, AshtaChammaDB.getGold(app));
        // BLUE wins against two opponents and gets 400 for each of three seats: 600 + 1200 = 1800.
        leave(won, "GREEN", "RED");
        assertEquals(600 + 3 * 400, AshtaChammaDB.getGold(app));
        // A second game takes another 400 bet and RED wins, so 1800 - 400 = 1400 remain.
        leave(Robolectric.buildActivity(QuickOnlineMultiplayerGameplay.class).setup().get(), "BLUE", "GREEN");
        assertEquals("RED wins the game.", dialogText(R.id.message));
        assertEquals(1800 - 400, AshtaChammaDB.getGold(app));
    }
}
