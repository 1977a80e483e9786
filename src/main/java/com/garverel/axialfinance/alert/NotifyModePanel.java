/*
 * Radio-button panel for choosing how an alert is notified among three modes, starting on
 * first-in-bar. Each button carries its mode as a "detection" client property; clicking one stores
 * that mode and fires a "detection" property change, while setMode only updates the selection and
 * fires nothing.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.commons.NotifyMode;

import java.awt.Insets;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

/**
 * Panel de choix du mode de détection d'une alerte
 */
class NotifyModePanel extends JPanel {
    private NotifyMode mode;
    private JRadioButton[] modeButtons;

    public NotifyModePanel() {
        this.modeButtons = new JRadioButton[ NotifyMode.values().length];
        setLayout( new MigLayout("ins 0","[left]", "[]0.5r[]0.5r[]"));
        setOpaque( false);
        ButtonGroup group = new ButtonGroup();
        NotifyMode[] modes = new NotifyMode[] { NotifyMode.NOTIFY_FIRST_IN_BAR, NotifyMode.NOTIFY_ALWAYS,NotifyMode.NOTIFY_AT_CHANGE_BAR };
        for (int i = 0; i < modes.length; i++) {
            NotifyMode notifMode = modes[ i];
            modeButtons[ i] = new JRadioButton( notifMode.getLabel());
            modeButtons[i].putClientProperty( "detection", notifMode);
            modeButtons[ i].setMargin( new Insets( 0, 0, 0, 0));
            modeButtons[ i].setOpaque( false);
            modeButtons[ i].addActionListener( e-> {
                mode = notifMode;
                // The old value is passed as null, so listeners are notified even when the already
                // chosen mode is clicked again.
                firePropertyChange( "detection", null, mode);
            });
            group.add( modeButtons[ i]);
            add( modeButtons[ i], "gapleft 10, wrap");
        }
        setMode( NotifyMode.NOTIFY_FIRST_IN_BAR);
    }

    /**
     * Affiche le mode de détection choisi
     */
    public void setMode( NotifyMode mode) {
        this.mode = mode;
        for ( JRadioButton button : this.modeButtons) {
            // Modes are compared by identity, which is enough for enum constants.
            button.setSelected( mode == button.getClientProperty("detection"));
        }
    }

    public NotifyMode getMode() {
        return mode;
    }
}
