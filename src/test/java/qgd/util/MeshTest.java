package qgd.util;

import static org.junit.jupiter.api.Assertions.*;

import java.util.Vector;

import org.junit.jupiter.api.Test;

class MeshTest {

    @Test
    void contoursOfAPlaneRunAlongItsLevelLine() {
        // f = x + 2y on a 5 x 4 grid over [-1,3] x [0,3]: nodes one apart
        double[][] grid = new double[5][4];
        for (int i = 0; i < 5; i++) {
            for (int j = 0; j < 4; j++) grid[i][j] = (i - 1) + 2.0 * j;
        }
        Vector<double[]> lines = Mesh.contour(grid, new double[] { -1, 0, 3, 3 }, new double[] { 2.5, 100.0 });
        double length = 0.0;
        for (double[] l : lines) {
            assertEquals(2.5, l[0] + 2 * l[1], 1e-12);
            assertEquals(2.5, l[2] + 2 * l[3], 1e-12);
            // end points on cell edges
            assertTrue(l[0] == Math.rint(l[0]) || l[1] == Math.rint(l[1]));
            assertTrue(l[2] == Math.rint(l[2]) || l[3] == Math.rint(l[3]));
            length += Math.hypot(l[2] - l[0], l[3] - l[1]);
        }
        // the whole line inside the window, x = 2.5 - 2y for y in [0, 1.75]; level 100 adds none
        assertEquals(1.75 * Math.sqrt(5.0), length, 1e-12);
    }
}
