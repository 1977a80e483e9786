/*
 * Builds the screener view: a toolbar looked up from the component manager sits above a sortable
 * table of recaps. The table panel builds its column layout from the user's current configuration,
 * then the stored "screener" configuration, then built-in defaults, and saves the layout back on
 * every column change or resize. Row clicks open a chart or a color popup menu, and header clicks
 * flip the sort direction and set the sort column on the window model. The outer class and its
 * inner table panel share the columnModel field, which the inner constructor assigns.
 * setScreenerState must be called after construction before any layout change is saved.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.ColorConfig;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.MainActionListener;
import com.garverel.axialfinance.graphiques.indicators.IndicatorLabels;
import com.garverel.axialfinance.graphiques.renderers2.CheckBoxRenderer;
import com.garverel.axialfinance.graphiques.renderers2.DelayedStockRenderer;
import com.garverel.axialfinance.graphiques.renderers2.NumberRenderer;
import com.garverel.axialfinance.graphiques.renderers2.PriceRenderer;
import com.garverel.axialfinance.graphiques.renderers2.RecapTableRenderer;
import com.garverel.axialfinance.graphiques.renderers2.StockNumberRenderer;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ComponentResizeListener;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionAdapter;
import java.awt.geom.Ellipse2D;
import java.awt.geom.RoundRectangle2D;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.ListSelectionModel;
import javax.swing.SortOrder;
import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.TableColumnModelEvent;
import javax.swing.event.TableColumnModelListener;
import javax.swing.table.DefaultTableColumnModel;
import javax.swing.table.JTableHeader;
import javax.swing.table.TableColumn;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;
import org.jdesktop.swingx.JXBusyLabel;
import org.jdesktop.swingx.JXTable;
import org.jdesktop.swingx.painter.BusyPainter;
import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;

/**
 * Panel combining the screener toolbar and recap table; it also shows a busy indicator on a root
 * pane's glass pane while work is running.
 */
public class ScreenerPanel extends JPanel {

    /**
     * Window model that supplies the recaps, sort settings, column configuration, indicator, title
     * and period used throughout the panel.
     */
    private ScreenerWindow model;

    private ScreenerTablePanel table;

	/**
	 * Assigned inside the ScreenerTablePanel constructor, so it stays null until the inner table
	 * panel has been built; the outer methods and listeners read it afterwards.
	 */
	private DefaultTableColumnModelExt columnModel;

	private ScreenerPanel2 toolbar;

	private ScreenerListener listener;	

	/**
	 * Created on each showBusy call and null before the first one, which is why hideBusy checks
	 * it.
	 */
	private JXBusyLabel busyLabel;
	
	private UpdateTracker context;
	
	private Logger logger = Logger.getLogger(getClass().getName());
	
	private Configuration configuration;

	/**
	 * The font ratio comes from the data configuration, with 1.0 as the default when the key is
	 * absent.
	 */
	public ScreenerPanel(ScreenerWindow window, UpdateTracker context) {
		this.configuration = PreferencesStore.getInstance().getDataConfiguration();

		this.model = window;
		this.context = context;
		this.toolbar = (ScreenerPanel2) ContexteBourse.getComponentManager().lookup("screener.toolbar", window);

        // The table must exist before setFontRatio runs, because that method sets the row height
        // and font on the inner table.
        this.table = new ScreenerTablePanel();
        setFontRatio(configuration.getFloat("font.ratio", 1.0f));

        setLayout(new BorderLayout());
        add(toolbar, BorderLayout.NORTH);
        add(table, BorderLayout.CENTER);
	}

	public void setListener(ScreenerListener listener) {
		this.listener = listener;
		this.toolbar.setListener(listener);		
	}

	/**
	 * Table listeners are installed here rather than in the constructor, so layout saving and row
	 * click handling start only once the toolbar has its context.
	 */
	public void setScreenerState(MainActionListener mainActionListener) {
		this.toolbar.setContext(mainActionListener);
		this.table.installTableListeners();
	}

	public void refreshTableData() {
		// Runs on the Swing event thread, so callers on other threads can request a refresh; the
		// data change fires before the toolbar progress is updated.
		SwingUtilities.invokeLater(() -> {
			table.refreshData();

			toolbar.updateProgress();
		});
	}

