/*
 * Builds a confirmation alert that lists TreeDifference entries as readable sentences and asks
 * whether to save them to the named project. The constructor sets the title and header from the
 * project name, then fills a read-only 800-pixel-wide ListView. That list's cell factory turns
 * each difference into one line of text, with the wording chosen by its differenceType and by
 * whether it concerns a module.
 */
package com.evtator.dv.gui.util;

import com.evtator.dv.config.TreeDifference;
import com.evtator.dv.gui.view.StyledAlert;

import java.util.List;

import javafx.collections.FXCollections;
import javafx.scene.control.Alert;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;

/**
 * Simple Dialog for reviewing changes between two Config trees
 */
public class ReviewProjectChangesDialog extends StyledAlert {

	public ReviewProjectChangesDialog(final List<TreeDifference> differences,
		final String projectName) {
		super(Alert.AlertType.CONFIRMATION);

		setTitle(String.format("Changes made to project %s", projectName));
		setHeaderText(
			String.format("The following changes were made to project %s. Do you want to save them?",
				projectName));

		final ListView<TreeDifference> differenceList = new ListView<>();
		differenceList.setPrefWidth(800);
		differenceList.setEditable(false);
		differenceList.setCellFactory(
			(listView) -> new ListCell<TreeDifference>() {
				@Override
				protected void updateItem(final TreeDifference item, final boolean empty) {
					super.updateItem(item, empty);
					// Empty cells are reused by the ListView and may hold no item, so their text
					// is cleared and item is not read.
					if (empty) {
						setText("");
						return;
					}
					// A node or attribute missing on the left is reported as added and one missing
					// on the right as removed, so the right side is shown as the newer state.
					switch (item.differenceType){
						case NODE_MISSING_LEFT:
							if (item.isModule) {
								setText(String.format("Module \"%s\" was added", item.nodeName));
							}
							else {
								// Non-module nodes show their path with every "/mainloop/"
								// removed, e.g. "/mainloop/filter/" becomes "filter/".
								setText(String.format("Configuration node \"%s\" was added",
									item.nodePath.replace("/mainloop/", "")));
							}
							break;
						case NODE_MISSING_RIGHT:
							if (item.isModule) {
								setText(String.format("Module \"%s\" was removed", item.nodeName));
							}
							else {
								setText(String.format("Configuration node \"%s\" was removed",
									item.nodePath.replace("/mainloop/", "")));
							}
							break;
						case ATTRIBUTE_MISSING_LEFT:
							setText(String.format("Configuration option \"%s\" of type \"%s\" was added to %s \"%s\"",
								item.attributeName, item.valueType,
								item.isModule ? "module" : "configuration node",
								item.nodeName));
							break;
						case ATTRIBUTE_MISSING_RIGHT:
							setText(String.format("Configuration option \"%s\" of type \"%s\" was removed from %s \"%s\"",
								item.attributeName, item.valueType,
								item.isModule ? "module" : "configuration node",
								item.nodeName));
							break;
						case VALUE_DIFFERENCE:
							// Modules are named by nodeName, other nodes by their stripped path;
							// leftValue is shown as the old value and rightValue as the new.
							setText(String.format("Configuration option \"%s\" in %s \"%s\" was changed from \"%s\" to \"%s\"",
								item.attributeName,
								item.isModule ? "module" : "configuration node",
								item.isModule ? item.nodeName : item.nodePath.replace("/mainloop/", ""),
								item.leftValue,
								item.rightValue));
							break;
					}
				}
			}
		);
		differenceList.setItems(FXCollections.observableArrayList(differences));
		getDialogPane().setContent(differenceList);
	}
}
