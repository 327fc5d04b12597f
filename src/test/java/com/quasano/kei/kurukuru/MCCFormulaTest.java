/*
 * Checks MCCFormula by building one per input string. cal evaluates the expression and formats the
 * result, and getkanmaFormula returns the expression as it would be shown once that input has been
 * typed.
 */
package com.quasano.kei.kurukuru;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** MCCFormula's rules: evaluation order, signs, division, separators and what typing drops. */
@RunWith(RobolectricTestRunner.class)
public class MCCFormulaTest {

    private static String cal(String expression) {
        return new MCCFormula(expression).cal();
    }

    private static String shown(String expression) {
        return new MCCFormula(expression).getkanmaFormula();
    }

    @Test
    public void evaluation() {
        assertEquals("14", cal("2+3*4"));
        assertEquals("4", cal("10-2*3"));
        // Division goes left to right: 20/2 is 10, then 10/2 is 5.
        assertEquals("5", cal("20/2/2"));
        assertEquals("2", cal("-3+5"));
        // Results stop at ten decimals. Commas in the input are ignored, and the result is grouped
        // again.
        assertEquals("0.3333333333", cal("1/3"));
        assertEquals("1,234,567.5", cal("1,234,567+0.5"));
        assertEquals("", cal(""));
    }

    @Test
    public void shownExpression() {
        assertEquals("1,234,567.891", shown("1234567.891"));
        assertEquals("1,234+5,678", shown("1234+5678"));
        // A second operator or point in a row is dropped as it is typed.
        assertEquals("5+", shown("5+*"));
        assertEquals("1.5", shown("1.5."));
        assertEquals("2+1.5", shown("2+1.5."));
        // Leading zeros collapse, so 00 shows as 0.
        assertEquals("0", shown("00"));
    }
}
