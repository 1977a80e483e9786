/*
 * Hosts a JournalPane in a PanelFrame with erase and close buttons, and keeps the frame's bounds
 * and open flag in the shared data Configuration. Those keys are prefixed by getConfigPrefix,
 * which is chosen from the journal's runtime class. The erase time is stored under the journal's
 * own name and shown in the title. The constructor only builds and places the frame.
 * attachListeners starts saving moves, resizes and the open/closed state and reopens the frame if
 * it was open last time, and detachListeners removes those listeners again.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.alert.AlertJournal;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.broker.TextPaneJournalBroker;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ComponentMoveListener;
import com.garverel.commun.ui.listeners.ComponentResizeListener;

import java.awt.GridLayout;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;

import org.apache.commons.configuration.Configuration;

/**
 * Controleur d'une fenetre de journal contenant un JournalPane.
 * Peut etre affiche ou non.
 */
public class PersistedFrameController implements WindowListener {

    private PanelFrame frame;
    private JScrollPane scrollPane;
    private JournalPane owner;
    /**
     * buildTitle uses these formats for the date and the hour:minute of the last erase.
     */
    private final DateFormat dateFormat = DateFormat.getDateInstance(DateFormat.FULL);
    private final DateFormat timeFormat = new SimpleDateFormat("HH:mm");
    private Configuration config;

    //-------------------------------------------------------------------//

    public PersistedFrameController(JournalPane journal) {

        this.config = PreferencesStore.getInstance().getDataConfiguration();
        this.owner = journal;

        // create PanelFrame
        frame = new PanelFrame(buildTitle());
        // Size and location come from the saved bounds, which default to 700 by 600 at 200,200.
        // The location is applied once the content has been added.
        frame.setSize(getSavedBounds().getSize());
        Icons.applyDefaultIcons(frame);

        // Ajout du panel de journal
        scrollPane = new JScrollPane(journal);
        JPanel journalPanel = new JPanel(new GridLayout(1, 1));
        journalPanel.add(scrollPane);

        // ajout bouton de suppression
        JButton eraseButton = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.erase"),
                Messages.getLocalizedString("mes.effjo"));
        // The journal is erased only after a Yes answer. Any other answer, including closing the
        // dialog, leaves it intact.
        eraseButton.addActionListener((ActionEvent ev) -> {
            if (JOptionPane.showConfirmDialog(
                    frame,
                    Messages.getLocalizedString("mes.confirm"),
                    Messages.getLocalizedString("word.message"),
                    JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
                markErased();
             }
        });
        JButton closeButton = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.close"),
                Messages.getLocalizedString("mes.closewin"));
        closeButton.addActionListener(new CloseWindowAction(frame));

        frame.addCentre(journalPanel);
        frame.addBas(eraseButton, closeButton);

        frame.setLocation(getSavedBounds().getLocation());
        WindowPlacement.ensureVisibleOnScreen(frame);
    }

    //-------------------------------------------------------------------//

    public void show() {
        // Centering on the platform window overrides the saved location. The open flag is set here
        // because windowOpened fires only on the first showing.
        frame.setVisible(true);
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), frame);
        frame.toFront();
        config.setProperty(getConfigPrefix() + ".open", true);
    }

    //-------------------------------------------------------------------//

    public void attachListeners() {
        // save bounds on resize
        frame.addComponentListener(new ComponentResizeListener((ComponentEvent e) -> {
            // Both component listeners save all four bounds on any resize or move, so
            // getSavedBounds returns the last state.
            saveBounds();
        }));

        // save bounds on move
        frame.addComponentListener(new ComponentMoveListener((ComponentEvent e) -> {
            saveBounds();
        }));
        // window listener
        frame.addWindowListener(this);

        // show if config allows it
        if (config.getBoolean(getConfigPrefix() + ".open", false)) {
            // Reopens only if the open flag was true last time. The default of false keeps the
            // frame hidden on a first run.
            show();
        }
    }

    //-------------------------------------------------------------------//

    public void detachListeners() {
        // remove component listeners
        for (ComponentListener cl : frame.getComponentListeners()) {
            // Removes every component listener on the frame, including any that attachListeners
            // did not add.
            frame.removeComponentListener(cl);
        }
        // remove window listener
        frame.removeWindowListener(this);
    }

    //-------------------------------------------------------------------//
    // WindowListener
    @Override
    public void windowDeactivated(WindowEvent e) {

    }

    @Override
    public void windowOpened(WindowEvent e) {
        config.setProperty(getConfigPrefix() + ".open", true);
    }

    @Override
    public void windowClosing(WindowEvent e) {
    }

    @Override
    public void windowClosed(WindowEvent e) {
        // windowClosed, not windowClosing, clears the flag. In Swing it fires once the window is
        // disposed, so merely hiding the frame leaves the flag set.
        config.setProperty(getConfigPrefix() + ".open", false);
    }

    @Override
    public void windowIconified(WindowEvent e) {

    }

    @Override
    public void windowDeiconified(WindowEvent e) {

    }

    @Override
    public void windowActivated(WindowEvent e) {

    }

    //-------------------------------------------------------------------//
    public JournalPane getOwner() {
        return owner;
    }

    //-------------------------------------------------------------------//
    public void scrollToTop() {
        // A value of 0 puts the vertical bar at the top of the journal.
        scrollPane.getVerticalScrollBar().setValue(0);
    }

    //-------------------------------------------------------------------//
    private void markErased() {
        // Stores the erase time in milliseconds under the journal's name and rebuilds the title
        // from it before clearing the pane.
        config.setProperty(owner.getJournalName(), new Date().getTime());
        frame.setTitle(buildTitle());
        owner.clear();
    }

    //-------------------------------------------------------------------//

    /*
     * Construit le titre
     */
    private String buildTitle() {
        // When no erase time is stored, the current time is used, so a journal that was never
        // erased shows the moment the title is built. Messages.format receives the journal title
        // followed by the formatted date and the HH:mm time.
        Date journalTime = new Date(config.getLong(owner.getJournalName(), new Date().getTime()));
        return Messages.format(
                owner.getJournalTitle(),
                dateFormat.format(journalTime),
                timeFormat.format(journalTime));
    }

    //-------------------------------------------------------------------//
    private String getConfigPrefix() {
        if (owner instanceof AlertJournal) {
            return "frm.alert.tr";
        }
        else if (owner instanceof TextPaneJournalBroker) {
            return "frm.broker.order";
        }
        // Journal classes other than the two above all fall back to "?", so they share keys such
        // as ?.x and ?.open.
        return "?";
    }

    //-------------------------------------------------------------------//
    private Rectangle getSavedBounds() {
        // Defaults apply key by key, so a partly saved set mixes saved and default values.
        int frameX = config.getInteger(getConfigPrefix() + ".x", 200);
        int frameY = config.getInteger(getConfigPrefix() + ".y", 200);
        int width = config.getInteger(getConfigPrefix() + ".w", 700);
        int height = config.getInteger(getConfigPrefix() + ".h", 600);
        return new Rectangle(frameX, frameY, width, height);
    }

    //-------------------------------------------------------------------//
    private void saveBounds() {
        config.setProperty(getConfigPrefix() + ".x", frame.getX());
        config.setProperty(getConfigPrefix() + ".y", frame.getY());
        config.setProperty(getConfigPrefix() + ".w", frame.getWidth());
        config.setProperty(getConfigPrefix() + ".h", frame.getHeight());
    }

    //-------------------------------------------------------------------//

}
