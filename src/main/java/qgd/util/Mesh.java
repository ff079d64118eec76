package qgd.util;

import java.util.Vector;

/**
 * Contours of values given on a regular grid.
 */
public class Mesh {

    /**
     * Contours by marching squares. grid[i][j] is the value at
     * x = limits[0] + i(limits[2]-limits[0])/(grid.length-1),
     * y = limits[1] + j(limits[3]-limits[1])/(grid[0].length-1).
     *
     * @return for every level, line segments {x0, y0, x1, y1} whose end points are linearly
     * interpolated on the cell edges
     */
    public static Vector<double[]> contour(double grid[][], double limits[], double levels[]) {
        Vector<double[]> lines = new Vector<double[]>();
        int nx = grid.length-1, ny = grid[0].length-1;
        double dx = (limits[2]-limits[0])/nx, dy = (limits[3]-limits[1])/ny;
        for (double lev : levels) {
            for (int i=0;i<nx;i++) {
                for (int j=0;j<ny;j++) {
                    double x = limits[0]+i*dx, y = limits[1]+j*dy;
                    // corners counter-clockwise from bottom left, and their edges in that order
                    double v[] = { grid[i][j], grid[i+1][j], grid[i+1][j+1], grid[i][j+1] };
                    double cx[] = { x, x+dx, x+dx, x };
                    double cy[] = { y, y, y+dy, y+dy };
                    double p[][] = new double[4][];
                    int np = 0;
                    for (int k=0;k<4;k++) {
                        int l = (k+1)%4;
                        if ((v[k] >= lev) != (v[l] >= lev)) {
                            double t = (lev-v[k])/(v[l]-v[k]);
                            p[np++] = new double[] { cx[k]+t*(cx[l]-cx[k]), cy[k]+t*(cy[l]-cy[k]) };
                        }
                    }
                    if (np == 2) {
                        lines.add(new double[] { p[0][0], p[0][1], p[1][0], p[1][1] });
                    } else if (np == 4) {
                        // saddle: the centre value tells which opposite corners are joined
                        boolean joinFirst = ((v[0]+v[1]+v[2]+v[3])/4.0 >= lev) == (v[0] >= lev);
                        int a = joinFirst ? 0 : 1;
                        lines.add(new double[] { p[a][0], p[a][1], p[a+1][0], p[a+1][1] });
                        int b = a+2, c = (a+3)%4;
                        lines.add(new double[] { p[b][0], p[b][1], p[c][0], p[c][1] });
                    }
                }
            }
        }
        return lines;
    }
}
