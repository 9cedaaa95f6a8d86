/*
 * Hosts a local-network game as one background thread. startServer records the settings, seats the
 * host, opens a listening socket on a fixed port, starts the thread and holds a Wi-Fi lock. run
 * then works in three phases: it accepts connections until enough human seats are filled, while
 * answering discovery probes and pinging seated clients; it announces the start; and it relays
 * queued commands to every client, waiting for each client's reply between sends. Commands from
 * the UI (sendCommand, startDiceRoll, moveRandomPiece) and from clients share one queue, and each
 * broadcast command is also handed to the UI handler when one is set. closeServer stops the loops
 * and drops the singleton so that a fresh thread is made next time.
 */
package com.sellero.ashtachamma.wifimultiplayer;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.format.Formatter;
import android.util.Log;

import com.sellero.ashtachamma.AshtaChammaGame;
import com.sellero.ashtachamma.Piece;
import com.sellero.ashtachamma.Player;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.CopyOnWriteArrayList;

public class WiFiServer extends Thread {

    /**
     * The shared instance, which closeServer sets back to null.
     */
    private static WiFiServer wifiServer = null;
    public static final int SERVER_PORT = 43256;
    /**
     * Sent to each client in its connect confirmation.
     */
    public static final int SERVER_CLIENT_VERSION = 3;
    private ServerSocket serverSocket;
    /**
     * Volatile because closeServer clears it from another thread while run reads it in every loop,
     * including the busy-waits.
     */
    private volatile boolean keepConnected = false;
    /**
     * Set true only when every step of startServer succeeds, and false again when run's sending
     * loop ends normally.
     */
    private boolean isConnected = false;
    private String gameName = "game";
    /**
     * humansCount includes the host, so run waits for humansCount - 1 clients; with 4 humans it
     * stops accepting after 3 clients are seated.
     */
    private int humansCount = 2, computersCount = 0;
    // closeServer goes through it and clears it while run may be going through it or changing
    // it, so each iteration reads a snapshot.
    private List<SocketPlayerSet> playingClients = new CopyOnWriteArrayList<SocketPlayerSet>();
    /**
     * Seats for human players, filled by decidePlayers; a client is given the first one not yet in
     * assignedPlayers.
     */
    private ArrayList<Player> humanPlayers = new ArrayList<Player>();
    private ArrayList<Player> computerPlayers = new ArrayList<Player>();
    /**
     * Seats already given out, starting with the host's BLUE.
     */
    private ArrayList<Player> assignedPlayers = new ArrayList<Player>();
    /**
     * Receives the PLAYER_CONNECTED, PLAYER_DISCONNECTED, GAME_STARTED and INCOMING_COMMAND
     * messages; it is bound to the looper of the thread that built it in startServer or
     * setClientCallback.
     */
    private Handler handler = null;
    // Filled by the UI thread and by run, so every access is synchronized.
    private List<String> sendingCommands = Collections.synchronizedList(new ArrayList<String>());
    private Context context;
    private WifiManager.WifiLock wifiLock;
    /**
     * Codes carried in Message.what; for connect and disconnect messages, arg1 holds the number of
     * seated clients, not counting the host.
     */
    public static final int PLAYER_CONNECTED = 101;
    public static final int GAME_STARTED = 102;
    public static final int INCOMING_COMMAND = 103;
    public static final int PLAYER_DISCONNECTED = 104;

    private WiFiServer() {
    }

    /**
     * Builds the instance on the first call and again after closeServer has cleared it.
     */
    public static WiFiServer getInstance() {
        if (wifiServer == null) {
            wifiServer = new WiFiServer();
        }
        return wifiServer;
    }

    /**
     * Pairs a client's socket with its seat; pendingData holds the unfinished tail of a command
     * between reads.
     */
    private class SocketPlayerSet {
        public Socket socket;
        public Player player;
        public String pendingData = "";

        public SocketPlayerSet(Socket s, Player p) {
            socket = s;
            player = p;
        }
    }

