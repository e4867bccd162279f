/*
 * Contract for adding inputs and outputs from config nodes and removing them by name.
 */
package com.evtator.dv.gui.view.editor;

import com.evtator.dv.config.DvConfigNodeImmuStruct;

public interface IModuleEditorNode {
    void addInput(DvConfigNodeImmuStruct ioNode);

    void addOutput(DvConfigNodeImmuStruct ioNode);

    void removeInput(String name);

    void removeOutput(String name);
}
