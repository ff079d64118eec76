/*
 * Draws an interactive gravitational-lens view on three panels, built on Dual: a mass panel that
 * shows convergence contours, caustics and the source, a potential panel that shows potential
 * contours, critical curves and images, and a third panel for either the arrival-time surface or a
 * delay plot. LensModel holds the lens parameters and evaluates the potential, the source mapping,
 * the inverse magnification and kappa. Each change of parameters or source calls source(), and
 * source() calls curves(). The source position sx, sy is shared state, and trace_caus overwrites
 * it.
 */
package demon;

import java.awt.Color;
import java.util.Vector;

import qgd.util.Dual;
import qgd.util.Figure;
import qgd.util.Mesh;

public class Daemon extends Dual {

    public static void main(String args[]) {
	Daemon daemon = new Daemon();
	if (args.length == 1) daemon.parse_flag(args[0]);
	daemon.main();
    }

    /**
     * Set to 1 only by parse_flag for the "fudge" base model; 1 puts the delay plot in the east
     * slot and replaces image finding with caustic tracing.
     */
    int flag = 0;

    LensModel lens;
    MPlot caus;
    Figure crit, arriv;
    PPlot dels;

    public void main() {
	// When mode() returns 2, the flag comes from the "basemodel" parameter instead of the command
	// line.
	if (mode() == 2) parse_flag(this.getParameter("basemodel"));
	int size=300;
	caus = new MPlot(this,size,size);
	caus.setBackground(Color.black);
	caus.setTitle("mass");
	crit = new Figure(size,size);
	crit.setBackground(Color.black);
	crit.setTitle("potential");
	// arriv is created even when it is not laid out, because curves() erases and repaints it
	// unconditionally.
	arriv = new Figure(size,size);
	arriv.setBackground(Color.black);
	arriv.setTitle("arrival time");
	dels = new PPlot(size,size);
	mainPane.add("West",caus.getPanel());
	mainPane.add("Center",crit.getPanel());
	if (flag == 1) {
	    mainPane.add("East",dels.getPanel());
	    dels.setDecim(6);
	} else {
	    mainPane.add("East",arriv.getPanel());
	}
	// The lens is built after every plot because model_vanilla calls back into source(), which
	// draws on all of them.
	lens = new LensModel(this);
	mainPane.add("South",lens);
	lens.model_vanilla();
	show("Daemon version 0.1","Show Daemon window");
    }

    private void parse_flag(String basemodel) {
	if (basemodel != null && basemodel.compareTo("fudge") == 0) flag = 1;	
    }

    /**
     * Half-width of the square image-plane region sampled; the mass panel uses half of it, so it
     * shows a range twice as fine.
     */
    double fs = 2.0;

    void curves() {
	caus.erase();
	crit.erase();
	arriv.erase();
	caus.setColor(Color.white.getRGB());
	crit.setColor(Color.white.getRGB());
	arriv.setColor(Color.white.getRGB());
	caus.drawAxes(fs/2.0);
	crit.drawAxes(fs);
	arriv.drawAxes(fs);
	dels.reset();
	find_curves();
	caus.repaint();
	crit.repaint();
	arriv.repaint();
	dels.repaint();
    }

