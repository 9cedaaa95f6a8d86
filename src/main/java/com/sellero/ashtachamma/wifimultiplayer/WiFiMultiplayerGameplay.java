/*
 * Runs one device's view of a WiFi game. Seats come from the static counts set before launch, and
 * BLUE marks the host. The matching WiFiServer or WiFiClient singleton gets this screen as its
 * callback, so incoming commands reach applyCommand. Outgoing commands, throws and leaving each go
 * to whichever of the two singletons this device uses. Computer seats are moved only on the host,
 * through WiFiServer.
 */
package com.sellero.ashtachamma.wifimultiplayer;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.sellero.ashtachamma.AshtaChammaGame;
import com.sellero.ashtachamma.GameplayScreen;
import com.sellero.ashtachamma.MessageBox;
import com.sellero.ashtachamma.Piece;
import com.sellero.ashtachamma.Player;

import java.util.ArrayList;
import java.util.List;

/**
 * A WiFi game as one device sees it. The host (BLUE) sends its commands through WiFiServer and
 * plays the computers; a client sends its commands to the host through WiFiClient. Every device
 * applies the commands as they arrive. A win adds 500 gold on the winner's device.
 */
public class WiFiMultiplayerGameplay extends GameplayScreen implements Handler.Callback {
    public static final long WIN_GOLD = 500L;
    /**
     * Read once in onCreate, where BLUE makes this device the host.
     */
    public static Player thisDevicePlayer = Player.BLUE;
    public static int humansCount = 2, computersCount = 0;

    private Player player;
    private boolean host;
    private List<Player> computers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        player = thisDevicePlayer;
        host = player == Player.BLUE;
        // Human seats come first, then computer seats. For example, 2 humans and 1 computer give
        // BLUE, RED, then GREEN, as the seat checks in AshtaChammaGameTest show.
        computers = AshtaChammaGame.computerSeats(humansCount, computersCount);
        List<Player> players = new ArrayList<Player>(AshtaChammaGame.humanSeats(humansCount));
        players.addAll(computers);
        // Swapping the callback here sends connection messages to this screen instead of the join
        // screen that set it up.
        if (host)
            WiFiServer.getInstance().setClientCallback(this);
        else
            WiFiClient.getInstance().setClientCallback(this);
        startGame(players);
    }

    @Override
    public boolean handleMessage(Message msg) {
        if (msg.what == WiFiServer.INCOMING_COMMAND) {
            applyCommand((String) msg.obj);
        } else if (msg.what == WiFiServer.PLAYER_DISCONNECTED && !host && game.getWinner() == null) {
            MessageBox.Show(this, "The host has left the game.", "Game Over", MessageBox.MESSAGE_BOX_BUTTON_OK, new Runnable() {
                @Override
                public void run() {
                    goHome();
                }
            }, null);
        }
        return true;
    }

    @Override
    protected boolean isPlayedHere(Player player) {
        return player == this.player;
    }

    @Override
    protected boolean isComputer(Player player) {
        // On a client the computer seats are someone else's, and their moves arrive as commands,
        // so only the host drives them.
        return host && computers.contains(player);
    }

    @Override
    protected void sendCommand(String command) {
        if (host)
            WiFiServer.getInstance().sendCommand(command);
        else
            WiFiClient.getInstance().sendCommand(command);
    }

    @Override
    protected void throwShells() {
        // The host rolls through WiFiServer itself, while a client sends roll_dice to the host.
        if (host)
            WiFiServer.getInstance().startDiceRoll();
        else
            WiFiClient.getInstance().sendCommand("roll_dice");
    }

    @Override
    protected void moveComputerPiece(Piece[] movable) {
        WiFiServer.getInstance().moveRandomPiece(movable);
    }

    @Override
    protected long winnings(Player winner) {
        return winner == player ? WIN_GOLD : 0;
    }

    @Override
    protected void onLeave() {
        if (host)
            WiFiServer.getInstance().closeServer();
        else
            WiFiClient.getInstance().leave();
    }
}
