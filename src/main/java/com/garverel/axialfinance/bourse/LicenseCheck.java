/*
 * Gates application startup on a licence. The constructor reads the stored licence and checks
 * whether it is invalid or is an expired demo code. In either case it opens a licence entry frame
 * and blocks the calling thread on a latch until that frame closes. Demo expiry is decided by
 * isExpired from remote time and trial services, called both from the constructor and from the
 * entry frame's OK button. A valid entry gets the typed name, is written back to the LicenseStore
 * and the frame is disposed. Refusing to retry, the exit button or the frame's close listener end
 * the process.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FocusRequestAction;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.commons.icons.LogoIcon2;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.event.WindowCloseListener;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.commun.ui.listeners.WindowFocusListener;
import com.garverel.webdata.service.ServiceFactory;
import com.garverel.webdata.service.TimeService;
import com.garverel.webdata.service.TrialService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.io.IOException;
import java.util.Calendar;
import java.util.Date;
import java.util.PropertyResourceBundle;
import java.util.concurrent.CountDownLatch;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

/**
 * Checks the stored licence at startup and blocks until a valid licence has been entered.
 */
public class LicenseCheck {

    private Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Shared store, used both to read the licence at startup and to persist the one accepted in
     * the entry frame.
     */
    private LicenseStore manager = LicenseStore.getInstance();

    public LicenseCheck() {
	LicenseKey license = manager.readLicense();
	try {
	    // One count, released either at once when the stored licence passes or by the frame's
	    // close listener, so await below returns only after that.
	    CountDownLatch latch = new CountDownLatch(1);
	    // && binds tighter than ||, so this reads: not valid, or (demo and expired). isExpired,
	    // which calls remote services, is reached only for valid demo licences.
	    if (!license.isValid() || license.isDemo() && isExpired(license)) {
		JFrame frame = new LicenseFrame();
		frame.setVisible(true);
		frame.addWindowListener(new WindowCloseListener(ev -> latch.countDown()));
	    } else {
		latch.countDown();
	    }
	    // Blocks the calling thread, so the rest of startup waits here for the user.
	    latch.await();
	} catch (Exception e) {
	    // Any failure aborts startup with an error dialog and exit status 0, including a remote
	    // service error thrown by isExpired.
	    logger.log(Level.SEVERE, "Vérification du numéro de licence impossible", e);
	    JOptionPane.showMessageDialog(null, "Lancement impossible, vérifiez votre connexion Internet", "Erreur de lancement", JOptionPane.ERROR_MESSAGE);
	    System.exit(0);
	}
    }

    /**
     * Returns true when the demo code has no known expiry date or the server time is past it plus
     * 3,600,000 ms. For example, expiry at 12:00 with server time 12:59 gives false, and 13:00:01
     * gives true. Time comes from TimeService, not the local clock, and service failures propagate
     * to the caller.
     */
    private boolean isExpired(LicenseKey license) {
	long timestamp = ServiceFactory.getInstance().create(TimeService.class).getDate().getTime();
	Date dateExpiration = ServiceFactory.getInstance().create(TrialService.class).getDateExpiration(license.getCode());
	logger.info("Date d'expiration du code de démonstration " + license.getCode() + " : " + dateExpiration);
	// Tolérance d'une heure après la date d'expiration
	return dateExpiration == null || timestamp > dateExpiration.getTime() + 1000 * 60 * 60;
    }

    /**
     * Licence entry window whose two fields are read by the OK handler and filled by the clipboard
     * focus listener.
     */
    private class LicenseFrame extends PanelFrame {

	private JTextField codeField;
	private JTextField nameField;

