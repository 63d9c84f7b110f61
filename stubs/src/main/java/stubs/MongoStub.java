// A stand-in for a MongoDB server, for local runs and tests, started as README.md says.
// Serves the wire protocol on 127.0.0.1 with mongo-java-server's in-memory backend and adds the
// MONGODB-CR login (getnonce, then authenticate) that the 2.x Java driver uses against servers
// older than 3.0; only the user and password given on the command line are accepted.
package stubs;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.QueryResult;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;
import de.bwaldvogel.mongo.bson.Document;
import de.bwaldvogel.mongo.exception.MongoServerError;
import de.bwaldvogel.mongo.wire.message.MongoQuery;
import io.netty.channel.Channel;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.HexFormat;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class MongoStub extends MemoryBackend {

    // Commands a connection may run before it has logged in, as on a real server.
    private static final Set<String> OPEN = Set.of("ismaster", "buildinfo", "getnonce", "authenticate", "whatsmyuri", "ping");

    private final String user;
    private final String password;
    private final SecureRandom random = new SecureRandom();
    private final Map<Channel, String> nonces = new ConcurrentHashMap<>();
    private final Set<Channel> loggedIn = ConcurrentHashMap.newKeySet();

    MongoStub(String user, String password) {
        this.user = user;
        this.password = password;
    }

    public static void main(String[] args) throws Exception {
        if (args.length != 3) {
            System.err.println("usage: MongoStub <port> <user> <password>");
            System.exit(2);
        }
        int port = Integer.parseInt(args[0]);
        MongoServer server = new MongoServer(new MongoStub(args[1], args[2]));
        server.bind("127.0.0.1", port);
        System.out.println("MongoDB stand-in listening on 127.0.0.1:" + port);
        Thread.currentThread().join();
    }

    @Override
    public Document handleCommand(Channel channel, String database, String command, Document query) {
        String name = command.toLowerCase();
        if (name.equals("getnonce")) {
            byte[] nonce = new byte[8];
            random.nextBytes(nonce);
            String hex = HexFormat.of().formatHex(nonce);
            nonces.put(channel, hex);
            return new Document("nonce", hex).append("ok", 1.0);
        }
        if (name.equals("authenticate")) {
            String nonce = nonces.remove(channel);
            String expected = nonce == null ? null : md5hex(nonce + user + md5hex(user + ":mongo:" + password));
            if (nonce == null || !nonce.equals(query.get("nonce")) || !user.equals(query.get("user"))
                    || !expected.equals(query.get("key"))) {
                return new Document("ok", 0.0).append("errmsg", "auth failed").append("code", 18);
            }
            loggedIn.add(channel);
            return new Document("dbname", database).append("user", user).append("ok", 1.0);
        }
        if (!OPEN.contains(name) && !loggedIn.contains(channel)) {
            return new Document("ok", 0.0).append("errmsg", "not authorized on " + database + " to execute command " + command)
                    .append("code", 13);
        }
        Document response = super.handleCommand(channel, database, command, query);
        if (name.equals("buildinfo")) {
            // The 2.x driver picks MONGODB-CR for servers before 3.0, and still uses write commands from 2.6 on.
            response.put("version", "2.6.0");
            response.put("versionArray", List.of(2, 6, 0, 0));
        }
        return response;
    }

    @Override
    public QueryResult handleQuery(MongoQuery query) {
        if (!loggedIn.contains(query.getChannel())) {
            // An exception here makes the server close the connection, so reads fail without a login.
            throw new MongoServerError(13, "Unauthorized", "not authorized on " + query.getDatabaseName());
        }
        return super.handleQuery(query);
    }

    @Override
    public void handleClose(Channel channel) {
        nonces.remove(channel);
        loggedIn.remove(channel);
        super.handleClose(channel);
    }

    private static String md5hex(String s) {
        try {
            return HexFormat.of().formatHex(MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)));
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }
}
