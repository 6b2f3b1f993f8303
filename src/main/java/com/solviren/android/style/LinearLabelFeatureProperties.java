/*
 * Wraps linear label properties and a zoom level in a value whose equality depends on linear
 * class, zoom, admin level and the lengths of the label texts in list order. The texts themselves
 * are not compared, so labels "Main" and "Mill" make otherwise matching objects equal. hashCode
 * mixes the same values plus the label count.
 */
package com.solviren.android.style;

import com.solviren.android.mapquest3d.Geo;

import java.util.List;

/**
 * An immutable wrapper for linear label properties.
 */
public final class LinearLabelFeatureProperties {

    private final Geo.linear_label_properties props;
    private final int zoomLevel;

    /**
     * A simple constructor with the linear label properties and zoom level.
     * @param props The core linear label properties
     * @param zoom The zoom level
     */
    public LinearLabelFeatureProperties(final Geo.linear_label_properties props, final int zoom) {
        this.props = props;
        this.zoomLevel = zoom;
    }

    /**
     * Example with two labels of lengths 3 and 5: 1 → 127 * 1 + 3 = 130 → 127 * 130 + 5 = 16515.
     */
    private int getLabelsLengthHashCode() {
        int hashCode = 0;

        final List<Geo.text_element> labels = props.getLabelsList();
        // A null list gives 0 and an empty list gives 1, so the two cases hash differently.
        if (labels != null) {
            hashCode = 1;
            for (Geo.text_element label : labels) {
                 hashCode = 127 * hashCode + label.getText().length();
            }
        }
        return hashCode;
    }

    private boolean isLabelsLengthEquals(final List<Geo.text_element> otherLabels) {

        final List<Geo.text_element> thisLabels = props.getLabelsList();
        // Two null lists count as equal; a null list never equals a non-null one.
        if (thisLabels == null && otherLabels== null) { return true; }
        if (thisLabels == null || otherLabels == null) { return false; }

        final int thisLabelsLength = thisLabels.size();
        // Sizes are checked before the pairwise loop so the index stays inside both lists. Lengths
        // are matched by position, so lengths {3, 5} and {5, 3} are unequal.
        if (thisLabelsLength != otherLabels.size()) { return false; }
        for (int i = 0; i < thisLabelsLength; i++) {
            if (thisLabels.get(i).getText().length() != otherLabels.get(i).getText().length()) {
                return false;
            }
        }
        return true;
    }

    @Override
    public final boolean equals(final Object obj) {
        if (this == obj) { return true; }
        if(obj == null) { return false; }
        if (getClass() != obj.getClass()) { return false; }

        final LinearLabelFeatureProperties other = (LinearLabelFeatureProperties) obj;

        // Linear class is compared with !=, that is by reference if it is an object.
        if (this.props.getLinearClass() != other.props.getLinearClass()) { return false; }
        if (this.zoomLevel != other.zoomLevel) { return false; }
        if (this.props.getAdminLevel() != other.props.getAdminLevel()) { return false; }
        if (!isLabelsLengthEquals(other.props.getLabelsList())) { return false; }
        return true;
    }

    public final Geo.linear_label_properties getProps() {
        return this.props;
    }

    public final int getZoomLevel() {
        return zoomLevel;
    }

    @Override
    public final int hashCode() {
        final int prime = 31;
        int result = 1;

        result = prime * result + ((props.getLinearClass() == null) ? 0 : props.getLinearClass().hashCode());
        result = prime * result + zoomLevel;
        result = prime * result + props.getAdminLevel();
        // The label count is mixed in separately from the length hash, matching the size check in
        // isLabelsLengthEquals.
        result = prime * result + props.getLabelsCount();

        result = prime * result + getLabelsLengthHashCode();
        return result;
    }

}
