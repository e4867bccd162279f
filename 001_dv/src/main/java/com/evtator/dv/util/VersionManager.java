/*
 * Holds build information read once from the bundled version.properties and asks an update server
 * whether a newer build exists. The singleton is created when the class initializes.
 * asyncCheckForUpdates resets the result fields and then, on a network thread, looks up the date
 * of the running hash, fetches the newest hash and name for the stable or master channel, and
 * looks up that hash's date, stopping at the first missing answer. Only when all three answer is
 * checkForUpdatesSucceeded set, which isUpdateAvailable combines with a hash comparison. The
 * second task clears the checking flag and calls showUserUpdateDialog, which builds a download or
 * notice dialog from the stored results.
 */
package com.evtator.dv.util;

import com.evtator.dv.gui.view.StyledDialogs;
import com.evtator.dv.runtime.DvRuntime;

import java.io.IOException;
import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Properties;
import java.util.logging.Logger;

import javafx.application.Platform;
import javafx.beans.property.ReadOnlyBooleanProperty;
import javafx.beans.property.ReadOnlyBooleanWrapper;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.Dialog;
import javafx.util.Pair;

import org.kordamp.ikonli.javafx.FontIcon;

/**
 * Loads static version and git information from the build and compares the running version with a server
 * to assess if the current version is outdated
 */
public class VersionManager {
    private static final Logger log = Logger.getLogger(VersionManager.class.getName());
    private static final HttpClient httpClient = HttpClient.newHttpClient();
    /**
     * Pattern for the plain-text body the server returns for a hash: date, time to the second,
     * then a numeric zone offset such as +0000.
     */
    private static final SimpleDateFormat releaseDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss Z");
    /**
     * Created eagerly, so version.properties is read exactly once, when the class is initialized.
     */
    private static final VersionManager instance = new VersionManager();

    private String version = "UNKNOWN";
    private String gitHash = "UNKNOWN";
    private String lastTag = "UNKNOWN";
    /**
     * The -1 and UNKNOWN defaults remain for any value the properties file does not supply.
     */
    private int commitDistance = -1;
    private boolean isCleanTag = false;

    /**
     * Results of the latest update check; they are written on the network thread and read when the
     * dialog is built.
     */
    private boolean checkForUpdatesSucceeded = false;
    private Date recognizedCurrentVersionDate = null;
    private String latestVersionHash = null;
    private String latestVersionName = null;
    private Date latestVersionDate = null;
    /**
     * True while a check is running; outside code sees it only through checkingForUpdateProperty.
     */
    private final ReadOnlyBooleanWrapper checkingForUpdate = new ReadOnlyBooleanWrapper(false);

    public static VersionManager getInstance() {
        return instance;
    }

    private VersionManager() {
        Properties properties = new Properties();
        // The leading slash resolves the resource from the classpath root rather than from this
        // class's package.
        try (InputStream stream = getClass().getResourceAsStream("/version.properties")) {
            // A missing file makes load throw NullPointerException; a missing key keeps its default.
            properties.load(stream);
            version = properties.getProperty("version", version);
            gitHash = properties.getProperty("gitHash", gitHash);
            lastTag = properties.getProperty("lastTag", lastTag);
            // A non-numeric commitDistance throws NumberFormatException, which is caught below;
            // isCleanTag then stays false because it is read afterwards.
            commitDistance = Integer.parseInt(properties.getProperty("commitDistance", String.valueOf(commitDistance)));
            // Boolean.valueOf gives true only for the text true in any case; an absent key gives
            // false.
            isCleanTag = Boolean.valueOf(properties.getProperty("isCleanTag"));
        } catch (IOException | RuntimeException e) {
            log.warning("version.properties file does not exist in resources or could not be read.");
        }
    }

