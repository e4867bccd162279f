/*
 * Shows a comma-separated set of choices as a checkbox list and stores the ticked subset in the
 * node attribute called name. Two string properties are each bound to an observable list with a
 * comma separator. The options string, from attribute "_" + name + "ListOptionsMulti", supplies
 * the rows. The value string, from attribute name, supplies selectionList. Each row's checkbox is
 * backed by a boolean property kept in step with selectionList, so ticking a box edits
 * selectionList and with it the value string, while a new value string re-ticks the boxes.
 */
package com.evtator.dv.gui.view.configOption;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.JoinedListStringBinding;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;

import java.util.HashMap;
import java.util.Map;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.scene.control.ListView;
import javafx.scene.control.cell.CheckBoxListCell;

/**
 * Display options string as multi-select CheckBox list
 */
public class MultiSelectListConfigOption extends BaseConfigOption {

    private final static int LIST_CELL_HEIGHT = 25;
    private final SimpleStringProperty optionsStringProperty = new SimpleStringProperty();
    private final SimpleStringProperty valueStringProperty = new SimpleStringProperty();
    private final ObservableList<String> optionsList = FXCollections.observableArrayList();
    private final ObservableList<String> selectionList = FXCollections.observableArrayList();
    /**
     * Holds one checkbox property per item name, created the first time a cell shows that name and
     * reused by every later cell for the same name.
     */
    private final Map<String, SimpleBooleanProperty> checkedProperties = new HashMap<>();

    public MultiSelectListConfigOption(String optionName, DvConfigNodeImmuStruct configNode) {
        super(optionName, configNode);
        setupBindings();
        setupLayout();
    }

    public void setupBindings() {
        JoinedListStringBinding.bindBidirectional(valueStringProperty, selectionList, ",");
        JoinedListStringBinding.bindBidirectional(optionsStringProperty, optionsList, ",");
        PropertyAttributeListenerConnector.connect(valueStringProperty, configNode, name);
        // For an option named filters, this attribute key is _filtersListOptionsMulti.
        PropertyAttributeListenerConnector.connect(optionsStringProperty, configNode, "_" + name + "ListOptionsMulti");
    }

    public void setupLayout() {
        TitleLabel titleLabel = new TitleLabel(this.name);

        ListView<String> optionsListView = new ListView<>();
        optionsListView.setItems(optionsList);
        // Each item's checkbox property mirrors whether it is in selectionList, in both
        // directions. One property per item, made once, however often cells are updated.
        optionsListView.setCellFactory(CheckBoxListCell.forListView(item -> checkedProperties.computeIfAbsent(
                item, itemName -> {
            // Starts from the selection as it is when the row first appears; later changes reach
            // it through the list listener below.
            SimpleBooleanProperty checked = new SimpleBooleanProperty(selectionList.contains(itemName));
            selectionList.addListener((ListChangeListener<String>) change -> {
                if (change.getList().contains(itemName)) {
                    checked.setValue(true);
                } else {
                    checked.setValue(false);
                }
            });
            checked.addListener((observable, oldValue, newValue) -> {
                // The contains check keeps an item from being added twice, for example when a list
                // change has just set this property to true and its own listener fires again.
                if (newValue && !selectionList.contains(itemName)) {
                    selectionList.add(itemName);
                }

                if (!newValue) {
                    selectionList.remove(itemName);
                }
            });
            return checked;
        })));
        optionsListView.setFocusTraversable(false);
        // Height grows with the option count at 25 per row, e.g. 4 options give 4 × 25 = 100.
        optionsListView.prefHeightProperty().bind(Bindings.size(optionsList).multiply(LIST_CELL_HEIGHT));
        // In read-only mode the whole list is disabled, so no checkbox can change selectionList.
        optionsListView.setDisable(isReadOnly);

        getChildren().addAll(titleLabel, optionsListView);
    }
}
