package com.evtator.dv.gui.view.config;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.controller.ConfigTreeController;
import com.evtator.dv.gui.util.ConfigOptionFactory;
import com.evtator.dv.gui.util.ContainerAttributeListenerConnector;
import com.evtator.dv.gui.util.ContainerNodeListenerConnector;
import com.evtator.dv.gui.util.JoinedListStringBinding;
import com.evtator.dv.gui.util.PropertyAttributeListenerConnector;
import com.evtator.dv.gui.util.SearchTermBinding;
import com.evtator.dv.gui.util.TextUtils;
import com.evtator.dv.gui.util.UIThrottler;
import com.evtator.dv.gui.view.configOption.BaseConfigOption;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.logging.Logger;

import javafx.beans.binding.Bindings;
import javafx.beans.binding.BooleanBinding;
import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.collections.FXCollections;
import javafx.collections.ListChangeListener;
import javafx.collections.ObservableList;
import javafx.geometry.Pos;
import javafx.scene.Node;
import javafx.scene.control.Label;
import javafx.scene.layout.HBox;
import javafx.util.Duration;

/**
 * A view that presents a hierarchy of config containers aligned in a tree based on their original configuration
 * hierarchy. This is usually used to show a module as a whole.
 */
public class ConfigurationContainer extends ConfContainerView {
    private static final Logger log = Logger.getLogger(ConfigurationContainer.class.getName());
    private final int depth;
    private final DvConfigNodeImmuStruct configNode;
    private final boolean isModalViewTree;
    private final boolean showPriorityModificationControlsGlobal;
    private boolean showPriorityModificationControls; // true if requested and this node has priority attributes
    private boolean hasExtraOptions = false;
    public final String name;
    public final SimpleBooleanProperty searchVisibleProperty = new SimpleBooleanProperty(false); // is true if any of this nodes children should be visible
    private final SimpleStringProperty priorityConfigOptionsStr = new SimpleStringProperty();
    private final ObservableList<String> priorityConfigOptions = FXCollections.observableArrayList();
    public final UIThrottler renderScheduler = new UIThrottler(this::renderConfigurationOptions, new Duration(100));

    /**
     * Constructs a new configuration container view.
     *
     * @param configNode                     the node this view is bound to
     * @param depth                          the depth in the tree that this view is in
     * @param isModalViewTree                whether this view is part of the modal options tree
     * @param showPriorityModificationControls whether controls to modify the priority options should be shown
     */
    public ConfigurationContainer(DvConfigNodeImmuStruct configNode, int depth, boolean isModalViewTree, boolean showPriorityModificationControls) {
        // The plus button is shown only outside the modal tree.
        super(getUIName(configNode.getName(), depth), !isModalViewTree);
        this.name = configNode.getName();
        this.depth = depth;
        this.configNode = configNode;
        this.isModalViewTree = isModalViewTree;
        this.showPriorityModificationControls = showPriorityModificationControls;
        // The requested value is kept separately because initPriorityAttributes may clear the
        // per-node flag. Children get the requested value, not this node's.
        this.showPriorityModificationControlsGlobal = showPriorityModificationControls;
        getStyleClass().add(String.format("config-level-%d", depth));
        // Only depth-1 containers can be collapsed.
        setCollapsible(depth == 1);
        setOnPlusButtonClick(() -> ConfigTreeController.showAllOptionsDialog(configNode, depth));

        // bind to config node
        configNode.addNodeListener(new ContainerNodeListenerConnector(this));
        configNode.addAttributeListener(new ContainerAttributeListenerConnector(this));

        priorityConfigOptions.addListener((ListChangeListener<String>) change -> {
            renderScheduler.schedule();
        });
        // The string attribute and the list mirror each other. For example, "a,b" corresponds to
        // [a, b].
        JoinedListStringBinding.bindBidirectional(priorityConfigOptionsStr, priorityConfigOptions, ",");

        // Priority detection runs before the first render is scheduled, so that render sees the
        // final controls flag.
        initPriorityAttributes();
        renderScheduler.schedule();

        setManaged(false);
        // Unmanaged and hidden so it takes no layout space until the first render binds both
        // properties.
        setVisible(false); // hidden until initSearchVisibility binds the visibility
        // Each child builds its own children in its constructor, so the whole subtree is created
        // here.
        addChildren();
    }

    /**
     * Attempts to detect which attributes were marked as 'priority' by the author, if no '_priorityAttributes' property is found, we can't show priority UI controls.
     */
    public void initPriorityAttributes() {
        if (configNode.attributeExists("_priorityAttributes", DvConfigTree.ValueType.STRING)) {
            PropertyAttributeListenerConnector.connect(priorityConfigOptionsStr, configNode, "_priorityAttributes");
        } else {
            // Without the attribute, the priority list stays empty and no priority controls are
            // shown.
            showPriorityModificationControls = false;
        }
    }