    public void asyncCheckForUpdates() {
        // Set before the task is queued, so the flag is already true when this method returns.
        checkingForUpdate.set(true);
        AsyncService.runOnNetworkThread(
            () -> {
                // Clearing first means a failed check leaves checkForUpdatesSucceeded false, even
                // if an earlier check succeeded.
                recognizedCurrentVersionDate = null;
                checkForUpdatesSucceeded = false;
                // Verify current version is a recognized one
                recognizedCurrentVersionDate = VersionManager.getVersionDateForHash(gitHash, isCleanTag);
                // If the server gives no date for the running hash, the check stops here and no
                // update is ever offered.
                if (recognizedCurrentVersionDate == null) {
                    log.fine(String.format("Could not verify version %s with update servers. Will not perform update check.", version));
                    return;
                }

                // Get latest version
                Pair<String, String> versionHashName = getLatestVersionHashAndName(isCleanTag);
                if (versionHashName == null) {
                    log.fine("Could not obtain hash of latest version. Aborting update check.");
                    return;
                }

                // The key is the first body line (the hash) and the value is the second (the
                // display name).
                latestVersionHash = versionHashName.getKey();
                latestVersionName = versionHashName.getValue();
                latestVersionDate = getVersionDateForHash(latestVersionHash, isCleanTag);

                if (latestVersionDate == null) {
                    log.fine("Could not obtain date for latest version. Aborting update check.");
                    return;
                }

                log.fine(String.format("Running hash %s from %s, newest hash is %s from %s.",
                        gitHash, recognizedCurrentVersionDate.toString(), latestVersionHash, latestVersionDate.toString()
                ));
                // Reached only when all three lookups returned data.
                checkForUpdatesSucceeded = true;
            },
            () -> {
                checkingForUpdate.set(false);
                // showUserUpdateDialog returns at once unless the check succeeded and the hashes
                // differ.
                showUserUpdateDialog();
            }
        );
    }

    private void showUserUpdateDialog() {
        if (!isUpdateAvailable()) {
            return;
        }
        Dialog dialog = StyledDialogs.dialog();
        dialog.setTitle("Update available");
        dialog.setHeaderText("There is an update available");
        FontIcon rocketIcon = new FontIcon("fa-cloud-download");
        rocketIcon.setIconSize(30);
        dialog.setGraphic(rocketIcon);

        String downloadLink = getDownloadLink();
        ButtonType downloadBtnType = new ButtonType("Download", ButtonBar.ButtonData.OK_DONE);
        // The running build is labelled with lastTag for a clean tag and master otherwise; both
        // hashes are cut to their first eight characters.
        String dialogContent = String.format(
                "You are running %s (%s, %s). \n The newest version is %s (%s, %s).\n",
                isCleanTag ? lastTag : "master",
                gitHash.substring(0, 8),
                recognizedCurrentVersionDate.toString(),
                latestVersionName,
                latestVersionHash.substring(0, 8),
                latestVersionDate.toString()
        );
        // Without a download link, meaning neither Windows nor macOS, the dialog offers only OK
        // and points to the package manager.
        if (downloadLink != null) {
            dialog.getDialogPane().getButtonTypes().addAll(downloadBtnType, ButtonType.CANCEL);
            dialog.getDialogPane().setContentText(dialogContent + "Would you like to download the newest version?\nThis will close DV and start your browser or other download program.");
        } else {
            dialog.getDialogPane().getButtonTypes().add(ButtonType.OK);
            dialog.getDialogPane().setContentText(dialogContent + "Use your package manager to install the latest version");
        }

        // Any button other than Download, including Cancel and OK, just closes the dialog with a
        // null result.
        dialog.setResultConverter(dialogButton -> {
            if (dialogButton == downloadBtnType) {
                // Launch browser on download link
                HostServiceProvider.getInstance().getHostServices().showDocument(downloadLink);
                // The browser is asked to open the link first; the runtime shutdown and the JavaFX
                // exit are then handed to AsyncService.run.
                AsyncService.run(
                        () -> {
                            // Shut down DV runtime as we might have update issues with running instances
                            DvRuntime.getInstance().shutdownManagedInstance();
                            // Close application
                            Platform.exit();
                        }
                );
            }
            return null;
        });
        dialog.show();
    }

