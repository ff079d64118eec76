package qgd.util;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;

/**
 * A plot of w x h pixels, drawn in world coordinates into an image and shown in a panel under its
 * title, with a text area under the plot that is hidden while it is empty.
 */
public class Figure {

    /**
     * World window. x maps onto the pixels lmar .. w-1-rmar; y, upwards, onto the rows between a
     * bottom margin of lmar and a top margin of rmar.
     */
    protected double xmin, xmax, ymin, ymax;
    protected int lmar, rmar;

    /**
     * Lines of text shown under the plot.
     */
    protected JTextArea text;

    protected int w, h;
    BufferedImage image;
    protected JComponent canvas;
    Graphics2D g;
    Color background = Color.white;
    Color color = Color.black;
    int dotsize = 4;
    JLabel title;
    JScrollPane textPane;
    JPanel panel;

    public Figure(int w, int h) {
        this.w = w; this.h = h;
        xmin = -1.0; xmax = 1.0; ymin = -1.0; ymax = 1.0;
        image = new BufferedImage(w,h,BufferedImage.TYPE_INT_RGB);
        g = image.createGraphics();
        canvas = new JComponent() {
            protected void paintComponent(Graphics gr) {
                gr.drawImage(image,0,0,null);
            }
        };
        canvas.setPreferredSize(new Dimension(w,h));
        title = new JLabel(" ",JLabel.CENTER);
        text = new JTextArea();
        text.setEditable(false);
        textPane = new JScrollPane(text);
        textPane.setPreferredSize(new Dimension(w,120));
        textPane.setVisible(false);
        panel = new JPanel(new BorderLayout());
        panel.add("North",title);
        panel.add("Center",canvas);
        panel.add("South",textPane);
        reset();
    }

    public void setBackground(Color c) { background = c; }

    public void setTitle(String s) { title.setText(s); }

    public JPanel getPanel() { return panel; }

    /**
     * Default margins, empty text, erased image.
     */
    public void reset() {
        lmar = 0; rmar = 0;
        text.setText("");
        erase();
    }

    public void erase() {
        g.setColor(background);
        g.fillRect(0,0,w,h);
        g.setColor(color);
    }

    public void setColor(int rgb) {
        color = new Color(rgb);
        g.setColor(color);
    }

    public void setDotsize(int d) { dotsize = d; }

    /**
     * Shows what was drawn, and the text area only when it holds text.
     */
    public void repaint() {
        boolean hasText = text.getDocument().getLength() > 0;
        if (textPane.isVisible() != hasText) {
            textPane.setVisible(hasText);
            panel.revalidate();
        }
        canvas.repaint();
    }

    int px(double x) {
        return lmar + (int) Math.round((x-xmin)/(xmax-xmin)*(w-1-lmar-rmar));
    }

    int py(double y) {
        return h-1-lmar - (int) Math.round((y-ymin)/(ymax-ymin)*(h-1-lmar-rmar));
    }

    /**
     * Window [-f,f]x[-f,f] and the two axes through the origin.
     */
    public void drawAxes(double f) {
        xmin = -f; xmax = f; ymin = -f; ymax = f;
        drawLine(xmin,0.0,xmax,0.0);
        drawLine(0.0,ymin,0.0,ymax);
    }

    public void drawLine(double x0, double y0, double x1, double y1) {
        g.drawLine(px(x0),py(y0),px(x1),py(y1));
    }

    /**
     * A filled dot of the dot size, centred on the point.
     */
    public void drawPoint(double x, double y) {
        g.fillOval(px(x)-dotsize/2,py(y)-dotsize/2,dotsize,dotsize);
    }

    /**
     * A round step, 1, 2 or 5 times a power of ten, that gives a handful of ticks from 0 to max.
     */
    public double tick(double max) {
        double step = Math.pow(10.0,Math.floor(Math.log10(max)));
        if (max/step < 2.0) step /= 5.0;
        else if (max/step < 5.0) step /= 2.0;
        return step;
    }

    public void xaxis(int mode[], double tick) { axis(mode,tick); }

    public void yaxis(int mode[], double tick) { axis(mode,tick); }

    /**
     * mode[0] 1: along the bottom, x from xmin to xmax; 2: along the left edge, y from ymin to
     * ymax. A tick every tick; mode[1] == 1 writes the numbers at the ticks, inside the panel.
     */
    void axis(int mode[], double tick) {
        boolean horizontal = mode[0] == 1;
        double lo = horizontal ? xmin : ymin;
        double hi = horizontal ? xmax : ymax;
        if (horizontal) drawLine(xmin,ymin,xmax,ymin);
        else drawLine(xmin,ymin,xmin,ymax);
        int decimals = (int) Math.max(0.0,-Math.floor(Math.log10(tick)));
        int nticks = (int) Math.floor((hi-lo)/tick+1.0e-9);
        for (int k=0;k<=nticks;k++) {
            double t = lo+k*tick;
            int x = horizontal ? px(t) : px(xmin);
            int y = horizontal ? py(ymin) : py(t);
            if (horizontal) g.drawLine(x,y,x,y+4);
            else g.drawLine(x-4,y,x,y);
            if (mode[1] != 1) continue;
            String s = String.format("%."+decimals+"f",t);
            int sw = g.getFontMetrics().stringWidth(s);
            int sh = g.getFontMetrics().getAscent();
            int sx = horizontal ? x-sw/2 : x-6-sw;
            int sy = horizontal ? y+6+sh : y+sh/2;
            g.drawString(s,Math.max(0,Math.min(w-sw,sx)),Math.max(sh,Math.min(h-1,sy)));
        }
    }
}
