/*
 * Lets protobuf turn a wire number into a ctype constant by delegating to valueOf.
 */
package com.solviren.android.mapquest3d;

import com.google.protobuf.Internal;

final class Geo$coordinate$ctype$1 implements
		Internal.EnumLiteMap<Geo.coordinate.ctype> {
	public final Geo.coordinate.ctype findValueByNumber(final int number) {
		return Geo.coordinate.ctype.valueOf(number);
	}
}
