package com.evtator.dv.gui.view.gridLayout;

import static org.junit.jupiter.api.Assertions.assertTrue;

import org.junit.jupiter.api.Test;

class ManagedGridPaneTest {
	/**
	 * Places a tile at x, y with the given size; the pane must accept it.
	 */
	private static ManagedGridTile tile(final ManagedGridPane pane, final int x, final int y, final int size) {
		final ManagedGridTile tile = ManagedGridTile.forManagedGridPane(pane);
		tile.setPosition(x, y);
		tile.setSize(size);
		assertTrue(pane.addTile(tile));
		return (tile);
	}

	@Test
	void aNewTileShrinksTheOthersOverSeveralPasses() {
		// The grid of the visualizer view, filled by a large tile and a column of the smallest ones.
		final ManagedGridPane pane = new ManagedGridPane(12, 16);
		tile(pane, 0, 0, 12);
		// Four of the smallest tiles at y 0, 3, 6 and 9, beside the large tile.
		for (int y = 0; y < 12; y += 3) {
			tile(pane, 12, y, ManagedGridTile.MIN_SIZE);
		}

		// One pass shrinks the large tile by a cell only, which leaves no room yet.
		assertTrue(pane.addTileAllowRearrange(ManagedGridTile.forManagedGridPane(pane)));
	}
}
