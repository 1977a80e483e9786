/*
 * Builds the indicator editor window, with an IndicateursEditorPanel in indicator mode in the
 * centre and a row of buttons below it. The export button follows the panel's selection through
 * the "indicateur" property change. The New button and the Import drop-down open creation or
 * import dialogs. show(Window) sizes, centres and raises the frame.
 */
package com.garverel.axialfinance.trading.indicateurs;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.graphiques.commons.DropDownToggle;
import com.garverel.axialfinance.help.HelpAction;
import com.garverel.axialfinance.trading.indicatortools.IndicatorExportDialog;
import com.garverel.axialfinance.trading.indicatortools.IndicatorImportDialog;
import com.garverel.axialfinance.trading.indicatortools.LibraryIndicatorDialog;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;

/**
 * IndicateursEditorPanel compares the two public mode values to pick the factory list it loads and
 * the title of its editing frame; this window passes MODE_INDICATEURS.
 */
public class IndicateursEditor extends PanelFrame {

	// liste les indicateurs
	public static int MODE_INDICATEURS = 0;

	// stops suiveurs
	public static int MODE_STOPS = 1;

	public IndicateursEditor() throws HeadlessException {
		super(Messages.getLocalizedString("titre.editindics"));
		Icons.applyIcon(this, Icons.indicatorsIcon);
		setResizable(false);

		// The panel selects its first row while it is being built, before any listener from this
		// window exists.
		IndicateursEditorPanel signauxPanel = new IndicateursEditorPanel(this, MODE_INDICATEURS);

		JButton helpButton = Buttons.createButton(Messages.getLocalizedString("word.help"));
		helpButton.addActionListener(new HelpAction("indicsignaux"));
		setHelpTopic("indicsignaux");
		JButton closeButton = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.close"),
				Messages.getLocalizedString("mes.closewin"));
		closeButton.addActionListener(new CloseWindowAction(this));
		JButton exportButton = Buttons.createButton(Messages.getLocalizedString("verb.export"));
        // The dialog gets the indicator that is selected when the button is clicked.
        exportButton.addActionListener(event -> {
            new IndicatorExportDialog(this, signauxPanel.getIndicateurSelected());
        });

        // Set once here because the panel's initial selection fired its property change before the
        // listener below was registered. After that, each selection change checks isExportable
        // again.
        exportButton.setEnabled(ContexteBourse.getIndicateurFactory().isExportable(signauxPanel.getIndicateurSelected()));
        signauxPanel.addPropertyChangeListener("indicateur", event -> {
            exportButton.setEnabled(ContexteBourse.getIndicateurFactory().isExportable(signauxPanel.getIndicateurSelected()));
        });

        JButton newButton = Buttons.createButton(Messages.getLocalizedString("word.new"));
		newButton.setToolTipText(Messages.getLocalizedString("tip.panindic3"));
		newButton.addActionListener(event -> {
			signauxPanel.openFrameProgIndicateurPerso(true);
		});

		// import dropdown, with several sub-choices
		JPopupMenu popup = createImportMenu();
		// The drop-down toggle shows the popup built by createImportMenu when it is pressed.
		DropDownToggle importMenuButton = new DropDownToggle(Messages.getLocalizedString("verb.import"), popup);
		Buttons.applyMinimumSize(importMenuButton);

		addCentre(signauxPanel);
		addBas( newButton, importMenuButton, exportButton, null, helpButton, closeButton);
	}

	/**
	 * Two entries: one opens the file import dialog, the other builds a library dialog with fixed
	 * arguments and shows it at once. Both dialogs receive this frame.
	 */
	private JPopupMenu createImportMenu() {
		JPopupMenu popup = new JPopupMenu();

		JMenuItem indicFromFileItem = new JMenuItem(Messages.getLocalizedString("menu.import.from.file"));
		indicFromFileItem.addActionListener((e) -> {
			new IndicatorImportDialog(this);
		});
		popup.add(indicFromFileItem);

		JMenuItem indicFromLibraryItem = new JMenuItem(Messages.getLocalizedString("lib.siteimport"));
		indicFromLibraryItem.addActionListener((e) -> {
			new LibraryIndicatorDialog("indicateurs", "indicateurs.xml", this).show();
		});

		popup.add(indicFromLibraryItem);
		return popup;
	}

	public void show(Window parent) {
		// Packing first gives the frame its final size, so centring uses real dimensions.
		// setState(NORMAL) restores the frame if it was iconified.
		pack();
		WindowPlacement.centerOnComponent(parent, this);
		setVisible(true);
		setState(JFrame.NORMAL);
	}

}
