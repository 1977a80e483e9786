package com.garverel.axialfinance.graphiques.timecursor;

import java.util.TimeZone;
import java.util.function.LongUnaryOperator;
import java.util.function.Supplier;

import javax.swing.JComponent;

/**
 * Barre du curseur de dates sous le graphe. Elle montre une plage de temps
 * (la vue) comprise dans l'intervalle total des donn&#233;es, et la
 * s&#233;lection, la p&#233;riode affich&#233;e par le graphe, que
 * l'utilisateur d&#233;place ou redimensionne &#224; la souris. Les
 * changements sont annonc&#233;s par les propri&#233;t&#233;s "selection",
 * "selection.begin" et "selection.end". Les temps sont en unit&#233;s de
 * {@link DateConversions}.
 */
public class TimeCursorComponent extends JComponent {

    /**
     * One day in milliseconds: the default step and the initial range.
     */
    private static final long ONE_DAY = 86400000L;

    /** Plage montr&#233;e par la barre. */
    private TimeInterval viewInterval;

    /** P&#233;riode affich&#233;e par le graphe. */
    private TimeInterval selection;

    /** Bornes des donn&#233;es. */
    private TimeInterval totalInterval;

    /** Intervalles donn&#233;s par le graphe, appliqu&#233;s par {@link #apply()}. */
    private TimeInterval window;
    private TimeInterval preview;
    private TimeInterval data;

    /** Pas d'une barre, en millisecondes. */
    private long step = ONE_DAY;

    /** En barres (dates) ou en tick par tick (indices). */
    private boolean barMode = true;

    /** Heure des barres du graphe d'un temps du curseur, tous deux en millisecondes. */
    private LongUnaryOperator barTime = LongUnaryOperator.identity();

    /** Fuseau d'affichage des heures du graphe. */
    private Supplier<TimeZone> timeZone = TimeZone::getDefault;

    public TimeCursorComponent() {
        // Until the graph gives its intervals, bounds, view and selection cover the last day.
        long end = DateConversions.fromMillis(System.currentTimeMillis());
        totalInterval = new TimeInterval(end - DateConversions.fromMillis(ONE_DAY), end);
        viewInterval = totalInterval.clone();
        selection = totalInterval.clone();
        updateUI();
    }

    @Override
    public void updateUI() {
        // The same UI whatever the look and feel.
        setUI(new BasicTimeCursorUI());
    }

    public TimeInterval getViewInterval() {
        return viewInterval;
    }

    /**
     * Change la plage montr&#233;e par la barre. C'est aussi la p&#233;riode
     * du graphe que {@link #apply()} fera s&#233;lection.
     */
    public void setViewInterval(TimeInterval interval) {
        viewInterval = interval.clone();
        // window becomes the selection at the next apply(); the bar shows the new range at once.
        window = interval.clone();
    }

    /** @param interval La plage que la barre montrera apr&#232;s {@link #apply()} */
    public void setPreviewInterval(TimeInterval interval) {
        // null lets apply() keep the current view.
        preview = interval == null ? null : interval.clone();
    }

    /** @param interval Les bornes des donn&#233;es, appliqu&#233;es par {@link #apply()} */
    public void setDataInterval(TimeInterval interval) {
        data = interval == null ? null : interval.clone();
    }

    public TimeInterval getSelection() {
        return selection;
    }

    public TimeInterval getTotalInterval() {
        return totalInterval;
    }

    /** @return La plage montr&#233;e par la barre */
    public TimeInterval getCurrentInterval() {
        return viewInterval;
    }

    /** @param stepMillis Le pas d'une barre, en millisecondes */
    public void setStep(long stepMillis) {
        step = stepMillis;
    }

    public void setBarMode(boolean barMode) {
        this.barMode = barMode;
    }

    /** @return La dur&#233;e minimale de la s&#233;lection : un pas */
    public long getMinimumDuration() {
        // Converted to cursor units; one day until setStep is called.
        return DateConversions.fromMillis(step);
    }

    public LongUnaryOperator getBarTime() {
        return barTime;
    }

    /** @param barTime L'heure des barres du graphe d'un temps du curseur, tous deux en millisecondes */
    public void setBarTime(LongUnaryOperator barTime) {
        this.barTime = barTime;
    }

    public Supplier<TimeZone> getTimeZone() {
        return timeZone;
    }

    public void setTimeZone(Supplier<TimeZone> timeZone) {
        this.timeZone = timeZone;
    }

    /** @return Les dates ne s'affichent qu'en barres, le tick par tick compte des indices */
    public boolean isAxisVisible() {
        return barMode;
    }

    /**
     * Applique les intervalles donn&#233;s par le graphe : ses donn&#233;es
     * deviennent les bornes, sa p&#233;riode la s&#233;lection, et sa preview
     * la plage montr&#233;e, &#233;largie pour contenir la s&#233;lection.
     */
    public void apply() {
        // Order matters: the selection is set first, the view widened to contain it, then the
        // bounds widened to contain the view. data, window and preview are not cleared, so a later
        // apply() uses them again.
        if (data != null) {
            totalInterval = data.clone();
        }
        if (window != null) {
            selection = window.clone();
        }
        // Example: selection [10, 20] and preview [12, 30] give the view [10, 30]; bounds [0, 25]
        // then grow to [0, 30].
        TimeInterval view = (preview != null) ? preview.clone() : viewInterval.clone();
        view.setBegin(Math.min(view.getBegin(), selection.getBegin()));
        view.setEnd(Math.max(view.getEnd(), selection.getEnd()));
        // totalInterval is widened in place.
        totalInterval.setBegin(Math.min(totalInterval.getBegin(), view.getBegin()));
        totalInterval.setEnd(Math.max(totalInterval.getEnd(), view.getEnd()));
        viewInterval = view;
        repaint();
    }

    /** Rendu public pour que l'UI annonce les changements de s&#233;lection. */
    @Override
    public void firePropertyChange(String propertyName, Object oldValue, Object newValue) {
        super.firePropertyChange(propertyName, oldValue, newValue);
    }
}
