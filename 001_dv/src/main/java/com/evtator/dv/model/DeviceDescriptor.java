package com.evtator.dv.model;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree.ValueType;
import com.evtator.dv.util.AttributeExistsPromise;

import java.util.Collection;
import java.util.concurrent.TimeoutException;

/**
 * Describes a device as presented by discovery in the UI
 */
public abstract class DeviceDescriptor {
    /**
     * Is the device defined by this descriptor recognized as a known device?
     */
    public final boolean valid;
    /**
     * The name of the underlying node
     */
    public final String nodeName;
    /**
     * Name of the module to open the device with
     */
    public final String openWithModule;

    /**
     * Constructs a new device descriptor with the given parameters
     *
     * @param valid          Is the device defined by this descriptor recognized as a known device?
     * @param nodeName       The name of the underlying node
     * @param openWithModule Name of the module to open the device with
     */
    DeviceDescriptor(boolean valid, String nodeName, String openWithModule) {
        this.valid = valid;
        this.nodeName = nodeName;
        this.openWithModule = openWithModule;
    }

    public abstract String getName();

    public abstract void applyConfig(DvConfigNodeImmuStruct node);

    /**
     * Creates a new device descriptor by inspecting the underlying node structure
     *
     * @param conf The node structure holding the device information
     * @return A new device descriptor describing the device, or null when the device is unknown
     */
    public static DeviceDescriptor fromDiscoveryNode(DvConfigNodeImmuStruct conf) {
        // The node name prefix alone selects the subclass. Any other name yields null, so callers
        // must handle a null result.
        if (conf.getName().startsWith("davis") || conf.getName().startsWith("dvs128") || conf.getName().startsWith("dvs132s")
                || conf.getName().startsWith("dvxplorer") || conf.getName().startsWith("samsung_evk")) {
            // Missing attributes fall back to a null module, serial "INVALID_SERIAL", and bus and
            // address 0.
            return new USBDeviceDescriptor(true, conf.getName(),
                    getAttributeOrDefault("OpenWithModule", ValueType.STRING, conf, null),
                    getAttributeOrDefault("SerialNumber", ValueType.STRING, conf, "INVALID_SERIAL"),
                    getAttributeOrDefault("USBBusNumber", ValueType.INT, conf, 0),
                    getAttributeOrDefault("USBDeviceAddress", ValueType.INT, conf, 0));
        } else if (conf.getName().startsWith("edvs")) {
            return new SerialDeviceDescriptor(true, conf.getName(),
                    getAttributeOrDefault("OpenWithModule", ValueType.STRING, conf, null),
                    getAttributeOrDefault("SerialPortName", ValueType.STRING, conf, null),
                    getAttributeOrDefault("SerialBaudRate", ValueType.INT, conf, 0));
        } else if (conf.getName().startsWith("mv_")) {
            return new MVDeviceDescriptor(true, conf.getName(),
                    getAttributeOrDefault("OpenWithModule", ValueType.STRING, conf, null),
                    getAttributeOrDefault("DeviceID", ValueType.STRING, conf, null));
        } else {
            return null;
        }
    }

