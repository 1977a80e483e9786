package com.garverel.axialfinance.graphiques.annotations;

import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Shape;
import java.awt.geom.Rectangle2D;
import java.util.List;

/**
 * Une axe sur lequel des valeurs sont mesurées.
 */
public abstract class ValueAxis extends AbstractChartAnnotation implements Cloneable {

    /**
     * La valeur par défaut de l' <code>ChartDataKey</code>  utilisée pour décrire la plage de l'axe.
     */
    public static final ChartDataKey DEFAULT_RANGE = new ChartDataKey(0.0D, 1.0D);

    /**
     * Une valeur par défaut indiquant si l'axe doit s'adapter automatiquement ou non, quand un dataset change.
     */
    public static final boolean DEFAULT_AUTO_RANGE = true;

    /**
     * Une valeur par défaut indiquant si les valeurs doivent être inversées s'elles sont projetées sur l'axe.
     */
    public static final boolean DEFAULT_INVERTED = false;
    /**
     * Taille minimale par défaut de la plage en ajustage automatique.
     */
    public static final double EPSILON = 1E-8D;
    /**
     * Un pourcentage de marge à ajouter au dessus du maximum de l'intervalle (0.05 signifie ajouter 5%).
     */
    public static final double DEFAULT_UPPER_MARGIN = 0.05D;
    /**
     * Un pourcentage de marge à ajouter en dessous du minimum de l'intervalle (0.05 signifie ajouter 5%).
     */
    public static final double DEFAULT_LOWER_MARGIN = 0.05D;
    /**
     * A percentage for adding an additional margin to the
     * axis' auto-range setting.
     */
    public static final double DEFAULT_AUTO_RANGE_OFFSET = 0D;
    public static final double DEFAULT_SCALE = 1D;
    public static final boolean DEFAULT_VISIBLE_LINE = true;
    public static final int DEFAULT_ITERATION_LIMIT = 500;
    private ChartDataKey range;
    private boolean autoRange;
    private double autoRangeMinimumSize;
    private double upperMargin;
    private double lowerMargin;
    private double autoRangeOffset;
    private Rectangle2D dataArea;
    private Plot plot;
    private int labelIndex;
    private boolean visibleLine;
    private boolean reversed;
    private boolean inverted;
    private boolean visible2;
    private boolean tickMarksInside;
    /**
     * Transient, so these shapes are not written by default Java serialization.
     */
    private transient Shape arrowUp;
    private transient Shape arrowDown;
    private transient Shape arrowLeft;
    private transient Shape arrowRight;
    private AxisParent parent;

    /**
     * Only the label is set here. Every field keeps its Java default, so range and the arrow
     * shapes are null, autoRange is false and both margins are 0.
     */
    protected ValueAxis(String label) {
        super(label);
    }

    /**
     * Applies the DEFAULT_ constants and EPSILON as minimum size before building the four arrow
     * shapes.
     */
    protected ValueAxis(String label, AxisParent parent) {
        super(label);

        this.inverted = DEFAULT_INVERTED;
        this.visible2 = false;
        this.range = DEFAULT_RANGE;
        this.autoRange = DEFAULT_AUTO_RANGE;
        this.tickMarksInside = false;
        this.autoRangeMinimumSize = ValueAxis.EPSILON;
        this.upperMargin = ValueAxis.DEFAULT_UPPER_MARGIN;
        this.lowerMargin = ValueAxis.DEFAULT_LOWER_MARGIN;
        this.autoRangeOffset = ValueAxis.DEFAULT_AUTO_RANGE_OFFSET;
        this.visibleLine = ValueAxis.DEFAULT_VISIBLE_LINE;

        this.parent = parent;

        // Each arrow is a triangle with its tip at the origin and a base 4 units wide, 2 units
        // behind the tip. Java2D y grows downward, so a base at y = 2 makes this arrow point up.
        Polygon arrow = new Polygon();
        arrow.addPoint(0, 0);
        arrow.addPoint(-2, 2);
        arrow.addPoint(2, 2);
        this.arrowUp = arrow;

        arrow = new Polygon();
        arrow.addPoint(0, 0);
        arrow.addPoint(-2, -2);
        arrow.addPoint(2, -2);
        this.arrowDown = arrow;

        arrow = new Polygon();
        arrow.addPoint(0, 0);
        arrow.addPoint(2, -2);
        arrow.addPoint(2, 2);
        this.arrowLeft = arrow;

        arrow = new Polygon();
        arrow.addPoint(0, 0);
        arrow.addPoint(-2, -2);
        arrow.addPoint(-2, 2);
        this.arrowRight = arrow;

        reversed = false;
    }

