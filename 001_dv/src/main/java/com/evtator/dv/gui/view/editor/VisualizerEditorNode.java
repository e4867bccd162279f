/*
 * A single "Visualize" editor node that gathers visualizer modules as numbered inputs.
 * addVisualizerModule registers a module's config and keeps a per-module pair: a serialized string
 * tied to the "_guiSupport" attribute, and a VisualizerUIState object kept in sync with that
 * string through Gson. When the node is moved, every module's state receives the new position. A
 * dummy input "X" is removed and re-added after each new module input, and new inputs get the
 * lowest free number as their name.
 */
package com.evtator.dv.gui.view.editor;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.GsonObjectBinding;
import com.evtator.dv.gui.util.ModuleNodeEditorConnector;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.gui.view.baseEditor.EditorNode;
import com.evtator.dv.gui.view.baseEditor.EditorNodeInput;
import com.evtator.dv.gui.view.baseEditor.EditorPane;
import com.evtator.dv.model.VisualizerUIState;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.geometry.Pos;
import javafx.scene.control.Label;

public class VisualizerEditorNode extends EditorNode implements IModuleEditorNode {
	/**
	 * Maps each module name to the name of its input, such as "0" or "1".
	 */
	private final Map<String, String> nameMap = new HashMap<>();
	/**
	 * Maps each module name to its UI state pair; a module already present here is not registered
	 * again.
	 */
	private final Map<String, ViewStateWrapper> uiStateMap = new HashMap<>();

	private final WeakReference<EditorPane> wEditorPane;

	public VisualizerEditorNode(EditorPane editorPane) {
		super("Visualize");

		this.wEditorPane = new WeakReference<>(editorPane);
		ensureDummyInput();

		// Create minimum height to make added inputs have some space.
		setPrefHeight(80);

		Label sectionTitle = new Label("Visualize in UI");
		sectionTitle.getStyleClass().add("module-title");
		content.getChildren().add(sectionTitle);

		content.setAlignment(Pos.BOTTOM_LEFT);
	}

	public void addVisualizerModule(DvConfigNodeImmuStruct conf) {
		final String name = conf.getName();
		if (uiStateMap.containsKey(name)) {
			// Node for this already exists, can normally not happen.
			return;
		}

		ModuleNodeEditorConnector.connect(conf, this);

		final ViewStateWrapper uiStateWrapper = new ViewStateWrapper();

		uiStateWrapper.uiState.addListener(((observable, oldValue, newValue) -> {
			// A position above zero on both axes counts as stored, and the node moves there.
			// Otherwise the state still holds its initial zeros, so the node's current layout
			// position is written into it. That set fires this listener again.
			if ((newValue.boxY > 0) && (newValue.boxX > 0)) {
				// UI changed, apply to editor node.
				setLayoutX(newValue.boxX);
				setLayoutY(newValue.boxY);
			}
			else {
				// Initial setup, set UI state with what we have.
				uiStateWrapper.uiState.set(uiStateWrapper.uiState.get().withEditorPosition(this.getLayoutX(), this
						.getLayoutY()));
			}
		}));

		// Keeps the string and object in step in both directions. The following connect then ties
		// the string to the config's "_guiSupport" attribute, so stored positions persist with the
		// module.
		GsonObjectBinding.bindBidirectional(uiStateWrapper.uiStateSerialized, uiStateWrapper.uiState,
				VisualizerUIState.class);

		PropertyAttributeListenerConnector.connect(uiStateWrapper.uiStateSerialized, conf, "_guiSupport");

		uiStateMap.put(name, uiStateWrapper);
	}

	public void removeVisualizerModule(String modName) {
		String inputName = nameMap.remove(modName);
		if (inputName != null) {
			removeInput(inputName);
		}

		uiStateMap.remove(modName);
	}

	/**
	 * Reuses an existing "X" input or creates one. Removing and re-adding it places it after any
	 * module input added since.
	 */
	private void ensureDummyInput() {
		EditorNodeInput dummyInput = getInput("X");
		if (dummyInput == null) {
			// Create new input.
			dummyInput = new VisualizerDummyEditorNodeInput(getKey(), "X", this.wEditorPane.get());
		}

		// Remove input.
		removeInput("X");

		// Re-add input, so that it's always the first.
		addInput(dummyInput);
	}

	@Override
	public void addInput(DvConfigNodeImmuStruct conf) {
		// The owning module's name is two levels above the given config node; each module gets at
		// most one input.
		String modName = conf.getParent().getParent().getName();
		if (nameMap.containsKey(modName)) {
			return;
		}

		String inputName = getNextInputName();
		nameMap.put(modName, inputName);

		VisualizerModuleEditorNodeInput inputNode = new VisualizerModuleEditorNodeInput(getKey(), inputName, conf,
				wEditorPane.get());

		// Add this input always at the end.
		addInput(inputNode);
		inputNode.init();

		// Ensure we keep our empty input following us.
		ensureDummyInput();
	}

	@Override
	public void addOutput(DvConfigNodeImmuStruct conf) {
		// Nothing to do, we just visualize inputs, not do any real work.
	}

	@Override
	public void removeInput(String inputName) {
		super.removeInput(inputName);
		// Removing from the values view drops the map entry with that input name, freeing the
		// number for getNextInputName. The "X" removal matches no entry.
		nameMap.values().remove(inputName);
	}

	@Override
	public void onRepositioned() {
		super.onRepositioned();

		// Store changed positions with modules.
		for (ViewStateWrapper uiStateWrapper : uiStateMap.values()) {
			// Writing the position into each state also updates the serialized string and, through
			// it, each module's config.
			uiStateWrapper.uiState.set(uiStateWrapper.uiState.get().withEditorPosition(this.getLayoutX(), this.getLayoutY()));
		}
	}

	/**
	 * Returns the smallest non-negative number not in use. For example, with "0" and "2" taken,
	 * the loop tries "0", then "1", and returns "1".
	 */
	private String getNextInputName() {
		// Find next free position.
		int inputNum = 0;

		while (true) {
			String candidate = String.format("%d", inputNum);
			if (!nameMap.values().contains(candidate)) {
				return (candidate);
			}

			inputNum++;
		}
	}

	private static class ViewStateWrapper {
		public SimpleStringProperty uiStateSerialized = new SimpleStringProperty();
		/**
		 * All-zero coordinates make the first listener call in addVisualizerModule take the
		 * initial-setup branch.
		 */
		public SimpleObjectProperty<VisualizerUIState> uiState = new SimpleObjectProperty<>(
				new VisualizerUIState(0, 0, 0, 0,
						0, true));
	}
}
