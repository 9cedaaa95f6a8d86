/*
 * Lets the player pick a quick online game against one, two or three opponents. The choice is
 * written into static fields of QuickOnlineMultiplayerGameplay, and the bet is set to 500, before
 * that activity starts and this one finishes. Background music follows the same resume and pause
 * pattern as the options screen, and Back returns to OnlineMultiplayerOptions.
 */
package com.sellero.ashtachamma.onlinemultiplayer;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sellero.ashtachamma.DynamicUIHandler;
import com.sellero.ashtachamma.GameSoundManager;
import com.sellero.ashtachamma.R;

/**
 * Activity that handles the clicks of its three opponent-count buttons itself.
 */
public class QuickGameSelectionScreen extends Activity implements View.OnClickListener{

    ImageView btn_one, btn_two, btn_three;
    TextView txt_one_instruction, txt_two_instruction, txt_three_instruction;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The title feature must be requested before setContentView, because Android rejects
        // feature requests once content has been added.
        getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_quick_game_selection_screen);

        final AdView adView = (AdView) findViewById(R.id.adView);
        // The listed IDs mark devices that are served test ads. The ad view becomes visible only
        // when an ad loads.
        AdRequest adRequest = new AdRequest.Builder()
                .addTestDevice("83A3A882E13EBABDDE08712DF01E90D0")
                .addTestDevice("765C984D0275B4F758A769B4BE6C8823")
                .addTestDevice("F11864C1000E7F6116849B295BCA26B5")
                .addTestDevice("D5D9B6FB56029C8D57C0D5233974EDB7")
                .addTestDevice("79DA11E18E1C8F3858D82E0252A9D226")
                .addTestDevice("21C3E22E7B152CB358A38B60A9630934")
                .addTestDevice("F1E31C727171586EE7ECCFB900550676")
                .addTestDevice("CA6D9D8127CCDE851500416C9EC64ADF")
                .addTestDevice("D04D71A229AEEEEC7A298C04FA8AEAA3")
                .addTestDevice("66E3843E866E566AC11097D700982341")
                .addTestDevice("D2D0D684F14011FE62BE7E8DDACAD77B")
                .addTestDevice("B50004820F1FBFF32AC6C279B678F6D1")
                .addTestDevice("4E58FB753E7B3906F761FED1979FC7B3")
                .build();
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);

        btn_one = (ImageView) findViewById(R.id.btn_one);
        btn_two = (ImageView) findViewById(R.id.btn_two);
        btn_three = (ImageView) findViewById(R.id.btn_three);

        txt_one_instruction = (TextView) findViewById(R.id.txt_one_instruction);
        txt_two_instruction = (TextView) findViewById(R.id.txt_two_instruction);
        txt_three_instruction= (TextView) findViewById(R.id.txt_three_instruction);

        // The three instruction texts share one device-dependent size and the same bold font as
        // the options screen.
        txt_one_instruction.setTextSize(DynamicUIHandler.GetDefaultTextSize(this));
        txt_two_instruction.setTextSize(DynamicUIHandler.GetDefaultTextSize(this));
        txt_three_instruction.setTextSize(DynamicUIHandler.GetDefaultTextSize(this));

        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "OpenSansRegular.ttf");
        txt_one_instruction.setTypeface(custom_font, Typeface.BOLD);
        txt_two_instruction.setTypeface(custom_font, Typeface.BOLD);
        txt_three_instruction.setTypeface(custom_font, Typeface.BOLD);

        btn_one.setOnClickListener(this);
        btn_two.setOnClickListener(this);
        btn_three.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        if(v.getId()==R.id.btn_one)
        {
            QuickOnlineMultiplayerGameplay.opponentsCount = 1;
            QuickOnlineMultiplayerGameplay.ROBOTIC_COUNT = 1;
        }
        else if(v.getId()==R.id.btn_two)
        {
            QuickOnlineMultiplayerGameplay.opponentsCount = 2;
            QuickOnlineMultiplayerGameplay.ROBOTIC_COUNT = 2;
        }
        else
        {
            QuickOnlineMultiplayerGameplay.opponentsCount = 3;
            QuickOnlineMultiplayerGameplay.ROBOTIC_COUNT = 3;
        }

        // The fixed bet of 500 matches the minimum balance that OnlineMultiplayerOptions checks
        // before opening this screen.
        QuickOnlineMultiplayerGameplay.betAmount = 500L;

        // The static fields are set before this start call, so they already hold the choice when
        // the gameplay activity is created. Finishing removes this screen from the back stack.
        Intent intent = new Intent(
                getApplicationContext(),
                QuickOnlineMultiplayerGameplay.class);
        startActivity(intent);
        finish();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeSounds();
    }

    @Override
    public void onPause() {
        super.onPause();
        GameSoundManager.stopBackgroundSound();
    }

    public void initializeSounds()
    {

        // Background music defaults to on when the setting has never been saved.
        SharedPreferences preferences = getSharedPreferences("sound", Context.MODE_PRIVATE);

        boolean background = preferences.getBoolean("background", true);
        if(background)
            GameSoundManager.startBackgroundSound(this);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), OnlineMultiplayerOptions.class);
        startActivity(intent);
        finish();
    }
}