    public boolean isReversed() {
        return reversed;
    }

    public void setReversed(boolean reversed) {
        if (this.reversed != reversed) {
            this.reversed = reversed;

        }
    }

    public boolean isInverted() {
        return inverted;
    }

    /**
     * Détermine si les valeurs pour cet axe doivent être inversées.
     *
     * @param flag drapeau indiquant l'état d'inversion.
     * @see #isInverted()
     */
    public void setInverted(boolean flag) {
        this.inverted = flag;

    }

    public boolean isVisible2() {
        return visible2;
    }


    /**
     * Sets the flag read by isVisible2().
     */
    public void setVisible(boolean visible) {
        this.visible2 = visible;

    }

    public Shape getArrowUp() {
        return arrowUp;
    }

    /**
     * Null is rejected, so an axis built with the two-argument constructor never hands back a null
     * arrow.
     */
    public void setArrowUp(Shape arrow) {
        if (arrow == null) {
            throw new IllegalArgumentException("Null 'arrow' argument.");
        }
        this.arrowUp = arrow;
    }

    public Shape getArrowDown() {
        return arrowDown;
    }


    public void setArrowDown(Shape arrow) {
        if (arrow == null) {
            throw new IllegalArgumentException("Null 'arrow' argument.");
        }
        this.arrowDown = arrow;
    }

    public Shape getArrowRight() {
        return arrowRight;
    }


    public void setArrowRight(Shape arrow) {
        if (arrow == null) {
            throw new IllegalArgumentException("Null 'arrow' argument.");
        }
        this.arrowRight = arrow;
    }

    public Shape getArrowLeft() {
        return arrowLeft;
    }

    public void setArrowLeft(Shape arrow) {
        if (arrow == null) {
            throw new IllegalArgumentException("Null 'arrow' argument.");
        }
        this.arrowLeft = arrow;
    }

    /**
     * Retourne un drapeau determinant si les marque sont dessinées à l'intérieur ou à l'extérieur de l'axe.
     *
     * @return <code>true</code> si les marques sont dessinées à l'intérieur de l'axe, <code>false</code>
     * si les marques sont dessinées à l'extérieur.
     */
    public boolean isTickMarksInside() {
        return this.tickMarksInside;
    }

    /**
     * Définir le drapeau qui détermine si les marques sont dessinées dans l'intérieur ou l'extérieur de l'axe de données.
     *
     * @param flag flag a <code>true</code>  pour des marque à l'intérieur,  <code>false</code> pour des marques à l'extérieur.
     */
    public void setTickMarksInside(boolean flag) {
        if (this.tickMarksInside != flag) {
            this.tickMarksInside = flag;

        }
    }

    /**
     * Renvoie l'indicateur d'ajustage automatique de l'étendue de l'axe.
     *
     * @return <code>true</code>  si l'étendue est adaptée automatiquement pour matcher les données, <code>false</code>.
     * @see #setAutoRange(boolean)
     * @see #setRange(ChartDataKey)
     */
    public boolean isAutoRange() {
        return autoRange;
    }

    /**
     * Lance l'ajustage automatique de l'étendue de l'axe.
     *
     * @param auto activer l'ajustage automatique
     */
    public void setAutoRange(boolean auto) {
        setAutoRange(auto, true);
    }

    /**
     * Lance ou stoppe l'ajustage automatique de l'axe.
     *
     * @param auto   activer l'ajustage automatique
     */
    protected void setAutoRange(boolean auto, boolean notify) {
        if (autoRange != auto) {
            autoRange = auto;
            if (autoRange) {
                autoAdjustRange();
            }

        }
    }

    public double getAutoRangeMinimumSize() {
        return autoRangeMinimumSize;
    }

    public void setAutoRangeMinimumSize(double size) {
        setAutoRangeMinimumSize(size, true);
    }

    public void setAutoRangeMinimumSize(double size, boolean notify) {
        // Size must be strictly positive, and zero or a negative value throws. The range is
        // recomputed only when the size really changes and auto-range is on.
        if (size <= 0.0D) {
            throw new IllegalArgumentException("NumberAxis.setAutoRangeMinimumSize(double): must be > 0.0.");
        }
        if (autoRangeMinimumSize != size) {
            autoRangeMinimumSize = size;
            if (autoRange) {
                autoAdjustRange();
            }

        }
    }

