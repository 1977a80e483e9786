/*
 * Swing panel that collects the inputs for a market screening and starts it: the rule table to
 * apply, the stocks, daily or intraday mode with a date and time, and the bar periodicity. Each
 * choice is written straight into the shared data configuration, and most changes tell the
 * registered ActionListener "eraseAllTableaux" so stale results are cleared. The call order
 * matters: construct, then setActionListener and setTableaux, then loadSettings. loadSettings
 * restores saved values first and only then attaches the spinner, period and table listeners, so
 * restoring writes nothing back and sends no events. compute hands the selected table and the
 * result panel to a ScreeningThread shown through a progress dialog.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.personlist.CreateListDialog;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.ProgressDialog2;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.MarketSelectorPanel;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.commons.display.date.DateSelectionListener;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.FluentLabel;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.EventObject;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JSpinner;
import javax.swing.JTable;
import javax.swing.SpinnerNumberModel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

public class ScreeningPanel extends JPanel implements DateSelectionListener {
	/**
	 * Shared preferences store; every user choice is saved here under keys such as "screenmode",
	 * "screendaily", "screenheures", "screenminutes" and "screening.tableau".
	 */
	protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();

	/**
	 * Result view; compute clears its selected-stock map and passes it to ScreeningThread, and the
	 * list and export buttons read its table's selected rows.
	 */
	protected TableauPanel tableauPanel;
	protected JComboBox<RuleSettings> tableauCombo;
	protected DatePickerPanel dateChooser;

	/**
	 * Holds exactly one child, either dailyOptionsPanel or intradayOptionsPanel, swapped by
	 * updateFrequencyPanel.
	 */
	protected JPanel modePanel;

	protected JPanel dailyOptionsPanel;
	protected JPanel intradayOptionsPanel;

	protected MarketSelectorPanel stockListView;

	protected JRadioButton dailyRadio;
	protected JRadioButton dayRadio;
	protected JRadioButton weekRadio;
	protected JRadioButton monthRadio;
	/**
	 * Set by the day/week/month radios and by loadSettings; getPeriodicity returns it while daily
	 * mode is selected.
	 */
	protected Periodicite dailyPeriodicity;

	protected JRadioButton intradayRadio;

	/**
	 * Taken from periodicityCombo; only loaded when the platform is not Premier, where intraday
	 * mode cannot be chosen.
	 */
	protected Periodicite intradayPeriodicity;
	protected JSpinner hoursSpinner;
	protected JSpinner minutesSpinner;
	protected JComboBox<Periodicite> periodicityCombo;
	/**
	 * Its step size follows the intraday period in minutes, so the minutes spinner moves in whole
	 * periods.
	 */
	protected SpinnerNumberModel minutesModel;

	protected int savedListIndex = 0;

	/**
	 * Reference to the caller's list, not a copy; it is also handed to TableauConfigDialog, and
	 * refreshTableaux rebuilds the combo from its current contents.
	 */
	protected List<RuleSettings> tableaux;
	protected RuleSettings selectedTableau;

	protected ActionListener actionListener;

	/**
	 * Values stored under the "screenmode" key.
	 */
	public static String MODE_DAILY = "0";
	public static String MODE_INTRADAY = "1";

	/**
	 * Builds the columns left to right: tables, stocks, quote mode with date, frequency options,
	 * then the action buttons.
	 */
	public ScreeningPanel(TableauPanel tableauPanel) {
		this.tableauPanel = tableauPanel;
		setLayout(new MigLayout("fill, ins 0", "[25%][25%][25%][25%]", "[top]"));

		add(createTableauPanel(), "center");

		JPanel panelStocks = new JPanel();
		panelStocks.setOpaque(false);
		panelStocks.setLayout(new GridBagLayout());
		JLabel title = new JLabel(Messages.getLocalizedString("word.stocks"));
		title.setFont(FontFactory.getTitleFont());
		title.setHorizontalAlignment(JLabel.CENTER);
		GridBagConstraints g = new GridBagConstraints();
		g.gridy = 0;
		g.anchor = GridBagConstraints.CENTER;
		panelStocks.add(title, g);

		stockListView = new MarketSelectorPanel("screen", 20);
		stockListView.setLayoutMode(1);
		g = new GridBagConstraints();
		g.gridy = 1;
		panelStocks.add(stockListView, g);

		add(panelStocks, "center");

		add(createModePanel(), "center");
		// createModePanel must run first because it creates intradayRadio; intraday screening is
		// disabled on Premier.
		intradayRadio.setEnabled(!PlatformInfo.isPremier());

		modePanel = new JPanel(new GridLayout(1, 1));
		modePanel.setOpaque(false);
		// Both option panels are built up front so that switching mode only swaps them inside
		// modePanel.
		dailyOptionsPanel = createDailyPanel();
		intradayOptionsPanel = createIntradayPanel();

		add(modePanel, "center");

		add(createActionPanel(), "right");
		savedListIndex = config.getInt("screenliste", 0);

		// Keeps the stock selector in step with the exchange chosen in the main markets panel.
		ContexteBourse.getPanelStocks().getMarketsPanel()
				.addPropertyChangeListener("exchangeSelected", e -> setExchange((Exchange) e.getNewValue()));
	}

	public void setActionListener(ActionListener actionListener) {
		this.actionListener = actionListener;
	}

	/**
	 * Restores the saved state into the widgets; setTableaux must already have been called, since
	 * initTableauSelection iterates tableaux.
	 */
	public void loadSettings() {
		stockListView.loadState();
		// Premier always forces daily mode; any unknown "screenmode" value also falls back to
		// daily.
		if (PlatformInfo.isPremier() || ScreeningPanel.MODE_DAILY.equals(config.getString("screenmode", MODE_DAILY))) {
			dailyRadio.setSelected(true);
		} else {
			if (ScreeningPanel.MODE_INTRADAY.equals(config.getString("screenmode", MODE_DAILY))) {
				intradayRadio.setSelected(true);
			} else {
				dailyRadio.setSelected(true);
			}
		}

		// Decodes the "screendaily" codes 0, 1 and 2 written by the radios in createDailyPanel.
		if ("0".equals(config.getString("screendaily", "0"))) {
			dayRadio.setSelected(true);
			dailyPeriodicity = Periodicite.DAILY;
		} else if ("1".equals(config.getString("screendaily", "0"))) {
			weekRadio.setSelected(true);
			dailyPeriodicity = Periodicite.WEEKLY;
		} else if ("2".equals(config.getString("screendaily", "0"))) {
			monthRadio.setSelected(true);
			dailyPeriodicity = Periodicite.MONTHLY;
		} else {
			dayRadio.setSelected(true);
		}

		if (!PlatformInfo.isPremier()) {
			// Intraday period is rebuilt from its saved unit and duration (defaults 12 and 5) and
			// must be set before the minute step that depends on it.
			intradayPeriodicity = Periodicite.of(config.getInt("screen.periodicite.unite", 12),
					config.getInt("screen.periodicite.duree", 5));
			periodicityCombo.setSelectedItem(intradayPeriodicity);
			hoursSpinner.setValue(config.getInt("screenheures", 9));
			minutesModel.setStepSize(intradayPeriodicity.getMinutes());
			// the saved minutes are kept only if they fall on a step of the period
			double a = config.getInt("screenminutes", 0) / (double) intradayPeriodicity.getMinutes();
			try {
				if (a - Math.floor(a) < 0.000001) {
					minutesSpinner.setValue(config.getInt("screenminutes", 0));
				} else {
					minutesSpinner.setValue(0);
				}
			} catch (NumberFormatException e) {
				minutesSpinner.setValue(0);
			}
		}
		// setSelected on the radios fires no action listeners, so the matching options panel has
		// to be installed explicitly here.
		updateFrequencyPanel();
		initTableauSelection();
		// Listeners are attached only after the restored values are in place, since
		// JSpinner.setValue fires change events and would otherwise write back and erase results.
		if (!PlatformInfo.isPremier()) {
			hoursSpinner.addChangeListener(e -> {
				config.setProperty("screenheures", hoursSpinner.getValue());
				if (actionListener != null) {
					actionListener.actionPerformed(new ActionEvent(this, 0, "eraseAllTableaux"));
				}
			});
			minutesSpinner.addChangeListener(e -> {
				config.setProperty("screenminutes", minutesSpinner.getValue());
				if (actionListener != null) {
					actionListener.actionPerformed(new ActionEvent(this, 0, "eraseAllTableaux"));
				}
			});
			// Minutes go back to 0 before the step changes, so the value stays a whole number of
			// the new period; unit and duration are persisted separately.
			periodicityCombo.addActionListener(e -> {
				intradayPeriodicity = (Periodicite) periodicityCombo.getSelectedItem();
				minutesModel.setValue(0);
				minutesModel.setStepSize(intradayPeriodicity.getMinutes());
				config.setProperty("screen.periodicite.unite", intradayPeriodicity.getUnite());
				config.setProperty("screen.periodicite.duree", intradayPeriodicity.getDuree());
				if (actionListener != null) {
					actionListener.actionPerformed(new ActionEvent(this, 0, "eraseAllTableaux"));
				}
			});
		}

	}

	/**
	 * Runs the screening: clears displayed results, drops the previous stock selection, then
	 * starts ScreeningThread on selectedTableau with a progress dialog attached.
	 */
	protected void compute() {
		if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(this, 0, "eraseAllTableaux"));
		}
		// The size is read before clearing; only when something was selected is the now-empty map
		// pushed to the stocks panel, so it drops the old selection.
		int size = tableauPanel.getSelectedStockMap().size();
		tableauPanel.getSelectedStockMap().clear();
		if (size > 0) {
			ContexteBourse.getPanelStocks().setStocksById(tableauPanel.getSelectedStockMap());
		}
		ScreeningThread thread = new ScreeningThread(tableauPanel, selectedTableau);
		ProgressDialog2 dialog = new ProgressDialog2();
		// Progress is attached and the dialog shown before the thread starts, so the thread's
		// first updates have a target.
		thread.setProgress(dialog);
		dialog.setVisible(true);
		thread.start();
	}

	@Override
	public void onDateSelected(EventObject event) {
		DatePickerPanel panel = (DatePickerPanel) event.getSource();
		if (actionListener != null) {
			actionListener.actionPerformed(new ActionEvent(this, 0, "eraseAllTableaux"));
		}
	}

	/**
	 * Replaces the combo model; the saved selection is applied later by initTableauSelection, not
	 * here.
	 */
	public void setTableaux(List<RuleSettings> tableaux) {
		this.tableaux = tableaux;
		tableauCombo.setModel(new DefaultComboBoxModel<RuleSettings>(tableaux.toArray(new RuleSettings[0])));
	}

	/**
	 * Rebuilds the combo after the tables list changed and keeps the previous choice when it still
	 * matches an item.
	 */
	public void refreshTableaux() {
		if (!tableaux.isEmpty()) {
			RuleSettings selection = (RuleSettings) tableauCombo.getSelectedItem();
			tableauCombo.setModel(new DefaultComboBoxModel<RuleSettings>(tableaux.toArray(new RuleSettings[0])));
			// When the old item is gone the new model keeps its default first-item selection; the
			// fallback below runs only if nothing is selected at all.
			tableauCombo.setSelectedItem(selection);
			selectedTableau = (RuleSettings) tableauCombo.getSelectedItem();
			if (selectedTableau == null && tableauCombo.getItemCount() > 0) {
				tableauCombo.setSelectedIndex(0);
				selectedTableau = (RuleSettings) tableauCombo.getSelectedItem();
				config.setProperty("screening.tableau", selectedTableau.getName());
			}
		} else {
			tableauCombo.setModel(new DefaultComboBoxModel<RuleSettings>());
			selectedTableau = null;
		}
	}

	/**
	 * Once initTableauSelection has installed its listener, selecting in the combo also persists
	 * the name and sends "setNewTable".
	 */
	public void setSelectedTableau(RuleSettings selectedTableau) {
		this.selectedTableau = selectedTableau;
		tableauCombo.setSelectedItem(selectedTableau);
	}

	/**
	 * removeAll and add change the layout, so validate is needed before the new options panel
	 * appears.
	 */
	protected void updateFrequencyPanel() {
		modePanel.removeAll();
		if (isDaily()) {
			modePanel.add(dailyOptionsPanel);
		} else {
			modePanel.add(intradayOptionsPanel);
		}
		modePanel.validate();
		repaint();
	}

	public void setExchange(Exchange value) {
		stockListView.selectExchange(value);
	}

	public List<Stock> getStocks() {
		return stockListView.getSelectedStocks();
	}

	/**
	 * In intraday mode the hours and minutes are added to the picked date; for example 9 h 15 adds
	 * 60 * 9 + 15 = 555 minutes. Daily mode returns the date unchanged.
	 */
	public Date getScreenDate() {
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(dateChooser.getDate());
		if (!dailyRadio.isSelected()) {
			calendar.add(Calendar.MINUTE, 60 * (Integer) hoursSpinner.getValue() + (Integer) minutesSpinner.getValue());
		}
		return calendar.getTime();
	}

	/**
	 * The picked date without the intraday time offset; the export uses this one.
	 */
	public Date getReferenceDate() {
		return dateChooser.getDate();
	}

	public boolean isDaily() {
		return dailyRadio.isSelected();
	}

	public Periodicite getPeriodicity() {
		if (dailyRadio.isSelected()) {
			return dailyPeriodicity;
		} else {
			return intradayPeriodicity;
		}
	}

	/**
	 * Returns the first table whose name equals the argument exactly, or null when none matches.
	 */
	protected RuleSettings findTableau(String name) {
		for (RuleSettings tableau : tableaux) {
			if (tableau.getName().equals(name)) {
				return tableau;
			}
		}
		return null;
	}

	/**
	 * Restores the saved table by name, falls back to the first item and persists that choice,
	 * then reports it and installs the combo listener.
	 */
	protected void initTableauSelection() {
		selectedTableau = findTableau(config.getString("screening.tableau", ""));
		if (selectedTableau != null) {
			tableauCombo.setSelectedItem(selectedTableau);
			// The saved table was found in the list but the combo could not select it, so the
			// first entry is used instead.
			if (tableauCombo.getSelectedIndex() < 0 && tableauCombo.getItemCount() > 0) {
				tableauCombo.setSelectedIndex(0);
				selectedTableau = (RuleSettings) tableauCombo.getSelectedItem();
				config.setProperty("screening.tableau", selectedTableau.getName());
			}
		} else if (tableauCombo.getItemCount() > 0) {
			tableauCombo.setSelectedIndex(0);
			selectedTableau = (RuleSettings) tableauCombo.getSelectedItem();
			config.setProperty("screening.tableau", selectedTableau.getName());
		}

		if (actionListener != null) {
			// The source here is the RuleSettings itself, not this panel; listeners tell this case
			// apart by the "initTableau" command.
			actionListener.actionPerformed(new ActionEvent(selectedTableau, 0, "initTableau"));
		}

		// Installed after the initial selection, so that selection does not send "setNewTable".
		tableauCombo.addActionListener(e -> {
			selectedTableau = (RuleSettings) tableauCombo.getSelectedItem();
			config.setProperty("screening.tableau", selectedTableau.getName());
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(selectedTableau, 0, "setNewTable"));
			}
		});
	}

	protected JPanel createTableauPanel() {
		tableauCombo = new JComboBox<RuleSettings>();
		// The combo shows each table's title, while persistence and lookup use its name.
		tableauCombo.setRenderer(new ComboItemRenderer<RuleSettings>((t) -> t.getTitle()));

		JButton editTableauBtn = new JButton(Icons.mailIcon.getIcon());
		// Makes the edit button a square as tall as the combo.
		editTableauBtn.setPreferredSize(
				new Dimension(tableauCombo.getPreferredSize().height, tableauCombo.getPreferredSize().height));
		editTableauBtn.setMargin(new Insets(0, 0, 0, 0));
		editTableauBtn.setToolTipText(Messages.getLocalizedString("tip.conftabscreen"));
		// The dialog edits the shared tables list and reports through the same actionListener this
		// panel uses.
		editTableauBtn.addActionListener(e -> {
			TableauConfigDialog dlg = new TableauConfigDialog(tableaux);
			dlg.setChangeListener(actionListener);
			dlg.setTableau(selectedTableau);
			dlg.show();
		});
		JPanel controlPanel = new JPanel(new MigLayout("ins 0, fill", "[][]", "[]1r[]"));
		controlPanel.setOpaque(false);
		FluentLabel l = new FluentLabel(Messages.getLocalizedString("word.tabs"));
		controlPanel.add(l.withFont(FontFactory.getTitleFont()), "center, span 2, wrap");
		controlPanel.add(tableauCombo, "growx");
		controlPanel.add(editTableauBtn);

		return controlPanel;
	}

	/**
	 * Builds the quote block: the daily/intraday radios and the date picker, whose selection calls
	 * back onDateSelected.
	 */
	protected JPanel createModePanel() {
		dailyRadio = new JRadioButton();
		dailyRadio.setText(Messages.getLocalizedString("word.daily"));
		dailyRadio.setOpaque(false);
		// Each mode radio swaps the options panel, persists its mode and erases results.
		dailyRadio.addActionListener(e -> {
			updateFrequencyPanel();
			config.setProperty("screenmode", MODE_DAILY);
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(this, 0, "eraseAllTableaux"));
			}
		});

		intradayRadio = new JRadioButton();
		intradayRadio.setText(Messages.getLocalizedString("word.intradays"));
		intradayRadio.setOpaque(false);
		intradayRadio.addActionListener(e -> {
			updateFrequencyPanel();
			config.setProperty("screenmode", MODE_INTRADAY);
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(this, 0, "eraseAllTableaux"));
			}
		});
		ButtonGroup group = new ButtonGroup();
		group.add(dailyRadio);
		group.add(intradayRadio);

		dateChooser = new DatePickerPanel(true);
		dateChooser.setListener(this);

		// This local panel shadows the modePanel field, which is the options holder built in the
		// constructor.
		JPanel modePanel = new JPanel(new GridBagLayout());
		modePanel.setOpaque(false);

		JLabel title = new JLabel(Messages.getLocalizedString("word.quotes"));
		title.setFont(FontFactory.getTitleFont());
		title.setHorizontalAlignment(JLabel.CENTER);
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 0;
		g.gridwidth = 3;
		g.anchor = GridBagConstraints.CENTER;
		modePanel.add(title, g);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 1;
		modePanel.add(dailyRadio, g);

		g = new GridBagConstraints();
		g.gridx = 1;
		g.gridy = 1;
		modePanel.add(intradayRadio, g);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 2;
		g.gridwidth = 2;
		modePanel.add(dateChooser, g);

		return modePanel;
	}

	/**
	 * Builds the day/week/month choice; each radio persists code "0", "1" or "2", the codes
	 * loadSettings decodes.
	 */
	protected JPanel createDailyPanel() {
		dayRadio = new JRadioButton();
		dayRadio.setOpaque(false);
		dayRadio.addActionListener(e -> {
			config.setProperty("screendaily", "0");
			dailyPeriodicity = Periodicite.DAILY;
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(this, 0, "eraseAllTableaux"));
			}
		});
		weekRadio = new JRadioButton();
		weekRadio.setOpaque(false);
		weekRadio.addActionListener(e -> {
			config.setProperty("screendaily", "1");
			dailyPeriodicity = Periodicite.WEEKLY;
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(this, 0, "eraseAllTableaux"));
			}
		});
		monthRadio = new JRadioButton();
		monthRadio.setOpaque(false);
		monthRadio.addActionListener(e -> {
			config.setProperty("screendaily", "2");
			dailyPeriodicity = Periodicite.MONTHLY;
			if (actionListener != null) {
				actionListener.actionPerformed(new ActionEvent(this, 0, "eraseAllTableaux"));
			}
		});

		ButtonGroup group = new ButtonGroup();
		group.add(dayRadio);
		group.add(weekRadio);
		group.add(monthRadio);

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		JLabel title = new JLabel(Messages.getLocalizedString("word.frequency"));
		title.setFont(FontFactory.getTitleFont());
		title.setHorizontalAlignment(JLabel.CENTER);
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 0;
		g.gridwidth = 4;
		g.anchor = GridBagConstraints.CENTER;
		panel.add(title, g);

		JLabel label = new JLabel(Messages.getLocalizedString("word.day"));
		label.setPreferredSize(new Dimension(40, 22));
		label.setHorizontalAlignment(JLabel.CENTER);
		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 1;
		g.anchor = GridBagConstraints.CENTER;
		panel.add(label, g);
		label = new JLabel(Messages.getLocalizedString("word.week"));
		label.setHorizontalAlignment(JLabel.CENTER);
		g = new GridBagConstraints();
		g.gridx = 1;
		g.gridy = 1;
		g.ipadx = 5;
		g.anchor = GridBagConstraints.CENTER;
		panel.add(label, g);
		label = new JLabel(Messages.getLocalizedString("word.month"));
		label.setHorizontalAlignment(JLabel.CENTER);
		g = new GridBagConstraints();
		g.gridx = 2;
		g.gridy = 1;
		g.anchor = GridBagConstraints.CENTER;
		panel.add(label, g);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 2;
		g.anchor = GridBagConstraints.CENTER;
		panel.add(dayRadio, g);

		g = new GridBagConstraints();
		g.gridx = 1;
		g.gridy = 2;
		g.anchor = GridBagConstraints.CENTER;
		panel.add(weekRadio, g);

		g = new GridBagConstraints();
		g.gridx = 2;
		g.gridy = 2;
		g.anchor = GridBagConstraints.CENTER;
		panel.add(monthRadio, g);

		return panel;
	}

	/**
	 * Hours run 0 to 23 with default 9, minutes 0 to 59; the minute step is set later from the
	 * selected period.
	 */
	private JPanel createIntradayPanel() {
		SpinnerNumberModel model = new SpinnerNumberModel(9, 0, 23, 1);
		hoursSpinner = new JSpinner(model);
		minutesModel = new SpinnerNumberModel(0, 0, 59, 1);
		minutesSpinner = new JSpinner(minutesModel);

		// Offers only the intraday periods in PERIODES_INTRA, each rendered by its symbol.
		periodicityCombo = new JComboBox<Periodicite>(Periodicite.PERIODES_INTRA);
		periodicityCombo.setMaximumRowCount(12);
		periodicityCombo.setActionCommand("period");
		periodicityCombo.setRenderer(new ComboItemRenderer<Periodicite>((p) -> p.getSymbol()));

		JPanel panel = new JPanel(new GridBagLayout());
		panel.setOpaque(false);

		JLabel title = new JLabel(Messages.getLocalizedString("word.frequency"));
		title.setFont(FontFactory.getTitleFont());
		title.setHorizontalAlignment(JLabel.CENTER);
		GridBagConstraints g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 0;
		g.gridwidth = 4;
		g.anchor = GridBagConstraints.CENTER;
		panel.add(title, g);

		JLabel label = new JLabel("Hrs");
		label.setHorizontalAlignment(JLabel.CENTER);
		label.setPreferredSize(new Dimension(40, 22));
		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 1;
		g.anchor = GridBagConstraints.CENTER;
		panel.add(label, g);
		label = new JLabel("Min");
		label.setHorizontalAlignment(JLabel.CENTER);
		g = new GridBagConstraints();
		g.gridx = 1;
		g.gridy = 1;
		g.anchor = GridBagConstraints.CENTER;
		panel.add(label, g);

		label = new JLabel(Messages.getLocalizedString("word.period"));
		label.setHorizontalAlignment(JLabel.CENTER);
		g = new GridBagConstraints();
		g.gridx = 3;
		g.gridy = 1;
		g.anchor = GridBagConstraints.CENTER;
		panel.add(label, g);

		g = new GridBagConstraints();
		g.gridx = 0;
		g.gridy = 2;
		panel.add(hoursSpinner, g);
		g = new GridBagConstraints();
		g.gridx = 1;
		g.gridy = 2;
		panel.add(minutesSpinner, g);

		// Empty fixed-size label in grid column 2 that spaces the minutes spinner from the period
		// combo.
		JLabel separator = new JLabel();
		separator.setPreferredSize(new Dimension(5, 2));
		g = new GridBagConstraints();
		g.gridx = 2;
		g.gridy = 2;
		panel.add(separator, g);

		g = new GridBagConstraints();
		g.gridx = 3;
		g.gridy = 2;
		panel.add(periodicityCombo, g);

		return panel;
	}

	protected JPanel createActionPanel() {
		JButton screeningBtn = new JButton(Messages.getLocalizedString("verb.compute"));
		screeningBtn.setToolTipText(Messages.getLocalizedString("tip.screenmarket"));
		screeningBtn.addActionListener(e -> {
			compute();
		});

		JButton createListBtn = new JButton(Icons.chartIcon.getIcon());
		createListBtn.setToolTipText(Messages.getLocalizedString("tip.screenlisteperso"));
		// Saves the current results as a personal list named after the table title and the screen
		// date; with no signals it shows an error instead.
		createListBtn.addActionListener(e -> {
			if (!selectedTableau.getSignals().isEmpty()) {
				getSelectedStocks();
				// Intraday lists include the time in their name, daily ones only the date.
				DateFormat sdf = intradayRadio.isSelected() ? PriceFormats.getDashDateTimeShort()
						: PriceFormats.getDashDate();
				CreateListDialog dlg = new CreateListDialog(
						selectedTableau.getTitle() + " (" + sdf.format(getScreenDate()) + ")");
				dlg.setStocks(getSelectedStocks());
				dlg.show();
			} else {
				JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
						Messages.getLocalizedString("mes.noavailstock"), Messages.getLocalizedString("word.error"),
						JOptionPane.ERROR_MESSAGE);
			}
		});

		JButton exportExcelBtn = new JButton(Icons.circleIcon.getIcon());
		exportExcelBtn.setMargin(new Insets(0, 0, 0, 0));
		exportExcelBtn.setToolTipText(Messages.getLocalizedString("lib.export.excel"));
		// Exports the current table using the reference date, the active periodicity and the view
		// rows selected in the result table.
		exportExcelBtn.addActionListener(e -> {
			if (!selectedTableau.getSignals().isEmpty()) {
				ScreeningExporter dlg = new ScreeningExporter();

				dlg.setData(selectedTableau, getReferenceDate(), getPeriodicity(),
						tableauPanel.getTable().getSelectedRows());
				dlg.showExportDialog();
			} else {
				JOptionPane.showMessageDialog(ContexteBourse.getPlatform(),
						Messages.getLocalizedString("mes.noavailstock"), Messages.getLocalizedString("word.error"),
						JOptionPane.ERROR_MESSAGE);
			}
		});

		JButton helpBtn = new JButton(Icons.paletteIcon17.getIcon());
		helpBtn.setToolTipText(Messages.getLocalizedString("menu.screening.helpecran"));
		helpBtn.setActionCommand("aide");
		helpBtn.addActionListener(e -> HelpManager.openUserGuide("screening"));

		JCheckBox cb = new JCheckBox(Messages.getLocalizedString("word.alls"));
		cb.setOpaque(false);
		cb.setToolTipText(Messages.getLocalizedString("tip.show.all.result"));
		// The checkbox only persists its state; setSelected below fires no action event, so
		// restoring it writes nothing.
		cb.addActionListener(e -> {
			config.setProperty("screen.all.results", cb.isSelected());
		});
		cb.setSelected(config.getBoolean("screen.all.results", false));

		JPanel panel = new JPanel(new MigLayout("wrap 3, ins 0, fill"));
		panel.setOpaque(false);

		panel.add(screeningBtn, "span 2");
		panel.add(cb, "height 25!, center");
		panel.add(createListBtn, "width 25!, height 25!, left");
		panel.add(exportExcelBtn, "width 25!, height 25!, right");
		panel.add(helpBtn, "width 25!, height 25!, gapleft 4u");

		return panel;
	}

	/**
	 * Zero or one selected row means all signals' stocks; two or more rows mean only those rows.
	 */
	private List<Stock> getSelectedStocks() {
		List<Stock> stocks = new ArrayList<>();
		JTable t = tableauPanel.getTable();
		int[] rows = t.getSelectedRows();
		if (rows.length <= 1) {
			for (int i = 0; i < selectedTableau.getSignals().size(); i++) {
				stocks.add(selectedTableau.getSignals().get(i).getStock());
			}
		} else {
			for (int row : rows) {
				// Selected rows are view indices, and the table may be sorted, so each one is
				// converted to a model index before indexing the signals list.
				stocks.add(selectedTableau.getSignals().get(t.convertRowIndexToModel(row)).getStock());
			}
		}
		return stocks;
	}

}
