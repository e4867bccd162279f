package com.evtator.dv.util;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.stream.JsonReader;
import com.evtator.dv.gui.controller.ConsentDialogController;
import com.evtator.dv.model.Tracking;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintWriter;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.logging.Logger;

public class TelemetryManager {

    private static final Gson gson =
            new GsonBuilder()
                    .serializeSpecialFloatingPointValues()
                    .create();
    private static final HttpClient httpClient = HttpClient.newHttpClient();

    private static final int MAX_UNCOMMITTED_ENTRIES = 100;
    /**
     * A transmit needs at least 10 buffered items and 5 more than the last attempt. After a failed
     * attempt at 10, the next tries come at 15, then 20.
     */
    private static final int UNCOMMITTED_ENTRIES_TRANSMIT_THRESHOLD = 10;
    private static final int UNCOMMITTED_ENTRIES_RETRY_THRESHOLD = 5;


    private static final Logger log = Logger.getLogger(TelemetryManager.class.getName());
    private static List<String> trackingItemBuffer = new ArrayList<>();
    private static final Object bufferLock = new Object();

    // Add previous items posted, if the newest item is the same content, we discard it
    // and don't use it for posting
    private  static Map<Tracking.TrackingItem.TrackingItemType, Tracking.TrackingItem> lastItems = new HashMap<>();
    private static int lastTransmitTryCount = 0;

    private static String sessionId;

    private static void ensureUid() {
        String uid = getUid();
        if (uid.equals("UNDEFINED")) {
            uid = SHAUtil.generateRandomSHA1();
            EnvConfig.put("uid", uid);

        }
        log.info(String.format("Installation UID: %s", uid));
    }

    /**
     * @return whether there is consent from the user to collect telemetry data
     */
    public static boolean haveConsent() {
        return EnvConfig.get("telemetry_consent", false, Boolean.class);
    }

    public static String getUid() {
        return EnvConfig.get("uid", "UNDEFINED", String.class);
    }

    public static String getSessionId() {
        return sessionId;
    }

    public static void askForConsentIfNecessary() {
        if (haveConsent()) {
            return;
        }

        String lastConsentVersion = EnvConfig.get("telemetry_last_consent_version", "null", String.class);
        if (VersionManager.getInstance().getGitHash().equals(lastConsentVersion)) {
            return;
        }

        ConsentDialogController.launchConsentDialog();
    }

    public static void setConsent(boolean val) {
        EnvConfig.put("telemetry_last_consent_version", VersionManager.getInstance().getGitHash());
        EnvConfig.put("telemetry_consent", val);
    }

    /**
     * Tracks what ever is contained in data. This data is pushed to a buffer.
     * If the buffer grows bigger than MAX_UNCOMMITTED_ENTRIES, it is reset.
     *
     * @param trackingItem TrackingItem
     */
    public static void track(Tracking.TrackingItem trackingItem) {
        if (!haveConsent()) {
            return;
        }

        // Drops an item whose content repeats the last item of the same type.
        if (trackingItem.isSameContent(lastItems.get(trackingItem.type))) {
            return;
        }

        lastItems.put(trackingItem.type, trackingItem);

        synchronized (bufferLock) {
            trackingItemBuffer.add(gson.toJson(trackingItem));
        }

        // APPLICATION_START forces a transmission regardless of the thresholds.
        transmitIfNecessary(trackingItem.type == Tracking.TrackingItem.TrackingItemType.APPLICATION_START);

        synchronized (bufferLock) {
            // Still there?
            if (trackingItemBuffer.size() > MAX_UNCOMMITTED_ENTRIES) {
                trackingItemBuffer = new ArrayList<>();
            }
        }
    }

