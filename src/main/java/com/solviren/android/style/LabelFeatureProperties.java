/*
 * Pairs label properties with a zoom level and defines equality on the label class, zoom, display
 * class and the text length of each text element, not the text itself. Labels whose texts differ
 * but have matching lengths therefore compare equal. hashCode mixes the same fields plus the
 * element count, which agrees with equals because lists that pass the length check have the same
 * size.
 */
package com.solviren.android.style;

import com.solviren.android.mapquest3d.Geo;

import java.util.List;

/**
 * Wrap LabelProperties with additional fields.
 * 
 */
public final class LabelFeatureProperties {

	private final Geo.label_properties props;
	private final int zoomLevel;
	
	/**
	 * Allocates a LabelFeatureProperties to wrap a properties with an additional
	 * field specifying the zoom level of the feature.
	 */
	public LabelFeatureProperties(final Geo.label_properties props, final int zoomLevel) {
		// props is not null-checked, yet equals and hashCode dereference it, so it must be
		// non-null.
		this.props = props;
		this.zoomLevel = zoomLevel;
	}
	
	/**
	 * A null list hashes to 0; for lengths [3, 5] the hash is (1*127+3)*127+5 = 16515.
	 */
	private int getTextElementsLengthHashCode() {
		final List<Geo.text_element> textElements = props.getTextElementsList();
		if (textElements == null) {
			return 0;
		}
		
		int hash = 1;
		for (final Geo.text_element string : textElements) {
			hash = hash * 127 + string.getText().length();
		}
		return hash;
	}

	/**
	 * Returns true when both lists are null, false when only one is null or the sizes differ, and
	 * otherwise compares text lengths index by index.
	 */
	private boolean isTextElementsLengthEquals(final List<Geo.text_element> textPropsList) {
		final List<Geo.text_element> myTextElements = props.getTextElementsList();
		if (myTextElements==null && textPropsList==null) {
			return true;
		} else if (myTextElements != null && textPropsList != null) {
			final int size = myTextElements.size();
			if (size == textPropsList.size()) {
				for (int i=0; i<size; i++) {
					if (((Geo.text_element)(myTextElements.get(i))).getText().length() != 
						((Geo.text_element)(textPropsList.get(i))).getText().length()) {
						return false;
					}
				}
				return true;
			} 
			return false;
			
		} else {
			return false;
		}
	}
	
	@Override
	public final boolean equals(final Object obj) {
		boolean ret = true;
		if (this == obj) {
			// same instance
		} else if (obj == null) {
			ret = false;
		} else if (getClass() != obj.getClass()) {
			ret = false;
		} else {
			final LabelFeatureProperties other = (LabelFeatureProperties) obj;
			// Label classes are compared by reference, not with equals.
			if (props.getLabelClass() != other.props.getLabelClass()) {
				ret = false;
			} else if (zoomLevel != other.zoomLevel) {
				ret = false;
			} else if (!isTextElementsLengthEquals(other.props.getTextElementsList())) {
				ret = false;
			}
			else if(props.getDisplayClass() != other.props.getDisplayClass()){
				ret = false;
			}
		}
		return ret;
	}

	public final Geo.label_properties getProps() {
		return props;
	}

	public final int getZoomLevel() {
		return zoomLevel;
	}

	@Override
	public final int hashCode() {
		int hash = 0;
		if(props.getLabelClass() != null){
			hash = props.getLabelClass().hashCode();
		}
		final int prime = 31;
		int result = 1;
		result = prime * result + hash;
		result = prime * result + zoomLevel;
		// Element count is included along with the lengths hash below.
		result = prime * result + props.getTextElementsCount();
		result = prime * result + getTextElementsLengthHashCode();
		result = prime * result + props.getDisplayClass();
		return result;
	}
}
