/*
 * Plays online games end to end: a quick game against computer players, an invited friend joining
 * by link, seats freed before the start, the bet check, and moves replayed from a room in the
 * Firebase database. In the tests with two devices, both sides run as activities in one process
 * and share one FirebaseDatabase and one AshtaChammaDB balance. Gold checks therefore count both
 * players' bets against the same 1000. Moves travel as "~"-separated strings pushed under
 * rooms/<code>/moves.
 */
package com.sellero.ashtachamma.onlinemultiplayer;

import static com.sellero.ashtachamma.Ui.board;
import static com.sellero.ashtachamma.Ui.count;
import static com.sellero.ashtachamma.Ui.dialogText;
import static com.sellero.ashtachamma.Ui.idle;
import static com.sellero.ashtachamma.Ui.play;
import static com.sellero.ashtachamma.Ui.playToTheEnd;
import static com.sellero.ashtachamma.Ui.status;
import static com.sellero.ashtachamma.Ui.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.sellero.ashtachamma.GameplayScreen;
import com.sellero.ashtachamma.HomeScreen;
import com.sellero.ashtachamma.Player;
import com.sellero.ashtachamma.R;
import com.sellero.ashtachamma.database.AshtaChammaDB;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OnlineGameTest {
    private final Context app = RuntimeEnvironment.getApplication();

    @Test
    public void quickGameAgainstTwoRobotsForItsBet() {
        AshtaChammaDB.addGold(app, 1000);
        QuickGameSelectionScreen selection = Robolectric.buildActivity(QuickGameSelectionScreen.class).setup().get();
        selection.findViewById(R.id.btn_two).performClick();
        Activity game = Robolectric.buildActivity(QuickOnlineMultiplayerGameplay.class,
                shadowOf(selection).getNextStartedActivity()).setup().get();
        // The 500 bet is taken when the game is set up.
        assertEquals(500, AshtaChammaDB.getGold(app));
        // Two opponents make three colours: RED starts with four pieces, and YELLOW has none.
        assertEquals(4, count(game, Player.RED, 2, 0));
        assertEquals(0, count(game, Player.YELLOW, 0, 2));
        // Plays BLUE's turns until the status names GREEN, so the next turn belongs to the
        // computer.
        while (!status(game).startsWith("GREEN"))
            play(game, Player.BLUE);
        assertEquals("GREEN (computer) is playing", status(game));
        // Two computer pauses must be enough for GREEN to throw and move one piece off its start
        // square.
        idle(2 * GameplayScreen.COMPUTER_PAUSE);
        assertEquals(3, count(game, Player.GREEN, 4, 2));

        playToTheEnd(game, Player.BLUE);
        boolean won = dialogText(R.id.message).startsWith("You win!");
        // A win adds 1500 to the 500 left after the bet, giving 2000; a loss leaves 500.
        assertEquals(won ? 500 + 1500 : 500, AshtaChammaDB.getGold(app));
    }

    @Test
    public void anInvitedFriendJoinsTheRoomByLinkAndBothPlayIt() {
        AshtaChammaDB.addGold(app, 1000);
        InviteOnlineMultiplayer invite = Robolectric.buildActivity(InviteOnlineMultiplayer.class).setup().get();
        invite.findViewById(R.id.btnInviteOne).performClick();
        ViewGroup seats = invite.findViewById(R.id.llSeats);
        assertEquals(1, seats.getChildCount());
        seats.getChildAt(0).performClick();
        Intent share = shadowOf(invite).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        String link = share.getStringExtra(Intent.EXTRA_TEXT);
        // The shared text is the invite link: a room number, seat 2, bet 500, the field 1 and a
        // time.
        assertTrue(link, link.matches("game_invite~\\d+~2~500~1~\\d+"));

        Intent open = new Intent(Intent.ACTION_VIEW, Uri.parse(link));
        // The link must resolve to HomeScreen, which reads the invite and, as the link is fresh,
        // starts the join at once.
        assertEquals(HomeScreen.class.getName(), app.getPackageManager().queryIntentActivities(open, 0).get(0).activityInfo.name);
        HomeScreen home = Robolectric.buildActivity(HomeScreen.class, open).setup().get();
        Intent joining = shadowOf(home).getNextStartedActivity();
        assertEquals(2, joining.getIntExtra("player_code", 0));
        Activity friend = Robolectric.buildActivity(QuickOnlineMultiplayerGameplay.class, joining).setup().get();
        idle(0);
        // The creator's game is the activity the invite screen started after the share.
        Activity creator = Robolectric.buildActivity(QuickOnlineMultiplayerGameplay.class,
                shadowOf(invite).getNextStartedActivity()).setup().get();
        idle(0);
        // Each side's 500 bet came out of the shared 1000.
        assertEquals("both bets taken", 0, AshtaChammaDB.getGold(app));

        boolean blueMoved = false, redMoved = false;
        for (int round = 0; round < 40; round++) {
            play(creator, Player.BLUE);
            play(friend, Player.RED);
            // After each round, room updates get 100 ms to reach the other side, and both boards,
            // with their last throws, must match square for square.
            idle(100);
            assertEquals(board(creator), board(friend));
            // A captured piece goes back to its start, so each side's first move counts.
            blueMoved |= count(creator, Player.BLUE, 2, 4) < 4;
            redMoved |= count(creator, Player.RED, 2, 0) < 4;
        }
        assertTrue(blueMoved && redMoved);
    }

    /**
     * Opens the game the way the invite link does, with the room and seat as extras, and lets it
     * register with the room.
     */
    private Activity join(int room, int seat) {
        Activity friend = Robolectric.buildActivity(QuickOnlineMultiplayerGameplay.class, new Intent(app,
                QuickOnlineMultiplayerGameplay.class).putExtra("room_code", room).putExtra("player_code", seat))
                .setup().get();
        idle(0);
        return friend;
    }

    @Test
    public void aSeatLeftBeforeTheStartIsFreedAndTheRoomWaitsForIt() {
        AshtaChammaDB.addGold(app, 1000);
        // Two opponents make three seats, hence "Joined: 2 of 3" below.
        QuickOnlineMultiplayerGameplay.opponentsCount = 2;
        InviteOnlineMultiplayer invite = Robolectric.buildActivity(InviteOnlineMultiplayer.class).setup().get();
        invite.findViewById(R.id.btnInviteTwo).performClick();
        ((ViewGroup) invite.findViewById(R.id.llSeats)).getChildAt(0).performClick();
        // The room number is field 1 of the shared link, split on "~".
        int room = Integer.parseInt(shadowOf(invite).getNextStartedActivity().getStringExtra(Intent.EXTRA_TEXT).split("~")[1]);
        // Seat 2 leaves after confirming; seat 3 then joins, and the count shows the creator plus
        // seat 3, so seat 2 was freed.
        join(room, 2).onBackPressed();
        tapDialog(R.id.btnPositive);
        Activity third = join(room, 3);
        assertEquals("Joined: 2 of 3", ((TextView) invite.findViewById(R.id.tvStatus)).getText().toString());
        // After the creator leaves the invite screen, seat 3 must keep waiting when seat 2
        // rejoins, and nobody pays until the game starts.
        invite.onBackPressed();
        join(room, 2);
        assertEquals("Waiting for the other players...", status(third));
        assertEquals("no bet taken", 1000, AshtaChammaDB.getGold(app));
    }

    @Test
    public void anInviteNeedsTheBet() {
        // No gold is added here, so the invite is refused with "Out of Gold !" and no seats are
        // listed.
        InviteOnlineMultiplayer invite = Robolectric.buildActivity(InviteOnlineMultiplayer.class).setup().get();
        invite.findViewById(R.id.btnInviteTwo).performClick();
        assertEquals("Out of Gold !", dialogText(R.id.title));
        assertEquals(0, ((ViewGroup) invite.findViewById(R.id.llSeats)).getChildCount());
    }

    @Test
    public void roomMovesApplyInTheOrderTheyWerePushed() {
        // The room is written before any activity exists, so seat 2 must catch up from the stored
        // moves when it joins.
        DatabaseReference room = FirebaseDatabase.getInstance().getReference("rooms").child("77");
        room.child("players").child("1").setValue("Asha");
        room.child("moves").push().setValue("roll_dice~true~true~false~false");
        room.child("moves").push().setValue("move_piece~2~4");
        // One opponent means seats 1 and 2; seat 1 is already filled by the players entry above.
        QuickOnlineMultiplayerGameplay.opponentsCount = 1;
        Activity seat2 = join(77, 2);
        // After replaying the first throw and move, one BLUE piece stands on (4, 4) and it is
        // RED's turn to throw.
        assertEquals(1, count(seat2, Player.BLUE, 4, 4));
        assertEquals("RED: tap Throw", status(seat2));
        room.child("moves").push().setValue("roll_dice~false~false~false~false");
        room.child("moves").push().setValue("move_piece~2~0");
        room.child("moves").push().setValue("roll_dice~true~false~false~false");
        room.child("moves").push().setValue("move_piece~2~0");
        // Firebase push keys sort in push order; the squares expected below hold only if each
        // move_piece follows the throw pushed just before it, leaving one RED piece on (2, 4) and
        // one on (1, 0).
        idle(0);
        assertEquals(1, count(seat2, Player.RED, 2, 4));
        assertEquals(1, count(seat2, Player.RED, 1, 0));
        assertEquals("Waiting for BLUE", status(seat2));
    }
}
