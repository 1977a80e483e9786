package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.graphiques.commons.DropDownToggle;
import com.garverel.axialfinance.help.HelpAction;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Frame;
import java.awt.HeadlessException;
import java.awt.Window;

import javax.swing.JButton;
import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.WindowConstants;

/**
 * Fenêtre principale de gestion des signaux.
 *
 * <p>{@code SignalEditor} est une fenêtre Swing de type {@link PanelFrame} qui
 * affiche l'interface d'édition des signaux sous la forme d'un
 * {@link SignalPanel}. Elle propose les actions suivantes dans la barre de
 * boutons :
 *
 * <ul>
 *   <li><b>Nouveau</b> – ouvre {@link NewSignalDialog} pour créer un signal.</li>
 *   <li><b>Importer</b> – menu déroulant permettant d'importer depuis un fichier
 *       local ou depuis le site externe ({@link SituationPanel}).</li>
 *   <li><b>Exporter</b> – exporte le signal sélectionné via {@link SignalExporter}.</li>
 *   <li><b>Aide</b> – ouvre la rubrique d'aide « indicsignaux ».</li>
 *   <li><b>Fermer</b> – ferme la fenêtre.</li>
 * </ul>
 *
 */
public class SignalEditor
        extends PanelFrame {

	private SignalPanel signalPanel;


    // =========================================================================
    // Constructeur
    // =========================================================================

    /**
     * Crée et initialise la fenêtre principale des signaux.
     *
     * @throws HeadlessException si l'environnement graphique n'est pas disponible
     */
    public SignalEditor() throws HeadlessException {
        super(Messages.getLocalizedString("titre.editsignals"));

        // Icônes
        Icons.applyDefaultIcons(this);
        Icons.applyIcon(this, Icons.saveIcon);

        // Apparence
        setResizable(false);
        setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

        this.signalPanel = new SignalPanel(this);
        addCentre(this.signalPanel);

        // Boutons du bas
        final JButton b4 = Buttons.createButton(Messages.getLocalizedString("word.help"));
        b4.addActionListener(new HelpAction("indicsignaux"));
        setHelpTopic("indicsignaux");

        final JButton b1 = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.close"),
                Messages.getLocalizedString("mes.closewin"));
        b1.addActionListener(new CloseWindowAction(this));

        // Bouton: exporter
        final JButton b2 = Buttons.createButton(Messages.getLocalizedString("verb.export"));
        // The selection is read when the button is clicked, not when the dialog is built.
        b2.addActionListener(e -> new SignalExporter(this, this.signalPanel.getSelectedSignal()));
        // The initial state is set here because the property listener below only reacts to later
        // changes of the "signal" property.
        b2.setEnabled(ContexteBourse.getSignalFactory().isEditableSignal(this.signalPanel.getSelectedSignal()));
        this.signalPanel.addPropertyChangeListener("signal",
                e -> b2.setEnabled(ContexteBourse.getSignalFactory().isEditableSignal(this.signalPanel.getSelectedSignal())));

        // Bouton: nouveau
        final JButton b3 = Buttons.createButton(Messages.getLocalizedString("word.new"));
        b3.setToolTipText(Messages.getLocalizedString("mes.frmeditorsignals6"));
        // The edit argument is false, which is passed on to the parent dialog.
        b3.addActionListener(e -> new NewSignalDialog(this, Messages.getLocalizedString("titre.progsignal"), true, false).show());

        // Bouton: importer (menu déroulant)
        final DropDownToggle btnImport = new DropDownToggle(Messages.getLocalizedString("verb.import"), createImportMenu());
        Buttons.applyMinimumSize(btnImport);

        // The null entry is passed to addBas between the action buttons and the help and close
        // buttons.
        addBas(b3, btnImport, b2, null, b4, b1);
    }

    // =========================================================================
    // Construction du menu Importer
    // =========================================================================

    /**
     * Construit le menu déroulant associé au bouton « Importer ».
     * Contient deux entrées : import depuis un fichier local, import depuis le
     * site internet (bibliothèque en ligne).
     *
     * @return le {@link JPopupMenu} d'import
     */
    private JPopupMenu createImportMenu() {
        final JPopupMenu popup = new JPopupMenu();

        final JMenuItem miFile = new JMenuItem(Messages.getLocalizedString("menu.import.from.file"));
        miFile.addActionListener(e -> new SignalImporter(this));
        popup.add(miFile);

        final JMenuItem miSite = new JMenuItem(Messages.getLocalizedString("lib.siteimport"));
        miSite.addActionListener(e -> new SituationPanel("signaux", "signaux.xml", this).show());
        popup.add(miSite);

        return popup;
    }

    // =========================================================================
    // Méthodes publiques
    // =========================================================================

    /**
     * Centre la fenêtre sur le composant fourni, puis la rend visible.
     *
     * @param w la fenêtre ou le composant de référence pour le centrage
     */
    public void showCentered(final Window w) {
        // pack runs before centering so that the size used for centering is final.
        pack();
        WindowPlacement.centerOnComponent(w, this);
        setVisible(true);
        // Restoring NORMAL brings back a window that had been iconified.
        setState(Frame.NORMAL);
    }

    /**
     * Sélectionne le signal fourni dans le panneau des signaux.
     *
     * @param signal le signal à afficher et à rendre actif
     */
    public void refreshSignal(final Signal3 signal) {
        this.signalPanel.selectSignal(signal);
    }

}
