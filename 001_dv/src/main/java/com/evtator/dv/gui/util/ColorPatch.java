package com.evtator.dv.gui.util;

import javafx.scene.layout.Region;
import javafx.scene.paint.Color;
import javafx.scene.shape.Rectangle;

/**
 * A Region consisting of up to 4 colored fields.
 */
public class ColorPatch extends Region {

	/**
	 * Width of the patch in pixels
	 */
	private static final double WIDTH  = 18.0;

	/**
	 * Height of the patch in pixels
	 */
	private static final double HEIGHT = 18.0;

	/**
	 * Hidden constructor for a new ColorPatch
	 */
	private ColorPatch() {
		// The patch is always 18x18 pixels, whatever the number of colors.
		setWidth (WIDTH);
		setHeight(HEIGHT);
	}

	/**
	 * Create a ColorPatch filled with a single color
	 * @param argb1 The first color as an ARGB hex int
	 */
	public ColorPatch(int argb1) {
		this();

		addColorRegion(argb1, 0.0, 0.0, WIDTH, HEIGHT);
	}

	/**
	 * Create a ColorPatch filled with two colors
	 * @param argb1 The first color as an ARGB hex int
	 * @param argb2 The second color as an ARGB hex int
	 */
	public ColorPatch(int argb1, int argb2) {
		this();

		// Two colors split the patch into left and right halves, each 9 pixels wide.
		addColorRegion(argb1, 0.0,      0.0, WIDTH / 2, HEIGHT);
		addColorRegion(argb2, WIDTH / 2, 0.0, WIDTH / 2, HEIGHT);
	}

	/**
	 * Create a ColorPatch filled with three colors
	 * @param argb1 The first color as an ARGB hex int
	 * @param argb2 The second color as an ARGB hex int
	 * @param argb3 The third color as an ARGB hex int
	 */
	public ColorPatch(int argb1, int argb2, int argb3) {
		this();

		// Three colors form vertical stripes 6 pixels wide, at x = 0, 6 and 12.
		addColorRegion(argb1,       0.0, 0.0, WIDTH / 3, HEIGHT);
		addColorRegion(argb2, WIDTH / 3, 0.0, WIDTH / 3, HEIGHT);
		addColorRegion(argb3, WIDTH / 3 * 2, 0.0, WIDTH / 3, HEIGHT);
	}

	/**
	 * Create a ColorPatch filled with four colors
	 * @param argb1 The first color as an ARGB hex int
	 * @param argb2 The second color as an ARGB hex int
	 * @param argb3 The third color as an ARGB hex int
	 * @param argb4 The fourth color as an ARGB hex int
	 */
	public ColorPatch(int argb1, int argb2, int argb3, int argb4) {
		this();

		// Four colors form 2x2 quadrants in the order top-left, top-right, bottom-left,
		// bottom-right.
		addColorRegion(argb1, 0.0,       0.0,       WIDTH / 2, HEIGHT / 2);
		addColorRegion(argb2, WIDTH / 2, 0.0,       WIDTH / 2, HEIGHT / 2);
		addColorRegion(argb3, 0.0,       HEIGHT / 2, WIDTH / 2, HEIGHT / 2);
		addColorRegion(argb4, WIDTH / 2, HEIGHT / 2, WIDTH / 2, HEIGHT / 2);
	}

	/**
	 * Add a rectangle of color to the patch
	 * @param argb   The color to add, as ARGB hex integer
	 * @param x      X offset for the rectangle
	 * @param y      Y offset for the rectangle
	 * @param width  Width of the rectangle
	 * @param height Height of the rectangle
	 */
	private void addColorRegion(int argb, double x, double y, double width, double height) {
		final Rectangle fill = new Rectangle(x, y, width, height);
		fill.setFill(argbToColor(argb));

		getChildren().add(fill);
	}

	/**
	 * Convert an ARGB integer to a JavaFX Color, ignoring the alpha channel.
	 * @param argb The color as ARGB hex integer
	 * @return The equivalent Color object
	 */
	private static Color argbToColor(int argb) {
		// The & 0xFF masks undo sign extension from >>. For example, 0x80FF0000 gives rgb(255, 0,
		// 0), fully opaque, because the alpha bits are dropped.
		return Color.rgb((argb >> 16) & 0xFF, (argb >> 8) & 0xFF, argb & 0xFF);
	}
}