	/**
	 * Row height follows the font's line height, plus one pixel at the default ratio. For example,
	 * a line height of 15 gives rows of 16 at ratio 1 and rows of 15 at any other ratio.
	 */
	public void setFontRatio(float fontRatio) {
		Font font = FontFactory.fontForRatio(fontRatio);
		int height = getFontMetrics(font).getHeight();

		if (fontRatio == 1f) {
			height++;			
		}
		
		table.getTable().setRowHeight(height);
		table.getTable().setFont(font);
	}

    public void clearToolbar() {
        toolbar.onHide();
    }

    public void refreshToolbar() {
        toolbar.onLoad();
    }

    public void refreshTable() {
	    table.resetIndicatorColumn();
    }

    /**
     * Only visible columns are scanned (getColumns(false)), so a hidden indicator column counts as
     * absent.
     */
    public boolean hasIndicatorColumn() {
		List columns = columnModel.getColumns(false);
		for (int i = 0; i < columns.size(); i++) {
			TableColumnExt columnExt = (TableColumnExt) columns.get(i);

			if (columnExt.getModelIndex() == RecapColumns.indicatorColumn.getIndex()) {
				return true;
			}
		}
		return false;
	}

	public void resetIndicator() {
		table.clearIndicator();
	}

    public void refreshRow(int index) {
		table.refreshRowUpdate(index);
    }

    /**
     * Inner panel that owns the JXTable and its model, builds and restores the column layout, and
     * handles the mouse, header and drop events.
     */
    private class ScreenerTablePanel extends JPanel implements ActionListener {

        private DraggableTable table;

		private StocksTableModel tableModel;

		/**
		 * Colors come from the color configuration; the strip colors may be null, and the
		 * constructor handles that case.
		 */
		private Color positiveColor = ColorConfig.getColor("table.sensPlus");
		private Color negativeColor = ColorConfig.getColor("table.sensMinus");
		private Color evenStripColor = ColorConfig.getColor("table.evenStrip");
		private Color oddStripColor = ColorConfig.getColor("table.oddStrip");

		private ScreenerTablePanel() {
			// Si les couleurs ne sont pas définies, prendre celles de l'OS
			if (evenStripColor == null && oddStripColor == null && UIManager.getColor("Table.alternateRowColor") != null) {
				oddStripColor = UIManager.getColor("Table.background");
				evenStripColor = UIManager.getColor("Table.alternateRowColor");
			}

			tableModel = new StocksTableModel();
			// The table model reads its rows from the same window model that the click handlers
			// index into with getRecaps().
			tableModel.setSource(model);

			table = new DraggableTable(tableModel);

			table.setActionListener(this);
			table.setColumnControlVisible(true);
			table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			table.setRowSelectionAllowed(true);
			// Colors the column-control button to match the header so it blends in.
			table.getColumnControl().setForeground(table.getTableHeader().getForeground());
			table.getColumnControl().setBackground(table.getTableHeader().getBackground());
			table.setShowVerticalLines(false);

			// The initial sort uses the window's default sort column and the current ascending
			// flag.
			applySortOrder(table);

			// Column model & their configuration
			columnModel = buildColumnModel();

			// Final init
			table.setColumnModel(columnModel);
			table.setColumnMargin(0);

			installHeaderListeners();

			JScrollPane tableScrollPane = new JScrollPane(table);
			setLayout(new BorderLayout());
			add(tableScrollPane, BorderLayout.CENTER);

			// Run after the column model is installed so the indicator header can show the current
			// indicator's code.
			updateIndicatorHeader();
		}