    /**
     * Attempts to find a matching descriptor provided the discovery node structure and a list of connected devices
     *
     * @param node                    Configuration tree node preset for a module representing a input device
     * @param currentlyKnownDevices   A collection of device descriptors to attempt to match the candidate with
     * @return The most appropriate descriptor
     */
    public static DeviceDescriptor findMostLikelyCurrentDevice(DvConfigNodeImmuStruct node, Collection<DeviceDescriptor> currentlyKnownDevices) {
        // This waits up to 10000 ms for the moduleLibrary attribute to exist. A timeout becomes an
        // unchecked RuntimeException.
        var promise = new AttributeExistsPromise(node, "moduleLibrary", ValueType.STRING);
        try {
            promise.waitForCompletion(10000);
            String libraryName = node.getAttribute("moduleLibrary", ValueType.STRING).getString();

            return switch (libraryName) {
                case "dv_input_file" -> fileDeviceDescriptor();
                case "dv_dvs128", "dv_davis", "dv_dvs132s", "dv_dvxplorer", "dv_samsung_evk" -> {
                    // The node's own serialNumber is the fallback. A sourceInfo/serialNumber
                    // string takes precedence when present.
                    String serialNumber = node.getAttribute("serialNumber", ValueType.STRING).getString();
                    if (node.existsRelativeNode("sourceInfo/")) {
                        var sourceInfo = node.getRelativeNodeExisting("sourceInfo/");
                        if (sourceInfo.attributeExists("serialNumber", ValueType.STRING)) {
                            serialNumber = sourceInfo.getAttribute("serialNumber", ValueType.STRING).getString();
                        }
                    }

                    if (currentlyKnownDevices != null) {
                        for (DeviceDescriptor d : currentlyKnownDevices) {
                            // The first known USB descriptor with an equal serial is returned as
                            // that same instance.
                            if (d instanceof USBDeviceDescriptor usbd
                                    && usbd.serialNumber.equals(serialNumber)) {
                                yield d;
                            }
                        }
                    }

                    // No match gives an unrecognized descriptor with node name "_" plus the
                    // library, e.g. "_dv_davis", and bus and address -1.
                    yield new USBDeviceDescriptor(false, "_" + libraryName, libraryName, serialNumber, -1, -1);
                }
                case "dv_edvs" -> {
                    String serialPort = node.getAttribute("serialPort", ValueType.STRING).getString();

                    // Like the USB branch, no known devices gives an unrecognized descriptor.
                    if (currentlyKnownDevices != null) {
                        for (DeviceDescriptor d : currentlyKnownDevices) {
                            if (d instanceof SerialDeviceDescriptor sdd
                                    && sdd.serialPortName.equals(serialPort)) {
                                yield d;
                            }
                        }
                    }

                    // An unmatched serial port gives an unrecognized descriptor with baud rate -1.
                    yield new SerialDeviceDescriptor(false, "_dv_edvs", "dv_edvs", serialPort, -1);
                }
                case "dv_mvcamera" -> {
                    String deviceId = node.getAttribute("deviceID", ValueType.STRING).getString();

                    // Matching is by device ID.
                    if (currentlyKnownDevices != null) {
                        for (DeviceDescriptor d : currentlyKnownDevices) {
                            if (d instanceof MVDeviceDescriptor mvd
                                    && mvd.deviceId.equals(deviceId)) {
                                yield d;
                            }
                        }
                    }

                    yield new MVDeviceDescriptor(false, "_dv_mvcamera", "dv_mvcamera", deviceId);
                }
                // Any other library maps to a fresh unknown descriptor rather than null.
                default -> unknownDescriptor();
            };
        } catch (TimeoutException e) {
            throw new RuntimeException("Module does not have a moduleLibrary Attribute. Waiting for its creation timed out.");
        }
    }

    /**
     * @return Descriptor for nodes that handle input files
     */
    public static DeviceDescriptor fileDeviceDescriptor() {
        return new FileDeviceDescriptor();
    }

    /**
     * @return Descriptor for unknown modules
     */
    public static DeviceDescriptor unknownDescriptor() {
        // This descriptor is unrecognized and has no module to open it with. Its applyConfig
        // leaves the node untouched.
        return new DeviceDescriptor(false, "unknown", null) {
            @Override
            public String getName() {
                return "Not identified input";
            }

            @Override
            public void applyConfig(DvConfigNodeImmuStruct node) {

            }
        };
    }

    /**
     * Attempts to get an attribute value or a default when it doesn't exist
     *
     * @param attribute Attribute key string
     * @param type      Attribute type
     * @param node      Node tree structure
     * @param def       Default value, used when attribute does not exist
     * @param <T>       Attribute natural Java type
     * @return The attribute value, null for an unknown type, or the default value if it does not exist
     */
    private static <T> T getAttributeOrDefault(String attribute, ValueType type, DvConfigNodeImmuStruct node, T def) {
        // Existence is checked with the requested type, so an attribute stored under a different
        // type also yields def.
        if (node.attributeExists(attribute, type)) {
            var a = node.getAttribute(attribute, type);
            return switch (type) {
                // UNKNOWN returns null even though the attribute exists. The casts are unchecked,
                // so T must match the ValueType (e.g. Integer for INT), or the caller fails with a
                // ClassCastException.
                case UNKNOWN -> null;
                case BOOL -> (T) Boolean.valueOf(a.getBoolean());
                case INT -> (T) Integer.valueOf(a.getInt());
                case LONG -> (T) Long.valueOf(a.getLong());
                case FLOAT -> (T) Float.valueOf(a.getFloat());
                case DOUBLE -> (T) Double.valueOf(a.getDouble());
                case STRING -> (T) a.getString();
                default -> def;
            };
        } else {
            return def;
        }
    }
}
