/*
 * Shows the orders returned by OrderManager's getPreparedOrders in a single-selection table and
 * lets the user open, cancel or drag them. The constructor defines one Column2 per displayed
 * field, each with a value getter that reads the Order2 of its row. It then wires click,
 * context-menu and drag handlers and registers the panel with OrderManager, so that onUpdate and
 * onFilled reload the rows. Every handler maps the selected view row to a model row with
 * convertRowIndexToModel before indexing tableModel's rows, so the order acted on is the one the
 * user sees selected.
 */
package com.garverel.broker.portfolio;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.StockTransferable;
import com.garverel.broker.BrokerRepository;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderHandler;
import com.garverel.broker.order.TimeInForce;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.renderer.CellContext;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragGestureEvent;
import java.awt.dnd.DragSource;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.BorderFactory;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.ListSelectionModel;
import javax.swing.table.TableColumn;
import javax.swing.table.TableColumnModel;

/**
 * Implements OrderHandler so that OrderManager can notify the panel. Only onUpdate and onFilled
 * change the table; the other two callbacks are left empty.
 */
public class OrderPanel extends JPanel implements OrderHandler {

   /**
    * Holds the displayed orders. setRows replaces the whole list on every update, and the popup's
    * cancel action removes single entries from it.
    */
   private DataTableModel<Order2> tableModel;

