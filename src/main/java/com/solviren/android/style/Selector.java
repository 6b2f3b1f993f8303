/*
 * Parses one condition, such as zoom >= 12 or lClass any_of a b c, and tests it against area,
 * label, linear-label or linear feature properties. Each match method picks a feature field by
 * key, ignoring case, and passes it to the int or string compareValue. That method applies the
 * operation against value and, for any_of and none_of, against the extra options as well. Unknown
 * keys and operations never match. Equality over all four parsed fields lets MapStyler merge equal
 * selectors from different rules into one shared node of its selector tree.
 */
package com.solviren.android.style;

import com.solviren.android.mapquest3d.Geo;

import java.util.ArrayList;
import java.util.List;

/**
 * Individual selector rule for styles.  The form is KEY OPERATION VALUE [OPTIONS...]
 * Key: for example zoom, aClass, labelClass, lClass
 * Operation: = != > >= < <= any_of none_of
 * Options: further values for any_of / none_of, like:
 *   lClass any_of a b c
 * or simple ranges:
 *   zoom > 12
 */
public class Selector {
	/**
	 * Splits on single whitespace characters, so zoom > 12 gives key zoom, operation > and value
	 * 12 with no options, while lClass any_of a b c gives value a and options [b, c]. Two adjacent
	 * spaces would produce an empty token. With fewer than three tokens, every field stays null.
	 */
	public Selector(String selectorString) {
		String[] items = selectorString.split("\\s");

		if (items.length > 2) {
			operation = items[1];
			key = items[0];
			value = items[2];

			options = new ArrayList<String>();
			for (int i = 3; i < items.length; i++) {
				options.add(items[i]);
			}
		}
	}

	private String key;
	private String operation;
	private String value;
	private List options;

	/**
	 * value is parsed again on every call, so a non-numeric value throws NumberFormatException
	 * here. Example: zoom >= 12 tested against level 11 fails, because 11 < 12.
	 */
	private boolean compareValue(int value1) {
		boolean found = true;

		int value2 = Integer.parseInt(value);

		if (operation.equals("=")) {
			if (value1 != value2) {
				found = false;
			}
		}
		else if (operation.equals("!=")) {
			if (value1 == value2) {
				found = false;
			}
		}
		else if (operation.equals(">")) {
			if (value1 <= value2) {
				found = false;
			}
		}
		else if (operation.equals(">=")) {
			if (value1 < value2) {
				found = false;
			}
		}
		else if (operation.equals("<")) {
			if (value1 >= value2) {
				found = false;
			}
		}
		else if (operation.equals("<=")) {
			if (value1 > value2) {
				found = false;
			}
		}
		else if (operation.equalsIgnoreCase("any_of")) {
			// any_of and none_of are matched ignoring case, while the relational operators must
			// match exactly.
			found = testIntIsIn(value1, value2);
		}
		else if (operation.equalsIgnoreCase("none_of")) {
			if (testIntIsIn(value1, value2)) {
				found = false;
			}
		}
		else {
			found = false;
		}

		return found;
	}

	/**
	 * Only =, !=, any_of and none_of apply to strings; a relational operation such as > falls
	 * through to false. String comparison is case-sensitive.
	 */
	private boolean compareValue(String value1) {
		boolean found = true;

		if (operation.equals("=")) {
			if (!value1.equals(value)) {
				found = false;
			}
		}
		else if (operation.equals("!=")) {
			if (value1.equals(value)) {
				found = false;
			}
		}
		else if (operation.equalsIgnoreCase("any_of")) {
			// any_of treats value as the first candidate, so lClass any_of a b c matches a, b or
			// c.
			if (!value1.equals(value) && !options.contains(value1)) {
				found = false;
			}
		}
		else if (operation.equalsIgnoreCase("none_of")) {

			if (value1.equals(value) || options.contains(value1)) {
				found = false;
			}
		}
		else {
			found = false;
		}

		return found;
	}

	// Check to see if a value is in the list of possibles
	private boolean testIntIsIn(int value1, int value2) {
		// value2 is checked first, and then each option is parsed as an int. A non-numeric option
		// therefore throws NumberFormatException, but only when no earlier candidate matched.
		boolean is_in = false;

		if (value1 == value2) {
			is_in = true;
		}
		else {
			for (Object possible: options) {
				int testVal = Integer.parseInt((String) possible);
				if (value1 == testVal) {
					is_in = true;
					break;
				}
			}
		}

		return is_in;
	}

