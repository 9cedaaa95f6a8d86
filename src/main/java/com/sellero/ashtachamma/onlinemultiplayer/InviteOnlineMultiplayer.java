package com.sellero.ashtachamma.onlinemultiplayer;

import android.app.Activity;

public class InviteOnlineMultiplayer extends Activity {
}