        /**
         * Acts only when the event is the platform's popup trigger, which is why it is called from
         * both mousePressed and mouseReleased. A right-click outside a multi-cell selection first
         * moves the selection to the clicked cell.
         */
        private void showPopupMenu(MouseEvent evt) {
            if (evt.isPopupTrigger()) {
                // selectionner la cellule sous le curseur de la souris
                if (!isInSelection(evt)) {
                    table.changeSelection(table.rowAtPoint(evt.getPoint()), table.columnAtPoint(evt
                            .getPoint()), false, false);
                }

                int row = table.getSelectionModel().getMinSelectionIndex();
                // The view row is bounds-checked against the recap count and then converted to a
                // model index, so the menu targets the right stock when the table is sorted.
                if (row >= 0 && row < model.getRecaps().size()) {
                    int index = table.convertRowIndexToModel(row);
                    Recap recap = model.getRecaps().get(index);
                    Stock stock = recap.getStock();

                    ColorPopupMenu menu = new ColorPopupMenu(model, stock);
                    menu.setListener(listener);
                    menu.show(evt.getComponent(), evt.getX(), evt.getY());
                }
            }
        }

		/**
		 * Treats a multi-cell selection as a rectangle that starts at the first selected row and
		 * column. For example, with rows 3 to 5 selected (first row 3, count 3), a click on row 4
		 * in a selected column is inside. A single-cell selection always returns false.
		 */
		private boolean isInSelection(MouseEvent evt) {
			int nbSelectedColumns = table.getSelectedColumnCount();
			int nbSelectedLines = table.getSelectedRowCount();
			if (nbSelectedColumns > 1 || nbSelectedLines > 1) {
				int column = table.columnAtPoint(evt.getPoint());
				int line = table.rowAtPoint(evt.getPoint());
				int selectedColumn = table.getSelectedColumn();
				int selectedLine = table.getSelectedRow();
				if (column >= selectedColumn && column < selectedColumn + nbSelectedColumns && line >= selectedLine
						&& line < selectedLine + nbSelectedLines) {
					return true;
				}
			}
			return false;
		}

		/**
		 * Compares the model index of the view column under the pointer with the mark column, so
		 * the check still works after columns are reordered.
		 */
		private boolean isMarkColumn(MouseEvent evt) {
			boolean isMarkColumn = false;
			int columnIndex = table.columnAtPoint(evt.getPoint());
			if (table.getColumn(columnIndex).getModelIndex() == RecapColumns.markColumn.getIndex()) {
				isMarkColumn = true;
			}
			return isMarkColumn;
		}

        
        
		/**
		 * Fired by the DraggableTable when an object is dropped. The source is cast to Strategy2
		 * and its name is parsed as the integer list type; a non-numeric name throws
		 * NumberFormatException.
		 */
		@Override
		public void actionPerformed(ActionEvent evt) {

			// DROP d'un objet sur la liste
            if ("dropped.object".equals(evt.getActionCommand())) {
                Strategy2 Strategy2 = (Strategy2) evt.getSource();
                model.setListType(Integer.parseInt(Strategy2.getName()));

				if (listener != null) {
					listener.onRuleSelected();
                }
            }
		}

		/**
		 * Signals a full data change, so the table re-reads every row and re-sorts.
		 */
		private void refreshData() {
			tableModel.fireTableDataChanged();

		}

		private DraggableTable getTable() {
			return table;
		}

		/**
		 * The current user configuration wins, then the application's stored configuration, then
		 * the built-in defaults.
		 */
		private DefaultTableColumnModelExt buildColumnModel() {
			String columnConfig = model.getColumnConfig(); // configuration actuelle de l'utilisateur

			// 1- la configuration actuelle de l'utilisateur est prioritaire
			if (columnConfig != null && !columnConfig.isEmpty()) {
				return restoreColumnModel(columnConfig);
			}

			// 2- utiliser la config définie dans l'appli
			return loadColumnModel();
		}

		/**
		 * A null stored configuration means none has ever been saved, so the defaults are built.
		 */
		private DefaultTableColumnModelExt loadColumnModel() {
			DefaultTableColumnModelExt columnModel = null;
			String loadColumnConfig = model.loadColumnConfig("screener");

			// 3- la toute premiere fois...
			if (loadColumnConfig == null) {
				columnModel = createDefaultColumnModel();
			} else {
				columnModel = restoreColumnModel(loadColumnConfig);
			}
			return columnModel;
		}