    /**
     * Retourne la taille de marge à placer au dessus de la valeur maximale de la plage (en pourcentage de la taille de plage).
     *
     * @return La taille de la marge.
     * @see #setUpperMargin(double)
     */
    public double getUpperMargin() {
        return this.upperMargin;
    }

    /**
     * Définir la marge supérieure pour cet axe.
     * La marge est spécifié comme un pourcentage de la plage d'axe .
     * Des valeurs par défaut pour 0,05 (5%).
     *
     * @param margin la marge.
     * @see #getUpperMargin()
     */
    public void setUpperMargin(double margin) {
        this.upperMargin = margin;

        // With auto-range on, the range is recomputed even if the margin did not change.
        if (isAutoRange()) {
            autoAdjustRange();
        }
    }

    /**
     * Retourne la taille de marge à placer en dessous de la valeur minimale de la plage (en pourcentage de la taille de plage).
     *
     * @return La taille de la marge.
     * @see #setLowerMargin(double)
     */
    public double getLowerMargin() {
        return this.lowerMargin;
    }

    /**
     * Définir la marge d'affichage inférieure pour cet axe. La marge est spécifié
     * comme un pourcentage de la plage d'axe.
     * Des valeurs par défaut pour 0,05 (5%).
     *
     * @param margin la marge.
     * @see #getLowerMargin()
     */
    public void setLowerMargin(double margin) {
        this.lowerMargin = margin;

        // Same as the upper margin: the range is recomputed whenever auto-range is on.
        if (isAutoRange()) {
            autoAdjustRange();
        }
    }

    public double getAutoRangeOffset() {
        return autoRangeOffset;
    }

    public void setAutoRangeOffset(double offset) {
        this.autoRangeOffset = offset;
        if (isAutoRange()) {
            autoAdjustRange();
        }
    }

    public double getLowerBound() {
        return this.range.d();
    }

    /**
     * Keeps the current upper bound when lower is below it. Otherwise the range becomes one unit
     * wide starting at lower, e.g. range 0..10 with lower 12 gives 12..13. Either way setRange
     * turns auto-range off.
     */
    public void setLowerBound(double lower) {
        if (this.range.c() > lower) {
            setRange(new ChartDataKey(lower, this.range.c()));
        } else {
            setRange(new ChartDataKey(lower, lower + 1D));
        }
    }

    public double getUpperBound() {
        return this.range.c();
    }

    /**
     * Mirror of setLowerBound: an upper not above the lower bound gives a one-unit range ending at
     * upper, e.g. lower 5 with upper 3 gives 2..3.
     */
    public void setUpperBound(double upper) {
        if (this.range.d() < upper) {
            setRange(new ChartDataKey(this.range.d(), upper));
        } else {
            setRange(upper - 1D, upper);
        }
    }

    public ChartDataKey getRange() {
        return this.range;
    }

    /**
     * Définir l'intervalle des valeurs que couvre l'axe.
     * L'ajustage automatique de la plage est désactivé.
     *
     * @param range la nouvelle plage autorisée pour l'axe (<code>null</code> pas autorisée).
     * @see #getRange()
     */
    public void setRange(ChartDataKey range) {
        setRange(range, true, true);
    }

    public void setRange(ChartDataKey range,
                         boolean turnOffAutoRange,
                         boolean notify) {

        // The range is stored as given, with no check on its order and no recomputation. With
        // turnOffAutoRange false, a later autoAdjustRange call can replace it. notify is not read.
        if (range == null) {
            throw new IllegalArgumentException("Null 'range' argument.");
        }
        if (turnOffAutoRange) {
            this.autoRange = false;
        }
        this.range = range;

    }

    public void setRange(double lower, double upper) {
        setRange(new ChartDataKey(lower, upper));
    }

    public void setRangeWithMargins(ChartDataKey range) {
        setRangeWithMargins(range, true, true);
    }

    public void setRangeWithMargins(ChartDataKey range,
                                    boolean turnOffAutoRange,
                                    boolean notify) {

        if (range == null) {
            throw new IllegalArgumentException("Null 'range' argument.");
        }
        // Margins are passed upper first, then lower.
        setRange(ChartDataKey.b(range, getUpperMargin(), getLowerMargin()), turnOffAutoRange, notify);
    }

    public void setRangeWithMargins(double lower, double upper) {
        setRangeWithMargins(new ChartDataKey(lower, upper));
    }

