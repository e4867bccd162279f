/*
 * A menu separator that carries the given title as a label graphic.
 */
package com.evtator.dv.gui.view;

import javafx.scene.control.Label;
import javafx.scene.control.SeparatorMenuItem;

public class TitleMenuItem extends SeparatorMenuItem {

	public TitleMenuItem(final String title) {
		setGraphic(new Label(title));
	}
}
