package com.solviren.android.common.model.track;

import com.solviren.android.common.model.Location;

/**
 * A Waypoint is a Location that allows tracking the Waypoint within one or more tracks
 * using the trackId and trackSegmentId properties of this waypoint.
 */
public class Waypoint extends Location {

  /**
   * The optional id used to reference this waypoint within persistence.
   */
  public long id;

  /**
   * The optional id of the track this is a part of.
   */
  public long trackId;

  /**
   * The optional id of the track segment this is a part of.
   */
  public long trackSegmentId;

  /**
   * The optional type of this waypoint.
   */
  public String type;

  /**
   * The optional symbol for this waypoint.
   */
  public String symbol;

  /**
   * The optional description for this waypoint.
   */
  public String description;

  /**
   * The cast relies on Location.clone() returning an instance of the runtime class, as
   * Object.clone() does.
   */
  @Override
  public Waypoint clone() {
    return (Waypoint) super.clone();
  }

  @Override
  public String toString() {
    // type and symbol are not printed. Unset ids print as 0 because they are primitive longs.
    return String.format("lat:%s, lng:%s, elev:%s, acc:%s, dist:%s, bearing:%s, " +
        "speed:%s, time:%s, provider:%s, id:%s, trackId:%s, trackSegmentId:%s, name:%s, " +
        "description:%s", lat, lng, elevation, accuracy, distance, bearing, speed, time, provider,
        id, trackId, trackSegmentId, name, description);
  }
}
