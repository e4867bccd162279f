/*
 * Builds a menu entry for a module descriptor. The entry is a fixed-size vertical box holding a
 * styled, readable title and a wrapping description. A tooltip shows the module's path and, if the
 * same module was found elsewhere, lists those alternative paths.
 */
package com.evtator.dv.gui.view.editor;

import com.evtator.dv.gui.util.TextUtils;
import com.evtator.dv.model.ModuleDescriptor;

import javafx.scene.control.CustomMenuItem;
import javafx.scene.control.Label;
import javafx.scene.control.Tooltip;
import javafx.scene.layout.VBox;

public class ModuleMenuItem extends CustomMenuItem {
	public ModuleMenuItem(ModuleDescriptor item) {
		VBox menuItemLayout = new VBox();
		menuItemLayout.setSpacing(5);
		menuItemLayout.setPrefWidth(320);
		menuItemLayout.setPrefHeight(46);

		Label itemText = new Label(getUIName(item.getName()));
		itemText.getStyleClass().add("module-title");

		Label itemDesc = new Label(item.getDescription());
		itemDesc.getStyleClass().add("module-description");
		itemDesc.setWrapText(true);

		menuItemLayout.getChildren().addAll(itemText, itemDesc);

		String tooltipText = item.getPath();
		String[] alternatives = item.getAlternativePaths();

		// With two alternatives, the tooltip gets a line saying "Found same module in 2 other
		// locations:" followed by each path on its own line.
		if (alternatives.length > 0) {
			tooltipText = tooltipText + String.format("\nFound same module in %d other locations:\n", alternatives.length);
			tooltipText = tooltipText + String.join("\n", alternatives);
		}

		Tooltip tt = new Tooltip(tooltipText);
		Tooltip.install(menuItemLayout, tt);

		setContent(menuItemLayout);
	}

	/**
	 * Lower-casing is applied to the camelToSpace result before underlineToSpace and
	 * capitalizeFirstLetter run.
	 */
	private static String getUIName(String name) {
		return TextUtils.capitalizeFirstLetter(
				TextUtils.underlineToSpace(TextUtils.camelToSpace(name).toLowerCase())
		);
	}
}
