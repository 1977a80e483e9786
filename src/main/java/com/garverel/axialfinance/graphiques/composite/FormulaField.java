/*
 * A formula text field that checks its text as the user types and tells a StringsHandler which
 * $-variables it contains. Each insert or removal runs ValueParser on the whole text and colours
 * it green or red. On success it passes the variable list plus the variable names found at the
 * edit offset before and after the change. Pressing Enter runs the stricter FormulaParser check
 * instead. previousText holds the text as of the last event, so the variable under the cursor can
 * be compared with its earlier spelling.
 */
package com.garverel.axialfinance.graphiques.composite;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class FormulaField extends JTextField implements DocumentListener, ActionListener {
    
    /**
     * Updated at the end of every event, including those where the text is invalid.
     */
    private String previousText = null;
    private StringsHandler listener;
    private Color validColor = new Color(0, 128, 0);

    public FormulaField(String value, int columns) {
        super(value, columns);
        this.setFont(new Font("monospace", Font.BOLD, getFont().getSize()));
        this.setForeground(validColor);
        this.addActionListener(this);
        this.getDocument().addDocumentListener(this);
        previousText = getText();
    }
    
    public void setListener(StringsHandler listener) {
        this.listener = listener;
    }
    
     /**
      * Fired by Enter. It runs a full parse and reports the variables with no removed or added
      * name, so handle keeps only the stocks whose names still match.
      */
     public void actionPerformed(ActionEvent ae) {
        setForeground(validColor);
        boolean result = checkFormula(getText());
        if (result) {
            if (listener != null) {
                listener.handle(getVariables(), null, null);
            }
        } else {
            setForeground(Color.RED);
        }
        previousText = getText();
    }

    /**
     * The listener is called only when the text passes checkValue. While the text is red, the
     * dialog's variable map is not rebuilt.
     */
    public void insertUpdate(DocumentEvent e) {
        boolean result = checkValue(getText());
        if (result) {
            setForeground(validColor);
            if (listener != null) {
                // The same offset is used in the old and new text. Example: "$A+1" with "B" typed
                // at offset 2 becomes "$AB+1"; the old text yields A and the new text yields AB,
                // so the handler moves A's stock to AB.
                String removedVariable = extractVariableAt(previousText, e.getOffset());
                String addedVariable = extractVariableAt(getText(), e.getOffset());
                listener.handle(getVariables(), removedVariable, addedVariable);
            }
        } else {
            setForeground(Color.RED);
        }
        previousText = getText();
    }

    public void removeUpdate(DocumentEvent e) {
        boolean result = checkValue(getText());
        if (result) {
            setForeground(validColor);
            if (listener != null) {
                // For a removal, the offset is where the deleted range began, and the previous
                // text still holds the longer name there.
                String removedVariable = extractVariableAt(previousText, e.getOffset());
                String addedVariable = extractVariableAt(getText(), e.getOffset());
                listener.handle(getVariables(), removedVariable, addedVariable);
            }
        } else {
            setForeground(Color.RED);
        }
        previousText = getText();
    }

    /**
     * Plain text documents send no attribute changes that matter for validation, so this is empty.
     */
    public void changedUpdate(DocumentEvent e) {}
    
    /**
     * Called by the dialog's validate before saving, using the same full parse as Enter.
     */
    public boolean isValidFormula() {
        return checkFormula(getText());
    }
    
    /**
     * Starts at the first dollar sign in s, walks back from position to the nearest dollar, then
     * cuts at the first character that is not a letter, digit, underscore or dollar. Returns the
     * name without its dollar, or null when s has no dollar or only a bare "$" remains. If
     * position is at or before the first dollar, the backward loop does not run and the first
     * variable is taken.
     */
    private String extractVariableAt(String s, int position) {
        if (s == null) {
            return null;
        }
        StringBuffer buf = new StringBuffer(s);
        int dollarPos = buf.indexOf("$");
        if (dollarPos == -1) {
            return null;
        }
        buf = new StringBuffer(buf.substring(dollarPos));
        int relativePos = position - dollarPos;
        for (int i=relativePos-1; i>=0; i--) {
            if (buf.charAt(i) == '$') {
                buf.delete(0, i);
                break;
            }
        }
        for (int i=0; i<buf.toString().length(); i++) {
            char c = buf.charAt(i);
            if (c != '$' && !Character.isLetterOrDigit(c) && c != '_') {
                buf.delete(i, buf.toString().length());
                break;
            }
        }
        if (buf.length() > 1) {
            return buf.substring(1);
        } else {
            return null;
        }
    }
    
    /**
     * Parses a single expression. Any exception or error counts as invalid, so this method never
     * throws.
     */
    private boolean checkFormula(String s) {
        StringReader sr = new StringReader(s);
        FormulaParser parser = new FormulaParser(sr);
        try {
            parser.nextExpression();
            return true;
        } catch (FormulaParseException e) {
            return false;
        } catch (Throwable t) {
            // Je ne fais rien, les exceptions ParseException sont attrapées...
            return false;
        }
    }
    
    /**
     * The lighter check used on each keystroke. Only throwables other than FormulaParseException
     * reach the trailing-dot test; a FormulaParseException rejects the text at once. For example,
     * "2*1." ends in a digit followed by a dot and is accepted.
     */
    private boolean checkValue(String s) {
        StringReader sr = new StringReader(s);
        ValueParser parser = new ValueParser(sr);
        try {
            parser.parse();
            return true;
        } catch (FormulaParseException e) {
            return false;
        } catch (Throwable t) {
            // Je ne fais rien, les exceptions ParseException sont attrapées...
            // Un nombre en cours de saisie qui finit par un point (ex. "1.") est accepté
            if (getText() != null && getText().length() > 1) {
                String s2 = getText().substring(getText().length() - 2);
                if (Character.isDigit(s2.charAt(0)) && s2.charAt(1) == '.') {
                    return true;
                } else {
                    return false;
                }
            } else {
                return false;
            }
        }
    }
    
    /**
     * Collects each name that follows a $ as letters, digits or underscores. Repeats are dropped,
     * keeping first-seen order, so "$A+$B*$A" gives [A, B]. A lone "$" matches nothing.
     */
    private List<String> getVariables() {
        // Je retourne la liste des variables trouvées dans le formulaField
        Set<String> setVars = new LinkedHashSet<String>();
        
        Pattern p = Pattern.compile("\\$([a-zA-Z0-9_]+)");
        Matcher m = p.matcher(getText().trim());
        while (m.find()) {
            setVars.add(m.group(1));
        }
        return new ArrayList<String>(setVars);
    }
}
