/*
 * Contract for turning an object into its serialized form.
 */
package com.solviren.android.common.marshalling;

/**
 * Marshaller interface.
 * 
 */
public interface Marshaller {
  public Object marshal(Object obj);
}