    /**
     * Binds the visible & managed properties of this container to the search binding, this function sets up another binding which decides what children should be visible.
     */
    private void initSearchVisibility() {
        boolean isMainLoop = name.equals("mainloop");
        searchVisibleProperty.unbind(); // unbind from any previously bound properties, this will mostly just be a do nothing call.
        BooleanBinding isSearchTermContained = SearchTermBinding.forName(name, isModalViewTree ? ConfigTreeController.modalSearchTermProperty : ConfigTreeController.mainWindowSearchTermProperty); // bind visibility to search term
        // The constant false gives the OR chain a starting value when there are no options.
        BooleanBinding optionSearchTermVisible = Bindings.createBooleanBinding(() -> false); // dummy

        // iterate over attribute nodes, bind and expand the ored OR expressions.
        for (Node t : getAttributesContainer().getChildren()) {
            if (t instanceof ConfigurationOptionWrapper) {
                // bind search term contained for each individual option.
                BooleanBinding attributeSearchTerm = SearchTermBinding.forName(((ConfigurationOptionWrapper) t).getConfigOption().name, isModalViewTree ? ConfigTreeController.modalSearchTermProperty : ConfigTreeController.mainWindowSearchTermProperty);
                ((ConfigurationOptionWrapper) t).searchVisibleProperty.bind(attributeSearchTerm.or(isSearchTermContained)); // individual values should be shown if the parent module name matches or if the individual option name matches.
                optionSearchTermVisible = optionSearchTermVisible.or(((ConfigurationOptionWrapper) t).searchVisibleProperty);
            }
        }

        BooleanBinding childSearchTermVisible = Bindings.createBooleanBinding(() -> false); // dummy
        for (Node t : getChildrenContainer().getChildren()) {
            // Only ConfigurationContainer instances are added to the children box. The child's
            // property is ORed rather than its binding, so a child's later rebinding still reaches
            // this parent.
            childSearchTermVisible = childSearchTermVisible.or(((ConfigurationContainer) t).searchVisibleProperty);
        }

        // attributes are shown for the mainloop node, in the modal, or if there are extra or priority options.
        BooleanBinding showModuleRootAttributes =
                Bindings.createBooleanBinding(() -> (
                        isMainLoop
                                || hasExtraOptions
                                || isModalViewTree
                                || !priorityConfigOptions.isEmpty()
                ), priorityConfigOptions);

        // everything is visible in the modal.
        BooleanBinding configVisible =
                Bindings.createBooleanBinding(() -> (
                        isMainLoop
                                || isModalViewTree
                                || ConfigTreeController.editorSelectedNode.get().isEmpty()
                                || name.equals(ConfigTreeController.editorSelectedNode.get())
                ), ConfigTreeController.editorSelectedNode);

        // visible = ((name match OR any option visible) AND attributes shown, OR any child
        // visible) AND config visible. A hidden module whose child matches is still shown.
        searchVisibleProperty.bind((isSearchTermContained.or(optionSearchTermVisible).and(showModuleRootAttributes)).or(childSearchTermVisible).and(configVisible));
        // bind managed and visible to searchVisibleProperty.
        if (!visibleProperty().isBound()) {
            visibleProperty().bind(searchVisibleProperty);
        }
        if (!managedProperty().isBound()) {
            managedProperty().bind(searchVisibleProperty);
        }
    }

    /**
     * Reacts to changes in the configuration data, recreates all attribute controls of this container.
     */
    private void renderConfigurationOptions() {
        // Extra options are cleared too and rebuilt next.
        getAttributesContainer().getChildren().clear(); // remove the old option wrappers
        addExtraOptions();
        List<String> attrnames = configNode.getAttributeKeys();

        // first add all the priority options
        List<String> priorityConfigCpy = new ArrayList<>(priorityConfigOptions);
        // Stale priority names are skipped when rendering but stay in the priority list.
        priorityConfigCpy.removeIf(e -> !attrnames.contains(e)); // filter out any attribute names no longer found on this node.
        addConfigurationOptions(priorityConfigCpy);

        // the non priority options should only be shown in the modal view
        if (isModalViewTree) {
            if (showPriorityModificationControls) {
                HBox nonPriorityDivider = new HBox(new Label(getUIName(name, depth) + " (Non priority options)"));
                nonPriorityDivider.setAlignment(Pos.CENTER_LEFT);
                nonPriorityDivider.getStyleClass().add("options-divider");
                getAttributesContainer().getChildren().add(nonPriorityDivider);
            }
            // now add all remaining attributes which were not in the priority config option list
            attrnames.removeAll(priorityConfigOptions);
            addConfigurationOptions(attrnames);
        }

        initSearchVisibility(); // reapply search visibility binding
    }

