package com.sellero.ashtachamma.singleplayer;

import android.app.Activity;

public class SinglePlayerScreen extends Activity {
}
