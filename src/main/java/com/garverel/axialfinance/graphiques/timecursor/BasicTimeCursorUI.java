/*
 * Draws a time axis and a rounded, semi-transparent selection over a TimeCursorComponent, and lets
 * the user move the selection or resize it by either edge with the mouse. The mouse handlers share
 * the fields `state`, `dragging`, `hovering`, `lastMouseX` and `outOfView`. mouseMoved picks a
 * DragState from where the pointer is, mousePressed records the anchor, and mouseDragged turns
 * pixel deltas into time deltas clamped to the total and view intervals. mouseHold scrolls or
 * widens the view while an edge sits beyond the side margins, and mouseReleased calls
 * updateView(true) to animate the view around the result. installUI must run first, because every
 * other method reads `cursorComponent`.
 */
package com.garverel.axialfinance.graphiques.timecursor;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.GradientPaint;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

import javax.swing.JComponent;
import javax.swing.UIManager;

import org.pushingpixels.trident.Timeline;
import org.pushingpixels.trident.ease.Sine;
import org.pushingpixels.trident.ease.Spline;
import org.pushingpixels.trident.ease.TimelineEase;
import org.pushingpixels.trident.swing.SwingRepaintCallback;

/**
 * The UI registers itself as the component's mouse, motion and hold listener, and its fields are
 * per-instance, so one instance serves one component at a time.
 */
