package com.garverel.commun.ui;

import javax.swing.JDesktopPane;

/**
 * JDesktopPane that automatically selects a frame when frames are removed from itself
 */
@SuppressWarnings("serial")
public class SelectingDesktopPane extends JDesktopPane
{
    @Override
    public void remove(int index)
    {
        // Selection runs after removal so a remaining frame can be chosen.
        super.remove(index);
        updateSelection();
    }
    
    @Override
    public void removeAll()
    {
        super.removeAll();
        updateSelection();
    }
    
    private void updateSelection()
    {
        // automatically selects a frame
        selectFrame(true);
    }
}
