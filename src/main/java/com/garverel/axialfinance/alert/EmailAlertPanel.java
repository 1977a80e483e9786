/*
 * Lets the user switch email notification on or off and edit the address for a
 * NotificationSettings object. The checkbox and the address field both write into the settings
 * passed to setSettings, then notify the optional listener with an ActionEvent whose source is
 * those settings. setSettings must be called before the user interacts, since both handlers
 * dereference settings.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.NotificationSettings;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;

import java.awt.Color;
import java.awt.Container;
import java.awt.Insets;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public class EmailAlertPanel extends JPanel {

    private NotificationSettings settings;
    private JCheckBox emailBox;
    private JTextField emailField;
    private ActionListener listener;
    private Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();

    public EmailAlertPanel() {

        setOpaque(false);
        setLayout(new MigLayout("insets 0, wrap 2", "[]10[]"));

        emailBox = new JCheckBox(Messages.getLocalizedString("word.email"));
        emailBox.setMargin(new Insets(0, 0, 0, 0));
        emailBox.setOpaque(false);
        emailBox.addActionListener(event -> {
            settings.setEmail(emailBox.isSelected(), true);
            if (listener != null) {
                listener.actionPerformed(new ActionEvent(settings, 0, "notification.updated"));
            }
        });

        // The field starts from the stored address and stays disabled until the checkbox is
        // selected; a stored value that is non-blank but fails isValidEmail is shown in red.
        emailField = new JTextField(configuration.getString("alert.adr.email", ""), 25);
        emailField.setEnabled(false);
        if (StringUtils.isNotBlank(emailField.getText()) && !isValidEmail(emailField.getText())) {
            emailField.setForeground(Color.RED);
        }
        // Enter only moves focus to the checkbox; applying the text is left to the focus listener
        // registered below.
        emailField.addActionListener(event -> emailBox.requestFocus());
        emailField.addFocusListener(new SelectAllOnFocus());
        emailField.addFocusListener(new ActionFocusListener(event -> applyEmail(emailField.getText().trim())));
        emailBox.addChangeListener(event -> emailField.setEnabled(emailBox.isSelected()));

        add(emailBox);
        add(emailField, "growx");
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    public void setSettings(NotificationSettings settings) {
        this.settings = settings;
        // setSelected does not fire action listeners, so loading settings neither writes them back
        // nor notifies; the change listener still enables or disables the field.
        emailBox.setSelected(settings.isEmail());
        // A settings object without an address is given the stored one, or an empty string, and
        // keeps it.
        if (settings.getEmailAddress() == null) {
            settings.setEmailAddress(configuration.getString("alert.adr.email", ""));
        }
        emailField.setText(settings.getEmailAddress());
    }

    private void applyEmail(String txt) {
        // The trimmed text is saved to the configuration before validation, so even a rejected
        // address is stored; only a valid one reaches the settings and the listener.
        configuration.setProperty("alert.adr.email", emailField.getText().trim());
        emailField.setText(emailField.getText().trim());
        if (!isValidEmail(txt)) {
            emailField.setForeground(Color.RED);
            JOptionPane.showMessageDialog(findWindow(this), Messages.getLocalizedString("mes.email.wrong"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
        } else {
            emailField.setForeground(UIManager.getColor("ComboBox.foreground"));
            settings.setEmailAddress(emailField.getText().trim());
            if (listener != null) {
                listener.actionPerformed(new ActionEvent(settings, 0, "notification.updated"));
            }
        }
    }

    private boolean isValidEmail(String txt) {
        Matcher matcher = Pattern.compile(".+@.+\\..+").matcher(txt);
        return matcher.matches();
    }

    private Window findWindow(JComponent c) {
        // The walk starts at the parent and returns null when the panel is not inside a window, so
        // the dialog then has no owner window.
        for (Container ret = c.getParent(); ret != null; ret = ret.getParent()) {
            if (ret instanceof Window) {
                return (Window) ret;
            }
        }
        return null;
    }

}