    /**
     * @return download link or null if not running on mac or windows
     */
    private String getDownloadLink() {
        String platformName, extension;

        if (OSUtil.isWindows()) {
            platformName = "win";
            extension = "exe";
        } else if (OSUtil.isMac()) {
            platformName = OSUtil.isAppleArm64() ? "mac-arm" : "mac-intel";
            platformName = "mac";
            extension = "dmg";
        } else {
            return null;
        }

        // For example, on Windows with a latest name of v2 this gives
        // <server>/dv-win-v2.exe?update=true.
        return String.format("%s/dv-%s-%s.%s?update=true", serverAddress(), platformName, latestVersionName, extension);
    }

    public String getVersion() {
        return version;
    }

    public String getGitHash() {
        return gitHash;
    }

    public String getLastTag() {
        return lastTag;
    }

    public int getCommitDistance() {
        return commitDistance;
    }

    public boolean isCleanTag() {
        return isCleanTag;
    }

    public ReadOnlyBooleanProperty checkingForUpdateProperty() {
        return checkingForUpdate.getReadOnlyProperty();
    }
    public String getLatestVersionHash() {
        return latestVersionHash;
    }

    public Date getLatestVersionDate() {
        return latestVersionDate;
    }

    public boolean isCheckForUpdatesSucceeded() {
        return checkForUpdatesSucceeded;
    }

    public boolean isUpdateAvailable() {
        // Compares hashes, not dates, so any latest hash that differs from the running one counts
        // as an update.
        return checkForUpdatesSucceeded && !gitHash.equals(latestVersionHash);
    }

    private static Pair<String, String> getLatestVersionHashAndName(boolean stabilized) {
        HttpResponse<String> response = performGetRequest(String.format(
                "%s/versioning/%s/latest",
                serverAddress(),
                stabilized ? "stable" : "master"
        ));
        // A failed request, a status of 300 or more, or a body with fewer than two lines all give
        // null.
        if (response != null && response.statusCode() < 300) {
            String[] lines = response.body().split("\n");
            if (lines.length > 1) {
                return new Pair<>(lines[0], lines[1]);
            }
        }
        return null;
    }

    private static Date getVersionDateForHash(String hash, boolean stabilized) {
        HttpResponse<String> response = performGetRequest(String.format(
                "%s/versioning/%s/%s",
                serverAddress(),
                stabilized ? "stable" : "master",
                hash
        ));

        // The body is parsed from its start with releaseDateFormat; on a ParseException the raw
        // body is logged and null is returned.
        if (response != null && response.statusCode() < 300) {
            try {
                return releaseDateFormat.parse(response.body());
            } catch (ParseException e) {
                log.warning(String.format("Could not parse date format of release version %s (%s)", hash, response.body()));
                return null;
            }
        }
        return null;
    }

    /**
     * The update server, from the setting "update_server_address".
     */
    private static String serverAddress() {
        // Read through EnvConfig each time a URL is built.
        return EnvConfig.get("update_server_address", "https://downloads.example/gui", String.class);
    }

    private static HttpResponse<String> performGetRequest(String url) {
        // With telemetry consent, the installation uid is appended as a query, e.g.
        // <server>/versioning/stable/latest?x-uid=<uid>; the URLs built above never already carry
        // a query.
        String requestUrl = url + (TelemetryManager.haveConsent() ? String.format("?x-uid=%s", TelemetryManager.getUid()) : "");
        try {
            HttpRequest req = HttpRequest.newBuilder()
                    .GET()
                    .uri(new URI(requestUrl))
                    .build();
            HttpResponse<String> response = httpClient.send(req, HttpResponse.BodyHandlers.ofString());
            // Error statuses are logged but still returned, and the callers check the status
            // themselves.
            if (response.statusCode() > 299) {
                log.warning(String.format("Server responded with error code %d", response.statusCode()));
            }
            return response;
        } catch (IOException | URISyntaxException | InterruptedException e) {
            // Network, URI and interrupt failures are logged with the URL as passed in, without
            // the uid, and produce null.
            log.warning(String.format("Request failed. Could not reach server %s", url));
        }
        return null;

    }
}