    /**
     * Adds the extra options of this visual node.
     * These extra options are the ones provided by {@link ConfigOptionFactory#getExtraConfigOptionsForNode}.
     */
    private void addExtraOptions() {
        List<BaseConfigOption> extraConfigOptions = ConfigOptionFactory.getExtraConfigOptionsForNode(configNode);
        for (BaseConfigOption extraConfigOption : extraConfigOptions) {
            ConfigurationOptionWrapper wrapper = new ConfigurationOptionWrapper(extraConfigOption, false, priorityConfigOptions);
            getAttributesContainer().getChildren().add(wrapper);
        }
        // This flag feeds the attribute visibility rule in initSearchVisibility.
        hasExtraOptions = extraConfigOptions.size() > 0;
    }

    private void addConfigurationOptions(Iterable<String> attrnames) {
        List<ConfigurationOptionWrapper> tmpOptionContainers = new ArrayList<>();
        for (String attr : attrnames) {
            // Imported attributes are never shown.
            if (configNode.getAttributeFlags(attr, configNode.getAttributeType(attr)).contains(DvConfigTree.ConfigFlags.IMPORTED)) {
                continue;
            }

            BaseConfigOption viewForAttribute = ConfigOptionFactory.getViewForAttribute(attr, configNode);
            if (viewForAttribute == null) {
                continue;
            }

            ConfigurationOptionWrapper wrapper = new ConfigurationOptionWrapper(viewForAttribute, showPriorityModificationControls, priorityConfigOptions);
            tmpOptionContainers.add(wrapper);
        }
        getAttributesContainer().getChildren().addAll(tmpOptionContainers);
    }

    /**
     * Inserts a new child into the attribute view's children container, sorted by name
     *
     * @param node the node to add to the view
     */
    public void addChild(DvConfigNodeImmuStruct node) {
        // Nodes whose names start with an underscore are never shown.
        if (node.getName().startsWith("_")) {
            return;
        }
        ConfigurationContainer child = new ConfigurationContainer(node, depth + 1, isModalViewTree, showPriorityModificationControlsGlobal);
        ObservableList<Node> childrenContainerChildren = getChildrenContainer().getChildren();
        // Keeps children sorted by name; an equal name is inserted before the existing one.
        int i = findIndexToInsertSorted(childrenContainerChildren, child, Comparator.comparing(o -> ((ConfigurationContainer) o).name));
        childrenContainerChildren.add(i, child);
        initSearchVisibility(); // the search follows the children present now
    }

    /**
     * Adds a child container for each child of this node's config tree.
     */
    public void addChildren() {
        for (DvConfigNodeImmuStruct c : configNode.getChildrenIS()) {
            addChild(c);
        }
    }

    /**
     * Goes through the view's children and removes a child with a matching name.
     *
     * @param name the name of the child to remove
     */
    public void removeChild(String name) {
        ConfigurationContainer toRemove = (ConfigurationContainer) getChildrenContainer().getChildren().stream().filter(t -> ((ConfigurationContainer) t).name.equals(name)).findAny().orElse(null);
        if (toRemove == null) {
            return;
        }
        getChildrenContainer().getChildren().remove(toRemove);
        initSearchVisibility();
    }


    /**
     * Creates a capitalized, space separated name for this container using depth to indent it.
     *
     * @param name  the name to capitalize
     * @param depth the tree depth of this container
     * @return a capitalized name
     */
    private static String getUIName(String name, int depth) {
        // Depth 1 gives no indent or arrow, just a leading space. Depth 3 gives four spaces, one
        // arrow and a space before the name.
        return "  ".repeat(Math.max(depth - 1, 0)) + "↘".repeat(depth > 1 ? 1 : 0) + " " + TextUtils.capitalizeFirstLetter(TextUtils.camelToSpace(name));
    }

    /**
     * Compute an insertion point to maintain sorted order of the iterable provided, enumerates the iterable and returns the index of the first element not smaller than the provided T
     *
     * @param iterable   the iterable you want to insert an element in at a sorted location by a comparator
     * @param toInsert   the element you want to insert into the iterable
     * @param comparator the comparator you want to sort by
     * @param <T>        the type of the element
     * @return an index where the new element should be inserted to maintain a sorted order.
     */
    private static <T> int findIndexToInsertSorted(Iterable<T> iterable, T toInsert, Comparator<T> comparator) {
        int indexToInsert = 0;
        for (T t : iterable) {
            // Using >= 0 returns the first element not smaller. An empty iterable gives 0, and if
            // every element is smaller the size is returned.
            if (comparator.compare(t, toInsert) >= 0) {
                return indexToInsert;
            }

            indexToInsert++;
        }
        return indexToInsert;
    }
}
