/*
 * Lets protobuf turn a wire number into a text_direction_type constant by delegating to that
 * enum's valueOf.
 */
package com.solviren.android.mapquest3d;

import com.google.protobuf.Internal;

final class Geo$text_element$text_direction_type$1 implements
		Internal.EnumLiteMap<Geo.text_element.text_direction_type> {
	public final Geo.text_element.text_direction_type findValueByNumber(
			final int number) {
		return Geo.text_element.text_direction_type.valueOf(number);
	}
}
