package com.evtator.dv.model;

import com.evtator.dv.config.DvConfigNodeImmuStruct;

/**
 * Describes a file device as presented by discovery in the UI
 */
public class FileDeviceDescriptor extends DeviceDescriptor {
    /**
     * Constructs a new device descriptor describing file input
     */
    FileDeviceDescriptor() {
        // Always recognized. "dv_input_file" is also the library that findMostLikelyCurrentDevice
        // maps back to this descriptor.
        super(true, "file", "dv_input_file");
    }

    @Override
    public String getName() {
        return "File";
    }

    @Override
    public void applyConfig(DvConfigNodeImmuStruct node) {

    }
}
