/*
 * Runs the app's main menu: it sizes and wires the header, game-mode buttons, tutorial flipper and
 * lucky-wheel overlay, and routes taps on the menu's images and buttons through onClick to a
 * setting toggle, another screen, a share or store link, or the wheel. Gold lives in
 * AshtaChammaDB, while the "sound" preferences file holds the music and effects switches, the last
 * free-spin time and any gold still to be moved into the database on resume. A spin runs
 * startSpinningWheel then stopSpinningWheel, whose end listener pays out, records free spins and
 * reconnects to Play Games so the new total is submitted as a leaderboard score. onResume also
 * starts a once-a-second countdown to the next free spin and reads any pending dynamic-link game
 * invite.
 */
package com.sellero.ashtachamma;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.sellero.ashtachamma.basegameutils.BaseGameUtils;
import com.sellero.ashtachamma.database.AshtaChammaDB;
import com.sellero.ashtachamma.localmultiplayer.MultiplayerSelectionScreen;
import com.sellero.ashtachamma.onlinemultiplayer.OnlineMultiplayerOptions;
import com.sellero.ashtachamma.onlinemultiplayer.QuickOnlineMultiplayerGameplay;
import com.sellero.ashtachamma.singleplayer.SinglePlayerScreen;
import com.sellero.ashtachamma.wifimultiplayer.WiFiMultiplayerHostOrJoin;

import java.util.Locale;
import java.util.Random;

