/*
 * A non-modal dialog that emails the current chart as a PNG attachment. The constructor stores the
 * container and chart, then builds a preview, a form (recipient, subject, body) and the Send and
 * Close buttons. Send checks the recipient text; only a non-blank address matching the pattern
 * leads to image creation and a call to the messaging service on a worker thread, with the license
 * code attached. The recipient address is kept in the shared config, and a small binary file of
 * saved recipients can be read and written as boolean/UTF pairs through the private helpers.
 */
package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.webdata.service.MessagingService;
import com.garverel.webdata.service.ServiceFactory;

import java.awt.Container;
import java.awt.Cursor;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.regex.Pattern;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class GraphEmailDialog extends ImageExporter {

    private JTextField recipientField;
    private JTextArea bodyArea;
    private JTextField subjectField;
    
    private static final Pattern EMAIL_PATTERN = Pattern.compile("^\\S+@\\S+\\.\\S+$");

    /**
     * The inherited container and graph fields are assigned before the panels are built, because
     * createFormPanel reads the stock name from graph's settings.
     */
    public GraphEmailDialog(Container container, BaseChartPanel baseChartPanel) {
        this.container = container;
        this.graph = baseChartPanel;

        dialog = DialogFrame.createDialog(Messages.getLocalizedString("titre.send.picture.email"), container);
        dialog.setModal(false);
        dialog.addCentre(createPreviewPanel(), createFormPanel());
        dialog.addBas(createSendButton(), createCloseButton());
    }

    /**
     * Closes only this dialog through CloseWindowAction; the Send thread is not stopped.
     */
    @Override
    protected JButton createCloseButton() {
        JButton jButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        jButton.addActionListener(new CloseWindowAction(dialog));
        return jButton;
    }

    protected JButton createSendButton() {
        JButton jButton = Buttons.createButton(Messages.getLocalizedString("verb.send"));
        jButton.addActionListener((ActionEvent e) -> {
            // Disabling the button stops a second send from starting while one is running; the
            // finally block below re-enables it.
            jButton.setEnabled(false);
            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));

            // Image creation and the network send run off the event thread so the dialog stays
            // responsive; the Swing calls at the end of run are handed back to the event thread.
            Thread t = new Thread("SendEmailGraph") {
                @Override
                public void run() {
                    try {
                        String email = recipientField.getText();
                        // isNotBlank rules out null and blank text before trim and the pattern
                        // run, so neither can throw here.
                        if (StringUtils.isNotBlank(email) && EMAIL_PATTERN.matcher(email.trim()).matches()) {
                            createImage();
                            prepareExport();
                            sendEmail(email);
                        } else {
                            // An empty or malformed address sends nothing; the error box is shown
                            // on the event thread.
                            SwingUtilities.invokeLater(() -> JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.error.email.adr"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE));
                        }
                    } finally {
                        // Runs after a send, a rejected address or an exception alike, so the wait
                        // cursor and the disabled button are always restored.
                        SwingUtilities.invokeLater(() -> {
                            dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                            jButton.setEnabled(true);
                        });
                    }
                }
            };
            t.start();
        });
        return jButton;
    }
    
    /**
     * Reads subject and body straight from the fields on the worker thread and renders its own PNG
     * through createImage and toImageBytes.
     */
    private void sendEmail(String to) {
        String subject = subjectField.getText();
        String text = bodyArea.getText();
        // Starts as an empty array, so if PNG encoding throws IOException the trace is printed and
        // the message still goes out with a zero-byte attachment.
        byte[] contents = new byte[0];
        try {
            contents = toImageBytes(createImage(), "png");
        } catch (IOException e) {
            e.printStackTrace();
        }
        MessagingService messagingService = ServiceFactory.getInstance().create(MessagingService.class);
        // A new LicenseStore reads the license code on every send, and the attachment is named
        // getFileName() plus ".png".
        messagingService.sendImage(new LicenseStore().readLicense().getCode(), null, to, subject, text, getFileName() + ".png", contents);
    }

    private JPanel createFormPanel() {
        // One left-aligned column with no insets, wrapping after each component unless a split
        // keeps items on one row.
        JPanel formPanel = new JPanel(new MigLayout("wrap 1, ins 0, fill", "[left]"));

        recipientField = new JTextField(20);
        // Prefilled from the config key, empty when unset; Enter and the ActionFocusListener
        // callback both write the current text back under the same key.
        recipientField.setText(config.getString("send.graph.email.adresse", ""));
        recipientField.addActionListener((ActionEvent e) -> {
            config.setProperty("send.graph.email.adresse", recipientField.getText());
        });
        recipientField.addFocusListener(new ActionFocusListener((e) -> {
            config.setProperty("send.graph.email.adresse", recipientField.getText());
        }));
        
        subjectField = new JTextField(20);
        // The subject defaults to the name of the stock shown in the chart.
        subjectField.setText(graph.getSettings().getStock().getName());
        
        bodyArea = new JTextArea();
        bodyArea.setLineWrap(true);
        bodyArea.setWrapStyleWord(true);
        bodyArea.setCaretPosition(0);
        bodyArea.setMargin(new Insets(2, 2, 2, 2));
        JScrollPane scrollPane = new JScrollPane(bodyArea);

        formPanel.add(new JLabel(Messages.getLocalizedString("word.recipient") + ":"));
        formPanel.add(recipientField, "growx");
        // "split 2" puts the subject label and its field in one cell, while the recipient label
        // and field each take their own row.
        formPanel.add(new JLabel(Messages.getLocalizedString("word.subject") + ":"), "split 2");
        formPanel.add(subjectField, "growx");
        formPanel.add(scrollPane, "growx, height 60");

        return formPanel;
    }

    /**
     * Returns what the file holds plus one blank entry at the end, so the list is never empty: a
     * file with two entries gives three, and a missing or zero-length file gives just the blank
     * one.
     */
    private List<SavedAddress> loadRecipients() {
        List<SavedAddress> savedRecipients;
        File f = new File(ContexteBourse.getDataPath() + "props_var" + File.separator + "emails.adr");
        if (f.exists() && f.length() != 0) {
            savedRecipients = new ArrayList<>();
            // On lit les fichiers.
            try (ObjectInputStream ois = new ObjectInputStream(new FileInputStream(f))) {
                SavedAddress recipient;
                // Reading stops at the first null, which readRecipient returns at end of file or
                // on any other read error.
                while ((recipient = readRecipient(ois)) != null) {
                    savedRecipients.add(recipient);
                }
            } catch (IOException ioe) {
                // An error opening the stream is logged, and the entries read so far are kept.
                logger.log(Level.SEVERE, ioe.getMessage(), ioe);
            }
        } else {
            savedRecipients = new ArrayList<>();
        }

        // On ajoute un renseignement vide.
        savedRecipients.add(new SavedAddress());

        return savedRecipients;
    }

     /**
      * Reads one entry as a boolean then a modified-UTF string. Any IOException, including
      * EOFException at end of data, returns null, and a partly read entry is dropped.
      */
     private SavedAddress readRecipient(ObjectInputStream ois) {
        SavedAddress address = new SavedAddress();
        try {
            address.setSelected(ois.readBoolean());
            address.setAddress(ois.readUTF());
        } catch (IOException eofe) {
            address = null;
        }
        return address;
    }

    /**
     * Writes in the same boolean-then-UTF order that readRecipient expects. Null or empty
     * addresses are skipped, so the blank entry loadRecipients appends is never stored.
     */
    private void writeRecipient(ObjectOutputStream oos, SavedAddress savedAddress) {
        try {
            if (savedAddress.getAddress() != null && !savedAddress.getAddress().isEmpty()) {
                oos.writeBoolean(savedAddress.isSelected());
                oos.writeUTF(savedAddress.getAddress());
            }
        } catch (IOException ioe) {
            logger.log(Level.SEVERE, ioe.getMessage(), ioe);
        }
    }

    /**
     * One saved recipient: an address and its selected flag, read and written as a pair.
     */
    private static class SavedAddress {
        private boolean selected;
        private String address;

        public boolean isSelected() {
            return selected;
        }

        public void setSelected(boolean selected) {
            this.selected = selected;
        }

        public String getAddress() {
            return address;
        }

        public void setAddress(String address) {
            this.address = address;
        }
    }
}
