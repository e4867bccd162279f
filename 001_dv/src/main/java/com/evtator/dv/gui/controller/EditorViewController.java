/*
 * Drives a JavaFX node-graph editor for the modules under the runtime config tree's /mainloop/
 * node. When the runtime status changes to CONNECTED, the editor builds one visualizer node plus a
 * node for each module child; any other status clears the pane. The add-module menu keeps four
 * fixed items, then lists discovered modules and rebuilds that list when it changes; picking one
 * asks for an instance name and adds the module in the background. Removing the selected module
 * first removes the visualizer modules fed by its outputs. The editor selection is copied into
 * ConfigTreeController.editorSelectedNode.
 */
package com.evtator.dv.gui.controller;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.gui.util.EditorMainloopListener;
import com.evtator.dv.gui.view.LoadingMenuItem;
import com.evtator.dv.gui.view.StyledDialogs;
import com.evtator.dv.gui.view.baseEditor.EditorConnection;
import com.evtator.dv.gui.view.baseEditor.EditorNode;
import com.evtator.dv.gui.view.baseEditor.EditorNodeInput;
import com.evtator.dv.gui.view.baseEditor.EditorNodeOutput;
import com.evtator.dv.gui.view.baseEditor.EditorPane;
import com.evtator.dv.gui.view.editor.ModuleEditorNode;
import com.evtator.dv.gui.view.editor.ModuleEditorNodeInput;
import com.evtator.dv.gui.view.editor.ModuleMenuItem;
import com.evtator.dv.gui.view.editor.VisualizerEditorNode;
import com.evtator.dv.gui.view.editor.VisualizerModuleEditorNodeInput;
import com.evtator.dv.model.ModuleDescriptor;
import com.evtator.dv.runtime.DvRuntime;
import com.evtator.dv.runtime.ModuleAPIHelper;
import com.evtator.dv.runtime.ModuleDiscovery;
import com.evtator.dv.util.AsyncService;

import java.util.ArrayList;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.beans.value.ObservableValue;
import javafx.collections.ListChangeListener;
import javafx.collections.WeakListChangeListener;
import javafx.css.PseudoClass;
import javafx.fxml.FXML;
import javafx.geometry.Insets;
import javafx.scene.Node;
import javafx.scene.control.Button;
import javafx.scene.control.ButtonType;
import javafx.scene.control.MenuButton;
import javafx.scene.control.MenuItem;
import javafx.scene.control.ScrollPane;
import javafx.scene.control.SeparatorMenuItem;
import javafx.scene.control.TextField;
import javafx.scene.paint.Paint;

import org.kordamp.ikonli.javafx.FontIcon;

public class EditorViewController {
	private final static Logger log = Logger.getLogger(EditorViewController.class.getName());
	/**
	 * Local mirror of the runtime status, bound in initialize, which the menu binding and the
	 * rebuild listener observe.
	 */
	private final SimpleObjectProperty<DvRuntime.Status> runtimeStatusProperty = new SimpleObjectProperty<>();
	/**
	 * A single listener instance, so buildInitialStructure can remove it and add it again without
	 * registering it twice.
	 */
	private final EditorMainloopListener mainloopListener = new EditorMainloopListener(this);
	/**
	 * Set on the name field while the typed name fails the validity rule.
	 */
	private static final PseudoClass ERROR_PSEUDO_CLASS = PseudoClass.getPseudoClass("error");

	@FXML
	ScrollPane scrollPane;

	@FXML
	private EditorPane editorPane;

	@FXML
	private MenuButton addModuleButton;

	@FXML
	Button removeModuleButton;

	/**
	 * Created in buildInitialStructure; visualizer module handling and both dismiss methods need
	 * it to exist first.
	 */
	private VisualizerEditorNode visualizerEditorNode;
	/**
	 * Kept in a field because the module list only holds it through a WeakListChangeListener;
	 * without this strong reference the lambda could be garbage collected and the menu would stop
	 * updating.
	 */
	private ListChangeListener<ModuleDescriptor> moduleListChangeListener;