public class BasicTimeCursorUI extends BaseComponentUI implements MouseListener, MouseMotionListener,
        MouseHoldListener {

    /**
     * Composant.
     */
    protected TimeCursorComponent cursorComponent;

    /**
     * Liaison des &#233;couteurs.
     */
    private TimeCursorBinder listenerBinder;

    /**
     * A-t-on commenc&#233; &#224; drager ?
     */
    protected boolean dragging;

    /**
     * IDLE means the pointer is neither over the selection body nor near an edge; the other three
     * name the action a drag would perform.
     */
    private enum DragState {
        IDLE, MOVELEFT, TRANSLATE, MOVERIGHT
    }

    /** L'état de l'action. */
    protected DragState state;

    /** Hovering ? */
    protected boolean hovering;

    /**
     * La position horiozntale de la dernière souris enfoncée ou glissée.
     */
    private int lastMouseX;

    /**
     * La transparence du rectangle dans lequel se trouve le curseur.
     */
    private float opacity;

    /** Hors panel ? */
    protected boolean outOfView;

    /**
     * Marge en ratio de la longueur du rectangle par défaut dans lequel on peut
     * bouger la plage.
     */
    private double marginRatio;

    /**
     * Contrôleur de la transparence.
     */
    private Timeline opacityTimeline;

    /**
     * Ease pour la transparence.
     */
    private TimelineEase ease;

    /**
     * Draws the axis from the component size, view interval, bar time and time zone given on each
     * paint.
     */
    private TimeAxisPainter painter;

    public BasicTimeCursorUI() {
        listenerBinder = new TimeCursorBinder();
        state = DragState.IDLE;

        // Opacity starts at the idle value read from UIManager at construction; later
        // look-and-feel changes only take effect on the next animation.
        opacity = getIdleOpacity();
        // A ratio of 0.05 reserves 5% on each side, so a 400 px wide component gets bounds from
        // x=20 to x=380 in getCursorBounds.
        marginRatio = 0.05;

        ease = new Spline(0.8f);

        painter = new TimeAxisPainter();
    }

    /**
     * Installe l'UI sur un composant.
     * 
     * @param c
     *            Un composant
     */
    public void installUI(JComponent c) {
        // Throws ClassCastException for any other component type; the stored reference is what all
        // painting and event code uses.
        cursorComponent = (TimeCursorComponent) c;
        cursorComponent.addMouseListener(this);
        cursorComponent.addMouseMotionListener(this);

        // The binder is installed on the component before this UI subscribes to it, and mouseHold
        // calls arrive through this subscription.
        listenerBinder.install(c);
        listenerBinder.addMouseHoldListener(this);
    }

    /**
     * D&#233;connecte l'UI d'un composant.
     * 
     * @param c
     *            Un composant
     */
    public void uninstallUI(JComponent c) {
        // Listeners are removed from the stored component, while the binder is given the argument,
        // so both should be the same component.
        cursorComponent.removeMouseListener(this);
        cursorComponent.removeMouseMotionListener(this);

        listenerBinder.uninstall(c);
        listenerBinder.removeMouseHoldListener(this);
    }

    /**
     * Public so the Trident timeline in animateOpacity can set the interpolated "opacity" property
     * by name through this setter.
     */
    public void setOpacity(float opacity) {
        this.opacity = opacity;
    }

    private float getIdleOpacity() {
        // The UIManager value must be a Number; a missing key falls back to 0.3.
        Number opacity = (Number) UIManager.get("TimeCursor.selectionIdleOpacity");
        return opacity != null ? opacity.floatValue() : 0.3f;
    }

    private float getActiveOpacity() {
        // The lower fallback of 0.15 makes the selection body lighter while the pointer is over it
        // or dragging.
        Number opacity = (Number) UIManager.get("TimeCursor.selectionActiveOpacity");
        return opacity != null ? opacity.floatValue() : 0.15f;
    }

    public void paint(Graphics g, JComponent c) {
        // Painting order matters: debug marks first, then the axis, then the selection last so it
        // is drawn over the axis.
        super.paint(g, c);
        Graphics2D g2d = (Graphics2D) g;

        // Debug drawing runs only when the client property "debug" is Boolean.TRUE; it shows the
        // margin bounds and a blue line at the current drag anchor.
        if (Boolean.TRUE.equals(cursorComponent.getClientProperty("debug"))) {
            paintDebugLines(g2d);

            g2d.setColor(Color.BLUE);
            g2d.drawLine(lastMouseX, 0, lastMouseX, cursorComponent.getHeight());
        }

        if (cursorComponent.isAxisVisible()) {
            // Text antialiasing is switched on just for the axis labels and switched back off, so
            // the setting does not carry into later drawing.
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
            paintCursor(g2d);
            g2d.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
        }

        paintSelection(g2d);
    }

    protected void paintCursor(Graphics2D g2d) {
        painter.paint(g2d, cursorComponent.getWidth(), cursorComponent.getHeight(),
                cursorComponent.getViewInterval(), cursorComponent.getBarTime(), cursorComponent.getTimeZone().get());
    }

    protected void paintSelection(Graphics2D g2d) {
        // Position x de la date de d&#233;but et de fin
        int x1 = timeToX(cursorComponent.getSelection().getBegin());
        int x2 = timeToX(cursorComponent.getSelection().getEnd());

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        Color cursorColor = UIManager.getColor("TimeCursor.selectionBackground");
        if (cursorColor == null) {
            cursorColor = Color.DARK_GRAY;
        }

        // In debug mode a blue selection shows that mouseHold found an edge beyond the margin
        // bounds.
        if (outOfView) {
            if (Boolean.TRUE.equals(cursorComponent.getClientProperty("debug"))) {
                cursorColor = Color.BLUE;
            }
        }

        // Recalcul&#233; &#224; chaque fois, en cas de changement de
        // propri&#233;t&#233; d'UI
        Color grad1 = new Color(cursorColor.getRed(), cursorColor.getGreen(), cursorColor.getBlue(), 0x40);
        // The fill fades from alpha 0x40 at the top to 0xC0 at 60% of the height; below that point
        // GradientPaint keeps the end color.
        Color grad2 = new Color(cursorColor.getRed(), cursorColor.getGreen(), cursorColor.getBlue(), 0xC0);
        GradientPaint gp = new GradientPaint(0, 0, grad1, 0, cursorComponent.getHeight() * 0.6f, grad2);
        g2d.setPaint(gp);

        // The same 12 px arc is used for the fill and both borders so their corners line up.
        int arc = 12;

        // Only the fill uses the animated opacity; the borders below use a fixed 0.75 alpha.
        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        g2d.fillRoundRect(x1, 0, x2 - x1 - 1, cursorComponent.getHeight() - 1, arc, arc);

        Color borderColor = UIManager.getColor("TimeCursor.selectionBorderColor");
        if (borderColor == null) {
            borderColor = Color.WHITE;
        }

        g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 0.75f));
        g2d.setStroke(new BasicStroke(1.5f));
        g2d.setColor(borderColor);
        // The inner border is inset by one pixel on each side of the outer one, giving a light
        // highlight just inside the colored edge.
        g2d.drawRoundRect(x1 + 1, 1, x2 - x1 - 3, cursorComponent.getHeight() - 3, arc, arc);

        g2d.setStroke(new BasicStroke(1f));
        g2d.setColor(cursorColor);
        g2d.drawRoundRect(x1, 0, x2 - x1 - 1, cursorComponent.getHeight() - 1, arc, arc);

        // Composite and antialiasing are restored so this method leaves no state on the Graphics
        // for later painters.
        g2d.setComposite(AlphaComposite.SrcOver);
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * Paints white shading that is strongest at the top and bottom edges and fades to transparent
     * toward the middle. Each half covers `ratio` (0.5) of the height.
     */
    protected void paintEdgeShade(Graphics2D g2d) {
        Color shadeColor = Color.WHITE;
        Color grad1 = new Color(shadeColor.getRed(), shadeColor.getGreen(), shadeColor.getBlue(), 0x40);
        Color grad2 = new Color(shadeColor.getRed(), shadeColor.getGreen(), shadeColor.getBlue(), 0);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        float ratio = 0.5f;

        GradientPaint gp = new GradientPaint(0, 0, grad1, 0, cursorComponent.getHeight() * ratio, grad2);
        g2d.setPaint(gp);
        g2d.fillRect(0, 0, cursorComponent.getWidth(), (int) (cursorComponent.getHeight() * ratio));

        gp = new GradientPaint(0, cursorComponent.getHeight() * (1.f - ratio), grad2, 0,
                cursorComponent.getHeight() - 1, grad1);
        g2d.setPaint(gp);
        g2d.fillRect(0, (int) (cursorComponent.getHeight() * (1.f - ratio)), cursorComponent.getWidth(),
                cursorComponent.getHeight() - 1);

        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_OFF);
    }

    /**
     * Draws dashed lines (3 px on, 3 px off) at the margin bounds from getCursorBounds, then
     * restores the caller's stroke.
     */
    protected void paintDebugLines(Graphics2D g2d) {
        // D&#233;limitations (bounds)
        Stroke initialStroke = g2d.getStroke();
        Rectangle boundRect = getCursorBounds();
        int x1 = boundRect.x;
        int x2 = boundRect.x + boundRect.width;

        g2d.setColor(Color.GRAY);
        g2d.setStroke(new BasicStroke(1f, BasicStroke.CAP_BUTT, BasicStroke.JOIN_MITER, 1f,
                new float[] { 3f, 3f }, 0f));
        g2d.drawLine(x1, 0, x1, cursorComponent.getHeight());
        g2d.drawLine(x2, 0, x2, cursorComponent.getHeight());

        g2d.setStroke(initialStroke);
    }

    /**
     * @param time
     *            Temps au format de
     *            {@link TimeCursorComponent#getViewInterval()}
     * @return Position en X
     */
    protected int timeToX(long time) {
        // A linear map from the view interval onto the component width. With width 500 and view
        // 1000..2000, time 1500 gives 500/1000 × 500 = 250. Times before the view give negative
        // values.
        return (int) ((double) cursorComponent.getWidth() / cursorComponent.getViewInterval().getDuration()
                * (time - cursorComponent.getViewInterval().getBegin()));
    }

    /**
     * La conversion est utilis&#233;e pour passer des valeurs en pixel &#224;
     * des valeurs de type {@link TimeCursorComponent#getViewInterval()}.
     * 
     * @param x
     *            Position en X
     * @return Temps au format de
     *         {@link TimeCursorComponent#getViewInterval()}
     */
    protected long xToTime(int x) {
        // Unlike timeToX, this adds no view begin, so the result is a duration matching a pixel
        // distance. The per-pixel ratio is cast to long before multiplying: with duration 1000 and
        // width 400, each pixel counts as 2, not 2.5.
        return (long) ((double) cursorComponent.getViewInterval().getDuration() / cursorComponent.getWidth()) * x;
    }

    /**
     * Le bounding de la cursor est un rectangle qui couvre la largeur totale du
     * composant, auquel on retire une marge de chaque c&#244;t&#233;.
     * 
     * @return Rectangle de bounding de la cursor
     */
    protected Rectangle getCursorBounds() {
        // Pixel margins at each side; the area between them is where the selection can sit without
        // mouseHold scrolling the view.
        int x1 = (int) (cursorComponent.getWidth() * marginRatio);
        int x2 = (int) (cursorComponent.getWidth() * (1.0 - marginRatio));

        Rectangle boundRectangle = new Rectangle();
        boundRectangle.x = x1;
        boundRectangle.y = 0;
        boundRectangle.width = x2 - x1;
        boundRectangle.height = cursorComponent.getHeight();

        return boundRectangle;
    }

    /**
     * Chaque extr&#233;mit&#233; est volontairement r&#233;duit d'une fraction
     * de la dur&#233;e selon le ratio de {@link #marginRatio}.
     * 
     * @return Cursors bounds
     */
    protected TimeInterval getInsetInterval() {
        // Works on a clone so the live view interval is not changed; for view 0..1000 and ratio
        // 0.05 the result is 50..950, the time-based twin of getCursorBounds.
        TimeInterval interval = cursorComponent.getViewInterval().clone();

        // Rogne les marges
        long delta = (long) (cursorComponent.getViewInterval().getDuration() * marginRatio);

        interval.setBegin(interval.getBegin() + delta);
        interval.setEnd(interval.getEnd() - delta);

        return interval;
    }

    public void mouseClicked(MouseEvent e) {
    }

    /**
     * Si le
     * {@link BasicTimeCursorUI.DragState}
     * est diff&#233;rent de {@link BasicTimeCursorUI.DragState#IDLE}, c'est
     * qu'on a commenc&#233; &#224; draguer.
     * 
     * @param e
     *            Param&#232;tre d'&#233;v&#232;nements
     */
    public void mousePressed(MouseEvent e) {
        // A press starts a drag only if mouseMoved has already left a non-IDLE state; the press
        // position becomes the anchor that drag deltas are measured from.
        if (state != DragState.IDLE) {
            lastMouseX = e.getPoint().x;
            dragging = true;

            cursorComponent.repaint();
        }
    }

    /**
     * Si on &#233;tait en train de drager, la vue est repositionn&#233;e si
     * besoin par {@link BasicTimeCursorUI#updateView(boolean)}.
     * 
     * @param e
     *            Param&#232;tre d'&#233;v&#232;nements
     */
    public void mouseReleased(MouseEvent e) {
        if (dragging) {
            // The view is adjusted before the state may be reset, because updateView uses the
            // state to choose between scrolling and zooming.
            updateView(true);

            // If the pointer left the component mid-drag, mouseExited skipped the reset, so it
            // happens here instead.
            if (!hovering) {
                state = DragState.IDLE;
                cursorComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
            }

            dragging = false;
            outOfView = false;
            cursorComponent.repaint();

            // The fade target follows the state just settled, idle if reset and active if the
            // pointer still hovers.
            animateOpacity();
        }
    }

    /**
     * On hover gain mais comme on ne draggait pas, on a pas encore chang&#233;
     * d'&#233;tat. On est donc en {@link BasicTimeCursorUI.DragState#IDLE}.
     * 
     * @param e
     *            Param&#232;tre d'&#233;v&#232;nements
     */
    public void mouseEntered(MouseEvent e) {
        hovering = true;
    }

    /**
     * La souris sort tout simplement du composant.
     * 
     * @param e
     *            Param&#232;tre d'&#233;v&#232;nements
     */
    public void mouseExited(MouseEvent e) {
        // Swing still sends drag events after the pointer leaves the component, so an active drag
        // keeps its state until release.
        hovering = false;

        // Si on est dragging on n'va pas d&#233;placer la souris comme
        // &#231;a &#224; la hache...
        if (!dragging) {
            state = DragState.IDLE;
            cursorComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));

            animateOpacity();
        }
    }

    /**
     * Ce n'est pas sur un move qu'on va repeindre, mais sur un glissement.
     * 
     * @param e
     *            Param&#232;tre d'&#233;v&#232;nements
     */
    public void mouseMoved(MouseEvent e) {
        // Hit test against the selection's pixel edges with a 5 px tolerance. For x1=100 and
        // x2=200: x=97 gives MOVELEFT, 203 gives MOVERIGHT, 150 gives TRANSLATE and 50 gives IDLE.
        // The left edge is tested first, so when the selection is under 10 px wide the overlapping
        // zones favor MOVELEFT.
        int x1 = timeToX(cursorComponent.getSelection().getBegin());
        int x2 = timeToX(cursorComponent.getSelection().getEnd());

        int deltaX = 5;

        DragState newState = DragState.IDLE;

        if (x1 - deltaX <= e.getX() && e.getX() <= x1 + deltaX) {
            newState = DragState.MOVELEFT;
        } else if (x2 - deltaX <= e.getX() && e.getX() <= x2 + deltaX) {
            newState = DragState.MOVERIGHT;
        } else if (x1 <= e.getX() && e.getX() <= x2) {
            newState = DragState.TRANSLATE;
        }

        // Swing sends mouseDragged rather than mouseMoved while a button is held, so the state
        // chosen here stays fixed for the whole drag.
        if (newState != state) {
            DragState oldState = state;
            state = newState;

            switch (state) {
            case IDLE:
                cursorComponent.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
                break;

            case MOVELEFT:
                cursorComponent.setCursor(Cursor.getPredefinedCursor(Cursor.W_RESIZE_CURSOR));
                break;

            case MOVERIGHT:
                cursorComponent.setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
                break;

            case TRANSLATE:
                cursorComponent.setCursor(Cursor.getPredefinedCursor(Cursor.MOVE_CURSOR));
                break;
            }

            // The XOR fades opacity only when crossing between IDLE and an active state, not when
            // switching from one edge or body zone to another.
            if ((newState == DragState.IDLE) ^ (oldState == DragState.IDLE)) {
                animateOpacity();
            }
        }
    }

    /**
     * Si l'&#233;tat n'est pas {@link BasicTimeCursorUI.DragState#IDLE}, on est
     * en train de draguer. Il est alors possible de traduire la s&#233;lection
     * ou d'en bouger le bord gauche ou droit.
     * 
     * @param e
     *            Param&#232;tre d'&#233;v&#232;nements
     */
    public void mouseDragged(MouseEvent e) {
        if (state != DragState.IDLE) {
            dragging = true;

            // Pixel travel since the anchor, turned into time by integer division first. With
            // duration 10000 and width 500 each pixel is 20, so dx = -3 gives -60.
            int x = e.getX() - lastMouseX;
            long timeX = (cursorComponent.getViewInterval().getDuration() / cursorComponent.getWidth()) * x;

            if (state == DragState.TRANSLATE) {
                // Moving left, the shift is the least negative of the request and the distances to
                // the total and view begins. With selection begin 1100, view begin 1000 and total
                // begin 0, a request of -300 gives max(-300, -1100, -100) = -100.
                if (timeX < 0) {
                    timeX = Math.max(
                            Math.max(timeX, cursorComponent.getTotalInterval().getBegin()
                                    - cursorComponent.getSelection().getBegin()),
                            cursorComponent.getViewInterval().getBegin() - cursorComponent.getSelection().getBegin());
                } else {
                    timeX = Math.min(Math.min(timeX,
                            (cursorComponent.getTotalInterval().getEnd() - cursorComponent.getSelection().getEnd())),
                            cursorComponent.getViewInterval().getEnd() - cursorComponent.getSelection().getEnd());
                }

                // The anchor moves only when a shift is applied; a fully blocked drag keeps the
                // old anchor, so the pixel delta keeps growing from it.
                if (timeX != 0) {
                    lastMouseX = e.getPoint().x;
                    cursorComponent.getSelection().shift(timeX);
                    cursorComponent.repaint();
                    // A null old value means the event is fired even though the selection object
                    // is the same instance.
                    cursorComponent.firePropertyChange("selection", null, cursorComponent.getSelection());
                }
            } else if (state == DragState.MOVELEFT) {
                long begin;

                // Extending leftward uses the same begin clamps as translation. The anchor is kept
                // at or right of x=0.
                if (timeX < 0) {
                    begin = Math.max(
                            Math.max(timeX, cursorComponent.getTotalInterval().getBegin()
                                    - cursorComponent.getSelection().getBegin()),
                            cursorComponent.getViewInterval().getBegin() - cursorComponent.getSelection().getBegin());
                    lastMouseX = Math.max(e.getPoint().x, 0);
                } else {
                    // Shrinking keeps at least the minimum duration: for selection 1000..3000 with
                    // minimum 500, a request of 1800 becomes min(1800, 1500) = 1500, new begin
                    // 2500. The anchor is capped at that edge's pixel so overshoot does not build
                    // up.
                    begin = Math.min(timeX, cursorComponent.getSelection().getDuration()
                            - cursorComponent.getMinimumDuration());
                    lastMouseX = Math.min(e.getPoint().x,
                            timeToX(cursorComponent.getSelection().getBegin() + begin));
                }

                if (begin != 0) {
                    cursorComponent.getSelection().setBegin(
                            cursorComponent.getSelection().getBegin() + begin);
                    cursorComponent.repaint();
                    cursorComponent.firePropertyChange("selection.begin", null, cursorComponent
                            .getSelection().getBegin());
                }
            } else if (state == DragState.MOVERIGHT) {
                long end;

                if (timeX < 0) {
                    // Shrinking from the right: for duration 2000 and minimum 500, a request of
                    // -1800 becomes max(-1800, -1500) = -1500. The anchor is held at or right of
                    // the new edge's pixel.
                    end = Math.max(timeX, cursorComponent.getMinimumDuration()
                            - cursorComponent.getSelection().getDuration());
                    lastMouseX = Math.max(e.getPoint().x,
                            timeToX(cursorComponent.getSelection().getEnd() + end));
                } else {
                    // Extending rightward is clamped to the total and view ends, and the anchor is
                    // kept at or left of the component width.
                    end = Math.min(Math.min(timeX,
                            cursorComponent.getTotalInterval().getEnd() - cursorComponent.getSelection().getEnd()),
                            cursorComponent.getViewInterval().getEnd() - cursorComponent.getSelection().getEnd());
                    lastMouseX = Math.min(e.getPoint().x, cursorComponent.getWidth());
                }

                if (end != 0) {
                    cursorComponent.getSelection().setEnd(cursorComponent.getSelection().getEnd() + end);
                    cursorComponent.repaint();
                    cursorComponent.firePropertyChange("selection.end", null, cursorComponent.getSelection()
                            .getEnd());
                }
            }
        }
    }

    /**
     * Recomputes `outOfView` from whether either selection edge lies beyond the margin bounds. It
     * then scrolls or widens the view only during a drag with an edge out.
     */
    public void mouseHold(MouseEvent e) {
        int x1 = timeToX(cursorComponent.getSelection().getBegin());
        int x2 = timeToX(cursorComponent.getSelection().getEnd());

        Rectangle boundsRect = getCursorBounds();

        boolean left = (x1 < boundsRect.x);
        boolean right = (x2 > (boundsRect.x + boundsRect.width));

        outOfView = (left || right);

        if (dragging && outOfView) {
            long delta = 0;

            if (state == DragState.TRANSLATE) {
                // When both edges overhang, the direction comes from pointer travel since the
                // anchor; with no travel both flags end false and nothing moves.
                if (left && right) {
                    int x = e.getPoint().x - lastMouseX;
                    left = (x < 0);
                    right = (x > 0);
                }

                if (left) {
                    // The overhang (negative here) plus pointer travel, converted to time and
                    // divided by 5. With x1=10, bounds.x=20, travel -5, duration 10000 and width
                    // 500: x=-15, 20 × -15 = -300, /5 = -60. The result is bounded so the view
                    // cannot pass the total begin.
                    int x = (x1 - boundsRect.x) + (e.getPoint().x - lastMouseX);
                    delta = Math.max(
                            (cursorComponent.getViewInterval().getDuration() / cursorComponent.getWidth() * x) / 5,
                            cursorComponent.getTotalInterval().getBegin() - cursorComponent.getViewInterval().getBegin());
                } else if (right) {
                    // Mirror of the left case, with positive overhang and the total end as the
                    // bound.
                    int x = (x2 - (boundsRect.x + boundsRect.width))
                            + (e.getPoint().x - lastMouseX);
                    delta = Math
                            .min((cursorComponent.getViewInterval().getDuration() / cursorComponent.getWidth() * x) / 5,
                                    cursorComponent.getTotalInterval().getEnd() - cursorComponent.getViewInterval().getEnd());
                }

                if (delta != 0) {
                    // Selection and view shift by the same amount, so the selection keeps its
                    // pixel position while the time under it scrolls.
                    cursorComponent.getSelection().shift(delta);
                    cursorComponent.getViewInterval().shift(delta);
                    cursorComponent.repaint();
                    cursorComponent.firePropertyChange("selection", null, cursorComponent.getSelection());
                }
            } else if (state == DragState.MOVELEFT) {
                if (left) {
                    int x = (x1 - boundsRect.x) + (e.getPoint().x - lastMouseX);
                    delta = Math.max(
                            (cursorComponent.getViewInterval().getDuration() / cursorComponent.getWidth() * x) / 5,
                            cursorComponent.getTotalInterval().getBegin() - cursorComponent.getViewInterval().getBegin());
                }

                if (delta != 0) {
                    // The view begin moves by delta times view duration over (view end minus
                    // selection begin), so the view grows a little faster than the edge. For view
                    // 0..1000 and selection begin 40, the ratio is 1000/960 ≈ 1.04, and delta -50
                    // moves the view begin to -52.
                    double ratio = (double) cursorComponent.getViewInterval().getDuration()
                            / (cursorComponent.getViewInterval().getEnd() - cursorComponent.getSelection().getBegin());

                    cursorComponent.getSelection().setBegin(cursorComponent.getSelection().getBegin() + delta);
                    cursorComponent.getViewInterval().setBegin(cursorComponent.getViewInterval().getBegin()
                            + (long) (delta * ratio));

                    cursorComponent.repaint();
                    cursorComponent.firePropertyChange("selection.begin", null, cursorComponent
                            .getSelection().getBegin());
                }
            } else if (state == DragState.MOVERIGHT) {
                if (right) {
                    int x = (x2 - (boundsRect.x + boundsRect.width))
                            + (e.getPoint().x - lastMouseX);
                    delta = Math
                            .min((cursorComponent.getViewInterval().getDuration() / cursorComponent.getWidth() * x) / 5,
                                    cursorComponent.getTotalInterval().getEnd() - cursorComponent.getViewInterval().getEnd());
                }

                if (delta != 0) {
                    // Mirror of the left case: the ratio is view duration over (selection end
                    // minus view begin), applied to the view end.
                    double ratio = (double) cursorComponent.getViewInterval().getDuration()
                            / (cursorComponent.getSelection().getEnd() - cursorComponent.getViewInterval().getBegin());

                    cursorComponent.getSelection().setEnd(cursorComponent.getSelection().getEnd() + delta);
                    cursorComponent.getViewInterval().setEnd(cursorComponent.getViewInterval().getEnd()
                            + (long) (delta * ratio));

                    cursorComponent.repaint();
                    cursorComponent.firePropertyChange("selection.end", null, cursorComponent.getSelection()
                            .getEnd());
                }
            }
        }
    }

    protected void animateOpacity() {
        // A running fade is aborted so two timelines never write opacity at once; the new one
        // starts from the current value, so a reversed fade continues smoothly.
        if (opacityTimeline != null) {
            opacityTimeline.abort();
        }

        opacityTimeline = new Timeline(this);
        opacityTimeline.addCallback(new SwingRepaintCallback(cursorComponent));
        // The target is chosen from the state at call time: idle or active opacity, reached in 200
        // ms with the spline ease, repainting each pulse.
        opacityTimeline.addPropertyToInterpolate("opacity", opacity,
                (state == DragState.IDLE) ? getIdleOpacity() : getActiveOpacity());

        opacityTimeline.setEase(ease);
        opacityTimeline.setDuration(200);
        opacityTimeline.play();
    }

    public void updateView(boolean animate) {
        DragState logicState = state;
        // Without animation, the translate case is skipped and the view is fitted or zoomed and
        // set at once.
        if (!animate) {
            logicState = DragState.IDLE;
        }

        TimeInterval insetInterval = getInsetInterval();

        // The out-of-view test uses the time margins from getInsetInterval, not the pixel bounds
        // used by mouseHold.
        boolean left = (cursorComponent.getSelection().getBegin() < insetInterval.getBegin());
        boolean right = (cursorComponent.getSelection().getEnd() > insetInterval.getEnd());

        TimeInterval intervalToInterpolate = null;

        // After a translate with exactly one side out, the view shifts so that edge lands on the
        // margin. For view 0..1000 (inset 50..950) and selection 900..980, delta = 30 and the view
        // becomes 30..1030, limited by the total interval.
        if ((logicState == DragState.TRANSLATE) && (left ^ right)) {
            long delta = 0;

            if (left) {
                delta = Math.max(cursorComponent.getSelection().getBegin() - insetInterval.getBegin(),
                        cursorComponent.getTotalInterval().getBegin() - cursorComponent.getViewInterval().getBegin());
            } else if (right) {
                delta = Math.min(cursorComponent.getSelection().getEnd() - insetInterval.getEnd(),
                        cursorComponent.getTotalInterval().getEnd() - cursorComponent.getViewInterval().getEnd());
            }

            intervalToInterpolate = cursorComponent.getViewInterval().clone();
            intervalToInterpolate.shift(delta);
        }

        if (logicState != DragState.TRANSLATE) {
            // Fitting one side is used when the selection is non-empty, the view is at most 10
            // times its duration, and not both sides are out; otherwise the else branch rebuilds
            // the view.
            if ((cursorComponent.getSelection().getDuration() > 0)
                    && ((cursorComponent.getViewInterval().getDuration() / cursorComponent.getSelection().getDuration()) <= 10)
                    && !(left && right)) {
                if (left) {
                    intervalToInterpolate = cursorComponent.getViewInterval().clone();
                    // Solves for the begin that puts the selection begin exactly on the new
                    // margin: begin = (sel.begin − m × view.end) / (1 − m). With m = 0.05, view
                    // end 1000 and selection begin 0: −50 / 0.95 → −52, then clamped to the total
                    // begin.
                    intervalToInterpolate
                            .setBegin((long) ((cursorComponent.getSelection().getBegin() - (cursorComponent
                            .getViewInterval().getEnd() * marginRatio)) / (1 - marginRatio)));

                    intervalToInterpolate.setBegin(Math.max(cursorComponent.getTotalInterval()
                            .getBegin(), intervalToInterpolate.getBegin()));
                } else if (right) {
                    intervalToInterpolate = cursorComponent.getViewInterval().clone();
                    // Same fit on the right: end = (sel.end − m × view.begin) / (1 − m), then
                    // clamped to the total end.
                    intervalToInterpolate
                            .setEnd((long) ((cursorComponent.getSelection().getEnd() - (cursorComponent.getViewInterval()
                            .getBegin() * marginRatio)) / (1 - marginRatio)));

                    intervalToInterpolate.setEnd(Math.min(cursorComponent.getTotalInterval().getEnd(),
                            intervalToInterpolate.getEnd()));
                }
            } else {
                // The view becomes the selection padded by its own duration on each side;
                // selection 400..500 gives 300..600, within the total begin and total end − 1.
                intervalToInterpolate = new TimeInterval();

                intervalToInterpolate.setBegin(Math.max(cursorComponent.getTotalInterval().getBegin(),
                        cursorComponent.getSelection().getBegin() - cursorComponent.getSelection().getDuration()));
                intervalToInterpolate.setEnd(Math.min(cursorComponent.getTotalInterval().getEnd() - 1,
                        cursorComponent.getSelection().getEnd() + cursorComponent.getSelection().getDuration()));
            }
        }

        // A null target means the view already fits and nothing changes.
        if (intervalToInterpolate != null) {
            if (!animate) {
                cursorComponent.setViewInterval(intervalToInterpolate);
                cursorComponent.repaint();
            } else {
                // The timeline drives the live view interval's begin and end setters over 500 ms
                // with a sine ease, so the view changes in place while repainting.
                Timeline viewTimeline = new Timeline(cursorComponent.getViewInterval());
                viewTimeline.addCallback(new SwingRepaintCallback(cursorComponent));
                viewTimeline.addPropertyToInterpolate("begin", cursorComponent.getViewInterval().getBegin(),
                        intervalToInterpolate.getBegin());
                viewTimeline.addPropertyToInterpolate("end", cursorComponent.getViewInterval().getEnd(),
                        intervalToInterpolate.getEnd());
                viewTimeline.setEase(new Sine());
                viewTimeline.setDuration(500);
                viewTimeline.play();
            }
        }
    }
}
