/*
 * Formats calculator results for the basic mode and supplies its keypad layout and default parser.
 * A static block builds one shared keyboard and one shared ScientificEngine. reset() points the
 * instance parser back at that shared engine, and setParser() swaps in another. format() picks its
 * output from the parser type and the static ScientificEngine modes: a time string for a
 * TimeEngine when highlighting is on, degrees-minutes-seconds when dmsResultMode is 1, or else
 * plain or scientific notation. It then checks the length, strips trailing zeros, optionally pads
 * with zeros and applies the fraction separator.
 */
package app.calc;

import app.core.AppSettings;
import app.engine.CalcEngine;
import app.engine.ScientificEngine;
import app.engine.TimeEngine;
import app.keypad.KeyboardLayout;
import app.keypad.PrimaryKeyboard;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

public final class BasicMode extends AppSettings {

    /**
     * Shared by every instance; getKeyboardLayout returns this same object each time.
     */
    public static final PrimaryKeyboard DEFAULT_SETTINGS;
    /**
     * One parser object shared by every BasicMode after reset, so a change to its public fields is
     * seen by all of them.
     */
    public static final ScientificEngine DEFAULT_PARSER;
    public CalcEngine parser;
    /**
     * When true, getBaseLabel reports the angle unit; otherwise no base label is shown.
     */
    public boolean showMode;

    static {
        DEFAULT_SETTINGS = new PrimaryKeyboard();
        DEFAULT_SETTINGS.buttons = PrimaryKeyboard.normalButtons;

        // The first alternative lets a number carry degree, minute and second marks, so an angle
        // literal reaches the parser as a single token.
        final Pattern pattern = Pattern.compile("([0-9.][0-9.dms\u00b0\u2032\u2033]+|[0-9.]+|E[+-]|[a-zA-Z]+:?|//|\\\\\\\\|\\D)");
        final ScientificEngine parser = new ScientificEngine(pattern, ScientificEngine.operatorPrecedence, ScientificEngine.functionCodes);
        // The default parser starts with no stored percent result and with scientific notation
        // off, so mode 0 in format may print plain numbers.
        parser.percentResult = null;
        parser.hasPercentResult = false;
        parser.scientificNotation = false;
        parser.label = "?";
        DEFAULT_PARSER = parser;
    }

    /**
     * Rounds only when the scale exceeds ScientificEngine.digits, using
     * ScientificEngine.roundingMode. With digits 10, a value of scale 11 is cut to scale 10, while
     * 1.5 comes back unchanged. Running out of memory on a huge scale is reported as an
     * invalid-argument message.
     */
    public static BigDecimal roundToPrecision(BigDecimal value) throws MessageException {
        try {
            int precision = ScientificEngine.digits;
            return (precision < value.scale()) ? value.setScale(precision, ScientificEngine.roundingMode) : value;
        } catch (OutOfMemoryError e) {
            throw new MessageException(my.android.procalc.R.string.exception_invalid_argument);
        }
    }

    @Override
    public void reset() {
        // Points at the shared static default rather than building a fresh engine.
        this.parser = DEFAULT_PARSER;
    }

    @Override
    public void setParser(CalcEngine parser) {
        this.parser = parser;
    }

	@Override
	public CalcEngine getParser() {
        return this.parser;
    }

	@Override
	public KeyboardLayout getKeyboardLayout() {
        return DEFAULT_SETTINGS;
    }

    @Override
    public String getBaseLabel() {
        // An angleMode of 0 is shown as radians, and any other value as degrees.
        if (showMode)
            return (ScientificEngine.angleMode == 0) ? "RAD" : "DEG";
        else
            return null;
    }

