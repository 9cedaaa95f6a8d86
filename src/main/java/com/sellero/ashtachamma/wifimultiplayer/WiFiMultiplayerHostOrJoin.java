package com.sellero.ashtachamma.wifimultiplayer;

import android.app.Activity;

public class WiFiMultiplayerHostOrJoin extends Activity {
}
