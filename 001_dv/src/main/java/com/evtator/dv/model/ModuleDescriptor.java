package com.evtator.dv.model;

/**
 * Describes a module as presented in the UI
 */
public class ModuleDescriptor {
    private final String name;
    private final String description;
    private final String path;
    private final int version;
    private final String[] alternativePaths;


    /**
     * Constructs a new module descriptor object with the given parameters
     *
     * @param name              Name of the module
     * @param description       Short description of the module
     * @param path              Path inside the module tree in the mainloop
     * @param version           Implementation version of the module
     * @param alternativePaths  Alternative place where a module of the same type can appear in the module tree
     */
    public ModuleDescriptor(String name, String description, String path, int version, String[] alternativePaths) {
        // All fields are set once here. Only the contents of the alternative paths array can
        // change afterwards.
        this.name = name;
        this.description = description;
        this.path = path;
        this.version = version;
        // The array is stored as given, not copied, so later changes by the caller show through
        // getAlternativePaths.
        this.alternativePaths = alternativePaths;
    }

    /**
     * @return The name of the module
     */
    public String getName() {
        return name;
    }

    /**
     * Short description of the module
     *
     * @return Short description of the module
     */
    public String getDescription() {
        return description;
    }

    /**
     * Path inside the module tree in the mainloop
     *
     * @return Path inside the module tree in the mainloop
     */
    public String getPath() {
        return path;
    }

    /**
     * Implementation version of the module
     *
     * @return Implementation version of the module
     */
    public int getVersion() {
        return version;
    }

    /**
     * @return Alternative place where a module of the same type can appear in the module tree
     */
    public String[] getAlternativePaths() {
        // Returns the stored array itself, so modifying it changes this descriptor.
        return alternativePaths;
    }
}
