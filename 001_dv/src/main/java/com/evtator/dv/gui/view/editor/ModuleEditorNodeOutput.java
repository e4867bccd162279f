/*
 * Represents one output port of a module node in the editor, whose color and wiring follow the
 * "typeIdentifier" attribute of its config node. After construction, init must be called: it hooks
 * a listener to the type-identifier property, links that property to the config attribute, and
 * then restores connections. Restoring means finding every module input on the editor pane whose
 * "from" value names this output and connecting the two. The pane is held through a weak
 * reference, so nothing is done once it has been collected.
 */
package com.evtator.dv.gui.view.editor;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.gui.view.baseEditor.EditorNode;
import com.evtator.dv.gui.view.baseEditor.EditorNodeInput;
import com.evtator.dv.gui.view.baseEditor.EditorNodeOutput;
import com.evtator.dv.gui.view.baseEditor.EditorPane;

import java.lang.ref.WeakReference;

import javafx.beans.property.SimpleStringProperty;

public class ModuleEditorNodeOutput extends EditorNodeOutput {
	private final SimpleStringProperty typeIdentifierProperty = new SimpleStringProperty("");
	private final DvConfigNodeImmuStruct configNode;
	private final WeakReference<EditorPane> wEditorPane;

	public ModuleEditorNodeOutput(String nodeName, DvConfigNodeImmuStruct cNode, EditorPane editorPane) {
		// The port's name is the config node's name; it starts black until a type identifier
		// arrives.
		super(nodeName, cNode.getName(), "#000000");

		this.wEditorPane = new WeakReference<>(editorPane);
		configNode = cNode;
	}

	public void init() {
		setupBindings();
		ensureConnectivity();
	}

	private void setupBindings() {
		// The listener is added before the property is linked to the config, so any value set
		// through that link also recolors and rewires the port.
		typeIdentifierProperty.addListener((observable, oldValue, newValue) -> {
			setColor(ModuleEditorNodeInput.colorForTypeIdentifier(newValue));

			ensureConnectivity();
		});
		PropertyAttributeListenerConnector.connect(typeIdentifierProperty, configNode, "typeIdentifier");
	}

	private void ensureConnectivity() {
		// Ensure that we are still connected with any input that specifies us as "from"...
		EditorPane editorPane = this.wEditorPane.get();
		if (editorPane == null) {
			return;
		}

		// The property starts as "", so no connections are made until a real type identifier is
		// known.
		if (typeIdentifierProperty.get().isEmpty()) {
			return;
		}

		// For example, node "cam" and output "frames" give "cam[frames]", the form compared
		// against each input's "from" value.
		String outputConnection = String.format("%s[%s]", getNodeName(), getName());

		for (EditorNode node : editorPane.getNodes()) {
			for (EditorNodeInput input : node.getInputs()) {
				// Only module inputs carry a "from" value; any other input kind is skipped.
				if (!(input instanceof ModuleEditorNodeInput)) {
					continue;
				}

				ModuleEditorNodeInput inputConv = (ModuleEditorNodeInput) input;
				if ((inputConv.getFrom() != null) && inputConv.getFrom().equals(outputConnection)) {
					editorPane.connect(getNodeName(), getName(), inputConv.getNodeName(), inputConv.getName());
				}
			}
		}
	}

	public String getTypeIdentifier() {
		return typeIdentifierProperty.get();
	}
}
