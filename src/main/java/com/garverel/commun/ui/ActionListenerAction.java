/*
 * Adapts an ActionListener to the Swing Action interface by passing each actionPerformed event
 * straight to the wrapped listener, so buttons and menus can use it.
 */
package com.garverel.commun.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.AbstractAction;

/**
 * Makes an Action from an ActionListener.
 */
@SuppressWarnings("serial")
public class ActionListenerAction extends AbstractAction
{
    private ActionListener listener;
    
    public ActionListenerAction(ActionListener listener)
    {
        this.listener = listener;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        listener.actionPerformed(e);
    }
}