    void find_curves() {
	int i,j,n;
	double x,y;
	int nlev;
	double phimax,phimin;
	// Index n+i maps i in -25..25 onto 0..50, and the sample point is i*fs/25; with fs=2 the
	// spacing is 0.08.
	double grid[][] = new double[51][51];
	Vector<double[]> list, potlist;
	double limits[] = new double[4];
	limits[0] = -fs; limits[1] = -fs;
	limits[2] = fs; limits[3] = fs;
	if (flag != -1) {
	    n=25;
	    for (i=-n;i<=n;i++) {
		for (j=-n;j<=n;j++) {
		    x = (i*fs)/n; y = (j*fs)/n;
		    grid[n+i][n+j] = lens.kappa(x,y);
		}
	    }
	    // One kappa contour per half unit up to the central value; for example kappa(0,0)=2.3
	    // gives nlev=4 and levels 0.5, 1.0, 1.5, 2.0.
	    nlev = (int) (2.0*lens.kappa(0.0,0.0));
	    double levels[] = new double[nlev];
	    for (j=0;j<nlev;j++) {
		levels[j] = (j+1)/2.0;
	    }
	    list = Mesh.contour(grid,limits,levels);
	    caus.setColor(Color.green.getRGB());
	    for (j=0;j<list.size();j++) {
		double line[] = list.get(j);
		// A segment is kept only if its first endpoint lies inside the mass panel's ±fs/2 range.
		if (line[0] > -fs/2.0 && line[0] < fs/2.0
		    && line[1] > -fs/2.0 && line[1] < fs/2.0) {
		    caus.drawLine(line[0],line[1],line[2],line[3]);
		}
	    }
	    nlev = 10;
	    phimax=lens.poten(fs,fs);
	    phimin=lens.poten(0.0,0.0);
	    n=25;
	    for (i=-n;i<=n;i++) {
		for (j=-n;j<=n;j++) {
		    x = (i*fs)/n; y = (j*fs)/n;
		    grid[n+i][n+j] = lens.poten(x,y);
		} 
	    }
	    double potlevels[] = new double[nlev];
	    for (i=0;i<nlev;i++) {
		// Ten levels evenly spaced from the corner potential down to the central one; i=0 gives
		// phimax and i=9 gives phimin.
		potlevels[i] = phimax + i*(phimin-phimax)/(nlev-1);
	    } 
	    potlist = Mesh.contour(grid,limits,potlevels);
	    crit.setColor(Color.green.getRGB());
	    for (i=0;i<potlist.size();i++) {
		double line[] = potlist.get(i);
		crit.drawLine(line[0],line[1],line[2],line[3]);
	    }
	}
	// The zero contour of maginv gives the critical curves; mapping each segment's ends through
	// sour gives the matching caustic segment.
	n=25;
	for (i=-n;i<=n;i++) {
	    for (j=-n;j<=n;j++) {
		x = (i*fs)/n; y = (j*fs)/n;
		grid[n+i][n+j] = lens.maginv(x,y);
	    }
	}
 	double levels[] = new double[1];
 	levels[0] = 0.0;
	list = Mesh.contour(grid,limits,levels);
	caus.setColor(Color.yellow.getRGB());
	crit.setColor(Color.yellow.getRGB());
 	for (i=0;i<list.size();i++) {
 	    double line[] = list.get(i);
	    crit.drawLine(line[0],line[1],line[2],line[3]);
	    double src1[] = lens.sour(line[0],line[1]);
	    double src2[] = lens.sour(line[2],line[3]);
 	    caus.drawLine(src1[0],src1[1],src2[0],src2[1]);
	    if (flag == 1) trace_caus(src1[0],src1[1],src2[0],src2[1]);
 	}
	if (flag == 1) dels.plot();
    }

    double sx, sy;
    { sx = 0.0; sy = 0.0; }

    void source(double xm, double ym) {
	sx = xm; sy = ym;
	source();
    }