		/**
		 * Default columns are added visible and extra columns are added hidden, so the extras can
		 * still be enabled from the column control.
		 */
		private DefaultTableColumnModelExt createDefaultColumnModel() {
			DefaultTableColumnModelExt cm = new DefaultTableColumnModelExt();

			ColumnData[] columns = RecapColumns.defaultColumns();

            for (ColumnData col : columns) {
                addColumn(cm, col, true/* visible */);
            }

			// Colonnes en plus
			columns = RecapColumns.extraColumns();

            for (ColumnData col : columns) {
                addColumn(cm, col, false);
            }
			return cm;
		}

		/**
		 * The stored format is "modelIndex|width" entries joined by ';'. For example, "0|120;3|80"
		 * adds column 0 at width 120, then column 3 at width 80, both visible. Every column left
		 * in the map is then added hidden. Any parse or lookup failure logs a warning and returns
		 * the defaults, discarding the partial model.
		 */
		private DefaultTableColumnModelExt restoreColumnModel(String storedConfig) {

			try {
				DefaultTableColumnModelExt cm = new DefaultTableColumnModelExt();
				Map columnMap = RecapColumns.columnMap();

				// Enumerer les colonnes dans l'ordre enregistre
				String[] columnStr = storedConfig.split(";");
                for (String S : columnStr) {
                    String[] strCol = S.split("\\|");
                    int modelIndex = Integer.parseInt(strCol[0]);
                    int width = Integer.parseInt(strCol[1]);

                    ColumnData cd = RecapColumns.columnAt(modelIndex);
                    cd.setWidth(width);
                    // Removing the restored column from the map keeps it out of the hidden extras
                    // added afterwards.
                    columnMap.remove(cd.getIndex());
                    addColumn(cm, cd, true);
                }

				// Ajouter les colonnes supplementaires
				for (Object o : columnMap.values()) {
					ColumnData cd = (ColumnData) o;
					addColumn(cm, cd, false);
				}
				return cm;
			} catch (Exception e) {
				logger.log(Level.WARNING, "Impossible restorer la configuration des colonnes du screener", e);
			}

			return createDefaultColumnModel();
		}
		
		/**
		 * Picks the cell renderer from the column's model index. All renderers share the odd and
		 * even strip colors, and any column not matched falls back to a RecapTableRenderer driven
		 * by the update tracker.
		 */
		private void addColumn(DefaultTableColumnModel cm, ColumnData cd, boolean visible) {
			TableColumnExt column = new TableColumnExt(cd.getIndex());

			column.setTitle(cd.getName());
			column.setPreferredWidth(cd.getWidth());
			column.setVisible(visible);

			// Renderer specifique selon le type de colonne
			if (column.getModelIndex() == ListColumns.nameColumn.getIndex()) {
				DelayedStockRenderer renderer = new DelayedStockRenderer(oddStripColor, evenStripColor, cd.getDescriptorIndex(), null);
				renderer.setColorScheme(model);
				column.setCellRenderer(renderer);
			} else if (column.getModelIndex() == RecapColumns.lastColumn.getIndex()) {
				column.setCellRenderer(new StockNumberRenderer(oddStripColor, evenStripColor, cd.getDescriptorIndex()));
			} else if (column.getModelIndex() == RecapColumns.varCloseColumn.getIndex()
					|| column.getModelIndex() == RecapColumns.varOpenColumn.getIndex()) {
				PriceRenderer renderer = new PriceRenderer(oddStripColor, evenStripColor, cd.getDescriptorIndex());
				renderer.setChangeColors(positiveColor, negativeColor);
				renderer.setNumberFormat(PriceFormats.getPercentTwoDecimals());

				column.setCellRenderer(renderer);
			} else if (column.getModelIndex() == RecapColumns.indicatorColumn.getIndex()) {
				NumberRenderer renderer = new NumberRenderer(oddStripColor, evenStripColor, cd.getDescriptorIndex());
				renderer.setNumberFormat(PriceFormats.getPercentOneDecimal());
				column.setCellRenderer(renderer);
					
				// The indicator column takes the window's title when it is not blank; otherwise it
				// keeps the column's default name.
				if (StringUtils.isNotBlank(model.getTitle())) {
					column.setTitle(model.getTitle());
				}
			} else if (column.getModelIndex() == RecapColumns.volumeColumn.getIndex()) {
				NumberRenderer renderer = new NumberRenderer(oddStripColor, evenStripColor, cd.getDescriptorIndex());
				renderer.setNumberFormat(PriceFormats.getInteger());
								
				column.setCellRenderer(renderer);
			} else if (column.getModelIndex() == RecapColumns.moneyVolumeColumn.getIndex()) {
				NumberRenderer renderer = new NumberRenderer(oddStripColor, evenStripColor, cd.getDescriptorIndex());
				renderer.setNumberFormat(PriceFormats.getInteger());
				column.setCellRenderer(renderer);
			} else if (column.getModelIndex() == RecapColumns.markColumn.getIndex()) {
				column.setCellRenderer(new CheckBoxRenderer(oddStripColor, evenStripColor, cd.getDescriptorIndex()));
			} else {
				RecapTableRenderer renderer = new RecapTableRenderer(oddStripColor, evenStripColor, cd.getDescriptorIndex(), context);
				renderer.setColorScheme(model);
				column.setCellRenderer(renderer);
			}
			
			cm.addColumn(column);
		}

