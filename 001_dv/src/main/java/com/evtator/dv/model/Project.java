package com.evtator.dv.model;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.evtator.dv.config.DvConfigTree;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Date;

import org.xml.sax.SAXException;

/**
 * A struct like object that holds information
 * related to a project in its active state
 */
public class Project {
    private static final Gson gson = new GsonBuilder()
            .serializeSpecialFloatingPointValues()
            .create();
    /**
     * Does the project have unsaved changes?
     */
    private boolean unsavedChanges;
    /**
     * File path to the project.
     * If the project is a "built-in" project, the path is a classpath resource
     * If the project comes from the filesystem, the path must be a valid one
     */
    private String filePath;
    /**
     * Is the project coming from a built-in resource?
     */
    private boolean builtIn;
    /**
     * When was the project accessed last time
     */
    private Date lastAccessed;
    /**
     * Marks that a file cannot be interpreted as a project
     */
    private boolean hasFailed;

    /**
     * Leaves every field at its default, so filePath is null until set.
     */
    public Project() {
    }

    /**
     * Constructs a new project object that doesn't come from a built-in resource
     *
     * @param filePath Path to the project
     */
    public Project(String filePath) {
        this.filePath = filePath;
        this.unsavedChanges = false;
        this.builtIn = false;
        this.lastAccessed = new Date();
    }

    /**
     * Constructs a new project object.
     *
     * @param filePath     Path to the project file
     * @param builtIn      Is the project coming from a built-in resource?
     * @param lastAccessed When was the project accessed last time
     */
    private Project(String filePath, boolean builtIn, Date lastAccessed) {
        this.filePath = filePath;
        this.builtIn = builtIn;
        this.lastAccessed = lastAccessed;
        this.hasFailed = false;
    }

    /**
     * Constructs a new built-in project object
     *
     * @param resPath Path to the built-in project file (without any changes from the actual classpath resource name)
     */
    public static Project builtIn(String resPath) {
        // Built-ins have no access time. Eviction skips them, so the null is never compared.
        return new Project(resPath, true, null);
    }

    /**
     * Derives the project name from the file
     * Must not load the file from the filesystem!
     *
     * @return The last name component of the project file (minus the file extension)
     */
    public String getName() {
        // Works on the path string only, e.g. "/com/evtator/dv/runtime/Visualize.xml" gives
        // "Visualize". Only a lower-case ".xml" suffix is removed.
        var name = Paths.get(filePath).getFileName().toString();
        if (name.endsWith(".xml")) {
            return name.substring(0, name.length() - ".xml".length());
        }

        return name;
    }


    /**
     * Whether this project can be loaded from the filesystem.
     *
     * @return True if the passed <code>filePath</code> corresponds to an existing file on the filesystem
     */
    public boolean exists() {
        // Checks the filesystem only, so a built-in classpath path is not looked up as a resource.
        return Files.isRegularFile(Paths.get(this.filePath));
    }

    /**
     * @return Does the project have unsaved changes?
     */
    public boolean hasUnsavedChanges() {
        return unsavedChanges;
    }

    public void setUnsavedChanges(boolean unsavedChanges) {
        this.unsavedChanges = unsavedChanges;
    }

    public Date getLastAccessed() {
        return lastAccessed;
    }

    public void setLastAccessed(Date lastAccessed) {
        this.lastAccessed = lastAccessed;
    }

    /**
     * @return Is the project a built-in example?
     */
    public boolean isBuiltIn() {
        return builtIn;
    }

    /**
     * @return The path of the project
     */
    public String getFilePath() {
        return filePath;
    }

    /**
     * Loads the project file from either the system resources or the filesystem
     *
     * @return The project file
     * @throws IOException When the project file cannot be read
     */
    public String loadXMLToString() throws IOException {
        if (!isBuiltIn()) {
            // Decoded as UTF-8, and malformed input raises an IOException.
            return Files.readString(Path.of(filePath));
        } else {
            try (InputStream stream = this.getClass().getResourceAsStream(filePath)) {
                return new String(stream.readAllBytes(), StandardCharsets.UTF_8);
            }
        }
    }

    /**
     * Extracts the prject hash from the project XML's deployment information
     * @return Project hash or empty string
     */
    public String getProjectHash() {
        try {
            // A throwaway tree, so importing the project does not alter the live configuration.
            DvConfigTree tempTree = new DvConfigTree();
            tempTree.getNode("/mainloop/").importSubTreeFromXML(loadXMLToString(),true);

            // Without a _guiSupport string there is no hash to read.
            if (!tempTree.getNode("/mainloop/").attributeExists("_guiSupport",DvConfigTree.ValueType.STRING)){
                return "";
            }
            String json = tempTree.getNode("/mainloop/").getString("_guiSupport");
            var mainloopHelperObject = MainloopHelperObject.fromJson(json);
            // fromJson gives null for empty JSON, and the hash is null when the key is missing.
            if (mainloopHelperObject == null || mainloopHelperObject.lastDeployedHash == null){
                return "";
            }
            return mainloopHelperObject.lastDeployedHash;

        } catch (IOException | SAXException e) {
            return "";
        }
    }

    public boolean isHasFailed() {
        return hasFailed;
    }

    public void setHasFailed(boolean hasFailed) {
        this.hasFailed = hasFailed;
    }
}
