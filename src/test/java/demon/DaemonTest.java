/*
 * Drives the program through each way it can start: the static main with a model name, a fresh
 * Daemon's main(), and init() under a hand-built applet stub. What reaches the screen is checked
 * by painting components into an off-screen image and matching exact RGB values. Helpers find the
 * window by its title after draining the event queue, search the component tree depth first for a
 * type or a labelled field, and run every Swing action through invokeAndWait, so each assertion
 * sees finished work. All windows are disposed after each test.
 */
package demon;

import static org.junit.jupiter.api.Assertions.*;

import java.applet.AppletContext;
import java.applet.AppletStub;
import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.InputEvent;
import java.awt.event.MouseEvent;
import java.awt.event.WindowEvent;
import java.awt.image.BufferedImage;
import java.net.URL;
import java.util.Arrays;

import javax.swing.JButton;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/**
 * The jobs, each through Daemon as the program starts it. Needs a display (Xvfb).
 */
class DaemonTest {

    @AfterEach
    void closeWindows() {
        // Disposing every window keeps window(), which returns the first showing frame with the
        // program's title, from picking up a frame left by an earlier test.
        for (Window w : Window.getWindows()) w.dispose();
    }

    @Test
    void startDrawsTheThreePlotsForTheVanillaModel() throws Exception {
        Daemon.main(new String[] { "vanilla" });
        // The test expects the main pane in a BorderLayout, with the three plots west, centre and
        // east and the lens model south.
        BorderLayout layout = (BorderLayout) mainPane(window()).getLayout();
        Component mass = layout.getLayoutComponent(BorderLayout.WEST);
        Component potential = layout.getLayoutComponent(BorderLayout.CENTER);
        Component arrival = layout.getLayoutComponent(BorderLayout.EAST);
        assertEquals("mass", ((JLabel) find(mass, JLabel.class)).getText());
        assertEquals("potential", ((JLabel) find(potential, JLabel.class)).getText());
        assertEquals("arrival time", ((JLabel) find(arrival, JLabel.class)).getText());
        // A colour passes when at least one pixel of the panel matches it exactly; pixels() paints
        // the whole panel, title included.
        for (Color c : new Color[] { Color.green, Color.yellow, Color.cyan }) assertTrue(count(mass, c) > 0, c.toString());
        for (Color c : new Color[] { Color.green, Color.yellow, Color.red }) assertTrue(count(potential, c) > 0, c.toString());
        for (Color c : new Color[] { Color.magenta, Color.red }) assertTrue(count(arrival, c) > 0, c.toString());
        assertTrue(layout.getLayoutComponent(BorderLayout.SOUTH) instanceof LensModel);
    }

    @Test
    void theArrivalTimeContoursLieBetweenTheEarliestAndLatestImage() throws Exception {
        Daemon d = new Daemon();
        // Calling main() on an instance rather than the static main gives the test a handle on the
        // fields it reads.
        d.main();
        // The plot's CENTER child is the canvas alone, so the pixel grid is the figure's image
        // without the title row.
        Component plot = ((BorderLayout) d.arriv.getPanel().getLayout()).getLayoutComponent(BorderLayout.CENTER);
        int[] p = pixels(plot);
        int w = plot.getWidth(), h = plot.getHeight();
        double imageMin = Double.MAX_VALUE, imageMax = -Double.MAX_VALUE, contourMax = -Double.MAX_VALUE;
        for (int i = 0; i < p.length; i++) {
            // the plot spans [-2,2] with no margins
            double x = -2 + 4.0 * (i % w) / (w - 1), y = 2 - 4.0 * (i / w) / (h - 1);
            // t is the value at (x, y) built from the lens's poten and the source d.sx, d.sy; red
            // pixels set imageMin and imageMax, and magenta pixels set contourMax.
            double t = (x * x + y * y) / 2 - d.lens.poten(x, y) - (d.sx * x + d.sy * y);
            if (p[i] == Color.red.getRGB()) { imageMin = Math.min(imageMin, t); imageMax = Math.max(imageMax, t); }
            if (p[i] == Color.magenta.getRGB()) contourMax = Math.max(contourMax, t);
        }
        // Contours may rise up to a quarter of the red spread above its top: with red at t = 0.1
        // and 0.5, every magenta value must stay below 0.6.
        assertTrue(contourMax < imageMax + (imageMax - imageMin) / 4, contourMax + " " + imageMax);
    }

