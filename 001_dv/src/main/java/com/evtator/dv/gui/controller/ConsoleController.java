/*
 * Connects a log view to two flags that a parent controller binds. Timestamps follow one way,
 * while tail is bidirectional, so a change on either side updates the other. Adding and clearing
 * entries is forwarded to the view.
 */
package com.evtator.dv.gui.controller;

import com.evtator.dv.gui.view.LogView;
import com.evtator.dv.model.LogEntry;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.fxml.FXML;

public class ConsoleController {
    @FXML
    private LogView logView;

    public SimpleBooleanProperty showTimeStampsProperty = new SimpleBooleanProperty();
    public SimpleBooleanProperty autoScrollProperty = new SimpleBooleanProperty();

    public void initialize() {
        logView.showTimeStampProperty().bind(this.showTimeStampsProperty);
        logView.tailProperty().bindBidirectional(this.autoScrollProperty);
    }

    public void addToLog(LogEntry logEntry) {
        logView.addToLog(logEntry);
    }

    public void clearLog() {
        logView.clear();
    }
}
