/*
 * Checks Polynomial in two ways: its main prints a fixed degree-24 polynomial and an evaluation
 * line, and its arithmetic on small polynomials gives the expected values, degrees and text.
 */
package ink.analysis;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.jupiter.api.Test;

class PolynomialTest {

    @Test
    void mainPrintsPolynomialAndEvaluation() {
        // Output is captured as in the other tests, and the finally block restores System.out even
        // when main fails.
        PrintStream out = System.out;
        ByteArrayOutputStream buffer = new ByteArrayOutputStream();
        System.setOut(new PrintStream(buffer));
        try {
            Polynomial.main(new String[0]);
        } finally {
            System.setOut(out);
        }
        String text = buffer.toString();
        assertTrue(text.startsWith("9.111552782168505E8x^24 - 1.036445273976899E10x^23"), text);
        assertTrue(text.contains("Evaluation Result = "), text);
    }

    @Test
    void arithmeticKeepsDegreesRight() {
        Polynomial p = new Polynomial(new double[] {1, 2, 3});       // 3x^2 + 2x + 1
        // 3·4 + 2·2 + 1 = 17, and both evaluation methods must give it.
        assertEquals(17, p.evaluate(2), 1e-12);
        assertEquals(17, p.accurately_evaluate(2), 1e-12);
        // Polynomial(a, b) is a·x^b, so adding -3x^2 and -2x to 3x^2 + 2x + 1 leaves the constant
        // 1, of degree 0.
        assertEquals(0, p.plus(new Polynomial(-3, 2)).plus(new Polynomial(-2, 1)).degree());
        assertEquals("6.0x + 2.0", p.differentiate().toString());
        assertEquals(4, p.times(p).degree());
        // Coefficients run from the constant up, so this is 1 + 2x applied to 3 + x: 1 + 2(3 + x)
        // = 2x + 7.
        Polynomial composed = new Polynomial(new double[] {1, 2}).compose(new Polynomial(new double[] {3, 1}));
        assertEquals("2.0x + 7.0", composed.toString());
        // The integral of x^2 over 0..1 is 1/3, and the tolerance of 0.02 accepts an approximate
        // result.
        assertEquals(1.0 / 3, new Polynomial(1, 2).integral(0, 1), 0.02);
    }
}
