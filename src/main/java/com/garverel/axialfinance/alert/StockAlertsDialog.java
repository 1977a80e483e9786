/*
 * Dialog for viewing and managing the alerts of one stock. A table lists the stock's alerts from
 * AlertManager; selecting a row shows that alert in the detail panel below, a hidden last column
 * removes an alert on click, and an add button opens AlertDialog. The dialog itself is the action
 * listener for both the detail panel and AlertDialog and dispatches on the action command: it
 * registers new alerts, creates and persists the chart object tied to a price alert, pushes edits
 * back to AlertManager and asks the screen to repaint the stock's chart when a drawn object
 * changes.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Alert;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.graphiques.FrameRequest;
import com.garverel.axialfinance.graphiques.chart.AbstractGraphPanel;
import com.garverel.axialfinance.graphiques.chart.GraphicCache;
import com.garverel.axialfinance.graphiques.commons.ObjetGraphique;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BiFunction;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;

import net.miginfocom.swing.MigLayout;

public class StockAlertsDialog implements ActionListener {
    private Component parentComponent;
    private final DialogFrame dialog;
    private Stock stock;
    private AlertTablePanel  alertTable;
    private AlertPanel existingAlertsPanel;
    /**
     * Periodicity given to each new price alert and its chart object; setPeriodicity changes it
     * for alerts added afterwards.
     */
    private Periodicite periodicity = Periodicite.QUINZE_MINUTES;
    private Logger logger = Logger.getLogger(getClass().getName());

    public StockAlertsDialog(Component parent, Stock stock) {
        dialog = DialogFrame.createDialog( Messages.getLocalizedString("menu.define.alert.quote") + " - "+stock.getName(), parent);
        Icons.applyIcon(dialog, Icons.bellIcon);
        parentComponent = parent;
         this.stock = stock;
        // The table panel is built before the detail panel, and its constructor reloads while
        // existingAlertsPanel is still null; reload guards that case, and selectFirstAlert at the
        // end of this constructor makes the first selection once both exist.
        alertTable = new AlertTablePanel();
        existingAlertsPanel = new  AlertPanel();
        existingAlertsPanel.setListener( this);
        JButton newAlertButton = Buttons.createButton( Messages.getLocalizedString("verb.add"));
        newAlertButton.addActionListener( e-> {
            // The new dialog reports back to this object, whose actionPerformed handles the
            // "alert.added" command.
            AlertDialog dlg = new AlertDialog( dialog, stock);
            dlg.setOkListener( this);
            dlg.show();
        });
        JPanel containerPanel = new JPanel(new MigLayout("wrap 1, ins 0, fill","[left]","[]0.5r[][][]"));
        containerPanel.add(new JLabel(Messages.getLocalizedString("lib.alert.existing") + " :"));
        containerPanel.add(alertTable,"width 370::, growx");
        containerPanel.add(newAlertButton, "right");
        containerPanel.add(existingAlertsPanel,"width 370::, growx");
        JButton closeButton = Buttons.createButton( Messages.getLocalizedString("verb.close"));
        closeButton.addActionListener( new CloseWindowAction( dialog));
        dialog.addCentre( containerPanel);
        dialog.addBas( closeButton);
        selectFirstAlert();
    }

    public void show() {
        // Reloading here picks up alerts changed since construction before the dialog is packed
        // and centred over the parent given to the constructor.
        alertTable.reload();
        dialog.setPack();
        WindowPlacement.centerOnComponent( parentComponent, dialog);
        dialog.setVisible(true);
    }

    public void setPeriodicity(  Periodicite periodicity) {
        this.periodicity = periodicity;
    }

    private void selectFirstAlert() {
        if  (!alertTable.getAlerts().isEmpty()) {
            Alert alert = alertTable.getAlerts().get(0);
            alertTable.selectAlert(alert);
        }
    }

    /**
     * Invoked when an action occurs.
     */
    @Override
    public void actionPerformed(ActionEvent e) {
        // For every command handled below, the event source is the alert itself rather than a
        // component.
        if ( "alert.added".equals( e.getActionCommand())) {
            Alert newAlert = (Alert) e.getSource();
            newAlert.setAlertActive( true);
            ObjetGraphique obj = null;
            if (newAlert instanceof  PriceAlert) {
                // A price alert takes the dialog's periodicity and gets a chart object created for
                // it; the object id is stored on the alert so later edits and deletion can find
                // the object.
                newAlert.setPeriod( periodicity);
                obj =  AlertManager.getInstance().createAlertGraphic( (PriceAlert) newAlert);
                obj.setPeriodicite( periodicity);
                 ((PriceAlert)newAlert).setObjectId( obj.getId());
            }
            AlertManager.getInstance().addAlert( newAlert);
            // The object's real-time value and label are set from the alert only after
            // AlertManager.addAlert, and the object is then persisted in the graphic cache for the
            // stock.
            if (obj != null) {
                obj.setAlertRealTime( newAlert.getBarNumber());
                obj.setLibelle( newAlert.getAlertType().name());
                GraphicCache.getInstance().persistObject( newAlert.getStock(), obj);
            }
            ContexteBourse.getEcranListener().handleFrameRequest( new FrameRequest(null, AbstractGraphPanel.repaintMode, newAlert.getStock()));
            alertTable.reload();
            dialog.pack();
            // reload selects row 0, so the new alert is selected again here; selectAlert matches
            // rows by bar number.
            alertTable.selectAlert( newAlert);
            newAlert.clearEvents();
        } else if  ( "alert.updated".equals( e.getActionCommand())) {
            alertTable.fireDataChanged();
            Alert updatedAlert = (Alert) e.getSource();
            // For a price alert only the first point of the linked chart object is moved to the
            // new price; the loop stops at the first matching id, nothing is persisted when none
            // matches, and any exception during the search is logged as a missing graphic object.
            AlertManager.getInstance().updateAlert( updatedAlert);
            if (updatedAlert instanceof PriceAlert) {
                try {
                    long objId =  ((PriceAlert) updatedAlert).getObjectId();
                    for (ObjetGraphique obj : GraphicCache.getInstance().getAllObjects( updatedAlert.getStock())) {
                        if (obj.getId() == objId) {
                            obj.getPoint(0).setYValue( updatedAlert.getPrice());
                            GraphicCache.getInstance().persistObject( updatedAlert.getStock(), obj);
                            break;
                        }
                    }
                } catch (Exception ex) {
                    logger.warning( "Pas d'ObjetGraphique pour cette alert "+ updatedAlert);
                }
                // The repaint is requested for every price alert, even when no object was found.
                ContexteBourse.getEcranListener().handleFrameRequest( new FrameRequest(null, AbstractGraphPanel.repaintMode, updatedAlert.getStock()));
            }
        } else if ("alertNotif.updated".equals( e.getActionCommand())) {
            // Notification, period and detection-timing changes are only forwarded to
            // AlertManager; of these only the period change also refreshes the table rows.
            Alert updatedAlert = (Alert) e.getSource();
            AlertManager.getInstance().updateAlert( updatedAlert);
        } else if ("alert.period.updated".equals( e.getActionCommand())) {
            Alert updatedAlert = (Alert) e.getSource();
            AlertManager.getInstance().updateAlert( updatedAlert);
            alertTable.fireDataChanged();
        } else if ("timing.detection.updated".equals( e.getActionCommand())) {
            Alert updatedAlert = (Alert) e.getSource();
            AlertManager.getInstance().updateAlert( updatedAlert);

        }
    }

    /**
     * Table of the dialog's alerts with a checkbox column for activity, label and value columns,
     * and a hidden delete column whose cell shows an icon on the hovered row only.
     */
    private class AlertTablePanel extends JPanel {

        private DataTable<Alert> table;
        private DataTableModel<Alert> tableModel;
        private List<Alert> alerts = new ArrayList<>();

        private AlertTablePanel () {
            setLayout( new BorderLayout( 5, 0));
            setOpaque( false);
            setPreferredSize( new Dimension( 100, 100));
            // The setter ignores the new value and calls toggleAlert, so each checkbox edit flips
            // the alert's current active state.
            tableModel = new  DataTableModel<>( new Column2<Alert>().setTitle( "Actif").setWidth( 25).setColumnClass( Boolean.class).notSortable()
                    .setValueGetter( Alert::isAlertActive)
                    .setValueSetter( (alert, value) -> AlertManager.getInstance().toggleAlert( alert)),
                    new Column2<Alert>().setTitle( "Libelle").setWidth( 200).notSortable().setValueGetter( Alert::getLabel),
                    new Column2<Alert>().setTitle( "Value").setWidth( 200).notSortable().setValueGetter( Alert::formatValue),
                    new Column2<Alert>().setTitle( "Suppression").setWidth( 20).alignLeft().notSortable().setValueGetter( (BiFunction<Integer, Alert, Object>) (integer, alert) -> integer == table.getHoveredRow() ? Icons.helpIcon.getIcon() : "").setHidden( true)
            );
            // The model receives this list once; reload later clears and refills the same list
            // instead of replacing it.
            tableModel.setRows( alerts);
            table = new DataTable<>( tableModel);
            table.addMouseListener( new MouseAdapter() {
                @Override
                public void mousePressed(MouseEvent e) {
                    int[] columns = table.getSelectedColumns();
                    // Runs on any press; getSelectedRow() is -1 when no row is selected, and then
                    // no alert is taken.
                    Alert alert = table.getSelectedRow() < 0 ? null : tableModel.getRows().get( table.getSelectedRow());
                    // column 3 holds the delete icon
                    if (alert != null && e.getClickCount() == 1 && columns.length > 0 && columns[0] == 3) {
                        // When removal empties the list, the detail panel is cleared here because
                        // reload makes no selection and no selection event will replace the shown
                        // alert.
                        removeAlert(alert);
                        if (alerts.isEmpty()) {
                            existingAlertsPanel.setAlert(null);
                            dialog.pack();
                        }
                    }
                }
            });
            table.setTableHeader( null);
            table.setShowVerticalLines( false);
            table.getColumnModel().setColumnMargin( 0);
            table.setSelectionMode( ListSelectionModel.SINGLE_SELECTION);
            table.setColumnControlVisible( false);
            // Only the final selection event is handled; the alert at the selected index fills the
            // detail panel and the dialog is re-laid out and packed to fit it.
            table.getSelectionModel().addListSelectionListener( event -> {
                if (!event.getValueIsAdjusting()) {
                    ListSelectionModel lsm = (ListSelectionModel) event.getSource();
                    if (!lsm.isSelectionEmpty()) {
                        Alert alert = alerts.get( lsm.getMinSelectionIndex());
                        if ( alert!= null)  {
                            existingAlertsPanel.setAlert( alert);
                            dialog.validate();
                            dialog.repaint();
                            dialog.pack();
                        }
                    }
                }
            });
            reload();
            add( new JScrollPane( table), BorderLayout.CENTER);
        }

        public List<Alert> getAlerts() {
            return alerts;
        }

        public void reload() {
              // Alerts are looked up by stock id; a null map is treated as no alerts, and row
              // order follows the map's values.
              Map<?, Alert> storedAlerts = AlertManager.getInstance().getAlertsForStock( stock.getId());
            alerts.clear();
            if (storedAlerts != null) {
                alerts.addAll(storedAlerts.values());
            }
            tableModel.fireTableDataChanged();
            // Row 0 is selected only when alerts exist and the detail panel is already built,
            // since selecting fires the listener that writes into that panel.
            if ( (storedAlerts != null && !storedAlerts.isEmpty()) && existingAlertsPanel != null) {
                table.changeSelection( 0, 0,false, false);
            }
        }

        public void fireDataChanged() {
            tableModel.fireTableDataChanged();
        }

        /**
         * Matching is by bar number, not identity; each matching row is selected in turn, so with
         * single selection the last match stays selected, and with no match the selection is
         * unchanged.
         */
        public void selectAlert( Alert alert) {
            for (int i = 0; i < alerts.size(); i++) {
                Alert a = alerts.get( i);
                if (a.getBarNumber() == alert.getBarNumber()) {
                    table.changeSelection( i, 0, false, false);
                }
            }
        }
        private void removeAlert(Alert alert) {
            // The alert leaves AlertManager and the table is reloaded first; then, for price and
            // indicator alerts with a screen listener present, the linked chart object is removed
            // by id and the chart of this dialog's stock is repainted, with failures during
            // removal printed while the repaint still happens.
            AlertManager.getInstance().removeAlert(alert.getStock(), alert);
            reload();
            if ( ContexteBourse.getEcranListener() != null && (alert instanceof PriceAlert || alert instanceof IndicatorAlert) ) {
                 try {
                    long objId = -1;
                    if (alert instanceof PriceAlert)
                        objId = ((PriceAlert) alert).getObjectId();
                     else if (alert instanceof IndicatorAlert)
                        objId = ((IndicatorAlert) alert).getIdObject();
                     GraphicCache.getInstance().removeObjectById(alert.getStock(), objId);

                } catch (Exception exc) {
                    exc.printStackTrace();
                }
                ContexteBourse.getEcranListener().handleFrameRequest( new FrameRequest(this, AbstractGraphPanel.repaintMode, stock));
            } else if (alert instanceof TradeLevelAlert) {
            }
        }

    }
}
