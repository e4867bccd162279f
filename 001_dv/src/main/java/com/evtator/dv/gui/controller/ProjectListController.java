package com.evtator.dv.gui.controller;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.config.TreeDifference;
import com.evtator.dv.gui.util.ReviewProjectChangesDialog;
import com.evtator.dv.gui.view.StyledAlert;
import com.evtator.dv.model.MainloopHelperObject;
import com.evtator.dv.model.Project;
import com.evtator.dv.model.ProjectsStore;
import com.evtator.dv.runtime.DvRuntime;
import com.evtator.dv.util.AsyncService;
import com.evtator.dv.util.EnvConfig;
import com.evtator.dv.util.FileChooserUtil;
import com.evtator.dv.util.SHAUtil;
import com.evtator.dv.util.ThreadUtil;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Optional;
import java.util.logging.Logger;
import java.util.stream.Collectors;

import javafx.beans.binding.Bindings;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.value.ChangeListener;
import javafx.event.Event;
import javafx.fxml.FXML;
import javafx.geometry.Side;
import javafx.scene.control.Alert;
import javafx.scene.control.ButtonBar;
import javafx.scene.control.ButtonType;
import javafx.scene.control.ContextMenu;
import javafx.scene.control.ListCell;
import javafx.scene.control.ListView;
import javafx.scene.control.MenuItem;
import javafx.scene.control.SelectionMode;
import javafx.scene.control.Tooltip;
import javafx.scene.input.ContextMenuEvent;
import javafx.scene.input.MouseEvent;
import javafx.scene.layout.Priority;
import javafx.scene.layout.VBox;
import javafx.scene.paint.Paint;
import javafx.stage.FileChooser;

import org.kordamp.ikonli.javafx.FontIcon;
import org.xml.sax.SAXException;

public class ProjectListController {
	private static final Logger log = Logger.getLogger(ProjectListController.class.getName());
	public static final SimpleBooleanProperty deployingProperty = new SimpleBooleanProperty(false);
	@FXML
	private ListView<Project> projectList;
	private final SimpleObjectProperty<DvRuntime.Status> runtimeStatusProperty = new SimpleObjectProperty<>();
	private ChangeListener<Project> selectionListener;

