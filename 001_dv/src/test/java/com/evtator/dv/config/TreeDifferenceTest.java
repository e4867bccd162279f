/*
 * Tests TreeDifference.compareTrees on two exported /mainloop/ subtrees that differ in one value,
 * one attribute on each side and one node on each side, and checks that unreadable XML is reported
 * as an IOException.
 */
package com.evtator.dv.config;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.evtator.dv.config.TreeDifference.DifferenceType;

import java.io.IOException;
import java.util.List;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class TreeDifferenceTest {
	/**
	 * The left tree has /mainloop/gone/inner/ and onlyLeft; the right tree has
	 * /mainloop/cam/added/ and onlyRight; both have _guiSupport, with different values.
	 */
	private static String mainloop(final boolean left) {
		final DvConfigTree tree = new DvConfigTree();
		final DvConfigNode cam = tree.getNode("/mainloop/cam/");
		cam.putString("_guiSupport", left ? "{}" : "{\"x\":1}");
		cam.putInt(left ? "onlyLeft" : "onlyRight", 1);
		tree.getNode(left ? "/mainloop/gone/inner/" : "/mainloop/cam/added/").putBool("b", true);
		return (tree.getNodeExisting("/mainloop/").exportSubTreeToXML());
	}

	@Test
	void reportsEachKindOfDifferenceOnce() throws IOException {
		final List<String> found = TreeDifference.compareTrees(mainloop(true), mainloop(false)).stream()
			.map(d -> d.differenceType + " " + d.nodePath + " " + d.attributeName + " " + d.isModule + " " + d.isGuiSupport)
			.collect(Collectors.toList());

		// Node differences carry a null attribute name. The missing left-only branch is reported
		// once, at its top node /mainloop/gone/ rather than at inner/, and that node counts as a
		// module; /mainloop/cam/added/ does not count as a module.
		assertEquals(List.of(DifferenceType.VALUE_DIFFERENCE + " /mainloop/cam/ _guiSupport true true",
			DifferenceType.ATTRIBUTE_MISSING_RIGHT + " /mainloop/cam/ onlyLeft true false",
			DifferenceType.ATTRIBUTE_MISSING_LEFT + " /mainloop/cam/ onlyRight true false",
			DifferenceType.NODE_MISSING_LEFT + " /mainloop/cam/added/ null false false",
			DifferenceType.NODE_MISSING_RIGHT + " /mainloop/gone/ null true false"), found);
	}

	@Test
	void unreadableXmlIsAnIOException() {
		assertThrows(IOException.class, () -> TreeDifference.compareTrees("not xml", mainloop(false)));
	}
}