	public void initialize() {
		// Binding the minimum size to the scroll pane makes the editor fill at least the visible
		// viewport.
		editorPane.minWidthProperty().bind(scrollPane.widthProperty());
		editorPane.minHeightProperty().bind(scrollPane.heightProperty());
		editorPane.setPadding(new Insets(0, 25, 25, 0));

		runtimeStatusProperty.bind(DvRuntime.getInstance().statusProperty());
		// Reacts only to changes after it is added, so a status that is already set when
		// initialize runs does not trigger a build.
		runtimeStatusProperty.addListener((observable, oldStatus, newStatus) -> {
			if (newStatus == DvRuntime.Status.CONNECTED) {
				buildInitialStructure();
			} else {
				editorPane.clearAll();
			}
		});

		// MODULE ADD/REMOVE BUTTONS INIT CODE.
		FontIcon plusIcon = new FontIcon("fa-plus");
		plusIcon.setFill(Paint.valueOf("#FFFFFF"));
		addModuleButton.setGraphic(plusIcon);

		MenuItem modifyModulePathsMenuItem = new MenuItem("Modify module search paths");
		modifyModulePathsMenuItem.setGraphic(new FontIcon("fa-cog"));
		modifyModulePathsMenuItem.setOnAction(event -> ModuleSearchPathController.showModifyPathsDialog());
		// The search-path item is disabled whenever the runtime is not CONNECTED.
		modifyModulePathsMenuItem.disableProperty().bind(Bindings.createBooleanBinding(() -> runtimeStatusProperty.get() != DvRuntime.Status.CONNECTED, runtimeStatusProperty));
		addModuleButton.getItems().add(modifyModulePathsMenuItem);

		addModuleButton.getItems().add(new SeparatorMenuItem());

		// Together with the two separators and the paths item, this makes four fixed items at
		// indexes 0 to 3; renderModuleList removes from index 4 on, so changing this prefix needs
		// that index changed too.
		addModuleButton.getItems().add(new LoadingMenuItem(ModuleDiscovery.getInstance().updatingProperty(), "Looking for modules", "Module list up-to-date"));

		addModuleButton.getItems().add(new SeparatorMenuItem());

		// Every click on the button starts a new module discovery.
		addModuleButton.setOnMouseClicked(event -> ModuleDiscovery.getInstance().updateModuleList());

		moduleListChangeListener = change -> renderModuleList();

		ModuleDiscovery.getInstance().getModuleList().addListener(new WeakListChangeListener<>(moduleListChangeListener));

		FontIcon trashIcon = new FontIcon("fa-trash");
		trashIcon.setFill(Paint.valueOf("#FFFFFF"));
		removeModuleButton.setGraphic(trashIcon);
		// Disabled when nothing is selected or the visualizer node is selected, so the visualizer
		// node cannot be removed.
		removeModuleButton.disableProperty().bind(Bindings.createBooleanBinding(
			() -> (editorPane.selectedNode.get() == null) || (editorPane.selectedNode.get() instanceof VisualizerEditorNode),
			editorPane.selectedNode));

		editorPane.selectedNode.addListener(new ChangeListener<>() {
			@Override
			public void changed(ObservableValue<? extends EditorNode> value, EditorNode oldNode, EditorNode newNode) {
				// A null selection or the visualizer node sets an empty key, clearing the config
				// tree selection.
				if ((newNode != null) && !(newNode instanceof VisualizerEditorNode)) {
					ConfigTreeController.editorSelectedNode.set(newNode.getKey());
				} else {
					ConfigTreeController.editorSelectedNode.set("");
				}
			}
		});

		removeModuleButton.setOnAction(event -> {
			EditorNode node = editorPane.selectedNode.get();

			if (node != null) {
				// The cast relies on the disable binding above keeping the visualizer node from
				// reaching this handler.
				moduleRemoveRequested((ModuleEditorNode) node);
				ConfigTreeController.editorSelectedNode.set("");
			}
		});
	}

	public void buildInitialStructure() {
		// Needs a connected runtime; removing the listener before adding it keeps repeated
		// reconnects from stacking listeners.
		DvConfigNodeImmuStruct mainloopNode = DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/");
		mainloopNode.removeNodeListener(mainloopListener);
		mainloopNode.addNodeListener(mainloopListener);

		this.visualizerEditorNode = new VisualizerEditorNode(editorPane);
		editorPane.addNode(visualizerEditorNode);

		// Add regular modules.
		for (String childName : mainloopNode.getChildNames()) {
			addModuleEditorNode(childName);
		}

		// Runs after every module is added, so visualizer inputs are checked against the complete
		// set of nodes.
		dismissVisualizerInputsIfUnconnected();
		dismissVisualizerInputsIfFromDoesNotExist();
	}

	public void addModuleEditorNode(final String moduleName) {
		// Find info on this module.
		DvConfigNodeImmuStruct moduleNode = DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/" + moduleName + "/");

		// Modules whose names start with "_visualizer_" get no node of their own and attach to the
		// visualizer node instead.
		if (moduleName.startsWith("_visualizer_")) {
			// Special case: this is a visualizer!
			this.visualizerEditorNode.addVisualizerModule(moduleNode);
			dismissVisualizerInputsIfFromDoesNotExist();
		}
		else {
			// Regular module, do regular init.
			ModuleEditorNode node = new ModuleEditorNode(moduleNode, editorPane);
			editorPane.addNode(node);
			// init runs only after addNode, when the node is already part of the pane.
			node.init();
		}
	}

	public void removeModuleEditorNode(final String moduleName) {
		if (moduleName.startsWith("_visualizer_")) {
			// Special case: this is a visualizer!
			this.visualizerEditorNode.removeVisualizerModule(moduleName);
		}
		else {
			// Regular module, do regular removal.
			editorPane.removeNode(moduleName);
		}
	}

