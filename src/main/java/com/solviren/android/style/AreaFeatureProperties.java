/*
 * Pairs area properties with a zoom level and bases equality and hashing only on the area class
 * and the zoom, so wrappers whose other properties differ still compare equal.
 */
package com.solviren.android.style;

import com.solviren.android.mapquest3d.Geo;

/**
 * Wrap AreaProperties with additional fields.
 * 
 */
public final class AreaFeatureProperties {

	private final Geo.area_properties props;
	private final int zoomLevel;
	
	/**
	 * Allocates a AreaFeatureProperties to wrap a properties with an additional
	 * field specifying the zoom level of the feature.
	 */
	public AreaFeatureProperties(final Geo.area_properties props, final int zoomLevel) {
		// props is not null-checked, yet equals and hashCode dereference it, so callers must pass
		// a non-null value.
		this.props = props;
		this.zoomLevel = zoomLevel;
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
			final AreaFeatureProperties other = (AreaFeatureProperties) obj;
			// Area classes are compared by reference, not with equals.
			if (props.getAreaClass() != other.props.getAreaClass()) {
				ret = false;
			} else if (zoomLevel != other.zoomLevel) {
				ret = false;
			}
		}
		return ret;
	}

	public final Geo.area_properties getProps() {
		return props;
	}

	public final int getZoomLevel() {
		return zoomLevel;
	}

	@Override
	public final int hashCode() {
		int hash = 0;
		// A null area class contributes 0 to the hash.
		if(props.getAreaClass() != null){
			hash = props.getAreaClass().hashCode();
		}
		final int prime = 31;
		int result = 1;
		// With area class hash h and zoom 12 the result is 31*(31+h)+12.
		result = prime * result + hash;
		result = prime * result + zoomLevel;
		return result;
	}
}
