package com.evtator.dv.model;

import com.evtator.dv.util.EnvConfig;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.logging.Logger;

import javafx.collections.FXCollections;
import javafx.collections.ObservableList;

/**
 * Holds the information for the recently opened projects
 */
public class ProjectsStore {
    private static final Logger log = Logger.getLogger(ProjectsStore.class.getName());
    /**
     * An environment variable holding the value of the maximum length history of projects
     */
    public static final int PROJECTS_HISTORY_LENGTH = EnvConfig.get("projects_history_length", 10,Integer.class);
    /**
     * The fresh projects array
     */
    private static ObservableList<Project> _lastUsedProjects = FXCollections.observableArrayList();
    /**
     * A non-modifiable version of the fresh projects array
     */
    public static ObservableList<Project> lastUsedProjects = FXCollections.unmodifiableObservableList(_lastUsedProjects);


    /**
     * Built-in projects, always added to the list on load
     */
    private static Project[] builtInProjects = {
            Project.builtIn("/com/evtator/dv/runtime/Visualize.xml"),
            Project.builtIn("/com/evtator/dv/runtime/Record.xml"),
            Project.builtIn("/com/evtator/dv/runtime/Playback.xml")
    };

    /**
     * Fetches and stores the sorted projects form the persistent configuration into the datastore
     */
    public static void loadProjectsFromConfig() {
        _lastUsedProjects.clear();
        // Built-ins always come first and count toward PROJECTS_HISTORY_LENGTH. With the default
        // of 10, addProject keeps at most 7 user projects.
        _lastUsedProjects.addAll(builtInProjects);
        List<Project> tmp = new ArrayList<>(Arrays.asList(EnvConfig.get("last_used_projects", new Project[0], Project[].class)));
        // Entries whose file no longer exists are dropped, and the persist below writes the pruned
        // list back.
        tmp.removeIf(proj -> !proj.exists());
        // Only user projects are sorted by name; built-ins keep their fixed order in front.
        tmp.sort((Project p1, Project p2) -> p1.getName().compareTo(p2.getName()));
        _lastUsedProjects.addAll(tmp);
        persistProjectsToConfig();
    }

    /**
     * Persists the projects that are not built-in to the config
     */
    public static void persistProjectsToConfig() {
        // Built-ins are never persisted, because each load re-adds them from builtInProjects.
        EnvConfig.put("last_used_projects", _lastUsedProjects.filtered(proj -> !proj.isBuiltIn()).toArray());
    }

    /**
     * Add a new project to the datastore at its sorted position
     * This also persists the projects to the config
     * If the project is already loaded, nothing is changed
     *
     * @param proj The new project to store
     */
    public static void addProject(Project proj) {
        // Check if project is loaded
        for (Project loaded : _lastUsedProjects) {
            // Duplicates are detected by the exact path string, so the same file spelled
            // differently is added again.
            if (!loaded.isBuiltIn() && loaded.getFilePath().equals(proj.getFilePath())) {
                log.info("Selected project already loaded");
                return;
            }
        }

        // Find the sorted insertion position and insert
        int pos = 0;
        // The scan includes the built-ins, so a name sorting before "Visualize", such as "Alpha",
        // goes to index 0.
        for (Project loaded : _lastUsedProjects) {
            if (proj.getName().compareTo(loaded.getName()) < 0)
                break;
            pos++;
        }
        _lastUsedProjects.add(pos, proj);

        // Eviction picks the oldest access time, not a list position, so the project just added
        // can be the one removed.
        while (_lastUsedProjects.size() > PROJECTS_HISTORY_LENGTH) {
            removeLeastRecentlyAccessedProject();
        }

        persistProjectsToConfig();
    }

    /**
     * Removes the project from the list
     *
     * @param project The project to remove
     */
    public static void removeProject(Project project) {
        _lastUsedProjects.remove(project);
        persistProjectsToConfig();
    }

    /**
     * Finds the project with the lowest access time and removes it from the array
     */
    private static void removeLeastRecentlyAccessedProject() {
        Project lowest = null;
        for (Project proj : _lastUsedProjects) {
            if (proj.isBuiltIn())
                continue;
            // The strict "before" keeps the earliest entry in list order on ties. A user project's
            // access time must be non-null.
            if (lowest == null || proj.getLastAccessed().before(lowest.getLastAccessed()))
                lowest = proj;
        }

        if (lowest != null) {
            _lastUsedProjects.remove(lowest);
        }

        persistProjectsToConfig();
    }

    /**
     * The default project, the first built-in project
     */
    public final static Project DEFAULT_PROJECT = builtInProjects[0];
}