    void source() {
	int i,j,n;
	double x,y;
	double step;
	double grid1[][], grid2[][];

	// In delay mode this redraw is all that happens; the image search below runs only when flag is
	// not 1.
	curves();

	if (flag != 1) {

	// source plane critical points

	n=25; step=fs/n;

	grid1 = new double[51][51];
	grid2 = new double[51][51];

	// grid1 and grid2 hold the offset of each mapped point from the source; an image is where both
	// offsets are zero.
	for (i=-n;i<=n;i++) {
 	    for (j=-n;j<=n;j++) {
		double sour[] = lens.sour(step*i,step*j);
		grid1[n+i][n+j] = sour[0]-sx;
		grid2[n+i][n+j] = sour[1]-sy;
	    }
	}

	Vector<double[]> list = new Vector<double[]>();
	// The loop runs i<n and j<n because each pass covers the 50×50 cells between grid nodes.
	for (i=-n;i<n;i++) {
	    for (j=-n;j<n;j++) {
		zoom(list,step*i,step*j,step*(i+1),step*(j+1),
		     grid1[n+i][n+j],grid1[n+i][n+j+1],
		     grid1[n+i+1][n+j],grid1[n+i+1][n+j+1],
		     grid2[n+i][n+j],grid2[n+i][n+j+1],
		     grid2[n+i+1][n+j],grid2[n+i+1][n+j+1]);
	    }
	}

	// arrival time surface
	
 	n=25;
 	double arrgrid[][] = new double[n*2+1][n*2+1];
	double limits[] = new double[4];
	double arrl[] = new double[1];
	double arrlev[] = new double[20];
	limits[0] = -fs; limits[1] = -fs;
	limits[2] = fs; limits[3] = fs;
	for (i=-n;i<=n;i++) {
	    for (j=-n;j<=n;j++) {
		x = (i*fs)/n; y = (j*fs)/n;
		// Arrival time: r²/2 minus the potential minus the dot product of the source and the image
		// position.
		arrgrid[n+i][n+j] = (x*x+y*y)/2.0-lens.poten(x,y)-(sx*x+sy*y);
	    } 
	}
	arriv.setColor(Color.magenta.getRGB());
	double phimin = 1e20,phimax = -1e20;
	for (i=0;i<list.size();i++) {
	    double point[] = list.get(i);
	    double x1=point[0], y1=point[1];
	    double phi=1.0*((x1*x1+y1*y1)/2.0-lens.poten(x1,y1)-(sx*x1+sy*y1));
	    if (phi < phimin) phimin=phi; if (phi > phimax) phimax=phi;
	    // Through each image with negative maginv, one contour is drawn at that image's own
	    // arrival time.
	    if (lens.maginv(x1,y1) < 0.0) {
		arrl[0] = phi;
		Vector<double[]> l = Mesh.contour(arrgrid,limits,arrl);
		for (j=0;j<l.size();j++) {
		    double line[] = l.get(j);
		    arriv.drawLine(line[0],line[1],line[2],line[3]);
		}
	    }
	}
	n=arrlev.length;
	for (i=0;i<n;i++) {
	    // Twenty levels strictly between the extremes, spaced (phimax-phimin)/21 apart; neither
	    // extreme is itself a level.
	    arrlev[i] = phimin + (i+1)*(phimax-phimin)/(arrlev.length+1);
	}
	Vector<double[]> levlist = Mesh.contour(arrgrid,limits,arrlev);
	for (i=0;i<levlist.size();i++) {
	    double line[] = levlist.get(i);
	    arriv.drawLine(line[0],line[1],line[2],line[3]);
	}
	crit.setColor(Color.red.getRGB());
	arriv.setColor(Color.red.getRGB());
	for (i=0;i<list.size();i++) {
	    double point[] = list.get(i);
	    crit.drawPoint(point[0],point[1]);
	    // Dot size grows as |maginv| shrinks; for example maginv=0.25 gives (int)(2+1)=3 and a
	    // width of 6. The size is then reset to 4.
	    int width = 2*(int) (1.0/Math.sqrt(Math.abs(lens.maginv(point[0],point[1])))+1.0);
	    arriv.setDotsize(width);
	    arriv.drawPoint(point[0],point[1]);
	    arriv.setDotsize(4);
	}

	// final source point

	caus.setColor(Color.cyan.getRGB());
	caus.drawPoint(sx,sy);

	caus.repaint();

	}

    }

    /**
     * Recursively halves an image-plane cell, with corners a1/b1 at (xa,ya), a2/b2 at (xa,yb),
     * a3/b3 at (xb,ya) and a4/b4 at (xb,yb), and collects cell centres where both source offsets
     * may change sign.
     */
    void zoom(Vector<double[]> v, double xa, double ya, double xb, double yb,
	      double a1, double a2, double a3, double a4,
	      double b1, double b2, double b3, double b4 ) {
 	double xm, ym, xc, yc, xd, yd, xs, ys, xe, ye, xf, yf;
 	// The cell is dropped when, for either offset component, both diagonal corner pairs share a
 	// sign.
 	if ((a1*a4 > 0.0 && a2*a3 > 0.0) ||
 	    (b1*b4 > 0.0 && b2*b3 > 0.0)) {
 	} else {
 	    double point[];
 	    // Starting from a 0.08 cell, seven halvings bring the side under 0.001, and the cell
 	    // centre is recorded as an image.
 	    if (xb - xa < 0.001 && yb - ya < 0.001) {
 		point = new double[2]; 
  		point[0] = (xa+xb)/2.0; point[1] = (ya+yb)/2.0;
 	        v.add(point);
 	    } else {  
 		xm = (xa+xb)/2.0; ym = (ya+yb)/2.0;
 		point = lens.sour(xa,ym); xc = point[0]-sx; yc = point[1]-sy;
 		point = lens.sour(xm,ya); xd = point[0]-sx; yd = point[1]-sy;
 		point = lens.sour(xm,ym); xs = point[0]-sx; ys = point[1]-sy;
 		point = lens.sour(xm,yb); xe = point[0]-sx; ye = point[1]-sy;
 		point = lens.sour(xb,ym); xf = point[0]-sx; yf = point[1]-sy;
 		// Each quadrant passes its own corners in the same order, reusing parent corner values and
 		// the five new midpoint samples.
 		zoom(v,xa,ya,xm,ym,a1,xc,xd,xs,b1,yc,yd,ys);
 		zoom(v,xa,ym,xm,yb,xc,a2,xs,xe,yc,b2,ys,ye);
 		zoom(v,xm,ya,xb,ym,xd,xs,a3,xf,yd,ys,b3,yf);
		zoom(v,xm,ym,xb,yb,xs,xe,xf,a4,ys,ye,yf,b4);
 	    }
 	}
    } 

