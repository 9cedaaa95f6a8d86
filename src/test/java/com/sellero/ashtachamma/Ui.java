package com.sellero.ashtachamma;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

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

    public static boolean dialogShowing() {
        return dialog() != null && dialog().isShowing();
    }

    /** The square of the game board at column x, row y. */
    public static ViewGroup square(Activity game, int x, int y) {
        return (ViewGroup) ((ViewGroup) ((ViewGroup) game.findViewById(R.id.llBoard)).getChildAt(y)).getChildAt(x);
    }

    /** How many of the player's pieces stand on the square. */
    public static int count(Activity game, Player player, int x, int y) {
        int count = 0;
        ViewGroup square = square(game, x, y);
        for (int i = 0; i < square.getChildCount(); i++) {
            if (((Piece) square.getChildAt(i).getTag()).player == player)
                count++;
        }
        return count;
    }

    /** The views of the player's pieces on the board; those that started to bounce last first. */
    public static List<View> pieces(Activity game, Player player) {
        List<View> views = new ArrayList<View>();
        for (int x = 0; x < 5; x++) {
            for (int y = 0; y < 5; y++) {
                ViewGroup square = square(game, x, y);
                for (int i = 0; i < square.getChildCount(); i++) {
                    View view = square.getChildAt(i);
                    if (((Piece) view.getTag()).player == player)
                        views.add(view);
                }
            }
        }
        // A bounce starts a third of the piece's height up, so those just set bouncing come first.
        Collections.sort(views, new Comparator<View>() {
            @Override
            public int compare(View a, View b) {
                return Float.compare(a.getTranslationY(), b.getTranslationY());
            }
        });
        return views;
    }

    public static boolean bouncing(View piece) {
        return piece.getTranslationY() < -1;
    }

    /**
     * Plays this device's side of a game until the game ends: throws when Throw is enabled, taps a
     * bouncing piece, and otherwise lets the others play. Returns how many turns went round.
     */
    public static int playToTheEnd(Activity game, Player... humans) {
        int rounds = 0;
        while (!dialogShowing() && rounds++ < 20000) {
            View throwButton = game.findViewById(R.id.btnThrow);
            if (throwButton.isEnabled()) {
                throwButton.performClick();
            }
            for (Player human : humans) {
                List<View> own = pieces(game, human);
                if (bouncing(own.get(0))) {
                    own.get(0).performClick();
                    break;
                }
            }
            idle(GameplayScreen.COMPUTER_PAUSE);
        }
        return rounds;
    }

    public static String status(Activity game) {
        return ((TextView) game.findViewById(R.id.tvStatus)).getText().toString();
    }

    /** Each colour's pieces on each square, and the last throw. */
    public static String board(Activity game) {
        StringBuilder board = new StringBuilder();
        for (Player player : Player.values())
            for (int square = 0; square < 25; square++) board.append(count(game, player, square % 5, square / 5));
        return board + ((TextView) game.findViewById(R.id.tvSteps)).getText().toString();
    }

    /** Does what this device's player is asked to do, if anything. */
    public static void play(Activity game, Player player) {
        if (game.findViewById(R.id.btnThrow).isEnabled())
            game.findViewById(R.id.btnThrow).performClick();
        else if (status(game).startsWith(player + ": tap a bouncing piece"))
            for (View piece : pieces(game, player)) piece.performClick();
    }
}
