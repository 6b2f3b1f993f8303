/*
 * Lets protobuf turn a wire number into a linear_class_type constant by delegating to that enum's
 * valueOf.
 */
package com.solviren.android.mapquest3d;

import com.google.protobuf.Internal;

final class Geo$linear_properties$linear_class_type$1 implements
		Internal.EnumLiteMap<Geo.linear_properties.linear_class_type> {
	public final Geo.linear_properties.linear_class_type findValueByNumber(
			final int number) {
		return Geo.linear_properties.linear_class_type.valueOf(number);
	}
}
