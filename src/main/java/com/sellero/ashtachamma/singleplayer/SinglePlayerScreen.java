/*
 * Seats every Player value, plays only BLUE on this device and leaves every other seat to the
 * computer; winnings pay WIN_GOLD only when BLUE wins.
 */
package com.sellero.ashtachamma.singleplayer;

import android.os.Bundle;

import com.sellero.ashtachamma.GameplayScreen;
import com.sellero.ashtachamma.Player;

import java.util.Arrays;

/**
 * The player, BLUE, against three computers. A win adds 500 gold.
 */
public class SinglePlayerScreen extends GameplayScreen {
    public static final long WIN_GOLD = 500L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Every colour gets a seat, and isComputer below makes all of them except BLUE
        // computer-driven.
        startGame(Arrays.asList(Player.values()));
    }

    @Override
    protected boolean isPlayedHere(Player player) {
        return player == Player.BLUE;
    }

    @Override
    protected boolean isComputer(Player player) {
        return player != Player.BLUE;
    }

    @Override
    protected long winnings(Player winner) {
        // Any other winner pays 0, which leads to a plain "YELLOW wins the game." message rather
        // than a gold message.
        return winner == Player.BLUE ? WIN_GOLD : 0;
    }
}
