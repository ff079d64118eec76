package demon;

import qgd.util.Figure;

/**
 * The mass plot, which takes the user's source position.
 */
public class MPlot extends Figure {

    public MPlot(Daemon wyn, int w, int h) {
        super(w,h);
    }
}
