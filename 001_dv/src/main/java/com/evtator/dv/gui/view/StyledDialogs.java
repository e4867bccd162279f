/*
 * Factory methods for dialogs that add the application stylesheet to their dialog pane. The
 * constructors are private, so these dialogs can only be made through dialog() and
 * textInputDialog().
 */
package com.evtator.dv.gui.view;

import javafx.scene.control.Dialog;
import javafx.scene.control.TextInputDialog;

public class StyledDialogs {
	public static <R> StyledDialog<R> dialog() {
		return new StyledDialog<>();
	}

	public static StyledTextInputDialog textInputDialog(final String defaultValue) {
		return new StyledTextInputDialog(defaultValue);
	}

	public static class StyledDialog<R> extends Dialog<R> {
		private StyledDialog() {
			// The leading slash makes the path absolute on the classpath, so it resolves from this
			// nested class.
			getDialogPane().getStylesheets().add(getClass().getResource("/com/evtator/dv/gui/styles.css").toExternalForm());
		}
	}

	public static class StyledTextInputDialog extends TextInputDialog {
		private StyledTextInputDialog(final String defaultValue) {
			super(defaultValue);
			getDialogPane().getStylesheets().add(getClass().getResource("/com/evtator/dv/gui/styles.css").toExternalForm());
		}
	}
}
