package com.evtator.dv.gui.view;

import com.evtator.dv.model.LogEntry;
import com.evtator.dv.util.ThreadUtil;

import javafx.beans.property.BooleanProperty;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.ListView;

/**
 * A list of log entries. Entries may be added and cleared from any thread; with tail on, the view
 * follows the newest entry. It logs nothing itself, since log records are what it shows.
 */
public class LogView extends ListView<LogEntry> {
	private final BooleanProperty showTimeStamp = new SimpleBooleanProperty(false);
	private final BooleanProperty tail = new SimpleBooleanProperty(true);

	public LogView() {
		// Every cell is given the same property, so one toggle applies to all of them.
		setCellFactory(listView -> new LogListCell(showTimeStamp));
	}

	public BooleanProperty showTimeStampProperty() {
		return showTimeStamp;
	}

	public BooleanProperty tailProperty() {
		return tail;
	}

	public void addToLog(final LogEntry logEntry) {
		// Items change only on the FX thread. Scrolling in the same run targets the entry just
		// added, for example index 9 after the tenth.
		ThreadUtil.ensureFXThread(() -> {
			getItems().add(logEntry);
			if (tail.get()) {
				scrollTo(getItems().size() - 1);
			}
		});
	}

	public void clear() {
		ThreadUtil.ensureFXThread(() -> getItems().clear());
	}
}
