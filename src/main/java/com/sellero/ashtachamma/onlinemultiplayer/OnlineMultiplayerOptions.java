/*
 * Menu screen for online multiplayer: it signs the player in to Google Play Games, checks the gold
 * balance and takes the player name before opening the quick-game or invite screens. Sign-in
 * starts in onCreate only when a network is connected. The helper's result arrives in
 * onSignInSucceeded or onSignInFailed, and the GoogleApiClient callbacks also switch the sign-in
 * label between "Signing In", "Tap Here" and hidden. The label's click listener,
 * signInClickListener, is attached only while a tap should retry sign-in. The player name and the
 * sound switch are shared with other screens through the "sound" SharedPreferences file, and gold
 * is read from AshtaChammaDB.
 */
package com.sellero.ashtachamma.onlinemultiplayer;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.sellero.ashtachamma.DynamicUIHandler;
import com.sellero.ashtachamma.GameSoundManager;
import com.sellero.ashtachamma.HomeScreen;
import com.sellero.ashtachamma.MessageBox;
import com.sellero.ashtachamma.R;
import com.sellero.ashtachamma.basegameutils.BaseGameActivity;
import com.sellero.ashtachamma.basegameutils.BaseGameUtils;
import com.sellero.ashtachamma.database.AshtaChammaDB;

import java.util.Locale;
import java.util.Random;

/**
 * Activity that is its own click listener for the three buttons and its own Play Games connection
 * callback target.
 */
