/*
 * Plays Wi-Fi games over loopback with real sockets. Host and joiner screens run in one process
 * and share the WiFiServer and WiFiClient singletons and the static seat of
 * WiFiMultiplayerGameplay. In the link-drop and version tests a raw socket plays one side. The
 * network work happens off the main thread, so every wait goes through await.
 */
package com.sellero.ashtachamma.wifimultiplayer;

import static com.sellero.ashtachamma.Ui.board;
import static com.sellero.ashtachamma.Ui.count;
import static com.sellero.ashtachamma.Ui.dialogShowing;
import static com.sellero.ashtachamma.Ui.dialogText;
import static com.sellero.ashtachamma.Ui.idle;
import static com.sellero.ashtachamma.Ui.play;
import static com.sellero.ashtachamma.Ui.status;
import static com.sellero.ashtachamma.Ui.tapDialog;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.view.ViewGroup;

import com.sellero.ashtachamma.Player;
import com.sellero.ashtachamma.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.function.BooleanSupplier;

@RunWith(RobolectricTestRunner.class)
public class WiFiMultiplayerTest {

    @Before
    public void wifiOnThisMachine() throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName("127.0.0.1"));
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        shadowOf(wifi).setConnectionInfo(info);
    }

    @After
    public void closeConnections() {
        // Server and client are singletons that outlive a test, so both are closed to free the
        // port and end their links.
        WiFiServer.getInstance().closeServer();
        if (WiFiClient.getInstance() != null)
            WiFiClient.getInstance().close();
    }

    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        // Each round idles the main looper 50 ms and also sleeps 50 ms so the socket threads can
        // run. After at most 400 rounds, about 20 seconds, the assertion fails with the given
        // text.
        for (int i = 0; i < 400 && !done.getAsBoolean(); i++) {
            idle(50);
            Thread.sleep(50);
        }
        assertTrue(what, done.getAsBoolean());
    }

    private static WiFiMultiplayerHostOrJoin findAndJoinTheFirstGame() throws InterruptedException {
        WiFiMultiplayerHostOrJoin join = Robolectric.buildActivity(WiFiMultiplayerHostOrJoin.class).setup().get();
        join.findViewById(R.id.btnFind).performClick();
        ViewGroup games = join.findViewById(R.id.llGames);
        // The search counts as done once Find is enabled again, and then the first listed game is
        // taken.
        await("the finding finished", () -> join.findViewById(R.id.btnFind).isEnabled());
        games.getChildAt(0).performClick();
        return join;
    }

    @Test
    public void hostAndClientPlayOneGameOverLoopback() throws Exception {
        WiFiMultiplayerHostOrJoin host = Robolectric.buildActivity(WiFiMultiplayerHostOrJoin.class).setup().get();
        host.findViewById(R.id.rbComputers1).performClick();
        host.findViewById(R.id.btnHost).performClick();
        WiFiMultiplayerHostOrJoin join = findAndJoinTheFirstGame();
        await("both started", () -> host.isFinishing() && join.isFinishing());
        assertEquals(Player.RED, WiFiMultiplayerGameplay.thisDevicePlayer);
        // Both screens read the one static seat. The joiner's screen is built while it still says
        // RED, and the seat is switched to BLUE before the host's screen is built.
        Activity client = Robolectric.buildActivity(WiFiMultiplayerGameplay.class).setup().get();
        // The host device's own seat, as its WiFiServer set it there.
        WiFiMultiplayerGameplay.thisDevicePlayer = Player.BLUE;
        Activity game = Robolectric.buildActivity(WiFiMultiplayerGameplay.class).setup().get();

        Set<String> seen = new HashSet<String>();
        // Each of at most 300 rounds plays both humans, lets messages cross, then counts pieces on
        // each start square: BLUE (2,4), GREEN (4,2), RED (2,0). Fewer than four means that colour
        // has moved, GREEN being the computer. The loop stops once all three have moved.
        for (int round = 0; round < 300 && seen.size() < 3; round++) {
            play(game, Player.BLUE);
            play(client, Player.RED);
            idle(50);
            Thread.sleep(50);
            for (Player player : new Player[]{Player.BLUE, Player.GREEN, Player.RED})
                if (count(game, player, player == Player.GREEN ? 4 : 2, player == Player.RED ? 0 : player == Player.GREEN ? 2 : 4) < 4)
                    seen.add(player + " moved");
        }
        assertEquals(3, seen.size());
        await("the same board", () -> board(game).equals(board(client)));

        client.onBackPressed();
        tapDialog(R.id.btnPositive);
        // The host's game keeps leavers in its field "left", read here by reflection.
        await("RED's leaving reached the host", () -> ReflectionHelpers.<Set<Player>>getField(ReflectionHelpers.getField(game, "game"), "left").contains(Player.RED));
        for (int round = 0; round < 100; round++) {
            play(game, Player.BLUE);
            idle(500);
            Thread.sleep(20);
            // After the first 21 rounds the host must never show that it is waiting for RED.
            if (round > 20)
                assertFalse(status(game).equals("Waiting for RED"));
        }
    }

    @Test
    public void aJoinerWhoseLinkDropsIsLeftOutAndTheOthersPlayOn() throws Exception {
        WiFiServer server = WiFiServer.getInstance();
        // The callback returns true for every message. The Wi-Fi lock must be held while serving
        // and released by closeServer.
        assertTrue(server.startServer(RuntimeEnvironment.getApplication(), "game", 3, 0, message -> true));
        WifiManager.WifiLock wifiLock = ReflectionHelpers.getField(server, "wifiLock");
        assertTrue(wifiLock.isHeld());
        Socket green = new Socket("127.0.0.1", WiFiServer.SERVER_PORT);
        StringBuffer greenHeard = new StringBuffer();
        // This thread plays GREEN by hand: it asks to connect and answers each read with connected
        // until game_started has been heard.
        Thread answering = new Thread(() -> {
            try {
                green.getOutputStream().write("connect_player".getBytes());
                byte[] buffer = new byte[1024];
                for (int read; (read = green.getInputStream().read(buffer)) > 0; ) {
                    greenHeard.append(new String(buffer, 0, read));
                    if (greenHeard.indexOf("game_started") < 0)
                        green.getOutputStream().write("connected".getBytes());
                }
            } catch (Exception dropped) {
                // the link is gone
            }
        });
        answering.start();
        await("GREEN seated", () -> greenHeard.indexOf("connect_player_confirmed~GREEN") >= 0);
        List<String> redHeard = new ArrayList<String>();
        WiFiClient.join("127.0.0.1", message -> redHeard.add(String.valueOf(message.obj)));
        await("started", () -> greenHeard.indexOf("game_started") >= 0);
        // GREEN's own move reaches the host, and its link drops before the host confirms it.
        green.getOutputStream().write("move_piece~2~4#$".getBytes());
        // A linger of zero makes close reset the connection, so the host sees a dropped link
        // rather than a left_game.
        green.setSoLinger(true, 0);
        green.close();

        // RED must get both GREEN's move, which the host had before the drop, and word that GREEN
        // left.
        await("RED told", () -> redHeard.contains("move_piece~2~4") && redHeard.contains("left_game~GREEN"));
        server.closeServer();
        assertFalse(wifiLock.isHeld());
    }

    @Test
    public void aJoinerIsToldWhenTheHostLeaves() throws Exception {
        WiFiMultiplayerHostOrJoin host = Robolectric.buildActivity(WiFiMultiplayerHostOrJoin.class).setup().get();
        host.findViewById(R.id.rbHumans3).performClick();
        host.findViewById(R.id.btnHost).performClick();
        WiFiMultiplayerHostOrJoin join = findAndJoinTheFirstGame();
        await("joined", () -> status(join).startsWith("Joined as GREEN") && status(host).startsWith("GREEN"));
        host.onBackPressed();
        await("told", () -> status(join).equals("The host has left the game."));
    }

    @Test
    public void aJoinerOfAnotherVersionIsToldSo() throws Exception {
        // Plays a host of an older version. Each connection gets one read: finding_games is
        // answered with one listed game, and anything else with a seat confirmed under
        // SERVER_CLIENT_VERSION minus one.
        ServerSocket oldHost = new ServerSocket();
        oldHost.setReuseAddress(true);
        oldHost.bind(new InetSocketAddress("127.0.0.1", WiFiServer.SERVER_PORT));
        Thread answering = new Thread(() -> {
            try {
                while (true) {
                    Socket socket = oldHost.accept();
                    byte[] buffer = new byte[64];
                    String asked = new String(buffer, 0, socket.getInputStream().read(buffer));
                    socket.getOutputStream().write((asked.equals("finding_games") ? "game~old~2~0"
                            : "connect_player_confirmed~RED~" + (WiFiServer.SERVER_CLIENT_VERSION - 1)).getBytes());
                }
            } catch (Exception closed) {
                // the test is over
            }
        });
        answering.start();
        try {
            findAndJoinTheFirstGame();
            await("told", () -> dialogShowing());
            assertEquals("Cannot Join", dialogText(R.id.title));
        } finally {
            // Closing frees the port and makes accept throw, which ends the answering thread.
            oldHost.close();
        }
    }
}
