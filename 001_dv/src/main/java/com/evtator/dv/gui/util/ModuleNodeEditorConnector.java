package com.evtator.dv.gui.util;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.view.editor.IModuleEditorNode;
import com.evtator.dv.util.Promise;
import com.evtator.dv.util.ThreadUtil;

import javafx.application.Platform;

/**
 * Connector class to connect a module node with an editor view
 */
public class ModuleNodeEditorConnector {

	private final IModuleEditorNode editorNode;
	private final DvConfigNodeImmuStruct moduleNode;
	private DvConfigNodeImmuStruct inputsNode = null;
	private DvConfigNodeImmuStruct outputsNode = null;

	/**
	 * The connector holds no reference back to itself; it stays reachable only through the
	 * listener registered on the module node.
	 */
	private ModuleNodeEditorConnector(final DvConfigNodeImmuStruct moduleNode,
		final IModuleEditorNode editorNode) {
		this.moduleNode = moduleNode;
		this.editorNode = editorNode;

		// listen to changes in the module node
		moduleNode.addNodeListener(new ModuleNodeListener());

		// init all additional inputs and outputs
		inputsNodeAdded();
		// Inputs and outputs that already exist when connecting are added now; those created later
		// arrive through ModuleNodeListener.
		outputsNodeAdded();
	}

	/**
	 * Create a new #ModuleNodeEditorConnector and connect the #moduleNode with the editor
	 *
	 * @param moduleNode module that should be connected
	 * @param editorNode editor that should be connected to the moduleNode
	 */
	public static void connect(final DvConfigNodeImmuStruct moduleNode,
		final IModuleEditorNode editorNode) {
		new ModuleNodeEditorConnector(moduleNode, editorNode);
	}

	private void inputsNodeAdded() {
		// This guard keeps a repeated CHILD_ADDED for "inputs" from registering a second listener
		// and adding every input to the editor twice.
		if (inputsNode != null) {
			return;
		}

		// abort if no inputs node exist
		if (!moduleNode.existsRelativeNode("inputs/")) {
			return;
		}

		// init inputs node and listener
		inputsNode = moduleNode.getRelativeNodeExisting("inputs/");
		// Any listener already on the inputs node is dropped, so a second connector for the same
		// module replaces the first instead of doubling each event.
		inputsNode.removeAllNodeListeners();
		inputsNode.addNodeListener(new InputsNodesListener());

		// init current inputs
		ThreadUtil.ensureFXThread(() -> {
			for (final DvConfigNodeImmuStruct childNode : inputsNode.getChildrenIS()) {
				editorNode.addInput(childNode);
			}
		});
	}

	/**
	 * Mirrors inputsNodeAdded for the "outputs" child, with the same guard and the same
	 * replacement of existing listeners.
	 */
	private void outputsNodeAdded() {
		if (outputsNode != null) {
			return;
		}

		// abort if no outputs node exist
		if (!moduleNode.existsRelativeNode("outputs/")) {
			return;
		}

		// init outputs node and listener
		outputsNode = moduleNode.getRelativeNodeExisting("outputs/");
		outputsNode.removeAllNodeListeners();
		outputsNode.addNodeListener(new OutputsNodeListener());

		// init current outputs
		ThreadUtil.ensureFXThread(() -> {
			for (final DvConfigNodeImmuStruct childNode : outputsNode.getChildrenIS()) {
				editorNode.addOutput(childNode);
			}
		});
	}

	/**
	 * Listen to changes in the module node and add additional inputs and outputs
	 * to #inputsNodeAdded and #outputsNodeAdded if the inputs and outputs are added.
	 */
	public class ModuleNodeListener implements DvConfigNode.NodeListener {
		@Override
		public Promise changed(final DvConfigNode node, final NodeEvents event,
			final String changedNode) {
			// The child name is compared without the trailing slash that the relative path lookups
			// use.
			if (event == NodeEvents.CHILD_ADDED) {
				if (changedNode.equals("inputs")) {
					inputsNodeAdded();
				}

				if (changedNode.equals("outputs")) {
					outputsNodeAdded();
				}
			}
			return null;
		}
	}

	/**
	 * Forwards input children added or removed under "inputs/" to the editor, always on the FX
	 * thread.
	 */
	public class InputsNodesListener implements DvConfigNode.NodeListener {

		@Override
		public Promise changed(final DvConfigNode node, final NodeEvents event,
			final String changedNode) {
			switch (event) {
				case CHILD_ADDED:
					// The node is looked up now, while the child exists; a removal before the task
					// runs is handled by the removal's own task, queued after this one.
					final DvConfigNode inputNode = node.getRelativeNodeExisting(changedNode + "/");
					Platform.runLater(() -> {
						editorNode.addInput(inputNode);
					});
					break;
				case CHILD_REMOVED:
					Platform.runLater(() -> editorNode.removeInput(changedNode));
					break;
				default:
					break;
			}
			return null;
		}
	}

	/**
	 * Does for "outputs/" what InputsNodesListener does for inputs.
	 */
	public class OutputsNodeListener implements DvConfigNode.NodeListener {

		@Override
		public Promise changed(DvConfigNode node, NodeEvents event, String changedNode) {
			switch (event) {
				case CHILD_ADDED:
					final DvConfigNode outputNode = node.getRelativeNodeExisting(changedNode + "/");
					Platform.runLater(() -> {
						editorNode.addOutput(outputNode);
					});
					break;
				case CHILD_REMOVED:
					Platform.runLater(() -> editorNode.removeOutput(changedNode));
					break;
				default:
					break;
			}
			return null;
		}
	}
}