    /**
     * Seats are decided and the handler is built before start(), so run sees both from its first
     * step. Any throwable, such as the port already being in use, makes it return false with
     * isConnected false.
     */
    public boolean startServer(Context context, String gameName, int humansCount, int computersCount, Handler.Callback handlerCallback) {
        try {
            this.context = context;
            keepConnected = true;
            this.gameName = gameName;
            this.humansCount = humansCount;
            this.computersCount = computersCount;
            serverSocket = new ServerSocket(SERVER_PORT);
            ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo mWifi = connManager.getActiveNetworkInfo();
            WifiManager wm = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
            String ip = Formatter.formatIpAddress(wm.getConnectionInfo().getIpAddress());
            Log.d("server on network", ">> " + mWifi);
            Log.d("server ip", ">> " + ip);
            decidePlayers();
            handler = new Handler(handlerCallback);
            start();
            // A full Wi-Fi lock keeps the radio awake while hosting; closeServer releases it.
            wifiLock = wm.createWifiLock(WifiManager.WIFI_MODE_FULL, "ashta_chamma");
            if (!wifiLock.isHeld())
                wifiLock.acquire();
            isConnected = true;
            return true;
        } catch (Throwable t) {
            t.printStackTrace();
        }
        isConnected = false;
        return false;
    }

    public boolean isConnected() {
        return isConnected;
    }

