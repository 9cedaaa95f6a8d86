/*
 * Sets up an online room for friends. Choosing one, two or three opponents checks that the player
 * holds BET gold, picks a random room code, writes the player's name into seat 1 of
 * rooms/<code>/players in Firebase and adds one share button for each other seat. A share button
 * builds a dynamic link that carries the room, seat, bet and opponent count, and hands it to the
 * system share sheet. The screen listens on the room's players node. Once every seat holds a name,
 * it passes the counts through QuickOnlineMultiplayerGameplay's static fields and opens that
 * screen as seat 1.
 */
package com.sellero.ashtachamma.onlinemultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.sellero.ashtachamma.GameSoundManager;
import com.sellero.ashtachamma.MessageBox;
import com.sellero.ashtachamma.R;
import com.sellero.ashtachamma.database.AshtaChammaDB;

import java.util.Random;

/**
 * Makes a room for the player and one to three friends. The player takes seat 1 and shares one
 * invite link per other seat; the game starts when every seat has joined.
 */
public class InviteOnlineMultiplayer extends Activity implements View.OnClickListener, ValueEventListener {
    /**
     * The gold needed to open a room; it is also written into every invite and set as the game's
     * bet.
     */
    private static final long BET = 500L;

    LinearLayout llOpponents, llSeats;
    TextView tvStatus;
    private int opponents = 0;
    private int roomCode;
    private DatabaseReference players = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_invite_online_multiplayer);
        llOpponents = (LinearLayout) findViewById(R.id.llOpponents);
        llSeats = (LinearLayout) findViewById(R.id.llSeats);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        findViewById(R.id.btnInviteOne).setOnClickListener(this);
        findViewById(R.id.btnInviteTwo).setOnClickListener(this);
        findViewById(R.id.btnInviteThree).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Only the seat buttons added in this method carry an Integer tag, so a tagged view shares
        // an invite while the three opponent buttons go on to create the room.
        if (v.getTag() instanceof Integer) {
            int seat = (Integer) v.getTag();
            // The fields are joined with ~, and the current time at the end makes two links for
            // the same seat differ.
            String link = "game_invite~" + roomCode + "~" + seat + "~" + BET + "~" + opponents + "~" + System.currentTimeMillis();
            Uri invite = FirebaseDynamicLinks.getInstance().createDynamicLink().setLink(Uri.parse(link)).buildDynamicLink().getUri();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Play Ashta Chamma with me");
            shareIntent.putExtra(Intent.EXTRA_TEXT, invite.toString());
            startActivity(shareIntent);
            return;
        }
        // The gold is only read here; QuickOnlineMultiplayerGameplay takes the bet when the game
        // starts.
        if (AshtaChammaDB.getGold(getApplicationContext()) < BET) {
            MessageBox.Show(this, "You don't have enough gold coins to play online. Play offline to earn more gold and come back later.", "Out of Gold !", null);
            return;
        }
        // Any view that is neither btnInviteOne nor btnInviteTwo counts as three opponents.
        opponents = v.getId() == R.id.btnInviteOne ? 1 : (v.getId() == R.id.btnInviteTwo ? 2 : 3);
        // The code is never negative, which the gameplay screen needs, since there a negative
        // room_code means a quick game without a room.
        roomCode = new Random().nextInt(Integer.MAX_VALUE);
        players = FirebaseDatabase.getInstance().getReference("rooms").child("" + roomCode).child("players");
        // The name comes from the "sound" preferences and is empty when none was set.
        players.child("1").setValue(getSharedPreferences("sound", MODE_PRIVATE).getString("player_name", ""));
        llOpponents.setVisibility(View.GONE);
        // Seats 2 to opponents + 1; for example, two opponents give seats 2 and 3.
        for (int seat = 2; seat <= opponents + 1; seat++) {
            Button share = new Button(this);
            share.setTransformationMethod(null);
            share.setText("Share Invite for Seat " + seat);
            share.setTag(seat);
            share.setOnClickListener(this);
            llSeats.addView(share);
        }
        players.addValueEventListener(this);
    }

    @Override
    public void onDataChange(DataSnapshot snapshot) {
        // Counts the seats that hold a value, so a seat cleared with setValue(null) no longer
        // counts.
        tvStatus.setText("Joined: " + snapshot.getChildrenCount() + " of " + (opponents + 1));
        if (snapshot.getChildrenCount() == opponents + 1) {
            // The listener is removed before the game starts, so a later change to the room's
            // seats cannot open the game screen again.
            players.removeEventListener(this);
            QuickOnlineMultiplayerGameplay.opponentsCount = opponents;
            QuickOnlineMultiplayerGameplay.betAmount = BET;
            QuickOnlineMultiplayerGameplay.ROBOTIC_COUNT = 0;
            Intent intent = new Intent(getApplicationContext(), QuickOnlineMultiplayerGameplay.class);
            intent.putExtra("room_code", roomCode);
            intent.putExtra("player_code", 1);
            startActivity(intent);
            finish();
        }
    }

    @Override
    public void onCancelled(DatabaseError error) {
    }

    @Override
    public void onResume() {
        super.onResume();
        GameSoundManager.resumeBackgroundSound(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        GameSoundManager.stopBackgroundSound();
    }

    @Override
    public void onBackPressed() {
        // Only once a room exists: the screen stops listening and empties seat 1, which lowers the
        // count the other devices see.
        if (players != null) {
            players.removeEventListener(this);
            players.child("1").setValue(null);
        }
        startActivity(new Intent(getApplicationContext(), OnlineMultiplayerOptions.class));
        finish();
    }
}
