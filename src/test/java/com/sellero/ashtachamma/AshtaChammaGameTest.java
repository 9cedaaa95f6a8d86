/*
 * Checks AshtaChammaGame's rules by feeding it the same command strings the screens send:
 * roll_dice with four shell booleans, move_piece with a square, and left_game with a colour. Most
 * checks use a two-seat game of RED and BLUE in which BLUE moves first. Small helpers chain throws
 * and moves so each step reads as a number of steps plus the starting square. blueCaptures builds
 * a shared position that several checks continue from.
 */
package com.sellero.ashtachamma;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class AshtaChammaGameTest {
    /**
     * BLUE moves first though it is listed second, as the first check asserts.
     */
    private final AshtaChammaGame game = new AshtaChammaGame(Arrays.asList(Player.RED, Player.BLUE));

    /** Throws so that this many steps come up: that many shells up, or none for 8. */
    private void roll(int steps) {
        boolean[] up = new boolean[4];
        // For 1 to 4 the first that many shells are up, and for 8 all are down. For example,
        // roll(2) sends true~true~false~false.
        for (int i = 0; i < up.length; i++) up[i] = steps != 8 && i < steps;
        game.apply("roll_dice~" + up[0] + "~" + up[1] + "~" + up[2] + "~" + up[3]);
    }

    private void move(int x, int y) {
        game.apply("move_piece~" + x + "~" + y);
    }

    /**
     * The square picks the piece standing on it, not where it goes. The thrown count decides the
     * destination.
     */
    private void play(int steps, int x, int y) {
        roll(steps);
        move(x, y);
    }

    private int piecesOn(Player player, int x, int y) {
        int count = 0;
        for (Piece piece : game.getPieces(player)) if (piece.position.equals(x, y)) count++;
        return count;
    }

    private boolean movableFrom(int x, int y) {
        for (Piece piece : game.getMovablePieces()) if (piece.position.equals(x, y)) return true;
        return false;
    }

    /** BLUE captures RED's two pieces on (1,0) and so earns another throw. */
    private void blueCaptures() {
        // BLUE moves 3 from (2,4) to (4,3), and RED moves 1 from (2,0) to (1,0). BLUE then moves 3
        // more to (4,0), RED puts a second piece on (1,0), and BLUE's 3 from (4,0), index 6 to 9,
        // lands on both RED pieces.
        play(3, 2, 4);
        play(1, 2, 0);
        play(3, 4, 3);
        play(1, 2, 0);
        assertEquals(2, piecesOn(Player.RED, 1, 0));
        play(3, 4, 0);
    }

    @Test
    public void eachColourGoesRoundItsOwnPath() {
        // These are BLUE's 25 squares from start to centre. The loop checks that each next
        // colour's path is this one turned a quarter, (x, y) to (y, 4 - x).
        int[][] blue = {{2, 4}, {3, 4}, {4, 4}, {4, 3}, {4, 2}, {4, 1}, {4, 0}, {3, 0}, {2, 0}, {1, 0}, {0, 0}, {0, 1},
                {0, 2}, {0, 3}, {0, 4}, {1, 4}, {1, 3}, {1, 2}, {1, 1}, {2, 1}, {3, 1}, {3, 2}, {3, 3}, {2, 3}, {2, 2}};
        Player[] colours = Player.values();
        for (int step = 0; step < blue.length; step++) {
            Point square = new Point(blue[step][0], blue[step][1]);
            for (Player colour : colours) {
                assertEquals(colour + " step " + step, square, AshtaChammaGame.square(colour, step));
                square = new Point(square.y, 4 - square.x);
            }
        }
        // BLUE's start (2,4) turns to (4,2), then (2,0), then (0,2).
        assertEquals(new Point(4, 2), AshtaChammaGame.square(Player.GREEN, 0));
        assertEquals(new Point(2, 0), AshtaChammaGame.square(Player.RED, 0));
        assertEquals(new Point(0, 2), AshtaChammaGame.square(Player.YELLOW, 0));
        Set<Point> squares = new HashSet<Point>();
        // 25 distinct squares means a path never visits a square twice.
        for (int step = 0; step < 25; step++) squares.add(AshtaChammaGame.square(Player.YELLOW, step));
        assertEquals(25, squares.size());
        assertEquals(4, piecesOn(Player.BLUE, 2, 4));
        assertEquals(4, piecesOn(Player.RED, 2, 0));
        assertEquals(Player.BLUE, game.getCurrentPlayer());
    }

    @Test
    public void throwsCountTheShellsUpAndNoneUpIsEight() {
        assertEquals(8, AshtaChammaGame.stepsOf(new boolean[]{false, false, false, false}));
        assertEquals(1, AshtaChammaGame.stepsOf(new boolean[]{false, false, true, false}));
        assertEquals(4, AshtaChammaGame.stepsOf(new boolean[]{true, true, true, true}));
    }

    @Test
    public void captureOnAPlainSquareButNotOnASafeOne() {
        blueCaptures();
        assertEquals(0, piecesOn(Player.RED, 1, 0));
        assertEquals(4, piecesOn(Player.RED, 2, 0));
        assertEquals(Player.BLUE, game.getCurrentPlayer());
        assertTrue(game.isAwaitingThrow());

        // An 8 from (2,4) reaches index 8, which is (2,0), RED's start. RED's four pieces stay
        // there, so that square does not capture.
        play(8, 2, 4);
        assertEquals(1, piecesOn(Player.BLUE, 2, 0));
        assertEquals(4, piecesOn(Player.RED, 2, 0));
    }

    @Test
    public void theInnerRingWaitsForACaptureAndNothingToMovePassesTheTurn() {
        // Each round BLUE takes one piece 8 + 4 + 3 = 15 steps to (1,4), the last outer square,
        // keeping the turn after the 8 and the 4. RED then makes any 1-step move.
        for (int piece = 0; piece < 4; piece++) {
            play(8, 2, 4);
            play(4, 2, 0);
            play(3, 0, 2);
            roll(1);
            move(game.getMovablePieces()[0].position.x, game.getMovablePieces()[0].position.y);
        }
        assertEquals(4, piecesOn(Player.BLUE, 1, 4));
        // BLUE has captured nothing, so a 1 into the inner ring is refused. With nothing movable,
        // the turn passes to RED.
        roll(1);
        assertEquals(Player.RED, game.getCurrentPlayer());
        assertTrue(game.isAwaitingThrow());
    }

    @Test
    public void theCentreNeedsTheExactCount() {
        // From (1,0), index 9, BLUE goes 8 to (1,2), 4 to (3,2), and 2 to (2,3). That is index 23,
        // one short of the centre (2,2) at 24.
        blueCaptures();
        play(8, 1, 0);
        play(4, 1, 2);
        play(2, 3, 2);
        assertEquals(1, piecesOn(Player.BLUE, 2, 3));
        play(1, 2, 0);
        roll(2);
        assertFalse(movableFrom(2, 3));
        move(2, 4);
        play(1, 1, 0);
        roll(1);
        assertTrue(movableFrom(2, 3));
        move(2, 3);
        assertEquals(1, piecesOn(Player.BLUE, 2, 2));
    }

    @Test
    public void fourAndEightThrowAgainOtherThrowsPass() {
        play(4, 2, 4);
        assertEquals(Player.BLUE, game.getCurrentPlayer());
        play(8, 2, 4);
        assertEquals(Player.BLUE, game.getCurrentPlayer());
        play(2, 2, 4);
        assertEquals(Player.RED, game.getCurrentPlayer());
        play(3, 2, 0);
        assertEquals(Player.BLUE, game.getCurrentPlayer());
        roll(1);
        // The 8 comes before BLUE has moved and is dropped, so the move uses the 1. A 1 passes the
        // turn.
        roll(8);
        move(2, 4);
        assertEquals("a throw before the move is ignored", 1, piecesOn(Player.BLUE, 3, 4));
        assertEquals(Player.RED, game.getCurrentPlayer());
    }

    @Test
    public void allFourOnTheCentreWins() {
        // Three pieces go 8 + 8 + 8 = 24 steps from (2,4) straight to the centre, and each 8 keeps
        // the turn. The piece on (1,0), index 9, then goes 8 + 4 + 3 = 15 more to reach 24.
        blueCaptures();
        for (int piece = 0; piece < 3; piece++) {
            play(8, 2, 4);
            play(8, 2, 0);
            play(8, 1, 3);
        }
        play(8, 1, 0);
        play(4, 1, 2);
        assertNull(game.getWinner());
        play(3, 3, 2);
        assertEquals(4, piecesOn(Player.BLUE, 2, 2));
        assertEquals(Player.BLUE, game.getWinner());
        assertFalse(game.isAwaitingThrow());
        // Once someone has won, a throw leaves nothing movable.
        roll(1);
        assertArrayEquals(new Piece[0], game.getMovablePieces());
    }

    @Test
    public void aLeaverIsSkippedAndTheLastOneLeftWins() {
        // GREEN leaves first, so BLUE's 2 passes the turn straight to RED. When RED leaves, BLUE
        // is the only one left.
        AshtaChammaGame three = new AshtaChammaGame(Arrays.asList(Player.BLUE, Player.GREEN, Player.RED));
        three.apply("left_game~GREEN");
        three.apply("roll_dice~true~true~false~false");
        three.apply("move_piece~2~4");
        assertEquals(Player.RED, three.getCurrentPlayer());
        three.apply("roll_dice~true~false~false~false");
        three.apply("left_game~RED");
        assertEquals(Player.BLUE, three.getWinner());
    }

    @Test
    public void seatsFollowTheHumansAndComputers() {
        // Humans take BLUE, then RED, then GREEN for three. Computers fill the seats left, so 3
        // humans with 1 computer leaves YELLOW.
        assertEquals(Arrays.asList(Player.BLUE, Player.RED), AshtaChammaGame.humanSeats(2));
        assertEquals(Arrays.asList(Player.BLUE, Player.GREEN, Player.RED), AshtaChammaGame.humanSeats(3));
        assertEquals(Arrays.asList(Player.values()), AshtaChammaGame.humanSeats(4));
        assertEquals(Arrays.asList(Player.GREEN), AshtaChammaGame.computerSeats(2, 1));
        assertEquals(Arrays.asList(Player.GREEN, Player.YELLOW), AshtaChammaGame.computerSeats(2, 2));
        assertEquals(Arrays.asList(Player.YELLOW), AshtaChammaGame.computerSeats(3, 1));
        List<Player> none = AshtaChammaGame.computerSeats(4, 0);
        assertTrue(none.isEmpty());
    }
}
