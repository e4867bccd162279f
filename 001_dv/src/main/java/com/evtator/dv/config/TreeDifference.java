/*
 * Parses two exported main-loop XML strings into separate fresh trees and walks them in step,
 * recording each node or attribute found on only one side and each attribute whose values differ.
 * compareTrees returns the findings in walk order: at each node the left side's attribute findings
 * come first, then right-only attributes, then child comparisons, depth-first in child insertion
 * order.
 */
package com.evtator.dv.config;

import com.evtator.dv.config.DvConfigTree.ValueContainer;
import com.evtator.dv.config.DvConfigTree.ValueType;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.SAXException;

/**
 * One difference between two exported main loops: a node or attribute that only one side has, or
 * an attribute whose values differ. Left is the project file, right the runtime.
 */
public class TreeDifference {
	public enum DifferenceType {
		NODE_MISSING_LEFT,
		NODE_MISSING_RIGHT,
		ATTRIBUTE_MISSING_LEFT,
		ATTRIBUTE_MISSING_RIGHT,
		VALUE_DIFFERENCE
	}

	public final DifferenceType differenceType;
	public final boolean isModule;
	public final boolean isGuiSupport;
	public final String nodeName;
	public final String nodePath;
	public final String attributeName;
	public final ValueType valueType;
	public final ValueContainer leftValue;
	public final ValueContainer rightValue;

	private TreeDifference(final DifferenceType differenceType, final DvConfigNode node, final String attributeName,
		final ValueType valueType, final ValueContainer leftValue, final ValueContainer rightValue) {
		this.differenceType = differenceType;
		// Node-derived fields come from the node passed in: the left node for
		// ATTRIBUTE_MISSING_RIGHT and VALUE_DIFFERENCE, the right node for ATTRIBUTE_MISSING_LEFT,
		// and the missing child itself for node differences, which have a null attribute name and
		// so never set isGuiSupport.
		this.isModule = node.isModuleNode();
		this.isGuiSupport = "_guiSupport".equals(attributeName);
		this.nodeName = node.getName();
		this.nodePath = node.getPath();
		this.attributeName = attributeName;
		this.valueType = valueType;
		this.leftValue = leftValue;
		this.rightValue = rightValue;
	}

	public static List<TreeDifference> compareTrees(final String left, final String right) throws IOException {
		final List<TreeDifference> differences = new ArrayList<>();
		compareNodes(loadMainloop(left), loadMainloop(right), differences);
		return (differences);
	}

	private static DvConfigNode loadMainloop(final String xml) throws IOException {
		final DvConfigTree tree = new DvConfigTree();
		try {
			// Strict import builds every node and attribute in the document; since it gives all
			// attributes NORMAL flags and no range or description, only keys, types and values end
			// up compared.
			tree.getNode(DvConfigTree.MAINLOOP_NODE).importSubTreeFromXML(xml, true);
		}
		catch (final SAXException e) {
			throw new IOException("Could not parse the XML.", e);
		}
		return (tree.getNodeExisting(DvConfigTree.MAINLOOP_NODE));
	}

	private static void compareNodes(final DvConfigNode left, final DvConfigNode right,
		final List<TreeDifference> differences) {
		for (final String key : left.getAttributeKeys()) {
			// Attributes are matched on key and type together, so a key holding INT on one side
			// and LONG on the other yields ATTRIBUTE_MISSING_RIGHT plus ATTRIBUTE_MISSING_LEFT,
			// not VALUE_DIFFERENCE.
			final ValueType type = left.getAttributeType(key);
			final ValueContainer leftValue = left.getAttribute(key, type);
			if (!right.attributeExists(key, type)) {
				differences.add(new TreeDifference(DifferenceType.ATTRIBUTE_MISSING_RIGHT, left, key, type, leftValue, null));
			}
			else if (!leftValue.equals(right.getAttribute(key, type))) {
				differences.add(new TreeDifference(DifferenceType.VALUE_DIFFERENCE, left, key, type, leftValue,
					right.getAttribute(key, type)));
			}
		}
		for (final String key : right.getAttributeKeys()) {
			final ValueType type = right.getAttributeType(key);
			if (!left.attributeExists(key, type)) {
				differences.add(new TreeDifference(DifferenceType.ATTRIBUTE_MISSING_LEFT, right, key, type, null,
					right.getAttribute(key, type)));
			}
		}

		for (final DvConfigNode leftChild : left.getChildren()) {
			final DvConfigNode rightChild = right.getChild(leftChild.getName());
			// A child missing on one side is reported once, at that child; its descendants and
			// attributes are not listed separately.
			if (rightChild == null) {
				differences.add(new TreeDifference(DifferenceType.NODE_MISSING_RIGHT, leftChild, null, null, null, null));
			}
			else {
				compareNodes(leftChild, rightChild, differences);
			}
		}
		for (final DvConfigNode rightChild : right.getChildren()) {
			if (left.getChild(rightChild.getName()) == null) {
				differences.add(new TreeDifference(DifferenceType.NODE_MISSING_LEFT, rightChild, null, null, null, null));
			}
		}
	}
}
