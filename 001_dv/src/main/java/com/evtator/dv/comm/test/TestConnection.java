/*
 * Connects through DvCommunication, prints the client ID, walks the whole config tree from its
 * root printing every node path and attribute, and then closes the connection.
 */
package com.evtator.dv.comm.test;

import com.evtator.dv.comm.DvCommunication;
import com.evtator.dv.config.DvConfigNodeImmuStruct;

import java.io.IOException;
import java.util.concurrent.TimeoutException;

public class TestConnection {
	public static void main(String[] args) {
		final DvCommunication communication;

		try {
			communication = new DvCommunication(null);
			System.out.println("Connection established.");
		} catch (IOException | TimeoutException e) {
			e.printStackTrace();
			// Nothing more can run without a connection, so the program stops here.
			return;
		}

		System.out.println("Client ID is: " + communication.getClientID());

		printNode(communication.getConfigTree().getRoot());

		communication.close();
	}

	/**
	 * Recurses depth-first, printing each node before its children; very deep trees could exhaust
	 * the stack.
	 */
	private static void printNode(final DvConfigNodeImmuStruct node) {
		System.out.println(String.format("NODE: %s", node.getPath()));

		for (final String key : node.getAttributeKeys()) {
			// Prints the path, the key, the type looked up by key alone, and the value read with
			// that same type.
			System.out.println(String.format("ATTR: %s | %s, %s | %s", node.getPath(), key,
				node.getAttributeType(key), node.getAttribute(key, node.getAttributeType(key))));
		}

		for (final DvConfigNodeImmuStruct child : node.getChildrenIS()) {
			printNode(child);
		}
	}
}
