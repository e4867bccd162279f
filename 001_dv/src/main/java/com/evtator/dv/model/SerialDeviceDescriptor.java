/*
 * Describes an input device reached over a serial port and names it for display. Through
 * applyConfig it also copies its port name and baud rate into an input module's config node once
 * that node has both attributes.
 */
package com.evtator.dv.model;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.util.AttributeExistsPromise;
import com.evtator.dv.util.Promise;

import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

public class SerialDeviceDescriptor extends DeviceDescriptor {
	private static final Logger log = Logger.getLogger(SerialDeviceDescriptor.class.getName());

	public final String serialPortName;
	public final int serialBaudRate;

	SerialDeviceDescriptor(
		final boolean valid,
		final String moduleName,
		final String moduleLibrary,
		final String serialPortName,
		final int serialBaudRate) {

		super(valid, moduleName, moduleLibrary);

		this.serialPortName = serialPortName;
		this.serialBaudRate = serialBaudRate;
	}

	@Override
	public String getName() {
		// For port "COM3", a valid descriptor gives "eDVS on COM3" and an invalid one gives "eDVS
		// on COM3 (INVALID)".
		return String.format("eDVS on %s%s", serialPortName, valid ? "" : " (INVALID)");
	}

	@Override
	public void applyConfig(DvConfigNodeImmuStruct inputModuleNode) {
		var creationTimeout = 1000;

		// Both attributes must exist with the stated types before putAttribute is called, so the
		// two existence checks are combined into one wait; on timeout the method logs and returns
		// without writing anything.
		var successCheck = Promise.all(
			new AttributeExistsPromise(inputModuleNode, "serialPort", DvConfigTree.ValueType.STRING),
			new AttributeExistsPromise(inputModuleNode, "baudRate", DvConfigTree.ValueType.INT));

		try {
			successCheck.waitForCompletion(creationTimeout);
		}
		catch (TimeoutException e) {
			log.severe("Input module attribute creation timed out. Can not configure input.");
			return;
		}

		inputModuleNode.putAttribute("serialPort", new DvConfigTree.ValueContainer(serialPortName));
		inputModuleNode.putAttribute("baudRate", new DvConfigTree.ValueContainer(serialBaudRate));
	}
}