   public OrderPanel() {
      setLayout(new BorderLayout());
      setBorder(BorderFactory.createEmptyBorder(2, 2, 0, 2));
      setOpaque(false);

      // REGL shows SRD for managed orders and CPT otherwise, and CPT keeps the default colour
      // because its foreground is null. The direction column shows one icon for buys and another
      // for sells. QTY shows getLimitPrice in integer format. PRX_EXEC and FEES turn a value of
      // exactly 0 into null, so the cell is blank rather than showing zero. The direction and
      // trash columns are given the identifiers "sens" and "trash", which the click handler tests.
      tableModel = new DataTableModel<Order2>(new Column2<Order2>().setTitle(ColumnKey.NAME.getLabel())
            .setIdentifier(ColumnKey.NAME.getKey()).setResizable(true).setValueGetter((Order2 order) -> order.getStock().getName()),
            new Column2<Order2>().setTitle(ColumnKey.SYMBOL.getLabel()).setIdentifier(ColumnKey.SYMBOL.getKey()).alignCenter()
                  .setValueGetter((Order2 order) -> order.getStock().getMnemo()),
            new Column2<Order2>().setTitle(ColumnKey.TYPE.getLabel()).setIdentifier(ColumnKey.TYPE.getKey()).alignCenter()
                  .setValueGetter((Order2 order) -> StockClassifier.getSegmentTypeId(order.getStock())),
            new Column2<Order2>().setTitle(ColumnKey.REGL.getLabel())
                  .setIdentifier(ColumnKey.REGL.getKey()).alignCenter()
                  .setValueGetter((Order2 order) -> order.isManaged() ? PositionType.SRD : PositionType.CPT)
                  .setForegroundColor((cell) -> cell.value == PositionType.CPT ? null : Color.MAGENTA),
            new Column2<Order2>().setTitle(ColumnKey.VAR_SENS.getLabel()).setIdentifier(ColumnKey.VAR_SENS.getKey())
                  .alignCenter().setIdentifier(("sens"))
                  .setValueGetter((Order2 order) -> order.getAction().isBuy() ? Icons.listIcon.getIcon() : Icons.homeIcon.getIcon()),
            new Column2<Order2>().setTitle(ColumnKey.TYPE_ORDRE.getLabel()).setIdentifier(ColumnKey.TYPE_ORDRE.getKey())
                  .setResizable(true).alignCenter().setValueGetter(
                  (Order2 order) -> BrokerRepository.getInstance().getBroker().getOrderTypeLabel(order.getOrderType())),
            new Column2<Order2>().setTitle(ColumnKey.QTY.getLabel()).setIdentifier(ColumnKey.QTY.getKey())
                  .setColumnClass(Integer.class).setValueGetter((Order2 order) -> order.getLimitPrice()).setFormatter(PriceFormats.getInteger()),
            new Column2<Order2>().setTitle(ColumnKey.PRX_EXEC.getLabel())
                  .setIdentifier(ColumnKey.PRX_EXEC.getKey()).setColumnClass(Double.class)
                  .setValueGetter((Order2 order) -> order.getLastFillPrice() == 0 ? null : order.getLastFillPrice())
                  .setFormatter((CellContext<Order2> cell) -> PriceFormats.formatForStock(cell.item.getStock())),
            new Column2<Order2>().setTitle(ColumnKey.FEES.getLabel()).setIdentifier(ColumnKey.FEES.getKey())
                  .setColumnClass(Double.class)
                  .setValueGetter((Order2 order) -> order.getCommission() == 0 ? null : order.getCommission())
                  .setFormatter((CellContext<Order2> cell) -> PriceFormats.formatForStock(cell.item.getStock())),
            new Column2<Order2>().setTitle(ColumnKey.VALIDITY.getLabel()).setIdentifier(ColumnKey.VALIDITY.getKey())
                  .alignCenter().setValueGetter((Order2 order) -> validityLabel(order.getTimeInForce())),
            new Column2<Order2>().setTitle(ColumnKey.ICON_TRASH.getLabel()).setIdentifier(ColumnKey.ICON_TRASH.getKey())
                  .alignCenter().setIdentifier(("trash"))
                  .setValueGetter((Order2 order) -> Icons.helpIcon.getIcon()));

      DataTable<Order2> table = new DataTable<Order2>(tableModel);

      // Single selection matches the handlers below, which act only on getSelectedRow.
      table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
      table.setShowHorizontalLines(false);
      table.setIntercellSpacing(new Dimension(1, 0));
      table.setRowHeight(17);
      table.addMouseListener(new MouseAdapter() {
         @Override
         public void mouseClicked(MouseEvent e) {
            // Reads the selected row rather than the row under the pointer. The table selects the
            // row on mouse press, before mouseClicked fires. The i >= 0 test skips a negative
            // index such as -1 when nothing is selected.
            int i = table.convertRowIndexToModel(table.getSelectedRow());

            if (i >= 0) {
               TableColumnModel cm = table.getColumnModel();
               int index = cm.getColumnIndexAtX(e.getX());
               TableColumn col = cm.getColumn(index);
               // The cast expects each TableColumn's identifier to be its Column2 definition. The
               // Column2's own identifier then tells the trash and direction columns apart.
               Column2<Order2> column = (Column2<Order2>) col.getIdentifier();

               Order2 order = tableModel.getRows().get(i);

               // A single click on the trash icon deletes the order through OrderManager only.
               // Unlike the popup's cancel action, it leaves tableModel unchanged, so the row goes
               // only when the rows are reloaded.
               if ("trash".equals(column.getIdentifier())) {
                  OrderManager.getInstance().deleteOrder(order);
               } else if (("sens").equals(column.getIdentifier())) {
                  openOrder(order);
               } else if (e.getClickCount() >= 2) {
                  openOrder(order);
               }
            }
         }
      });

      // Menu contextuel
      table.addMouseListener(new ContextMenuMouseListener(
            (e) -> new OrderPopupMenu(table).show(e.getComponent(), e.getX(), e.getY())));

      // Drag
      new DragSource().createDefaultDragGestureRecognizer(this, DnDConstants.ACTION_MOVE,
            (DragGestureEvent e) -> {
               // Checks both for no selection and for a model index at or past the current row
               // count, because setRows may have replaced the list since the row was selected.
               int row = table.getSelectedRow() < 0 ? -1 : table.convertRowIndexToModel(table.getSelectedRow());
               if (row >= 0 && row < tableModel.getRows().size()) {
                  Order2 order = tableModel.getRows().get(row);
                  // The drag carries the order's stock, not the order, so a drop target receives
                  // the same StockTransferable that stock lists use.
                  StockTransferable trans = new StockTransferable(order.getStock());

                  e.startDrag(DragSource.DefaultMoveDrop, trans);
               }
            });

      add(new JScrollPane(table), BorderLayout.CENTER);

      // Enregistrement
      OrderManager.getInstance().addListener(this);
   }

