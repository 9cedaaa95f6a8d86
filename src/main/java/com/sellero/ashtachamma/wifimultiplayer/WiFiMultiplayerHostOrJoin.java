/*
 * Lets a device either host a WiFi game with chosen human and computer counts, or scan the network
 * and join a game it finds. Until the game starts, this activity is the Handler callback for both
 * WiFiServer and WiFiClient. Scan results become buttons tagged with {address, answer}, and
 * tapping one joins that address. On GAME_STARTED a client copies its colour and the game's seat
 * counts into WiFiMultiplayerGameplay's statics before opening it. The hosting flag decides how
 * status messages and the back button are handled.
 */
package com.sellero.ashtachamma.wifimultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.sellero.ashtachamma.GameSoundManager;
import com.sellero.ashtachamma.HomeScreen;
import com.sellero.ashtachamma.MessageBox;
import com.sellero.ashtachamma.Player;
import com.sellero.ashtachamma.R;

/**
 * Hosts a WiFi game through WiFiServer, or finds the games on this network and joins one. Every
 * device opens WiFiMultiplayerGameplay when the host starts the game.
 */
public class WiFiMultiplayerHostOrJoin extends Activity implements View.OnClickListener, Handler.Callback {

    RadioGroup rgHumans, rgComputers;
    RadioButton rbComputers1, rbComputers2;
    Button btnHost, btnFind;
    TextView tvStatus;
    LinearLayout llGames;
    /**
     * Set only after startServer succeeds, and read by the PLAYER_CONNECTED, PLAYER_DISCONNECTED
     * and back handling.
     */
    private boolean hosting = false;
    /**
     * The colour a client gets from PLAYER_CONNECTED; it stays null until the host confirms a
     * seat.
     */
    private Player joinedAs = null;
    /**
     * Parsed from the tapped game's answer, taken from the third and fourth fields of
     * "game~name~humans~computers".
     */
    private int gameHumans, gameComputers;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_wifi_multiplayer_host_or_join);

        rgHumans = (RadioGroup) findViewById(R.id.rgHumans);
        rgComputers = (RadioGroup) findViewById(R.id.rgComputers);
        rbComputers1 = (RadioButton) findViewById(R.id.rbComputers1);
        rbComputers2 = (RadioButton) findViewById(R.id.rbComputers2);
        btnHost = (Button) findViewById(R.id.btnHost);
        btnFind = (Button) findViewById(R.id.btnFind);
        tvStatus = (TextView) findViewById(R.id.tvStatus);
        llGames = (LinearLayout) findViewById(R.id.llGames);

        btnHost.setTransformationMethod(null);
        btnFind.setTransformationMethod(null);
        btnHost.setOnClickListener(this);
        btnFind.setOnClickListener(this);
        // As on the local selection screen, the computers chosen must fit in the seats left.
        rgHumans.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                // One computer needs at most 3 humans and two computers at most 2, so the seats
                // never exceed four. For example, picking 3 humans disables the 2-computer button.
                rbComputers1.setEnabled(humans() < 4);
                rbComputers2.setEnabled(humans() < 3);
                // A choice already checked can overflow, such as 2 computers followed by 3 humans,
                // so the computers fall back to none.
                if (humans() + computers() > 4)
                    rgComputers.check(R.id.rbComputers0);
            }
        });
    }

    private int humans() {
        int checked = rgHumans.getCheckedRadioButtonId();
        // Anything other than the 3 or 4 button, including no selection, counts as 2 humans.
        return checked == R.id.rbHumans4 ? 4 : (checked == R.id.rbHumans3 ? 3 : 2);
    }

    private int computers() {
        int checked = rgComputers.getCheckedRadioButtonId();
        // Falls back to 0 computers unless the 1 or 2 button is checked.
        return checked == R.id.rbComputers2 ? 2 : (checked == R.id.rbComputers1 ? 1 : 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btnHost) {
            SharedPreferences preferences = getSharedPreferences("sound", MODE_PRIVATE);
            // The advertised name comes from the "sound" preferences; an empty name is sent as
            // "game".
            String name = preferences.getString("player_name", "");
            if (name.length() == 0)
                name = "game";
            if (WiFiServer.getInstance().startServer(getApplicationContext(), name, humans(), computers(), this)) {
                hosting = true;
                btnHost.setEnabled(false);
                btnFind.setEnabled(false);
                // humans() - 1 because the host itself holds one of the human seats.
                tvStatus.setText("Hosting \"" + name + "\". Waiting for " + (humans() - 1) + " more player(s)...");
            } else {
                tvStatus.setText("Could not host a game on this network.");
            }
        } else if (v.getId() == R.id.btnFind) {
            llGames.removeAllViews();
            btnFind.setEnabled(false);
            tvStatus.setText("Finding games...");
            WiFiClient.findGames(this, this);
        } else if (v.getTag() instanceof String[]) {
            String[] game = (String[]) v.getTag();
            // For example, "game~Den~3~1" splits into {game, Den, 3, 1}, so parts[1] is the name,
            // parts[2] the humans and parts[3] the computers.
            String[] parts = game[1].split("~");
            gameHumans = Integer.parseInt(parts[2]);
            gameComputers = Integer.parseInt(parts[3]);
            btnHost.setEnabled(false);
            llGames.removeAllViews();
            tvStatus.setText("Joining \"" + parts[1] + "\"...");
            WiFiClient.join(game[0], this);
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case WiFiClient.GAME_FOUND:
                String[] game = (String[]) msg.obj;
                String[] parts = game[1].split("~");
                Button button = new Button(this);
                button.setTransformationMethod(null);
                button.setText(parts[1] + " (" + parts[2] + " humans, " + parts[3] + " computers) at " + game[0]);
                button.setTag(game);
                button.setOnClickListener(this);
                llGames.addView(button);
                break;
            case WiFiClient.FINDING_FINISHED:
                btnFind.setEnabled(true);
                tvStatus.setText(llGames.getChildCount() == 0 ? "No games found on this network." : "Tap a game to join it.");
                break;
            case WiFiServer.PLAYER_CONNECTED:
                if (hosting) {
                    // On the host, arg1 is shown as the number of joined players out of the
                    // humans() - 1 seats still open to others.
                    tvStatus.setText(msg.obj + " (" + msg.arg1 + " of " + (humans() - 1) + ")");
                } else {
                    joinedAs = (Player) msg.obj;
                    tvStatus.setText("Joined as " + joinedAs + ". Waiting for the game to start...");
                }
                break;
            case WiFiServer.PLAYER_DISCONNECTED:
                // A client only ever hears this from the host, so without hosting the message can
                // only mean the host is gone.
                tvStatus.setText(hosting ? msg.obj + " (" + msg.arg1 + " of " + (humans() - 1) + ")" : "The host has left the game.");
                break;
            case WiFiClient.VERSION_MISMATCH:
                tvStatus.setText("");
                // WiFiClient has already stopped its read loop when it sends this, so the status
                // is simply cleared.
                MessageBox.Show(this, "This game is hosted by another version of Ashta Chamma (" + msg.arg1
                        + "). Both devices need the same version.", "Cannot Join", null);
                break;
            case WiFiServer.GAME_STARTED:
                if (!hosting) {
                    // Only a client copies its seat and counts here; nothing in this screen sets
                    // them for the host.
                    WiFiMultiplayerGameplay.thisDevicePlayer = joinedAs;
                    WiFiMultiplayerGameplay.humansCount = gameHumans;
                    WiFiMultiplayerGameplay.computersCount = gameComputers;
                }
                startActivity(new Intent(getApplicationContext(), WiFiMultiplayerGameplay.class));
                // Finishing removes this screen, so its onBackPressed can no longer close the
                // connection the game screen now uses.
                finish();
                break;
        }
        return true;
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
        // Closes whichever connection this screen opened. WiFiClient.getInstance() is null when
        // this device never joined, hence the check.
        if (hosting)
            WiFiServer.getInstance().closeServer();
        else if (WiFiClient.getInstance() != null)
            WiFiClient.getInstance().close();
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        finish();
    }
}