        /**
         * A header click sorts only when the header shows the default cursor, which excludes
         * clicks made while a column-resize cursor is showing. Each single click flips the
         * direction and sets the clicked column's model index as the sort column.
         */
        private void installHeaderListeners() {
			final JTableHeader header = table.getTableHeader();
			header.addMouseListener(new MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					if (header.getCursor().getType() == Cursor.DEFAULT_CURSOR && evt.getClickCount() == 1) {
						model.setSortAscending(!model.isSortAscending());
						int index = columnModel.getColumnIndexAtX(evt.getX());
						int columnIndex = columnModel.getColumn(index).getModelIndex();
						model.setSortColumn(columnIndex);
					}
				}
			});
			header.addMouseMotionListener(new MouseMotionAdapter() {
				public void mouseMoved(MouseEvent evt) {

					int index = columnModel.getColumnIndexAtX(evt.getX());

					TableColumn tableColumn = null;
					// getColumnIndexAtX returns -1 past the last column; in that case the tooltip
					// is left unchanged.
					if (index >= 0) {
						tableColumn = columnModel.getColumn(index);
						
						String tip = getColumnTip(columnModel, tableColumn.getModelIndex());
						header.setToolTipText(tip);
					}
				}
			});
		}

        /**
         * Resizing the table panel and adding, removing, moving or resizing a column each save the
         * layout through saveColumnModel.
         */
        private void installTableListeners() {
			// Modifications de la taille du canvas
			ScreenerPanel.this.table.addComponentListener(new ComponentResizeListener(evt -> saveColumnModel(columnModel)));
			// Ajout, suppression, deplacement ou redimensionnement de colonne
			columnModel.addColumnModelListener(new TableColumnModelListener() {
                @Override
                public void columnAdded(TableColumnModelEvent e) {
                    saveColumnModel(columnModel);
                }

                @Override
                public void columnRemoved(TableColumnModelEvent e) {
                    saveColumnModel(columnModel);
                }

                @Override
                public void columnMoved(TableColumnModelEvent e) {
                    // Move events that leave a column at the same index are ignored, so a column
                    // is saved only when it actually changes position.
                    if (e.getFromIndex() != e.getToIndex()) {
                        saveColumnModel(columnModel);
                    }
                }

                @Override
                public void columnSelectionChanged(ListSelectionEvent e) {
                    // do nothing
                }

                @Override
                public void columnMarginChanged(ChangeEvent e) {
                    // Margin changes fire when a column width changes, so this also saves resized
                    // widths.
                    saveColumnModel(columnModel);
                }
            });
			table.addMouseListener(new java.awt.event.MouseAdapter() {
				public void mouseClicked(MouseEvent evt) {
					// comportement special sur double clic sur colonne des marques
					boolean isMarkColumn = isMarkColumn(evt);
					
					// With "modeclickgraph" true (the default) a chart opens on a double click;
					// otherwise a single click is enough.
					int clickCount = configuration.getBoolean("modeclickgraph",true) ? 2 : 1;

					// The modifiers must be exactly the left button, so clicks made with Shift,
					// Ctrl or other keys held do not open a chart.
					if (!isMarkColumn && evt.getClickCount() >= clickCount && evt.getModifiers() == InputEvent.BUTTON1_MASK) {
						int row = table.getSelectionModel().getMinSelectionIndex();
						
						// With no selection the row is -1, and it is left unconverted so the range
						// check below skips it.
						if (row >= 0) {
							row = table.convertRowIndexToModel(row);
						}
						
						if (row >= 0 && row < model.getRecaps().size()) {
							Recap recap = model.getRecaps().get(row);
							Stock stock = recap.getStock();
							
							openStockChart(stock);
						}
					}
				}

				public void mouseReleased(MouseEvent evt) {
					// menu contextuel hors de la colonne des marques
					boolean isMarkColumn = isMarkColumn(evt);
					if (!isMarkColumn) {
						showPopupMenu(evt);
					}
				}

				public void mousePressed(MouseEvent evt) {
					// menu contextuel hors de la colonne des marques
					boolean isMarkColumn = isMarkColumn(evt);
					if (!isMarkColumn) {
						showPopupMenu(evt);
					}
				}
			});
		}

		/**
		 * Only a visible indicator column gets a new header; with no indicator set, the existing
		 * header is left as it is.
		 */
		private void updateIndicatorHeader() {
			if (hasIndicatorColumn()) {
				List columns = columnModel.getColumns(false);
				
				for (int i = 0; i < columns.size(); i++) {
					TableColumnExt column = (TableColumnExt) columns.get(i);
					if (column.getModelIndex() == RecapColumns.indicatorColumn.getIndex()) {
						if (model.getIndicator() != null) {
							column.setHeaderValue(model.getIndicator().getCode());
							table.getTableHeader().repaint();
						}
					}
				}
			}
		}

		/**
		 * Removes every indicator column, hidden ones included, then appends a fresh visible one,
		 * so its renderer and title are rebuilt from the current window state.
		 */
		private void resetIndicatorColumn() {
			List columns = columnModel.getColumns(true);
			for (int i = 0; i < columns.size(); i++) {
				TableColumnExt column = (TableColumnExt) columns.get(i);

				if (column.getModelIndex() == RecapColumns.indicatorColumn.getIndex()) {
					columnModel.removeColumn(column);
				}
			}

			ColumnData cd = RecapColumns.indicatorColumn;
			addColumn(columnModel, cd, true);
			updateIndicatorHeader();
        }

        /**
         * Replaces the indicator with an empty script indicator, a blank title and empty
         * parameters, then hides the indicator column and restores the title "Indic".
         */
        private void clearIndicator() {
			model.setIndicator(new ScriptIndicateur("", "", new Parameter[0], "", "", "", 0, null));
			model.setTitle("");
			Parametres parametres = new Parametres();
			model.setParameters(parametres);


			List columns = columnModel.getColumns(true);
			for (int i = 0; i < columns.size(); i++) {
				TableColumnExt column = (TableColumnExt) columns.get(i);

				if (column.getModelIndex() == ListColumns.indicatorColumn.getIndex()) {
					column.setVisible(false);
					column.setTitle("Indic");
                }
            }


        }

        /**
         * Row is a model index; only that row is repainted.
         */
        private void refreshRowUpdate(int row) {
			tableModel.fireTableRowsUpdated(row, row);
        }

    }
    
    /**
     * Opens the chart in the window's current period.
     */
    private void openStockChart(Stock stock) {
	    ContexteBourse.getEcranGraphiques().openChart(stock, model.getPeriod());
    }
    
	/**
	 * Assumes the glass pane is a JPanel. Its contents are cleared and a new busy label is
	 * centered in a fill MigLayout, replacing any earlier label.
	 */
	public void showBusy(JRootPane rootPane) {
		JPanel glassPane = (JPanel) rootPane.getGlassPane(); 
		
		glassPane.removeAll();
        glassPane.setLayout(new MigLayout("fill"));
		glassPane.setVisible(true);

        busyLabel = createBusyLabel();
        glassPane.add(busyLabel, "center, center");
	}

	/**
	 * Does nothing if showBusy was never called. Otherwise the animation stops and the glass pane
	 * is hidden and emptied.
	 */
	public void hideBusy(JRootPane rootPane) {
		if (busyLabel != null) {
			busyLabel.setBusy(false);
			JPanel glassPane = (JPanel) rootPane.getGlassPane(); 
			
			glassPane.setVisible(false);
			glassPane.removeAll();
		}
	}

	/**
	 * Builds a spinner in which a small rounded bar is painted at points around a circular trail,
	 * in grey with a white highlight. The label is returned already busy, so it animates as soon
	 * as it is shown.
	 */
	private JXBusyLabel createBusyLabel() {
		// Create a Shape for the BusyPainter
		RoundRectangle2D.Float busyPath = new java.awt.geom.RoundRectangle2D.Float(0,0,9.0f, 2.6f, 10.0f, 10.0f);
		Ellipse2D.Float trailPath = new java.awt.geom.Ellipse2D.Float(5,5,24.0f,24.0f);
		// Create a busy painter
		BusyPainter painter = new BusyPainter(busyPath, trailPath);

		// Define Painter behavior
		painter.setTrailLength(5);
		painter.setPoints(10);
		painter.setFrame(6);

		painter.setBaseColor(new java.awt.Color(0x5f5f5f));
		painter.setHighlightColor(Color.WHITE);

		// Create a JXBusyLabel
		JXBusyLabel busy = new JXBusyLabel(new Dimension(34,34));
		busy.setBusyPainter(painter);
		busy.setBusy(true);
		
		return busy;
	}
	
	public void reloadToolbar() {
		toolbar.reloadRules();
	}

	/**
	 * Sorts by the window's default sort column, ascending or descending according to the model's
	 * flag.
	 */
	private void applySortOrder(JXTable table) {
		// Appliquer l'ordre de tri necessaire
		int sortColumn = model.getDefaultSortColumn();
		if (model.isSortAscending()) {
			table.setSortOrder(sortColumn, SortOrder.ASCENDING);
		} else {
			table.setSortOrder(sortColumn, SortOrder.DESCENDING);
		}
	}

 	/**
	 * Retourne l'infobulle associee a une colonne de titre.
	 * 
	 * @param columnModel
	 * @param modelIndex
	 * @return InfobulleColonne Infobulle pour une colonne donnee
	 */
	private String getColumnTip(DefaultTableColumnModelExt columnModel, int modelIndex) {

		// The result depends only on modelIndex, not on the loop position. With no columns in the
		// model, or for a column that has no tip, the empty string is returned.
		List columnList = columnModel.getColumns(true);
 
		for (int i = 0; i < columnList.size(); i++) {
			if (modelIndex == RecapColumns.varCloseColumn.getIndex()) {
				return Messages.getLocalizedString("tip.screener.var.close");
			}
			if (modelIndex == RecapColumns.varOpenColumn.getIndex()) {
				return Messages.getLocalizedString("tip.screener.var.open");
			}
			if (modelIndex == RecapColumns.volumeColumn.getIndex()) {
				return Messages.getLocalizedString("tip.screener.vol.cumul");
			}
			// With an indicator set, the tip describes the indicator together with the window's
			// parameters; otherwise a generic indicator tip is shown.
			if (modelIndex == RecapColumns.indicatorColumn.getIndex()) {
				if (model.getIndicator() != null) {
					return IndicatorLabels.describeIndicator(model.getIndicator(), model.getParameters());
				} else {
					return Messages.getLocalizedString("tip.screener.indic");
				}
			}
			if (modelIndex == RecapColumns.markColumn.getIndex()) {
				return Messages.getLocalizedString("tip.screener.mark");
			}
			if (modelIndex == RecapColumns.lastColumn.getIndex()) {
				return Messages.getLocalizedString("lib.lastquote");
			}
			if (modelIndex == RecapColumns.nameColumn.getIndex()) {
				return Messages.getLocalizedString("word.stockname");
			}
		}

		return "";
	}

	/**
	 * Saves under the "screener" key, the same key that loadColumnModel reads back.
	 */
	private void saveColumnModel(DefaultTableColumnModelExt columnModel) {
		model.saveColumnConfig("screener", columnModel);
	}

}
