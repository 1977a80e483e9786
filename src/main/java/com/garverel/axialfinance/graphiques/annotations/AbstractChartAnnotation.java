package com.garverel.axialfinance.graphiques.annotations;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Paint;
import java.awt.Stroke;

import javax.swing.event.EventListenerList;

/**
 * An abstract class that defines attributes for chart annotations.
 */
public abstract class AbstractChartAnnotation implements Cloneable {

    /** The default visibility for labels (true). */
    public static final boolean DEFAULT_VISIBLE = true;

    /** The default font for labels. */
    public static final Font DEFAULT_FONT 
        = new Font("SansSerif", Font.PLAIN, 12);

    /** The default setting for 'outlined' (true). */
    public static final boolean DEFAULT_OUTLINED = true;

    /** The default stroke for labels (a solid 1 pixel line). */
    public static final Stroke DEFAULT_STROKE = new BasicStroke(1.0f);

    /** The default color for outlines and lines (gray). */
    public static final Paint DEFAULT_PAINT = Color.gray;
    
    /** The default offset. */
    public static final float DEFAULT_OFFSET = 0.0f;
    
    /** The default spacing (left and right padding for labels). */
    public static final float DEFAULT_SPACING = 2.0f;

    /** The label. */
    private String label;

    /** Whether or not the annotation is visible. */
    private boolean visible;

    /** The label font. */
    private Font font;

    /** The label color. */
    private transient Paint paint;

    /** The distance between the label and the bounding box. */
    private double margin;
    
    /** A flag that controls whether or not an outline is drawn. */
    private boolean outlined;
    
    /** The stroke used when shadowing is enabled. */
    private transient Stroke shadowStroke;
        
    /** The color used to draw the outline of the bounding box. */
    private transient Paint outlinePaint;
    
    /** A flag that controls whether or not shadow effects are drawn. */
    private boolean shadowed;
        
    /** The font used to display the (shadowed) label. */
    private Font shadowFont;

    /** The color used to display the shadowed label. */
    private transient Paint shadowPaint;
    
    /** A flag indicating whether or not anti-aliasing is used for drawing. */
    private boolean antiAliased;
    
    /** The offset between the 2D position and the bounding box. */
    private float offset;
    
    /** The spacing between the contents of the box and its borders. */
    private float spacing;
    
    /** The stroke used to draw the bounding box outline. */
    private transient Stroke outlineStroke;
    
    /** The paint used to fill the bounding box. */
    private transient Paint backgroundPaint;
    
    /** The rotation angle for the annotation (in radians). */
    private double rotation;
    
    /** Storage for registered listeners. */
    private transient EventListenerList listeners;
    
    /**
     * Creates a new instance.
     * 
     * @param label  the label.
     */
    protected AbstractChartAnnotation(String label) {
        // Only these fields get defaults. paint, outlinePaint, shadowStroke, shadowFont and
        // shadowPaint stay null, shadowed stays false and rotation stays 0, so their getters can
        // return null until a subclass sets them.
        this.label = label;
        this.visible = DEFAULT_VISIBLE;
        this.font = DEFAULT_FONT;
        this.margin = 0;
        // Same value as DEFAULT_OUTLINED, but written as a literal.
        this.outlined = true;
        this.antiAliased = true;
        this.outlineStroke = DEFAULT_STROKE;
        // The background defaults to the same gray as DEFAULT_PAINT, which is also documented as
        // the outline color.
        this.backgroundPaint = DEFAULT_PAINT;
        this.offset = DEFAULT_OFFSET;
        this.spacing = DEFAULT_SPACING;
        // A fresh listener list is made per instance. A shallow Object.clone() would share this
        // list between the copy and the original.
        this.listeners = new EventListenerList();
    }
    
    /**
     * Returns the visible flag.
     * 
     * @return The visible flag.
     */
    public boolean isVisible() {
        return this.visible;
    }

    /**
     * Returns the text for the annotation.
     * 
     * @return The text (possibly <code>null</code>).
     */
    public String getLabel() {
        return this.label;
    }

    /**
     * Returns the font used to display the text.
     * 
     * @return The font.
     */
    public Font getFont() {
        return this.font;
    }

    /**
     * Returns the paint used to display the text.
     * 
     * @return The paint.
     */
    public Paint getPaint() {
        // Null unless a subclass assigns it, since the constructor leaves it unset.
        return this.paint;
    }

    /**
     * Returns the outlined flag, which performs a similar role to the
     * shadowed flag and indicates whether an outline effect is drawn for the
     * label.
     *
     * @return A boolean.
     *
     * @see #isShadowed()
     */
    public boolean isOutlined() {
        return this.outlined;
    }

    /**
     * Returns the paint used to outline the bounding rectangle for the label.
     *
     * @return The outline paint.
     *
     * @see #getPaint()
     */
    public Paint getOutlinePaint() {
        // Null until set; the constructor does not initialize it.
        return this.outlinePaint;
    }

    /**
     * Returns the stroke used when shadowing is enabled.
     *
     * @return The shadow stroke.
     */
    public Stroke getShadowStroke() {
        // Null until set; the constructor does not initialize it.
        return this.shadowStroke;
    }

    /**
     * Returns the shadowed flag, which is used to indicate whether or not the
     * text for the annotation is drawn in shadowed form.
     *
     * @return The shadowed flag.
     *
     * @see #isOutlined()
     */
    public boolean isShadowed() {
        return this.shadowed;
    }

    /**
     * Returns the font used to draw the text when shadowing is enabled.
     *
     * @return The font.
     */
    public Font getShadowFont() {
        // Null until set; the constructor does not initialize it.
        return this.shadowFont;
    }

    /**
     * Returns the paint used to draw the text when shadowing is enabled.
     *
     * @return The paint.
     */
    public Paint getShadowPaint() {
        // Null until set; the constructor does not initialize it.
        return this.shadowPaint;
    }   
    
    /**
     * Returns the anti-alias value.
     * @return <code>true</code> for drawing anti-aliased annotations.
     */
    public boolean isAntiAliased() {
        return this.antiAliased;
    }
    
    /**
     * Returns the offset.
     * 
     * @return The offset.
     */
    public float getOffset() {
        return this.offset;
    }
    
    /**
     * Returns the spacing between the bounding box and the text.
     * 
     * @return The spacing between the bounding box and the text.
     */
    public float getSpacing() {
        return this.spacing;
    }
    
    /**
     * Returns the stroke used to draw the outline of the bounding rectangle.
     * 
     * @return The stroke used to draw the outline of the bounding rectangle.
     */
    public Stroke getOutlineStroke() {
        return this.outlineStroke;    
    }
    
    /**
     * Returns the background paint, which defaults to 
     * {@link #DEFAULT_PAINT}.
     * 
     * @return The background paint.
     */
    public Paint getBackgroundPaint() {
        return this.backgroundPaint;        
    }

    /**
     * Returns the rotation angle for the annotation text in radians.
     * 
     * @return The rotation angle for the annotation text in radians.
     */
    public double getRotation() {
        // Zero unless setRotation has been called.
        return this.rotation;
    }
    
    /**
     * Sets the rotation angle for the annotation text in radians.
     * 
     * @param rotation  the rotation angle (in radians).
     */
    public void setRotation(double rotation) {
        // Any double is stored as given, with no range check or normalization.
        this.rotation = rotation;
    }
    
    abstract public void draw();
    
}
