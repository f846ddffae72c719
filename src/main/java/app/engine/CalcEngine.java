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
	 * Both stacks are static, so every engine instance shares them. reset() on any engine clears
	 * them for all.
	 */
	public static final Stack<NumberValue> operatorStack = new Stack<>();
	public static final Stack<String> numberStack = new Stack<>();
    public static boolean evaluating;
	
    public String label;
    public final HashMap<String, Integer> constants;
    public final Pattern tokenPattern;	
    public final Map<String, Integer> functions;	
    public int precedence;

    public CalcEngine(Pattern tokenPattern, Map<String, Integer> functions, HashMap<String, Integer> constants) {		
		this.label = null;
		this.tokenPattern = tokenPattern;
		this.functions = functions;
        this.constants = constants;
	}
	
    public abstract NumberValue parseToken(String symbol, boolean signOperator);

    public abstract void evaluate() throws MessageException;
	
    /**
     * These defaults return null unless a subclass overrides them.
     */
    public BigDecimal getValue() {
        return null;
    }
	
    public String getSymbol() throws MessageException {
        return null;
    }

    public CalcEngine getNext() {
        return null;
    }
	
    public void reset() {
        operatorStack.clear();
        numberStack.clear();
    }

}
