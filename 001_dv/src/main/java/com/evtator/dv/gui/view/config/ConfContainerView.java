/*
 * Titled pane whose content stacks an attributes box above a children box; callers fill both
 * through the getters. When enabled, a plus icon button sits in the title area, pinned to the
 * right edge, and runs a callback supplied through setOnPlusButtonClick. Both constructors end in
 * init, which builds and installs the content.
 */
package com.evtator.dv.gui.view.config;

import javafx.geometry.Insets;
import javafx.scene.control.Button;
import javafx.scene.control.ContentDisplay;
import javafx.scene.control.TitledPane;
import javafx.scene.layout.VBox;

import org.kordamp.ikonli.javafx.FontIcon;

/**
 * A view that displays a configuration container box.
 */
public class ConfContainerView extends TitledPane {
    /**
     * Fixed at construction; the no-argument constructor turns it on.
     */
    private final boolean showPlusButton;
    /**
     * Must be set before the plus button is clicked, since the button action calls run on it
     * directly; it is read at click time, so setting it after init works.
     */
    private Runnable onPlusButtonClick;
    private VBox content;
    private VBox attributesContainer;
    private VBox childrenContainer;

    public ConfContainerView() {
        this.showPlusButton = true;
        init();
    }

    public ConfContainerView(String text, boolean showPlusButton) {
        // The VBox handed to the superclass is replaced when init calls setContent.
        super(text, new VBox());
        this.showPlusButton = showPlusButton;
        init();
    }

    /**
     * Initializes the view, creates the sub components & lays everything out
     */
    private void init() {
        setPadding(new Insets(0));
        setAnimated(false);
        setContentDisplay(ContentDisplay.RIGHT);
        if (showPlusButton) {
            Button plusButton = new Button();
            plusButton.getStyleClass().add("module-config-add-button");
            plusButton.setContentDisplay(ContentDisplay.GRAPHIC_ONLY);
            FontIcon ico = new FontIcon("fa-plus");
            ico.setIconSize(11);
            ico.getStyleClass().add("add-icon");
            plusButton.setGraphic(ico);

            // align button to the right edge of the container
            setGraphic(plusButton);
            // translateX = pane width − button layoutX − button width, so the button's right edge
            // meets the pane's right edge and stays there on resize. Example: width 300, layoutX
            // 120, button width 20 gives a translation of 160 and a right edge at 300.
            plusButton.translateXProperty().bind(widthProperty().subtract(plusButton.layoutXProperty()).subtract(plusButton.widthProperty()));
            plusButton.setOnAction(e -> onPlusButtonClick.run());
        }

        content = new VBox();
        attributesContainer = new VBox();
        childrenContainer = new VBox();

        content.getChildren().addAll(attributesContainer, childrenContainer);

        content.setPadding(new Insets(0));
        attributesContainer.setPadding(new Insets(0));
        childrenContainer.setPadding(new Insets(0));

        // Only the children box gets a style class, so stylesheets can set nested containers apart
        // from attributes.
        childrenContainer.getStyleClass().add("children-container");

        setContent(content);
    }

    public VBox getAttributesContainer() {
        return attributesContainer;
    }

    public VBox getChildrenContainer() {
        return childrenContainer;
    }

    public void setOnPlusButtonClick(Runnable onPlusButtonClick) {
        this.onPlusButtonClick = onPlusButtonClick;
    }
}