    /**
     * Transmits current static buffer to telemetry endpoint if necessary
     */
    private static void transmitIfNecessary(boolean forced) {
        if (!haveConsent()) {
            return;
        }

        // Captured on the calling thread so the network task records the count that triggered it.
        int currentUncommittedEntriesCount = trackingItemBuffer.size();

        boolean commitByFirstConditions = (
                currentUncommittedEntriesCount >= UNCOMMITTED_ENTRIES_TRANSMIT_THRESHOLD &&
                        currentUncommittedEntriesCount >= lastTransmitTryCount + UNCOMMITTED_ENTRIES_RETRY_THRESHOLD
        );

        if (!(forced || commitByFirstConditions)) {
            return;
        }
        AsyncService.runOnNetworkThread(
                () -> {
                    // Recorded before sending so a failed attempt raises the next threshold.
                    lastTransmitTryCount = currentUncommittedEntriesCount;
                    try {
                        log.info("T...");
                        String body;
                        int sentCount;
                        synchronized (bufferLock) {
                            body = "[" + String.join(",", trackingItemBuffer) + "]";
                            sentCount = trackingItemBuffer.size();
                        }
                        HttpRequest req = HttpRequest.newBuilder()
                                .POST(HttpRequest.BodyPublishers.ofString(body))
                                .uri(new URI(EnvConfig.get("telemetry_server_address", "https://telemetry.example/prod", String.class) + "/telemetry"))
                                .build();
                        HttpResponse<String> response = httpClient.send(req, HttpResponse.BodyHandlers.ofString());
                        // Success drops the items sent, keeping those tracked meanwhile, and resets
                        // the retry counter, so the thresholds start again from zero.
                        if (response.statusCode() <= 299) {
                            synchronized (bufferLock) {
                                trackingItemBuffer.subList(0, Math.min(sentCount, trackingItemBuffer.size())).clear();
                                lastTransmitTryCount = 0;
                            }
                        }
                    } catch (IOException | URISyntaxException | InterruptedException ignored) {
                        // Transmission failed, items stay buffered for a later attempt
                    }


                }
        );
    }

    /**
     * Initialize the telemetry system.
     */
    public static void init() {
        // The UID is created even without consent. The session ID is only set with consent, so
        // getSessionId() returns null otherwise.
        ensureUid();
        if (!haveConsent()) {
            return;
        }
        sessionId = SHAUtil.generateRandomSHA1();
        // Check if there is an unsubmitted tracking data file and input into memory buffer.
        try {
            // Unset until deInit first saves items; it then names the file it created.
            String telemetryOffloadFileName = EnvConfig.get("uncommitted_track_data_file", "", String.class);
            File sourceDataFile = new File(telemetryOffloadFileName);
            if (sourceDataFile.exists() && sourceDataFile.canRead()) {
                synchronized (bufferLock) {
                    // The file holds the JSON array of strings that deInit writes. An empty file
                    // makes Gson return null, which is replaced below.
                    try (JsonReader reader = new JsonReader(new FileReader(telemetryOffloadFileName))) {
                        trackingItemBuffer = gson.fromJson(reader, ArrayList.class);
                    }
                    if (trackingItemBuffer == null) {
                        trackingItemBuffer = new ArrayList<>();
                    }
                }

                // Overwrite offload file to avoid duplicates
                PrintWriter writer = new PrintWriter(sourceDataFile);
                // Truncating the file keeps the next start from loading the same items again.
                writer.print("");
                writer.close();
            }
        } catch (IOException ignored) {
        }
    }

    public static void deInit() {
        if (!haveConsent()) {
            return;
        }
        // Commits the tracking buffer to a file for later offloading.
        try {
            String telemetryOffloadFileName = EnvConfig.get("uncommitted_track_data_file", "", String.class);
            if (telemetryOffloadFileName.isEmpty()) {
                // Kept in the settings, so that the next init reads it.
                telemetryOffloadFileName = Files.createTempFile("dv_", "_txt").toFile().getAbsolutePath();
                EnvConfig.put("uncommitted_track_data_file", telemetryOffloadFileName);
            }
            File sourceDataFile = new File(telemetryOffloadFileName);
            if (sourceDataFile.exists() && sourceDataFile.canWrite())
            synchronized (bufferLock) {
                // Written only if the file already exists and is writable; otherwise the buffer is
                // not saved.
                Files.writeString(Path.of(sourceDataFile.getAbsolutePath()), gson.toJson(trackingItemBuffer));
            }

        } catch (IOException ignored) {
        }
    }
}
