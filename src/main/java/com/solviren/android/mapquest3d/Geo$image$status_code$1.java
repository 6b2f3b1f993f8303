/*
 * Lets protobuf turn a wire number into a status_code constant by delegating to valueOf.
 */
package com.solviren.android.mapquest3d;

import com.google.protobuf.Internal;

final class Geo$image$status_code$1 implements
		Internal.EnumLiteMap<Geo.image.status_code> {
	public final Geo.image.status_code findValueByNumber(final int number) {
		return Geo.image.status_code.valueOf(number);
	}
}
