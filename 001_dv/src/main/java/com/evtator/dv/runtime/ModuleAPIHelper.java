/*
 * Static helpers that ask the connected runtime to add a module, remove a module or start a
 * visualizer module, then block the calling thread until the config tree shows the change before
 * writing GUI and connection attributes. Each method first checks that the runtime status is
 * CONNECTED and otherwise only logs a warning and returns. The pattern is always the same: send a
 * command through the communication instance, then wait on a NodePromise or AttributeExistsPromise
 * for each node or attribute before touching it. Timeouts are logged in addModule and
 * removeModule, but spawnVisualizerModule rethrows them as a RuntimeException.
 */
package com.evtator.dv.runtime;

import com.evtator.dv.config.DvConfigNode;
import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.util.GsonObjectBinding;
import com.evtator.dv.model.ModuleUIState;
import com.evtator.dv.model.VisualizerUIState;
import com.evtator.dv.util.AttributeExistsPromise;
import com.evtator.dv.util.NodePromise;

import java.util.Random;
import java.util.UUID;
import java.util.concurrent.TimeoutException;
import java.util.logging.Logger;

public class ModuleAPIHelper {
    private static final Logger log = Logger.getLogger(ModuleAPIHelper.class.getName());

    /**
     * The spawn position is the centre plus a random offset of nextInt(50) - 25, which is -25..24.
     * So x falls in 275..324 and y in 175..224, and modules added one after another do not land
     * exactly on top of each other.
     */
    private static final int MODULE_SPAWN_POSITION_CENTER_X = 300;
    private static final int MODULE_SPAWN_POSITION_CENTER_Y = 200;
    private static final int MODULE_SPAWN_POSITION_RANDOMNESS = 50;

    /**
     * Adds a new module. This command only works if a connection is established.
     */
    public static void addModule(final String moduleName, final String libraryName) {
        // The communication instance is used only when connected; any other status ends the call
        // here with nothing sent.
        if (DvRuntime.getInstance().statusProperty().get() != DvRuntime.Status.CONNECTED) {
            log.warning("No runtime connected. Can't add module");
            return;
        }

        // The command only requests the module; its node appears in the config tree
        // asynchronously, which is why the waits below are needed before the node can be read.
        DvRuntime.getInstance().getCommunicationInstance().addModule(moduleName, libraryName);

        try {
            final DvConfigNodeImmuStruct mainloopNode = DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
                    .getNodeExisting("/mainloop/");

            // Waits up to 1000 ms for the module's child node under /mainloop/. On timeout control
            // jumps to the catch, so no position is written, but the add command has already been
            // sent.
            NodePromise moduleNodeExists = new NodePromise(mainloopNode, moduleName);
            moduleNodeExists.waitForCompletion(1000);

            // Looked up only after the promise completed, so the node is expected to exist by now.
            final DvConfigNodeImmuStruct moduleNode = mainloopNode.getRelativeNodeExisting(moduleName + "/");

            // The position is written only once _guiSupport exists as a STRING attribute on the
            // new node, again waiting at most 1000 ms.
            AttributeExistsPromise guiSupportExists = new AttributeExistsPromise(moduleNode, "_guiSupport", DvConfigTree.ValueType.STRING);
            guiSupportExists.waitForCompletion(1000);

            // update the gui position
            moduleNode.putAttribute("_guiSupport", new DvConfigTree.ValueContainer(GsonObjectBinding.serialize(new ModuleUIState(
                    MODULE_SPAWN_POSITION_CENTER_X + (new Random().nextInt(MODULE_SPAWN_POSITION_RANDOMNESS) - (MODULE_SPAWN_POSITION_RANDOMNESS / 2)),
                    MODULE_SPAWN_POSITION_CENTER_Y + (new Random().nextInt(MODULE_SPAWN_POSITION_RANDOMNESS) - (MODULE_SPAWN_POSITION_RANDOMNESS / 2))))));
        }
        catch (TimeoutException e) {
            // we had trouble setting up the module positions, so lets only throw a warning but go one with our live
            log.warning("Could not set gui position attribute since the attribute creation timed out.");
        }
    }

    /**
     * Sends the remove command and then waits up to 1000 ms for the module's node to disappear.
     * The method returns in either case; a timeout is only logged.
     */
    public static void removeModule(final String moduleName) {
        if (DvRuntime.getInstance().statusProperty().get() != DvRuntime.Status.CONNECTED) {
            log.warning("No runtime connected. Can't remove module");
            return;
        }

        DvRuntime.getInstance().getCommunicationInstance().removeModule(moduleName);

        // Now wait until the module has actually been removed from the configuration tree.

        final DvConfigNodeImmuStruct mainloopNode = DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
                .getNodeExisting("/mainloop/");

        // Waiting for CHILD_REMOVED also completes at once if the child is already absent when the
        // promise is created.
        NodePromise nodeRemoved = new NodePromise(mainloopNode, moduleName, DvConfigNode.NodeListener.NodeEvents.CHILD_REMOVED);
        try {
            nodeRemoved.waitForCompletion(1000);
        }
        catch (TimeoutException e) {
            log.warning("Removing of a module timed out");
        }
    }

