package qgd.util;

import java.awt.BorderLayout;

import javax.swing.JApplet;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * A program that runs both as an application and as an applet. As an application its static
 * main calls main() itself; an applet host calls init(), which calls main().
 */
public abstract class Dual extends JApplet {

    /**
     * What the program shows, laid out with a BorderLayout.
     */
    protected JPanel mainPane = new JPanel(new BorderLayout());

    int mode = 1;

    JFrame frame;

    /**
     * @return 1 when started as an application, 2 when started as an applet
     */
    public int mode() { return mode; }

    public void init() {
        mode = 2;
        main();
    }

    /**
     * Builds the program's window.
     */
    public abstract void main();

    /**
     * As an application: opens the window holding mainPane; closing it ends the program. As an
     * applet: shows a button that opens the window; closing it only hides it.
     */
    public void show(String title, String label) {
        frame = new JFrame(title);
        frame.getContentPane().add(mainPane);
        frame.pack();
        if (mode == 1) {
            frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
            frame.setVisible(true);
        } else {
            frame.setDefaultCloseOperation(JFrame.HIDE_ON_CLOSE);
            JButton button = new JButton(label);
            button.addActionListener(e -> frame.setVisible(true));
            getContentPane().add(button);
            validate();
        }
    }
}
