/*
 * Stores string key/value pairs for one namespace in a MongoDB collection that all namespaces
 * share. connect must run before any other method, since it opens the client, authenticates and
 * sets the collection field that every other method uses; disconnect later closes the client
 * through that same collection. Every read, write and delete filters on the namespace given at
 * construction, so stores with different namespaces share the collection without seeing each
 * other's keys. Connection failures surface as RuntimeException.
 */
package melrirel.engine.db;

import com.google.common.collect.Maps;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoClient;

import java.net.UnknownHostException;
import java.util.Map;

/**
 * The {@link MongoStore} delegates the {@link KeyValueStore} functionality to
 * MongoDB.
 * 
 */
public class MongoStore implements KeyValueStore {

    /**
     * All namespaces share one collection in the melrirel database. Each document holds
     * namespace, key and value, so every query filters on namespace.
     */
    private static final String COLLECTIONNAME = "default";
    private static final String DBNAME = "melrirel";

    /**
     * Added to every query, separating this store's documents from other namespaces in the shared
     * collection.
     */
    private String namespace;

    private String hostname;
    private int port;

    /**
     * Null until connect succeeds; every other method dereferences it.
     */
    private DBCollection collection;

    private String username;
    private String password;

    public MongoStore(String namespace, String hostname, int port,
            String username, String password) {
        this.namespace = namespace;
        this.hostname = hostname;
        this.port = port;
        this.username = username;
        this.password = password;
    }

    /*
     * (non-Javadoc)
     * 
     * @see melrirel.engine.db.KeyValueStore#connect()
     */
    @Override
    public void connect() {
        MongoClient mongoClient;
        try {
            mongoClient = new MongoClient(hostname, port);
            DB db = mongoClient.getDB(DBNAME);
            // When authentication fails the client is closed before throwing, so no connection is
            // left open.
            boolean authenticated = db.authenticate(username, password.toCharArray());
            if (!authenticated) {
                mongoClient.close();
                throw new RuntimeException("Invalid MongoDB username/password.");
            }
            // Set only after authentication passes, so a failed connect leaves the field unset.
            collection = db.getCollection(COLLECTIONNAME);
        } catch (UnknownHostException e) {
            // An unresolvable hostname is rethrown unchecked, so callers of connect need no
            // checked handler.
            throw new RuntimeException(e);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see melrirel.engine.db.KeyValueStore#disconnect()
     */
    @Override
    public void disconnect() {
        // Reaches the client through the collection, because the client itself is not kept in a
        // field.
        collection.getDB().getMongo().close();
    }

    /*
     * (non-Javadoc)
     * 
     * @see melrirel.engine.db.KeyValueStore#reset()
     */
    @Override
    public void reset() {
        BasicDBObject query = new BasicDBObject("namespace", namespace);
        // Removes only this namespace's documents; other namespaces in the collection stay
        // untouched.
        collection.remove(query);
    }
    
    /*
     * (non-Javadoc)
     * 
     * @see melrirel.engine.db.KeyValueStore#put(java.lang.String,
     * java.lang.String)
     */
    @Override
    public void put(String key, String value) {
        BasicDBObject query = new BasicDBObject("namespace", namespace)
                .append("key", key);
        // Looks up an existing document first, so a repeated put replaces the value instead of
        // adding a second document for the same key.
        DBObject obj = collection.findOne(query);
        if (obj == null) {
            // The query already holds namespace and key, so adding the value turns it into the new
            // document.
            query.append("value", value);
            collection.insert(query);
        } else {
            obj.put("value", value);
            // Writes the fetched document back by its id, keeping a single document for the key.
            collection.save(obj);
        }
    }

    /*
     * (non-Javadoc)
     * 
     * @see melrirel.engine.db.KeyValueStore#get(java.lang.String)
     */
    @Override
    public String get(String key) {
        BasicDBObject query = new BasicDBObject("namespace", namespace).append("key", key);
        DBCursor cursor = collection.find(query);
        String output;
        try {
            // An absent key yields null; if several documents match, the first one the cursor
            // returns wins.
            if(cursor.count() == 0){
                output = null;
            } else {                
                DBObject object = cursor.next();
                output = (String) object.get("value");
            }
        } finally {
            // Closing in finally releases the cursor even if the cast of the value fails.
            cursor.close();
        }
        return output;
    }

    /*
     * (non-Javadoc)
     * 
     * @see melrirel.engine.db.KeyValueStore#delete(java.lang.String)
     */
    @Override
    public void delete(String key) {
        BasicDBObject query = new BasicDBObject("namespace", namespace).append(
                "key", key);
        collection.remove(query);
    }

    /*
     * (non-Javadoc)
     * 
     * @see melrirel.engine.db.KeyValueStore#getAll()
     */
    @Override
    public Map<String, String> getAll() {
        Map<String, String> output = Maps.newHashMap();
        
        BasicDBObject query = new BasicDBObject("namespace", namespace);
        DBCursor cursor = collection.find(query);
        while (cursor.hasNext()) {
            DBObject object = cursor.next();
            String key = (String) object.get("key");
            String value = (String) object.get("value");
            // If documents repeat a key, the later one overwrites the earlier entry; a namespace
            // with no documents yields an empty map.
            output.put(key, value);
        }
        
        return output;
    }
}
