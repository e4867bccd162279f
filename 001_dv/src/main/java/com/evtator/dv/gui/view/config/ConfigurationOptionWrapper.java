/*
 * Wraps one config option view in a row that also tracks whether the option's name is in a shared,
 * ordered list of priority option names. The isPriority flag is derived from that list. It drives
 * a CSS pseudo-class, the plus/minus priority button and the enabled state of the context menu
 * items. Every edit goes through the list, so the flag follows on its own. Search filtering shows
 * or hides the row through searchVisibleProperty.
 */
package com.evtator.dv.gui.view.config;

import com.evtator.dv.gui.view.configOption.BaseConfigOption;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.collections.ObservableList;
import javafx.css.PseudoClass;
import javafx.geometry.Pos;
import javafx.scene.control.Button;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.MenuItem;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;
import javafx.scene.layout.StackPane;

import org.kordamp.ikonli.javafx.FontIcon;

public class ConfigurationOptionWrapper extends HBox {
    /**
     * Both visible and managed follow this, so a filtered-out row also gives up its layout space.
     */
    public final SimpleBooleanProperty searchVisibleProperty = new SimpleBooleanProperty(true);
    private final BaseConfigOption configOption;
    private final ObservableList<String> priorityConfigOptions;
    private static PseudoClass NON_PRIORITY_PSEUDO_CLASS = PseudoClass.getPseudoClass("non-priority");

    /**
     * Bound in the constructor to the shared list, so setting it directly would fail; change the
     * list instead.
     */
    public SimpleBooleanProperty isPriority = new SimpleBooleanProperty(false);

    private final ContextMenu contextMenu = new ContextMenu();

    public ConfigurationOptionWrapper(BaseConfigOption configOption, boolean enablePriorities, ObservableList<String> priorityConfigOptions) {
        this.priorityConfigOptions = priorityConfigOptions;
        this.configOption = configOption;

        // The binding depends on the list itself, so any add, remove or reorder re-evaluates
        // contains for this option's name.
        isPriority.bind(Bindings.createBooleanBinding(() -> priorityConfigOptions.contains(configOption.name), priorityConfigOptions));
        isPriority.addListener((observable, oldValue, newValue) -> pseudoClassStateChanged(NON_PRIORITY_PSEUDO_CLASS, !newValue & enablePriorities));
        // Listeners do not fire for the starting value, so the pseudo-class is set once here; with
        // priorities disabled it is never set.
        pseudoClassStateChanged(NON_PRIORITY_PSEUDO_CLASS, !isPriority.get() & enablePriorities);

        getStyleClass().add("option-wrapper");

        setSpacing(5);
        setAlignment(Pos.CENTER_LEFT);
        HBox.setHgrow(configOption, Priority.ALWAYS);
        getChildren().add(configOption);
        if (!configOption.isExtraOption) {
            setupContextMenu();
        }

        if (enablePriorities) {
            // Plus/Minus icons
            FontIcon plusIcon = new FontIcon("fa-plus");
            FontIcon minusIcon = new FontIcon("fa-minus");

            plusIcon.visibleProperty().bind(isPriority.not());
            minusIcon.visibleProperty().bind(isPriority);

            StackPane graphicPane = new StackPane(plusIcon, minusIcon);

            Button priorityButton = new Button();
            priorityButton.getStyleClass().add("add-to-priority-button");
            priorityButton.setGraphic(graphicPane);
            // This only edits the shared list; isPriority then flips through its binding, which
            // swaps the visible icon. The add is guarded by the current flag, so the button does
            // not insert the name twice.
            priorityButton.setOnMouseClicked((_mouseEvent) -> {
                boolean add = !isPriority.get();

                if (add) {
                    priorityConfigOptions.add(configOption.name);
                } else {
                    priorityConfigOptions.remove(configOption.name);
                }
            });

            getChildren().add(priorityButton);
        }

        // Visibility property for searching/filtering
        visibleProperty().bind(searchVisibleProperty);
        managedProperty().bind(searchVisibleProperty);
    }

    private void setupContextMenu() {
        // Configure context menu
        MenuItem menuItemMoveUp = new MenuItem("Move up");
        menuItemMoveUp.setOnAction((event) -> moveUp(configOption.name));
        // Move up, move down and remove only apply to names already in the list; add is enabled in
        // the opposite case.
        menuItemMoveUp.disableProperty().bind(isPriority.not());
        MenuItem menuItemMoveDown = new MenuItem("Move down");
        menuItemMoveDown.setOnAction((event) -> moveDown(configOption.name));
        menuItemMoveDown.disableProperty().bind(isPriority.not());
        MenuItem menuItemRemove = new MenuItem("Remove from priority options");
        menuItemRemove.setOnAction((event) -> priorityConfigOptions.remove(configOption.name));
        menuItemRemove.disableProperty().bind(isPriority.not());
        MenuItem menuItemAdd = new MenuItem("Add to priority options");
        menuItemAdd.setOnAction((event) -> priorityConfigOptions.add(configOption.name));
        menuItemAdd.disableProperty().bind(isPriority);

        contextMenu.getItems().addAll(menuItemMoveDown, menuItemMoveUp, menuItemRemove, menuItemAdd);

        // Show custom context menu instead of JavaFX one
        setOnContextMenuRequested((event) -> {
            if (contextMenu.isShowing()) {
                contextMenu.hide();
            } else {
                contextMenu.show(this, event.getScreenX(), event.getScreenY());
            }
        });
    }

    public BaseConfigOption getConfigOption() {
        return configOption;
    }

    private void moveUp(String name) {
        int index = priorityConfigOptions.indexOf(name);

        if (index < 0) {
            return;
        }

        // Removes the entry and reinserts it one slot earlier, clamped at 0. Example: b at index 1
        // in [a,b,c] leaves [a,c], then goes in at 0, giving [b,a,c]; an entry at index 0 goes
        // back in at 0, so nothing changes.
        priorityConfigOptions.add(Math.max(0, index - 1), priorityConfigOptions.remove(index));
    }

    private void moveDown(String name) {
        int index = priorityConfigOptions.indexOf(name);

        if (index < 0) {
            return;
        }

        // The index is computed before the removal, so the last entry is put back at the end.
        // Example: index 2 in [a,b,c] gives min(2,3)=2 and stays [a,b,c]; index 0 gives [b,a,c].
        priorityConfigOptions.add(Math.min(priorityConfigOptions.size() - 1, index + 1), priorityConfigOptions.remove(index));
    }
}
