/*
 * Serves as the base for the expression evaluators. Each engine holds a token pattern, operator
 * precedences and prefix-function codes, while the operand and operator stacks are static and
 * therefore shared by every engine. Subclasses supply parseToken and evaluate, and the value,
 * symbol and time-engine accessors return null by default.
 */
package app.engine;

import app.calc.MessageException;
import app.calc.NumberValue;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Map;
import java.util.Stack;
import java.util.regex.Pattern;

public abstract class CalcEngine {
		
	/**
	 * These stacks are static, so reset on any engine empties them for all engines.
	 */
	public static final Stack<NumberValue> valueStack = new Stack<>();
	public static final Stack<String> operatorStack = new Stack<>();
    public static boolean evaluating;
	
    public String label;
    public final HashMap<String, Integer> prefixFunctions;
    public final Pattern tokenPattern;	
    public final Map<String, Integer> precedences;	
    public int precedence;

    /**
     * The maps and pattern are stored as the given references, so engines built from the same maps
     * share them.
     */
    public CalcEngine(Pattern tokenPattern, Map<String, Integer> precedences, HashMap<String, Integer> prefixFunctions) {		
		this.label = null;
		this.tokenPattern = tokenPattern;
		this.precedences = precedences;
        this.prefixFunctions = prefixFunctions;
	}
	
    public abstract NumberValue parseToken(String symbol, boolean signOperator);

    public abstract void evaluate() throws MessageException;
	
    public BigDecimal getValue() {
        return null;
    }
	
    public String getSymbol() throws MessageException {
        return null;
    }

    public CalcEngine getTimeEngine() {
        return null;
    }
	
    public void reset() {
        valueStack.clear();
        operatorStack.clear();
    }

}