	public void initialize() {
		ProjectsStore.loadProjectsFromConfig();
		VBox.setVgrow(projectList, Priority.ALWAYS);
		projectList.getStyleClass().add("project-list");

		projectList.setCellFactory(p -> new ListCell<>() {
			{
				// show context menu for a cell only after right-button click
				addEventFilter(MouseEvent.MOUSE_PRESSED, mouseEvent -> {
					// Only cells with a context menu (non built-in projects) react; the menu
					// opens below the cell and the press is consumed so it does not also
					// change the selection.
					if (mouseEvent.isSecondaryButtonDown() && getContextMenu() != null) {
						getContextMenu().show(this, Side.BOTTOM, 0, 0);
						mouseEvent.consume();
					}
				});
				// disable context menu for the cell
				addEventFilter(ContextMenuEvent.CONTEXT_MENU_REQUESTED, Event::consume);
				// A selection change updates the cell again, for the icon colour.
				selectedProperty().addListener((o, wasSelected, selected) -> updateItem(getItem(), isEmpty()));
			}

			@Override
			protected void updateItem(Project p, boolean empty) {
				super.updateItem(p, empty);
				// Cells are reused: what an earlier project set is cleared first.
				getStyleClass().remove("project-builtin");
				setContextMenu(null);

				if (empty) {
					setText("");
					setGraphic(null);
				}
				else {
					// builtin project?
					if (p.isBuiltIn()) {
						getStyleClass().add("project-builtin");
						setGraphic(null);
					}
					else {
						// if this is file project
						FontIcon icon = new FontIcon("fa-file");
						// The icon colour is taken from selection state at update time, to
						// contrast with the selected-row background.
						icon.setFill(isSelected() ? Paint.valueOf("#FFFFFF") : Paint.valueOf("#000000"));
						setGraphic(icon);
					}

					// set project name as a text field in a cell
					setText(p.getName());

					// create context menu for every cell if the project is not built in
					if (!p.isBuiltIn()) {
						setContextMenu(new ContextMenu());
						// context item
						MenuItem removeFromList = new MenuItem("Remove from list");
						// Removal happens through the store; the list is bound to
						// ProjectsStore.lastUsedProjects, so the cell list updates from there.
						removeFromList.setOnAction(t -> ProjectsStore.removeProject(p));
						getContextMenu().getItems().add(removeFromList);
					}

					// tooltip display to show the project path
					setTooltip(new Tooltip(p.getFilePath()));
				}
			}
		});
		projectList.getSelectionModel().setSelectionMode(SelectionMode.SINGLE);

		// We need to lock the list if currently deploying is true.
		projectList.disableProperty().bind(deployingProperty.or(Bindings.createBooleanBinding(
				() -> runtimeStatusProperty.get() != DvRuntime.Status.CONNECTED, runtimeStatusProperty)));
		projectList.setItems(ProjectsStore.lastUsedProjects);

		//deselect all items
		projectList.getSelectionModel().select(-1);

		// set listener to track selection changes
		selectionListener = (observableValue, oldProject, newProject) -> {
			if (newProject == null) {
				return;
			}

			// Reached only for user-driven selection changes, because programmatic ones go through
			// setProjectSelectionNoEffect with this listener detached. The prompt is about the
			// project being left (oldProject), not the one picked; if it returns false the old
			// selection is put back without deploying.
			if (!askUserForProjectSwitch(oldProject, true)) {
				// if user wants to cancel, restore the previous selection
				setProjectSelectionNoEffect(oldProject);
				return;
			}

			deployProject(newProject);
			setProjectSelectionNoEffect(newProject);
		};
		projectList.getSelectionModel().selectedItemProperty().addListener(selectionListener);

		runtimeStatusProperty.addListener((observableValue, oldStatus, newStatus) -> {
			if (newStatus == DvRuntime.Status.CONNECTED) {
				// select the project which is currently deployed
				selectCurrentlyDeployedProject();
			}
		});

		// bind runtime
		runtimeStatusProperty.bind(DvRuntime.getInstance().statusProperty());
	}

	/**
	 * Searches for the last hash of deployed project. If any is found, then it is selected in the list of projects
	 * Otherwise, if nothing is deployed yet, the project with the last hash stored in the preferences, or the
	 * default project, is deployed and selected.
	 */
	private void selectCurrentlyDeployedProject() {
		// The status listener calls this only on CONNECTED, but the check also guards direct calls
		// made while disconnected.
		if (runtimeStatusProperty.get() != DvRuntime.Status.CONNECTED) {
			log.warning("No runtime connected. Can't compare projects.");
			return;
		}

		// 1 -- get last deployed project hash
		DvConfigNodeImmuStruct mainloopRootNode = DvRuntime.getInstance()
				.getCommunicationInstance()
				.getConfigTree()
				.getNodeExisting("/mainloop/");

		// The hash lives as a JSON string in the _guiSupport attribute of /mainloop/; when present
		// it decides the selection and nothing is deployed from here.
		if (mainloopRootNode.attributeExists("_guiSupport", DvConfigTree.ValueType.STRING)) {
			// 2 -- we found the previously save hash! (unless it's manually overwritten in the server-side)
			MainloopHelperObject helper = MainloopHelperObject.fromJson(mainloopRootNode.getString("_guiSupport"));
			if (helper != null && helper.lastDeployedHash != null && !helper.lastDeployedHash.isEmpty()) {
				String projectHash = helper.lastDeployedHash;
				log.info("Searching for local project with hash: " + projectHash);
				for (Project project : ProjectsStore.lastUsedProjects) {
					if (project.getProjectHash().equals(projectHash)) {
						setProjectSelectionNoEffect(project);
						// project ID has been found
						break;
					}
				}
				// Returns even when no local project matches, leaving the selection empty rather
				// than falling back to preferences or the default project.
				return;
			}
		}

		// A runtime mainloop with modules but no usable hash is left untouched, so the GUI never
		// overwrites a configuration it cannot identify.
		if (!mainloopRootNode.getChildrenRO().isEmpty()) {
			// something is already deployed and we don't know what it is
			log.info("Cannot select unknown deployed project.");
			return;
		}

// 2.5 - check last hash in prefs
		String projHash = EnvConfig.get("projects_last_deployed_hash", "", String.class);
		log.info("Loading hash: " + projHash);
		for (Project project : ProjectsStore.lastUsedProjects) {
			if (project.getProjectHash().equals(projHash)) {
				deployProject(project);
				setProjectSelectionNoEffect(project);
				return;
			}
		}
// 3 -- select default project
		deployProject(ProjectsStore.DEFAULT_PROJECT);
		setProjectSelectionNoEffect(ProjectsStore.DEFAULT_PROJECT);

	}

