/*
 * Shows an indicator's current code and asks the user for a replacement. The entry is trimmed and
 * upper-cased, then accepted only if it has at least three characters, contains only letters and
 * digits, and is not already held by a registered indicator. Pressing Enter in the field and
 * pressing the OK button both run the same validation. Only a successful check sets the confirmed
 * flag and disposes the window. Callers construct the dialog, call showDialog, then read
 * getEnteredCode, which yields null unless a code was confirmed.
 */
package com.garverel.axialfinance.trading.dialogs;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.commun.i18n.Messages;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.StringUtils;

/**
 * Rename dialog box. 
 * 
 */
public class CodeRenameDialog {

    /**
     * Built at field initialisation so that it already exists when the constructor wires the close
     * action to it.
     */
    private DialogFrame dialog = new DialogFrame(Messages.getLocalizedString("word.code"));
    private JTextField codeField;
    /**
     * Becomes true only after every check in validateAndSubmit passes. getEnteredCode returns null
     * while it is false.
     */
    private boolean confirmed;

    public CodeRenameDialog(Indicateur indicator) {

        JPanel panel1 = new JPanel(new GridBagLayout());
        panel1.setPreferredSize(new Dimension(200, 70));

        JLabel jLabel1 = new JLabel(Messages.getLocalizedString("lib.presentcode"));
        jLabel1.setFont(FontFactory.getDefaultFont());
        GridBagConstraints gridBagConstraints = new GridBagConstraints();
        gridBagConstraints.gridx = 0;
        gridBagConstraints.gridy = 0;
        gridBagConstraints.ipadx = 10;
        gridBagConstraints.ipady = 10;
        panel1.add(jLabel1, gridBagConstraints);

        // Second column of the first row shows the indicator's current code beside its label.
        JLabel jLabel2 = new JLabel(indicator.getCode());
        jLabel2.setFont(FontFactory.getDefaultFont());
        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 1;
        gridBagConstraints1.gridy = 0;
        panel1.add(jLabel2, gridBagConstraints1);

        JLabel jLabel3 = new JLabel(Messages.getLocalizedString("lib.newcode"));
        jLabel3.setFont(FontFactory.getDefaultFont());
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 0;
        gridBagConstraints2.gridy = 1;
        gridBagConstraints2.ipadx = 10;
        panel1.add(jLabel3, gridBagConstraints2);

        codeField = new JTextField();
        codeField.setFont(FontFactory.getDefaultFont());
        codeField.setPreferredSize(new Dimension(105, 20));
        // Enter in the text field submits exactly as the OK button does.
        codeField.addActionListener((e) -> {
            validateAndSubmit();
        });
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 1;
        gridBagConstraints3.gridy = 1;
        panel1.add(codeField, gridBagConstraints3);

        // The button stored in cancel carries the word.ok label and submits the entry; it does not
        // abandon the dialog.
        JButton cancel = Buttons.createButton(Messages.getLocalizedString("word.ok"));
        cancel.addActionListener((e) -> {
            validateAndSubmit();
        });

        JButton close = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        // Closing this way never sets confirmed, so a later getEnteredCode returns null.
        close.addActionListener(new CloseWindowAction(dialog));

        dialog.addCentre(panel1);
        dialog.addBas(cancel, close);

    }

    /**
     * Validate code. 
     */
    private void validateAndSubmit() {

        // The length check applies after trimming and upper-casing. For example, " ab1 " becomes
        // "AB1", which has three characters and passes.
        String code = codeField.getText().trim().toUpperCase();
        if (code.length() < 3) {
            JOptionPane.showMessageDialog(dialog, Messages.format("mes.xcharsmin", "3"),
                    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
        } else {
            boolean ok = true;
            // The scan does not stop at the first bad character; ok only flips to false.
            // Character.isLetter also accepts non-ASCII letters such as accented ones.
            for (int i = 0; i < code.length(); i++) {
                if (!Character.isLetter(code.charAt(i)) && !Character.isDigit(code.charAt(i))) {
                    ok = false;
                }
            }
            if (!ok) {
                String s = "";
                JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.wrongchars"),
                        Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                codeField.setText(s);
            } else {
                // The normalised code is written back into the field, so getEnteredCode re-reads
                // the value that was validated. This happens even when the code turns out to be
                // taken.
                codeField.setText(code);
                // Uniqueness is checked against the indicator factory. If the code is taken, the
                // dialog stays open for another try.
                if (ImportExportUtils.isCodeFree(code)) {
                    confirmed = true;
                    dialog.dispose();
                } else {
                    JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.
                            getLocalizedString("mes.codeused"), Messages.getLocalizedString(
                            "word.error"), JOptionPane.ERROR_MESSAGE);
                }
            }
        }

    }

    /**
     * Show dialog.  
     */
    public void showDialog() {
        // Sizes the window to its content before showing it.
        dialog.setPack();
        dialog.setVisible(true);
    }

    /**
     * Return entered code. 
     */
    public String getEnteredCode() {
        // Applies the same normalisation as validation; only a code that passed the checks
        // comes back here.
        if (!confirmed) {
            return null;
        }
        String code = codeField.getText().trim().toUpperCase();
        // Guards against a blank field, though a confirmed code always has at least three
        // characters.
        if (StringUtils.isNotBlank(code)) {
            return code;
        }
        return null;
    }

}
