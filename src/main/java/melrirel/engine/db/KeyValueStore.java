package melrirel.engine.db;

import java.util.Map;

/**
 * A bot's keys and values, kept between matches under one namespace. connect must come before
 * the other calls.
 */
public interface KeyValueStore {

    public void connect();

    public void disconnect();

    /**
     * Removes every key of this namespace.
     */
    public void reset();

    public void put(String key, String value);

    /**
     * @return the value, or null for a missing key
     */
    public String get(String key);

    public void delete(String key);

    public Map<String, String> getAll();
}
