/*
 * Runs WiFiClient against a host the test plays itself on a loopback ServerSocket. The test writes
 * protocol text chunk by chunk and reads back what the client sends. The callback turns each
 * report into "what obj" text, so a test can check that every message was handled exactly once.
 */
package com.sellero.ashtachamma.wifimultiplayer;

import static com.sellero.ashtachamma.Ui.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.Handler;
import android.os.Message;

import com.sellero.ashtachamma.Player;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.ArrayList;
import java.util.List;

/** The client against a host played by the test, which splits and joins its messages. */
@RunWith(RobolectricTestRunner.class)
public class WiFiClientTest {
    /**
     * Bound in the constructor, so each test instance has its own. Reuse-address lets the next
     * test bind the same port just after close frees it.
     */
    private final ServerSocket host = new ServerSocket();
    private final List<String> reported = new ArrayList<String>();
    private Socket socket;

    public WiFiClientTest() throws IOException {
        host.setReuseAddress(true);
        host.bind(new InetSocketAddress("127.0.0.1", WiFiServer.SERVER_PORT));
    }

    @After
    public void close() throws IOException {
        host.close();
    }

    private void send(String text) throws Exception {
        socket.getOutputStream().write(text.getBytes());
        // The pause lets the client read this chunk by itself, so the next send arrives as a
        // separate read.
        Thread.sleep(150);
    }

    /** What the client sent within a short while; empty when it sent nothing. */
    private String answer() throws IOException {
        StringBuilder answer = new StringBuilder();
        InputStream in = socket.getInputStream();
        byte[] buffer = new byte[1024];
        // Reading ends after 400 ms without data, or at end of stream.
        socket.setSoTimeout(400);
        try {
            for (int read; (read = in.read(buffer)) > 0; ) answer.append(new String(buffer, 0, read));
        } catch (SocketTimeoutException e) {
            // nothing more
        }
        return answer.toString();
    }

    private List<String> reports() throws InterruptedException {
        // The pause lets the client receive and pass on its messages, and idling runs the callback
        // that records them.
        Thread.sleep(100);
        idle(0);
        return reported;
    }

    @Test
    public void splitAndJoinedMessagesAreEachHandledOnce() throws Exception {
        WiFiClient client = WiFiClient.join("127.0.0.1", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                reported.add(msg.what + (msg.obj == null ? "" : " " + msg.obj));
                return true;
            }
        });
        socket = host.accept();
        assertEquals("connect_player", answer());
        // The RED seat confirmation, with version 3, is joined to the start of check_connected,
        // whose end comes in the next send. The client answers connected only once the word is
        // whole.
        send("connect_player_confirmed~RED~3check_conn");
        send("ected");
        assertEquals("connected", answer());
        // A second check_connected, game_started and a whole roll_dice command arrive with half of
        // move_piece. The client answers connected and confirms only the whole command.
        send("check_connectedgame_startedroll_dice~true~false~false~true#$move_pi");
        assertEquals("connected" + "confirm#$", answer());
        // The rest of move_piece earns a confirm, but the host's own confirm#$ gets no answer.
        send("ece~2~4#$confirm#$");
        assertEquals("confirm#$", answer());
        send("confirm#$");
        assertEquals("", answer());
        client.sendCommand("roll_dice");
        assertEquals("roll_dice#$", answer());
        assertEquals(List.of(WiFiServer.PLAYER_CONNECTED + " " + Player.RED, "" + WiFiServer.GAME_STARTED,
                WiFiServer.INCOMING_COMMAND + " roll_dice~true~false~false~true",
                WiFiServer.INCOMING_COMMAND + " move_piece~2~4"), reports());

        socket.close();
        assertTrue(reports().contains("" + WiFiServer.PLAYER_DISCONNECTED));
    }

    @Test
    public void aLeaverGoesOnceItsLeavingCameBack() throws Exception {
        WiFiClient client = WiFiClient.join("127.0.0.1", new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                reported.add("" + msg.what);
                return true;
            }
        });
        socket = host.accept();
        answer();
        send("connect_player_confirmed~YELLOW~3game_started");
        client.leave();
        assertEquals("left_game~YELLOW#$", answer());
        send("left_game~YELLOW#$");
        assertEquals("confirm#$", answer());
        // After confirming the echo of its left_game, the client closes its end, which the test
        // reads as end of stream. This closing is not reported as a disconnection.
        assertEquals(-1, socket.getInputStream().read());
        assertTrue(!reports().contains("" + WiFiServer.PLAYER_DISCONNECTED));
    }
}
