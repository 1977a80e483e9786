/*
 * Builds a sortable, read-only quote grid over the recap rows of a screen's tab and chooses a cell
 * renderer for each column. The constructor hands the model to the screen's stream panel and
 * installs an industry-first row sorter and the column model. It also registers a Ctrl+C copy
 * action, selection and double-click listeners and a context menu, then places the table in a
 * scroll pane. The selection listener keeps the recap field pointing at the first selected row's
 * recap. The double-click handler and the context menu both act on that field, so they rely on the
 * selection having updated it. Column descriptors come from Columns, and createRenderer maps each
 * column index to a renderer type and colour scheme.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.ColumnVisibilityButton;
import com.garverel.axialfinance.graphiques.cells.BaseRenderer;
import com.garverel.axialfinance.graphiques.cells.ColorRenderer;
import com.garverel.axialfinance.graphiques.cells.DateRenderer;
import com.garverel.axialfinance.graphiques.cells.DelayedRenderer;
import com.garverel.axialfinance.graphiques.cells.FlashCellRenderer;
import com.garverel.axialfinance.graphiques.cells.IconRenderer;
import com.garverel.axialfinance.graphiques.cells.NumberCellRenderer;
import com.garverel.axialfinance.graphiques.cells.NumberRenderer;
import com.garverel.axialfinance.graphiques.cells.PriceCellRenderer;
import com.garverel.axialfinance.graphiques.cells.TimeRenderer;
import com.garverel.axialfinance.graphiques.cells.VolumeCellRenderer;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.listeners.DoubleClickListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.event.ActionEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.SimpleDateFormat;
import java.util.Map;

import javax.swing.JComponent;
import javax.swing.JScrollPane;
import javax.swing.KeyStroke;
import javax.swing.ListSelectionModel;
import javax.swing.table.DefaultTableColumnModel;

import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.table.TableColumnExt;

public class QuoteTable extends AbstractRecapTablePanel
{

    /**
     * Colours are read from ColorConfig by key whenever an instance is created, under either
     * constructor. The coloured strip pair shades the indicator-group columns, the sens pair gives
     * up/down colours, and the three stock colours go only to the name column.
     */
    private Color coloredEvenStripColor = ColorConfig.getColor("table.coloredEvenStrip");
    private Color coloredOddStripColor = ColorConfig.getColor("table.coloredOddStrip");
    private Color sensPlusColor = ColorConfig.getColor("table.sensPlus");
    private Color sensMinusColor = ColorConfig.getColor("table.sensMinus");
    private Color activatedStockForeColor = ColorConfig.getColor("table.activatedStockFore");
    private Color alertedStockForeColor = ColorConfig.getColor("table.alertedStockFore");
    private Color alertedStockBackColor = ColorConfig.getColor("table.alertedStockBack");
    /**
     * Passed as the threshold to every renderer that gets up/down colours. The double is copied
     * into each renderer when it is built, so a later change reaches only renderers created
     * afterwards.
     */
    protected double tickSize = 0.001;

    /**
     * Builds nothing: table, model, scroll pane and listeners stay unset, and only the field
     * initialisers run.
     */
    public QuoteTable()
    {
    }

    public QuoteTable(DynamicTabFrame screen)
    {
        this.screen = screen;
        // The tab serves as the configuration store. It supplies the recap rows, the link group
        // and the recap provider given to every renderer.
        this.configStore = screen.getTab();

        tableModel = new RecapTableModel3();
        ((RecapTableModel3) tableModel).setEditable(false);
        // The model is bound to the store and then handed to the screen's stream panel, so both
        // work on the same model instance.
        tableModel.setTable(this.configStore);
        screen.getStreamPanel().setTableModel(tableModel);

        table = new JXTable(tableModel);
        table.setColumnControlVisible(true);
        // Replaces JXTable's default column control with a button that toggles column visibility.
        table.setColumnControl(new ColumnVisibilityButton(table));

        // The handler is created only for its effect on the screen and table; no reference to it
        // is kept.
        new StockDragDropHandler(screen, table);

        // With single-interval selection, the minimum selection index used by the listener below
        // is the top of one contiguous block.
        table.setSelectionMode(ListSelectionModel.SINGLE_INTERVAL_SELECTION);
        table.setCellSelectionEnabled(true);
        table.setRowSelectionAllowed(true);
        table.setColumnSelectionAllowed(true);
        table.setSortable(true);
        // Model updates do not trigger a re-sort, so streaming quote changes leave the row order
        // as it is until the user sorts again.
        table.setSortsOnUpdates(false);
        table.setShowVerticalLines(false);

        // The column control takes the header's colours so it matches the header row.
        table.getColumnControl().setForeground(table.getTableHeader().getForeground());
        table.getColumnControl().setBackground(table.getTableHeader().getBackground());

        // The sorter gets a lookup from model row to stock. The lambda reads configStore at call
        // time, so it follows later changes to the recap list.
        table.setRowSorter(new IndustryFirstRowSorter<>(tableModel,
            (modelRowIndex) -> this.configStore.getRecaps().get(modelRowIndex).getStock()));
        table.getRowSorter().addRowSorterListener(this);
        applySortKeys(table);

        // The custom column model replaces the one JXTable created from the model. A column margin
        // of 0 removes the gap between cells.
        this.columnModel = createColumnModel();
        table.setColumnModel(columnModel);
        table.setColumnMargin(0);

        // Ctrl+C works only while the table itself has focus. It runs a CopyListener that is given
        // getRowLabel as its label source.
        KeyStroke copy = KeyStroke.getKeyStroke(KeyEvent.VK_C, ActionEvent.CTRL_MASK, false);
        table.registerKeyboardAction(new CopyListener(configStore, table, this, this::getRowLabel), "Copy", copy,
            JComponent.WHEN_FOCUSED);

        // Mémorise la cotation de la première ligne sélectionnée
        table.getSelectionModel().addListSelectionListener(e ->
        {
            ListSelectionModel lsm = (ListSelectionModel) e.getSource();
            if (!lsm.isSelectionEmpty())
            {
                // The selection index is a view index and must be converted, because sorting makes
                // view and model order differ. For example, if sorting shows model row 7 first,
                // selecting view row 0 stores recap 7.
                int selRow = lsm.getMinSelectionIndex();
                int stockRow = table.convertRowIndexToModel(selRow);
                // An index of -1 or one past the recap list is ignored, and recap keeps its
                // previous value.
                if (stockRow >= 0 && stockRow < configStore.getRecaps().size())
                    recap = configStore.getRecaps().get(stockRow);
            }
        });

        // Listener double clic
        table.addMouseListener(new DoubleClickListener(2, e ->
        {
            // The clicked row is used only to check that the click hit a row. The chart opened is
            // for recap, the stock stored by the selection listener, and it is opened with this
            // tab's link group.
            int row = table.rowAtPoint(e.getPoint());
            if (row >= 0 && row < configStore.getRecaps().size())
            {
                ContexteBourse.getEcranGraphiques().openChart(recap.getStock(), configStore.getLinkGroup());
            }
        }));

        // Context-menu mouse events are routed to onMouseEvent, which shows the stock popup.
        table.addMouseListener(new ContextMenuMouseListener(this::onMouseEvent));

        this.setLayout(new BorderLayout());
        scrollPane = new JScrollPane(table);
        this.add(scrollPane, BorderLayout.CENTER);

        // Called last, once the table and scroll pane exist.
        this.installListeners();
    }

    @Override
    public String getConfigKey()
    {
        // Fixed key that identifies this panel's configuration to the base class.
        return "price";
    }

    @Override
    protected void addColumn(DefaultTableColumnModel columns, ColumnData c, boolean visible)
    {
        // The model index is the descriptor's index, so this view column always reads that model
        // column, however columns are moved or hidden.
        TableColumnExt cm = new TableColumnExt(c.getIndex());
        cm.setTitle(c.getName());
        cm.setPreferredWidth(c.getWidth());
        cm.setVisible(visible);
        // The ColumnData itself is the identifier, so a lookup by identifier returns the full
        // descriptor.
        cm.setIdentifier(c);
        BaseRenderer renderer = createRenderer(c);
        // Every renderer reads recap rows from the same store as the model.
        renderer.setRecapProvider(this.configStore);
        cm.setCellRenderer(renderer);
        columns.addColumn(cm);
    }

    private BaseRenderer createRenderer(ColumnData c)
    {
        // Fallback for any column index that no branch matches: light green first colour, even
        // strip second, descriptor index 0.
        BaseRenderer renderer = new BaseRenderer(ColorPalette.getLightGreen(), evenStripColor, 0);

        // Each branch compares the column's model index with one Columns constant, and the first
        // match wins. Renderers receive the first strip colour, then the even strip colour, then
        // the descriptor index.
        if (c.getIndex() == Columns.NAME.getIndex())
        {
            renderer = new DelayedRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
            // Only the name column gets the neutral colours for activated and alerted stocks.
            renderer.setNeutralColors(activatedStockForeColor, alertedStockForeColor,
                alertedStockBackColor);
        }
        else if (c.getIndex() == Columns.EXCHANGE.getIndex())
        {
            renderer = new BaseRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.ISIN.getIndex())
        {
            renderer = new BaseRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.NOTA.getIndex())
        {
            renderer = new IconRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.DESCRIPTION.getIndex())
        {
            renderer = new BaseRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.HOUR.getIndex())
        {
            renderer = new TimeRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.DAY.getIndex())
        {
            // Each date column gets its own SimpleDateFormat instance, which prints
            // day.month.four-digit year.
            renderer = new DateRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
            ((DateRenderer) renderer).setDateFormat(new SimpleDateFormat("dd.MM.yyyy"));
        }
        else if (c.getIndex() == Columns.LAST.getIndex() || c.getIndex() == Columns.LAST_B7.getIndex())
        {
            // Last and LastB7 share a flashing renderer with up/down colours and tickSize, 0.001
            // by default, as its threshold.
            renderer = new FlashCellRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
            renderer.setUpDownColors(sensPlusColor, sensMinusColor);
            renderer.setThreshold(tickSize);
        }
        else if (c.getIndex() == Columns.VAR_SENS.getIndex())
        {
            renderer = new IconRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.VAR_PC_CLOSE.getIndex())
        {
            // The same four setup calls, including setColorIndex(2), recur for VAR_PC_OPEN and
            // VAR_FST_YEAR.
            renderer = new PriceCellRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
            renderer.setUpDownColors(sensPlusColor, sensMinusColor);
            renderer.setThreshold(tickSize);
            renderer.setColorIndex(2);
        }
        else if (c.getIndex() == Columns.VAR_CLOSE.getIndex() || c.getIndex() == Columns.VAR_SETTLE.getIndex())
        {
            // VAR_CLOSE and VAR_SETTLE get up/down colours and the threshold but keep the
            // renderer's default colour index.
            renderer = new ColorRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
            renderer.setUpDownColors(sensPlusColor, sensMinusColor);
            renderer.setThreshold(tickSize);
        }
        else if (c.getIndex() == Columns.VOLLAST.getIndex())
        {
            renderer = new NumberRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
        }
        // ## BID - ASK
        else if (c.getIndex() == Columns.DATE_BID.getIndex())
        {
            // Bid columns use light green and ask columns light pink as their first colour, so the
            // two sides stand apart.
            renderer = new TimeRenderer(ColorPalette.getLightGreen(), evenStripColor,
                c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.VOL_BID.getIndex())
        {
            renderer = new NumberRenderer(ColorPalette.getLightGreen(), evenStripColor,
                c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.PRICE_BID.getIndex())
        {
            // Bid and ask price cells flash but get no up/down colours or threshold, unlike Last.
            renderer = new FlashCellRenderer(ColorPalette.getLightGreen(), evenStripColor,
                c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.PRICE_ASK.getIndex())
        {
            renderer = new FlashCellRenderer(ColorPalette.getLightPink(), evenStripColor,
                c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.VOL_ASK.getIndex())
        {
            renderer = new NumberRenderer(ColorPalette.getLightPink(), evenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.DATE_ASK.getIndex())
        {
            renderer = new TimeRenderer(ColorPalette.getLightPink(), evenStripColor, c.getDescriptorIndex());
        }
        // ## Indicateurs
        else if (c.getIndex() == Columns.HIGH.getIndex())
        {
            // Indicator-group columns use the coloured strip pair in place of the plain odd/even
            // strips.
            renderer = new FlashCellRenderer(coloredOddStripColor, coloredEvenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.LOW.getIndex())
        {
            renderer = new FlashCellRenderer(coloredOddStripColor, coloredEvenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.OPEN_ABR.getIndex())
        {
            renderer = new NumberCellRenderer(coloredOddStripColor, coloredEvenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.VOLCUM.getIndex())
        {
            renderer = new VolumeCellRenderer(coloredOddStripColor, coloredEvenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.VOL_PREV.getIndex())
        {
            renderer = new NumberRenderer(coloredOddStripColor, coloredEvenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.VOL_MONEY.getIndex())
        {
            renderer = new NumberRenderer(coloredOddStripColor, coloredEvenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.CLOSE.getIndex())
        {
            renderer = new NumberCellRenderer(coloredOddStripColor, coloredEvenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.SYMBOL.getIndex())
        {
            renderer = new BaseRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.GRAPH.getIndex())
        {
            renderer = new IconRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.BUYSELL.getIndex())
        {
            renderer = new IconRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.VAR_OPEN.getIndex())
        {
            renderer = new NumberCellRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.VAR_PC_OPEN.getIndex())
        {
            renderer = new PriceCellRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
            renderer.setUpDownColors(sensPlusColor, sensMinusColor);
            renderer.setThreshold(tickSize);
            renderer.setColorIndex(2);
        }
        else if (c.getIndex() == Columns.VAR_FST_YEAR.getIndex())
        {
            renderer = new PriceCellRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
            renderer.setUpDownColors(sensPlusColor, sensMinusColor);
            renderer.setThreshold(tickSize);
            renderer.setColorIndex(2);
        }
        else if (c.getIndex() == Columns.OI.getIndex())
        {
            renderer = new NumberRenderer(coloredOddStripColor, coloredEvenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.SETTLE.getIndex())
        {
            renderer = new NumberCellRenderer(coloredOddStripColor, coloredEvenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.SPREAD.getIndex())
        {
            renderer = new NumberCellRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
        }
        else if (c.getIndex() == Columns.EXPIRY.getIndex())
        {
            renderer = new DateRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
            ((DateRenderer) renderer).setDateFormat(new SimpleDateFormat("dd.MM.yyyy"));
        }
        else if (c.getIndex() == Columns.DELIVERY.getIndex())
        {
            renderer = new DateRenderer(oddStripColor, evenStripColor, c.getDescriptorIndex());
            ((DateRenderer) renderer).setDateFormat(new SimpleDateFormat("dd.MM.yyyy"));
        }

        // An index with no branch returns the fallback renderer unchanged.
        return renderer;
    }

    @Override
    protected Map<Integer, ColumnData> getColumnMap()
    {
        return Columns.getColumnMap();
    }

    @Override
    protected ColumnData createColumn(int index)
    {
        // Indexes straight into Columns.COLUMNS, so an index outside the array throws
        // ArrayIndexOutOfBoundsException.
        return Columns.COLUMNS[index];
    }

    @Override
    protected ColumnData[] getDefaultColumns()
    {
        return Columns.getDefaultColumns();
    }

    @Override
    protected ColumnData[] getOptionalColumns()
    {
        // Optional columns come from the alternate set in Columns.
        return Columns.getAlternateColumns();
    }

    /**
     * Selects the cell under the pointer unless it is already selected, then shows the stock popup menu.
     * @param mouseEvent the mouse event that triggered the context menu
     */
    @Override
    protected void onMouseEvent(MouseEvent mouseEvent)
    {
        // A click inside the current selection keeps that selection. Otherwise changeSelection,
        // with toggle and extend both false, replaces it with the clicked cell. This fires the
        // selection listener and updates recap before the menu is built.
        if (!isInSelection(mouseEvent))
        {
            table.changeSelection(table.rowAtPoint(mouseEvent.getPoint()),
                table.columnAtPoint(mouseEvent.getPoint()), false, false);
        }
        // The popup is shown only when the stored recap's stock id is non-zero.
        if (recap.getStock().getId() != 0)
        {
            final StockPopupMenu menu = new StockPopupMenu(screen, this, table, recap, mouseEvent.getPoint());
            menu.show(mouseEvent.getComponent(), mouseEvent.getX(), mouseEvent.getY());
        }
    }

    /**
     * Empty key handler; typed keys need no action here.
     */
    public void keyPressed(KeyEvent e)
    {
    }

    @Override
    public String getRowLabel(int row)
    {
        // Maps fixed indices to English labels for the copy action. The cases are not in numeric
        // order: 6 gives Change and 5 gives ChangePct, while 8 gives BidTime and 10 gives
        // BidPrice.
        switch (row)
        {
            case 0:
                return "Name";
            case 1:
                return "Exchange";
            case 2:
                return "Time";
            case 3:
                return "Last";
            case 6:
                return "Change";
            case 5:
                return "ChangePct";
            case 7:
                return "Volume";
            case 10:
                return "BidPrice";
            case 9:
                return "BidVolume";
            case 8:
                return "BidTime";
            case 11:
                return "AskPrice";
            case 12:
                return "AskVolume";
            case 13:
                return "AskTime";
            case 14:
                return "High";
            case 15:
                return "Low";
            case 16:
                return "Open";
            case 17:
                return "CumulVolume";
            case 18:
                return "Close";
            case 19:
                return "Symbol";
            case 22:
                return "Isin";
            case 23:
                return "ChangeOpen";
            case 24:
                return "ChangeOpenPct";
            case 25:
                return "ChangeFirstYear";
            case 27:
                return "OpenInterest";
            case 28:
                return "Settlement";
            case 29:
                return "Spread";
            case 30:
                return "Expiry";
            case 31:
                return "Day";
            case 32:
                return "Delivery";
            case 33:
                return "Description";
            case 34:
                return "ChangeSettlement";
            case 35:
                return "PrevVolume";
            case 36:
                return "LastB7";
            case 37:
                return "MoneyFlow";
        }
        // Indices 4, 20, 21 and 26, negative values and anything above 37 fall through and return
        // null.
        return null;
    }
}
