package com.evtator.dv.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.Objects;

public class MainloopHelperObject {
    private static final Gson gson = new GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .create();
    /**
     * Gson sets this by reflection and bypasses the constructor, so it is null when the JSON lacks
     * the key.
     */
    public final String lastDeployedHash;

    @Override
    public boolean equals(Object obj) {
        // Equality uses only lastDeployedHash, which may be null.
        if (obj instanceof MainloopHelperObject)
            return Objects.equals(((MainloopHelperObject) obj).lastDeployedHash, this.lastDeployedHash);
        else
            return false;
    }

    /**
     * Creates a new mainloop helper object
     *
     * @param lastDeployedHash last deployed hash of the mainloop tree
     */
    public MainloopHelperObject(String lastDeployedHash) {
        this.lastDeployedHash = lastDeployedHash;
    }

    /**
     * Converts the object to a JSON string
     *
     * @return The raw JSON string
     */
    public String toJson() {
        return gson.toJson(this);
    }

    /**
     * Recreates the object from a JSON string
     *
     * @param json The raw JSON string to recreate from
     * @return A new object with the parameters from the JSON string
     */
    public static MainloopHelperObject fromJson(String json) {
        // Returns null for empty input. Project checks both this and a null hash.
        return gson.fromJson(json, MainloopHelperObject.class);
    }
}
