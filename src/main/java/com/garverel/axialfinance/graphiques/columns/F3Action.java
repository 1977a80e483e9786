/*
 * Key binding that sends a synthetic F3 key press to the frame's default quote table, as if the
 * key had been typed there.
 */
package com.garverel.axialfinance.graphiques.columns;

import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.util.Date;

import javax.swing.AbstractAction;

public class F3Action extends AbstractAction {

    private DynamicTabFrame f;

    public F3Action(DynamicTabFrame frame) {
        this.f = frame;
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        KeyEvent kev0 = new KeyEvent(this.f.getContentComponent(), 0, new Date().getTime(), 0, KeyEvent.VK_F3, KeyEvent.CHAR_UNDEFINED);
        // The cast holds because the frame's content component is its tabbed chart view.
        QuotesTabbedPanel qtp = (QuotesTabbedPanel) this.f.getContentComponent();

        QuoteTable ap = qtp.getVolumeTab();
        ap.keyPressed(kev0);
    }
}
