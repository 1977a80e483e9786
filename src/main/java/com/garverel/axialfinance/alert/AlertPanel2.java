/*
 * Swing panel that edits the alert linked to a chart object: the alert is found through the
 * object's alert number, then a value field, a periodicity combo, a NotificationPanel and a
 * NotifyModePanel are laid out for it. Every change, whether to the value, notifications or
 * detection mode, ends in saveAndNotify, which persists through AlertManager.updateAlert and asks
 * the stock's charts to repaint. updateAlert fires onAlertSelected on each listener, which the
 * value field uses to refresh its text; the field unregisters itself once it is no longer
 * displayable. Price and indicator edits also move the first point of the alert's chart object.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.NotificationSettings;
import com.garverel.axialfinance.commons.NotificationType2;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.graphiques.chart.GraphicCache;
import com.garverel.axialfinance.graphiques.commons.GraphPanel;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.axialfinance.graphiques.commons.PointObjet;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

/**
 * Panneau d'édition d'une alerte sur prix ou volume
 */
public class AlertPanel2 extends GraphPanel implements ActionListener {
    /**
     * Null when no alert has the object's alert number; the panel then stays empty.
     */
    private Alert alert;

    // Sous-panneaux
    private NotificationPanel notifPanel;
    private NotifyModePanel detectionPanel;

    public AlertPanel2(ObjetGraphique objet) {
        super(objet);

        setOpaque(false);

        setLayout(new MigLayout("wrap 1"));

        // Créé les sous-panneaux
        notifPanel = new NotificationPanel(true);
        notifPanel.setListener(this);

        detectionPanel = new NotifyModePanel();
        // Reads the alert field when the event fires, not when the listener is registered.
        detectionPanel.addPropertyChangeListener("detection", e -> {
            alert.setNotifyMode(detectionPanel.getMode());
            saveAndNotify();
        });

        alert = AlertManager.getInstance().getAlertById(objet.getAlertRealTime());

        if (alert != null) {
            showAlert(alert);
        }
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Saves first; on a sound selection change the feed's calendar is then recomputed from the
        // alert and pushed back to the notification panel.
        saveAndNotify();

        if ("sound.selection.updated".equals(event.getActionCommand()) && alert != null) {
            NotificationSettings note = alert.getFeed();

            note.setCalendar(NotificationType2.fromAlert(alert));
            notifPanel.setSetting(note);
        }
    }

    private void showAlert(Alert alert) {
        // The panel is rebuilt from scratch on each call, so components from an earlier alert are
        // dropped.
        removeAll();

        if (alert != null) {
            notifPanel.setSetting(alert.getFeed());


            add(new JLabel(Messages.getLocalizedString("lib.alert.selected") + " :"), "wrap");

            // Panneau de niveau prix/volume/varprix
            if (alert.getAlertType() == Alert.AlertType.PRICE_CROSS ||
                    alert.getAlertType() == Alert.AlertType.PRICE_REACH ||
                    alert.getAlertType() == Alert.AlertType.ASK_REACH ||
                    alert.getAlertType() == Alert.AlertType.BID_REACH ||
                    alert.getAlertType() == Alert.AlertType.INDIC_SECOND) {
                // split 4 keeps this label, the value field, the visibility label and the
                // periodicity combo on one layout row.
                add(new JLabel(describeAlertType(alert)), "gapleft 10, split 4");

                AlertValueField t = new AlertValueField(alert);
                fillFieldText(t, alert);
                add(t, "gapleft 10");

                add(new JLabel(Messages.getLocalizedString("lib.graphe.visible")), "gapleft 20");

                JComboBox<Periodicite> cb = createPeriodicityBox(alert);
                add(cb, "gapleft 1u");
            }

            add(new JLabel(Messages.getLocalizedString("lib.alert.notif") + " :"), "gaptop 1u");
            add(notifPanel);
            add(new JLabel(Messages.getLocalizedString("lib.alert.send") + " :"), "gaptop 1u");
            detectionPanel.setMode(alert.getNotifyMode());
            add(detectionPanel);
        }

        revalidate();
        repaint();
    }

