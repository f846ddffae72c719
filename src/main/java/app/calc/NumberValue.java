/*
 * Holder pairing a BigDecimal with optional text. The no-argument constructor starts at -1, and
 * the int constructor leaves both fields null.
 */
package app.calc;

import java.math.BigDecimal;

public final class NumberValue {

// * * * * * *     Fields
//{{
public BigDecimal value;
public String text;
//}}

// * * * * * *     Constructors
//{{
public NumberValue(BigDecimal bigDecimal) {
	value = bigDecimal;
}

public NumberValue() {
	value = new BigDecimal(-1);
}

public NumberValue(int unused) {
}
//}}
}
