package com.evtator.dv.model;

import com.evtator.dv.util.EnvConfig;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Holds the credentials that have already been used and are currently the most "fresh"
 */
public class ConnectionCredentialsStore {
    /**
     * The environment variable holding the maximum length of fresh credentials
     */
    public static final int CREDENTIALS_HISTORY_LENGTH = EnvConfig.get("credentials_history_length", 10, Integer.class);
    /**
     * The fresh credentials array
     */
    private static ObservableList<ConnectionCredentials> _lastUsedCredentials = FXCollections.observableArrayList();
    /**
     * A non-modifiable reference to the fresh credentials array
     */
    public static ObservableList<ConnectionCredentials> lastUsedCredentials =
            FXCollections.unmodifiableObservableList(_lastUsedCredentials);

    /**
     * Fetches and stores the sorted credentials form the persistent configuration into the datastore
     */
    public static void loadCredentialsFromConfig() {
        // Clearing first makes a reload replace the list instead of appending to it. With nothing
        // stored, the default empty array leaves it empty.
        ConnectionCredentialsStore._lastUsedCredentials.clear();
        ConnectionCredentialsStore._lastUsedCredentials.addAll(EnvConfig.get("credentials_history", new ConnectionCredentials[0], ConnectionCredentials[].class));
    }

    /**
     * Add a config with the new credentials to the datastore
     * This also persists the sorted credentials to the config
     * If the credentials already exist, they are moved to the top
     *
     * @param conf The new credentials to store
     */
    public static void addCredentials(ConnectionCredentials conf) {
        // Drops every entry equal to conf, so re-adding existing credentials moves them to the
        // front instead of duplicating them.
        _lastUsedCredentials.removeAll(conf);
        _lastUsedCredentials.add(0, conf);
        // Trims from the tail, which is the oldest end. With a limit of 10, adding an eleventh
        // entry removes the one at index 10.
        while (_lastUsedCredentials.size() > CREDENTIALS_HISTORY_LENGTH) {
            _lastUsedCredentials.remove(_lastUsedCredentials.size() - 1);
        }

        // Persists in most-recent-first order, so a later load restores the same order.
        EnvConfig.put("credentials_history", _lastUsedCredentials.toArray());
    }

    /**
     * Clears the fresh credentials
     */
    public static void clearCredentials() {
        _lastUsedCredentials.clear();
        EnvConfig.put("credentials_history", _lastUsedCredentials.toArray());
    }
}