    /**
     * Types with their own label use it; threshold types append a greater-or-equal sign; signal,
     * rule and indicator alerts add their name or code; unknown types show "?".
     */
    private String describeAlertType(Alert a) {
        switch (a.getAlertType()) {
            case PRICE_CROSS:
            case PRICE_REACH:
            case ASK_REACH:
            case BID_REACH:
            case RES_SUP:
                return a.getAlertType().label();

            case VOLUME:
                return Messages.getLocalizedString("word.volume") + " \u2265";

            case VAR_PRIX_ClOSE:
                return Messages.getLocalizedString("lib.var.abs.veille") + " \u2265";

            case VAR_PRIX_OPEN:
                return Messages.getLocalizedString("lib.var.abs.open") + " \u2265";

            case SIGNAL:
                return Messages.getLocalizedString("word.signal") + " : " + a.getSignal().getName();

            case REGLE:
                return Messages.getLocalizedString("word.rule") + " : " + a.getRule().getName();

            case INDIC_SECOND:
                return Messages.getLocalizedString("word.indic") + " " + ((IndicatorAlert) a).getIndicatorCode();

            default:
                return "?";
        }
    }

    /**
     * Unique zone d'information du panneau
     */
    private class AlertValueField extends JTextField implements AlertListener {
        public AlertValueField(Alert a) {
            setHorizontalAlignment(SwingConstants.RIGHT);
            setColumns(7);

            addFocusListener(new SelectAllOnFocus());
            // The value is applied both on focus loss and on Enter, so one edit can be saved
            // twice.
            addFocusListener(new ActionFocusListener(e -> applyFieldValue(this, a)));
            addActionListener(e -> applyFieldValue(this, a));

            // surveille les mises à jour des alertes
            AlertManager.getInstance().addListener(this);
            // Unregisters on becoming non-displayable so the singleton manager does not keep the
            // field alive.
            addHierarchyListener(e -> {
                if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0 && !isDisplayable()) {
                    // s'enlève quand le composant est détruit
                    AlertManager.getInstance().removeListener(this);
                }
            });
        }

        public double getValue() {
            return NumberParser.parseDouble(getText());
        }

