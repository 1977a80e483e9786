/*
 * A non-modal dialog that gathers the inputs for a scan the EquityPanel controller runs: a date
 * range, a quote periodicity and one of three computation modes. Each mode shows its own pair of
 * sub-panels inside paramsPanel, and the mode's index decides what the title, summary and
 * selection getters return. Almost every choice is written at once to the shared data
 * configuration and read back when a panel is built, so the dialog reopens with the last choices.
 * Strategy and personal-list change events make the affected panels reload. Compute closes the
 * dialog and then calls runScan, while Close and the window-close listener call endScan.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.bourse.personlist.PersonListener;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.commons.display.date.DateSelectionListener;
import com.garverel.axialfinance.graphiques.palmares.ChartDataModel;
import com.garverel.axialfinance.graphiques.palmares.IndexComboBox;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyEditor;
import com.garverel.axialfinance.trading.strategies.StrategyListener;
import com.garverel.axialfinance.trading.strategies.StrategyManager;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.EventObject;
import java.util.List;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

/**
 * Acts as its own listener for the mode combo, both date pickers, personal-list changes and
 * strategy changes, and registers for the last two at the end of the constructor.
 */
public class LiquidateShortDialog implements ActionListener,
		DateSelectionListener, PersonListener, StrategyListener
{
	private DialogFrame dialog;
	/**
	 * Receives the top and bottom status text built here and is told to run or end the scan.
	 */
	private EquityPanel controller;

	/**
	 * Sorted by label; the strategy combos hold labels in this same order, so a combo index is
	 * used directly as an index into this list.
	 */
	private List<Strategy> strategies;

	private JComboBox<String> modeCombo;
	/**
	 * The order is significant: index 0, 1 and 2 are the mode numbers tested in updateVisibility,
	 * buildSummary, getSelectedStrategy and getSelectedStock.
	 */
	private String[] modeNames = new String[] { Messages.getLocalizedString("lib.equcompstocks"), Messages.getLocalizedString("lib.equcompstrat"),
			Messages.getLocalizedString("lib.equparamvar") };

	/**
	 * Holds all six mode panels; "hidemode 3" makes hidden panels take no space, so only the
	 * visible pair is laid out.
	 */
	private JPanel paramsPanel;

	private StrategyPanel strategyPanel;
	private PredefinedListPanel listePanel;
	private StockPanel stockPanel;
	private StrategyCheckPanel strategyCheckPanel;
	private StockPanel secondStockPanel;
	private ParamStrategyPanel paramStrategyPanel;

	private DatePickerPanel startDate;
	private DatePickerPanel endDate;
	private JComboBox<Periodicite> periodicityCombo;
	/**
	 * Cached copy of the periodicity combo's selection, updated by its listener; buildTitle reads
	 * it, so it has to be set before any title is built.
	 */
	private Periodicite periodicity;

	private Configuration settings = PreferencesStore.getInstance().getDataConfiguration();

	public LiquidateShortDialog(EquityPanel controller)
	{
		this.controller = controller;

		this.dialog = new DialogFrame(Messages.getLocalizedString("titre.stratbtspec"));
		this.dialog.setModal(false);

		this.strategies = ((StrategyManager) ContexteBourse.get("StrategyFactory")).getStrategiesSortedByLabel();

		this.startDate = new DatePickerPanel(true);
		// The start date is kept as epoch milliseconds; with no stored value the default 0 gives
		// the epoch itself.
		startDate.setDate(new Date(PreferencesStore.getInstance().getDataConfiguration().getLong("strategy.graph.main.debut", 0)));
		startDate.setListener(this);

		this.endDate = new DatePickerPanel(true);
		// An end date stored in the past is replaced by the current time, so the end date is never
		// earlier than the moment the dialog is built; a later stored date is kept.
		Date testDate = new Date(PreferencesStore.getInstance().getDataConfiguration().getLong("strategy.graph.main.fin", new Date().getTime()));
		if (testDate.before(new Date()))
			endDate.setDate(new Date());
		else
			endDate.setDate(testDate);
		endDate.setListener(this);

		Vector<Periodicite> periodiodes = new Vector<Periodicite>();
		// Daily periodicities come first in the combo, followed by the intraday ones.
		periodiodes.addAll(Arrays.asList(Periodicite.PERIODES_DAILY));
		periodiodes.addAll(Arrays.asList(Periodicite.PERIODES_INTRA));
		this.periodicityCombo = new JComboBox<Periodicite>(periodiodes);
		this.periodicityCombo.setMaximumRowCount(periodiodes.size());
		// Caches the new periodicity, refreshes the title and persists the periodicity's signature
		// so that the constructor can restore it through Periodicite.parse.
		this.periodicityCombo.addActionListener(e ->
			{
				periodicity = (Periodicite) periodicityCombo.getSelectedItem();
				this.controller.setTopStatus(buildTitle());
				this.settings.setProperty("backtesting.periodicity", periodicity.getSignature());
			});
		this.periodicityCombo.setRenderer(new ComboItemRenderer<Periodicite>(Periodicite::getLabel));

		JLabel modeLabel = new JLabel(Messages.getLocalizedString("lib.computemode"));

		this.modeCombo = new JComboBox<String>(modeNames);
		// actionPerformed responds only to this command, which keeps it apart from other events
		// that could reach it.
		modeCombo.setActionCommand("modeScan");
		modeCombo.addActionListener(this);

		// Fond du panneau de controles du calcul ---------------------------------------

		JPanel fond = new JPanel(new MigLayout("ins 0, wrap 2, fill", "[right]1u[]"));
		fond.add(new JLabel(Messages.getLocalizedString("word.begin")));
		fond.add(startDate, "sgx a");
		fond.add(new JLabel(Messages.getLocalizedString("word.end")));
		fond.add(endDate, "sgx a");

		fond.add(new JLabel(Messages.getLocalizedString("word.frequency")), "gaptop 2u");
		fond.add(periodicityCombo);

		fond.add(modeLabel, "gaptop 2u");
		fond.add(modeCombo, "push, sgx a");

		// Panneaux spécifiques -----------------------------------------------------

		paramsPanel = new JPanel(new MigLayout("ins 0, fill, wrap 1, hidemode 3"));
		paramsPanel.setPreferredSize(new Dimension(300, 240));
		strategyPanel = new StrategyPanel();
		listePanel = new PredefinedListPanel();
		stockPanel = new StockPanel();
		strategyCheckPanel = new StrategyCheckPanel();
		secondStockPanel = new StockPanel();
		paramStrategyPanel = new ParamStrategyPanel();

		// All six panels are always present; updateVisibility decides which two are shown.
		paramsPanel.add(strategyPanel, "growy");
		paramsPanel.add(listePanel, "growy");
		paramsPanel.add(stockPanel, "growy");
		paramsPanel.add(strategyCheckPanel, "growy");
		paramsPanel.add(secondStockPanel, "growy");
		paramsPanel.add(paramStrategyPanel, "growy");

		// Boutons ------------------------------------------------------------

		JButton closeBtn = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		closeBtn.addActionListener(e ->
			{
				controller.endScan();
				dialog.dispose();
			});
		JButton computeBtn = Buttons.createButton(Messages.getLocalizedString("verb.compute"));
		// The dialog is disposed before runScan is called, whereas Close calls endScan first and
		// disposes afterwards.
		computeBtn.addActionListener(e ->
			{
				dialog.dispose();
				controller.runScan();
			});

		dialog.addCentre(fond, paramsPanel);
		dialog.addBas(computeBtn, closeBtn);
		// Runs with mode 0 while the mode combo still has its default selection; the stored mode
		// is applied further down.
		updateVisibility();

		// Actions -------------------------------------------------------------------------

		dialog.addWindowListener(new WindowCloseListener2(e ->
			{
				controller.endScan();
			}));

		// The periodicity has to be restored before the mode: setSelectedIndex on the mode combo
		// fires actionPerformed, and that calls buildTitle, which reads the periodicity field.
		periodicityCombo.setSelectedItem(Periodicite.parse(settings.getString("backtesting.periodicity")));
		periodicity = (Periodicite) this.periodicityCombo.getSelectedItem();

		// Fires actionPerformed, which shows the stored mode's panels, writes the index back and
		// refreshes both status lines.
		modeCombo.setSelectedIndex(settings.getInt("modescanequit", 0));

		// The single-strategy combo is created empty, so it gets its labels here, whereas the
		// other panels fill themselves when they are built.
		strategyPanel.reload();

		((StrategyManager) ContexteBourse.get("StrategyFactory")).addListener(this);
		PersonChangeBus.getInstance().addListener(this);
	}

	public void show()
	{
		dialog.setPack();
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
		dialog.setVisible(true);
	}

	// Interface=DateSelectionListener
	@Override
	public void onDateSelected(EventObject source)
	{
		// Each date change refreshes the title and persists both dates as milliseconds, which the
		// constructor reads back as the defaults.
		controller.setTopStatus(buildTitle());

		PreferencesStore.getInstance().getDataConfiguration().setProperty("strategy.graph.main.debut", startDate.getDate().getTime());
		PreferencesStore.getInstance().getDataConfiguration().setProperty("strategy.graph.main.fin", endDate.getDate().getTime());
	}

	// Interface=ActionListener
	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getActionCommand().equals("modeScan"))
		{
			updateVisibility();
			// Persists the mode index so the constructor can restore it.
			settings.setProperty("modescanequit", ((JComboBox<?>) event.getSource()).getSelectedIndex());
			controller.setTopStatus(buildTitle());
			controller.setBottomStatus(buildSummary());
		}
	}

	// Interface=StrategyListener
	@Override
	public void onStrategyChanged(Strategy strategy, StrategyListener.StrategyChangeType changeType, Object data)
	{
		// The list is fetched again before the reloads because all three panels build their items
		// from it and map indexes back into it.
		strategies = ((StrategyManager) ContexteBourse.get("StrategyFactory")).getStrategiesSortedByLabel();
		strategyCheckPanel.reload();
		strategyPanel.reload();
		paramStrategyPanel.reload();
	}

	public DatePickerPanel getStartDate()
	{
		return startDate;
	}

	public DatePickerPanel getEndDate()
	{
		return endDate;
	}

	public Periodicite getPeriodicity()
	{
		return periodicity;
	}

	// Interface=PersonListener
	@Override
	public void onPersonChanged(ListePerso liste, int changeType, Object data)
	{
		// Only the panels that show personal lists are reloaded; the strategy panels are left as
		// they are.
		listePanel.reload();
		stockPanel.reload();
		secondStockPanel.reload();
	}

	/**
	 * Collects the strategies whose selected flag was set through the check boxes of
	 * StrategyCheckPanel; the result can be empty.
	 */
	public List<Strategy> getSelectedStrategies()
	{
		List<Strategy> list = new ArrayList<Strategy>();
		for (Strategy s : strategies)
		{
			if (s.isSelected())
				list.add(s);
		}
		return list;
	}

	public Object getSelectedListeObject()
	{
		return listePanel.getSelectedObject();
	}

	public List<Stock> getSelectedListeStocks()
	{
		return listePanel.getStocks();
	}

	/**
	 * Produces text such as "Mode <mode name>          <quote kind> - <start> : <end>"; an
	 * intraday periodicity adds its label in parentheses, and a periodicity matching none of the
	 * branches adds no quote kind at all.
	 */
	public String buildTitle()
	{
		StringBuilder sb = new StringBuilder();
		sb.append("Mode ").append((String) modeCombo.getSelectedItem()).append("          ");
		if (periodicity.isIntraday())
			sb.append(Messages.getLocalizedString("lib.intraquotes")).append(" (").append(periodicity.getLabel()).append(")");
		else if (Periodicite.DAILY.equals(periodicity))
			sb.append(Messages.getLocalizedString("lib.dailyquotes"));
		else if (Periodicite.WEEKLY.equals(periodicity))
			sb.append(Messages.getLocalizedString("lib.weekquotes"));
		else if (Periodicite.MONTHLY.equals(periodicity))
			sb.append(Messages.getLocalizedString("lib.monthquotes"));

		sb.append(" - ").append(startDate.getText()).append(" : ").append(endDate.getText());
		return sb.toString();
	}

	/**
	 * Text depends on the mode: mode 0 gives the list or index name and then the strategy, mode 1
	 * the stock, and mode 2 the strategy and then the stock. Any exception while building it, for
	 * example a null strategy in mode 0, adds a row of dots to whatever text was already built.
	 */
	public String buildSummary()
	{
		StringBuilder sb = new StringBuilder();
		try
		{
			if (modeCombo.getSelectedIndex() == 0)
			{
				String listTypeAndName = "?";
				if (listePanel.getSelectedObject() instanceof ListePerso)
				{
					ListePerso liste = (ListePerso) listePanel.getSelectedObject();
					listTypeAndName = liste.getNom();
					sb.append(Messages.getLocalizedString("lib.listperso")).append(" : ").append(listTypeAndName).append("          ");
				}
				else if (listePanel.getSelectedObject() instanceof Index)
				{
					Index liste = (Index) listePanel.getSelectedObject();
					listTypeAndName = liste.getNom();
					sb.append(Messages.getLocalizedString("word.index")).append(" : ").append(listTypeAndName).append("          ");
				}

				sb.append(Messages.getLocalizedString("word.strategy")).append(" : ").append(strategyPanel.getSelectedStrategy().getLibelle());
			}
			else if (modeCombo.getSelectedIndex() == 1)
			{
				sb.append(Messages.getLocalizedString("word.stock")).append(" : ").append(stockPanel.getSelectedStockName());
			}
			else if (modeCombo.getSelectedIndex() == 2)
			{
				if (paramStrategyPanel.getSelectedStrategy() != null)
					sb.append(Messages.getLocalizedString("word.strategy")).append(" : ").append(paramStrategyPanel.getSelectedStrategy().getLibelle())
							.append("          ");
				else
					sb.append(Messages.getLocalizedString("word.strategy")).append(" : ").append("          ");
				sb.append(Messages.getLocalizedString("word.stock")).append(" : ").append(secondStockPanel.getSelectedStockName());
			}
		}
		catch (Exception e)
		{
			sb.append("......................");
		}
		return sb.toString();
	}

	/**
	 * Mode 1 has no single strategy; it works with the checked strategies from
	 * getSelectedStrategies, so null is returned.
	 */
	public Strategy getSelectedStrategy()
	{
		if (modeCombo.getSelectedIndex() == 0)
			return strategyPanel.getSelectedStrategy();
		else if (modeCombo.getSelectedIndex() == 2)
			return paramStrategyPanel.getSelectedStrategy();
		else
			return null;
	}

	public List<Stock> getListeStocks()
	{
		return listePanel.getStocks();
	}

	/**
	 * Mode 0 scans a whole list rather than one stock, so null is returned.
	 */
	public Stock getSelectedStock()
	{
		if (modeCombo.getSelectedIndex() == 1)
			return stockPanel.getSelectedStock();
		else if (modeCombo.getSelectedIndex() == 2)
			return secondStockPanel.getSelectedStock();
		else
			return null;
	}

	public int getScanMode()
	{
		return modeCombo.getSelectedIndex();
	}

	/**
	 * Mode 0 shows the strategy and list panels, mode 1 the stock and strategy-check panels, and
	 * mode 2 the second stock panel and the parameter panel.
	 */
	private void updateVisibility()
	{
		if (modeCombo.getSelectedIndex() == 0)
		{
			strategyPanel.setVisible(true);
			listePanel.setVisible(true);
			stockPanel.setVisible(false);
			strategyCheckPanel.setVisible(false);
			secondStockPanel.setVisible(false);
			paramStrategyPanel.setVisible(false);
		}
		else if (modeCombo.getSelectedIndex() == 1)
		{
			strategyPanel.setVisible(false);
			listePanel.setVisible(false);
			stockPanel.setVisible(true);
			strategyCheckPanel.setVisible(true);
			secondStockPanel.setVisible(false);
			paramStrategyPanel.setVisible(false);
		}
		else if (modeCombo.getSelectedIndex() == 2)
		{
			strategyPanel.setVisible(false);
			listePanel.setVisible(false);
			stockPanel.setVisible(false);
			strategyCheckPanel.setVisible(false);
			secondStockPanel.setVisible(true);
			paramStrategyPanel.setVisible(true);
		}

		// Revalidating makes the layout take the new visibility into account; otherwise the old
		// arrangement stays on screen.
		paramsPanel.revalidate();
		paramsPanel.repaint();
	}

	/**
	 * Labels are produced in the order of the strategies list, which keeps the combo indexes
	 * aligned with that list.
	 */
	public List<String> getStrategyLabels()
	{
		List<String> list = new ArrayList<String>();
		for (Strategy s : strategies)
		{
			list.add(s.getLibelle());
		}
		return list;
	}

	// Gestion des panels de modes de calcul

	private class StrategyPanel extends JPanel implements ActionListener
	{
		private JComboBox<String> strategyCombo;

		// StrategyPanel
		public StrategyPanel()
		{
			super();
			setLayout(new MigLayout("ins 0, fill", "[center]"));
			setPreferredSize(new Dimension(300, 90));
			setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("word.strategy")));

			strategyCombo = new JComboBox<String>();
			strategyCombo.setMaximumRowCount(36);

			add(strategyCombo);
		}

		// StrategyPanel
		@Override
		public void actionPerformed(ActionEvent event)
		{
			if (event.getSource() == strategyCombo)
			{
				settings.setProperty("stratscanequit", strategyCombo.getSelectedIndex());
				controller.setBottomStatus(buildSummary());
			}
		}

		// StrategyPanel
		public Strategy getSelectedStrategy()
		{
			try
			{
				// An empty selection gives index -1, and the resulting exception, like any other,
				// is turned into null.
				return strategies.get(strategyCombo.getSelectedIndex());
			}
			catch (Exception e)
			{
				return null;
			}
		}

		// StrategyPanel
		public void reload()
		{
			// The listener is removed while the items are rebuilt so that clearing and adding do
			// not persist passing indexes or refresh the summary. It is added back before the
			// stored index is restored, so the restore itself persists the index and updates the
			// summary.
			strategyCombo.removeActionListener(this);

			strategyCombo.removeAllItems();
			// The label list is rebuilt on each call to getStrategyLabels, here once per loop test
			// and once per item.
			for (int i = 0; i < getStrategyLabels().size(); i++)
			{
				strategyCombo.addItem(getStrategyLabels().get(i));
			}

			strategyCombo.addActionListener(this);
			try
			{
				// A stored index outside the new item range throws an exception; it is swallowed,
				// and the combo keeps its default selection.
				strategyCombo.setSelectedIndex(settings.getInt("stratscanequit", 0));
			}
			catch (Exception e)
			{
			}
		}
	}

	/**
	 * Chooses either a personal list or an index for mode 0 and remembers the choice as a type and
	 * an id rather than as the object itself.
	 */
	private class PredefinedListPanel extends JPanel
	{
		private IndexComboBox listeCombo;

		/**
		 * Together with listeId, this is what getStocks and getSelectedObject resolve, and it is
		 * persisted under the "listepersoscanequit" keys.
		 */
		private int listeType = 0; // 0=listePerso, 1=Index
		private long listeId = -1;

		// PredefinedListPanel
		public PredefinedListPanel()
		{
			super();
			setLayout(new MigLayout("ins 0, fill", "[center]"));
			setPreferredSize(new Dimension(300, 140));
			setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("lib.lists.predefined")));

			listeCombo = new IndexComboBox();

			listeCombo.reloadItems();
			listeType = settings.getInt("listepersoscanequit.typeliste", 0);
			listeId = settings.getLong("listepersoscanequit.idliste", -1);

			// Index
			if (listeType == 1)
			{
				// The id is stored as a long but index lookups take an int, hence the cast.
				Index liste = IndexRepository.getInstance().getIndex((int) listeId);
				if (liste == null)
				{
					// When the stored index no longer exists, index id 1 is used instead and set
					// as the model's source id before it is selected.
					liste = IndexRepository.getInstance().getIndex(1);
					((ChartDataModel) listeCombo.getModel()).setSourceId(liste.getId());
				}
				listeCombo.selectMatching(liste);
			}
			// ListePersos
			else if (listeType == 0)
			{
				ListePerso liste = new ListePersoDao().findById(listeId);
				listeCombo.selectMatching(liste);
			}

			// Remembers the type and id of the chosen item, persists both and refreshes the bottom
			// summary; an item of any other class leaves the previous type and id as they were.
			listeCombo.addActionListener(e ->
				{
					Object selectedObject = listeCombo.getSelectedItem();

					if (selectedObject instanceof Index)
					{
						listeType = 1;
						Index liste = (Index) selectedObject;
						listeId = liste.getId();
					}
					else if (selectedObject instanceof ListePerso)
					{
						listeType = 0;
						ListePerso liste = (ListePerso) selectedObject;
						listeId = liste.getId();
					}

					settings.setProperty("listepersoscanequit.typeliste", listeType);
					settings.setProperty("listepersoscanequit.idliste", listeId);

					controller.setBottomStatus(buildSummary());
				});

			add(listeCombo);
		}

		// PredefinedListPanel
		public List<Stock> getStocks()
		{
			// Resolves the stocks from the remembered type and id each time it is called, not from
			// the combo.
			return loadStocks(listeType, listeId);
		}

		// PredefinedListPanel
		public Object getSelectedObject()
		{
			// Fetches the object again on each call; it returns null when the stored id matches no
			// list or index, or when the type is neither 0 nor 1.
			if (listeType == 0)
			{
				ListePerso liste = new ListePersoDao().findById(listeId);
				if (liste != null)
					return liste;
			}
			// Index
			else if (listeType == 1)
			{
				return IndexRepository.getInstance().getIndex((int) listeId);
			}
			return null;
		}

		// PredefinedListPanel
		private void reload()
		{
			listeCombo.reloadItems();

			if (listeType == 0)
			{
				List<ListePerso> listesPersos = new ListePersoDao().findAll();
				if (!listesPersos.isEmpty())
				{
					listeCombo.selectMatching(listesPersos.get(0));
					listeId = listesPersos.get(0).getId();
					settings.setProperty("listepersoscanequit.idliste", listeId);
				}
			}
		}
	}

	/**
	 * A list of check boxes, one per strategy, used in mode 1; each box writes straight into its
	 * strategy's selected flag.
	 */
	private class StrategyCheckPanel extends JPanel
	{
		private JPanel checkPanel;

		// StrategyCheckPanel
		public StrategyCheckPanel()
		{
			checkPanel = new JPanel(new MigLayout("ins 0, fill, wrap 1, gapy 0", "[left]"));

			setLayout(new MigLayout("ins 0, fill", "[center]"));
			setPreferredSize(new Dimension(300, 150));
			setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("lib.liststrategies")));
			reload();

			JScrollPane scroll = new JScrollPane(checkPanel, JScrollPane.VERTICAL_SCROLLBAR_AS_NEEDED, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scroll.setBorder(BorderFactory.createEmptyBorder());
			scroll.getVerticalScrollBar().setUnitIncrement(20);
			add(scroll, "growx, top");
		}

		// StrategyCheckPanel
		public void reload()
		{
			// Clears the old boxes before new ones are built from the current strategies list, so
			// stale strategies do not stay on screen.
			checkPanel.removeAll();

			for (Strategy strat : strategies)
			{
				JCheckBox box = new JCheckBox(strat.getLibelle());
				box.setMargin(new Insets(0, 0, 0, 0));
				box.addActionListener(e ->
					{
						strat.setSelected(box.isSelected());
					});
				checkPanel.add(box);
			}
		}
	}

	/**
	 * A list or index chooser with a stock combo beneath it. It is used for both stockPanel and
	 * secondStockPanel, and both instances read and write the same "listepersoscanequit2" and
	 * "stockscanequit" keys.
	 */
	private class StockPanel extends JPanel
	{
		private IndexComboBox listeCombo;
		private int listeType = 0; // 0=listePerso, 1=Index
		private long listeId = -1;
		private JComboBox<Stock> stockCombo;

		// StockPanel
		public StockPanel()
		{
			super();
			setLayout(new MigLayout("ins 0, fill, wrap 1", "[center]"));
			setPreferredSize(new Dimension(300, 90));
			setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("lib.select.stock")));

			listeCombo = new IndexComboBox();

			listeCombo.reloadItems();
			listeType = settings.getInt("listepersoscanequit2.typeliste", 0);
			listeId = settings.getLong("listepersoscanequit2.idliste", -1);

			// Index
			if (listeType == 1)
			{
				Index liste = IndexRepository.getInstance().getIndex((int) listeId);
				if (liste == null)
				{
					liste = IndexRepository.getInstance().getIndex(1);
					((ChartDataModel) listeCombo.getModel()).setSourceId(liste.getId());
				}
				listeCombo.selectMatching(liste);
			}
			// ListePersos
			else if (listeType == 0)
			{
				ListePerso liste = new ListePersoDao().findById(listeId);
				listeCombo.selectMatching(liste);
			}

			// On a list change it refreshes the summary, then persists the new type and id and
			// repopulates the stock combo with that list's stocks, selecting the first one.
			listeCombo.addActionListener(e ->
				{
					controller.setBottomStatus(buildSummary());

					Object selectedObject = listeCombo.getSelectedItem();

					if (selectedObject instanceof Index)
					{
						listeType = 1;
						Index liste = (Index) selectedObject;
						listeId = liste.getId();
					}
					else if (selectedObject instanceof ListePerso)
					{
						listeType = 0;
						ListePerso liste = (ListePerso) selectedObject;
						listeId = liste.getId();
					}

					settings.setProperty("listepersoscanequit2.typeliste", listeType);
					settings.setProperty("listepersoscanequit2.idliste", listeId);

					// The new model is built on the Swing event thread through invokeLater; the
					// outer thread only posts that task.
					new Thread(() ->
						{
							SwingUtilities.invokeLater(() ->
								{
									stockCombo.setModel(new DefaultComboBoxModel<Stock>(getStocks().toArray(new Stock[0])));
									try
									{
										// An empty stock list leaves nothing to select at index 0;
										// the exception is ignored and the combo stays empty.
										stockCombo.setSelectedIndex(0);
									}
									catch (Exception ex)
									{
									}
								});
						}).start();
				});

			stockCombo = new JComboBox<Stock>();
			stockCombo.setPreferredSize(new Dimension(240, 20));
			stockCombo.setMaximumRowCount(20);
			stockCombo.setRenderer(new ComboItemRenderer<Stock>(Stock::getName));

			// Filled from the list restored above before stockCombo's own listener is attached, so
			// this first fill neither persists an index nor refreshes the summary.
			stockCombo.setModel(new DefaultComboBoxModel<Stock>(getStocks().toArray(new Stock[0])));

			add(new JLabel(Messages.getLocalizedString("word.list") + ":"), "split 2");
			add(listeCombo, "gapleft 10, left");
			add(stockCombo);

			stockCombo.addActionListener(e ->
				{
					settings.setProperty("stockscanequit", stockCombo.getSelectedIndex());
					controller.setBottomStatus(buildSummary());
				});

			try
			{
				// A stored index beyond the current stock list throws an exception and is ignored.
				stockCombo.setSelectedIndex(settings.getInt("stockscanequit", 0));
			}
			catch (Exception ex)
			{
			}
		}

		// StockPanel
		public List<Stock> getStocks()
		{
			return loadStocks(listeType, listeId);
		}

		// StockPanel
		public String getSelectedStockName()
		{
			// Returns an empty string rather than null when no stock is selected, so buildSummary
			// can append it directly.
			String stockName = "";
			if (stockCombo.getSelectedItem() != null)
				stockName = ((Stock) stockCombo.getSelectedItem()).getName();
			return stockName;
		}

		// StockPanel
		public Stock getSelectedStock()
		{
			if (stockCombo.getSelectedIndex() >= 0)
				return (Stock) stockCombo.getSelectedItem();
			else
				return null;
		}

		// StockPanel
		public void reload()
		{
			listeCombo.reloadItems();

			if (listeType == 0)
			{
				List<ListePerso> listesPersos = new ListePersoDao().findAll();
				List<Stock> liste = new ArrayList<Stock>();
				if (!listesPersos.isEmpty())
				{
					ListePerso courant = listesPersos.get(0);
					listeCombo.selectMatching(courant);
					listeId = courant.getId();
					settings.setProperty("listepersoscanequit2.idliste", listeId);
					liste = new ListePersoDao().loadStocks(courant);
				}
				stockCombo.setModel(new DefaultComboBoxModel<Stock>(liste.toArray(new Stock[0])));
			}
		}
	}

	/**
	 * Type 0 loads the stocks of the personal list; if no list has that id, it falls back to the
	 * members of index id 1. Type 1 puts the index's own stock first, when it has one that exists,
	 * and then adds the index's members. Any other type gives an empty list.
	 */
	private List<Stock> loadStocks(int listType, long listId)
	{
		List<Stock> liste = new ArrayList<Stock>();
		if (listType == 0)
		{
			ListePerso perso = new ListePersoDao().findById(listId);
			if (perso != null)
			{
				liste.addAll(new ListePersoDao().loadStocks(perso));
			}
			else
			{
				Index index = IndexRepository.getInstance().getIndex(1);
				liste.addAll(StockRepository.getInstance().findStocksByIndex(index));
			}
		}
		else if (listType == 1)
		{
			Index index = IndexRepository.getInstance().getIndex((int) listId);
			if (index != null)
			{
				if (index.getStockId() != null)
				{
					Stock stock = StockRepository.getInstance().getStockById(index.getStockId().longValue());
					if (stock != null)
						liste.add(stock);
				}
				liste.addAll(StockRepository.getInstance().findStocksByIndex(index));
			}
		}
		return liste;
	}

	/**
	 * Chooses the strategy for mode 2 and opens the shared strategy editor on it.
	 */
	private class ParamStrategyPanel extends JPanel implements ActionListener
	{
		private JComboBox<String> strategyCombo;
		private DefaultComboBoxModel<String> strategyModel;

		// ParamStrategyPanel
		public ParamStrategyPanel()
		{
			super();
			setLayout(new MigLayout("ins 0, fill, wrap 1", "[center]"));
			setPreferredSize(new Dimension(300, 140));
			setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("lib.parrulestrat")));

			strategyCombo = new JComboBox<String>();
			strategyCombo.setPreferredSize(new Dimension(240, 20));
			strategyCombo.setMaximumRowCount(20);

			// Built from labels in the order of the strategies list, so the selected index maps
			// straight into that list.
			strategyModel = new DefaultComboBoxModel<String>(getStrategyLabels().toArray(new String[0]));
			strategyCombo.setModel(strategyModel);

			JButton editB = Buttons.createButton(Messages.getLocalizedString("verb.edit"));
			editB.setHorizontalAlignment(SwingConstants.CENTER);
			editB.setActionCommand("edit");
			editB.addActionListener(this);

			add(new JLabel(), "pushy");
			add(strategyCombo);
			add(editB, "right, gapright 10, gaptop 10");
			add(new JLabel(), "pushy");

			try
			{
				// The stored index is restored before the listener is attached, so building the
				// panel neither rewrites the setting nor refreshes the summary; an index out of
				// range is ignored.
				strategyCombo.setSelectedIndex(settings.getInt("paramstratscanequit", 0));
			}
			catch (Exception e)
			{
			}

			strategyCombo.addActionListener(e ->
				{
					settings.setProperty("paramstratscanequit", strategyCombo.getSelectedIndex());
					controller.setBottomStatus(buildSummary());
				});
		}

		// ParamStrategyPanel
		@Override
		public void actionPerformed(ActionEvent event)
		{
			if (event.getActionCommand().equals("edit"))
			{
				// A single editor is kept in the shared context under "StrategyEditor", created on
				// first use and reused afterwards.
				StrategyEditor se = (StrategyEditor) ContexteBourse.get("StrategyEditor");
				if (se == null)
				{
					se = new StrategyEditor();
					ContexteBourse.put("StrategyEditor", se);
				}

				se.display(ContexteBourse.getPlatform());
				// The editor is opened even when nothing is selected; it is only pointed at a
				// strategy when one is selected.
				if (getSelectedStrategy() != null)
					se.showStrategy(getSelectedStrategy());
			}
		}

		// ParamStrategyPanel
		public Strategy getSelectedStrategy()
		{
			// An index of -1 means no selection and gives null.
			if (strategyCombo.getSelectedIndex() >= 0)
				return strategies.get(strategyCombo.getSelectedIndex());
			else
				return null;
		}

		// ParamStrategyPanel
		public void reload()
		{
			// The listener stays attached to the combo, so the selection made just after this
			// persists the index and refreshes the summary.
			strategyModel = new DefaultComboBoxModel<String>(getStrategyLabels().toArray(new String[0]));
			strategyCombo.setModel(strategyModel);
			try
			{
				strategyCombo.setSelectedIndex(settings.getInt("paramstratscanequit", 0));
			}
			catch (Exception e)
			{
			}
		}
	}
}
