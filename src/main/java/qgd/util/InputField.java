package qgd.util;

import java.awt.event.ActionListener;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * A labelled text field holding a number.
 */
public class InputField {

    JTextField field;

    /**
     * The last value the field held, given back for text that is not a number.
     */
    double last;

    public InputField(String label, int columns, String initText, JPanel pan) {
        JLabel lab = new JLabel(label);
        field = new JTextField(initText,columns);
        lab.setLabelFor(field);
        pan.add(lab);
        pan.add(field);
        last = Double.parseDouble(initText);
    }

    public void addActionListener(ActionListener l) { field.addActionListener(l); }

    /**
     * The field's number clamped to [lo, hi]; the field then shows the value returned.
     */
    public double readDouble(double lo, double hi) {
        double value;
        try {
            value = Double.parseDouble(field.getText().trim());
        } catch (NumberFormatException e) {
            value = last;
        }
        if (Double.isNaN(value)) value = last;
        value = Math.max(lo,Math.min(hi,value));
        set(value);
        return value;
    }

    public void set(double value) {
        last = value;
        field.setText(Double.toString(value));
    }
}
