/*
 * Describes an input device found on USB and builds its display label from the node name and
 * serial number. Through applyConfig it also writes bus number, device address and serial number
 * into an input module's config node once all three attributes exist there.
 */
package com.evtator.dv.model;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.util.AttributeExistsPromise;
import com.evtator.dv.util.Promise;

import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class USBDeviceDescriptor extends DeviceDescriptor {
	private static final Logger log = Logger.getLogger(USBDeviceDescriptor.class.getName());

	public final String serialNumber;
	public final int usbBusNumber;
	public final int usbDeviceAddress;

	USBDeviceDescriptor(
		final boolean valid,
		final String moduleName,
		final String moduleLibrary,
		final String serialNumber,
		final int usbBusNumber,
		final int usbDeviceAddress) {

		super(valid, moduleName, moduleLibrary);

		this.serialNumber = serialNumber;
		this.usbBusNumber = usbBusNumber;
		this.usbDeviceAddress = usbDeviceAddress;
	}

	@Override
	public String getName() {
		// Note: display serial number without leading zeros
		String serial = (serialNumber == null || serialNumber.isEmpty()) ? "-1" : serialNumber;
		// Leading zeros are stripped: "000123" becomes "123". A null or empty serial number shows
		// as "-1".
		while (!serial.isEmpty() && serial.charAt(0) == '0') {
			serial = serial.substring(1);
		}
		// An all-zero serial such as "000" is stripped to "", so the original string is restored
		// rather than showing an empty number.
		if (serial.isBlank()) {
			serial = serialNumber;
		}

		String moduleName = this.nodeName;
		// A node name like "abc_1-2" shortens to "ABC"; a name without this pattern is used
		// unchanged.
		Matcher m = Pattern.compile("([A-Za-z0-9]+)_[0-9]+-[0-9]+").matcher(moduleName);
		if (m.find() && m.groupCount() >= 1) {
			moduleName = m.group(1).toUpperCase();
		}

		// Special case: if serial number starts with DXM, we have a mini FX3.
		// Add MINI to the text to denote it.
		if (serial.startsWith("DXM")) {
			moduleName = moduleName + " MINI";
		}

		return String.format("%s #%s%s", moduleName, serial, valid ? "" : " (Not Recognized)");
	}

	@Override
	public void applyConfig(DvConfigNodeImmuStruct inputModuleNode) {
		var creationTimeout = 1000;

		// All three attributes must exist with the stated types before they are written. If the
		// wait times out, the method logs and returns, leaving the node unchanged.
		var successCheck = Promise.all(
			new AttributeExistsPromise(inputModuleNode, "busNumber", DvConfigTree.ValueType.INT),
			new AttributeExistsPromise(inputModuleNode, "devAddress", DvConfigTree.ValueType.INT),
			new AttributeExistsPromise(inputModuleNode, "serialNumber", DvConfigTree.ValueType.STRING));

		try {
			successCheck.waitForCompletion(creationTimeout);
		}
		catch (TimeoutException e) {
			log.severe("Input module attribute creation timed out. Can not configure input.");
			return;
		}

		inputModuleNode.putAttribute("busNumber", new DvConfigTree.ValueContainer(0));
		inputModuleNode.putAttribute("devAddress", new DvConfigTree.ValueContainer(0));
		inputModuleNode.putAttribute("serialNumber", new DvConfigTree.ValueContainer(serialNumber));
	}
}