    /**
     * Adds a module from the dv_output_net_tcp_server library with a unique name, wires its
     * output0 input to fromName, writes its port and GUI state, and finally sets running. For
     * example, source cam and type events give a name like _visualizer_cam___events_ followed by
     * 32 hex digits, since the UUID's dashes are removed.
     */
    public static void spawnVisualizerModule(final String moduleSource, final String outputType, final String fromName) {
        if (DvRuntime.getInstance().statusProperty().get() != DvRuntime.Status.CONNECTED) {
            log.warning("No runtime connected. Can't setup visualizer");
            return;
        }

        // build the visualizer name
        final String visualizerName = String.format("_visualizer_%s___%s_%s",
                moduleSource, outputType, UUID.randomUUID().toString().replace("-", ""));

        DvRuntime.getInstance().getCommunicationInstance().addModule(visualizerName, "dv_output_net_tcp_server");

        final DvConfigNodeImmuStruct mainloopNode = DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
                .getNodeExisting("/mainloop/");

        try {
            NodePromise nodeReady = new NodePromise(mainloopNode, visualizerName);
            // Each wait below has its own 10000 ms limit, so seven sequential waits can block for
            // up to about 70 s in total.
            nodeReady.waitForCompletion(10000);

            // get all the relevant configuration nodes, check for them before continuing.
            final DvConfigNodeImmuStruct visualizerNode = DvRuntime.getInstance().getCommunicationInstance().getConfigTree()
                    .getNodeExisting("/mainloop/" + visualizerName + "/");

            // inputs and then output0 are awaited level by level, because a child can only be
            // watched through a parent node that already exists.
            NodePromise inputsReady = new NodePromise(visualizerNode, "inputs");
            inputsReady.waitForCompletion(10000);

            final DvConfigNodeImmuStruct inputsNode = visualizerNode.getRelativeNodeExisting("inputs/");

            NodePromise input0Ready = new NodePromise(inputsNode, "output0");
            input0Ready.waitForCompletion(10000);

            final DvConfigNodeImmuStruct input0Node = inputsNode.getRelativeNodeExisting("output0/");

            // at this point, all nodes should exist, so proceed.
            AttributeExistsPromise fromExists = new AttributeExistsPromise(input0Node, "from", DvConfigTree.ValueType.STRING);
            fromExists.waitForCompletion(10000);
            // Sets which output feeds this visualizer, once the from attribute exists as a STRING.
            input0Node.putAttribute("from", new DvConfigTree.ValueContainer(fromName));

            AttributeExistsPromise portNumberExists = new AttributeExistsPromise(visualizerNode, "portNumber", DvConfigTree.ValueType.INT);
            portNumberExists.waitForCompletion(10000);
            // Written only after portNumber exists as an INT, so the value replaces the module's
            // own attribute.
            visualizerNode.putAttribute("portNumber", new DvConfigTree.ValueContainer(0));

            AttributeExistsPromise guiSupportExists = new AttributeExistsPromise(visualizerNode, "_guiSupport", DvConfigTree.ValueType.STRING);
            guiSupportExists.waitForCompletion(10000);
            // The initial UI state is serialized to a JSON string and stored in _guiSupport.
            visualizerNode.putAttribute("_guiSupport", new DvConfigTree.ValueContainer(GsonObjectBinding.serialize(new VisualizerUIState(
                    Double.NEGATIVE_INFINITY, Double.NEGATIVE_INFINITY, 0, 0, 2, false))));

            // update the running state to now start the visualizer
            AttributeExistsPromise runningExists = new AttributeExistsPromise(visualizerNode, "running", DvConfigTree.ValueType.BOOL);
            runningExists.waitForCompletion(10000);
            // running is set last, so from, portNumber and _guiSupport are already written when
            // the module is told to start.
            visualizerNode.putAttribute("running", new DvConfigTree.ValueContainer(true));
        }
        catch (TimeoutException e) {
            // Any of the waits above can land here. The add command has already been sent, and the
            // unchecked exception is raised to the caller.
            log.severe("Necessary input nodes in visualizer module were never added");
            throw new RuntimeException(e);
        }
    }
}
