package com.evtator.dv.gui.util;

import com.evtator.dv.config.DvConfigNodeImmuStruct;
import com.evtator.dv.config.DvConfigNodeReadOnly;
import com.evtator.dv.config.DvConfigTree;
import com.evtator.dv.gui.view.configOption.BaseConfigOption;
import com.evtator.dv.gui.view.configOption.ButtonConfigOption;
import com.evtator.dv.gui.view.configOption.ChangeInputExtraOption;
import com.evtator.dv.gui.view.configOption.CheckboxConfigOption;
import com.evtator.dv.gui.view.configOption.FileConfigOption;
import com.evtator.dv.gui.view.configOption.FractionalConfigOption;
import com.evtator.dv.gui.view.configOption.IntegerConfigOption;
import com.evtator.dv.gui.view.configOption.MultiSelectListConfigOption;
import com.evtator.dv.gui.view.configOption.PlayButtonExtraOption;
import com.evtator.dv.gui.view.configOption.RecordButtonExtraOption;
import com.evtator.dv.gui.view.configOption.RunStateExtraOption;
import com.evtator.dv.gui.view.configOption.SingleSelectListConfigOption;
import com.evtator.dv.gui.view.configOption.StringConfigOption;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Logger;

/**
 * Configuration option factory.
 */
public class ConfigOptionFactory {

	private static final Logger log = Logger.getLogger(ConfigOptionFactory.class.getName());

	/**
	 * Return possible config option types for the currently detected ValueType
	 *
	 * @param attributeType The value type of the attribute
	 * @return A list of OptionTypes this attribute may be represented as
	 */
	private static OptionType[] getPossibleTypes(final DvConfigTree.ValueType attributeType) {
		// UNKNOWN and unlisted types yield an empty array, which leads to a warning and no view.
		switch (attributeType) {
			case UNKNOWN:
				return new OptionType[0];
			case BOOL:
				// Order matters, because the first listed type wins ties. A plain BOOL scores
				// CHECKBOX 0 and BUTTON -1, so it becomes a checkbox. With "_<key>Button" present,
				// BUTTON scores +1 and wins.
				return new OptionType[]{ OptionType.CHECKBOX, OptionType.BUTTON };
			case INT:
				return new OptionType[]{ OptionType.INTEGER };
			case LONG:
				return new OptionType[]{ OptionType.INTEGER };
			case FLOAT:
				return new OptionType[]{ OptionType.FRACTIONAL };
			case DOUBLE:
				return new OptionType[]{ OptionType.FRACTIONAL };
			case STRING:
				// A STRING with no companion attributes stays STRING (0 against -1 for the
				// others). If both "_<key>ListOptions" and "_<key>ListOptionsMulti" exist, the two
				// list types tie at +1 and single-select wins.
				return new OptionType[]{ OptionType.STRING, OptionType.SINGLE_SELECT_LIST, OptionType.MULTI_SELECT_LIST, OptionType.FILE };
			default:
				return new OptionType[0];
		}
	}

	/**
	 * Return a BaseConfigOption by detecting its type and creating the correct kind of view for it.
	 *
	 * @param attributeKey The key of the config option's attribute
	 * @param parentNode   The parent node the attribute belongs to
	 * @return Null if the type cannot be detected. Otherwise will return the appropriate BaseConfigOption subclass
	 */
	public static BaseConfigOption getViewForAttribute(final String attributeKey, final DvConfigNodeImmuStruct parentNode) {
		// Returns null for internal ("_"-prefixed) keys and unsupported value types, so callers
		// must handle null.
		final OptionType optionType = getConfigOptionTypeForAttribute(attributeKey, parentNode);
		if (optionType == null) {
			return null;
		}

		switch (optionType) {
			case CHECKBOX:
				return new CheckboxConfigOption(attributeKey, parentNode);
			case BUTTON:
				return new ButtonConfigOption(attributeKey, parentNode);
			case SINGLE_SELECT_LIST:
				return new SingleSelectListConfigOption(attributeKey, parentNode);
			case MULTI_SELECT_LIST:
				return new MultiSelectListConfigOption(attributeKey, parentNode);
			case STRING:
				return new StringConfigOption(attributeKey, parentNode);
			case INTEGER:
				return new IntegerConfigOption(attributeKey, parentNode);
			case FRACTIONAL:
				return new FractionalConfigOption(attributeKey, parentNode);
			case FILE:
				return new FileConfigOption(attributeKey, parentNode);
			default:
				return null;
		}
	}

