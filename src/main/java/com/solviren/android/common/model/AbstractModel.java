/*
 * Base for model classes whose equals, hashCode and toString are derived from their fields by
 * reflection with the Commons Lang builders, so the three stay consistent without hand-written
 * versions.
 */
package com.solviren.android.common.model;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;
import org.apache.commons.lang3.builder.ToStringBuilder;

/**
 * Representation of a model object.
 * 
 */
public abstract class AbstractModel {

  @Override
  public boolean equals(Object obj) {
    return EqualsBuilder.reflectionEquals(this, obj);
  }

  @Override
  public int hashCode() {
    return HashCodeBuilder.reflectionHashCode(this);
  }

  @Override
  public String toString() {
    return ToStringBuilder.reflectionToString(this);
  }

}
