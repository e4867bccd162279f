package com.evtator.dv.gui.view.editor;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.gui.view.baseEditor.EditorPane;
import com.evtator.dv.runtime.ModuleAPIHelper;
import com.evtator.dv.util.AsyncService;
import com.evtator.dv.util.Promise;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.scene.control.Button;
import javafx.scene.control.Tooltip;

import org.kordamp.ikonli.javafx.FontIcon;

public class VisualizerModuleEditorNodeInput extends ModuleEditorNodeInput {
	private final SimpleBooleanProperty fromIsRunningProperty = new SimpleBooleanProperty(false);

	public VisualizerModuleEditorNodeInput(String nodeName, String name, DvConfigNodeImmuStruct conf,
			EditorPane editorPane) {
		super(nodeName, name, conf, editorPane);
	}

	@Override
	public void init() {
		super.init();

		// Make visualizer removable via UI.
		final Button uiDismiss = new Button("", new FontIcon("fa-minus"));
		// Small remove button placed just above the input circle.
		uiDismiss.setTooltip(new Tooltip(String.format("Remove input %s", name.toUpperCase())));
		uiDismiss.translateXProperty().bind(circle.centerXProperty().subtract(15));
		uiDismiss.translateYProperty().bind(circle.centerYProperty().subtract(28));

		uiDismiss.setMinWidth(15);
		uiDismiss.setMinHeight(15);
		uiDismiss.setMaxWidth(15);
		uiDismiss.setMaxHeight(15);

		uiDismiss.setOnAction((e) -> {
			// Module removal runs off the UI thread.
			AsyncService.run(() -> ModuleAPIHelper.removeModule(getModuleName()));
		});

		getChildren().add(uiDismiss);

		fromProperty.addListener((observable, oldValue, newValue) -> {
			uiDismiss.setTooltip(new Tooltip(String.format("Remove input %s (from %s)", name.toUpperCase(), newValue)));
		});
	}

	@Override
	public void connectionDragRemoved() {
		super.connectionDragRemoved();

		// Only inputs belonging to a visualizer remove their module when the drag link is cut.
		if (isVisualizerInput()) {
			AsyncService.run(() -> ModuleAPIHelper.removeModule(getModuleName()));
		}
	}

	public void dismissIfUnconnected() {
		EditorPane editorPane = wEditorPane.get();
		if (editorPane == null) {
			return;
		}

		if (editorPane.getIncomingConnection(this) == null) {
			// Remove ourselves again, we're unconnected, also on the UI.
			ModuleAPIHelper.removeModule(getModuleName());
		}
	}

	/**
	 * Once "from" is set, the module is removed if the source output is missing while the source
	 * runs. An empty "from" is skipped.
	 */
	public void dismissIfFromDoesNotExist() {
		fromProperty.addListener((observable, oldValue, newValue) -> {
			if (newValue.isEmpty()) {
				return;
			}

			// Ensure the output we're connected to actually still exists. If it doesn't,
			// we need to kill ourselves.
			String[] containerAndOutput = getFromNodeNameAndOutput(newValue);
			String fromNodeName = containerAndOutput[0];
			String fromOutput = containerAndOutput[1];

			DvConfigNodeImmuStruct fromNode = getFromNode(configNode, fromNodeName);

			// Check existence of it. If it exists, we attach the listener.
			// If it doesn't, we add a listener on when it's added.
			if (fromNode != null) {
				connectFromIsRunningListener(fromNode, fromOutput);
			}
			else {
				DvConfigNode.NodeListener fromNodeWaitingListener = new DvConfigNode.NodeListener() {
					@Override
					public Promise changed(DvConfigNode node, NodeEvents changeType, String affectedNode) {
						if (changeType == NodeEvents.CHILD_ADDED) {
							// The added child's name against the wanted path such as "cam/".
							if (fromNodeName.equals(affectedNode + "/")) {
								// Our from node got added, connect up this, and stop waiting.
								node.removeNodeListener(this);
								connectFromIsRunningListener(node.getRelativeNodeExisting(fromNodeName), fromOutput);
							}
						}

						return (null);
					}
				};

				// Listen on root node for node creation. We don't wait on an output.
				configNode.getParent().getParent().getParent().addNodeListener(fromNodeWaitingListener);
			}
		});
	}

	private String[] getFromNodeNameAndOutput(String from) {
		// "from" has the format module[output]; split it into the module
		// node path (with a trailing "/") and the output name.
		int leftBracketPos = from.indexOf("[");
		// A "from" without "[" cannot be split and raises an error.
		if (leftBracketPos == -1) {
			throw new RuntimeException("\"from\" attribute could not be parsed: " + from);
		}

		String fromModule = from.substring(0, leftBracketPos) + "/";
		// Expects "[" and a closing "]" at the end: "cam[events]" gives "cam/" and "events".
		String fromOutput = from.substring(leftBracketPos + 1, from.length() - 1);

		return new String[] { fromModule, fromOutput };
	}

	private DvConfigNodeImmuStruct getFromNode(DvConfigNodeImmuStruct allModules, String fromNodeName) {
		DvConfigNodeImmuStruct fromNode = null;

		if (allModules.getParent().getParent().getParent().existsRelativeNode(fromNodeName)) {
			// The module exists, look up its node.
			fromNode = allModules.getParent().getParent().getParent().getRelativeNodeExisting(fromNodeName);
		}

		return fromNode;
	}

	private void connectFromIsRunningListener(DvConfigNodeImmuStruct fromNode, String fromOutput) {
		// We now have a valid module, connect its "isRunning" to our ours.
		PropertyAttributeListenerConnector.connect(fromIsRunningProperty, fromNode, "isRunning");

		fromIsRunningProperty.addListener((observable, oldValue, newValue) -> {
			if (newValue) {
				// Checks only once the source runs and has an "outputs/" node, so a module still
				// starting up is not removed.
				if (fromNode.existsRelativeNode("outputs/")) {
					// Only check this if that node of the "outputs" of this module
					// exist at all yet.
					if (!fromNode.getRelativeNodeExisting("outputs/").getChildNames().contains(fromOutput)) {
						// Output doesn't exist on module that was specified as from,
						// kill ourselves.
						ModuleAPIHelper.removeModule(getModuleName());
					}
				}
			}
		});
	}
}
