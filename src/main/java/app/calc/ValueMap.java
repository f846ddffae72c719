/*
 * A raw HashMap subtype with no added behavior; keys and values are untyped.
 */
package app.calc;

import java.util.HashMap;

public final class ValueMap extends HashMap {

  public ValueMap() {
  }
}
