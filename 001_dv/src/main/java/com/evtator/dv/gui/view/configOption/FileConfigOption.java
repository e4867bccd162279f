/*
 * Path config attribute view: an editable combo box of recently used paths bound both ways to the
 * attribute, plus a button that opens an open, save or directory dialog. The dialog kind and
 * extension filters come from a companion attribute _<name>FileChooser in the form TYPE:ext1,ext2,
 * parsed on each change. A picked path is recorded in the recently used store by extension and
 * written to the attribute.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.model.RecentlyUsedPathsStore;
import com.evtator.dv.util.FileChooserUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javafx.beans.property.SimpleStringProperty;
import javafx.scene.Scene;
import javafx.scene.control.Button;
import javafx.scene.control.ComboBox;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

import org.kordamp.ikonli.javafx.FontIcon;

public class FileConfigOption extends BaseConfigOption {
    private final SimpleStringProperty valueProperty = new SimpleStringProperty();
    private final SimpleStringProperty attrProperty = new SimpleStringProperty();

    private ComboBox<String> lastRecentlyUsedPaths;

    private FileDialogType type;
    private List<String> extensions;

    private enum FileDialogType {
        OPEN,
        SAVE,
        DIRECTORY;

        /**
         * Any unknown string falls back to OPEN, so a companion attribute naming no known type
         * still yields an open dialog.
         */
        public static FileDialogType fromString(String input) {
            return switch (input) {
                case "OPEN" -> OPEN;
                case "SAVE" -> SAVE;
                case "DIRECTORY" -> DIRECTORY;
                default -> OPEN;
            };
        }
    }

    public FileConfigOption(String name, DvConfigNodeImmuStruct configNode) {
        super(name, configNode);

        setupLayout();
        setupBindings();
    }


    private void setupBindings() {
        // Registered before connecting so a value set by the connector is parsed. Example:
        // SAVE:csv,txt gives SAVE with [csv, txt]. DIRECTORY gives DIRECTORY with no extensions,
        // since the empty tail splits into one empty entry that removeIf drops.
        this.attrProperty.addListener((observable, oldValue, newValue) -> {
            // Parse arg format
            String[] dialogArgs = attrProperty.get().split(":");

            type = FileDialogType.fromString(dialogArgs[0]);

            // Filename Extension Filters
            extensions = new ArrayList<>(Arrays.asList((dialogArgs.length > 1 ? dialogArgs[1] : "").split(",")));
            extensions.removeIf((extension) -> extension.equals(""));
        });

        PropertyAttributeListenerConnector.connect(valueProperty, configNode, name);
        PropertyAttributeListenerConnector.connect(attrProperty, configNode, "_" + name + "FileChooser");

        // The first extension picks which recently used list fills the combo box; with no
        // extensions, the list for paths without one is used.
        String lastUsedExtension = extensions.size() > 0 ? extensions.get(0) : "";
        lastRecentlyUsedPaths.setItems(RecentlyUsedPathsStore.getRecentlyUsedPathsList(lastUsedExtension));
    }

    private void setupLayout() {
        TitleLabel label = new TitleLabel(name);

        HBox fileBox = new HBox();

        lastRecentlyUsedPaths = new ComboBox<>();
        HBox.setHgrow(lastRecentlyUsedPaths, Priority.ALWAYS);
        // Editable so a path can be typed; its value and the attribute stay in sync through the
        // bidirectional binding.
        lastRecentlyUsedPaths.setEditable(true);
        lastRecentlyUsedPaths.valueProperty().bindBidirectional(valueProperty);
        lastRecentlyUsedPaths.setDisable(isReadOnly);
        lastRecentlyUsedPaths.getStyleClass().add("file-chooser-dropdown");

        Button filePicker = new Button();
        filePicker.setGraphic(new FontIcon("fa-folder"));
        filePicker.setOnAction((_event) -> {
            File file = showFileDialog(filePicker.getScene());
            // A cancelled dialog returns null and leaves the value and the store untouched.
            if (file == null) {
                return;
            }

            final String absolutePath = file.getAbsolutePath();

            String extension = "";

            // Only a dot in the file's own name after its first character counts, so an index of 0
            // gives no extension.
            int i = file.getName().lastIndexOf('.');
            // Example: data.tar.gz gives gz, since only the part after the last dot counts.
            if (i > 0) {
                extension = file.getName().substring(i + 1);
            }

            // Paths without an extension are remembered under "", the list of options without one.
            RecentlyUsedPathsStore.addPath(extension, absolutePath);

            // Setting the value also updates the combo box through its binding.
            valueProperty.setValue(absolutePath);
        });
        filePicker.setDisable(isReadOnly);
        // Keeps the button as tall as the combo box next to it.
        filePicker.prefHeightProperty().bind(lastRecentlyUsedPaths.heightProperty());
        filePicker.getStyleClass().add("file-chooser-button");

        fileBox.getChildren().addAll(lastRecentlyUsedPaths, filePicker);

        getChildren().addAll(label, fileBox);
    }

    private File showFileDialog(Scene scene) {
        File file = null;

        // Directory dialogs take no extension filters; the other two pass the parsed list along
        // with the attribute description and the current value.
        switch (type) {
            case OPEN ->
                    file = FileChooserUtil.setupFileOpen(configNode.getAttributeDescription(name, DvConfigTree.ValueType.STRING), valueProperty.getValue(), extensions).showOpenDialog(scene.getWindow());
            case SAVE ->
                    file = FileChooserUtil.setupFileSave(configNode.getAttributeDescription(name, DvConfigTree.ValueType.STRING), valueProperty.getValue(), extensions).showSaveDialog(scene.getWindow());
            case DIRECTORY ->
                    file = FileChooserUtil.setupDirectory(configNode.getAttributeDescription(name, DvConfigTree.ValueType.STRING), valueProperty.getValue()).showDialog(scene.getWindow());
        }

        return file;
    }
}
