package com.garverel.axialfinance.commons.display.desktop;

import javax.swing.DefaultDesktopManager;
import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JInternalFrame;

/**
 * Forwards every DesktopManager call unchanged; subclasses override only the calls they adjust and
 * then call super.
 */
public class DelegatingDesktopManager implements DesktopManager {

    // <editor-fold defaultstate="collapsed" desc="Variables">
    private DesktopManager delegate;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    /**
     * Initializes this {@link DelegatingDesktopManager} to delegate all calls to a
     * {@code new DefaultDesktopManager()}.
     */
    public DelegatingDesktopManager() {
        this(new DefaultDesktopManager());
    }


    /**
     * Initializes this {@link DelegatingDesktopManager} to delegate all calls to {@code delegate}.
     *
     * @param delegate the {@link DesktopManager} to use
     */
    public DelegatingDesktopManager(DesktopManager delegate) {
        super();
        this.delegate = delegate;
    }
    // </editor-fold>


    // <editor-fold defaultstate="collapsed" desc="Bean Setters">
    /**
     * Updates the delegate for this class.
     *
     * @param delegate the new {@link DesktopManager}
     */
    public void setDelegate(DesktopManager delegate) {
        // Takes effect on the next call. With a null delegate, every later forwarded call throws.
        this.delegate = delegate;
    }
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="DesktopManager Methods">
    @Override
    public void openFrame(JInternalFrame f) {
        delegate.openFrame(f);
    }


    @Override
    public void closeFrame(JInternalFrame f) {
        delegate.closeFrame(f);
    }


    @Override
    public void maximizeFrame(JInternalFrame f) {
        delegate.maximizeFrame(f);
    }


    @Override
    public void minimizeFrame(JInternalFrame f) {
        delegate.minimizeFrame(f);
    }


    @Override
    public void iconifyFrame(JInternalFrame f) {
        delegate.iconifyFrame(f);
    }


    @Override
    public void deiconifyFrame(JInternalFrame f) {
        delegate.deiconifyFrame(f);
    }


    @Override
    public void activateFrame(JInternalFrame f) {
        delegate.activateFrame(f);
    }


    @Override
    public void deactivateFrame(JInternalFrame f) {
        delegate.deactivateFrame(f);
    }


    @Override
    public void beginDraggingFrame(JComponent f) {
        delegate.beginDraggingFrame(f);
    }


    @Override
    public void dragFrame(JComponent f, int newX, int newY) {
        delegate.dragFrame(f, newX, newY);
    }


    @Override
    public void endDraggingFrame(JComponent f) {
        delegate.endDraggingFrame(f);
    }


    @Override
    public void beginResizingFrame(JComponent f, int direction) {
        delegate.beginResizingFrame(f, direction);
    }


    @Override
    public void resizeFrame(JComponent f, int newX, int newY, int newWidth, int newHeight) {
        delegate.resizeFrame(f, newX, newY, newWidth, newHeight);
    }


    @Override
    public void endResizingFrame(JComponent f) {
        delegate.endResizingFrame(f);
    }


    @Override
    public void setBoundsForFrame(JComponent f, int newX, int newY, int newWidth, int newHeight) {
        delegate.setBoundsForFrame(f, newX, newY, newWidth, newHeight);
    }
    // </editor-fold>

}
