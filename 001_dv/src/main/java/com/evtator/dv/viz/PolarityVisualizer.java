/*
 * Plots event polarity. paintPackage colors each event's pixel in the offscreen buffer with the
 * scheme's on or off color, and nextFrame fills the whole buffer with the background color. Events
 * therefore accumulate between nextFrame calls, and a later event at the same pixel overwrites an
 * earlier one. A RateCounter tracks events per second.
 */
package com.evtator.dv.viz;

import com.evtator.dv.data.Event;
import com.evtator.dv.data.EventPacket;

import java.util.Arrays;
import java.util.List;

import javafx.scene.canvas.Canvas;

public class PolarityVisualizer extends Visualizer<EventPacket> {
	/**
	 * A named set of three ARGB colors; toString returns only the name.
	 */
	public static class ColorScheme {
		public final String name;
		public final int onColor;
		public final int offColor;
		public final int backgroundColor;

		public ColorScheme(final String name, final int onColor, final int offColor, final int backgroundColor) {
			this.name = name;
			this.onColor = onColor;
			this.offColor = offColor;
			this.backgroundColor = backgroundColor;
		}

		@Override
		public String toString() {
			return name;
		}
	}

	/**
	 * Preset schemes whose colors all carry full alpha; the first one is the default.
	 */
	public static final List<ColorScheme> colorSchemes = List.of(new ColorScheme("Green - Red", 0xFF00FF00, 0xFFFF0000,
		0xFF000000), new ColorScheme("Cyan - Magenta", 0xFF00FFFF, 0xFFFF00FF, 0xFFFFFFFF), new ColorScheme("Gray",
			0xFFFFFFFF, 0xFF000000, 0xFFBCBCBC), new ColorScheme("Copperium", 0xFFD36500, 0xFF415079, 0xFFC4FCF0),
		new ColorScheme("80s", 0xFFF473CF, 0xFFFF5D82, 0xFF6C71FF), new ColorScheme("Robotic", 0xFF1FE633, 0xFF272626,
			0xFFBBBBBB), new ColorScheme("Pastel", 0xFFFFD97D, 0xFF82D5FC, 0xFFFFFFF0));

	private ColorScheme colorScheme = colorSchemes.get(0);

	private final RateCounter eventRateCounter = new RateCounter();

	public PolarityVisualizer(final String name, final int width, final int height, final Canvas onscreenCanvas,
		final String ip, final int port, final String compression) {
		super(name, width, height, onscreenCanvas, ip, port, Type.EVENT, compression);
	}

	@Override
	protected void paintPackage(final EventPacket packet) {
		for (int i = 0; i < packet.elementsLength(); i++) {
			final Event event = packet.elements(i);
			// Row-major index: with width 100, the event at (5, 2) lands at 205. Coordinates must
			// lie within width × height, because they index the buffer directly.
			final int linearIndex = (event.y() * width) + event.x();

			offscreenBuffer[linearIndex] = event.polarity() ? colorScheme.onColor : colorScheme.offColor;
		}

		// Registers the packet's whole event count at once, so the rate counts events, not
		// packets.
		eventRateCounter.register(System.nanoTime(), packet.elementsLength());
	}

	@Override
	protected void nextFrame() {
		Arrays.fill(offscreenBuffer, colorScheme.backgroundColor);
	}

	public RateCounter getEventRateCounter() {
		return eventRateCounter;
	}

	public void setColorScheme(final ColorScheme colorScheme) {
		// Affects only pixels painted or cleared from now on; pixels already in the buffer keep
		// the old colors until the next nextFrame.
		this.colorScheme = colorScheme;
	}
}