   @Override
   public void onUpdate(Object eventType) {
      // Replaces all rows with OrderManager's current prepared orders instead of patching them one
      // by one.
      tableModel.setRows(OrderManager.getInstance().getPreparedOrders());
   }

   /**
    * Left empty: changed orders show up only on the next onUpdate or onFilled reload.
    */
   @Override
   public void onOrderChanged(Object eventType, Order2 order) {
   }

   @Override
   public void onFilled(Object eventType, Order2 order) {
      tableModel.setRows(OrderManager.getInstance().getPreparedOrders());
   }

   @Override
   public void onCancelled(Object eventType, Order2 order) {
   }

   /**
    * The component manager builds the window registered as "frame.broker.order", with this panel's
    * top-level window as parent and the order and Boolean.FALSE as arguments. The result is cast
    * to AbstractOrderWindow. After it is shown, a full data-changed event makes the table repaint
    * from its current row list.
    */
   private void openOrder(Order2 order) {
      AbstractOrderWindow window = (AbstractOrderWindow) ContexteBourse.getComponentManager().createComponent(
            "frame.broker.order", getTopLevelAncestor(), order, Boolean.FALSE);

      window.show();
      tableModel.fireTableDataChanged();
   }

   /**
    * A new popup is built on each context-menu trigger. It takes the order of the selected row
    * when it is built, so its actions apply to that order even if the selection changes while the
    * menu is open.
    */
   private class OrderPopupMenu extends JPopupMenu {

      public OrderPopupMenu(JTable table) {
         super();

         int i = table.convertRowIndexToModel(table.getSelectedRow());
         Order2 order = tableModel.getRows().get(i);

         JMenuItem openItem = new JMenuItem(Messages.getLocalizedString("verb.open"));
         openItem.setFont(FontFactory.getMenuFont());
         add(openItem);

         openItem.addActionListener((e) -> openOrder(order));

         JMenuItem cancelItem = new JMenuItem(Messages.getLocalizedString("verb.cancel"));
         cancelItem.setFont(FontFactory.getMenuFont());
         add(cancelItem);

         // Deletes the order through OrderManager, then also removes it from the local rows and
         // fires a change, so the row leaves the table without waiting for a reload.
         cancelItem.addActionListener((e) -> {
            OrderManager.getInstance().deleteOrder(order);
            tableModel.getRows().remove(order);
            tableModel.fireTableDataChanged();
         });
      }
   }

   /**
    * Turns a TimeInForce into a short localized label for the validity column. TWO_WEEK becomes "2
    * " followed by the plural word for weeks, and any value not listed gives an empty string. A
    * null value throws NullPointerException from the switch.
    */
   private String validityLabel(TimeInForce t) {
      switch (t) {
      case DAY:
         return Messages.getLocalizedString("word.Day");
      case TILL_DATE:
         return Messages.getLocalizedString("word.date");
      case TILL_CANCEL:
         return Messages.getLocalizedString("lib.abr.type.revoc");
      case MONTH:
         return Messages.getLocalizedString("word.Month");
      case YEAR:
         return Messages.getLocalizedString("word.Year");
      case WEEK:
         return Messages.getLocalizedString("word.week");
      case TWO_WEEK:
         return "2 " + Messages.getLocalizedString("word.weeks");
      default:
         return "";
      }
   }
}
