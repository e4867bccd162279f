package com.evtator.dv.model;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.util.AttributeExistsPromise;
import com.evtator.dv.util.Promise;

import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

public class MVDeviceDescriptor extends DeviceDescriptor {
    private static final Logger log = Logger.getLogger(MVDeviceDescriptor.class.getName());

    public final String deviceId;

    /**
     * Constructs a new device descriptor with the given parameters
     *
     * @param valid                Is the device defined by this descriptor recognized as a known device?
     * @param nodeName             The name of the underlying node
     * @param openWithModule       Name of the module to open the device with
     * @param deviceId             Device ID of the camera
     */
    MVDeviceDescriptor(boolean valid, String nodeName, String openWithModule, String deviceId) {
        super(valid, nodeName, openWithModule);
        this.deviceId = deviceId;
    }

    @Override
    public String getName() {
        // An unrecognized device gets a suffix, e.g. "cam0" becomes "cam0 (Not Recognized)".
        return String.format("%s%s", deviceId, this.valid ? "" : " (Not Recognized)");
    }

    @Override
    public void applyConfig(DvConfigNodeImmuStruct node) {
        // The deviceID attribute must exist before it is overwritten, so this waits up to 1000 ms.
        var promise = Promise.all(
                new AttributeExistsPromise(node, "deviceID", DvConfigTree.ValueType.STRING)
        );
        try {
            promise.waitForCompletion(1000);
        } catch (TimeoutException e) {
            // On timeout the node is left unchanged and only a log entry records it.
            log.severe("Input module attribute creation timed out. Can not configure input.");
            return;
        }

        node.putAttribute("deviceID", new DvConfigTree.ValueContainer(deviceId));
    }
}
