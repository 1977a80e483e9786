package com.garverel.axialfinance.commons.display.desktop;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.basic.BasicInternalFrameUI;

public class ClampingDesktopManager extends DelegatingDesktopManager {

    /**
     * The number of pixels of the frame that must stay visible horizontally, whether it overhangs
     * the left or the right edge.
     */
    private int edgeMargin = 20;


    // <editor-fold defaultstate="collapsed" desc="Methods">
    /**
     * Constrain the frame's X and Y ranges so that the frame never extends beyond the
     * edge of the desktop, but relax the constraint so the frame can be dragged partially overlapping the edge.
     */
    @Override
    public void dragFrame(JComponent f, int nx, int ny) {
        JInternalFrame frame = (JInternalFrame) f;
        // Keeps the title bar reachable: the top is never above the desktop, and never lower than
        // the desktop height minus the header.
        ny = Math.max(ny, 0);
        ny = Math.min(ny, getMaxFrameY(frame));

        // For example, with a frame width of 300, x may go as low as -280, leaving 20px visible on
        // the left.
        nx = Math.max(nx, edgeMargin - f.getSize().width);
        nx = Math.min(
            nx,
            frame.getDesktopPane().getSize().width - edgeMargin);

        super.dragFrame(f, nx, ny);
    }


    /**
     * Constrain the frame's X and Y ranges so that the frame never extends beyond the
     * edge of the desktop, but relax the constraint so the frame can be resized partially overlapping the edge.
     */
    @Override
    public void resizeFrame(JComponent f, int newX, int newY, int newWidth, int newHeight) {
        JInternalFrame frame = (JInternalFrame) f;

        if (newY < 0) {
            // Keeps the bottom edge where it was by shrinking the height by the overshoot.
            newHeight += newY;
            newY = 0;
        }
        int maxY = getMaxFrameY(frame);
        if (newY > maxY) {
            // Pushing the top below maxY keeps the bottom edge where it was by growing the height
            // by the excess.
            newHeight += newY - maxY;
            newY = maxY;
        }

        // Widens the frame so that at least edgeMargin px of it stays to the right of x = 0.
        if (newX + newWidth < edgeMargin) {
            newWidth = edgeMargin - newX;
        }
        int maxX = frame.getDesktopPane().getSize().width - edgeMargin;
        if (newX > maxX) {
            newWidth += newX - maxX;
            newX = maxX;
        }

        super.resizeFrame(f, newX, newY, newWidth, newHeight);
    }


    // Get the max desktop y-coord at which we allow the frame origin to be.
    private int getMaxFrameY(JInternalFrame frame) {
        // Assumes a Basic-derived look and feel; a header height of 0 lets the origin reach the
        // very bottom of the desktop.
        BasicInternalFrameUI ui = (BasicInternalFrameUI) frame.getUI();
        int headerHeight = ui.getNorthPane() != null ? ui.getNorthPane().getHeight() : 0;
        return frame.getDesktopPane().getHeight() - headerHeight;
    }
    // </editor-fold>

}
