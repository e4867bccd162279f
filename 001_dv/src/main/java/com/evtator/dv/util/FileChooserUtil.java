package com.evtator.dv.util;

import java.io.File;
import java.util.List;

import javafx.stage.DirectoryChooser;
import javafx.stage.FileChooser;

/**
 * Class for opening file opening dialogs and saving file dialogs
 */
public class FileChooserUtil {

    /**
     * Returns an existing directory for the dialogs. Blank input or a path with no existing
     * ancestor falls back to user.home. A null input would throw.
     */
    public static String getValidInitialDirectory(final String suggestedInitialPath) {
        if(suggestedInitialPath.isBlank())
            return System.getProperty("user.home");

        File newInitialPath = new File(suggestedInitialPath);
        if(!newInitialPath.isDirectory()) {
            // if not a directory check if the parent directory exists
            newInitialPath = newInitialPath.getParentFile();
            if(newInitialPath == null) return System.getProperty("user.home");
        }

        // walk up until we have a valid directory (path could have been removed)
        while(!newInitialPath.exists()) {
            newInitialPath = newInitialPath.getParentFile();
            if(newInitialPath == null) return System.getProperty("user.home");
        }

        return newInitialPath.getPath();
    }

    /**
     * Create a FileChooser dialog and set its title to "Open file: title"
     * @param title Title of the dialog (e.g. "Open file: title")
     * @param suggestedInitialPath Initial path to use. Will be used if valid
     * @param extensions Only files with given extensions will be shown. (txt, pdf, html, ...)
     * @return FileChooser dialog for opening a file
     */
    public static FileChooser setupFileOpen(String title, String suggestedInitialPath, List<String> extensions) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Open file: " + title);

        final String initialPath = getValidInitialDirectory(suggestedInitialPath);

        fileChooser.setInitialDirectory(new File(initialPath));

        // An empty list adds no filter, so every file is shown. Otherwise one filter covers all
        // the extensions together.
        if (!extensions.isEmpty()) {
            final String[] patterns = new String[extensions.size()];
            for (int i = 0; i < extensions.size(); i++) {
                patterns[i] = "*." + extensions.get(i);
            }
            final FileChooser.ExtensionFilter extFilter =
                    new FileChooser.ExtensionFilter("Files", patterns);
            fileChooser.getExtensionFilters().add(extFilter);
        }

        return fileChooser;
    }

    /**
     * Create a FileChooser dialog and set its title to "Save file: title"
     * @param title Title of the dialog (e.g. "Save file: title")
     * @param suggestedInitialPath Initial path to use. Will be used if valid
     * @param extensions Extensions for which a filter is shown (txt, pdf, html, ...)
     * @return FileChooser dialog for saving a file
     */
    public static FileChooser setupFileSave(String title, String suggestedInitialPath, List<String> extensions) {
        FileChooser fileChooser = new FileChooser();
        fileChooser.setTitle("Save file: " + title);

        final String initialPath = getValidInitialDirectory(suggestedInitialPath);

        fileChooser.setInitialDirectory(new File(initialPath));

        // Saving adds one filter per extension, so the user picks the type, e.g. "png file"
        // matching *.png.
        for (String extension : extensions) {
            final FileChooser.ExtensionFilter dataExtension = new FileChooser.ExtensionFilter(extension + " file", "*." + extension);
            fileChooser.getExtensionFilters().add(dataExtension);
        }

        return fileChooser;
    }

    /**
     * Create a DirectoryChooser and set its title "Open directory: title"
     * @param title Title for the DirectoryChooser
     * @param suggestedInitialPath Initial path to use. Will be used if valid
     * @return DirectoryChooser dialog
     */
    public static DirectoryChooser setupDirectory(String title, String suggestedInitialPath) {
        DirectoryChooser directoryChooser = new DirectoryChooser();
        directoryChooser.setTitle("Open directory: " + title);

        final String initialPath = getValidInitialDirectory(suggestedInitialPath);

        directoryChooser.setInitialDirectory(new File(initialPath));

        return directoryChooser;
    }
}
