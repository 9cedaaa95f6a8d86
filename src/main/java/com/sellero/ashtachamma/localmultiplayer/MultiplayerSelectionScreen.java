/*
 * Lets players choose a human count and then a computer count for a local game, writing both into
 * static fields of LocalMultiplayerGameplay before starting it. onCreate loads a banner ad, sizes
 * and styles the views against the screen, and routes every click to onClick. onClick works as a
 * two-step selector: choosing humans hides the human row and enables only the computer counts that
 * keep the table at four players or fewer, and choosing computers hides the computer row. Each
 * change button undoes its step. Background music follows the resume and pause lifecycle.
 */
package com.sellero.ashtachamma.localmultiplayer;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.sellero.ashtachamma.DynamicUIHandler;
import com.sellero.ashtachamma.GameSoundManager;
import com.sellero.ashtachamma.HomeScreen;
import com.sellero.ashtachamma.R;

public class MultiplayerSelectionScreen extends Activity implements View.OnClickListener {

    /**
     * The two to four human choices, the zero to two computer choices, and start are images used
     * as buttons. Their enabled state and drawable are switched together in onClick.
     */
    ImageView btn_human_two,btn_human_three,btn_human_four
            , btn_computer_zero,btn_computer_one,btn_computer_two;
    Button btn_change1,btn_change2;
    ImageView btn_start;
    TextView txt_no_of_humans,txt_no_of_computers;
    LinearLayout ll_human_btn,ll_computer_btn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_multiplayer_selection_screen);

        final AdView adView = (AdView)findViewById(R.id.adView);
        // Each listed id is registered with the ads library as a test device, so those devices
        // receive test ads instead of live ones.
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
        // The banner is made visible only after an ad has actually loaded.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);

        btn_human_two = (ImageView)findViewById(R.id.btn_human_two);
        btn_human_three = (ImageView)findViewById(R.id.btn_human_three);
        btn_human_four = (ImageView)findViewById(R.id.btn_human_four);
        btn_computer_zero = (ImageView)findViewById(R.id.btn_computer_zero);
        btn_computer_one = (ImageView)findViewById(R.id.btn_computer_one);
        btn_computer_two = (ImageView)findViewById(R.id.btn_computer_two);

        txt_no_of_humans = (TextView)findViewById(R.id.txt_no_of_humans);
        txt_no_of_computers = (TextView)findViewById(R.id.txt_no_of_computers);

        btn_change1 = (Button)findViewById(R.id.btn_change1);
        btn_change2 = (Button)findViewById(R.id.btn_change2);
        btn_start = (ImageView)findViewById(R.id.btn_start);

        ll_human_btn = (LinearLayout)findViewById(R.id.ll_human_btn);
        ll_computer_btn = (LinearLayout)findViewById(R.id.ll_computer_btn);

        // An ImageView takes no enabled state from its layout, so the computer counts and start
        // are disabled here until a human count is chosen.
        btn_computer_zero.setEnabled(false);
        btn_computer_one.setEnabled(false);
        btn_computer_two.setEnabled(false);
        btn_start.setEnabled(false);

        // Clearing the transformation method drops the button's default text transformation, such
        // as all caps, so the labels show exactly as set.
        btn_change1.setTransformationMethod(null);
        btn_change2.setTransformationMethod(null);

        // Every count choice is one size unit wide and start is six units, all taken from the same
        // DynamicUIHandler value so the layout scales with the device.
        btn_human_two.getLayoutParams().width = DynamicUIHandler.GetHeaderImageSize(MultiplayerSelectionScreen.this);
        btn_human_three.getLayoutParams().width = DynamicUIHandler.GetHeaderImageSize(MultiplayerSelectionScreen.this);
        btn_human_four.getLayoutParams().width = DynamicUIHandler.GetHeaderImageSize(MultiplayerSelectionScreen.this);
        btn_computer_zero.getLayoutParams().width = DynamicUIHandler.GetHeaderImageSize(MultiplayerSelectionScreen.this);
        btn_computer_one.getLayoutParams().width = DynamicUIHandler.GetHeaderImageSize(MultiplayerSelectionScreen.this);
        btn_computer_two.getLayoutParams().width = DynamicUIHandler.GetHeaderImageSize(MultiplayerSelectionScreen.this);
        btn_start.getLayoutParams().width = DynamicUIHandler.GetHeaderImageSize(MultiplayerSelectionScreen.this)*6;

        // The two change buttons each get a third of the screen width.
        btn_change1.setWidth(DynamicUIHandler.GetScreenWidth(MultiplayerSelectionScreen.this)/3);
        btn_change2.setWidth(DynamicUIHandler.GetScreenWidth(MultiplayerSelectionScreen.this)/3);

        // Labels use 1.8 times the default text size and buttons use 1.5 times.
        txt_no_of_humans.setTextSize(DynamicUIHandler.GetDefaultTextSize(MultiplayerSelectionScreen.this)*1.8f);
        txt_no_of_computers.setTextSize(DynamicUIHandler.GetDefaultTextSize(MultiplayerSelectionScreen.this)*1.8f);
        btn_change1.setTextSize(DynamicUIHandler.GetDefaultTextSize(MultiplayerSelectionScreen.this)*1.5f);
        btn_change2.setTextSize(DynamicUIHandler.GetDefaultTextSize(MultiplayerSelectionScreen.this)*1.5f);

        // The font is loaded from assets once and shared by the two labels and the two change
        // buttons.
        Typeface tf = Typeface.createFromAsset(getAssets(), "OpenSansRegular.ttf");
        txt_no_of_humans.setTypeface(tf, Typeface.BOLD);
        txt_no_of_computers.setTypeface(tf,Typeface.BOLD);
        btn_change1.setTypeface(tf,Typeface.BOLD);
        btn_change2.setTypeface(tf,Typeface.BOLD);

        btn_human_two.setOnClickListener(this);
        btn_human_three.setOnClickListener(this);
        btn_human_four.setOnClickListener(this);
        btn_computer_zero.setOnClickListener(this);
        btn_computer_one.setOnClickListener(this);
        btn_computer_two.setOnClickListener(this);

        btn_change1.setOnClickListener(this);
        btn_change2.setOnClickListener(this);

        btn_start.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Two humans allow 0, 1 or 2 computers, for a total of at most four. Start is enabled
        // right away, so starting without picking computers plays with zero.
        if(v.getId()==R.id.btn_human_two){
            btn_computer_zero.setEnabled(true);
            btn_computer_one.setEnabled(true);
            btn_computer_two.setEnabled(true);
            btn_start.setEnabled(true);

            btn_computer_zero.setImageResource(R.drawable.selector_0_comp);
            btn_computer_one.setImageResource(R.drawable.selector_1_comp);
            btn_computer_two.setImageResource(R.drawable.selector_2_comp);
            btn_start.setImageResource(R.drawable.selector_start);
            btn_change1.setVisibility(View.VISIBLE);
            ll_human_btn.setVisibility(View.GONE);
            txt_no_of_humans.setText("No. of Humans: 2");

            // These static fields are the only channel to the game screen, because the Intent
            // built at start carries no extras.
            LocalMultiplayerGameplay.humansCount = 2;
            LocalMultiplayerGameplay.computersCount = 0;
        }else if(v.getId()==R.id.btn_human_three) {
            btn_computer_zero.setEnabled(true);
            btn_computer_one.setEnabled(true);
            btn_computer_two.setEnabled(false);
            btn_start.setEnabled(true);

            btn_computer_zero.setImageResource(R.drawable.selector_0_comp);
            btn_computer_one.setImageResource(R.drawable.selector_1_comp);
            btn_computer_two.setImageResource(R.drawable.img_2_grey);
            btn_start.setImageResource(R.drawable.selector_start);
            btn_change1.setVisibility(View.VISIBLE);
            ll_human_btn.setVisibility(View.GONE);
            txt_no_of_humans.setText("No. of Humans: 3");

            LocalMultiplayerGameplay.humansCount = 3;
            LocalMultiplayerGameplay.computersCount = 0;
        }else if(v.getId()==R.id.btn_human_four) {
            btn_computer_zero.setEnabled(false);
            btn_computer_one.setEnabled(false);
            btn_computer_two.setEnabled(false);
            btn_start.setEnabled(true);

            btn_computer_zero.setImageResource(R.drawable.img_0_grey);
            btn_computer_one.setImageResource(R.drawable.img_1_grey);
            btn_computer_two.setImageResource(R.drawable.img_2_grey);
            btn_start.setImageResource(R.drawable.selector_start);
            btn_change1.setVisibility(View.VISIBLE);
            ll_human_btn.setVisibility(View.GONE);
            txt_no_of_humans.setText("No. of Humans: 4");

            LocalMultiplayerGameplay.humansCount = 4;
            LocalMultiplayerGameplay.computersCount = 0;
        }
        else if(v.getId()==R.id.btn_change1) {
            btn_computer_zero.setEnabled(false);
            btn_computer_one.setEnabled(false);
            btn_computer_two.setEnabled(false);
            btn_start.setEnabled(false);

            btn_computer_zero.setImageResource(R.drawable.img_0_grey);
            btn_computer_one.setImageResource(R.drawable.img_1_grey);
            btn_computer_two.setImageResource(R.drawable.img_2_grey);
            btn_start.setImageResource(R.drawable.img_start_disabled);
            btn_change1.setVisibility(View.GONE);
            btn_change2.setVisibility(View.GONE);
            ll_human_btn.setVisibility(View.VISIBLE);
            ll_computer_btn.setVisibility(View.VISIBLE);
            txt_no_of_humans.setText("No. of Humans");
            txt_no_of_computers.setText("No. of Computers");

            LocalMultiplayerGameplay.humansCount = 0;
            LocalMultiplayerGameplay.computersCount = 0;
        }else if(v.getId()==R.id.btn_computer_zero) {
            btn_start.setEnabled(true);

            btn_start.setImageResource(R.drawable.selector_start);
            btn_change2.setVisibility(View.VISIBLE);
            ll_computer_btn.setVisibility(View.GONE);
            txt_no_of_computers.setText("No. of Computers: 0");

            LocalMultiplayerGameplay.computersCount = 0;
        }else if(v.getId()==R.id.btn_computer_one) {
            btn_start.setEnabled(true);

            btn_start.setImageResource(R.drawable.selector_start);
            btn_change2.setVisibility(View.VISIBLE);
            ll_computer_btn.setVisibility(View.GONE);
            txt_no_of_computers.setText("No. of Computers: 1");

            LocalMultiplayerGameplay.computersCount = 1;
        }else if(v.getId()==R.id.btn_computer_two) {
            btn_start.setEnabled(true);

            btn_start.setImageResource(R.drawable.selector_start);
            btn_change2.setVisibility(View.VISIBLE);
            ll_computer_btn.setVisibility(View.GONE);
            txt_no_of_computers.setText("No. of Computers: 2");

            LocalMultiplayerGameplay.computersCount = 2;
        }else if(v.getId()==R.id.btn_change2) {
            btn_start.setEnabled(false);

            btn_start.setImageResource(R.drawable.img_start_disabled);
            btn_change2.setVisibility(View.GONE);
            ll_computer_btn.setVisibility(View.VISIBLE);
            txt_no_of_computers.setText("No. of Computers");

            LocalMultiplayerGameplay.computersCount = 0;
        }else if(v.getId()==R.id.btn_start){
            startActivity(new Intent(getApplicationContext(),LocalMultiplayerGameplay.class));
            finish();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    /**
     * Music is restarted on every resume and stopped in onPause, so it plays only while this
     * screen is in the foreground.
     */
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

    public void initializeSounds() {
        // The "background" flag defaults to true, so music plays unless it has been switched off
        // in the "sound" preferences.
        SharedPreferences soundPrefs = getSharedPreferences("sound", MODE_PRIVATE);
        if(soundPrefs.getBoolean("background", true)) {
            GameSoundManager.startBackgroundSound(MultiplayerSelectionScreen.this);
        }
    }

    /**
     * Back always opens HomeScreen explicitly and finishes this screen, rather than returning to
     * whatever activity came before.
     */
    @Override
    public void onBackPressed() {
        startActivity(new Intent(getApplicationContext(), HomeScreen.class));
        finish();
    }
}
