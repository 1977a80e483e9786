/*
 * Shifts a dragged or resized internal frame so its edges and corners line up with other visible
 * frames and the desktop edges whenever they come within snapDistance pixels. Four flags record
 * which edges may move: dragFrame sets all of them, while beginResizingFrame picks them from the
 * resize direction. resizeFrame relies on those flags, so each resize must start with
 * beginResizingFrame. computeSnap collects candidate offsets per axis and keeps the smallest, and
 * that offset is applied to the proposed bounds before the call is delegated.
 */
package com.garverel.axialfinance.commons.display.desktop;

import static javax.swing.SwingConstants.EAST;
import static javax.swing.SwingConstants.NORTH;
import static javax.swing.SwingConstants.NORTH_EAST;
import static javax.swing.SwingConstants.NORTH_WEST;
import static javax.swing.SwingConstants.SOUTH;
import static javax.swing.SwingConstants.SOUTH_EAST;
import static javax.swing.SwingConstants.SOUTH_WEST;
import static javax.swing.SwingConstants.WEST;

import java.awt.Component;
import java.awt.Point;
import java.util.ArrayList;
import java.util.List;

import javax.swing.DesktopManager;
import javax.swing.JComponent;
import javax.swing.JDesktopPane;
import javax.swing.JInternalFrame;

/**
 * A {@link javax.swing.DesktopManager} that delegates method calls, but adjusts the bounds of the Frame
 * to snap into alignment with other frames and the Desktop.
 *
 */
public class SnappingDesktopManager extends DelegatingDesktopManager {

    // <editor-fold defaultstate="collapsed" desc="Variable Declarations">
    private int snapDistance = 10;
    /**
     * State carried from beginResizingFrame into the later resizeFrame calls; all four are false
     * until the first drag or resize begins.
     */
    private boolean snapTop;
    private boolean snapLeft;
    private boolean snapBottom;
    private boolean snapRight;
    // </editor-fold>

    // <editor-fold defaultstate="collapsed" desc="Constructors">
    /**
     * Initializes this {@link SnappingDesktopManager} to delegate all calls to a {@code new DefaultDesktopManager()}.
     */
    public SnappingDesktopManager() {
        super();
    }

    /**
     * Initializes this {@link SnappingDesktopManager} to delegate all calls to {@code delegate}.
     *
     * @param delegate the {@link DesktopManager} to use
     */
    public SnappingDesktopManager(DesktopManager delegate) {
        super(delegate);
    }
    // </editor-fold>

    /**
     * Sets the distance, in pixels, below which frame edges snap together.
     *
     * @param distance int
     */
    public void setSnapDistance(int distance) {
        // Offsets must be strictly below this value, so a value of zero or less turns snapping
        // off.
        this.snapDistance = distance;
    }


    @Override
    public void dragFrame(JComponent f, int x, int y) {
        // A drag moves the whole frame, so every edge may snap; the size is passed on unchanged.
        snapRight = true;
        snapBottom = true;
        snapLeft = true;
        snapTop = true;

        Point snapPoint = computeSnap(f, x, y, f.getWidth(), f.getHeight());
        super.dragFrame(f, x + snapPoint.x, y + snapPoint.y);
    }


    @Override
    public void beginResizingFrame(JComponent f, int direction) {
        // For example, SOUTH_EAST enables only the bottom and right flags, and NORTH enables only
        // the top one.
        snapTop = (direction == NORTH_WEST) || (direction == NORTH) || (direction == NORTH_EAST);
        snapLeft = (direction == WEST) || (direction == NORTH_WEST) || (direction == SOUTH_WEST);
        snapBottom = (direction == SOUTH_WEST) || (direction == SOUTH) || (direction == SOUTH_EAST);
        snapRight = (direction == SOUTH_EAST) || (direction == EAST) || (direction == NORTH_EAST);

        super.beginResizingFrame(f, direction);
    }


    @Override
    public void resizeFrame(JComponent f, int newX, int newY, int newWidth, int newHeight) {
        Point snapPoint = computeSnap(f, newX, newY, newWidth, newHeight);
        // A snapped left or top edge moves the origin and changes the size by the opposite amount,
        // so the far edge stays put. For example, a left edge at 103 near a neighbour's right edge
        // at 100 gives dx = -3: x becomes 100 and the width grows by 3. When neither x flag is
        // set, no candidate can be recorded, so the x offset is 0.
        int x = snapLeft ? newX + snapPoint.x : newX;
        int y = snapTop ? newY + snapPoint.y : newY;
        int w = snapRight ? newWidth + snapPoint.x : newWidth - snapPoint.x;
        int h = snapBottom ? newHeight + snapPoint.y : newHeight - snapPoint.y;

        super.resizeFrame(f, x, y, w, h);
    }


    private Point computeSnap(JComponent f, int x, int y, int w, int h) {
        // Integer.MAX_VALUE marks an axis with no candidate yet; its absolute value loses to any
        // real offset in snapX and snapY.
        Point snap = new Point(Integer.MAX_VALUE, Integer.MAX_VALUE);
        Bounds target = new Bounds(x, y, x + w, y + h);

        // Compute snapping to other frames
        for (Bounds frame : collectOtherFrames(f)) {
            snapToFrameEdges(snap, target, frame);
            snapToCorners(snap, target, frame);
        }
        for (Bounds desktop : getDesktopBounds(f)) {
            snapToDesktopEdges(snap, target, desktop);
        }

        // Neutralise any non-set snap axes
        if (snap.x == Integer.MAX_VALUE) {
            snap.x = 0;
        }
        if (snap.y == Integer.MAX_VALUE) {
            snap.y = 0;
        }
        return snap;
    }