	@Override
	public boolean equals(Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		Selector other = (Selector) obj;
		if (key == null) {
			if (other.key != null) {
				return false;
			}
		}
		else if (!key.equals(other.key)) {
			return false;
		}
		if (operation == null) {
			if (other.operation != null) {
				return false;
			}
		}
		else if (!operation.equals(other.operation)) {
			return false;
		}
		// options are compared as ordered lists, so any_of a b c and any_of a c b count as
		// different selectors and get separate tree nodes.
		if (options == null) {
			if (other.options != null) {
				return false;
			}
		}
		else if (!options.equals(other.options)) {
			return false;
		}
		if (value == null) {
			if (other.value != null) {
				return false;
			}
		}
		else if (!value.equals(other.value)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		result = prime * result + ((key == null) ? 0 : key.hashCode());
		result = prime * result + ((operation == null) ? 0 : operation.hashCode());
		result = prime * result + ((options == null) ? 0 : options.hashCode());
		result = prime * result + ((value == null) ? 0 : value.hashCode());
		return result;
	}

	/**
	 * Keys other than zoom and aClass never match an area, so a rule that uses such a key applies
	 * to no area feature.
	 */
	public boolean matchAreaProperties(AreaFeatureProperties props) {
		boolean match = true;

		if (key.equalsIgnoreCase("zoom")) {
			if (!compareValue(props.getZoomLevel())) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("aClass")) {
			if (!compareValue(props.getProps().getAreaClass().toString())) {
				match = false;
			}
		}
		else {
			match = false;
		}

		return match;
	}

	/**
	 * @param feature the label feature to test
	 * @return true if the selector matches the given properties, false otherwise
	 */
	public boolean matchLabelProperties(LabelFeatureProperties feature) {
		boolean match = true;

        Geo.label_properties props = feature.getProps();

		if (key.equalsIgnoreCase("zoom")) {
			if (!compareValue(feature.getZoomLevel())) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("textLength")) {
			// For textLength, the first option is an index, and the selector compares the length
			// of the text element at that index. Example: textLength > 10 0 gives value 10 and
			// options [0], so it checks the length of the first element against 10. A feature with
			// too few elements fails.
			int max_size = Integer.parseInt((String) options.get(0));

			if (props.getTextElementsCount() > max_size) {
				if (!compareValue(props.getTextElements(max_size).getText().length())) {
					match = false;
				}
			}
			else {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("labelClass")) {
			if (!compareValue(props.getLabelClass().toString())) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("displayClass")) {
			if (!compareValue(props.getDisplayClass())) {
				match = false;
			}
		}
		else {
			match = false;
		}

		return match;
	}

    /**
	 * @param feature the linear label feature to test
	 * @return true if the selector matches the given properties, false otherwise
	 */
	public boolean matchLinearLabelProperties(LinearLabelFeatureProperties feature) {
		boolean match = true;

        Geo.linear_label_properties props = feature.getProps();

		if (key.equalsIgnoreCase("zoom")) {
			if (!compareValue(feature.getZoomLevel())) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("textLength")) {
			// As for plain labels, the first option indexes into the labels list, and the selector
			// compares that label's text length against value.
			int max_size = Integer.parseInt((String) options.get(0));

			if (props.getLabelsCount() > max_size) {
				if (!compareValue(props.getLabels(max_size).getText().length())) {
					match = false;
				}
			}
			else {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("lClass")) {
			if (!compareValue(props.getLinearClass().toString())) {
				match = false;
			}
		}
        else if (key.equalsIgnoreCase("adminLevel")) {
            // A linear label without an admin level fails every adminLevel selector, including
            // those with != and none_of.
            if (props.hasAdminLevel()) {
                if (!compareValue(props.getAdminLevel())) {
                    match = false;
                }
            }
            else {
                match = false;
            }
        }
		else {
			match = false;
		}

		return match;
	}

	/**
	 * @param feature the linear feature to test
	 * @return true if the selector matches the given properties, false otherwise
	 */
	public boolean matchlLinearProperties(LinearFeatureProperties feature) {
		boolean match = true;

        Geo.linear_properties props = feature.getProps();

		if (key.equalsIgnoreCase("zoom")) {
			if (!compareValue(feature.getZoomLevel())) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("lClass")) {
			if (!compareValue(props.getLinearClass().toString())) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("oneway")) {
			// Booleans are compared as Boolean.toString output, so a rule's value must be
			// lowercase true or false; oneway = True never matches.
			if (!compareValue(Boolean.toString(props.getOneway()))) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("restricted")) {
			if (!compareValue(Boolean.toString(props.getRestricted()))) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("toll")) {
			if (!compareValue(Boolean.toString(props.getToll()))) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("ramp")) {
			if (!compareValue(Boolean.toString(props.getRamp()))) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("adminLevel")) {
			if (!compareValue(props.getAdminLevel())) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("roadwayLevel")) {
			if (!compareValue(props.getRoadwayLevel().toString())) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("route")) {
			// route and rClass are read from the feature object itself rather than from its props.
			if (!compareValue(Boolean.toString(feature.getRoute()))) {
				match = false;
			}
		}
		else if (key.equalsIgnoreCase("rClass")) {
			if (!compareValue(feature.getRouteClass())) {
				match = false;
			}
		}
		else {
			match = false;
		}

		return match;
	}

    /**
     * Rule.toString calls this to print each selector of a rule.
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("Selector [key=");
        builder.append(key);
        builder.append(", operation=");
        builder.append(operation);
        builder.append(", value=");
        builder.append(value);
        builder.append(", options=");
        builder.append(options);
        builder.append("]");
        return builder.toString();
    }
}
