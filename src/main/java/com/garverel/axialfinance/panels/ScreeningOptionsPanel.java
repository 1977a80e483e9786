/*
 * Collects the inputs of a strategy screening run and saves each choice in the shared data
 * configuration under "ptf." keys. The inputs are a strategy, a set of stocks, a date, and either
 * a daily frequency (day, week or month) or an intraday time and period. The constructor lays out
 * five columns but leaves the frequency column empty and the strategy list unfilled.
 * restoreSettings must run next: it loads the saved values, chooses a mode and attaches the
 * listeners that write changes back. User actions reach actionPerformed, which updates the two
 * periodicity fields and forwards "change.strategy" and "doscan" to whichever ActionListener was
 * set last.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.TradingCalendar;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.MarketSelectorPanel;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.trading.strategies.Strategy;
import com.garverel.axialfinance.trading.strategies.StrategyListener;
import com.garverel.axialfinance.trading.strategies.StrategyManager;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.SwingConstants;

import org.apache.commons.configuration.Configuration;

public class ScreeningOptionsPanel extends JPanel implements ActionListener, StrategyListener
{
	private JComboBox<Strategy> strategyCombo;
	private DatePickerPanel datePricePanel;
	private JPanel frequencyHolder;
	private JPanel dailyPanel;
	private JPanel intradayPanel;
	private MarketSelectorPanel stockSelector;
	
	private JRadioButton dailyModeRadio;
	private JRadioButton dayFrequencyRadio;
	private JRadioButton weekFrequencyRadio;
	private JRadioButton monthFrequencyRadio;
	/**
	 * Frequency chosen among day, week and month. It is kept apart from the intraday one so
	 * switching modes keeps both choices, and it is null until restoreSettings sets it.
	 */
	private Periodicite dailyPeriodicity;
	
	private JRadioButton intradayModeRadio;
	/**
	 * Period chosen in periodCombo, whose minutes set the step of the minutes spinner; null until
	 * restoreSettings sets it.
	 */
	private Periodicite intradayPeriodicity;
	private JSpinner hoursSpinner;
	private JSpinner minutesSpinner;
	private JComboBox<Periodicite> periodCombo;
	/**
	 * Kept as a field because JSpinner has no step setter, and the step must change whenever the
	 * period changes.
	 */
	private SpinnerNumberModel minutesModel;
	
	/**
	 * Receiver of the forwarded "change.strategy" and "doscan" events. The constructor sets it to
	 * this panel, where those commands match no branch and are ignored, until an owner replaces
	 * it.
	 */
	private ActionListener listener;
	
	/**
	 * Read in restoreSettings and written on each user change, always under keys starting with
	 * "ptf.".
	 */
	private Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();

	public ScreeningOptionsPanel()
	{
		setOpaque(false);
		setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();
		
		gbc.gridx = 0;
		gbc.weightx = 0.2;
		add(createStrategyPanel(), gbc);
		
		JPanel stockPanel = new JPanel();
		stockPanel.setOpaque(false);
		stockPanel.setLayout(new GridBagLayout());
		JLabel title = new JLabel(Messages.getLocalizedString("word.stocks"));
		title.setFont(FontFactory.getTitleFont());
		title.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		stockPanel.add(title, c);
		stockSelector = new MarketSelectorPanel("ptf.screen", 20);
		stockSelector.setLayoutMode(1);
		c = new GridBagConstraints();
		c.gridy = 1;
		stockPanel.add(stockSelector, c);					
		gbc = new GridBagConstraints();
		gbc.gridx = 1;
		gbc.weightx = 0.2;
		add(stockPanel, gbc);

		gbc = new GridBagConstraints();
		gbc.gridx = 2;
		gbc.weightx = 0.2;
		add(createDatePricePanel(), gbc);

		// One-cell holder for either dailyPanel or intradayPanel. Both are built here, but neither
		// is added until updateFrequencyPanel runs from restoreSettings or from a mode change.
		frequencyHolder = new JPanel(new GridLayout(1, 1));
		frequencyHolder.setOpaque(false);
		dailyPanel = createDailyFrequencyPanel();
		intradayPanel = createIntradayPanel();

		gbc = new GridBagConstraints();
		gbc.gridx = 3;
		gbc.weightx = 0.2;
		add(frequencyHolder, gbc);
		
		gbc = new GridBagConstraints();
		gbc.gridx = 4;
		gbc.weightx = 0.2;
		add(createButtonsPanel(), gbc);

		// When the markets panel reports a selected exchange, the stock selector switches to the
		// same exchange.
		ContexteBourse.getPanelStocks().getMarketsPanel().addPropertyChangeListener
			("exchangeSelected", event -> stockSelector.selectExchange((Exchange)event.getNewValue()));

		setActionListener(this);
	}

	public Strategy getSelectedStrategy()
	{
		return (Strategy)strategyCombo.getSelectedItem();
	}
	
	public List<Stock> getSelectedStocks()
	{
		return stockSelector.getSelectedStocks();
	}

	/**
	 * In intraday mode the spinner hours and minutes are added to the picked date, so a date at
	 * 00:00 with 9 h and 30 min gives 09:30 that day. getPeriodicity must be non-null here, so
	 * restoreSettings must already have selected a mode.
	 */
	public Date getScreenDate()
	{
		if (getPeriodicity().isIntraday())
		{
			Calendar calendar =  Calendar.getInstance();
			calendar.setTime(datePricePanel.getDate());
			calendar.add(Calendar.HOUR_OF_DAY, (Integer)hoursSpinner.getModel().getValue());
			calendar.add(Calendar.MINUTE, (Integer)minutesSpinner.getModel().getValue());
			return calendar.getTime();
		}
		else
			return datePricePanel.getDate();
	}

	/**
	 * Returns the periodicity of the selected mode; it is null while no mode radio is selected,
	 * which is the state before restoreSettings.
	 */
	public Periodicite getPeriodicity()
	{
		if (dailyModeRadio.isSelected())
			return dailyPeriodicity;
		if (intradayModeRadio.isSelected())
			return intradayPeriodicity;
		return null;
	}
	
	/**
	 * Values are restored first and the listeners are attached afterwards. Because of that order,
	 * setting the combos and spinners here runs neither actionPerformed nor the change listeners,
	 * so the restored values are not written back and no "change.strategy" is fired.
	 */
	public void restoreSettings()
	{
		stockSelector.loadState();				
		List<Strategy> strategies =
			((StrategyManager)ContexteBourse.get("StrategyFactory")).getStrategiesSortedByLabel();
		strategyCombo.setModel(new DefaultComboBoxModel<>(strategies.toArray(new Strategy[0])));
		
		// A saved code with no matching strategy falls back to the first strategy, or to no
		// selection when the list is empty.
		String strategyCode = configuration.getString("ptf.strategy", "");
		Strategy selStrategy = ((StrategyManager)ContexteBourse.get("StrategyFactory")).getStrategy(strategyCode);
		if (selStrategy != null)
			strategyCombo.setSelectedItem(selStrategy);
		else
			if (strategyCombo.getModel().getSize() > 0)
				strategyCombo.setSelectedIndex(0);
			
		// Mode code "0" means daily, "1" intraday, and anything else daily.
		if ("0".equals(configuration.getString("ptf.screenmode", "0")))
			dailyModeRadio.setSelected(true);
		else if ("1".equals(configuration.getString("ptf.screenmode", "0")))
			intradayModeRadio.setSelected(true);
		else
			dailyModeRadio.setSelected(true);
			
		// In the fallback branch the day radio is selected and dailyPeriodicity is set to daily.
		if ("0".equals(configuration.getString("ptf.screendaily", "0")))
		{
			// Codes "0", "1" and "2" are the ones actionPerformed saves for day, week and month.
			dayFrequencyRadio.setSelected(true);
			dailyPeriodicity = Periodicite.DAILY;
		}
		else if ("1".equals(configuration.getString("ptf.screendaily", "0")))
		{
			weekFrequencyRadio.setSelected(true);
			dailyPeriodicity = Periodicite.WEEKLY;
		}
		else if ("2".equals(configuration.getString("ptf.screendaily", "0")))
		{
			monthFrequencyRadio.setSelected(true);
			dailyPeriodicity = Periodicite.MONTHLY;
		}
		else
		{
			dayFrequencyRadio.setSelected(true);
			dailyPeriodicity = Periodicite.DAILY;
		}
		
		// Defaults 12 and 5 apply when the period keys are absent. The pair is rebuilt into a
		// Periodicite and selected in periodCombo before its listener is attached.
		int unite = configuration.getInt("ptf.screen.period.unite", 12);
		int duree = configuration.getInt("ptf.screen.period.duree", 5);
		intradayPeriodicity = Periodicite.of(unite, duree);
		periodCombo.setSelectedItem(intradayPeriodicity);

		hoursSpinner.setValue(configuration.getInt("ptf.screenheures", 9));   
		// The minutes spinner steps by the period length; for example, a 15-minute period steps 0,
		// 15, 30, 45.
		minutesModel.setStepSize(intradayPeriodicity.getMinutes());
		// the saved minutes are kept only when they fall on a step of the period
		double n = (double)configuration.getInt("ptf.screenminutes", 0) / (double)intradayPeriodicity.getMinutes();
		try
		{
			if (n - Math.floor(n) < 0.000001)
				minutesSpinner.setValue(configuration.getInt("ptf.screenminutes", 0));
			else
				minutesSpinner.setValue(0);
		}
		catch (NumberFormatException e)
		{
			minutesSpinner.setValue(0);
		}

		// Needed because setSelected on the radios raises no action event, so nothing else would
		// show the frequency subpanel for the restored mode.
		updateFrequencyPanel();
		
		// Hours and minutes are saved on every spinner change, including the minutes reset done
		// when the period changes.
		hoursSpinner.addChangeListener(event -> configuration.setProperty("ptf.screenheures", hoursSpinner.getValue()));

		minutesSpinner.addChangeListener(event -> configuration.setProperty("ptf.screenminutes", minutesSpinner.getValue()));

		periodCombo.addActionListener(this);
		((StrategyManager)ContexteBourse.get("StrategyFactory")).addListener(this);
		strategyCombo.addActionListener(this);
	}
	
	/**
	 * Dispatches on the action command. Mode and frequency choices update the matching periodicity
	 * field and save a code, while "strategy" and "scan" are forwarded to listener under new
	 * commands.
	 */
	@Override
	public void actionPerformed(ActionEvent event)
	{
		if (event.getActionCommand().equals("daily"))
		{
			updateFrequencyPanel();
			configuration.setProperty("ptf.screenmode", "0");
		}
		else if (event.getActionCommand().equals("intra"))
		{
			updateFrequencyPanel();
			configuration.setProperty("ptf.screenmode", "1");
		}
		else if (event.getActionCommand().equals("day"))
		{
			configuration.setProperty("ptf.screendaily", "0");
			dailyPeriodicity = Periodicite.DAILY;
		}
		else if (event.getActionCommand().equals("week"))
		{
			configuration.setProperty("ptf.screendaily", "1");
			dailyPeriodicity = Periodicite.WEEKLY;	
		}
		else if (event.getActionCommand().equals("month"))
		{
			configuration.setProperty("ptf.screendaily", "2");
			dailyPeriodicity = Periodicite.MONTHLY;	
		}
		else if (event.getActionCommand().equals("period"))
		{
			// Minutes go to 0 before the step changes so the value stays on a step of the new
			// period; 45 min, for instance, is not a multiple of a new 30-minute step. Setting 0
			// also fires the minutes listener, which saves 0.
			intradayPeriodicity = (Periodicite)periodCombo.getSelectedItem();
			minutesModel.setValue(0);
			minutesModel.setStepSize(intradayPeriodicity.getMinutes());
			// Saved as its two parts so restoreSettings can rebuild it with Periodicite.of.
			configuration.setProperty("ptf.screen.period.unite", intradayPeriodicity.getUnite());
			configuration.setProperty("ptf.screen.period.duree", intradayPeriodicity.getDuree());
		}
		else if (event.getActionCommand().equals("strategy"))
		{
			// An empty code is saved when the combo has no selection.
			if (strategyCombo.getSelectedItem() != null)
				configuration.setProperty("ptf.strategy", ((Strategy)strategyCombo.getSelectedItem()).getCode());
			else
				configuration.setProperty("ptf.strategy", "");
			listener.actionPerformed(new ActionEvent(this, 0, "change.strategy"));		
		}
		else if (event.getActionCommand().equals("scan"))
		{
			if (listener != null)
				listener.actionPerformed(new ActionEvent(this, 0, "doscan"));
		}
	}

	public void setActionListener(ActionListener listener) 
	{
		this.listener = listener;
	}

	
	/**
	 * Rebuilds the combo from the sorted list for every change type except UPDATED, which leaves
	 * the entries as they are. The new DefaultComboBoxModel starts on its first strategy, so an
	 * earlier selection is not carried over.
	 */
	@Override
	public void onStrategyChanged(Strategy strategy, StrategyListener.StrategyChangeType type, Object data)
	{
		if (type != StrategyListener.StrategyChangeType.UPDATED)
		{
			List<Strategy> strategies =
				((StrategyManager)ContexteBourse.get("StrategyFactory")).getStrategiesSortedByLabel();
			strategyCombo.setModel(new DefaultComboBoxModel<>(strategies.toArray(new Strategy[0])));
		}
	}
	
	/**
	 * Stacks the title, a 20-pixel vertical spacer and the strategy combo in rows 0 to 2. The
	 * combo shows each strategy's label and stays empty until restoreSettings fills it.
	 */
	private JPanel createStrategyPanel()
	{
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		JLabel title = new JLabel(Messages.getLocalizedString("word.strategies"));
		title.setFont(FontFactory.getTitleFont());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = 0;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(title, c);

		c = new GridBagConstraints();
		c.gridy = 1;
		c.ipady = 20;
		panel.add(new JLabel(), c);
		
		strategyCombo = new JComboBox<>();
		strategyCombo.setPreferredSize(new Dimension(180, 20));
		strategyCombo.setActionCommand("strategy");
		strategyCombo.setRenderer(new ComboItemRenderer<>(Strategy::getLibelle));
		c = new GridBagConstraints();
		c.gridy = 2;
		panel.add(strategyCombo, c);

		return panel;
	}
	
	/**
	 * frequencyHolder has a one-cell GridLayout, so the old child is removed before the other is
	 * added. validate lays out the swap and repaint redraws it.
	 */
	private void updateFrequencyPanel()
	{
		frequencyHolder.removeAll();
	
		if (dailyModeRadio.isSelected())
			frequencyHolder.add(dailyPanel);
		else
			frequencyHolder.add(intradayPanel);
		frequencyHolder.validate();
		repaint();
	}

	/**
	 * Builds the two mode radios in one ButtonGroup, plus the date picker. Neither radio is
	 * selected here; restoreSettings chooses one.
	 */
	private JPanel createDatePricePanel()
	{
		dailyModeRadio = new JRadioButton();
		dailyModeRadio.setText(Messages.getLocalizedString("word.daily"));
		dailyModeRadio.setActionCommand("daily");
		dailyModeRadio.setOpaque(false);
		dailyModeRadio.addActionListener(this);

		intradayModeRadio = new JRadioButton();
		intradayModeRadio.setText(Messages.getLocalizedString("word.intradays"));
		intradayModeRadio.setActionCommand("intra");
		intradayModeRadio.setOpaque(false);
		intradayModeRadio.addActionListener(this);

		ButtonGroup group = new ButtonGroup();
		group.add(dailyModeRadio);
		group.add(intradayModeRadio);

		// This Stock, on the exchange with id 1 and its first ACT segment, exists only to ask
		// TradingCalendar for today's session open, which becomes the picker's initial date.
		// findSegments must return at least one segment, since element 0 is taken.
		Stock stk = new Stock();
		stk.setExchange(ExchangeRepository.getInstance().getExchange(1));
		stk.setSegment(SegmentCache.getInstance().findSegments(stk.getExchange().getId(), SegmentType.ACT).get(0));
		datePricePanel = new DatePickerPanel(true);
		// intradayModeRadio was just created and is unselected, so false is passed here.
		datePricePanel.setDate(TradingCalendar.getSessionOpen(stk, new Date(), intradayModeRadio.isSelected()));
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		JLabel title = new JLabel(Messages.getLocalizedString("lib.date.price"));
		title.setFont(FontFactory.getTitleFont());
		title.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 3;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(title, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		panel.add(dailyModeRadio, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		panel.add(intradayModeRadio, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.gridwidth = 2;
		panel.add(datePricePanel, c);
		
		return panel;
	}

	/**
	 * Day, week and month radios share one ButtonGroup, with their labels in row 1 directly above
	 * them in row 2, using columns 0 to 2.
	 */
	private JPanel createDailyFrequencyPanel()
	{
		dayFrequencyRadio = new JRadioButton();
		dayFrequencyRadio.setActionCommand("day");
		dayFrequencyRadio.setOpaque(false);
		dayFrequencyRadio.addActionListener(this);

		weekFrequencyRadio = new JRadioButton();
		weekFrequencyRadio.setActionCommand("week");
		weekFrequencyRadio.setOpaque(false);
		weekFrequencyRadio.addActionListener(this);

		monthFrequencyRadio = new JRadioButton();
		monthFrequencyRadio.setActionCommand("month");
		monthFrequencyRadio.setOpaque(false);
		monthFrequencyRadio.addActionListener(this);

		ButtonGroup group = new ButtonGroup();
		group.add(dayFrequencyRadio);
		group.add(weekFrequencyRadio);
		group.add(monthFrequencyRadio);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		JLabel title = new JLabel(Messages.getLocalizedString("word.frequency"));
		title.setFont(FontFactory.getTitleFont());
		title.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 4;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(title, c);

		JLabel dlabel = new JLabel(Messages.getLocalizedString("word.day"));
		dlabel.setPreferredSize(new Dimension(40, 22));
		dlabel.setHorizontalAlignment(SwingConstants.CENTER);
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(dlabel, c);

		JLabel wlabel = new JLabel(Messages.getLocalizedString("word.week"));
		wlabel.setHorizontalAlignment(SwingConstants.CENTER);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.ipadx = 5;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(wlabel, c);

		JLabel mlabel = new JLabel(Messages.getLocalizedString("word.month"));
		mlabel.setHorizontalAlignment(SwingConstants.CENTER);
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(mlabel, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(dayFrequencyRadio, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(weekFrequencyRadio, c);

		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 2;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(monthFrequencyRadio, c);

		return panel;
	}

	/**
	 * Hours run 0 to 23 starting at 9, and minutes 0 to 59 with a step of 1 until restoreSettings
	 * applies the period's step. The period combo lists Periodicite.PERIODES_INTRA and renders
	 * each entry by its symbol.
	 */
	private JPanel createIntradayPanel()
	{
		SpinnerNumberModel model = new SpinnerNumberModel(9, 0, 23, 1);
		hoursSpinner = new JSpinner(model);
		hoursSpinner.setPreferredSize(new Dimension(40, 20));

		minutesModel = new SpinnerNumberModel(0, 0, 59, 1);
		minutesSpinner = new JSpinner(minutesModel);
		minutesSpinner.setPreferredSize(new Dimension(40, 20));
		 
		periodCombo = new JComboBox<>(Periodicite.PERIODES_INTRA);
		periodCombo.setPreferredSize(new Dimension(55, 20));
		periodCombo.setMaximumRowCount(12);
		periodCombo.setActionCommand("period");
		periodCombo.setRenderer(new ComboItemRenderer<>(Periodicite::getSymbol));
		
		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		JLabel title = new JLabel(Messages.getLocalizedString("word.frequency"));
		title.setFont(FontFactory.getTitleFont());
		title.setHorizontalAlignment(SwingConstants.CENTER);
		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 0;
		c.gridwidth = 4;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(title, c);

		JLabel hlabel = new JLabel("Hrs");
		hlabel.setHorizontalAlignment(SwingConstants.CENTER);
		hlabel.setPreferredSize(new Dimension(40, 22));
		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(hlabel, c);

		JLabel mlabel = new JLabel("Min");
		mlabel.setHorizontalAlignment(SwingConstants.CENTER);
		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(mlabel, c);

		JLabel plabel = new JLabel(Messages.getLocalizedString("word.period"));
		plabel.setHorizontalAlignment(SwingConstants.CENTER);
		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 1;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(plabel, c);

		c = new GridBagConstraints();
		c.gridx = 0;
		c.gridy = 2;
		panel.add(hoursSpinner, c);

		c = new GridBagConstraints();
		c.gridx = 1;
		c.gridy = 2;
		panel.add(minutesSpinner, c);

		JLabel label = new JLabel();
		// Empty label in column 2 that leaves a 5-pixel gap before the period combo.
		label.setPreferredSize(new Dimension(5, 2));
		c = new GridBagConstraints();
		c.gridx = 2;
		c.gridy = 2;
		panel.add(label, c);

		c = new GridBagConstraints();
		c.gridx = 3;
		c.gridy = 2;
		panel.add(periodCombo, c);
		
		return panel;
	}
	
	/**
	 * The compute button goes through actionPerformed as "scan". The help button has its own
	 * listener that opens the "screening" user guide, so its "aide" command never reaches
	 * actionPerformed.
	 */
	private JPanel createButtonsPanel()
	{
		JButton scanButton = Buttons.createButtonWithTooltip
				(Messages.getLocalizedString("verb.compute"), Messages.getLocalizedString("tip.screen.strategy"));
		scanButton.setActionCommand("scan");
		scanButton.addActionListener(this);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		GridBagConstraints c = new GridBagConstraints();
		c.gridx = 0;
		c.anchor = GridBagConstraints.CENTER;
		panel.add(scanButton, c);

		JLabel dummy = new JLabel();
		dummy.setPreferredSize(new Dimension(10, 5));
		c = new GridBagConstraints();
		c.gridx = 1;
		panel.add(dummy, c);

		JButton helpButton = new JButton(Icons.paletteIcon17.getIcon());
		helpButton.setPreferredSize(new Dimension(25, 25));
		helpButton.setToolTipText(Messages.getLocalizedString("menu.screening.helpecran"));
		helpButton.setActionCommand("aide");
		helpButton.addActionListener(event -> HelpManager.openUserGuide ("screening"));
		
		c = new GridBagConstraints();
		c.gridx = 2;
		panel.add(helpButton, c);

		return panel;
	}
}
