/*
 * Public fields for a road's name, standard name and raw shield list.
 */
package com.solviren.android.common.guidance;

import java.util.List;

public class RoadInfo {
	public String name;
	public String standardName;
	public List roadShields;
}