	public static List<BaseConfigOption> getExtraConfigOptionsForNode(final DvConfigNodeImmuStruct node) {
		final List<BaseConfigOption> extraOptions = new ArrayList<>();

		// Every node with a string moduleLibrary gets a run-state option. Libraries not listed
		// below get only that.
		if (node.attributeExists("moduleLibrary", DvConfigTree.ValueType.STRING)) {
			extraOptions.add(new RunStateExtraOption("runState", node));

			// Figure out which input selection type to show, if any.
			switch (node.getAttribute("moduleLibrary", DvConfigTree.ValueType.STRING).getString()) {
				case "dv_input_file":
					extraOptions.add(new ChangeInputExtraOption("inputSelection", node));
					extraOptions.add(new PlayButtonExtraOption("play", node));
					break;

				// Device inputs get input selection but no play button.
				case "dv_edvs":
				case "dv_dvs128":
				case "dv_davis":
				case "dv_dvs132s":
				case "dv_dvxplorer":
				case "dv_samsung_evk":
				case "dv_mvcamera":
					extraOptions.add(new ChangeInputExtraOption("inputSelection", node));
					break;

				case "dv_output_file":
					extraOptions.add(new RecordButtonExtraOption("status", node));
					break;
			}
		}
		
		return extraOptions;
	}

	private static OptionType getConfigOptionTypeForAttribute(final String attributeKey, final DvConfigNodeReadOnly node) {
		// Attributes starting with _ are internal and not shown
		if (attributeKey.startsWith("_")) {
			return null;
		}

		final OptionType[] possibleTypes = getPossibleTypes(node.getAttributeType(attributeKey));
		if (possibleTypes.length < 1) {
			log.warning("Unknown config option data type: " + node.getAttributeType(attributeKey).toString() + " For Attribute " + attributeKey);
			return null;
		}

		// These suffix checks decide the type with the highest suffix match.
		int currentBestPoints = Integer.MIN_VALUE;
		// This is only a placeholder: possibleTypes is non-empty here, so the first iteration
		// always replaces it.
		OptionType currentBestOptionType = OptionType.STRING;

		for (final OptionType oType : possibleTypes) {
			int keyToPointsRatio = 0;
			for (final String aSuffix : oType.attributeSuffixes) {
				// Each expected companion attribute "_<key><suffix>" adds 1 if present and
				// subtracts 1 if missing. Types with no suffixes score 0.
				if (!node.getAttributeKeys().contains(("_" + attributeKey + aSuffix))) {
					keyToPointsRatio -= 1;
				}
				else {
					keyToPointsRatio += 1;
				}
			}

			// On a tie, the type listed first wins.
			if (keyToPointsRatio > currentBestPoints) {
				currentBestPoints = keyToPointsRatio;
				currentBestOptionType = oType;
			}
		}

		return currentBestOptionType;
	}

	private enum OptionType {
		CHECKBOX(new String[]{}),
		BUTTON(new String[]{"Button"}),
		SINGLE_SELECT_LIST(new String[]{"ListOptions"}),
		MULTI_SELECT_LIST(new String[]{"ListOptionsMulti"}),
		STRING(new String[]{}),
		INTEGER(new String[]{"Unit"}),
		FRACTIONAL(new String[]{"Unit"}),
		FILE(new String[]{"FileChooser"});

		public final String[] attributeSuffixes;

		OptionType(final String[] suffixes) {
			this.attributeSuffixes = suffixes;
		}
	}
}
