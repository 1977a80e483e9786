/*
 * Shows a web browser panel inside a frame of the application's desktop. The constructor settles
 * on a window state first (the one passed in, or a new default one), then builds the panel, which
 * reads that state back through getFrameType. When a desktop pane is given, it places the panel in
 * a detachable holder that takes its position and size from the state. The panel's "running"
 * events go out again as "frame.title" changes, so the title follows each finished page load.
 */
package com.garverel.axialfinance.graphiques.browser;

import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.DetachableFrame;
import com.garverel.commun.i18n.Messages;

import java.awt.BorderLayout;

import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JPanel;

public class BrowserFrame extends BaseFrame
{
    private BrowserPanel browserPanel;
    /**
     * Never null after construction, because a missing state is replaced by a new
     * BrowserWindowState.
     */
    private BrowserWindowState windowState;
    
    public BrowserFrame(final JDesktopPane desktopPane, final BrowserWindowState windowState) {
        super();
        this.desktopPane = desktopPane;
        if (windowState != null) {
            this.windowState = windowState;
        }
        else {
            this.windowState = new BrowserWindowState();
        }
        // Must come after windowState is assigned, since BrowserPanel's constructor reads the
        // state through getFrameType and later keys saved addresses by its id.
        this.browserPanel = new BrowserPanel(this);
        // Refresh the frame title once a page has finished loading
        this.browserPanel.addPropertyChangeListener("running", propertyChangeEvent -> {
            // Only the true-to-false change counts, meaning a load has ended; the start of a load
            // also fires "running" but changes no title.
            if (Boolean.TRUE.equals(propertyChangeEvent.getOldValue()) && Boolean.FALSE.equals(propertyChangeEvent.getNewValue())) {
                this.changeSupport.firePropertyChange("frame.title", "", this.getTitle());
            }
            return;
        });
        // Without a desktop pane no holder is made, and the panel exists but is not placed
        // anywhere by this class.
        if (desktopPane != null) {
            this.frameHolder = new DetachableFrame(this, desktopPane);
            this.frameHolder.setFrameSettings(this.windowState);
            final JPanel content = new JPanel(new BorderLayout());
            content.add(this.browserPanel, BorderLayout.CENTER);
            this.frameHolder.setContentPanel(content);
            this.frameHolder.setFrameStyle(Icons.colorSwatchIcon);
            // Restoring runs last, after the content and style are set on the holder.
            this.frameHolder.restoreFrame(this.windowState.getLocation(), this.windowState.getSize());
        }
    }
    
    @Override
    public JComponent getContentComponent() {
        return this.browserPanel;
    }
    
    @Override
    public FrameModel getFrameType() {
        return this.windowState;
    }
    
    @Override
    protected String getTitle() {
        // With a label of "Browser" and a page titled "Quotes", this gives "Browser - Quotes";
        // before the engine exists, or when the page has no title, only the label is returned.
        final StringBuilder sb = new StringBuilder(Messages.getLocalizedString("lib.web.browser"));
        final String title = this.browserPanel.getTitle();
        if (title != null) {
            sb.append(" - ").append(title);
        }
        return sb.toString();
    }
    
    @Override
    protected String getBaseTitle() {
        return this.getTitle();
    }
    
    @Override
    public void onRefresh() {
        // clearPage makes the engine load null, which blanks the view but keeps the history and
        // listeners.
        if (this.browserPanel != null) {
            this.browserPanel.clearPage();
        }
    }
}
