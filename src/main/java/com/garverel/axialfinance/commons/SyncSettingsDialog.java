/*
 * Shows and saves the synchronisation settings held in PreferencesStore's data configuration: a
 * sync checkbox, an encryption checkbox, and an encryption key with its label and hint. The
 * constructor reads sync.enabled and sync.encrypt.enabled, both defaulting to
 * PlatformInfo.isPlatform(), plus sync.encrypt.key, and listeners enable the key widgets only when
 * sync and encryption are both on. show packs and centres the dialog; OK calls saveSettings,
 * closing the dialog on success or keeping it open with a balloon tip under the key field when the
 * key is too short. Cancel closes it without writing anything.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JEditorPane;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.text.html.HTMLEditorKit;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class SyncSettingsDialog {
	private DialogFrame dialog;
    private Component parent;

    // composants de la boite de dialogue.

    private JCheckBox syncBox;
    private JCheckBox encryptBox;
    private JTextField keyField;
    private JLabel keyLabel;
    private JLabel hintLabel;
    private PreferencesStore settings;

    public SyncSettingsDialog (final Component c) {
    	boolean syncEnabled;
    	boolean encryptEnabled;
    	
    	this.settings = PreferencesStore.getInstance();
    	
        this.parent = c;
        dialog = new DialogFrame(Messages.getLocalizedString("menu.synchro.auto"));

        // These two values set the initial enabled states below; the sync box reads the same key
        // again for its selection.
        syncEnabled = settings.getDataConfiguration().getBoolean("sync.enabled", PlatformInfo.isPlatform());
        encryptEnabled = settings.getDataConfiguration().getBoolean("sync.encrypt.enabled", PlatformInfo.isPlatform());
        
        JPanel p = new JPanel ();
        p.setLayout(new MigLayout("ins 0, wrap 1, fill", "[shrink]", "[][]0.5r[][align bottom]"));
        
        syncBox = new JCheckBox(Messages.getLocalizedString("lib.sync.enable"));
        syncBox.setSelected(settings.getDataConfiguration().getBoolean("sync.enabled", PlatformInfo.isPlatform()));
        // This listener uses encryptBox and the key widgets, created further down; it only runs on
        // a click, after the constructor has assigned them.
        syncBox.addActionListener((e) -> {
        	encryptBox.setEnabled(syncBox.isSelected());
        	keyField.setEnabled(syncBox.isSelected() && encryptBox.isSelected());
        	keyLabel.setEnabled(syncBox.isSelected() && encryptBox.isSelected());
        	hintLabel.setEnabled(syncBox.isSelected() && encryptBox.isSelected());
        });
                
        encryptBox = new JCheckBox(Messages.getLocalizedString("lib.encrypt.on"));
        encryptBox.setSelected(encryptEnabled);
        encryptBox.setEnabled(syncEnabled);
        // Uses encryptBox alone because encryptBox is disabled while sync is off, so it can only
        // be clicked with sync on.
        encryptBox.addActionListener((e) -> {
        	keyField.setEnabled(encryptBox.isSelected());
        	keyLabel.setEnabled(encryptBox.isSelected());
        	hintLabel.setEnabled(encryptBox.isSelected());
        });
        
        // 7 sets the visible width in columns; it does not limit the key's length.
        keyField = new JTextField(7);
        keyField.setText(settings.getDataConfiguration().getString("sync.encrypt.key", ""));
        keyField.setEnabled(encryptEnabled && syncEnabled);
        
        keyLabel = new JLabel(Messages.getLocalizedString("lib.encrypt.key") + " :");
        keyLabel.setEnabled(encryptEnabled && syncEnabled);
        
        // The 8 in the hint matches the minimum that isKeyValid enforces.
        hintLabel = new JLabel("(" + Messages.format("mes.xcharsmin", 8) + ")");
        hintLabel.setEnabled(encryptEnabled && syncEnabled);
        
        JEditorPane notes = new JEditorPane();
        notes.setEditable(false);
        notes.setContentType("text/html");
        // A fresh label's font and panel's background make the HTML pane look like plain dialog
        // text; the stylesheet rule below applies that font family and size to the body, with no
        // margin and justified text.
        notes.setFont(new JLabel().getFont());
        notes.setBackground(new JPanel().getBackground());
        notes.setBorder(null);
        ((HTMLEditorKit) notes.getEditorKit()).getStyleSheet().addRule(
        		"body { margin: 0; text-align: justify; font-family: " + notes.getFont().getFamily() +
        		"; font-size: " + notes.getFont().getSize2D() + "pt}");
        notes.setText(Messages.getLocalizedString("lib.sync.info"));
        
        p.add(syncBox);
        p.add(encryptBox);
        // split 3 puts the label, key field and hint in one cell; gapleft indents them under the
        // checkboxes.
        p.add(keyLabel, "gapleft 3u, split 3");
        p.add(keyField, "gapleft 2u");
        p.add(hintLabel);
        // The notes get a preferred width of 450 and take any extra height, and may shrink
        // vertically.
        p.add(notes, "width :450:, pushy, shrinky");

        // boutons Annuler et OK

        final JButton btAnnuler = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
        btAnnuler.addActionListener(new CloseWindowAction(dialog));
        final JButton btConfirmer = Buttons.createButton(Messages.getLocalizedString("word.ok"));
        btConfirmer.addActionListener((e) -> {
        	if (saveSettings()) {
        		dialog.dispose();
        	} else {
        		BalloonTips.showBelowTipTimed(keyField, Messages.getLocalizedString("mes.error.encrypt-key-too-short"), 2);
        	}
        });

        // Enter in the dialog triggers OK, so the key check runs on Enter as well.
        dialog.getRootPane().setDefaultButton(btConfirmer);
        dialog.addCentre(p);
        dialog.addBas(btConfirmer, btAnnuler);
    }
    
    public void show ()
    {
        // Packing before centring means the final size is used to place the dialog.
        dialog.setPack();
        if (parent != null)
            WindowPlacement.centerOnComponent(parent, dialog);
        dialog.setVisible(true);
    }

    /**
     * Load the chosen parameters selection to the configuration store.
     * @return false if encryption is selected and the key is not valid
     */
    private boolean saveSettings()
    {    	
    	// A bad key returns false before anything is written, so a rejected OK leaves the stored
    	// settings as they were.
    	if (encryptBox.isSelected()) {
    		// encryptBox keeps its selection while disabled, so a checked encryption box still
    		// needs a valid key even when sync is off.
    		if (isKeyValid()) {
    			settings.getDataConfiguration().setProperty("sync.encrypt.enabled", true);
    			// The key is stored trimmed; turning encryption off leaves the previously stored
    			// key in place.
    			settings.getDataConfiguration().setProperty("sync.encrypt.key", keyField.getText().trim());
    		} else {
    			return false;
    		}
    	} else {
			settings.getDataConfiguration().setProperty("sync.encrypt.enabled", false);
    	}    		
    	// Written only once any encryption check has passed, whatever the sync box shows.
    	settings.getDataConfiguration().setProperty("sync.enabled", syncBox.isSelected());
    	
    	return true;
    }
    
    /**
     * Valide if the encryption key is valid : at least eight characters long
     */
    private boolean isKeyValid()
    {
    	// The length is counted after trimming: "  abc1234  " gives 7 and fails, "abcdefgh" gives
    	// 8 and passes.
    	if (StringUtils.isNotBlank(keyField.getText()) && keyField.getText().trim().length() >= 8)
    		return true;
    	
    	return false;
    }
}
