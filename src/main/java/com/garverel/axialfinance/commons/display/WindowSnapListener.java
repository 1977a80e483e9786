/*
 * Snaps a moved frame to the edges of other graph frames. On each move it compares the frame with
 * every GRAPHE frame of the workspace whose type is snappable, skipping the frame itself and
 * iconified frames. When an edge lies within snapDistance pixels, it calls setLocation on the
 * moved frame. The adjusting flag keeps the move event caused by that setLocation from snapping
 * again, and is cleared later on the event thread.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.WorkspaceManager;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

import javax.swing.JFrame;
import javax.swing.SwingUtilities;

/**
 * Window Snap listener for graph frames.
 * When a frame is moved close to another frame, it snaps to it.
 */

public class WindowSnapListener extends ComponentAdapter {

    /**
     * Snap threshold in pixels. The comparisons are strict, so a gap of exactly 10 does not snap.
     */
    private int snapDistance = 10;

    /**
     * True between a snapping setLocation and the invokeLater that clears it.
     */
    private boolean adjusting = false;

    public WindowSnapListener() {

    }

    @Override
    public void componentMoved(ComponentEvent event) {

        super.componentMoved(event);

        if (adjusting) {
            return;
        }
        // The listener must be attached to a JFrame, or this cast fails.
        JFrame thisFrame = (JFrame) event.getComponent();

        // The workspace is fetched from ContexteBourse by key on every move.
        WorkspaceManager manager = (WorkspaceManager) ContexteBourse.get("ecranModel");

        for (BaseFrame frame : manager.getFramesOfType(FrameType.GRAPHE)) {
            // Only frames whose type allows snapping
            if (frame.getFrameType().isSnappable()) {
                JFrame otherFrame = frame.getFrameHolder().getHostFrame();
                // Comparing against the host frame keeps the moved frame from snapping to itself.
                if (otherFrame == thisFrame || otherFrame.getState() == JFrame.ICONIFIED) {
                    continue;
                }

                // Right and bottom edges are x + width and y + height. For example, a frame at x
                // 100 with width 300 spans 100 to 400.
                int ofx1 = otherFrame.getX();
                int ofx2 = ofx1 + otherFrame.getWidth();
                int thisFrameX1 = thisFrame.getX();
                int thisFrameX2 = thisFrame.getX() + thisFrame.getWidth();

                int ofy1 = otherFrame.getY();
                int ofy2 = ofy1 + otherFrame.getHeight();
                int thisFrameY1 = thisFrame.getY();
                int thisFrameY2 = thisFrame.getY() + thisFrame.getHeight();

                boolean somethingChanged = false;

                int newThisFrameX = thisFrame.getX();
                int newThisFrameY = thisFrame.getY();

                // Horizontal snapping applies only when the frames overlap vertically within
                // snapDistance: the top or bottom edge of this frame must lie strictly inside the
                // other frame's span grown by 10 on both ends.
                if (((thisFrameY1 > ofy1 - snapDistance) && (thisFrameY1 < ofy2 + snapDistance))
                        || ((thisFrameY2 > ofy1 - snapDistance) && (thisFrameY2 < ofy2 + snapDistance))) {
                    // Adjust horizontal surroundings

                    int diffX1 = Math.abs(ofx1 - thisFrameX1);
                    int diffX2 = Math.abs(ofx2 - thisFrameX1);
                    int diffX3 = Math.abs(ofx1 - thisFrameX2);
                    int diffX4 = Math.abs(ofx2 - thisFrameX2);

                    // The first matching rule wins: align left edges, put this left edge on the
                    // other's right edge, put this right edge on the other's left edge, or align
                    // right edges. A difference of 0 is excluded, so aligned edges stay put.
                    // Example: the other spans 100 to 400 and this left edge is at 406, so diffX2
                    // is 6 and the frame moves to x 400.
                    if (diffX1 > 0 && diffX1 < snapDistance) {
                        somethingChanged = true;
                        newThisFrameX = ofx1;
                    }
                    else if (diffX2 > 0 && diffX2 < snapDistance) {
                        somethingChanged = true;
                        newThisFrameX = ofx2;
                    }
                    else if (diffX3 > 0 && diffX3 < snapDistance) {
                        somethingChanged = true;
                        newThisFrameX = ofx1 - thisFrame.getWidth();
                    }
                    else if (diffX4 > 0 && diffX4 < snapDistance) {
                        somethingChanged = true;
                        newThisFrameX = ofx2 - thisFrame.getWidth();
                    }

                }

                // Vertical snapping mirrors the horizontal case, with the overlap test made on x
                // instead.
                if (((thisFrameX1 > ofx1 - snapDistance) && (thisFrameX1 < ofx2 + snapDistance))
                        || ((thisFrameX2 > ofx1 - snapDistance) && (thisFrameX2 < ofx2 + snapDistance))) {

                    // Adjust vertical surroundings

                    int diffY1 = Math.abs(ofy1 - thisFrameY1);
                    int diffY2 = Math.abs(ofy2 - thisFrameY1);
                    int diffY3 = Math.abs(ofy1 - thisFrameY2);
                    int diffY4 = Math.abs(ofy2 - thisFrameY2);

                    // Same order for y: align tops, put this top on the other's bottom, put this
                    // bottom on the other's top, or align bottoms.
                    if (diffY1 > 0 && diffY1 < snapDistance) {
                        somethingChanged = true;
                        newThisFrameY = ofy1;
                    }
                    else if (diffY2 > 0 && diffY2 < snapDistance) {
                        somethingChanged = true;
                        newThisFrameY = ofy2;
                    }
                    else if (diffY3 > 0 && diffY3 < snapDistance) {
                        somethingChanged = true;
                        newThisFrameY = ofy1 - thisFrame.getHeight();
                    }
                    else if (diffY4 > 0 && diffY4 < snapDistance) {
                        somethingChanged = true;
                        newThisFrameY = ofy2 - thisFrame.getHeight();
                    }
                }
                // Both axes are applied in one setLocation, and an axis that did not snap keeps
                // its current value. Each snappable frame is checked in turn, so several frames
                // can move this one during a single event.
                if (somethingChanged) {
                    adjusting = true;
                    thisFrame.setLocation(newThisFrameX, newThisFrameY);
                    // Reset once the move event that setLocation queued has run, so the guard
                    // above skips it without holding the event thread.
                    SwingUtilities.invokeLater(() -> adjusting = false);
                }

            }
        }

    }

}