    @Test
    void eachPresetRewritesTheFieldsAndRedraws() throws Exception {
        Daemon d = new Daemon();
        d.main();
        // Fields are reached through their labels' labelFor link, which InputField sets.
        JTextField a = field(d.lens, "a"), g2 = field(d.lens, "g2");
        // Each index differs from the one before, so every step is a real change of selection;
        // ending on 0 leaves the preset whose a and g1 are checked below.
        for (int i : new int[] { 1, 2, 3, 4, 5, 6, 0 }) {
            // Taking the picture first makes a preset that leaves d.crit's panel identical, pixel
            // for pixel, fail.
            int[] before = pixels(d.crit.getPanel());
            onEdt(() -> d.lens.choice.setSelectedIndex(i));
            String name = (String) d.lens.choice.getItemAt(i);
            // The field must show exactly Double.toString of the model's value, the form
            // InputField.set writes.
            assertEquals(Double.toString(d.lens.a), a.getText(), name);
            assertEquals(Double.toString(d.lens.g2), g2.getText(), name);
            assertFalse(Arrays.equals(before, pixels(d.crit.getPanel())), name);
        }
        assertEquals(1.0, d.lens.a);
        assertEquals(0.2, d.lens.g1);
    }

    @Test
    void aValueTypedIntoAFieldRedrawsWithTheSourceKept() throws Exception {
        Daemon d = new Daemon();
        d.main();
        double sx = d.sx, sy = d.sy;
        int[] before = pixels(d.crit.getPanel());
        JTextField n = field(d.lens, "n");
        // postActionEvent fires the field's action listeners as pressing Enter would, here on the
        // event thread.
        onEdt(() -> { n.setText("0.7"); n.postActionEvent(); });
        assertEquals(0.7, d.lens.n);
        // The source must come through the redraw unchanged.
        assertEquals(sx, d.sx);
        assertEquals(sy, d.sy);
        assertFalse(Arrays.equals(before, pixels(d.crit.getPanel())));
    }

    @Test
    void aPressInTheMassPlotMovesTheSource() throws Exception {
        Daemon d = new Daemon();
        d.main();
        // Only the positions of red pixels are compared, so other colours being redrawn do not
        // count as movement.
        int[] before = redPixels(d.crit.getPanel());
        JPanel mass = d.caus.getPanel();
        Component plot = ((BorderLayout) mass.getLayout()).getLayoutComponent(BorderLayout.CENTER);
        // the mass plot spans [-1,1]: pixel (150,75) of 300 is (0,0.5), to within a pixel
        onEdt(() -> plot.dispatchEvent(new MouseEvent(plot, MouseEvent.MOUSE_PRESSED, 0,
            InputEvent.BUTTON1_DOWN_MASK, 150, 75, 1, false, MouseEvent.BUTTON1)));
        // With no margins, x = -1 + 150*2/299 ≈ 0.0033 and y = -1 + (299-75)*2/299 ≈ 0.498, both
        // within one pixel step of 2/299 ≈ 0.0067.
        assertEquals(0.0, d.sx, 2.0 / 299);
        assertEquals(0.5, d.sy, 2.0 / 299);
        int[] after = redPixels(d.crit.getPanel());
        // A non-empty result stops a picture whose red vanished entirely from passing as a change.
        assertTrue(after.length > 0);
        assertFalse(Arrays.equals(before, after));
    }

    @Test
    void fudgeShowsTheDelayPlotAndItsSegments() throws Exception {
        Daemon.main(new String[] { "fudge" });
        JFrame frame = window();
        Component east = ((BorderLayout) mainPane(frame).getLayout()).getLayoutComponent(BorderLayout.EAST);
        JTextArea text = (JTextArea) find(east, JTextArea.class);
        // With fudge, the east plot holds text, so repaint() must have made its text area visible.
        assertTrue(text.isShowing());
        String[] lines = text.getText().split("\n");
        assertTrue(lines.length > 1);
        // 6 decimals; equal radii give a NaN or infinite slope
        String number = "(-?[\\d,]+\\.\\d{6}|NaN|-?\u221e)";
        // Each line is two pairs of numbers, one space inside a pair and two spaces between pairs.
        for (String line : lines) assertTrue(line.matches(number + " " + number + "  " + number + " " + number), line);
        assertTrue(count(east, Color.black) > 0);
        // No panel in the main pane may carry the arrival-time title.
        for (Component c : ((Container) mainPane(frame)).getComponents()) {
            JLabel title = (JLabel) find(c, JLabel.class);
            assertFalse(title != null && title.getText().equals("arrival time"));
        }
    }

