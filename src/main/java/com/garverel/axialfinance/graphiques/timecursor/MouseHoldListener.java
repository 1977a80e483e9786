package com.garverel.axialfinance.graphiques.timecursor;

import java.awt.event.MouseEvent;
import java.util.EventListener;

/**
 * Re&#231;oit, &#224; intervalles r&#233;guliers, le dernier &#233;v&#232;nement
 * souris tant qu'un bouton reste enfonc&#233; sur le composant.
 */
public interface MouseHoldListener extends EventListener {

    /**
     * @param e
     *            Dernier &#233;v&#232;nement (appui ou glissement)
     */
    void mouseHold(MouseEvent e);
}
