package com.garverel.axialfinance.help;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.LicenseDialog;
import com.garverel.axialfinance.bourse.LicenseKey;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.icons.LogoIcon2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.webdata.service.ServiceFactory;
import com.garverel.webdata.service.TrialService;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.PropertyResourceBundle;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingWorker;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

import net.miginfocom.swing.MigLayout;

/**
 * Main application about dialog.
 */
public class AboutDialog {

    /**
     * Built in the field initializer, so it already exists when the constructor body starts
     * filling it; the title is the localized menu label, the window title and a trailing ellipsis.
     */
    private DialogFrame dialog = new DialogFrame(Messages.getLocalizedString("menu.help.about") + " " + PlatformInfo.getWindowTitle() + " ...");
    /**
     * Only created in the gtdemo branch of the constructor, so it stays null for every other
     * license; the worker's done() is the only place that writes its text.
     */
    private JLabel expiryLabel;

    public AboutDialog() {
        Icons.applyDefaultIcons(dialog);

        // This key decides which license section is shown and supplies the number label; the owner
        // name is read separately by getOwnerName().
        LicenseKey licenseKey = new LicenseStore().readLicense();

        // Two columns sized 40% and 60% with a 1u gap; "wrap 2" starts a new row after every two
        // cells, so a component that uses "span" takes a whole row by itself.
        JPanel pnl_about = new JPanel(new MigLayout("fill, wrap 2, ins 0", "[40%]1u[60%]", "[]1u[][][][]1.5r[]1.5r[]"));
        // The width of 410 matches the width passed to the logo icon just below.
        pnl_about.setPreferredSize(new Dimension(410,440));
        // Product name
        JLabel lbl_icon = new JLabel(new LogoIcon2(410, 45));

        JLabel lbl_product = new JLabel(PlatformInfo.getWindowTitle());
        lbl_product.setFont(lbl_product.getFont().deriveFont(Font.BOLD));

        JLabel lbl_version = new JLabel();
        // Demo builds show the lib.demo1 text in place of a version number.
        if(!PlatformInfo.isDemo()){
            lbl_version.setText(Messages.getLocalizedString("word.version")+" "+ PlatformInfo.getVersionNumber());
        }else{
            lbl_version.setText(Messages.getLocalizedString("lib.demo1"));
        }
        lbl_version.setFont(lbl_version.getFont().deriveFont(Font.BOLD));

        // Owner information
        JLabel lbl_owner = new JLabel(getOwnerName());
        lbl_owner.setForeground(new Color(10, 10, 124));
        JLabel lbl_licenseNumber = new JLabel(licenseKey.getCode());
        lbl_licenseNumber.setForeground(new Color(10, 10, 124));

        JButton btn_liquidate = Buttons.createButton(Messages.getLocalizedString("mes.frmabout3"));
        // The about window is disposed first, so only the license dialog is left on screen.
        btn_liquidate.addActionListener(e -> {
            dialog.dispose();
            new LicenseDialog(dialog, Messages.getLocalizedString("mes.frmabout2")).setVisible(true);
        });

        JEditorPane txt_advice = new JEditorPane();
        txt_advice.setEditable(false);
        txt_advice.setContentType("text/html");
        // Taking the background of a fresh JPanel makes the read-only pane blend into the
        // surrounding panel.
        txt_advice.setBackground(new JPanel().getBackground());
        txt_advice.setBorder(null);
        txt_advice.setForeground(Color.RED);
        HTMLEditorKit kit = (HTMLEditorKit)txt_advice.getEditorKit();
        StyleSheet styleSheet = kit.getStyleSheet();
        // The body rule sets the font, the justification and the grey colour of the HTML notice.
        styleSheet.addRule("body { margin: 0; font-family: Arial; font-size: 100%; text-align: justify; color: #555555 }");
        txt_advice.setText(getAdviceText());
        txt_advice.transferFocus();

        pnl_about.add(lbl_icon,"span, center");
        pnl_about.add(lbl_product, "span, grow, split 2");
        // The year is read from the clock when the dialog is built, so it is always the current
        // year.
        pnl_about.add(new JLabel("Copyright © "+Calendar.getInstance().get(Calendar.YEAR)+" "+Messages.getLocalizedString("word.ariane")), "span, right");
        pnl_about.add(lbl_version, "span");
        // Empty "pushy" labels soak up spare vertical space, which keeps the blocks spread evenly
        // as the window grows.
        pnl_about.add(new JLabel(),"span, pushy");

        // Three cases: an ordinary licensed copy shows the owner and the license number, a demo
        // build shows the demo text, and a gtdemo key shows the license number and its expiry
        // date.
        if ( !licenseKey.isGtdemo()) {
            if ( !PlatformInfo.isDemo()) {
                JLabel lbl_user = new JLabel(Messages.getLocalizedString("mes.frmabout1"));
                pnl_about.add(lbl_user, "span, center");
                pnl_about.add(new JLabel(Messages.getLocalizedString("word.user") + " :"), "right");
                pnl_about.add(lbl_owner);
                pnl_about.add(new JLabel(Messages.getLocalizedString("word.numero") + " :"), "right");
                pnl_about.add(lbl_licenseNumber);
            } else {
                JLabel lbl_demo = new JLabel(LicenseStore.getInstance().getDemoText());
                lbl_demo.setFont(FontFactory.getNoticeFont());
                pnl_about.add(lbl_demo, "span, center");
            }
        } else {
            // An empty spanning label stands in for the heading row that the licensed branch
            // shows.
            pnl_about.add(new JLabel(), "span, center");
            pnl_about.add(new JLabel(Messages.getLocalizedString("word.numero") + " :"), "right");
            pnl_about.add(lbl_licenseNumber);
            pnl_about.add(new JLabel("Fin d'utilisation :"), "right");

            expiryLabel = new JLabel();
            expiryLabel.setFont(expiryLabel.getFont().deriveFont(Font.BOLD));
            pnl_about.add(expiryLabel);
            // The server is only asked about a valid key; for any other key the expiry label stays
            // empty.
            if (licenseKey.isValid()) {
                new SwingWorker<Date, Object>() {

                    @Override
                    protected Date doInBackground() {
                        TrialService trialService = ServiceFactory.getInstance().create(TrialService.class);
                        return trialService.getDateExpiration(licenseKey.getCode());
                    }

                    @Override
                    protected void done() {
                        try {
                            Date date = get();
                            expiryLabel.setText(DateFormat.getDateInstance(DateFormat.LONG).format(date));
                        } catch (Exception e) {
                            // the expiry date stays blank
                        }
                    }
                }.execute();
            }
        }

        pnl_about.add(new JLabel(),"span, pushy");
        pnl_about.add(btn_liquidate, "span, center");
        pnl_about.add(new JLabel(),"span, pushy");

        pnl_about.add(txt_advice, "span, grow");

        // Bottom actions
        JButton btn_close = Buttons.createButton(Messages.getLocalizedString("verb.close"));
        btn_close.addActionListener(new CloseWindowAction(dialog));

        dialog.addCentre(pnl_about);
        dialog.addBas(btn_close);
    }

    /**
     * Packing comes before centring, because the placement needs the final size of the window.
     */
    public void display() {
        dialog.pack();
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
        dialog.setVisible(true);
    }

    private String getAdviceText() {
        // Reads the "avis" entry of the lang.textes bundle for the application locale; a missing
        // bundle or key throws MissingResourceException, which reaches the constructor.
        return PropertyResourceBundle.getBundle("lang.textes", ContexteBourse.getLocale()).getString("avis");
    }

    private String getOwnerName() {
        // Demo builds have no owner, so a row of dots is shown in its place.
        if ( !PlatformInfo.isDemo()) {
            return LicenseStore.getInstance().readLicense().getName();
        }
        return ".....";
    }
}
