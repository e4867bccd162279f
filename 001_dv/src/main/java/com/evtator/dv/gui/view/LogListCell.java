/*
 * A list cell that renders a log entry as a severity badge next to a selectable message line. The
 * text is built in updateItem, and a change of the optional timestamp toggle calls updateItem
 * again for the current item.
 */
package com.evtator.dv.gui.view;

import com.evtator.dv.model.LogEntry;

import java.lang.ref.WeakReference;
import java.text.SimpleDateFormat;

import javafx.beans.InvalidationListener;
import javafx.beans.WeakInvalidationListener;
import javafx.beans.property.BooleanProperty;
import javafx.geometry.Pos;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.Label;
import javafx.scene.control.ListCell;
import javafx.scene.layout.HBox;
import javafx.scene.layout.Priority;

public class LogListCell extends ListCell<LogEntry> {

	/**
	 * Shared by all cells and gives times such as 14:03:07.250.
	 */
	private static final SimpleDateFormat timestampFormatter = new SimpleDateFormat("HH:mm:ss.SSS");

	private final SelectableLabel label;
	private final Label severityLabel = new Label();
	/**
	 * Starts empty, so when no toggle is given, get() returns null and timestamps stay off.
	 */
	private WeakReference<BooleanProperty> wShowTimestampProperty = new WeakReference<>(null);
	/**
	 * Held strongly here because the property only holds it weakly.
	 */
	private final InvalidationListener showTimestampListener = (o) -> updateItem(getItem(), isEmpty());

	public LogListCell(final BooleanProperty showTimestamp) {
		label = new SelectableLabel();

		if (showTimestamp != null) {
			// Redraws the current item whenever the toggle changes, because the text is only built
			// in updateItem. Added weakly, so a discarded cell is not kept by the property.
			showTimestamp.addListener(new WeakInvalidationListener(showTimestampListener));
			wShowTimestampProperty = new WeakReference<>(showTimestamp);
		}

		severityLabel.setPrefWidth(75);
		severityLabel.setAlignment(Pos.CENTER);
		// The cell's own text is hidden, and the HBox graphic carries all content.
		setContentDisplay(ContentDisplay.GRAPHIC_ONLY);

		final HBox hbox = new HBox(severityLabel, label);
		HBox.setHgrow(label, Priority.ALWAYS);
		hbox.setSpacing(6);

		setGraphic(hbox);
	}

	@Override
	protected void updateItem(final LogEntry logEntry, final boolean empty) {
		super.updateItem(logEntry, empty);
		if (logEntry != null && !empty) {
			// A tag "net" with the message "up" and timestamps on gives "14:03:07.250 net up", and
			// with no tag it gives "14:03:07.250 up".
			final String tagString = (logEntry.tag == null) ? "" : (logEntry.tag + " ");
			final BooleanProperty showTimestamp = wShowTimestampProperty.get();
			if (showTimestamp != null && showTimestamp.get()) {
				final String dateString = (logEntry.date == null) ? "" : (timestampFormatter.format(logEntry.date) + " ");
				label.setText(dateString + tagString + logEntry.message);
			}
			else {
				label.setText(tagString + logEntry.message);
			}

			// Cells are reused for other entries, so the previous badge-<severity> class must go
			// before the new one is added.
			severityLabel.getStyleClass().clear();
			severityLabel.setText(logEntry.severity.name);
			severityLabel.getStyleClass().add("badge");
			severityLabel.getStyleClass().add("badge-" + logEntry.severity.name.toLowerCase());
		}
		else {
			// Empty or null rows are blanked so a reused cell shows no stale entry.
			severityLabel.getStyleClass().clear();
			severityLabel.setText("");
			label.setText("");
		}
	}
}