    // for sources just inside both ends of a caustic segment, plot the
    // arrival-time difference against the squared-radius difference
    void trace_caus(double xa, double ya, double xb, double yb) {
	double scale = 0.99;
	for (int pass=1;pass<=2;pass++) {
	    // sx and sy are overwritten here and stay at the second scaled endpoint after the call.
	    if (pass==1) { sx=scale*xa; sy=scale*ya; }
	    else         { sx=scale*xb; sy=scale*yb; }
	    
	    // source plane critical points

	    int i,j,n;
	    double step;
	    double sxs,d1,d2,dsxs,slope;
	    n=25; step=fs/n;

	    double grid1[][] = new double[51][51];
	    double grid2[][] = new double[51][51];
	    
	    for (i=-n;i<=n;i++) {
		for (j=-n;j<=n;j++) {
		    double sour[] = lens.sour(step*i,step*j);
		    grid1[n+i][n+j] = sour[0]-sx;
		    grid2[n+i][n+j] = sour[1]-sy;
		}
	    }
	
	    Vector<double[]> list = new Vector<double[]>();
	    for (i=-n;i<n;i++) {
		for (j=-n;j<n;j++) {
		    zoom(list,step*i,step*j,step*(i+1),step*(j+1),
			 grid1[n+i][n+j],grid1[n+i][n+j+1],
			 grid1[n+i+1][n+j],grid1[n+i+1][n+j+1],
			 grid2[n+i][n+j],grid2[n+i][n+j+1],
			 grid2[n+i+1][n+j],grid2[n+i+1][n+j+1]);
		}
	    }

	    // arrival time surface
	
	    double phimin[] = new double[3];
	    double phimax[] = new double[3];
	    phimin[0] = 1.0e10; phimax[0] = -1.0e10;

	    // phimin tracks the lowest arrival-time image overall; phimax tracks the highest among
	    // images with negative maginv only, and keeps -1e10 and zero coordinates if there is none.
	    for (i=0;i<list.size();i++) {
		double point[] = list.get(i);
		double x1=point[0], y1=point[1];
		double phi=1.0*((x1*x1+y1*y1)/2.0-lens.poten(x1,y1)-(sx*x1+sy*y1));
		if (phi < phimin[0]) {
		    phimin[0]=phi;
		    phimin[1]=x1;
		    phimin[2]=y1;
		}
		if (phi > phimax[0] && lens.maginv(x1,y1) < 0.0) {
		    phimax[0]=phi;
		    phimax[1]=x1;
		    phimax[2]=y1;
		}
	    }
	    sxs = Math.sqrt(phimin[1]*phimin[1]+phimin[2]*phimin[2])
		+ Math.sqrt(phimax[1]*phimax[1]+phimax[2]*phimax[2]);
	    sxs = sxs*sxs/16.0;  
	    d1 = Math.sqrt(phimin[1]*phimin[1]+phimin[2]*phimin[2]);
	    d2 = Math.sqrt(phimax[1]*phimax[1]+phimax[2]*phimax[2]);
	    // Half the difference of the squared radii; for example d1=1.2 and d2=0.8 give 0.4·2.0/2 =
	    // 0.4.
	    dsxs = (d1-d2)*(d1+d2)/2.0;
	    slope = (phimax[0]-phimin[0])/dsxs;
	    // The endpoint arguments are reused to hold each pass's result pair.
	    if (pass==1) { xa = dsxs; ya = slope; }
	    else         { xb = dsxs; yb = slope; }
	}
	
	dels.lineseg(xa,ya,xb,yb);

    }
  
}
