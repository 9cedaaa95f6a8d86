/*
 * Starts an offline game on this device from the static humansCount and computersCount, which must
 * be set before the activity is created. humanSeats and computerSeats turn the counts into
 * colours, all of them are passed to startGame, and the two lists then decide which seats take
 * touch input and which the computer plays.
 */
package com.sellero.ashtachamma.localmultiplayer;

import android.os.Bundle;

import com.sellero.ashtachamma.AshtaChammaGame;
import com.sellero.ashtachamma.GameplayScreen;
import com.sellero.ashtachamma.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * humansCount humans and computersCount computers on one device, as chosen on
 * MultiplayerSelectionScreen. No gold is won.
 */
public class LocalMultiplayerGameplay extends GameplayScreen {
    public static int humansCount = 2, computersCount = 0;

    private List<Player> humans, computers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // For example, 2 humans and 1 computer give BLUE and RED as humans and GREEN as the
        // computer.
        humans = AshtaChammaGame.humanSeats(humansCount);
        computers = AshtaChammaGame.computerSeats(humansCount, computersCount);
        List<Player> players = new ArrayList<Player>(humans);
        players.addAll(computers);
        startGame(players);
    }

    @Override
    protected boolean isPlayedHere(Player player) {
        return humans.contains(player);
    }

    @Override
    protected boolean isComputer(Player player) {
        return computers.contains(player);
    }
}
