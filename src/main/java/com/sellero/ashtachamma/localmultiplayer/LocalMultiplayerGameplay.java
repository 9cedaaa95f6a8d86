package com.sellero.ashtachamma.localmultiplayer;

import android.app.Activity;

public class LocalMultiplayerGameplay extends Activity {
    public static int humansCount = 2, computersCount = 0;
}
