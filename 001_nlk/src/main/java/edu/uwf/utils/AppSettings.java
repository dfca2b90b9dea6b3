package edu.uwf.utils;

import java.io.Serializable;

/** The settings of a program (the client's or the map server's), looked up by key. */
public interface AppSettings {

  /** The value for key, or null. */
  Object get(Object key);

  void put(Object key, Serializable value);

  /** Removes key and returns its old value, or null. */
  Object remove(Object key);
}