	/**
	 * Selects a project without triggering the selection listener, so restoring or syncing the
	 * list never deploys or prompts. The listener must be re-added afterwards, or later user
	 * clicks would stop deploying anything.
	 */
	private void setProjectSelectionNoEffect(Project p) {
		// temporarily disable the listener
		projectList.getSelectionModel().selectedItemProperty().removeListener(selectionListener);
		projectList.getSelectionModel().select(p);
		// re-add the listener
		projectList.getSelectionModel().selectedItemProperty().addListener(selectionListener);
	}

	/**
	 * Method which deploys a specified project. It will not check if any projects are currently deployed.
	 *
	 * @param p project to deploy
	 */
	private void deployProject(Project p) {
		if (runtimeStatusProperty.get() != DvRuntime.Status.CONNECTED) {
			log.warning("No runtime connected. Can't deploy projects.");
			return;
		}

		// Locks the project list through its disable binding until the async completion step
		// clears this flag.
		deployingProperty.setValue(true);
		p.setLastAccessed(new Date());
		ProjectsStore.persistProjectsToConfig();
		//asynchronously load the file into a string to load it into the update project XML
		AsyncService.run(() -> {
			try {
				final String xmlContents = p.loadXMLToString();
				DvRuntime.getInstance().getCommunicationInstance().importMainloop(xmlContents);
			}
			catch (final SAXException | IOException err) {
				// Parse and read errors are rethrown unchecked; the next catch clause belongs to
				// the same try, so this exception leaves the task rather than marking the project
				// failed.
				throw new RuntimeException("Could not load project file " + p.getFilePath(), err);
			}
			catch (RuntimeException err) {
				log.severe("Could not properly deploy project.");
				p.setHasFailed(true);
			}

		}, () -> {
			// Runs after the async step whether import succeeded or failed (failures are caught
			// there), so the list is always unlocked and a hash is written even for a failed
			// deploy.
			deployingProperty.setValue(false);

			String hash = p.getProjectHash();
			// Built-in projects and projects without a hash get a fresh random SHA-1 on every
			// deploy, so restarting against that runtime will not match any local project by hash.
			if (hash.isEmpty() || p.isBuiltIn()) {
				hash = SHAUtil.generateRandomSHA1();
			}

			DvConfigNodeImmuStruct mainloopRootNode = DvRuntime.getInstance()
					.getCommunicationInstance()
					.getConfigTree()
					.getNodeExisting("/mainloop/");

			mainloopRootNode.putString("_guiSupport", new MainloopHelperObject(hash).toJson());
			EnvConfig.put("projects_last_deployed_hash", hash);
			log.info("Saving hash: " + hash);

		});
	}

	public void showOpenProjectDialog() {

		final FileChooser projectChooser = FileChooserUtil.setupFileOpen("XML project configuration",
				EnvConfig.get("open_project_initial_dir", "", String.class), List.of("xml"));

		final File selectedFile = projectChooser.showOpenDialog(projectList.getScene().getWindow());
		if (selectedFile != null && selectedFile.exists() && selectedFile.isFile() && selectedFile.canRead()) {
			// store selected directory as the default
			EnvConfig.put("open_project_initial_dir", selectedFile.getParentFile().getAbsolutePath());
			ProjectsStore.addProject(new Project(selectedFile.getAbsolutePath()));
		}
	}

	/*
	  --------------------------------------
	  ALERTS, CONFIRMATIONS, UTILITIES
	  --------------------------------------
	*/

