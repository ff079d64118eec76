package demon;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import qgd.util.Figure;

/**
 * The mass plot, which takes the user's source position: a mouse press places the source there.
 */
public class MPlot extends Figure {

    public MPlot(Daemon wyn, int w, int h) {
        super(w,h);
        canvas.addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // inverse of Figure's mapping from world to pixels
                double x = xmin + (e.getX()-lmar)*(xmax-xmin)/(w-1-lmar-rmar);
                double y = ymin + (h-1-lmar-e.getY())*(ymax-ymin)/(h-1-lmar-rmar);
                wyn.source(x,y);
            }
        });
    }
}
