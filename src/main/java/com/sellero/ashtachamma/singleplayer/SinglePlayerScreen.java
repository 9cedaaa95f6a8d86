package com.sellero.ashtachamma.singleplayer;

import android.os.Bundle;

import com.sellero.ashtachamma.GameplayScreen;
import com.sellero.ashtachamma.Player;
import com.sellero.ashtachamma.database.AshtaChammaDB;

import java.util.Arrays;

/**
 * The player, BLUE, against three computers. A win adds 500 gold.
 */
public class SinglePlayerScreen extends GameplayScreen {
    public static final long WIN_GOLD = 500L;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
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
    protected String onWin(Player winner) {
        if (winner != Player.BLUE)
            return winner + " wins the game.";
        AshtaChammaDB.addGold(getApplicationContext(), WIN_GOLD);
        return "You win! " + WIN_GOLD + " gold added.";
    }
}