public class HomeScreen extends Activity implements View.OnClickListener,
        GoogleApiClient.ConnectionCallbacks,
        GoogleApiClient.OnConnectionFailedListener {

    /**
     * Time in ms of the last back press that only showed the exit hint; a second press within 2000
     * ms of it exits. It starts at 0, so the first press never exits.
     */
    private long back_pressed;
    ImageView iv_title,iv_mute,iv_mute_effects,ivShare,ivRateUs,ivCoin,ivSpinWinCoin,ivWheel,ivWheelPointer,ivSpin,ivLeaderboard,
    btn_startgame,btn_local_multiplayer,btn_wifi_multiplayer,btn_online_multiplayer;
    Button btn_how_to_play,btnTutorialBack,btnTutorialNext,btnTutorialSkip,btnSpinWheel;
    LinearLayout rlTutorial,llGold;
    RelativeLayout rlSpinWheel;
    TextView tvMusic,tvEffects,tvGold,tvLeaderBoard,tvSpinWinGold,tvNextSpinIn,tvShare,tvRateUs,tvLuckyWheel;
    /**
     * True from the moment a spin starts until the slowing animation ends; btnSpinWheel reads it
     * to choose between start and stop, and the countdown reads it to leave the button label alone
     * mid-spin.
     */
    private boolean isWheelSpinning = false;
    /**
     * Set when a spin starts and read when it ends: a free spin records its time, a paid one has
     * 500 subtracted from its prize.
     */
    private boolean isFreeSpin = true;
    /**
     * Set in onPause and cleared in onResume; setNextSpinIn checks it to end its once-a-second
     * chain.
     */
    private boolean paused = false;
    /**
     * Landing angle of the last spin, always a multiple of 45 plus 22 (22, 67, ..., 337), used
     * both as the animation's end and to pick the prize.
     */
    private int wheelRotation = 0;

    /**
     * The animation currently on the wheel image, kept so stopSpinningWheel can cancel the fast
     * spin before starting the slowdown.
     */
    private RotateAnimation rotateAnimation;
    /**
     * Replaced on every initializeGoogleAPIClient call; the connection callbacks below act on
     * whichever client is current.
     */
    private GoogleApiClient mGoogleApiClient;

    /**
     * Keeps a second connection failure from being handled while a sign-in resolution or error
     * message is still pending.
     */
    boolean mResolvingConnectionFailure = false;

    /**
     * Set by a leaderboard tap; while true, a successful connection also opens the leaderboard and
     * a failure is shown to the user, otherwise connections only submit the score silently.
     */
    boolean viewLeaderboard = false;

    @Override

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_home_screen);


        // Declared final so the ad listener below can reach it and show the banner once an ad has
        // loaded.
        final AdView adView= (AdView) findViewById(R.id.adView);


        // Requests from the devices listed with addTestDevice are served test ads instead of live
        // ones.
        AdRequest adRequest = new AdRequest.Builder().
                addTestDevice("83A3A882E13EBABDDE08712DF01E90D0")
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



        // views
        iv_title= (ImageView) findViewById(R.id.iv_title);
        btn_startgame= (ImageView) findViewById(R.id.btn_startgame);
        btn_local_multiplayer= (ImageView) findViewById(R.id.btn_local_multiplayer);
        btn_wifi_multiplayer= (ImageView) findViewById(R.id.btn_wifi_multiplayer);
        btn_online_multiplayer= (ImageView) findViewById(R.id.btn_online_multiplayer);

        ivShare= (ImageView) findViewById(R.id.ivShare);
        ivSpin= (ImageView) findViewById(R.id.ivSpin);
        ivRateUs= (ImageView) findViewById(R.id.ivRateUs);

        tvMusic= (TextView) findViewById(R.id.tvMusic);
        tvEffects= (TextView) findViewById(R.id.tvEffects);
        tvGold= (TextView) findViewById(R.id.tvGold);
        tvLeaderBoard= (TextView) findViewById(R.id.tvLeaderBoard);
        tvSpinWinGold= (TextView) findViewById(R.id.tvSpinWinGold);
        tvNextSpinIn= (TextView) findViewById(R.id.tvNextSpinIn);
        tvShare= (TextView) findViewById(R.id.tvShare);
        tvRateUs= (TextView) findViewById(R.id.tvRateUs);
        tvLuckyWheel= (TextView) findViewById(R.id.tvLuckyWheel);

        iv_mute= (ImageView) findViewById(R.id.iv_mute);
        iv_mute_effects= (ImageView) findViewById(R.id.iv_mute_effects);
        ivCoin= (ImageView) findViewById(R.id.ivCoin);
        ivSpinWinCoin= (ImageView) findViewById(R.id.ivSpinWinCoin);
        ivWheel= (ImageView) findViewById(R.id.ivWheel);
        ivWheelPointer= (ImageView) findViewById(R.id.ivWheelPointer);
        ivLeaderboard= (ImageView) findViewById(R.id.ivLeaderboard);

        btn_how_to_play= (Button) findViewById(R.id.btn_how_to_play);
        btnTutorialBack= (Button) findViewById(R.id.btnTutorialBack);
        btnTutorialNext= (Button) findViewById(R.id.btnTutorialNext);
        btnTutorialSkip= (Button) findViewById(R.id.btnTutorialSkip);
        btnSpinWheel= (Button) findViewById(R.id.btnSpinWheel);

        rlTutorial= (LinearLayout) findViewById(R.id.rlTutorial);
        rlSpinWheel= (RelativeLayout) findViewById(R.id.rlSpinWheel);
        llGold= (LinearLayout) findViewById(R.id.llGold);

        // Clearing the transformation method drops the all-caps styling Buttons get by default, so
        // the labels show as written.
        btn_how_to_play.setTransformationMethod(null);
        btnTutorialBack.setTransformationMethod(null);
        btnTutorialNext.setTransformationMethod(null);
        btnTutorialSkip.setTransformationMethod(null);
        btnSpinWheel.setTransformationMethod(null);

        /*dynamically update content */

        iv_mute.getLayoutParams().width = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.2f);
        // Header controls are sized as multiples of the DynamicUIHandler header size, and the
        // wheel and its pointer both as 80% of the screen width so the pointer overlays the wheel
        // at the same size. Only layout params change here; they take effect at the first layout
        // pass, which runs after onCreate.
        iv_mute.getLayoutParams().height = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.2f);

        iv_mute_effects.getLayoutParams().width = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.2f);
        iv_mute_effects.getLayoutParams().height = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.2f);

        ivCoin.getLayoutParams().width = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.5f);
        ivCoin.getLayoutParams().height = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.5f);

        iv_title.getLayoutParams().width = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*2.0f);

        ivSpinWinCoin.getLayoutParams().width = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.0f);
        ivSpinWinCoin.getLayoutParams().height = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.0f);

        ivWheel.getLayoutParams().width = (int)(DynamicUIHandler.GetScreenWidth(HomeScreen.this)*0.8f);
        ivWheel.getLayoutParams().height = (int)(DynamicUIHandler.GetScreenWidth(HomeScreen.this)*0.8f);

        ivShare.getLayoutParams().width = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.2f);
        ivShare.getLayoutParams().height = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.2f);

        ivRateUs.getLayoutParams().width = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.2f);
        ivRateUs.getLayoutParams().height = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.2f);

        ivSpin.getLayoutParams().height = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*2.8f);


        btn_how_to_play.getLayoutParams().height = DynamicUIHandler.GetHeaderImageSize(HomeScreen.this);

        ivWheelPointer.getLayoutParams().width = (int)(DynamicUIHandler.GetScreenWidth(HomeScreen.this)*0.8f);
        ivWheelPointer.getLayoutParams().height = (int)(DynamicUIHandler.GetScreenWidth(HomeScreen.this)*0.8f);

        ivLeaderboard.getLayoutParams().width = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.5f);
        ivLeaderboard.getLayoutParams().height = (int)(DynamicUIHandler.GetHeaderImageSize(HomeScreen.this)*1.5f);

        // Text sizes are multiples of the DynamicUIHandler default size; setTextSize with a single
        // float reads them as scaled pixels.
        btn_how_to_play.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this));

        tvMusic.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*1.0f);
        tvEffects.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*1.0f);
        tvGold.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*0.8f);
        tvLeaderBoard.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*0.8f);
        tvSpinWinGold.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*1.3f);
        tvNextSpinIn.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*1.0f);
        tvShare.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*1.0f);
        tvRateUs.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*1.0f);
        tvLuckyWheel.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*1.0f);

        btnTutorialBack.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*0.8f);
        btnTutorialNext.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*0.8f);
        btnTutorialSkip.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*0.8f);
        btnSpinWheel.setTextSize(DynamicUIHandler.GetDefaultTextSize(HomeScreen.this)*1.3f);


        /* assets */
        Typeface typeFace = Typeface.createFromAsset(getAssets(),"OpenSansRegular.ttf");
        btn_how_to_play.setTypeface(typeFace, Typeface.BOLD);

        /* onClick events */
        btn_startgame.setOnClickListener(this);
        // Most menu views share this activity's onClick; the tutorial buttons and the gold panel
        // get their own listeners below.
        btn_local_multiplayer.setOnClickListener(this);
        btn_wifi_multiplayer.setOnClickListener(this);
        btn_online_multiplayer.setOnClickListener(this);

        ivShare.setOnClickListener(this);
        ivRateUs.setOnClickListener(this);
        ivSpin.setOnClickListener(this);
        iv_mute.setOnClickListener(this);
        iv_mute_effects.setOnClickListener(this);
        btn_how_to_play.setOnClickListener(this);
        ivLeaderboard.setOnClickListener(this);
        btnSpinWheel.setOnClickListener(this);

        // The tutorial opens on its first page, so Back starts disabled and grey.
        btnTutorialBack.setEnabled(false);
        btnTutorialBack.setBackgroundResource(R.drawable.rounded_rectangle_gray);
        // Steps back one page and greys Back out once the first page is reached; Next is
        // re-enabled every time, since a step back leaves at least one page ahead.
        btnTutorialBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(((ViewFlipper)findViewById(R.id.flipper)).getDisplayedChild() > 0){
                    btnTutorialBack.setEnabled(true);
                    btnTutorialBack.setBackgroundResource(R.drawable.new_rounded_rectangle_pink);
                    ((ViewFlipper)findViewById(R.id.flipper)).showPrevious();
                }
                if(((ViewFlipper)findViewById(R.id.flipper)).getDisplayedChild() == 0){
                    btnTutorialBack.setEnabled(false);
                    btnTutorialBack.setBackgroundResource(R.drawable.rounded_rectangle_gray);
                }
                btnTutorialNext.setEnabled(true);
                btnTutorialNext.setBackgroundResource(R.drawable.new_rounded_rectangle_pink);
            }
        });
        // Steps forward one page and disables Next on the last page, which also keeps
        // ViewFlipper.showNext from wrapping around to the first page. Back is enabled since there
        // is now a page behind.
        btnTutorialNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(((ViewFlipper)findViewById(R.id.flipper)).getDisplayedChild() < ((ViewFlipper)findViewById(R.id.flipper)).getChildCount()){
                    btnTutorialNext.setEnabled(true);
                    btnTutorialNext.setBackgroundResource(R.drawable.new_rounded_rectangle_pink);
                    ((ViewFlipper)findViewById(R.id.flipper)).showNext();
                }
                if(((ViewFlipper)findViewById(R.id.flipper)).getDisplayedChild() == ((ViewFlipper)findViewById(R.id.flipper)).getChildCount()-1){
                    btnTutorialNext.setEnabled(false);
                    btnTutorialNext.setBackgroundResource(R.drawable.rounded_rectangle_gray);
                }
                btnTutorialBack.setEnabled(true);
                btnTutorialBack.setBackgroundResource(R.drawable.new_rounded_rectangle_pink);
            }
        });
        // Skip only hides the overlay; the flipper keeps its page and button states for the next
        // time How to Play is tapped.
        btnTutorialSkip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                rlTutorial.setVisibility(View.GONE);
            }
        });

        // Tapping the gold panel shows the exact balance with thousands separators, where the
        // header shows the short K/M/B form.
        llGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                MessageBox.Show(HomeScreen.this, "Tip: Earn gold by playing offline (single player, wifi multiplayer)."
                        , "You Have: " + getCommaSeparatedValue(AshtaChammaDB.getGold(getApplicationContext())) + " Gold", null);
            }
        });

        /* game logic */


        long lastSpinAt = getLastSpinAt();
        // 3 * 60 * 60 * 1000 is 10,800,000 ms, three hours; the label says whether that much time
        // has passed since the last free spin. A stored 0, meaning no free spin yet, always gives
        // Free Spin.
        if(System.currentTimeMillis() - lastSpinAt > 3 * 60 * 60 * 1000){
            btnSpinWheel.setText("Free Spin");
        }else{
            btnSpinWheel.setText("Spin (-500 Gold)");
        }

        //rotate spin icon
        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        // This local animation turns the spin icon once every 10 s forever; it is separate from
        // the rotateAnimation field used for the wheel.
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(10000);
        ivSpin.startAnimation(rotateAnimation);
    }

    /**
     * Writes 0 rather than removing the key; onResume treats 0 as nothing left to move.
     */
    private void clearGoldInSharedPref(){
        SharedPreferences sharedPreferences = getSharedPreferences("sound", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("gold",0);
        editor.commit();
    }

    /**
     * Formats gold for the header: under 1000 as is, then K, M or B with two decimals. For 1,500
     * the K branch gives "1.50 K"; for 2,000 it gives "2.00 K", and dropping ".00" leaves "2 K".
     */
    private String goldIntToString(long gold){
        String goldText = "";
        if(gold < 1000){
            goldText = gold + "";
        }else if(gold < 1000000){
            goldText = String.format(Locale.getDefault(),"%.2f K",gold/1000.0);
        }else if(gold < 1000000000){
            goldText = String.format(Locale.getDefault(),"%.2f M",gold/1000.0/1000);
        }else{
            goldText = String.format(Locale.getDefault(),"%.2f B",gold/1000.0/1000/1000);
        }
        goldText = goldText.replace(".00","");
        return goldText;
    }

    /**
     * Builds the string from the right, putting a comma after every third digit unless it was the
     * first digit. For 1234567 the loop gives "567", then ",567", "234,567" and finally
     * "1,234,567".
     */
    private String getCommaSeparatedValue(long amountInt) {
        String result = "";
        String amount = amountInt + "";
        char[] s = amount.toCharArray();
        int cnt = 0;
        for (int i = s.length - 1; i >= 0; i--){
            result = s[i] + result;
            cnt = cnt + 1;
            if(cnt == 3 && i > 0){
                result = "," + result;
                cnt = 0;
            }
        }
        return result;
    }

    /**
     * Gold kept in preferences under "gold"; onResume moves any positive amount into the database
     * and then zeroes it.
     */
    private long getSavedGoldFromSharedPref(){
        SharedPreferences sharedPreferences = getSharedPreferences("sound", MODE_PRIVATE);
        long gold = sharedPreferences.getLong("gold",0);
        return gold;
    }

    /**
     * Time in ms of the last free spin, or 0 if none has been recorded, which makes the next spin
     * free.
     */
    private long getLastSpinAt(){
        SharedPreferences sharedPreferences = getSharedPreferences("sound", MODE_PRIVATE);
        return sharedPreferences.getLong("last_spin",0);
    }

    /**
     * Called only after a free spin ends, so paid spins do not restart the three-hour wait; commit
     * writes at once, so the next countdown tick already sees the new time.
     */
    private void updateLastSpinAt(){
        SharedPreferences sharedPreferences = getSharedPreferences("sound", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putLong("last_spin", System.currentTimeMillis());
        editor.commit();
    }

    /**
     * Called on each resume so the icons and background music match the stored switches; only the
     * music switch drives playback here, the effects switch just sets its icon.
     */
    public void initializeSounds(){
         SharedPreferences sharedPreferences = getSharedPreferences("sound", MODE_PRIVATE);
        // A stored true means the music is playing, and the default is true.
        boolean isOn = sharedPreferences.getBoolean("background",true);
        if(!isOn){
            iv_mute.setImageResource(R.drawable.ic_music_muted);
            stopSound();
        }else{
            iv_mute.setImageResource(R.drawable.ic_music_unmuted);
            startSound();
        }
         isOn = sharedPreferences.getBoolean("effects",true);
        if(isOn){
            iv_mute_effects.setImageResource(R.drawable.ic_effect_unmuted);
        }else{
            iv_mute_effects.setImageResource(R.drawable.ic_effect_muted);
        }

    }

    /**
     * Playback itself lives in GameSoundManager; this screen only starts and stops it.
     */
    public void startSound(){
        GameSoundManager.startBackgroundSound(this);
    }

    public void stopSound(){
        GameSoundManager.stopBackgroundSound();
    }

    @Override
    public void onClick(View v) {

        // Each toggle writes the flipped preference first, then updates the icon and playback, so
        // the saved value and the screen stay in step; a missing key counts as on.
        if(v.getId() == R.id.iv_mute){

            SharedPreferences sharedPreferences = getSharedPreferences("sound", MODE_PRIVATE);
            boolean isOn = sharedPreferences.getBoolean("background", true);
            if (isOn) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("background", false);
                editor.commit();

                iv_mute.setImageResource(R.drawable.ic_music_muted);
                stopSound();

            } else {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("background", true);
                editor.commit();

                iv_mute.setImageResource(R.drawable.ic_music_unmuted);
                startSound();
            }
        }
        else if(v.getId() == R.id.iv_mute_effects){

            SharedPreferences sharedPreferences = getSharedPreferences("sound", MODE_PRIVATE);
            boolean isOn = sharedPreferences.getBoolean("effects", true);
            if (isOn) {

                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("effects", false);
                editor.commit();
                iv_mute_effects.setImageResource(R.drawable.ic_effect_muted);

            } else {
                SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putBoolean("effects", true);
                editor.commit();
                iv_mute_effects.setImageResource(R.drawable.ic_effect_unmuted);

            }
        }
        else if(v.getId() == R.id.btn_startgame){
            // Each game mode starts its own screen and finishes this one, removing it from the
            // back stack.
            startActivity(new Intent(getApplicationContext(), SinglePlayerScreen.class));
            finish();
        }
        else if(v.getId() == R.id.btn_local_multiplayer){
            startActivity(new Intent(getApplicationContext(), MultiplayerSelectionScreen.class));
            finish();
        }
        else if(v.getId() == R.id.btn_wifi_multiplayer){
            startActivity(new Intent(getApplicationContext(), WiFiMultiplayerHostOrJoin.class));
            finish();
        }
        else if(v.getId() == R.id.btn_online_multiplayer){
            startActivity(new Intent(getApplicationContext(), OnlineMultiplayerOptions.class));
            finish();
        }
        else if(v.getId() == R.id.ivShare){
            // Shares a Play Store link built from this app's package name as plain text through
            // ACTION_SEND.
            String appUrl = "https://play.google.com/store/apps/details?id="+getApplicationContext().getPackageName();
            Intent shareIntent = new Intent(Intent.ACTION_SEND);
            shareIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            shareIntent.setType("text/plain");
            shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Ashta Chamma (Open it in Google Play Store to Download the Application)");
            shareIntent.putExtra(Intent.EXTRA_TEXT, appUrl);
            startActivity(shareIntent);
        }
        else if(v.getId() == R.id.ivRateUs){
            // The market: link is started only if some installed activity can handle it; otherwise
            // the tap does nothing.
            Uri uri = Uri.parse("market://details?id=" + getApplicationContext().getPackageName());
            Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
            if (getPackageManager().queryIntentActivities(goToMarket, 0).size() > 0) {
                startActivity(goToMarket);
            }
        }
        else if(v.getId() == R.id.btn_how_to_play){
            rlTutorial.setVisibility(View.VISIBLE);
        }
        else if(v.getId() == R.id.ivLeaderboard){
            // The flag makes the next successful connection open the leaderboard; a fresh client
            // is built so an earlier failed connection is retried.
            viewLeaderboard = true;
            initializeGoogleAPIClient();
        }
        else if(v.getId() == R.id.ivSpin){
            rlSpinWheel.setVisibility(View.VISIBLE);
        }
        else if(v.getId() == R.id.btnSpinWheel){
            // The same button both starts and stops the wheel. isWheelSpinning decides which
            // action runs.
            if(isWheelSpinning){
                stopSpinningWheel();
            }else{
                // A spin is free once three hours (10,800,000 ms) have passed since the last free
                // spin; otherwise it needs at least 500 gold and a Yes in the confirm box. The
                // gold itself is taken when the wheel stops, not here.
                long lastSpin = getLastSpinAt();
                if(System.currentTimeMillis() - lastSpin >= 3 * 60 * 60 * 1000){
                    isFreeSpin = true;
                    startSpinningWheel();
                }else{

                    long goldAmount = AshtaChammaDB.getGold(getApplicationContext());
                    if(goldAmount >= 500){
                        MessageBox.Show(this, "Spinning the wheel will cost 500 gold.<br><br>Do you want to continue?", "", MessageBox.MESSAGE_BOX_BUTTON_YES_NO, new Runnable() {
                            @Override
                            public void run() {
                                // Marked as paid before the wheel starts; onAnimationEnd subtracts
                                // the 500 from the prize.
                                isFreeSpin = false;
                                Toast.makeText(HomeScreen.this,"500 Gold Spent",Toast.LENGTH_SHORT).show();
                                startSpinningWheel();
                            }
                        }, null);
                    }else{
                        Toast.makeText(HomeScreen.this,"Not Enough Gold",Toast.LENGTH_SHORT).show();
                    }
                }
            }
        }
    }


    /**
     * Fast phase: one full turn every 100 ms, repeating until the player taps Stop. The button
     * turns into a red Stop, and the prize label resets to 0.
     */
    private void startSpinningWheel(){
        isWheelSpinning = true;
        btnSpinWheel.setText("Stop");
        btnSpinWheel.setBackgroundResource(R.drawable.rounded_rectangle_red);
        rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(Animation.INFINITE);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new LinearInterpolator());
        rotateAnimation.setDuration(100);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(null);
        tvSpinWinGold.setText("0");
        ivWheel.startAnimation(rotateAnimation);
    }

    /**
     * Slow phase: the button shows Wait and is disabled so no tap lands mid-slowdown, then the
     * wheel decelerates over 5 s through ten full turns to a random landing angle.
     */
    private void stopSpinningWheel(){
        btnSpinWheel.setText("Wait");
        btnSpinWheel.setEnabled(false);
        btnSpinWheel.setBackgroundResource(R.drawable.rounded_rectangle_pink);
        if(rotateAnimation != null)
            rotateAnimation.cancel();
        // The roll is rounded down to a multiple of 45 and moved 22 degrees on, so it sits 22
        // degrees into one of eight 45-degree steps. A roll of 100 becomes 90, then 112.
        Random random = new Random();
        wheelRotation = random.nextInt(360);
        wheelRotation -= wheelRotation%45;
        wheelRotation += 22;
        // 3600 adds ten full turns before the landing angle.
        rotateAnimation = new RotateAnimation(ivWheel.getRotation(), 3600 + wheelRotation, Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        rotateAnimation.setRepeatCount(0);
        rotateAnimation.setRepeatMode(Animation.RESTART);
        rotateAnimation.setInterpolator(new DecelerateInterpolator(1));
        rotateAnimation.setDuration(5000);
        rotateAnimation.setFillAfter(true);
        rotateAnimation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                isWheelSpinning = false;
                btnSpinWheel.setText("Spin (-500 Gold)");
                btnSpinWheel.setEnabled(true);
                // Maps the landing angle to a prize. For 22, (22 + 90) / 45 = 2, paying 2000; 112
                // gives 4 and 1000; 202 gives 6 and 500; 292 gives 8 and 200. For 337, x = 9
                // becomes 8 - 9 = -1 and, like every odd x, pays the default 100.
                int x = (wheelRotation + 90)/45;
                if(x > 8)
                    x = 8 - x;
                int win = 100;
                if(x == 0 || x == 8)
                    win = 200;
                else if(x == 2)
                    win = 2000;
                else if(x == 4)
                    win = 1000;
                else if(x == 6)
                    win = 500;
                tvSpinWinGold.setText(""+win);
                // A paid spin nets the prize minus 500, which can be negative: a 100 prize takes
                // away 400 gold. The label above still shows the gross prize, and only a free spin
                // records its time.
                if(!isFreeSpin){
                    win -= 500;
                } else{
                    updateLastSpinAt();
                }
                AshtaChammaDB.addGold(getApplicationContext(), win);
                // Refreshes the header from the database so it shows the balance after the payout.
                tvGold.setText(goldIntToString(AshtaChammaDB.getGold(getApplicationContext())));

                // Reconnecting makes onConnected submit the new gold total as the leaderboard
                // score.
                initializeGoogleAPIClient();
            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
        ivWheel.startAnimation(rotateAnimation);
    }

    /**
     * Reposts itself every 1000 ms on a Handler created on the calling thread. paused is checked
     * only on entry, so after onPause the pending tick still runs once and then the chain ends.
     */
    private void setNextSpinIn(){
        if(paused)
            return;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                long lastSpinAt = getLastSpinAt();
                if(System.currentTimeMillis() - lastSpinAt < 3 * 60 * 60 * 1000){
                    tvNextSpinIn.setVisibility(View.VISIBLE);
                    // Splits the remaining time into h:m:s. With 3,725,000 ms left: 3725 s gives
                    // sec 5; 62 min gives mins 2; hours 1, shown as "Next Free Spin In 01:02:05".
                    long millis = lastSpinAt + 3 * 60 * 60 * 1000 - System.currentTimeMillis();
                    millis /= 1000;
                    int sec = (int) (millis % 60);
                    millis /= 60;
                    int mins = (int) (millis % 60);
                    millis /= 60;
                    long hours = millis;
                    // The label is left alone while spinning or during the disabled Wait phase, so
                    // Stop and Wait stay visible.
                    if(!isWheelSpinning && btnSpinWheel.isEnabled()){
                        btnSpinWheel.setText("Spin (-500 Gold)");
                    }
                    tvNextSpinIn.setText(String.format(Locale.getDefault(),"Next Free Spin In %02d:%02d:%02d",hours,mins,sec));
                }else{
                    if(!isWheelSpinning){
                        btnSpinWheel.setText("Free Spin");
                    }
                    tvNextSpinIn.setVisibility(View.INVISIBLE);
                }
                setNextSpinIn();
            }
        },1000);
    }

    private void initializeGoogleAPIClient(){
        // A new client is built on every call: on resume, after each spin, after a leaderboard tap
        // and after a sign-in retry. The one it replaces is disconnected.
        if (mGoogleApiClient != null)
            mGoogleApiClient.disconnect();
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .addApi(Games.API).addScope(Games.SCOPE_GAMES)
                .build();
        mGoogleApiClient.connect();
        // Cleared for each new client so a failure of the new connection is handled again.
        mResolvingConnectionFailure = false;
    }

    @Override
    public void onConnected(@Nullable Bundle bundle) {
        Log.d("mGoogleApiClient", "onConnected() called. Sign in successful!");

        Log.d("mGoogleApiClient", "Sign-in succeeded.");

        // Every connection submits the current gold balance as the score; the leaderboard opens
        // only when the tap flag is set, and the flag is then cleared so later reconnects do not
        // reopen it.
        if(mGoogleApiClient != null && mGoogleApiClient.isConnected() ){
            Games.Leaderboards.submitScore(mGoogleApiClient, getString(R.string.leaderboard_richest),AshtaChammaDB.getGold(getApplicationContext()));
            if(viewLeaderboard) {
                startActivityForResult(Games.Leaderboards.getLeaderboardIntent(mGoogleApiClient, getString(R.string.leaderboard_richest)), 1001);
                viewLeaderboard = false;
            }
        }else{
            viewLeaderboard = false;
        }
    }

    @Override
    public void onConnectionSuspended(int i) {
        Log.d("mGoogleApiClient", "onConnectionSuspended() called. Trying to reconnect.");
        // Reconnects the same client instead of building a new one.
        if(mGoogleApiClient != null)
            mGoogleApiClient.connect();
    }

    @Override
    public void onConnectionFailed(@NonNull ConnectionResult connectionResult) {
        Log.d("mGoogleApiClient", "onConnectionFailed() called, result: " + connectionResult);

        if (mResolvingConnectionFailure) {
            // already resolving
            Log.d("mGoogleApiClient", "onConnectionFailed() ignoring connection failure; already resolving.");
            return;
        }

        // Failures are shown only after a leaderboard tap; connections after a spin or on resume
        // fail silently. A sign-in requirement is handed to BaseGameUtils with request code 1002
        // and returns with viewLeaderboard still set, so a successful sign-in can still open the
        // board.
        if(viewLeaderboard) {
            mResolvingConnectionFailure = true;
            if (connectionResult.getErrorCode() == ConnectionResult.SIGN_IN_REQUIRED) {
                BaseGameUtils.resolveConnectionFailure(this, mGoogleApiClient, connectionResult, 1002, getString(R.string.signin_other_error));
                return;
            } else {

                // Other errors show a message box whose Runnable clears the resolving flag, so a
                // later failure is handled again.
                MessageBox.SetAutoCancel(true, 3000);
                MessageBox.SetCancelable(false);
                MessageBox.Show(this, "An unknown error occurred while connecting ! Please check your internet connection and try again.", "", new Runnable() {
                    @Override
                    public void run() {
                        mResolvingConnectionFailure = false;
                    }
                });
            }
        }
        // Reached for every failure except the sign-in hand-off, so no later connection opens the
        // leaderboard without a new tap.
        viewLeaderboard = false;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // After a successful sign-in (request 1002), a new client is built 1000 ms later; it
        // connects signed in and, with viewLeaderboard still set, opens the leaderboard. Results
        // for the leaderboard screen (1001) are not acted on.
        super.onActivityResult(requestCode, resultCode, intent);
        // A cancelled sign-in is not asked again: later connections only submit the score.
        if (requestCode == 1002 && resultCode != RESULT_OK)
            viewLeaderboard = false;
        if (resultCode == RESULT_OK) {
            if(requestCode == 1002){
                if(viewLeaderboard) {
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            initializeGoogleAPIClient();
                        }
                    }, 1000);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before setNextSpinIn below so the countdown chain can start again.
        paused = false;

        initializeSounds();
        // Any positive preference gold is moved into the database once; amounts over 1,000,000 are
        // dropped with a message and 0 is added instead. The preference is zeroed either way, so
        // the same gold is never added twice. Example: 5,000 stored adds 5,000 and leaves 0.
        long loadedGold =  getSavedGoldFromSharedPref();
        if(loadedGold > 0){
            if(loadedGold > 1000000){
                MessageBox.Show(HomeScreen.this, "You have tampered the score. You will have to start again from scratch.", "", null);
                loadedGold = 0;
            }
            AshtaChammaDB.addGold(getApplicationContext(), loadedGold);
            clearGoldInSharedPref();
        }
        tvGold.setText(goldIntToString(AshtaChammaDB.getGold(getApplicationContext())));

        initializeGoogleAPIClient();
        setNextSpinIn();

        // Asks for any pending dynamic link carried by the launch intent; the result arrives
        // through listeners tied to this activity.
        FirebaseDynamicLinks.getInstance()
                .getDynamicLink(getIntent())
                .addOnSuccessListener(this, new OnSuccessListener<PendingDynamicLinkData>() {
                    @Override
                    public void onSuccess(PendingDynamicLinkData data) {
                        if (data == null) {
                            Log.d("INVITE", "getInvitation: no data");
                            return;
                        }

                        // Get the deep link
                        Uri deepLink = data.getLink();
                        Log.d("INVITE", "getInvitation: deepLink: " + deepLink);
                        if(deepLink != null){
                            String path = deepLink.toString();
                            // An invite link has the form
                            // game_invite~room~player~bet~opponents~time, split on "~". A missing
                            // or unparsable field among the first four throws, is caught below,
                            // and the invite is ignored.
                            if(path.startsWith("game_invite~")){
                                try{
                                    final int room_code = Integer.parseInt(deepLink.toString().split("~")[1]);
                                    final int player_code = Integer.parseInt(deepLink.toString().split("~")[2]);
                                    final long betAmount = Long.parseLong(deepLink.toString().split("~")[3]);
                                    final int opponentsCount = Integer.parseInt(deepLink.toString().split("~")[4]);
                                    // The time field is optional: if missing or unparsable it
                                    // stays 0, which counts as older than an hour and asks for
                                    // confirmation.
                                    long timeMillis = 0;
                                    try {
                                        timeMillis = Long.parseLong(deepLink.toString().split("~")[5]);
                                    }catch (Throwable e){e.printStackTrace();}
                                    // Joining needs at least the bet amount in gold.
                                    if(AshtaChammaDB.getGold(getApplicationContext()) < betAmount){
                                        MessageBox.Show(HomeScreen.this, "You don't have enough gold to play this game.", "Bet Gold: "+betAmount, null);
                                    }else {
                                        Runnable runnable = new Runnable() {
                                            @Override
                                            public void run() {
                                                // The opponent count and bet go through static
                                                // fields of the gameplay screen and the room and
                                                // player codes through the intent; this screen
                                                // finishes once it has started the game.
                                                QuickOnlineMultiplayerGameplay.opponentsCount = opponentsCount;
                                                QuickOnlineMultiplayerGameplay.betAmount = betAmount;
                                                Intent intent = new Intent(getApplicationContext(), QuickOnlineMultiplayerGameplay.class);
                                                intent.putExtra("room_code", room_code);
                                                intent.putExtra("player_code", player_code);
                                                startActivity(intent);
                                                finish();
                                            }
                                        };
                                        // Invites created more than 3,600,000 ms (one hour) ago
                                        // need a Yes; newer ones join at once.
                                        if(timeMillis + 60 * 60 * 1000 < System.currentTimeMillis()){
                                            MessageBox.Show(HomeScreen.this, "You are trying to join a game that was created a while ago. Are you sure you want to join anyways?", "Confirm !", MessageBox.MESSAGE_BOX_BUTTON_YES_NO, runnable, null);
                                        }else{
                                            runnable.run();
                                        }
                                    }
                                }catch (Throwable e){e.printStackTrace();}
                            }
                        }

                    }
                })
                .addOnFailureListener(this, new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w("INVITE", "getDynamicLink:onFailure", e);
                    }
                });
        // The invite is read once, so a later resume does not offer it again.
        getIntent().setData(null);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Marks the screen paused so the countdown stops after its next tick, and stops the music;
        // onResume restarts it through initializeSounds if the switch is on.
        paused = true;
        stopSound();

    }

    @Override
    public void onBackPressed() {
        // Back first closes the wheel overlay, then the tutorial, and only then counts toward the
        // double-tap exit.
        if(rlSpinWheel.getVisibility() == View.VISIBLE){
            rlSpinWheel.setVisibility(View.GONE);
        }else
        if(rlTutorial.getVisibility() == View.VISIBLE){
            rlTutorial.setVisibility(View.GONE);
        }else{
            if (back_pressed + 2000 > System.currentTimeMillis()) {
                super.onBackPressed();
            } else {
                Toast.makeText(getBaseContext(), "Double Tap 'Back' Button to Exit!",
                        Toast.LENGTH_SHORT).show();
                back_pressed = System.currentTimeMillis();
            }
        }
    }

}