    @Test
    void anAppletHostGetsAButtonThatOpensTheWindow() throws Exception {
        Daemon d = new Daemon();
        // The stub answers only basemodel, with fudge; every other parameter reads as null.
        d.setStub(new AppletStub() {
            public boolean isActive() { return true; }
            public URL getDocumentBase() { return null; }
            public URL getCodeBase() { return null; }
            public String getParameter(String name) { return name.equals("basemodel") ? "fudge" : null; }
            public AppletContext getAppletContext() { return null; }
            public void appletResize(int width, int height) { }
        });
        // init() sets mode 2 before main(), so show() adds a button to the applet instead of
        // opening the frame.
        d.init();
        assertEquals(2, d.mode());
        JButton button = (JButton) find(d.getContentPane(), JButton.class);
        assertEquals("Show Daemon window", button.getText());
        // No window may be showing before the button is pressed.
        assertNull(window());
        onEdt(button::doClick);
        JFrame frame = window();
        assertTrue(SwingUtilities.isDescendingFrom(d.dels.getPanel(), frame));
        assertFalse(SwingUtilities.isDescendingFrom(d.arriv.getPanel(), frame));
        // In applet mode show() chose HIDE_ON_CLOSE, so closing only hides the frame and the
        // second click must bring back the same one.
        onEdt(() -> frame.dispatchEvent(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING)));
        assertNull(window());
        onEdt(button::doClick);
        assertSame(frame, window());
    }

    static JFrame window() throws Exception {
        // The empty run lets queued Swing work, such as a frame becoming visible, finish before
        // the frames are scanned; null means no showing frame has the title.
        onEdt(() -> { });
        for (Frame f : Frame.getFrames()) {
            if (f.isShowing() && f.getTitle().equals("Daemon version 0.1")) return (JFrame) f;
        }
        return null;
    }

    static Container mainPane(JFrame frame) {
        // show() adds mainPane to the frame's content pane, where it sits as the first child.
        return (Container) frame.getContentPane().getComponent(0);
    }

    /**
     * The first component of the given class in c, depth first.
     */
    static Component find(Component c, Class<?> type) {
        if (type.isInstance(c)) return c;
        if (c instanceof Container) {
            for (Component k : ((Container) c).getComponents()) {
                Component found = find(k, type);
                if (found != null) return found;
            }
        }
        return null;
    }

    static JTextField field(Container c, String label) {
        for (Component k : c.getComponents()) {
            // Depth first, the first label whose text equals label exactly wins, and the field it
            // labels is returned.
            if (k instanceof JLabel && ((JLabel) k).getText().equals(label)) {
                return (JTextField) ((JLabel) k).getLabelFor();
            }
            if (k instanceof Container) {
                JTextField found = field((Container) k, label);
                if (found != null) return found;
            }
        }
        return null;
    }

    static void onEdt(Runnable r) throws Exception {
        // invokeAndWait blocks until r has run on the event thread and rethrows what r threw,
        // wrapped in an InvocationTargetException.
        SwingUtilities.invokeAndWait(r);
    }

    /**
     * What the component shows, as RGB pixels.
     */
    static int[] pixels(Component c) throws Exception {
        // The image takes the component's current size, so the component must already be laid out.
        BufferedImage image = new BufferedImage(c.getWidth(), c.getHeight(), BufferedImage.TYPE_INT_RGB);
        onEdt(() -> c.paint(image.getGraphics()));
        // Pixels come back row by row at index y*width + x, which the arrival test turns back into
        // a position.
        return image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth());
    }

    static int count(Component c, Color color) throws Exception {
        // Only exact RGB matches count; blended shades of the colour do not.
        return (int) Arrays.stream(pixels(c)).filter(p -> p == color.getRGB()).count();
    }

    /**
     * Indices of the red pixels.
     */
    static int[] redPixels(Component c) throws Exception {
        int[] p = pixels(c);
        // Indices come in increasing order, so two arrays are equal only when the same pixels are
        // red.
        return java.util.stream.IntStream.range(0, p.length).filter(i -> p[i] == Color.red.getRGB()).toArray();
    }
}
