/*
 * An Alert that loads the application stylesheet into its dialog pane and can replace the type's
 * graphic with a font icon of size 34.
 */
package com.evtator.dv.gui.view;

import javafx.scene.control.Alert;
import javafx.scene.layout.Region;
import javafx.scene.paint.Paint;

import org.kordamp.ikonli.javafx.FontIcon;

public class StyledAlert extends Alert {

	public StyledAlert(final AlertType alertType) {
		super(alertType);
		init(null, null);
	}

	public StyledAlert(final AlertType alertType, final String iconLiteral, final Paint iconColor) {
		super(alertType);
		init(iconLiteral, iconColor);
	}

	private void init(final String iconLiteral, final Paint iconColor) {
		// The pane is kept from shrinking below its preferred height, so long content is not cut
		// off.
		getDialogPane().setMinHeight(Region.USE_PREF_SIZE);
		getDialogPane().getStylesheets().add(getClass().getResource("/com/evtator/dv/gui/styles.css").toExternalForm());
		// With no literal, the alert type's default graphic stays.
		if (iconLiteral != null) {
			final FontIcon fontIcon = new FontIcon(iconLiteral);
			fontIcon.setIconSize(34);
			fontIcon.setIconColor(iconColor);
			setGraphic(fontIcon);
		}
	}
}
