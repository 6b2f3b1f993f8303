/*
 * Lets protobuf turn a wire number into an area_class_type constant by delegating to that enum's
 * valueOf.
 */
package com.solviren.android.mapquest3d;

import com.google.protobuf.Internal;

final class Geo$area_properties$area_class_type$1 implements
		Internal.EnumLiteMap<Geo.area_properties.area_class_type> {
	public final Geo.area_properties.area_class_type findValueByNumber(
			final int number) {
		return Geo.area_properties.area_class_type.valueOf(number);
	}
}