public class OnlineMultiplayerOptions extends BaseGameActivity implements
        View.OnClickListener, GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener {

    GoogleApiClient mGoogleApiClient;
    /**
     * Stays true while a resolution for a connection failure is under way, so later failures in
     * that time do not start a second one.
     */
    private boolean mResolvingConnectionFailure = false;
    private boolean mAutoStartSignInFlow = false;
    private boolean mSignInClicked = false;
    /**
     * Request code handed to BaseGameUtils.resolveConnectionFailure when it starts a resolution
     * flow.
     */
    private static int RC_SIGN_IN = 9001;
    ImageView btnQuickGame, btnInvitePlayers, btnSignOut;
    TextView tvQuickGameInstruction, tvInvitePlayersInstruction, tvGoogleSignIn, txt_player_name, tvGold, tvGold1, tvSignedInAs;

    EditText et_player_name;

    LinearLayout llGold, llSignOut;
    ImageView ivCoin, ivCoin1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The client asks for the Games API and games scope and routes connection results back to
        // this activity. It is passed to BaseGameUtils when a connection failure is resolved.
        mGoogleApiClient=new GoogleApiClient.Builder(this).addConnectionCallbacks(this).
                addOnConnectionFailedListener(this).addApi(Games.API)
                .addScope(Games.SCOPE_GAMES).build();

        setContentView(R.layout.activity_online_multiplayer_options);
        final AdView adView = (AdView) findViewById(R.id.adView);
        // The listed IDs mark devices that are served test ads instead of live ones.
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
        // The ad view becomes visible only after an ad has actually loaded, so no empty ad slot is
        // shown.
        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                super.onAdLoaded();
                adView.setVisibility(View.VISIBLE);
            }
        });
        adView.loadAd(adRequest);

        btnQuickGame = (ImageView) findViewById(R.id.btnQuickGame);
        btnInvitePlayers= (ImageView) findViewById(R.id.btnInvitePlayers);
        btnSignOut= (ImageView) findViewById(R.id.btnSignOut);

        tvQuickGameInstruction= (TextView) findViewById(R.id.tvQuickGameInstruction);
        tvInvitePlayersInstruction= (TextView) findViewById(R.id.tvInvitePlayersInstruction);
        tvGoogleSignIn= (TextView) findViewById(R.id.tvGoogleSignIn);
        txt_player_name = (TextView) findViewById(R.id.txt_player_name);
        tvGold = (TextView) findViewById(R.id.tvGold);
        tvGold1 = (TextView) findViewById(R.id.tvGold1);
        tvSignedInAs = (TextView) findViewById(R.id.tvSignedInAs);

        et_player_name = (EditText) findViewById(R.id.et_player_name);

        llGold = (LinearLayout) findViewById(R.id.llGold);
        llSignOut = (LinearLayout) findViewById(R.id.llSignOut);

        ivCoin = (ImageView) findViewById(R.id.ivCoin);
        ivCoin1 = (ImageView) findViewById(R.id.ivCoin1);

        // All text sizes are multiples of one device-dependent default, keeping their proportions
        // the same on every screen size.
        txt_player_name.setTextSize(DynamicUIHandler.GetDefaultTextSize(this) * 1.2f);
        tvSignedInAs.setTextSize(DynamicUIHandler.GetDefaultTextSize(this) * 1.5f);
        et_player_name.setTextSize(DynamicUIHandler.GetDefaultTextSize(this) );
        tvQuickGameInstruction.setTextSize(DynamicUIHandler.GetDefaultTextSize(this) );
        tvInvitePlayersInstruction.setTextSize(DynamicUIHandler.GetDefaultTextSize(this) );
        tvGoogleSignIn.setTextSize(DynamicUIHandler.GetDefaultTextSize(this) * 1.5f);
        tvGold.setTextSize(DynamicUIHandler.GetDefaultTextSize(this) * 1.0f);
        tvGold1.setTextSize(DynamicUIHandler.GetDefaultTextSize(this) * 1.0f);

        // Both coin icons are squares 0.7 times the header image size, so they scale with the gold
        // text beside them.
        ivCoin.getLayoutParams().width=(int)(DynamicUIHandler.GetHeaderImageSize(this) * 0.7f);
        ivCoin.getLayoutParams().height=(int)(DynamicUIHandler.GetHeaderImageSize(this) * 0.7f);
        ivCoin1.getLayoutParams().width=(int)(DynamicUIHandler.GetHeaderImageSize(this) * 0.7f);
        ivCoin1.getLayoutParams().height=(int)(DynamicUIHandler.GetHeaderImageSize(this) * 0.7f);

        // A press gives the label focus, and returning false leaves the event unconsumed so the
        // click listener still fires.
        tvGoogleSignIn.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction()==MotionEvent.ACTION_DOWN)
                {
                    tvGoogleSignIn.requestFocus();
                }
                return false;
            }
        });

        tvGoogleSignIn.setText(Html.fromHtml("Google Sign In<br><small>You must be signed in to be able to play online-multiplayer</small><br><br><br><br>Signing In. Please Wait..."));

        Typeface custom_font = Typeface.createFromAsset(getAssets(),  "OpenSansRegular.ttf");
        txt_player_name.setTypeface(custom_font, Typeface.BOLD);
        tvSignedInAs.setTypeface(custom_font, Typeface.BOLD);
        et_player_name.setTypeface(custom_font, Typeface.BOLD);

        btnQuickGame.setOnClickListener(this);
        btnInvitePlayers.setOnClickListener(this);
        btnSignOut.setOnClickListener(this);

        // Sign-in is attempted only with a connected network, with auto sign-in limited to one
        // attempt. Without a network the screen goes back to HomeScreen. finish() does not stop
        // onCreate, so the lines below still run.
        if(Is_Network_Available(this)) {
            getGameHelper().setMaxAutoSignInAttempts(1);
            getGameHelper().beginUserInitiatedSignIn();
        }
        else
        {
            Toast.makeText(this, "Please check your internet connection!", Toast.LENGTH_SHORT).show();
            onBackPressed();
        }

        // Fills the name field with the last name saved by onClick, or leaves it empty on first
        // use.
        SharedPreferences preferences = getSharedPreferences("sound", Context.MODE_PRIVATE);
        String player_name = preferences.getString("player_name", "");
        et_player_name.setText(player_name);

        // The header shows the short balance form, while this dialog gives the exact balance with
        // thousands separators.
        llGold.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MessageBox.Show(OnlineMultiplayerOptions.this, "Tip: Earn gold by playing offline (single player, wifi multiplayer).",
                        "You Have: " + getCommaSeparatedValue(getSavedGold()) + " Gold", null);
            }
        });
    }

    /**
     * Short form of a balance. Values below 1000 are shown as they are. Otherwise the value is
     * divided by the matching power of 1000 and given two decimals, for example 1500 becomes "1.50
     * K" and 2500000 becomes "2.50 M". The decimal separator follows the device locale.
     */
    private String goldIntToString(long gold)
    {
        if(gold < 1000)
            return gold + "";
        else if(gold < 1000000)
            return String.format(Locale.getDefault(), "%.2f", gold / 1000.0) + " K";
        else if(gold < 1000000000)
            return String.format(Locale.getDefault(), "%.2f", gold / 1000000.0) + " M";
        else
            return String.format(Locale.getDefault(), "%.2f", gold / 1000000000.0) + " B";
    }

    /**
     * Builds the string from the rightmost digit and puts a comma before every third digit unless
     * that digit is the first. For example, 1234567 gives "1,234,567", and 123456 gives "123,456"
     * with no leading comma.
     */
    private String getCommaSeparatedValue(long gold)
    {
        String sValue = gold + "";
        String sReturnValue = "";

        char []cValues = sValue.toCharArray();
        int count = 0;
        for(int i=cValues.length-1;i>=0;i--)
        {
            sReturnValue = cValues[i] + sReturnValue;
            if(++count==3 && i>0)
            {
                sReturnValue = "," + sReturnValue;
                count=0;
            }
        }

        return sReturnValue;
    }

    private void addGold(long gold)
    {
        AshtaChammaDB.addGold(getApplicationContext(), gold);
    }

    private long getSavedGold()
    {
        return AshtaChammaDB.getGold(getApplicationContext());
    }

    private static Random random = new Random();

    private String[] randomNames = {
            "Ashok","Jyoti","Puneet","Payal","Aayan",
            "John","Emma","Jack","Aadeeb","Aatma", "Abhay",
            "Abhinav", "Adarsh", "Aditya", "Ajay", "Ajit",
            "Akshay", "Aman", "Amar", "Ambika", "Amit",
            "Amrit", "Anil", "Arjun", "Arun", "Ashish",
            "Ashok", "Badri", "Balbir", "Baldev", "Balraj",
            "Bansi", "Bhagat", "Bharat", "Birbal", "Braj", "Charan",
            "Deepak", "Devi", "Dharam", "Durga", "Ganga", "Ghulam", "Girja",
            "Gokul", "Gopal", "Gotum", "Gurdas", "Gyan", "Hardev", "Hari",
            "Kalyan", "Karan", "Kashi", "Kiran", "Madan", "Manik", "Mayur",
            "Mohan", "Moti"
    };
    @Override
    public void onConnectionFailed(ConnectionResult result) {
        Log.v("onConnectionFailed", "onConnectionFailed");
        tvGoogleSignIn.setVisibility(View.VISIBLE);
        tvSignedInAs.setVisibility(View.GONE);
        if (mResolvingConnectionFailure) {
            // already resolving
            return;
        }

        // if the sign-in button was clicked or if auto sign-in is enabled,
        // launch the sign-in flow
        if (mSignInClicked || mAutoStartSignInFlow) {
            // The flags are cleared before the attempt so a repeat failure does not launch the
            // same flow again.
            mAutoStartSignInFlow = false;
            mSignInClicked = false;
            mResolvingConnectionFailure = true;

            tvGoogleSignIn.setText(Html.fromHtml("Google Sign In<br><small>You must be signed in to be able to play online-multiplayer</small><br><br><br><br>Tap Here to Sign In !"));
            tvGoogleSignIn.setOnClickListener(signInClickListener);

            // Attempt to resolve the connection failure using BaseGameUtils.
            if (!BaseGameUtils.resolveConnectionFailure(this,
                    mGoogleApiClient, result,
                    RC_SIGN_IN, getString(R.string.signin_other_error))) {
                // No resolution was started, so the guard is lowered and a later failure may try
                // again.
                mResolvingConnectionFailure = false;
            }
        }
    }

    /**
     * Retries sign-in from the label. It detaches itself first so repeated taps cannot start
     * overlapping attempts, and failure, suspension or sign-out attach it again.
     */
    private View.OnClickListener signInClickListener=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            tvGoogleSignIn.setOnClickListener(null);
            tvGoogleSignIn.setText(Html.fromHtml("Google Sign In<br><small>You must be signed in to be able to play online-multiplayer</small><br><br><br><br>Signing In. Please Wait..."));
            getGameHelper().beginUserInitiatedSignIn();
        }
    };

    @Override
    public void onConnected(Bundle arg0) {
        Log.v("Connected", "Connected");
        tvGoogleSignIn.setOnClickListener(null);
        tvGoogleSignIn.setText(Html.fromHtml("Google Sign In<br><small>You must be signed in to be able to play online-multiplayer</small><br><br><br><br>You Are Already Signed In !"));
        llSignOut.setVisibility(View.VISIBLE);
        tvGoogleSignIn.setVisibility(View.GONE);
        }

    @Override
    public void onConnectionSuspended(int arg0) {
        Log.v("onConnectionSuspended","onConnectionSuspended");
        tvGoogleSignIn.setText(Html.fromHtml("Google Sign In<br><small>You must be signed in to be able to play online-multiplayer</small><br><br><br><br>Tap Here to Sign In !"));
        tvGoogleSignIn.setOnClickListener(signInClickListener);
        tvGoogleSignIn.setVisibility(View.VISIBLE);
        tvSignedInAs.setVisibility(View.GONE);
    }

    @Override
    public void onResume() {
        super.onResume();
        initializeSounds();
        tvGold.setText(goldIntToString(getSavedGold()));
    }

    @Override
    public void onPause() {
        super.onPause();
        GameSoundManager.stopBackgroundSound();
    }

    public void initializeSounds()
    {

        // Background music defaults to on when the player has never changed the setting.
        SharedPreferences preferences = getSharedPreferences("sound", Context.MODE_PRIVATE);

        boolean background = preferences.getBoolean("background", true);
        if(background)
            GameSoundManager.startBackgroundSound(this);
    }

    @Override
    public void onClick(View v) {
        SharedPreferences preferences = getSharedPreferences("sound", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();

        // Only letters and digits are kept; any other character is dropped and marks the name as
        // invalid. For example, " ab_1 " is trimmed to "ab_1" and saved as "ab1".
        char []c = et_player_name.getText().toString().trim().toCharArray();
        String name = "";
        boolean valid_char_name = true;

        for(int i=0;i<c.length;i++)
        {
            if( !Character.isLetter(c[i]) && !Character.isDigit(c[i]))
            {
                valid_char_name = false;
            }
            else
                name += c[i];
        }

        // The cleaned name is saved even when the click ends in an error, so the field shows it
        // the next time this screen is created.
        editor.putString("player_name", name);
        editor.commit();

        if(v.getId()==R.id.btnQuickGame)
        {
            // 500 gold is the least a quick game needs; that is the bet QuickGameSelectionScreen
            // sets. A name is checked only after the gold test passes.
            if(getSavedGold() < 500)
            {
                MessageBox.Show(
                        this, "You don't have enough gold coins to play online. Play offline to earn more gold and come back later.", "Out of Gold !", null);
            }
            else if(name.length() == 0)
            {
                // An empty result from a non-empty field, such as "!!", gets the
                // invalid-characters message. A field that was blank after trimming gets the
                // enter-name message.
                if(!valid_char_name)
                {
                    et_player_name.setError("Enter Letters Only");
                    Toast.makeText(this, "Enter Your Name with Letters Only", Toast.LENGTH_SHORT).show();
                }
                else {
                    et_player_name.setError("Enter Your Name Here");
                    Toast.makeText(this, "Enter Your Name", Toast.LENGTH_SHORT).show();
                }
                et_player_name.requestFocus();
            }
            else
            {
                et_player_name.setError(null);
                Intent intent=new Intent(getApplicationContext(), QuickGameSelectionScreen.class);
                startActivity(intent);
                finish();
            }
        }
        else if(v.getId()==R.id.btnInvitePlayers)
        {
            Intent intent = new Intent(getApplicationContext(), InviteOnlineMultiplayer.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
            startActivity(intent);
            finish();
        }
        else if(v.getId()==R.id.btnSignOut)
        {
            if(Is_Network_Available(this))
            {
                signOut();
                tvSignedInAs.setVisibility(View.GONE);
                llSignOut.setVisibility(View.GONE);
                tvGoogleSignIn.setVisibility(View.VISIBLE);
                tvGoogleSignIn.setOnClickListener(signInClickListener);
                tvGoogleSignIn.setText(Html.fromHtml("Google Sign In<br><small>You must be signed in to be able to play online-multiplayer</small><br><br><br><br>Tap Here to Sign In !"));
            }
            else
            {
                Toast.makeText(this, "No Internet Connection !", Toast.LENGTH_SHORT).show();
            }
        }
    }

    /**
     * Returns true as soon as any network reported by the system is CONNECTED. A missing service
     * or a null network list counts as offline.
     */
    public static boolean Is_Network_Available(Context context)
    {
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

        if (connMgr != null)
        {
            NetworkInfo[] Network_Info = connMgr.getAllNetworkInfo();
            if (Network_Info != null)
            {
                for (int counter = 0; counter < Network_Info.length; counter++)
                {
                    if (Network_Info[counter].getState() == NetworkInfo.State.CONNECTED)
                        return true;
                }
            }
        }
        return false;
    }

    @Override
    public void onSignInFailed() {
        Log.v("onSignInFailed", "onSignInFailed");
        tvGoogleSignIn.setText(Html.fromHtml("Google Sign In<br><small>You must be signed in to be able to play online-multiplayer</small><br><br><br><br>Tap Here to Sign In !"));
        tvGoogleSignIn.setOnClickListener(signInClickListener);
        llSignOut.setVisibility(View.GONE);
        tvGoogleSignIn.setVisibility(View.VISIBLE);
        tvSignedInAs.setVisibility(View.GONE);
    }

    @Override
    public void onSignInSucceeded() {
        Log.v("onSignInSucceeded", "onSignInSucceeded");
        llSignOut.setVisibility(View.VISIBLE);
        tvGoogleSignIn.setVisibility(View.GONE);
        tvSignedInAs.setVisibility(View.VISIBLE);
    }

    @Override
    public void onBackPressed() {
        Intent intent = new Intent(getApplicationContext(), HomeScreen.class);
        startActivity(intent);
        finish();
    }
}
