package com.evtator.dv.model;

import com.evtator.dv.util.EnvConfig;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

public class RecentlyUsedPathsStore {
    private static final Logger log = Logger.getLogger(RecentlyUsedPathsStore.class.getName());

    /**
     * Maximum number of entries kept per identifier. It is read once when the class loads and
     * defaults to 10.
     */
    public static final int PATH_STORE_HISTORY = EnvConfig.get("paths_history_length", 10, Integer.class);

    private static Map<String, ObservableList<String>> pathMap = new HashMap<>();

    public static void loadPathsFromConfig(String identifier) {
        // Each identifier is loaded at most once; later calls leave the in-memory list untouched.
        if (pathMap.containsKey(identifier)) return;
        pathMap.put(identifier, FXCollections.observableArrayList());

        pathMap.get(identifier).addAll(EnvConfig.get("path_history_" + identifier, new String[] {}, String[].class));
        // Paths that no longer exist on disk are dropped, and the pruned list is written back at
        // once.
        pathMap.get(identifier).removeIf(s -> !new File(s).exists());

        persistPathsToConfig(identifier);
    }

    private static void persistPathsToConfig(String identifier) {
        EnvConfig.put("path_history_" + identifier, pathMap.get(identifier));
    }

    public static void addPath(String identifier, String path) {
        // Add new item to list and then remove duplicates keeping the last value
        var ls = getRecentlyUsedPathsList(identifier);
        List<String> array = new ArrayList<String>(ls);

        array.add(0, path);

        // The newest copy stays at the front: adding "b" to [a, b, c] gives [b, a, b, c], then [b,
        // a, c].
        for (int i = 1; i < array.size(); i++) {
            if (array.get(i).equals(path)) {
                array.set(0, array.get(i));
                array.remove(i);
                i--;
            }
        }

        // Clamp list to maximum of PATH_STORE_HISTORY elements
        while (array.size() > PATH_STORE_HISTORY) {
            array.remove(array.size() - 1);
        }

        // Apply to list
        if (ls.size() != array.size()) {
            var diff = array.size() - ls.size();
            // The stored list is edited in place so holders of the returned observable list see
            // the change; padding with "" gives set() valid indices, and surplus entries go.
            while (diff-- > 0) {
                ls.add("");
            }
            while (ls.size() > array.size()) {
                ls.remove(ls.size() - 1);
            }
        }

        for (int i = array.size() - 1; i >= 0; i--) {
            if (ls.get(i) != array.get(i)) {
                ls.set(i, array.get(i));
            }
        }

        // Write to config
        persistPathsToConfig(identifier);
    }

    public static ObservableList<String> getRecentlyUsedPathsList(String identifier) {
        if (!pathMap.containsKey(identifier)) {
            loadPathsFromConfig(identifier);
        }

        return pathMap.get(identifier);
    }
}
