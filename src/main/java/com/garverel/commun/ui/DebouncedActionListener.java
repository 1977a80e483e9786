/*
 * Forwards an action event to a delegate unless it arrives within 500 ms of the previous event.
 */
package com.garverel.commun.ui;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

/**
 * Forwards an action only if the previous one happened more than DELAY_MILLIS ago.
 */
public class DebouncedActionListener implements ActionListener
{
    private static final int DELAY_MILLIS = 500;
    
    private final ActionListener delegate;
    /**
     * Zero until the first event, so the first event is always forwarded.
     */
    private long lastTime;
    
    public DebouncedActionListener(ActionListener delegate)
    {
        this.delegate = delegate;
    }
    
    @Override
    public void actionPerformed(ActionEvent e)
    {
        final long currentTimeMillis = System.currentTimeMillis();
        final long duration = currentTimeMillis - lastTime;
        // Updated for dropped events too, so clicks every 300 ms forward only the first of the
        // series.
        lastTime = currentTimeMillis;
        
        if (duration > DELAY_MILLIS)
        {
            delegate.actionPerformed(e);
        }
    }
}
