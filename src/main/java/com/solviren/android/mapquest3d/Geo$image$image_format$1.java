/*
 * Lets protobuf turn a wire number into an image_format constant by delegating to valueOf.
 */
package com.solviren.android.mapquest3d;

import com.google.protobuf.Internal;

final class Geo$image$image_format$1 implements
		Internal.EnumLiteMap<Geo.image.image_format> {
	public final Geo.image.image_format findValueByNumber(final int number) {
		return Geo.image.image_format.valueOf(number);
	}
}