	public LicenseFrame() {
	    super("Axial Finance - " + Messages.getLocalizedString("word.licence"));
	    setResizable(false);
	    Icons.applyDefaultIcons(this);
	    JLabel label = new JLabel(new LogoIcon2(410, 45));
	    JLabel label2 = new JLabel(Messages.getLocalizedString("word.version") + " " + PlatformInfo.getVersionNumber());
	    JLabel label3 = new JLabel("Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + "  Kestrel Studio");
	    // Null unless the stored licence is a demo, in which case a red notice is added above the
	    // fields.
	    JLabel demoLabel = createDemoLabel();
	    JLabel label4 = new JLabel(Messages.getLocalizedString("mes.entname") + " :");
	    JLabel label5 = new JLabel(Messages.getLocalizedString("word.name"));
	    nameField = new JTextField(16);
	    codeField = new JTextField(16);

	    // Prefilled with the OS login name; the OK handler requires more than two non-blank
	    // characters.
	    nameField.setText(System.getProperty("user.name"));
	    // Enter in either field moves focus to the other, cycling between the two.
	    nameField.addActionListener(new FocusRequestAction(codeField));
	    JLabel label6 = new JLabel(Messages.getLocalizedString("word.numero"));
	    codeField.addActionListener(new FocusRequestAction(nameField));
	    // Three columns at 30/40/30 percent: labels sit right-aligned in the first and fields grow
	    // in the second.
	    JPanel panel = new JPanel(new MigLayout("fill, ins 0 0 2u 0, wrap 3", "[30%]1u[40%]1u[30%]"));

	    panel.add(label, "center, span");
	    panel.add(label2, "span, center");
	    panel.add(label3, "span, center");
	    if (demoLabel != null) {
		demoLabel.setFont(demoLabel.getFont().deriveFont(Font.BOLD));
		panel.add(demoLabel, "span, center, gaptop 1u");
	    }
	    panel.add(label4, "span, center, gaptop 2u, gapbottom 1u");
	    panel.add(label5, "right");
	    panel.add(nameField, "growx, wrap");
	    panel.add(label6, "right");
	    panel.add(codeField, "growx");
	    JEditorPane pane = new JEditorPane();
	    pane.setEditable(false);
	    pane.setContentType("text/html");
	    StyleSheet styleSheet = ((HTMLEditorKit) pane.getEditorKit()).getStyleSheet();
	    styleSheet.addRule("body { margin: 5px 5px; font-family: Arial; font-size: 100%; text-align: justify; }");
	    styleSheet.addRule("h1 { margin-top: 0; color: #083973; font-size: 105%; text-align: left }");
	    styleSheet.addRule("h2 { margin-top: 10px; color: #083973; font-size: 105% }");
	    styleSheet.addRule("ol { margin-left: 5px }");
	    styleSheet.addRule("ul { margin-left: 5px }");
	    // A missing or unreadable licence text resource only prints a stack trace; the frame still
	    // opens.
	    try {
		pane.setPage(getClass().getClassLoader().getResource("license_fr.html"));
	    } catch (IOException e) {
		e.printStackTrace();
	    }
	    JScrollPane pane2 = new JScrollPane(pane);
	    pane2.setPreferredSize(new Dimension(350, 120));
	    JButton button = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.exit"), Messages.getLocalizedString("mes.closewin"));
	    // Ends the whole process, not just this frame.
	    button.addActionListener(ev -> System.exit(0));
	    JButton button2 = Buttons.createButtonWithTooltip(Messages.getLocalizedString("word.ok"), Messages.getLocalizedString("mes.cheklice3"));
	    // The name must be longer than two characters after trimming: "Al " fails, "Ali" passes.
	    // Demo codes are then checked online before the general validity test, and each failure
	    // returns early with the frame left open.
	    button2.addActionListener(ev -> {
		if (nameField.getText().trim().length() > 2) {
		    LicenseKey license = new LicenseKey(codeField.getText());
		    if (license.isDemo() && license.isValid()) {
			// Both expiry and a failed remote check keep the frame open with an error message and
			// store nothing.
			try {
			    if (isExpired(license)) {
				logger.warning("Code de démonstration non valide ou expiré");
				JOptionPane.showMessageDialog(this, "Code de démonstration non valide ou expiré",
					Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
				return;
			    }
			} catch (Exception e1) {
			    logger.log(Level.WARNING, "Vérification du code de démonstration impossible", e1);
			    JOptionPane.showMessageDialog(this, "Vérification du code de démonstration impossible",
				    Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			    return;
			}
		    }
		    // Non-demo codes reach this test directly; only here is a licence written to the
		    // store.
		    if (license.isValid()) {
			license.setName(nameField.getText());
			manager.writeLicense(license);
			dispose();
		    } else if (JOptionPane.showConfirmDialog(this, Messages.getLocalizedString("mes.cheklice1"), Messages.getLocalizedString("word.error"),
			    JOptionPane.YES_NO_OPTION) == JOptionPane.NO_OPTION) {
			System.exit(0);
		    }
		} else {
		    JOptionPane.showMessageDialog(this, Messages.getLocalizedString("mes.cheklice2"));
		}
	    });
	    addCentre(panel, pane2);
	    addBas(button2, button);
	    setSize(450, 500);
	    WindowPlacement.centerOnScreen(this);
	    // Each time the frame gains focus, clipboard text that forms a valid LicenseKey is copied
	    // into the code field. Non-text contents throw inside the try and are only printed,
	    // leaving buffer null.
	    addWindowFocusListener(new WindowFocusListener(ev -> {
		String buffer = null;
		try {
		    Clipboard clipboard = Toolkit.getDefaultToolkit().getSystemClipboard();
		    Transferable transferable = clipboard.getContents(null);
		    buffer = (String) transferable.getTransferData(DataFlavor.stringFlavor);
		} catch (Exception e1) {
		    e1.printStackTrace();
		}
		if (buffer != null && new LicenseKey(buffer).isValid()) {
		    codeField.setText(buffer);
		}
	    }));
	    // Exits the process on the event handled by WindowCloseListener2, separately from the
	    // constructor's latch listener.
	    addWindowListener(new WindowCloseListener2(ev -> System.exit(0)));
	}

	/**
	 * Reads the store again rather than reusing the licence the constructor loaded.
	 */
	private JLabel createDemoLabel() {
	    if (manager.readLicense().isDemo()) {
		JLabel label = new JLabel("Utilisation de la version de démonstration terminée");
		label.setForeground(Color.RED);
		return label;
	    }
	    return null;
	}

    }

    /**
     * Modal information dialog without an owner frame, showing logo, version and recommendation
     * text in a scrollable HTML pane closed by one button.
     */
    private static class LicenseInfoDialog extends DialogFrame {

	public LicenseInfoDialog() {
	    super(Messages.getLocalizedString("word.licence"), (Frame) null);
	    setModal(true);
	    JLabel label = new JLabel(new LogoIcon2(410, 45));
	    JLabel label2 = new JLabel(Messages.getLocalizedString("word.version") + " " + PlatformInfo.getVersionNumber());
	    JLabel label3 = new JLabel("Copyright © " + Calendar.getInstance().get(Calendar.YEAR) + "  Kestrel Studio");
	    JLabel label4 = new JLabel(Messages.getLocalizedString("word.advices"));
	    JPanel panel = new JPanel(new MigLayout("fill, ins 0 0 1u 0, wrap 1", "[center]"));
	    panel.add(label);
	    panel.add(label2);
	    panel.add(label3, "gapbottom 2u");
	    panel.add(label4);
	    JEditorPane pane = new JEditorPane("text/html", getRecommendationText());
	    pane.setEditable(false);
	    // Caret and viewport are both reset to the origin so the text opens scrolled to the top.
	    pane.setCaretPosition(0);
	    ((HTMLEditorKit) pane.getEditorKit()).getStyleSheet()
		    .addRule("body { margin: 5px 5px; font-family: Arial; font-size: 100%; text-align: justify; }");
	    JScrollPane pane2 = new JScrollPane(pane);
	    pane2.setPreferredSize(new Dimension(350, 220));
	    pane2.getViewport().setViewPosition(new Point(0, 0));
	    JButton button = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.close"), Messages.getLocalizedString("mes.closewin"));
	    button.addActionListener(new CloseWindowAction(this));
	    addCentre(panel, pane2);
	    addBas(button);
	    setSize(450, 500);
	    WindowPlacement.centerOnScreen(this);
	}

	/**
	 * Loads the reco entry from the lang.textes bundle for the application locale and turns
	 * newlines into <br>, since the HTML pane would otherwise collapse them.
	 */
	private String getRecommendationText() {
	    return PropertyResourceBundle.getBundle("lang.textes", ContexteBourse.getLocale()).getString("reco").replace("\n", "<br>");
	}

    }

}
