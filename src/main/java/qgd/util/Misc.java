package qgd.util;

import java.awt.GridLayout;

import javax.swing.JPanel;

/**
 * Small helpers for building the user interface.
 */
public class Misc {

    /**
     * The panels stacked top to bottom, in order.
     */
    public static JPanel stackPanels(JPanel panels[]) {
        JPanel stack = new JPanel(new GridLayout(panels.length,1));
        for (JPanel p : panels) stack.add(p);
        return stack;
    }
}
