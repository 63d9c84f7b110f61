package melrirel.engine.player.socketplayer;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.List;
import java.util.Map;

import melrirel.engine.Board;
import melrirel.engine.HoleCards;
import melrirel.engine.Parameters;
import melrirel.engine.actions.Action;
import melrirel.engine.db.KeyValueStore;
import melrirel.engine.player.Player;
import melrirel.engine.player.socketplayer.comm.ActionRequest;
import melrirel.engine.player.socketplayer.comm.HandOver;
import melrirel.engine.player.socketplayer.comm.NewGame;
import melrirel.engine.player.socketplayer.comm.NewHand;
import melrirel.engine.player.socketplayer.comm.RequestKeyValues;
import melrirel.testbots.ClientSocketPlayer;

/**
 * A player that is a bot on the other end of a localhost socket. Each packet goes out as one line,
 * and each reply is read with a wait of at most CONNECTION_TIMEOUT seconds.
 */
public class SocketPlayer extends Player {

    private final ClientSocketPlayer client;
    private final KeyValueStore keyValueStore;
    private final ServerSocket serverSocket;
    private final Socket socket;
    private final PrintWriter out;
    private final BufferedReader in;

    /**
     * Waits for a bot started by hand on the port it prints.
     */
    public SocketPlayer(String name, Parameters parameters, KeyValueStore keyValueStore) {
        this(name, parameters, null, keyValueStore);
    }

    public SocketPlayer(String teamName, String name, Parameters parameters,
            ClientSocketPlayer client, KeyValueStore keyValueStore) {
        this(name, parameters, client, keyValueStore);
    }

    /**
     * The client gets the port before it runs on its own thread, since a Java client connects
     * inside setPort.
     */
    public SocketPlayer(String name, Parameters parameters, ClientSocketPlayer client,
            KeyValueStore keyValueStore) {
        super(name, parameters);
        this.client = client;
        this.keyValueStore = keyValueStore;
        try {
            serverSocket = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
            serverSocket.setSoTimeout(parameters.connectionTimeout * 1000);
            if (client == null) {
                System.out.println("Waiting for player " + name + " on port " + serverSocket.getLocalPort());
            } else {
                client.setPort(serverSocket.getLocalPort());
                // a daemon, so an engine that stops early does not wait for its bots
                Thread thread = new Thread(client);
                thread.setDaemon(true);
                thread.start();
            }
            socket = serverSocket.accept();
            out = new PrintWriter(socket.getOutputStream(), true);
            in = new BufferedReader(new InputStreamReader(socket.getInputStream()));
        } catch (IOException e) {
            throw new RuntimeException("Could not connect to player " + name, e);
        }
    }

    /**
     * Drops whatever an earlier reply left unread, so only the first line of a reply counts.
     */
    private void send(Object packet) {
        try {
            while (in.ready()) {
                in.readLine();
            }
        } catch (IOException e) {
            // nothing left to drop
        }
        out.println(packet);
    }

    /**
     * @return the next line, or null when the bot is gone or silent for CONNECTION_TIMEOUT seconds
     */
    private String receive() {
        try {
            socket.setSoTimeout(parameters.connectionTimeout * 1000);
            return in.readLine();
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void handleNewGame(Player other1, Player other2, int startingStack, int bb, int numHands) {
        send(new NewGame(getPlayerName(), other1.getPlayerName(), other2.getPlayerName(),
                startingStack, bb, numHands, getTimeLeft()));
    }

    @Override
    public void handleNewHand(int handId, int seat, HoleCards holeCards, List<Integer> stackSizes,
            String seat0, String seat1, String seat2, List<Boolean> activePlayers) {
        send(new NewHand(handId, seat, holeCards, stackSizes, seat0, seat1, seat2, activePlayers,
                getTimeLeft()));
    }

    @Override
    public Action getResponse(Board board, List<Action> lastActions, int pot,
            List<Integer> stackSizes, List<Boolean> activePlayers, List<Action> legalActions) {
        send(new ActionRequest(board, lastActions, pot, stackSizes, activePlayers, legalActions,
                getTimeLeft()));
        String reply = receive();
        return Parser.stringToAction(reply == null ? "" : reply, this, legalActions);
    }

    @Override
    public void handleHandOver(Board board, List<Integer> stackSizes, List<Action> lastActions) {
        send(new HandOver(board, stackSizes, lastActions, getTimeLeft()));
    }

    /**
     * Sends one KEYVALUE line per stored key.
     */
    @Override
    public void loadKeyValues() {
        keyValueStore.connect();
        for (Map.Entry<String, String> entry : keyValueStore.getAll().entrySet()) {
            send("KEYVALUE " + entry.getKey() + " " + entry.getValue());
        }
        keyValueStore.disconnect();
    }

    /**
     * Sends the bytes left of MAX_DATABASE_BYTES (keys plus values) and applies the PUT, DELETE and
     * RESET lines that come back until FINISH. A PUT past the budget and a malformed line are
     * dropped alone.
     */
    @Override
    public void getAndStoreKeyValues() {
        keyValueStore.connect();
        send(new RequestKeyValues(parameters.maxDatabaseBytes - bytesUsed(keyValueStore.getAll())));
        String line;
        while ((line = receive()) != null && !line.equals("FINISH")) {
            String[] fields = line.split(" ", 3);
            if (fields.length == 3 && fields[0].equals("PUT")) {
                Map<String, String> all = keyValueStore.getAll();
                all.put(fields[1], fields[2]);
                if (bytesUsed(all) <= parameters.maxDatabaseBytes) {
                    keyValueStore.put(fields[1], fields[2]);
                }
            } else if (fields.length == 2 && fields[0].equals("DELETE")) {
                keyValueStore.delete(fields[1]);
            } else if (line.equals("RESET")) {
                keyValueStore.reset();
            }
        }
        keyValueStore.disconnect();
    }

    private static int bytesUsed(Map<String, String> keyValues) {
        int bytes = 0;
        for (Map.Entry<String, String> entry : keyValues.entrySet()) {
            bytes += entry.getKey().length() + entry.getValue().length();
        }
        return bytes;
    }

    /**
     * Ends the connection, which ends the bot's read loop, then shuts the client down.
     */
    @Override
    public void shutdown() {
        try {
            socket.close();
            serverSocket.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        if (client != null) {
            client.shutdown();
        }
    }
}