	/**
	 * Asks user if they wish to save the runtime config (if possible).
	 *
	 * @return Returns True if the user either chose not to save or successfully saved. Returns false if the user
	 * wants to cancel the project switch.
	 */
	public boolean askUserForProjectSwitch(boolean cancelOption) {
		return askUserForProjectSwitch(projectList.getSelectionModel().getSelectedItem(), cancelOption);
	}

	/**
	 * Asks user if they wish to save the runtime config (if possible).
	 *
	 * @return Returns True if the user either chose not to save or successfully saved. Returns false if the user
	 * wants to cancel the project switch.
	 */
	public boolean askUserForProjectSwitch(final Project newProject, boolean cancelOption) {
		// Returning false here means "cancel", so with no connected runtime every project switch
		// or new project is refused.
		if (runtimeStatusProperty.get() != DvRuntime.Status.CONNECTED) {
			// no connected runtime
			return false;
		}
		else if (newProject == null || newProject.isBuiltIn()) {
			// project is unknown
			// ask user if they want to save the runtime as project
			Alert askForUserProjectSwitchAlert = new StyledAlert(Alert.AlertType.CONFIRMATION, "fa-asterisk", Paint.valueOf(
					"#000000"));
			askForUserProjectSwitchAlert.getButtonTypes().clear();
			if (cancelOption) {
				ButtonType cancelButton = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);
				askForUserProjectSwitchAlert.getButtonTypes().add(cancelButton);
			}
			ButtonType discardButton = new ButtonType("Discard", ButtonBar.ButtonData.RIGHT);
			ButtonType saveAsButton = new ButtonType("Save", ButtonBar.ButtonData.OK_DONE);
			askForUserProjectSwitchAlert.getButtonTypes().addAll(discardButton, saveAsButton);

			askForUserProjectSwitchAlert.setTitle("Save as project");
			askForUserProjectSwitchAlert.setHeaderText("Save as project?");
			askForUserProjectSwitchAlert.setContentText(
					"The current configuration is not saved as a project. \n" +
					"Do you want to save as a project?");

			final Optional<ButtonType> result = askForUserProjectSwitchAlert.showAndWait();
			if (result.isPresent()) {
				ButtonType selection = result.get();
				if (selection == saveAsButton) {
					saveProjectAs();
					return true;
				}
				else if (selection == discardButton) {
					return true;
				}

			}

			// A closed dialog, or Cancel, yields no result or a non-matching button; either counts
			// as cancelling the switch.
			return false;
		}
		else {
			// project is known
			// ask user if they want to save the current config to the project file
			List<TreeDifference> chunks = new ArrayList<>();
			try {
				chunks = TreeDifference.compareTrees(newProject.loadXMLToString(), DvRuntime.getInstance()
						.getCommunicationInstance()
						.exportMainloop())
						.stream()
						// if we find the difference only in mainloop GUI support, then don't show it to user
						.filter(s -> !s.isGuiSupport || !s.nodePath.equals("/mainloop/"))
						.collect(Collectors.toList());
			}
			catch (IOException xmlError) {
				log.severe(String.format("Could not parse the project XML file %s", newProject.getFilePath()));
				// Since this is an unreadable project file, the switch is refused rather than
				// risking loss of unsaved runtime changes.
				return false;
			}

			// if there are no differences between the current runtime node and the project
			// proceed with the switch
			if (chunks.isEmpty()) {
				return true;
			}

			final ReviewProjectChangesDialog alert = new ReviewProjectChangesDialog(chunks, newProject.getName());
			alert.getButtonTypes().clear();

			if (cancelOption) {
				ButtonType cancelButton = new ButtonType("Cancel", ButtonBar.ButtonData.CANCEL_CLOSE);
				alert.getButtonTypes().add(cancelButton);
			}
			ButtonType discardButton = new ButtonType("Discard", ButtonBar.ButtonData.RIGHT);
			ButtonType saveButton = new ButtonType("Save", ButtonBar.ButtonData.OK_DONE);
			alert.getButtonTypes().addAll(discardButton, saveButton);

			final Optional<ButtonType> result = alert.showAndWait();
			if (result.isPresent()) {
				ButtonType selection = result.get();

				if (selection == saveButton) {
					saveCurrentConfigToProject(newProject);
					return true;
				}
				else if (selection == discardButton) {
					return true;
				}

			}

			return false;
		}
	}

	public void saveCurrentProject() {
		final Project selectedProject = projectList.getSelectionModel().getSelectedItem();
		saveCurrentConfigToProject(selectedProject);
	}

	public void saveCurrentConfigToProject(Project project) {
		if (project == null) {
			saveProjectAs();
			return;
		}
		else if (project.isBuiltIn() || !new File(project.getFilePath()).canWrite()) {
			log.fine(String.format("Project %s is either built-in or not writable. Saving as.", project.getName()));
			saveProjectAs();
			return;
		}

		try {
			final String configTree = DvRuntime.getInstance().getCommunicationInstance().exportMainloop();
			Files.writeString(Path.of(project.getFilePath()), configTree);
		}
		catch (IOException ioException) {
			throw new RuntimeException(ioException);
		}
		showSaveSuccessAlert(project.getFilePath());

	}

	public void saveProjectAs() {

		final FileChooser projectChooser = FileChooserUtil.setupFileSave("XML project configuration",
				EnvConfig.get("open_project_initial_dir", "", String.class), List.of("xml"));

		final File selectedFile = projectChooser.showSaveDialog(projectList.getScene().getWindow());

		if (selectedFile == null) {
			return;
		}

		try {
			File projectFile = selectedFile;
			// Adds the .xml suffix when absent; for "net", the file saved is "net.xml".
			if (!projectFile.getAbsolutePath().endsWith(".xml")) {
				projectFile = new File(projectFile.getAbsolutePath() + ".xml");
			}
			if (!projectFile.exists()) {
				projectFile.createNewFile();
			}

			DvConfigNodeImmuStruct mainloopRootNode = DvRuntime.getInstance()
					.getCommunicationInstance()
					.getConfigTree()
					.getNodeExisting("/mainloop/");

			// Ensures the exported XML carries a GUI support hash so a later reconnect can match
			// this file to the deployed mainloop.
			if (!mainloopRootNode.attributeExists("_guiSupport", DvConfigTree.ValueType.STRING)) {
				mainloopRootNode.putString("_guiSupport", new MainloopHelperObject(SHAUtil.generateRandomSHA1()).toJson());
			}

			final String configTree = DvRuntime.getInstance().getCommunicationInstance().exportMainloop();
			Files.writeString(Path.of(projectFile.getAbsolutePath()), configTree);

			// create the new project
			Project newProject = new Project(projectFile.getAbsolutePath());
			ProjectsStore.addProject(newProject);
			// Selects the new file without the listener, since its contents are what the runtime
			// already runs.
			setProjectSelectionNoEffect(newProject);

			// store the project hash in the preferences store
			MainloopHelperObject helper = MainloopHelperObject.fromJson(mainloopRootNode.getString("_guiSupport"));
			if (helper != null && helper.lastDeployedHash != null && !helper.lastDeployedHash.isEmpty()) {
				String projectHash = helper.lastDeployedHash;
				EnvConfig.put("projects_last_deployed_hash", projectHash);
				log.info("Saving hash: " + projectHash);
			}

			showSaveSuccessAlert(projectFile.getAbsolutePath());
		}
		catch (IOException ioException) {
			throw new RuntimeException(ioException);
		}
	}

	private void showSaveSuccessAlert(String filePath) {
		StyledAlert alert = new StyledAlert(Alert.AlertType.CONFIRMATION, "fa-check-circle", Paint.valueOf("#d0ed50"));

		alert.setTitle("Saving successful");
		alert.getButtonTypes().clear();
		alert.getButtonTypes().add(ButtonType.OK);
		alert.setContentText(String.format("Project saved successfully to %s", filePath));
		alert.showAndWait();
	}

	public void initiateNewProject() {
		if (runtimeStatusProperty.get() != DvRuntime.Status.CONNECTED) {
			return;
		}

		// first ask user to save current project, if it's worth saving
		// if user cancels, then return
		if (!askUserForProjectSwitch(true)) {
			return;
		}

		AsyncService.run(() -> {
			DvRuntime.getInstance().getCommunicationInstance().clearMainloop();
			// Short pause after clearing so the runtime's mainloop settles before Save As exports
			// it.
			ThreadUtil.sleep(300);
		}, this::saveProjectAs);
	}


}
