package com.sellero.ashtachamma.onlinemultiplayer;

import android.os.Bundle;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.sellero.ashtachamma.AshtaChammaGame;
import com.sellero.ashtachamma.GameplayScreen;
import com.sellero.ashtachamma.Player;
import com.sellero.ashtachamma.database.AshtaChammaDB;

import java.util.List;

/**
 * An online game for a bet. A quick game puts the player, BLUE, against ROBOTIC_COUNT robots. With
 * a room_code extra the seats are people in that room, this device the seat player_code: the
 * game starts once every seat has joined, and the commands go through the room's moves, which
 * every device applies in order. The bet is taken when the game starts, and a win pays it once
 * for every seat.
 */
public class QuickOnlineMultiplayerGameplay extends GameplayScreen implements ValueEventListener {
    public static int opponentsCount = 1, ROBOTIC_COUNT = 0;
    public static long betAmount = 500L;

    private long bet;
    private List<Player> seats, robots;
    private Player player;
    private DatabaseReference room = null;
    private int movesApplied = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bet = betAmount;
        seats = AshtaChammaGame.humanSeats(opponentsCount + 1);
        int roomCode = getIntent().getIntExtra("room_code", -1);
        if (roomCode < 0) {
            player = Player.BLUE;
            robots = seats.subList(seats.size() - ROBOTIC_COUNT, seats.size());
            start();
        } else {
            int seat = getIntent().getIntExtra("player_code", 1);
            player = seats.get(seat - 1);
            robots = seats.subList(0, 0);
            room = FirebaseDatabase.getInstance().getReference("rooms").child("" + roomCode);
            room.child("players").child("" + seat).setValue(getSharedPreferences("sound", MODE_PRIVATE).getString("player_name", ""));
            room.child("players").addValueEventListener(this);
        }
    }

    private void start() {
        AshtaChammaDB.addGold(getApplicationContext(), -bet);
        startGame(seats);
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        if (snapshot.getKey().equals("players")) {
            if (game == null && snapshot.getChildrenCount() == seats.size()) {
                room.child("players").removeEventListener(this);
                start();
                room.child("moves").addValueEventListener(this);
            }
        } else {
            int index = 0;
            for (DataSnapshot move : snapshot.getChildren()) {
                if (index++ == movesApplied) {
                    movesApplied++;
                    applyCommand((String) move.getValue());
                }
            }
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    protected boolean isPlayedHere(Player player) {
        return player == this.player;
    }

    @Override
    protected boolean isComputer(Player player) {
        return robots.contains(player);
    }

    @Override
    protected void sendCommand(String command) {
        if (room == null)
            applyCommand(command);
        else
            room.child("moves").push().setValue(command);
    }

    @Override
    protected long winnings(Player winner) {
        return winner == player ? bet * seats.size() : 0;
    }

    /**
     * The bet stays lost. In a room the others are told, so that this seat's turns are skipped;
     * before the start the seat is freed.
     */
    @Override
    protected void onLeave() {
        if (room != null) {
            room.child("players").removeEventListener(this);
            room.child("moves").removeEventListener(this);
            if (game != null)
                room.child("moves").push().setValue("left_game~" + player);
            else
                room.child("players").child("" + (seats.indexOf(player) + 1)).setValue(null);
        }
    }
}
