/*
 * Lets protobuf turn a wire number into an ltype constant by delegating to valueOf.
 */
package com.solviren.android.mapquest3d;

import com.google.protobuf.Internal;

final class Geo$layer$ltype$1 implements
		Internal.EnumLiteMap<Geo.layer.ltype> {
	public final Geo.layer.ltype findValueByNumber(final int number) {
		return Geo.layer.ltype.valueOf(number);
	}
}
