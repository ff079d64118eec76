/*
 * Walks one InputField through clamping from above and from below, then through unparsable text
 * and NaN, which both give back the last value set.
 */
package qgd.util;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.JPanel;
import javax.swing.JTextField;

import org.junit.jupiter.api.Test;

class InputFieldTest {

    @Test
    void readDoubleClampsAndFallsBackToTheLastValue() {
        JPanel pan = new JPanel();
        InputField f = new InputField("n", 4, "0.5", pan);
        // Component 1 is the field, because the constructor adds the label first.
        JTextField t = (JTextField) pan.getComponent(1);
        t.setText("7");
        assertEquals(3.0, f.readDouble(0.1, 3.0));
        assertEquals("3.0", t.getText());
        // Spaces around the number are trimmed before parsing.
        t.setText(" -2 ");
        assertEquals(0.1, f.readDouble(0.1, 3.0));
        f.set(1.5);
        t.setText("abc");
        assertEquals(1.5, f.readDouble(0.1, 3.0));
        assertEquals("1.5", t.getText());
        t.setText("NaN");
        assertEquals(1.5, f.readDouble(0.1, 3.0));
    }
}
