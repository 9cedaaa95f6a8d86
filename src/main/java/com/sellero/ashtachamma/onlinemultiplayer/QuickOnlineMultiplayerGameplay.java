package com.sellero.ashtachamma.onlinemultiplayer;

import android.app.Activity;

public class QuickOnlineMultiplayerGameplay extends Activity {
    public static int opponentsCount = 1, ROBOTIC_COUNT = 1;
    public static long betAmount = 500L;
}
