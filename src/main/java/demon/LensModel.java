/*
 * Holds the lens model parameters, shows them in input fields with a menu of preset models, and
 * evaluates the potential and its first and second derivatives for Daemon. Any field or menu
 * action reads every field back and asks Daemon to redraw. Presets set the fields through
 * refresh() and then move the source.
 */
package demon;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JPanel;

import qgd.util.InputField;
import qgd.util.Misc;

public class LensModel extends JPanel 
    implements ActionListener {
    
    /**
     * The potential is (a x²+b y²+2hxy+eps)^n plus shear terms g1, g2 and a softened r1-weighted
     * distance term centred on (x1,y1).
     */
    double a, b, h, n, eps;
    double r1,x1,y1;
    { a = 1.0; 
      b = 1.0; 
      h = 0.0; 
      n = 0.5;
      g1 = 0.2;
      g2 = 0.0;
      eps = 0.01; 
      r1 = 0.0; x1 = 0.0; y1 = 0.0; }
    int fl = 0;

    InputField a_tf, b_tf, h_tf, n_tf, g1_tf, g2_tf, eps_tf;
    InputField r_tf, x_tf, y_tf;
    Daemon wyn;
    JPanel[] panel;
    JComboBox choice;

    double poten(double x, double y) {
	double phi = Math.pow(a*x*x+b*y*y+2.0*h*x*y+eps,n)+g1*(x*x-y*y)/2.0+g2*x*y;
	double rs = (x-x1)*(x-x1)+(y-y1)*(y-y1)+eps;
	phi += r1*Math.sqrt(rs);
	return phi;
    }

    double[] sour(double x, double y) {
	double q = a*x*x+b*y*y+2.0*h*x*y+eps;
	// Analytic gradient of poten; the returned source point is the image point minus the gradient,
	// which is the lens equation.
	double dpx = n*Math.pow(q,n-1)*2.0*(a*x+h*y)+g1*x+g2*y;
	double dpy = n*Math.pow(q,n-1)*2.0*(h*x+b*y)-g1*y+g2*x;
	double rs = (x-x1)*(x-x1)+(y-y1)*(y-y1)+eps;
	dpx += r1*(x-x1)/Math.sqrt(rs); dpy += r1*(y-y1)/Math.sqrt(rs);
	double[] sour = new double[2];
	sour[0] = x-dpx; sour[1] = y-dpy;
	return sour;
    }

    double maginv(double x, double y) {
	double q = a*x*x+b*y*y+2.0*h*x*y+eps;
	// a11, a22 and a12 are the second derivatives of poten, so the return value is the determinant
	// of the identity minus the Hessian.
	double a11 = n*(n-1)*Math.pow(q,n-2)*4.0*(a*x+h*y)*(a*x+h*y)
	    +n*Math.pow(q,n-1)*2.0*a+g1;
	double a22 = n*(n-1)*Math.pow(q,n-2)*4.0*(h*x+b*y)*(h*x+b*y)
	    +n*Math.pow(q,n-1)*2.0*b-g1;
	double a12 = n*(n-1)*Math.pow(q,n-2)*4.0*(a*x+h*y)*(h*x+b*y)
	    +n*Math.pow(q,n-1)*2.0*h+g2;
	double rs = (x-x1)*(x-x1)+(y-y1)*(y-y1)+eps;
	a11 += r1/Math.sqrt(rs)*(1.0-(x-x1)*(x-x1)/rs);
	a22 += r1/Math.sqrt(rs)*(1.0-(y-y1)*(y-y1)/rs);
	a12 -= r1/Math.sqrt(rs)*(x-x1)*(y-y1)/rs;
	return (1.0-a11)*(1.0-a22)-a12*a12;
    }

    double kappa(double x, double y) {
	double q = a*x*x+b*y*y+2.0*h*x*y+eps;
	double a11 = n*(n-1)*Math.pow(q,n-2)*4.0*(a*x+h*y)*(a*x+h*y)
	    +n*Math.pow(q,n-1)*2.0*a+g1;
	double a22 = n*(n-1)*Math.pow(q,n-2)*4.0*(h*x+b*y)*(h*x+b*y)
	    +n*Math.pow(q,n-1)*2.0*b-g1;
	double rs = (x-x1)*(x-x1)+(y-y1)*(y-y1)+eps;
	a11 += r1/Math.sqrt(rs)*(1.0-(x-x1)*(x-x1)/rs);
	a22 += r1/Math.sqrt(rs)*(1.0-(y-y1)*(y-y1)/rs);
	// Half the Hessian trace; the +g1 and -g1 terms cancel, and g2 never enters, so shear does not
	// change kappa.
	return (a11+a22)/2.0;
    }

    double g1, g2;

    public LensModel(Daemon wyn) {
	this.wyn = wyn;
 	panel = new JPanel[3];
 	for (int i=0; i<3; i++) {
 	    panel[i] = new JPanel();
 	}
	a_tf = newInputField("a",4,"1.0",panel[0]);
	b_tf = newInputField("b",4,"1.0",panel[0]);
 	h_tf = newInputField("h",4,"0.0",panel[0]);
	n_tf = newInputField("n",4,"0.5",panel[1]);
	g1_tf = newInputField("g1",4,"0.1",panel[0]);
	g2_tf = newInputField("g2",4,"0.0",panel[0]);
	eps_tf = newInputField("eps",4,"0.01",panel[1]);
	r_tf = newInputField("r",3,"0.0",panel[1]);
	x_tf = newInputField("x",4,"0.0",panel[1]);
	y_tf = newInputField("y",4,"0.0",panel[1]);
	choice = new JComboBox();
        choice.addItem("vanilla");
        choice.addItem("B1115 model");
        choice.addItem("shear");
        choice.addItem("more shear");
        choice.addItem("steeper");
        choice.addItem("shallower");
        choice.addItem("B1422 model");
        panel[2].add(choice);
        choice.addActionListener(this);
	add(Misc.stackPanels(panel));
    }

    InputField newInputField(String labtext, int inplen, String inittext, JPanel pan) {
	InputField inpfld;
	inpfld = new InputField(labtext,inplen,inittext,pan);
	inpfld.addActionListener(this);
	return inpfld;
    }
    
    /**
     * After a preset runs (it redraws once itself), execution falls through to re-read the fields
     * and redraw again with the current source.
     */
    public void actionPerformed(ActionEvent e) {
	if (e.getSource() instanceof JComboBox) {
	    String choice_item = (String) choice.getSelectedItem();
	    if (choice_item.compareTo("vanilla") == 0) model_vanilla();
	    if (choice_item.compareTo("B1115 model") == 0) model_1115();
  	    if (choice_item.compareTo("shear") == 0) model_1115_shear();
	    if (choice_item.compareTo("more shear") == 0) model_1115_moreshear();
	    if (choice_item.compareTo("steeper") == 0) model_1115_steep();
	    if (choice_item.compareTo("shallower") == 0) model_1115_shallow();
	    if (choice_item.compareTo("B1422 model") == 0) model_1422();
	}
	// Each value is read with the bounds passed, for example g1 and g2 within -1 to 1 and eps no
	// lower than 1e-6.
	a = a_tf.readDouble(0.1,3.0);
	b = b_tf.readDouble(0.1,3.0);
	h = h_tf.readDouble(0.0,3.0);
	n = n_tf.readDouble(0.1,3.0);
	g1 = g1_tf.readDouble(-1.0,1.0);
	g2 = g2_tf.readDouble(-1.0,1.0);
	eps = eps_tf.readDouble(1.0e-6,1.0);
	r1 = r_tf.readDouble(0.0,3.0);
	x1 = x_tf.readDouble(-10.0,10.0);
	y1 = y_tf.readDouble(-10.0,10.0);
	wyn.source();
    }

    void refresh() {
	a_tf.set(a);
	b_tf.set(b);
	h_tf.set(h);
	g1_tf.set(g1);
	g2_tf.set(g2);
	n_tf.set(n);
	eps_tf.set(eps);
	// reset additional potential components
	y1 = 0.0; x1 = 0.0; 
	r1 = 0.0; r_tf.set(r1);
	x_tf.set(x1);
	y_tf.set(y1); 
    }

    void model_vanilla() {
	a= 1.0; b= 1.0; h= 0.0;
	n= 0.5;
	g1= 0.2;g2 = 0.0;
	eps= 0.01;
	refresh();
	// Each preset also places the source at its own fixed position, which triggers a full redraw.
	wyn.source(-0.0211,0.1303);
    }

    void model_1115() {
	a= 1.2; b= 1.4; h= 0.004;
	n= 0.5;
	g1= -0.01;g2 = 0.08;
	eps= 0.01;
	refresh();
	wyn.source(-0.0211,0.1303);
    }

    void model_1115_shear() {
	a= 1.2; b= 1.4; h= 0.004;
	n= 0.5;
	g1= -0.015;g2 = 0.12;
	eps= 0.01;
	refresh();
	wyn.source(-0.0211,0.1303);
    }

    void model_1115_moreshear() {
	a= 1.2; b= 1.4; h= 0.004;
	n= 0.5;
	g1= -0.02;g2 = 0.16;
	eps= 0.01;
	refresh();
	wyn.source(-0.0211,0.1303);
    }

    void model_1115_steep() {
	a= 2.4; b= 2.8; h= 0.0077;
	n= 0.4;
	g1= -0.02;g2 = 0.1;
	eps= 0.01;
	refresh();
	wyn.source(-0.0238,0.1557);	
    }

    void model_1115_shallow() {
	a= 0.65; b= 0.75; h= 0.0018;
	n= 0.7;
	g1= 0.02;g2 = 0.05;
	eps= 0.01;
	refresh();
	wyn.source(-0.0103,0.0795);
    }

    void model_1422() {
	a= 0.6; b= 0.6; h= 0.0;
	n= 0.5;
	g1= -0.04;g2 = -0.21;
	eps= 0.01;
	refresh();
	wyn.source(0.249,0.1913);
    }

}