    /**
     * Gathers every visible internal frame on the desktop except the one being moved. The cast
     * requires the moved component to be a JInternalFrame.
     */
    private List<Bounds> collectOtherFrames(JComponent comp) {
        List<Bounds> frames = new ArrayList<>();
        JDesktopPane desktop = ((JInternalFrame) comp).getDesktopPane();
        for (int i = 0; i < desktop.getComponentCount(); i++) {
            Component other = desktop.getComponent(i);
            if (other != comp && other instanceof JInternalFrame && other.isVisible()) {
                frames.add(new Bounds(other));
            }
        }
        return frames;
    }


    /**
     * A single rectangle at the origin, sized like the desktop pane.
     */
    private List<Bounds> getDesktopBounds(JComponent f) {
        List<Bounds> bounds = new ArrayList<>();
        JDesktopPane desktop = ((JInternalFrame) f).getDesktopPane();
        bounds.add(new Bounds(0, 0, desktop.getWidth(), desktop.getHeight()));
        return bounds;
    }


    private void snapToFrameEdges(Point snap, Bounds target, Bounds frame) {
        // Edges snap only when the frames overlap on the other axis, using strict comparisons, so
        // frames that merely touch at a corner are skipped. The moving right edge meets the
        // neighbour's left edge, and so on. For example, with right at 195 and the neighbour's
        // left at 200, the candidate is +5.
        if (frame.top < target.bottom && frame.bottom > target.top) {
            if (snapRight) {
                snapX(snap, frame.left - target.right);
            }
            if (snapLeft) {
                snapX(snap, frame.right - target.left);
            }
        }
        if (frame.left < target.right && frame.right > target.left) {
            if (snapTop) {
                snapY(snap, frame.bottom - target.top);
            }
            if (snapBottom) {
                snapY(snap, frame.top - target.bottom);
            }
        }
    }


    /**
     * Pulls each enabled edge onto the same edge of the desktop, for example the moving left edge
     * onto x = 0.
     */
    private void snapToDesktopEdges(Point snap, Bounds target, Bounds desktop) {
        if (snapLeft) {
            snapX(snap, desktop.left - target.left);
        }
        if (snapTop) {
            snapY(snap, desktop.top - target.top);
        }
        if (snapRight) {
            snapX(snap, desktop.right - target.right);
        }
        if (snapBottom) {
            snapY(snap, desktop.bottom - target.bottom);
        }
    }


    /**
     * Pairs each corner with every corner of the other frame except the one at the same index. A
     * corner on an enabled vertical edge snaps in x to a corner whose y is within range. For
     * example, a moving top-right corner at (300, 50) and a corner at (306, 47) are 3 apart in y,
     * so x gets +6.
     */
    private void snapToCorners(Point snap, Bounds target, Bounds frame) {
        Point[] targetCorners = target.getCorners();
        Point[] frameCorners = frame.getCorners();
        for (int i = 0; i < targetCorners.length; i++) {
            Point p1 = targetCorners[i];
            for (int j = 0; j < frameCorners.length; j++) {
                Point p2 = frameCorners[j];
                if (i != j) {
                    // If the two points align horizontally, snap to vertical corner
                    if ((snapLeft && p1.x == target.left) || (snapRight && p1.x == target.right)) {
                        if (Math.abs(p2.y - p1.y) < snapDistance && p1.x != p2.x) {
                            snapX(snap, p2.x - p1.x);
                        }
                    }
                    // If the two points align vertically, snap to horizontal corners
                    if ((snapTop && p1.y == target.top) || (snapBottom && p1.y == target.bottom)) {
                        if (Math.abs(p2.x - p1.x) < snapDistance && p1.y != p2.y) {
                            snapY(snap, p2.y - p1.y);
                        }
                    }
                }
            }
        }
    }


    /**
     * A candidate wins only if it is under snapDistance and strictly closer than the best so far,
     * so on a tie the earlier one stays. Other frames are checked before the desktop, and each
     * frame's edges before its corners.
     */
    private void snapX(Point snap, int chosen) {
        int a = Math.abs(chosen);
        if (a < snapDistance && a < Math.abs(snap.x)) {
            snap.x = chosen;
        }
    }


    private void snapY(Point snap, int chosen) {
        int a = Math.abs(chosen);
        if (a < snapDistance && a < Math.abs(snap.y)) {
            snap.y = chosen;
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Inner Classes">
    private static final class Bounds {

        /**
         * Right and bottom are the origin plus the size, so they lie one past the last pixel.
         */
        final int left;
        final int top;
        final int right;
        final int bottom;


        public Bounds(Component comp) {
            this(comp.getX(), comp.getY(),
                 comp.getX() + comp.getWidth(),
                 comp.getY() + comp.getHeight());
        }


        public Bounds(int left, int top, int right, int bottom) {
            this.left = left;
            this.top = top;
            this.right = right;
            this.bottom = bottom;
        }


        /**
         * Corner order is top-left, bottom-left, bottom-right, top-right; snapToCorners relies on
         * equal indexes meaning the same position.
         */
        public Point[] getCorners() {
            Point[] corners = new Point[4];
            corners[0] = new Point(left, top);
            corners[1] = new Point(left, bottom);
            corners[2] = new Point(right, bottom);
            corners[3] = new Point(right, top);
            return corners;
        }

    }
    // </editor-fold>
}
