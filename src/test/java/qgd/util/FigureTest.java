/*
 * Checks Figure.tick over several decades: each step must be 1, 2 or 5 times a power of ten and
 * fit between four and ten times into max.
 */
package qgd.util;

import static org.junit.jupiter.api.Assertions.*;

import org.junit.jupiter.api.Test;

class FigureTest {

    @Test
    void tickIsARoundStepGivingAHandfulOfTicks() {
        Figure f = new Figure(10, 10);
        for (double max : new double[] { 0.013, 1.0, 1.9, 3.0, 7.5, 99.0 }) {
            double step = f.tick(max);
            // The 1e-9 keeps log10 of an exact power of ten from flooring one decade too low.
            double mantissa = step / Math.pow(10.0, Math.floor(Math.log10(step) + 1e-9));
            assertTrue(Math.abs(mantissa - 1) < 1e-9 || Math.abs(mantissa - 2) < 1e-9 || Math.abs(mantissa - 5) < 1e-9, max + ": " + step);
            assertTrue(max / step >= 4 && max / step <= 10, max + ": " + step);
        }
    }
}