    public void setCenteredRange(double value, double length) {
        // Centres the range on value, e.g. value 10 and length 4 give 8..12. Auto-range is turned
        // off through setRange.
        setRange(new ChartDataKey(value - length / 2D, value + length / 2D));
    }

    public Rectangle2D getDataArea() {
        return dataArea;
    }

    public void setDataArea(Rectangle2D dataArea) {
        this.dataArea = dataArea;
    }

    public Plot getPlot() {
        return plot;
    }

    public void setPlot(Plot plot) {
        this.plot = plot;
    }

    public boolean isVisibleLine() {
        return visibleLine;
    }

    public void setVisibleLine(boolean visibleLine) {
        setVisibleLine(visibleLine, true);
    }

    public void setVisibleLine(boolean visibleLine, boolean notify) {
        if (this.visibleLine != visibleLine) {
            this.visibleLine = visibleLine;
        }
    }

    public abstract double java2DToValue(double java2D, Rectangle2D dataArea, Plot plot);

    public abstract double lengthToValue(double length);

    /**
     * Convertit la longueur de cet axe (mesurée en points 2-D) en une longueur mesurée sur l'axe en
     * utilisant le data area spécifié.
     *
     * @param java2DLength la longueur mesurée en  points 2-D.
     * @param dataArea la zone d'espace où les données sont dessinées.
     * @return La valeur correspondante par rapport à l'axe.
     *
     */
    public double translateValueLength(double java2DLength, Rectangle2D dataArea, Plot plot) {
        // Converts positions 0 and java2DLength and takes the absolute difference, so the result
        // does not depend on axis direction. E.g. if 0 maps to 100 and 50 maps to 75, the length
        // is 25.
        double zero = java2DToValue(0.0D, dataArea, plot);
        double x = java2DToValue(java2DLength, dataArea, plot);
        return Math.abs(x - zero);
    }


    public abstract void setRangeInternal(ChartDataKey range);

    public abstract void setAutoRangeInternal(boolean flag);

    public abstract List<TextAnnotation> generateTicks(Graphics2D g2,
                                                       Rectangle2D drawArea,
                                                       Plot plot);

    public abstract double valueToJava2D(double value,
                                         Rectangle2D area,
                                         Plot plot);


    public abstract void autoAdjustRange();

    /**
     * Retourne l'index utilisé pour le libellé de l'axe.
     */
    protected int getLabelIndex() {
        return labelIndex;
    }

    /**
     * Définir l'index utilisé pour le libellé de l'axe.
     *
     * @param labelIndex Index du label.
     */
    protected void setLabelIndex(int labelIndex) {
        this.labelIndex = labelIndex;
    }

    /**
     * Détermine si cet <code>Object</code> est l'égal d'un autre.
     *
     * @param obj examiner l'objet pour l'égalité.
     * @return <code>true</code> si l'objet semble égal ou <code>false</code> sinon.
     */
    public boolean equals(Object obj) {
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof ValueAxis)) {
            return false;
        }
        if (!super.equals(obj)) {
            return false;
        }
        ValueAxis that = (ValueAxis) obj;

        // Only flags, margins, minimum size and offset are compared. Range, data area, plot,
        // parent, label index and arrow shapes play no part in equality.
        if (this.inverted != that.inverted) {
            return false;
        }
        if (this.visible2 != that.visible2) {
            return false;
        }
        if (this.tickMarksInside != that.tickMarksInside) {
            return false;
        }
        if (this.autoRange != that.autoRange) {
            return false;
        }
        if (this.autoRangeMinimumSize != that.autoRangeMinimumSize) {
            return false;
        }
        if (this.lowerMargin != that.lowerMargin) {
            return false;
        }
        if (this.upperMargin != that.upperMargin) {
            return false;
        }
        if (this.autoRangeOffset != that.autoRangeOffset) {
            return false;
        }
        if (this.visibleLine != that.visibleLine) {
            return false;
        }
        if (reversed != that.reversed) {
            return false;
        }
        return true;
    }

    public Object clone() throws CloneNotSupportedException {
        // Only super.clone() is called, and this class adds no deeper copy of range, plot, parent,
        // data area or arrow shapes.
        ValueAxis clone = (ValueAxis) super.clone();

        return clone;
    }

    public AxisParent getParent() {
        return parent;
    }

    public void setParent(AxisParent parent) {
        this.parent = parent;
    }

}