        /**
         * Compares with the panel's alert by identity and defers the refresh to the Swing event
         * thread, since updateAlert may be called from elsewhere.
         */
        @Override
        public void onAlertSelected(Alert a) {
            if (a == alert) {
                // met à jour la zone d'info
                SwingUtilities.invokeLater(() -> fillFieldText(this, a));
            }
        }
    }

    private void fillFieldText(AlertValueField field, Alert a) {
        try {
            switch (a.getAlertType()) {
                case PRICE_REACH:
                case PRICE_CROSS:
                case ASK_REACH:
                case BID_REACH:
                    // The value is parsed back from formatValue and reformatted with the stock's
                    // own price format.
                    double price = NumberParser.parseDouble(a.formatValue());
                    field.setText(PriceFormats.formatForPrice(a.getStock(), price).format(price));
                    break;

                case VOLUME:
                case INDIC_SECOND:
                    field.setText(a.formatValue());
                    break;

                case VAR_PRIX_ClOSE:
                case VAR_PRIX_OPEN:
                    // Ratios are shown as percentages: a stored 0.0125 is displayed from 1.25.
                    field.setText(PriceFormats.getPercentUpToTwoDecimals().format(100.0 * a.getPrice()));
                    break;

                default:
                    break;
            }
        } catch (Exception e) {
            // Any failure, such as an unparsable value, shows "0" instead of leaving the old text.
            field.setText("0");
        }
    }

    /**
     * Reformats the typed text, writes the parsed value into the alert, then saves; the reverse of
     * fillFieldText.
     */
    private void applyFieldValue(AlertValueField field, Alert a) {
        switch (a.getAlertType()) {
            case PRICE_REACH:
            case PRICE_CROSS:
            case ASK_REACH:
            case BID_REACH:
                double price = NumberParser.parseDouble(field.getText());
                field.setText(PriceFormats.formatForPrice(a.getStock(), price).format(price));

                ((PriceAlert) a).setHorizontalLevel(field.getValue());

                // Moves the linked chart object's point to the new level before the repaint.
                updateGraphicPoint(a);
                break;

            case VOLUME:
                field.setText(PriceFormats.getInteger().format(NumberParser.parseDouble(field.getText())));

                ((VolumeAlert) a).setVolumeLevel(field.getValue());
                break;

            case VAR_PRIX_ClOSE:
            case VAR_PRIX_OPEN:
                field.setText(PriceFormats.getPercentUpToTwoDecimals().format(NumberParser.parseDouble(field.getText())));

                ((AbstractThresholdAlert) a).setThreshold(field.getValue() / 100.);
                break;

            case INDIC_SECOND:
                field.setText(PriceFormats.getUpToFiveDecimals().format(NumberParser.parseDouble(field.getText())));

                ((IndicatorAlert) a).setValue(field.getValue());
                updateGraphicPoint(a);
                break;

            default:
                break;
        }

        saveAndNotify();
    }

    /**
     * Sauve les modifications au travers du manager & rafraichi le graphique.
     */
    private void saveAndNotify() {
        // Also fires onAlertSelected on each listener through the manager, which refreshes the
        // value field.
        AlertManager.getInstance().updateAlert(alert);

        // rafraichit les graphiques du sous-jacent
        ContexteBourse.getEcranListener().onFrameRequest(new FrameRequest(null, AbstractGraphPanel.repaintMode, alert.getStock()));
    }


    /**
     * Finds the alert's chart object by its stored id (-1 for other alert types) and sets its
     * first point's Y to the alert price; errors are printed, not thrown.
     */
    private void updateGraphicPoint(Alert a) {
        try {
            long idObject = -1;
            if (a instanceof PriceAlert) {
                idObject = ((PriceAlert) a).getObjectId();
            } else if (a instanceof IndicatorAlert) {
                idObject = ((IndicatorAlert) a).getIdObject();
            }

            ObjetGraphique objet = GraphicCache.getInstance().findObjectById(a.getStock(), idObject);
            if (objet != null) {
                List<PointObjet> ps = objet.getPoints();
                if (!ps.isEmpty()) {
                    ps.get(0).setYValue(a.getPrice());
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private JComboBox<Periodicite> createPeriodicityBox(final Alert alert) {
        JComboBox<Periodicite> cb = new JComboBox<>();
        // Only two choices are offered; an alert with no period or a period that is neither daily
        // nor intraday shows the first item, DAILY, without changing the alert.
        cb.setModel(new DefaultComboBoxModel<>(new Periodicite[]{Periodicite.DAILY, Periodicite.QUINZE_MINUTES}));

        if (alert.getPeriod() != null) {
            if (alert.getPeriod().isDaily())
                cb.setSelectedItem(Periodicite.DAILY);
            else if (alert.getPeriod().isIntraday())
                cb.setSelectedItem(Periodicite.QUINZE_MINUTES);
        }

        cb.setRenderer(new ComboItemRenderer<>(a -> {
            Periodicite p = (Periodicite) a;
            return p.isDaily() ? "Daily" : "Intraday";
        }));

        // On selection, sets the alert's period and moves every cached object linked to this alert
        // to the same periodicity, asking for a repaint for each match.
        cb.addActionListener(e -> {
            Periodicite p = (Periodicite) cb.getSelectedItem();

            alert.setPeriod(p);

            List<ObjetGraphique> loDay = GraphicCache.getInstance().getAllObjects(alert.getStock());
            for (ObjetGraphique o : loDay) {
                if (o.getAlertRealTime() == alert.getBarNumber()) {
                    o.setPeriodicite(p);

                    ContexteBourse.getEcranListener().onFrameRequest(new FrameRequest(this, AbstractGraphPanel.repaintMode, alert.getStock()));
                }
            }
        });

        return cb;
    }
}
