package com.sellero.ashtachamma.wifimultiplayer;

import android.content.Context;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Message;
import android.text.format.Formatter;

import com.sellero.ashtachamma.Player;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The client side of WiFiServer's protocol, one connection to a host at a time. It reports to its
 * callback with WiFiServer's codes: PLAYER_CONNECTED (obj: this device's colour), GAME_STARTED,
 * INCOMING_COMMAND (obj: the command) and PLAYER_DISCONNECTED (the host is gone), and with
 * VERSION_MISMATCH (arg1: the host's version).
 */
public class WiFiClient extends Thread {
    public static final int GAME_FOUND = 201;
    public static final int FINDING_FINISHED = 202;
    public static final int VERSION_MISMATCH = 203;
    private static final Pattern CONFIRMED = Pattern.compile("connect_player_confirmed~([A-Z]+)~(\\d+)");

    private static WiFiClient wifiClient = null;
    private final String address;
    private Handler handler;
    private Socket socket;
    private volatile boolean keepConnected = true;
    private boolean started = false;
    private Player player = null;
    private String waitingCommand = null;
    private final StringBuilder pendingData = new StringBuilder();

    private WiFiClient(String address, Handler handler) {
        this.address = address;
        this.handler = handler;
    }

    public static WiFiClient getInstance() {
        return wifiClient;
    }

    /**
     * Connects to the game hosted at that address and asks for a seat.
     */
    public static WiFiClient join(String address, Handler.Callback callback) {
        if (wifiClient != null)
            wifiClient.close();
        wifiClient = new WiFiClient(address, new Handler(callback));
        wifiClient.start();
        return wifiClient;
    }

    public void setClientCallback(Handler.Callback callback) {
        handler = new Handler(callback);
    }

    /**
     * Sends the command with the answer to the host's next command, or on its own when the host
     * sends nothing.
     */
    public synchronized void sendCommand(String command) {
        waitingCommand = command;
    }

    /**
     * Tells the others that this device's player left; the connection closes once the host has
     * passed that on.
     */
    public void leave() {
        if (started && player != null && keepConnected) {
            sendCommand("left_game~" + player);
        } else {
            close();
        }
    }

    public void close() {
        keepConnected = false;
        try {
            if (socket != null)
                socket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        try {
            socket = new Socket();
            socket.connect(new InetSocketAddress(address, WiFiServer.SERVER_PORT), 3000);
            socket.setSoTimeout(100);
            InputStream in = socket.getInputStream();
            OutputStream out = socket.getOutputStream();
            out.write("connect_player".getBytes());
            byte[] buffer = new byte[1024];
            while (keepConnected) {
                int read;
                try {
                    read = in.read(buffer);
                } catch (SocketTimeoutException e) {
                    read = 0;
                }
                if (read < 0)
                    break;
                if (read > 0) {
                    received(new String(buffer, 0, read), out);
                } else if (started) {
                    String command = takeWaitingCommand();
                    if (command != null)
                        out.write((command + "#$").getBytes());
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (keepConnected)
            handler.sendEmptyMessage(WiFiServer.PLAYER_DISCONNECTED);
        close();
    }

    private synchronized String takeWaitingCommand() {
        String command = waitingCommand;
        waitingCommand = null;
        return command;
    }

    /**
     * Handles what arrived, which may hold several messages or end inside one. Before the game
     * the messages have no terminator; in the game each command ends with "#$" and is answered at
     * once, a "confirm#$" never.
     */
    private void received(String data, OutputStream out) throws IOException {
        pendingData.append(data);
        while (keepConnected) {
            String text = pendingData.toString();
            Matcher confirmed = CONFIRMED.matcher(text);
            int used;
            if (started) {
                int end = text.indexOf("#$");
                if (end < 0)
                    return;
                used = end + 2;
                String command = text.substring(0, end);
                if (!command.equals("confirm")) {
                    Message message = handler.obtainMessage(WiFiServer.INCOMING_COMMAND, command);
                    handler.sendMessage(message);
                    String answer = takeWaitingCommand();
                    out.write((answer != null ? answer + "#$" : "confirm#$").getBytes());
                    // This device's own leaving came back, so every device knows of it.
                    if (command.equals("left_game~" + player))
                        keepConnected = false;
                }
            } else if (text.startsWith("check_connected")) {
                used = "check_connected".length();
                out.write("connected".getBytes());
            } else if (text.startsWith("game_started")) {
                used = "game_started".length();
                started = true;
                handler.sendEmptyMessage(WiFiServer.GAME_STARTED);
            } else if (confirmed.lookingAt()) {
                used = confirmed.end();
                int version = Integer.parseInt(confirmed.group(2));
                if (version != WiFiServer.SERVER_CLIENT_VERSION) {
                    keepConnected = false;
                    handler.sendMessage(handler.obtainMessage(VERSION_MISMATCH, version, 0));
                } else {
                    player = Player.valueOf(confirmed.group(1));
                    handler.sendMessage(handler.obtainMessage(WiFiServer.PLAYER_CONNECTED, player));
                }
            } else {
                return;
            }
            pendingData.delete(0, used);
        }
    }

    /**
     * Asks every address of this device's /24 network for a game. Each answer goes to the
     * callback as GAME_FOUND with obj {address, "game~name~humans~computers"}; FINDING_FINISHED
     * follows the last.
     */
    public static void findGames(Context context, Handler.Callback callback) {
        final Handler handler = new Handler(callback);
        WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
        final String network = ip.substring(0, ip.lastIndexOf('.') + 1);
        new Thread() {
            @Override
            public void run() {
                ExecutorService pool = Executors.newFixedThreadPool(32);
                for (int i = 1; i < 255; i++) {
                    final String address = network + i;
                    pool.execute(new Runnable() {
                        @Override
                        public void run() {
                            String answer = askForGame(address);
                            if (answer != null)
                                handler.sendMessage(handler.obtainMessage(GAME_FOUND, new String[]{address, answer}));
                        }
                    });
                }
                pool.shutdown();
                try {
                    pool.awaitTermination(60, TimeUnit.SECONDS);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(FINDING_FINISHED);
            }
        }.start();
    }

    private static String askForGame(String address) {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(address, WiFiServer.SERVER_PORT), 500);
            socket.setSoTimeout(10000);
            socket.getOutputStream().write("finding_games".getBytes());
            byte[] buffer = new byte[1024];
            int read = socket.getInputStream().read(buffer);
            String answer = read > 0 ? new String(buffer, 0, read) : "";
            return answer.startsWith("game~") ? answer : null;
        } catch (IOException e) {
            return null;
        } finally {
            try {
                socket.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }
}
