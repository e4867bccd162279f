package com.evtator.dv.gui.view.editor;

import com.evtator.dv.gui.view.baseEditor.EditorNodeInput;
import com.evtator.dv.gui.view.baseEditor.EditorNodeOutput;
import com.evtator.dv.gui.view.baseEditor.EditorPane;
import com.evtator.dv.runtime.ModuleAPIHelper;

import java.lang.ref.WeakReference;
import java.util.logging.Logger;

/**
 * Placeholder input: dropping a connection on it spawns a visualizer module, then the drag link is
 * removed again.
 */
public class VisualizerDummyEditorNodeInput extends EditorNodeInput {
	private static final Logger log = Logger.getLogger(VisualizerDummyEditorNodeInput.class.getName());

	private final WeakReference<EditorPane> wEditorPane;

	public VisualizerDummyEditorNodeInput(String nodeName, String name, EditorPane editorPane) {
		super(nodeName, name, "#b5b5b5", true);

		this.wEditorPane = new WeakReference<>(editorPane);
	}

	/**
	 * A connection has been established between the given output and this
	 * node's input, fire an action for this.
	 *
	 * @param output output that was connected to
	 */
	@Override
	public void connectionDragEstablished(EditorNodeOutput output) {
		super.connectionDragEstablished(output);

		EditorPane editorPane = wEditorPane.get();
		// The pane is held weakly, so it may be gone after shutdown; then no visualizer is
		// spawned.
		if (editorPane == null) {
			log.severe("Editor shut down, but not all actions commited.");
			return;
		}

		// Actually start a visualizer for this now.
		String fromName = String.format("%s[%s]", output.getNodeName(), output.getName());

		ModuleAPIHelper.spawnVisualizerModule(output.getNodeName(), output.getName(), fromName);

		// Reset connection between this and the node.
		editorPane.unConnect(this);

		// Reset color, due to in-editor-side deletion.
		setColor("#b5b5b5");
	}
}