    @Override
    public String format(BigDecimal result, boolean formattingAllowed, boolean syntaxHighlighting) throws MessageException {
        // print formatted fractions
        if (syntaxHighlighting && this.parser instanceof TimeEngine) {
            // Converts the result to seconds through this time engine before formatting it; only
            // '.' is swapped for the configured separator.
            final String fraction = TimeEngine.formatTime(((TimeEngine) this.parser).toSeconds(result));
            return (ExpressionEditor.fractionSeparator == ',') ? fraction.replace('.', ',') : fraction;
        }
        // A radian result is first converted to degrees, so DMS output is always in degrees.
        if (ScientificEngine.dmsResultMode == 1) {
            if (ScientificEngine.angleMode == 0) {
                result = new BigDecimal(String.valueOf(Math.toDegrees(result.doubleValue())));
            }
            final BigDecimal zero = BigDecimal.ZERO;
            final StringBuilder sb = new StringBuilder();
            // The sign is written once, and the absolute value is then split into parts.
            if (result.doubleValue() < 0.0) {
                sb.append("-");
            }

            // Example: 30.5 gives deg 30; the fraction 0.5 × 60 = 30.000000 gives min 30; the
            // remainder is 0, so seconds are left out, giving "30°30′". Any zero minutes or
            // seconds part is omitted.
            final BigDecimal scaledDeg = result.abs().setScale(8, RoundingMode.HALF_UP);
            final long deg = scaledDeg.longValue();
            sb.append(String.format("%d\u00B0", deg));
            BigDecimal decimals = scaledDeg.subtract(BigDecimal.valueOf(deg)).multiply(BigDecimal.valueOf(60L)).setScale(6, RoundingMode.HALF_UP);
            final long min = decimals.longValue();
            if (min != 0L) {
                sb.append(String.format("%d\u2032", min));
            }

            // Seconds are rounded to two places; a whole value prints without a decimal point, so
            // 15.00 gives "15″" and 15.25 gives "15.25″".
            decimals = decimals.subtract(BigDecimal.valueOf(min)).multiply(BigDecimal.valueOf(60L)).setScale(2, RoundingMode.HALF_UP);
            if (decimals.compareTo(zero) != 0) {
                final float sec = decimals.floatValue();
                sb.append(sec != (int) sec ? Float.toString(sec) : Integer.toString((int) sec)).append("\u2033");
            }
            return sb.toString();
        }

        // Counts digits left of the point before any rounding: 123.45 (precision 5, scale 2) gives
        // 3, and 0.00123 (precision 3, scale 5) gives -2.
        int digitsBeforeDecimalPoint = result.precision() - result.scale();
        String resultString = "";
        switch (ScientificEngine.resultMode) {
            case 0:
                if (!(this.parser instanceof ScientificEngine && ((ScientificEngine) this.parser).scientificNotation)) {
                    result = roundToPrecision(result);
                    if (result.compareTo(BigDecimal.ZERO) == 0) {
                        resultString = "0";
                        break;
                    }
                    // Plain output is used only inside this range. For example, 123.45 prints as
                    // is, while a value with 13 integer digits falls through to scientific
                    // notation.
                    if (digitsBeforeDecimalPoint > -6 && digitsBeforeDecimalPoint <= 12) {
                        resultString = result.toPlainString();
                        break;
                    }
                }
                // otherwise continue with scientific notation
            case 2:
                if (result.compareTo(BigDecimal.ZERO) == 0) {
                    resultString = "0";
                    break;
                } else {
                    // Example: 0.00123 gives exponent -3, and moving the point 3 places right
                    // yields 1.23, so the output is "1.23E-3".
                    final int exponent = digitsBeforeDecimalPoint - 1;
                    if (exponent < 0) {
                        final int n = Math.abs(exponent);
                        result = roundToPrecision(result.movePointRight(n));
                        resultString = result.toPlainString() + "E-" + n;
                        break;
                    } else if (exponent <= 0 && result.scale() == 0) {
                        resultString = result.toPlainString();
                        break;
                    }

                    // Example: 12345 gives exponent 4 and a mantissa of 1.2345 with one integer
                    // digit, so the count drops to 4 and the output is "1.2345E+4".
                    result = roundToPrecision(result.movePointLeft(exponent));
                    // If rounding carried the mantissa up to two integer digits (for example to
                    // 10.0), it is shifted once more, and the unreduced count becomes the
                    // exponent.
                    if ((result.precision() - result.scale()) == 2) {
                        result = roundToPrecision(result.movePointLeft(1));
                    } else {
                        digitsBeforeDecimalPoint -= 1;
                    }

                    resultString = result.toPlainString() + "E+" + digitsBeforeDecimalPoint;
                    break;
                }
            case 1:
                // Plain output is refused once the integer digits, or the leading fraction zeros,
                // exceed 800.
                if (Math.abs(digitsBeforeDecimalPoint) <= 800) {
                    result = roundToPrecision(result);
                    if (result.compareTo(BigDecimal.ZERO) != 0) {
                        resultString = result.toPlainString();
                    } else {
                        resultString = "0";
                    }
                } else {
                    throw new MessageException(my.android.procalc.R.string.exception_result_too_long);
                }
                break;
            default:
                final int precedence = this.parser.precedence;
                throw new MessageException(my.android.procalc.R.string.exception_unknown);
        }
        // throw exception if result is too long
        if (resultString.length() > 800) {
            throw new MessageException(my.android.procalc.R.string.exception_result_too_long);
        }
        // strip trailing zeros of the fraction part, keeping any exponent
        final int di = resultString.indexOf('.');
        if (di > -1) {
            int ei = resultString.lastIndexOf('E');
            if (ei == -1) {
                ei = resultString.length();
            }

            // Example: "1.2300E+4" loses the zeros before the E and becomes "1.23E+4"; "2.000"
            // also loses its point and becomes "2".
            int last = ei - 1;
            while (last > di && resultString.charAt(last) == '0') {
                --last;
            }

            final int cut = (resultString.charAt(last) == '.') ? (last - 1) : last;
            resultString = resultString.substring(0, cut + 1) + resultString.substring(ei, resultString.length());
        }

        // pad plain results with zeros up to the configured number of digits
        if (ScientificEngine.padDecimals && resultString.lastIndexOf('E') == -1) {
            int pointIndex = resultString.indexOf('.');
            if (pointIndex < 0) {
                resultString = resultString.concat(".");
                pointIndex = resultString.length() - 1;
            }
            // Appends zeros until ScientificEngine.digits places follow the point; with digits 4,
            // "2" becomes "2.0000".
            while (pointIndex > resultString.length() - 1 - ScientificEngine.digits) {
                resultString = resultString.concat("0");
            }
        }

        // The separator is swapped last, because the earlier steps search for '.'.
        return (ExpressionEditor.fractionSeparator == ',') ? resultString.replace('.', ',') : resultString;
    }

    @Override
    public String getSecondaryName() {
        // Names the DMS output mode as the secondary label only while dmsResultMode is 1.
        if (ScientificEngine.dmsResultMode == 1)
            return "DMS";
        else
            return null;
    }

}