	private void moduleRemoveRequested(final ModuleEditorNode node) {
		ArrayList<String> modulesToRemove = new ArrayList<>();

		// Each connection target is cast to ModuleEditorNodeInput, so every input reached from an
		// output must be of that type.
		for (EditorNodeOutput output : node.getOutputs()) {
			for (EditorConnection connection : editorPane.getOutgoingConnections(output)) {
				ModuleEditorNodeInput targetInput = (ModuleEditorNodeInput) (connection.getTarget());

				if (targetInput.isVisualizerInput()) {
					// First remove visualizer modules, then the original ones!
					modulesToRemove.add(targetInput.getModuleName());
				}
			}
		}

		// The module itself goes last, after any visualizer modules it feeds.
		modulesToRemove.add(node.getKey());

		// Removal runs off the UI thread and follows the list order.
		AsyncService.run(() -> {
			for (String name : modulesToRemove) {
				ModuleAPIHelper.removeModule(name);
			}
		});
	}

	/**
	 * moduleName is the discovered module's name; the instance name comes from the dialog.
	 */
	private void askUserForModuleName(final String moduleName) {
		final StyledDialogs.StyledTextInputDialog dialog = StyledDialogs.textInputDialog(getDefaultName(moduleName));
		dialog.setTitle("Name new module instance");
		dialog.setHeaderText("Specify name for new module");

		FontIcon editIcon = new FontIcon("fa-edit");
		editIcon.setIconSize(48);
		dialog.setGraphic(editIcon);

		final TextField editor = dialog.getEditor();

		final Node okBtn = dialog.getDialogPane().lookupButton(ButtonType.OK);
		// A name is accepted only if no /mainloop/ child uses it and it matches the character
		// pattern; for example "cam.1" passes and "my cam" fails on the space.
		final BooleanBinding rulesBoolean = Bindings.createBooleanBinding(() -> {
			String name = editor.textProperty().get();
			return isNameAvailable(name) && name.matches("^[a-zA-Z-_\\d\\.]+$");
		}, editor.textProperty());

		// OK stays disabled until the rule holds.
		okBtn.disableProperty().bind(rulesBoolean.not());

		rulesBoolean.addListener((observable, oldValue, newValue) -> editor.pseudoClassStateChanged(ERROR_PSEUDO_CLASS, !newValue));

		// A name is present only when the dialog is confirmed, and the add runs in the background.
		dialog.showAndWait().ifPresent(name -> AsyncService.run(() -> ModuleAPIHelper.addModule(name, moduleName)));
	}

	private void renderModuleList() {
		// Clears only the discovered entries and keeps the four fixed items.
		addModuleButton.getItems().remove(4, addModuleButton.getItems().size());

		for (ModuleDescriptor md : ModuleDiscovery.getInstance().getModuleList()) {
			ModuleMenuItem mmi = new ModuleMenuItem(md);

			mmi.setOnAction((event) -> askUserForModuleName(md.getName()));
			addModuleButton.getItems().add(mmi);
		}
	}

	/**
	 * For example, "dv_camera" becomes "camera"; if that is taken it tries "camera_2", "camera_3"
	 * and so on, returning the first free one.
	 */
	private String getDefaultName(final String moduleName) {
		String defaultModuleName = moduleName;

		// Remove dv_ from the module name, if it starts with it.
		if (defaultModuleName.startsWith("dv_")) {
			defaultModuleName = moduleName.substring(3);
		}

		if (isNameAvailable(defaultModuleName)) {
			return (defaultModuleName);
		}

		int uniquePostfix = 2;

		// Ends at once when disconnected, because isNameAvailable then returns true.
		while (!isNameAvailable(String.format("%s_%d", defaultModuleName, uniquePostfix))) {
			uniquePostfix++;
		}

		return (String.format("%s_%d", defaultModuleName, uniquePostfix));
	}

	/**
	 * Compares the name against the /mainloop/ child names with case-sensitive equality.
	 */
	private boolean isNameAvailable(final String name) {
		if (DvRuntime.getInstance().statusProperty().get() == DvRuntime.Status.CONNECTED) {
			for (String s : DvRuntime.getInstance().getCommunicationInstance().getConfigTree().getNodeExisting("/mainloop/").getChildNames()) {
				if (name.equals(s)) {
					// Name is taken.
					return false;
				}
			}

			return true;
		}

		// Not connected, cannot check existing names, so allow any.
		return (true);
	}

	private void dismissVisualizerInputsIfUnconnected() {
		// Only VisualizerModuleEditorNodeInput inputs are affected; other inputs are left as they
		// are.
		for (EditorNodeInput input : visualizerEditorNode.getInputs()) {
			if (input instanceof VisualizerModuleEditorNodeInput) {
				((VisualizerModuleEditorNodeInput) input).dismissIfUnconnected();
			}
		}
	}

	private void dismissVisualizerInputsIfFromDoesNotExist() {
		// Only VisualizerModuleEditorNodeInput inputs are checked, each for whether its source
		// still exists.
		for (EditorNodeInput input : visualizerEditorNode.getInputs()) {
			if (input instanceof VisualizerModuleEditorNodeInput) {
				((VisualizerModuleEditorNodeInput) input).dismissIfFromDoesNotExist();
			}
		}
	}
}
