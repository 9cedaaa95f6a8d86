/*
 * Drives HomeScreen under Robolectric and checks what a user sees and what gets stored: the gold
 * header and its tip, moving gold out of the "sound" preferences into AshtaChammaDB, the sound
 * toggles, the tutorial pages, the lucky wheel, the share and rate links, the leaderboard sign-in,
 * invite links and the back button. Each test seeds gold or preferences first, then builds the
 * activity, because the screen reads them when it is set up. Dialog checks go through Ui, which
 * reads the dialog Robolectric recorded last, so the dialog under test must be the most recently
 * shown one.
 */
package com.sellero.ashtachamma;

import static com.sellero.ashtachamma.Ui.dialog;
import static com.sellero.ashtachamma.Ui.dialogText;
import static com.sellero.ashtachamma.Ui.idle;
import static com.sellero.ashtachamma.Ui.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ResolveInfo;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.games.Games;
import com.sellero.ashtachamma.database.AshtaChammaDB;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class HomeScreenTest {
    /**
     * Three hours in milliseconds, 3 × 60 × 60 × 1000 = 10,800,000, the wait the free-spin
     * countdown starts from, as the "02:59:" check below shows.
     */
    private static final long THREE_HOURS = 3 * 60 * 60 * 1000L;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Mode 0 is Context.MODE_PRIVATE; the tests use this file for the keys "gold", "background",
     * "effects" and "last_spin".
     */
    private final SharedPreferences sound = app.getSharedPreferences("sound", 0);

    /**
     * Clears any signed-in account before each test so the leaderboard tests start signed out;
     * tests that need an account call GoogleApiClient.signIn themselves.
     */
    @Before
    public void signedOut() {
        GoogleApiClient.signOutAccount();
    }

    private HomeScreen start() {
        return start(new Intent(app, HomeScreen.class));
    }

    /**
     * setup() takes the activity through create, start and resume, and idle(0) then runs every
     * task already due on the main looper without moving its clock, so posted dialogs exist before
     * the assertions.
     */
    private HomeScreen start(Intent intent) {
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, intent).setup().get();
        idle(0);
        return home;
    }

    /**
     * Throws ClassCastException if the view is not a TextView, and NullPointerException if the id
     * is not in the activity's layout.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Returns the resource id the ImageView's current drawable was created from, so a toggle's
     * state can be checked by its icon.
     */
    private static int imageOf(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void headerShowsGoldShortAndTheTipShowsItInFull() {
        // 1500 gold is shown shortened with two decimals in the header, "1.50 K", while the tip
        // opened by tapping llGold spells it out with a thousands separator.
        AshtaChammaDB.addGold(app, 1500);
        HomeScreen home = start();
        assertEquals("1.50 K", text(home, R.id.tvGold));
        home.findViewById(R.id.llGold).performClick();
        assertEquals("You Have: 1,500 Gold", dialogText(R.id.title));
    }

    @Test
    public void goldFormatsByMagnitude() {
        // Each pair shows one range: 999 stays whole, 2000 becomes "2 K" with no decimals,
        // 1,234,567 becomes "1.23 M", and 3,000,000,000, which is past the int range and so needs
        // long, becomes "3 B".
        long[] amounts = {999, 2000, 1234567, 3000000000L};
        String[] shown = {"999", "2 K", "1.23 M", "3 B"};
        for (int i = 0; i < amounts.length; i++) {
            // Adds only the difference, so the total equals the target; for example 999 in the
            // store plus 1001 gives 2000. A new activity is started for each amount so the header
            // is drawn from the new total.
            AshtaChammaDB.addGold(app, amounts[i] - AshtaChammaDB.getGold(app));
            assertEquals(shown[i], text(start(), R.id.tvGold));
        }
    }

    @Test
    public void oldGoldMovesIntoTheDatabaseOnce() {
        sound.edit().putLong("gold", 700).commit();
        // pause().resume() runs onResume a second time; if the move repeated, the database would
        // hold 1400 instead of 700.
        Robolectric.buildActivity(HomeScreen.class).setup().pause().resume();
        assertEquals(700, AshtaChammaDB.getGold(app));
        assertEquals(0, sound.getLong("gold", -1));
    }

    @Test
    public void tamperedOldGoldIsRefused() {
        // The test expects a stored value of 1,000,001 to be refused: a tamper message is shown,
        // nothing is credited, and the old key is still reset to 0.
        sound.edit().putLong("gold", 1000001).commit();
        HomeScreen home = start();
        assertTrue(dialogText(R.id.message).startsWith("You have tampered the score"));
        assertEquals(0, AshtaChammaDB.getGold(app));
        assertEquals(0, sound.getLong("gold", -1));
        assertEquals("0", text(home, R.id.tvGold));
    }

    /**
     * Reads GameSoundManager's private static player by reflection; null means no background
     * player exists, which is how muting shows up here.
     */
    private static MediaPlayer music() {
        return ReflectionHelpers.getStaticField(GameSoundManager.class, "backgroundPlayer");
    }

    @Test
    public void soundTogglesAreRememberedAndMusicFollowsThem() {
        // Gives every data source a 1000 ms duration and no preparation delay, so
        // ShadowMediaPlayer can prepare the background music.
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        HomeScreen home = start();
        assertTrue(music().isPlaying());
        // Muting the music releases the player rather than pausing it, and both switches are
        // written to the "sound" preferences as false.
        home.findViewById(R.id.iv_mute).performClick();
        home.findViewById(R.id.iv_mute_effects).performClick();
        assertNull(music());
        assertFalse(sound.getBoolean("background", true));
        assertFalse(sound.getBoolean("effects", true));

        // A second activity must read both flags back when it is set up: muted icons, and no
        // player is created.
        HomeScreen again = start();
        assertEquals(R.drawable.ic_music_muted, imageOf(again, R.id.iv_mute));
        assertEquals(R.drawable.ic_effect_muted, imageOf(again, R.id.iv_mute_effects));
        assertNull(music());
        // Unmuting must create and start a new player and switch the icon back.
        again.findViewById(R.id.iv_mute).performClick();
        assertTrue(music().isPlaying());
        assertEquals(R.drawable.ic_music_unmuted, imageOf(again, R.id.iv_mute));
    }

    @Test
    public void tutorialPagesWithBackNextAndSkip() {
        HomeScreen home = start();
        View tutorial = home.findViewById(R.id.rlTutorial);
        ViewFlipper flipper = home.findViewById(R.id.flipper);
        Button back = home.findViewById(R.id.btnTutorialBack);
        Button next = home.findViewById(R.id.btnTutorialNext);
        home.findViewById(R.id.btn_how_to_play).performClick();
        assertEquals(View.VISIBLE, tutorial.getVisibility());
        assertFalse(back.isEnabled());
        // With N pages this clicks Next N − 1 times, ending on the last index N − 1, where Next is
        // disabled; one Back then shows N − 2.
        for (int page = 1; page < flipper.getChildCount(); page++) {
            next.performClick();
            assertEquals(page, flipper.getDisplayedChild());
        }
        assertFalse(next.isEnabled());
        back.performClick();
        assertEquals(flipper.getChildCount() - 2, flipper.getDisplayedChild());
        assertTrue(next.isEnabled());
        home.findViewById(R.id.btnTutorialSkip).performClick();
        assertEquals(View.GONE, tutorial.getVisibility());
    }

    /**
     * Expects the wheel to be already spinning, shown by the button reading "Stop". Stopping
     * disables the button while the wheel slows down, and the 6000 ms idle must be long enough for
     * it to settle and enable the button again.
     */
    private static void spinAndStop(HomeScreen home) {
        Button spin = home.findViewById(R.id.btnSpinWheel);
        assertEquals("Stop", spin.getText().toString());
        idle(500);
        spin.performClick();
        assertFalse(spin.isEnabled());
        idle(6000);
        assertTrue(spin.isEnabled());
    }

    /**
     * The prize amounts these tests accept as a result of one spin.
     */
    private static final java.util.List<Long> PRIZES = java.util.Arrays.asList(100L, 200L, 500L, 1000L, 2000L);

    @Test
    public void freeSpinCreditsThePrizeAndStartsTheCountdown() {
        HomeScreen home = start();
        // With no "last_spin" stored the free spin is available, so opening the wheel offers "Free
        // Spin".
        home.findViewById(R.id.ivSpin).performClick();
        assertEquals("Free Spin", text(home, R.id.btnSpinWheel));
        home.findViewById(R.id.btnSpinWheel).performClick();
        spinAndStop(home);
        // The whole prize is credited to a balance that started at 0, so the stored gold must
        // equal the number shown on the wheel.
        long prize = Long.parseLong(text(home, R.id.tvSpinWinGold));
        assertTrue(PRIZES.contains(prize));
        assertEquals(prize, AshtaChammaDB.getGold(app));
        // After one second the countdown must have ticked below three hours, and the button must
        // offer the paid spin instead.
        idle(1000);
        assertTrue(text(home, R.id.tvNextSpinIn).startsWith("Next Free Spin In 02:59:"));
        assertEquals("Spin (-500 Gold)", text(home, R.id.btnSpinWheel));
    }

    @Test
    public void paidSpinAsksAndCostsFiveHundred() {
        // A spin taken just now keeps the free spin unavailable, so tapping the button asks to
        // pay.
        sound.edit().putLong("last_spin", System.currentTimeMillis()).commit();
        AshtaChammaDB.addGold(app, 600);
        HomeScreen home = start();
        home.findViewById(R.id.btnSpinWheel).performClick();
        tapDialog(R.id.btnPositive);
        spinAndStop(home);
        long prize = Long.parseLong(text(home, R.id.tvSpinWinGold));
        assertTrue(PRIZES.contains(prize));
        // The cost comes off before the prize is added; for example, a 200 prize leaves 600 − 500
        // + 200 = 300.
        assertEquals(600 - 500 + prize, AshtaChammaDB.getGold(app));
    }

    @Test
    public void paidSpinNeedsFiveHundredGold() {
        // The last spin was 2 h 59 min ago, still one minute short of a free spin, and 499 is one
        // gold under the cost, so the spin is refused with a toast and nothing changes.
        sound.edit().putLong("last_spin", System.currentTimeMillis() - THREE_HOURS + 60000).commit();
        AshtaChammaDB.addGold(app, 499);
        HomeScreen home = start();
        home.findViewById(R.id.btnSpinWheel).performClick();
        assertEquals("Not Enough Gold", ShadowToast.getTextOfLatestToast());
        assertEquals("Spin (-500 Gold)", text(home, R.id.btnSpinWheel));
        assertEquals(499, AshtaChammaDB.getGold(app));
    }

    @Test
    public void shareSendsTextAndRateUsNeedsAMarket() {
        HomeScreen home = start();
        home.findViewById(R.id.ivShare).performClick();
        Intent share = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("id=com.sellero.ashtachamma"));

        home.findViewById(R.id.ivRateUs).performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.sellero.ashtachamma"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new android.content.pm.ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(market, store);
        home.findViewById(R.id.ivRateUs).performClick();
        assertEquals(market.getData(), shadowOf(home).getNextStartedActivity().getData());
    }

    @Test
    public void leaderboardSignsInSubmitsTheGoldAndOpens() {
        AshtaChammaDB.addGold(app, 1234);
        HomeScreen home = start();
        // Nothing is started at launch while signed out, so the sign-in intent below comes from
        // the tap alone.
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        home.findViewById(R.id.ivLeaderboard).performClick();
        idle(0);
        // The sign-in resolution is started for a result with request code 1002; the leaderboard
        // uses 1001.
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(ConnectionResult.ACTION_SIGN_IN, signIn.intent.getAction());
        assertEquals(1002, signIn.requestCode);

        GoogleApiClient.signIn("player");
        // A RESULT_OK sign-in result must lead, within a second, to the leaderboard being opened
        // with the current gold submitted as its score.
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_OK, null);
        idle(1000);
        ShadowActivity.IntentForResult board = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(1001, board.requestCode);
        assertEquals(Games.LeaderboardsApi.ACTION_VIEW_LEADERBOARD, board.intent.getAction());
        assertEquals(1234, board.intent.getLongExtra("score", -1));
    }

    @Test
    public void aCancelledSignInIsNotAskedAgainOnResume() {
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        HomeScreen home = controller.get();
        home.findViewById(R.id.ivLeaderboard).performClick();
        idle(0);
        ShadowActivity.IntentForResult signIn = shadowOf(home).getNextStartedActivityForResult();
        // Pausing before the result arrives matches the platform, where the result is delivered
        // before onResume; the test expects a cancelled sign-in not to be started again on that
        // resume.
        controller.pause();
        shadowOf(home).receiveResult(signIn.intent, Activity.RESULT_CANCELED, null);
        controller.resume();
        idle(1000);
        assertNull(shadowOf(home).getNextStartedActivityForResult());
    }

    @Test
    public void backgroundConnectionOnlySubmitsTheGold() {
        // Signed in before the screen starts, the connection made at startup submits the gold but
        // opens nothing; the score is read back from the richest leaderboard.
        GoogleApiClient.signIn("player");
        AshtaChammaDB.addGold(app, 4321);
        ActivityController<HomeScreen> controller = Robolectric.buildActivity(HomeScreen.class).setup();
        idle(0);
        HomeScreen home = controller.get();
        assertNull(shadowOf(home).getNextStartedActivityForResult());
        String board = app.getString(R.string.leaderboard_richest);
        assertEquals(4321, Games.Leaderboards.getLeaderboardIntent(null, board).getLongExtra("score", -1));

        // Takes the client created at startup by reflection; after pause and resume that first
        // client must be disconnected.
        GoogleApiClient first = ReflectionHelpers.getField(home, "mGoogleApiClient");
        assertTrue(first.isConnected());
        controller.pause().resume();
        idle(0);
        assertFalse(first.isConnected());
    }

    @Test
    public void aConnectionErrorClosesItsOwnMessageAndNoLaterOne() {
        HomeScreen home = start();
        home.findViewById(R.id.ivLeaderboard).performClick();
        // Error code 7 has no specific message, so the generic "unknown error" message is
        // expected.
        home.onConnectionFailed(new ConnectionResult(7, null));
        assertTrue(dialogText(R.id.message).startsWith("An unknown error occurred while connecting"));
        // The error message is meant to close itself; after it has gone, the gold tip opened next
        // must still be showing two seconds later.
        idle(1000);
        home.findViewById(R.id.llGold).performClick();
        idle(2000);
        assertTrue(Ui.dialogShowing());
        assertEquals("You Have: 0 Gold", dialogText(R.id.title));
    }

    @Test
    public void inviteLinkIsRefusedWithoutTheBet() {
        AshtaChammaDB.addGold(app, 499);
        // The invite data is "~"-separated; the room code 1234 and seat 2 come back as the join
        // extras below, and 500 is the bet shown in the dialog title.
        Intent invite = new Intent(app, HomeScreen.class)
                .setData(Uri.parse("game_invite~1234~2~500~1~" + System.currentTimeMillis()));
        // 499 gold is one short of the 500 bet, so a refusal dialog is shown and the activity
        // stays open.
        HomeScreen home = start(invite);
        assertEquals("You don't have enough gold to play this game.", dialogText(R.id.message));
        assertEquals("Bet Gold: 500", dialogText(R.id.title));
        assertFalse(home.isFinishing());
    }

    @Test
    public void anInviteOlderThanAnHourIsJoinedAfterAConfirm() {
        AshtaChammaDB.addGold(app, 500);
        // The invite's last field is a time in milliseconds; two hours old, it needs a confirm
        // before anything is started.
        long twoHoursAgo = System.currentTimeMillis() - 2 * 60 * 60 * 1000L;
        HomeScreen home = start(new Intent(app, HomeScreen.class)
                .setData(Uri.parse("game_invite~1234~2~500~1~" + twoHoursAgo)));
        assertNull(shadowOf(home).getNextStartedActivity());
        assertEquals("Confirm !", dialogText(R.id.title));
        tapDialog(R.id.btnPositive);
        // Confirming starts the game with the room and seat from the link and finishes HomeScreen.
        Intent join = shadowOf(home).getNextStartedActivity();
        assertEquals(1234, join.getIntExtra("room_code", 0));
        assertEquals(2, join.getIntExtra("player_code", 0));
        assertTrue(home.isFinishing());
    }

    @Test
    public void backClosesTheWheelThenTheTutorialThenExitsOnASecondTap() {
        HomeScreen home = start();
        home.findViewById(R.id.ivSpin).performClick();
        home.findViewById(R.id.btn_how_to_play).performClick();
        // Back closes open panels from the top down: first the wheel, then the tutorial; only then
        // does it ask for a second tap to exit.
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.rlSpinWheel).getVisibility());
        assertEquals(View.VISIBLE, home.findViewById(R.id.rlTutorial).getVisibility());
        home.onBackPressed();
        assertEquals(View.GONE, home.findViewById(R.id.rlTutorial).getVisibility());
        home.onBackPressed();
        assertEquals("Double Tap 'Back' Button to Exit!", ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }
}