    /**
     * Clearing keepConnected ends the loops. Closing the server socket makes a blocked accept()
     * throw, which ends run. The instance is dropped because a Thread can be started only once, so
     * the next getInstance builds a fresh one. Closing the clients' sockets tells them the host has
     * gone.
     */
    public void closeServer() {
        keepConnected = false;
        try {
            for (SocketPlayerSet set : playingClients)
                set.socket.close();
            playingClients.clear();
            if (wifiLock != null) {
                if (wifiLock.isHeld())
                    wifiLock.release();
            }
            if (serverSocket != null)
                serverSocket.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        // Wakes run if it is blocked in Thread.sleep; the resulting InterruptedException ends run
        // through its catch blocks.
        interrupt();
        wifiServer = null;
    }

    /**
     * Lets another screen take over the messages; the new Handler is bound to the calling thread's
     * looper.
     */
    public void setClientCallback(Handler.Callback handlerCallback) {
        handler = new Handler(handlerCallback);
    }

    /**
     * Only queues the command; run broadcasts it after the game has started, so commands queued in
     * the lobby wait until then.
     */
    public void sendCommand(String cmd) {
        sendingCommands.add(cmd);
    }

    @Override
    public void run() {
        Looper.prepare();
        try {
            // Lobby phase. With 3 humans it ends once 2 clients are seated; with 1 human it never
            // runs and the game starts at once.
            while (keepConnected && playingClients.size() < (humansCount - 1)) {
                Log.d("clientSocket", "waiting to accept");
                // Blocks until a client connects; closeServer closing the server socket makes it
                // throw, which ends run.
                Socket clientSocket = serverSocket.accept();
                Log.d("clientSocket", "accepted >> " + clientSocket.getInetAddress().getHostName());
                InputStream clientInputStream = clientSocket.getInputStream();
                BufferedReader buffReader = new BufferedReader(new InputStreamReader(clientInputStream));
                DataOutputStream outToClient = new DataOutputStream(clientSocket.getOutputStream());
                long tmpTime = System.currentTimeMillis();
                while (clientInputStream.available() == 0 && keepConnected && (System.currentTimeMillis() - tmpTime) < 5000) ;
                if (clientInputStream.available() > 0) {
                    Log.d("socket", "data available: " + clientInputStream.available());
                    char[] readBuffer = new char[1024];
                    // One read of up to 1024 chars is taken as the whole request, which must be
                    // exactly "finding_games" or "connect_player" with no terminator.
                    int readLen = buffReader.read(readBuffer, 0, readBuffer.length);
                    String msgIncoming = new String(readBuffer, 0, readLen);
                    Log.d("incoming msg", ">> " + msgIncoming);
                    if (msgIncoming.equals("finding_games")) {
                        // Discovery reply, for example "game~Room~3~1" for game "Room" with 3
                        // humans and 1 computer; the socket is then closed so the probe takes no
                        // seat.
                        String msg = "game~" + gameName + "~" + humansCount + "~" + computersCount;
                        outToClient.write(msg.getBytes());
                        clientSocket.close();
                    } else if (msgIncoming.equals("connect_player")) {
                        Player assignedPlayer = null;
                        // Takes the first human seat not yet assigned; BLUE is already in
                        // assignedPlayers, so the host's seat is never handed out.
                        for (Player player : humanPlayers) {
                            if (!assignedPlayers.contains(player)) {
                                assignedPlayers.add(player);
                                assignedPlayer = player;
                                break;
                            }
                        }
                        // The seat travels as the Player's string form, followed by the protocol
                        // version.
                        String msg = "connect_player_confirmed~" + assignedPlayer + "~" + SERVER_CLIENT_VERSION;
                        outToClient.write(msg.getBytes());
                        playingClients.add(new SocketPlayerSet(clientSocket, assignedPlayer));
                        if (handler != null) {
                            Message msgHandler = new Message();
                            msgHandler.obj = assignedPlayer + " Player Connected";
                            msgHandler.arg1 = playingClients.size();
                            msgHandler.what = PLAYER_CONNECTED;
                            handler.sendMessage(msgHandler);
                        }
                    } else {
                        clientSocket.close();
                    }
                } else {
                    // Only a seated player's socket is kept open.
                    clientSocket.close();
                }
                //check clients if they are still playing
                for (int i = 0; i < playingClients.size(); i++) {
                    SocketPlayerSet socketPlayerSet = playingClients.get(i);
                    // Socket.isConnected stays true after the peer goes away, so the reply check
                    // below is what detects a departed client.
                    if (socketPlayerSet.socket.isConnected()) {
                        outToClient = new DataOutputStream(socketPlayerSet.socket.getOutputStream());
                        String msg = "check_connected";
                        outToClient.write(msg.getBytes());
                        clientInputStream = socketPlayerSet.socket.getInputStream();
                        tmpTime = System.currentTimeMillis();
                        while (clientInputStream.available() == 0 && keepConnected && (System.currentTimeMillis() - tmpTime) < 5000) ;
                        // Gives the rest of the reply a moment to arrive before reading.
                        Thread.sleep(100);
                        boolean confirmed = false;
                        if (clientInputStream.available() > 0) {
                            buffReader = new BufferedReader(new InputStreamReader(clientInputStream));
                            char[] readBuffer = new char[1024];
                            int readLen = buffReader.read(readBuffer, 0, readBuffer.length);
                            String msgIncoming = new String(readBuffer, 0, readLen);
                            Log.d("confirmation", ">> " + msgIncoming);
                            // Any non-empty reply counts as being alive.
                            if (msgIncoming.length() > 0)
                                confirmed = true;
                        }
                        if (!confirmed) {
                            socketPlayerSet.socket.close();
                            // Stepping i back keeps the next client from being skipped: removing
                            // index 1 of 3 moves the old index 2 into slot 1.
                            playingClients.remove(i);
                            i--;
                            if (handler != null) {
                                Message msgHandler = new Message();
                                msgHandler.obj = socketPlayerSet.player + " Player Disconnected";
                                msgHandler.arg1 = playingClients.size();
                                msgHandler.what = PLAYER_DISCONNECTED;
                                handler.sendMessage(msgHandler);
                            }
                        }
                    } else {
                        socketPlayerSet.socket.close();
                        playingClients.remove(i);
                        i--;
                        if (handler != null) {
                            Message msgHandler = new Message();
                            msgHandler.obj = socketPlayerSet.player + " Player Disconnected";
                            msgHandler.arg1 = playingClients.size();
                            msgHandler.what = PLAYER_DISCONNECTED;
                            handler.sendMessage(msgHandler);
                        }
                    }
                }
            }
            Thread.sleep(100);
        } catch (Throwable t) {
            t.printStackTrace();
            // A failure in the lobby ends the thread without announcing a start.
            return;
        }
        try {
            // Clients hear game_started only if the server is still running, but the UI gets
            // GAME_STARTED even when no client is seated.
            if (keepConnected && playingClients.size() > 0) {
                for (SocketPlayerSet set : playingClients) {
                    DataOutputStream outToClient = new DataOutputStream(set.socket.getOutputStream());
                    String msg = "game_started";
                    outToClient.write(msg.getBytes());
                }
            }
            if (handler != null) {
                Message msgHandler = new Message();
                msgHandler.what = GAME_STARTED;
                handler.sendMessage(msgHandler);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            return;
        }

        //Sending data
        try {
            // Sending phase: the oldest command stays at index 0 until every client has received
            // it, and only then is it removed.
            while (keepConnected) {
                while (sendingCommands.size() > 0) {
                    Log.d("server-sending", ">> " + sendingCommands.get(0));
                    for (int i = 0; i < playingClients.size(); i++) {
                        SocketPlayerSet socketPlayerSet = playingClients.get(i);
                        DataOutputStream outToClient = new DataOutputStream(socketPlayerSet.socket.getOutputStream());
                        // "#$" ends each command so receivers can split commands that arrive
                        // merged or in pieces.
                        String msg = sendingCommands.get(0) + "#$";
                        // The write throws when the client's link has dropped. That client is
                        // left out below like one that doesn't answer.
                        boolean linkDropped = false;
                        try {
                            outToClient.write(msg.getBytes());
                        } catch (IOException e) {
                            linkDropped = true;
                        }
                        InputStream clientInputStream = socketPlayerSet.socket.getInputStream();
                        long tmpTime = System.currentTimeMillis();
                        while (!linkDropped && clientInputStream.available() == 0 && keepConnected && (System.currentTimeMillis() - tmpTime) < 10000) ;
                        Thread.sleep(100);
                        // A failed write or no reply in time counts as the client leaving:
                        // "left_game~" plus its seat is queued for the others, and its socket is
                        // closed and removed.
                        if (!linkDropped && clientInputStream.available() > 0) {
                            BufferedReader buffReader = new BufferedReader(new InputStreamReader(clientInputStream));
                            char[] readBuffer = new char[1024];
                            int readLen = buffReader.read(readBuffer, 0, readBuffer.length);
                            String msgIncoming = new String(readBuffer, 0, readLen);
                            if (msgIncoming.length() > 0) {
                                // A reply that holds more than confirm markers is confirmed back
                                // to the client.
                                if (processReceivedCommands(socketPlayerSet, msgIncoming)) {
                                    msg = "confirm#$";
                                    try {
                                        outToClient.write(msg.getBytes());
                                    } catch (IOException e) {
                                        // A dropped link is left out at the next broadcast.
                                    }
                                    Log.d("server", "confirmation sent");
                                }
                            }
                        } else {
                            String strMsg = "left_game~" + socketPlayerSet.player;
                            // Appended behind the command being sent, so the remaining clients
                            // hear it in a later pass.
                            sendingCommands.add(strMsg);
                            socketPlayerSet.socket.close();
                            playingClients.remove(i);
                            i--;
                        }
                    }
                    // The UI gets each command only after it has gone out to all clients, so the
                    // host applies commands in the same queue order as the clients.
                    if (handler != null) {
                        Message msgHandler = new Message();
                        msgHandler.obj = sendingCommands.get(0);
                        msgHandler.what = INCOMING_COMMAND;
                        handler.sendMessage(msgHandler);
                    }
                    // Removal comes last so that get(0) above refers to this command throughout;
                    // commands added meanwhile wait at the end.
                    sendingCommands.remove(0);
                    Thread.sleep(100);
                }
                // When the queue is empty, each client is polled for commands it sends unprompted.
                // Unlike the sending loop, a silent client is not dropped here.
                for (SocketPlayerSet socketPlayerSet : playingClients) {
                    InputStream clientInputStream = socketPlayerSet.socket.getInputStream();
                    if (clientInputStream.available() > 0) {
                        BufferedReader buffReader = new BufferedReader(new InputStreamReader(clientInputStream));
                        char[] readBuffer = new char[1024];
                        int readLen = buffReader.read(readBuffer, 0, readBuffer.length);
                        String msgIncoming = new String(readBuffer, 0, readLen);
                        if (processReceivedCommands(socketPlayerSet, msgIncoming)) {
                            Log.d("server", "sending confirmation");
                            DataOutputStream outToClient = new DataOutputStream(socketPlayerSet.socket.getOutputStream());
                            String msg = "confirm#$";
                            try {
                                outToClient.write(msg.getBytes());
                            } catch (IOException e) {
                                // A dropped link is left out at the next broadcast.
                            }
                            Log.d("server", "confirmation sent");
                        }
                    }
                }
                Thread.sleep(100);
            }
        } catch (Throwable t) {
            t.printStackTrace();
            // Any throwable, including the interrupt from closeServer, ends the thread here and
            // skips the cleanup below.
            return;
        }
        // Reached only when keepConnected was cleared without an exception.
        try {
            if (serverSocket != null)
                serverSocket.close();
        } catch (Throwable t) {
            t.printStackTrace();
        }
        isConnected = false;
    }

    /**
     * Reassembles framed commands across reads. A command ends with "#$". Text left from the
     * client's previous read is prepended and confirm markers are stripped. Returns false when
     * only confirmations arrived. Example: pendingData "move_pie" plus "ce~2~3#$b" queues
     * "move_piece~2~3" and keeps "b" for the next read.
     */
    private boolean processReceivedCommands(SocketPlayerSet client, String msgIncoming) {
        Log.d("processing", ">> " + msgIncoming);
        msgIncoming = client.pendingData + msgIncoming;
        client.pendingData = "";
        // Acknowledgements are removed wherever they sit, even in the middle of merged text.
        msgIncoming = msgIncoming.replace("confirm#$", "");
        if (msgIncoming.length() == 0) {
            return false;
        }
        if (msgIncoming.contains("$")) {
            // Splitting on "$" leaves each complete command ending in "#"; "a#$b" gives "a#" and
            // "b", where "b" is an unfinished tail.
            String[] msgs = msgIncoming.split("\\$");
            for (String msg : msgs) {
                if (msg.length() > 0) {
                    if (msg.endsWith("#")) {
                        msg = msg.substring(0, msg.length() - 1);
                        Log.d("server-received", ">> " + msg);
                        // A client's roll request is not relayed; the server rolls here and queues
                        // the result, so every device sees the same shells.
                        if (msg.equals("roll_dice")) {
                            startDiceRoll();
                        } else {
                            sendingCommands.add(msg);
                        }
                    } else {
                        client.pendingData = msg;
                    }
                }
            }
        } else {
            // With no "$" there is no complete command yet, so the whole text waits for the next
            // read.
            client.pendingData = msgIncoming;
        }
        return true;
    }

    /**
     * Rebuilds the seat lists for a new game, fixes the host as BLUE and shares the counts through
     * WiFiMultiplayerGameplay's static fields.
     */
    private void decidePlayers() {
        humanPlayers = new ArrayList<Player>(AshtaChammaGame.humanSeats(humansCount));
        computerPlayers = new ArrayList<Player>(AshtaChammaGame.computerSeats(humansCount, computersCount));
        assignedPlayers = new ArrayList<Player>();
        WiFiMultiplayerGameplay.thisDevicePlayer = Player.BLUE;
        assignedPlayers.add(Player.BLUE);
        WiFiMultiplayerGameplay.humansCount = humansCount;
        WiFiMultiplayerGameplay.computersCount = computersCount;
    }

    /**
     * Each of the four shells gets an independent random boolean; the result, such as
     * "roll_dice~true~false~false~true", is queued like any other command, so it reaches clients
     * and the UI.
     */
    public void startDiceRoll() {
        Random rand = new Random();
        boolean[] shells = new boolean[]{false, false, false, false};
        shells[0] = rand.nextBoolean();
        shells[1] = rand.nextBoolean();
        shells[2] = rand.nextBoolean();
        shells[3] = rand.nextBoolean();
        String command = "roll_dice~" + shells[0] + "~" + shells[1] + "~" + shells[2] + "~" + shells[3];
        sendingCommands.add(command);
    }

    /**
     * Picks one piece uniformly and queues its position, for example "move_piece~2~3"; an empty
     * array makes nextInt throw IllegalArgumentException.
     */
    public void moveRandomPiece(Piece[] pieces) {
        Random rand = new Random();
        Piece randomPiece = pieces[rand.nextInt(pieces.length)];
        sendingCommands.add("move_piece~" + randomPiece.position.x + "~" + randomPiece.position.y);
    }
}
