package com.sellero.ashtachamma.wifimultiplayer;

import android.app.Activity;

import com.sellero.ashtachamma.Player;

public class WiFiMultiplayerGameplay extends Activity {
    public static Player thisDevicePlayer = Player.BLUE;
    public static int humansCount = 2, computersCount = 0;
}
