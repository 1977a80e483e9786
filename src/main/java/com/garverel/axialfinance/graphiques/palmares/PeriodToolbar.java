/*
 * Builds the palmares toolbar: a source selector (personal list, index or segment), a "since"
 * count field and a period combo, plus export, link, frame-switch and popup buttons whose presence
 * and layout depend on PlatformInfo.isPlatform(). User changes become callbacks on the
 * GraphListener given to setListener: a source change yields onItemChanged(type, id), and edits to
 * the count or the period yield onRangeChanged. The count field is editable only while the
 * selected period is a Duration, and maxValueFor caps its value for each period. The toolbar reads
 * the source, period and count from the PalmaresWindow and writes nothing back to it except
 * raising a zero count to 1.
 */
package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.graphiques.MainActionListener;
import com.garverel.axialfinance.graphiques.SwitchFrameButton;
import com.garverel.axialfinance.graphiques.chart.GroupLinkButton;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComboListCellRenderer;
import com.garverel.commun.ui.PopupToggleButton;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.lang.StringUtils;

public class PeriodToolbar extends JPanel implements ActionListener {
	/**
	 * Supplies the saved source type and id, the period type and the interval count that the
	 * toolbar reads at build time and when computing old values for callbacks.
	 */
	private PalmaresWindow model;
	private IndexComboBox stockCombo;
	private PeriodCombo periodCombo;
	private JTextField valueField;
	/**
	 * Null until setListener is called; each onItemChanged and onRangeChanged call checks for
	 * null, so events before then are dropped.
	 */
	private GraphListener listener;
	/**
	 * Read through the supplier given to SwitchFrameButton, so setChart can still be called after
	 * construction.
	 */
	private MainActionListener chart;

	public PeriodToolbar(PalmaresWindow model) {
		this.model = model;
		SwitchFrameButton switchButton = new SwitchFrameButton(model, () -> chart);
		stockCombo = createStockCombo();
		periodCombo = new PeriodCombo();
		GroupLinkButton groupLinkButton= new GroupLinkButton(model);
		valueField = new JTextField();
		valueField.setHorizontalAlignment(SwingConstants.CENTER);
		// Pressing Enter in the field runs actionPerformed, which validates the typed count and
		// reports it.
		valueField.addActionListener(this);
		valueField.addFocusListener(new SelectAllOnFocus());
		valueField.addFocusListener(new ActionFocusListener(e -> {
			int oldCount = model.getIntervalCount();
			int newValue = Integer.parseInt(valueField.getText().trim());

			if (listener != null)
				;
		}));
		// Needs periodCombo already built, because it reads the combo's selection to decide
		// whether the field is enabled.
		updateValueField();

		JButton exportPalmaresButton = new JButton(Icons.circleIcon.getIcon());
		exportPalmaresButton.setToolTipText(Messages.getLocalizedString("verb.export") + " Palmares");
		exportPalmaresButton.setMargin(new Insets(0, 0, 0, 0));
		exportPalmaresButton.setMaximumSize(new Dimension(25, 25));
		exportPalmaresButton.addActionListener((s) -> {
			new PalmaresExporter(model).exportPalmares();
		});
		
		// The supplier reads the listener each time it is called, so a listener set after
		// construction still reaches the panel.
		PopupToggleButton newsSwitch = new PopupToggleButton(() -> {
			return new PalmaresPanel2(model, listener);
		});
		newsSwitch.setIcon(Icons.mailIcon.getIcon());
		newsSwitch.setToolTipText(Messages.getLocalizedString("tip.indic.palmares"));
		newsSwitch.setMaximumSize(new Dimension(25, 25));
		newsSwitch.setMargin(new Insets(0, 0, 0, 0));
		
		// Four cells per row; on the platform build, empty pushx labels fill the cells where the
		// frame-switch and export buttons are left out.
		setLayout(new MigLayout("wrap 4, ins 0", "[][][]", "[][]"));
		if (!PlatformInfo.isPlatform()) {
		add(switchButton, "left");
		}else { add(new JLabel(), "pushx");
		}
		add(stockCombo, "span 2, grow");
		if (!PlatformInfo.isPlatform()) {
		add(exportPalmaresButton, "width 25!, height 25!");
		} else {
			add(new JLabel(), "pushx");
		}
		if (PlatformInfo.isPlatform()) {
		add(new JLabel(Messages.getLocalizedString("word.since")), "right");
		add(valueField, "width 30:40:, growy");
		add(periodCombo, "pushx, grow");
	
		}else {
		add(groupLinkButton, "width :25:25, height :25:25");
		// split 2 puts the label and the value field in one cell, which leaves room for the link
		// and news buttons on the same row.
		add(new JLabel(Messages.getLocalizedString("word.since")), "right, split 2");
		add(valueField, "width 30:30:, growy");
		add(periodCombo, "pushx, grow");
		add(newsSwitch, "width :25:25, height :25:25");
		}
	}

	public void setListener(GraphListener listener) {
		this.listener = listener;
	}

	public void setChart(MainActionListener chart) {
		this.chart = chart;
	}

	public void refresh() {
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		// Maps the selected item to a type code and its id; with no selection or an unrecognised
		// item, the listener receives type 0 and id -1.
		if (e.getSource() == stockCombo) {
			Object item = stockCombo.getSelectedItem();
			// item types: 0 = liste perso, 1 = index, 2 = segment
			int type = 0;
			long id = -1;

			if (item instanceof Index) {
				type = 1;
				id = ((Index) item).getId();
			} else if (item instanceof ListePerso) {
				type = 0;
				id = ((ListePerso) item).getId();
			} else if (item instanceof Segment) {
				type = 2;
				id = ((Segment) item).getId();
			}

			if (listener != null)
				listener.onItemChanged(type, id);
		} else if (e.getSource() == valueField) {
			int oldCount = model.getIntervalCount();
			int newValue = oldCount;

			// A count above the maximum is reverted to the old count rather than cut down to the
			// maximum. For example, 300 over the 260 trading-day limit shows the tip and keeps the
			// previous value.
			try {
				newValue = Integer.parseInt(valueField.getText().trim());
				int max = maxValueFor(periodCombo.getSelectedItem());
				if (newValue > max) {
					BalloonTips.showBelowTipTimed(valueField,
							Messages.getLocalizedString("lib.limited.to") + " " + max, 2);
					newValue = oldCount;
					updateValueField();
				}
			} catch (NumberFormatException ex) {
				updateValueField();
				return;
			}

			if (listener != null) {
				// A count edit leaves the period unchanged, so the listener receives the model's
				// current period as both the old and the new value.
				Object previousPeriod = model.getPeriodType();
				Object newPeriod = model.getPeriodType();

				listener.onRangeChanged(previousPeriod, newPeriod, oldCount, newValue);
			}
		}
	}

	/**
	 * Fetches the shared stock-list combo from the component manager, reloads it and preselects
	 * the window's saved source; a source type outside 0 to 2 leaves the selection as the reload
	 * left it.
	 */
	private IndexComboBox createStockCombo() {
		IndexComboBox combo = (IndexComboBox) ContexteBourse.getComponentManager().getComponent("combo.stocklist");
		combo.reloadItems();
		// Registered before the initial selection; if that selection fires an action event,
		// listener is still null during construction, so no callback is sent.
		combo.addActionListener(this);

		switch (model.getSourceType()) {
		case 0: // liste perso
			ListePerso listeperso = new ListePersoDao().findById(model.getSourceId());

			// A missing personal list leaves the combo with no selection.
			if (listeperso != null)
				combo.selectMatching(listeperso);
			else
				combo.setSelectedIndex(-1);

			break;

		case 1: // index
			// Index and segment ids are narrowed to int for these lookups.
			Index index = IndexRepository.getInstance().getIndex((int) model.getSourceId());
			combo.selectMatching(index);
			break;

		case 2: // segment
			Segment segment = SegmentCache.getInstance().getSegment((int) model.getSourceId());
			combo.selectMatching(segment);
			break;
		}

		return combo;
	}

	/**
	 * When the liste perso has a modification, we update the stockcombo. The
	 * case: the liste perso is deleted, the stock combo has to point nowhere.
	 * 
	 * @param changedListe le liste perso qui a subi une modification
	 * @param operation    le type de modification (4 : suppression)
	 */
	public void refreshStockSelection(ListePerso changedListe, int operation) {
		Object selectedItem = stockCombo.getSelectedItem();
		// Detaching this listener during the reload and reselection keeps them from sending
		// onItemChanged for a choice the user did not make.
		stockCombo.removeActionListener(this);
		stockCombo.reloadItems();
		stockCombo.selectMatching(selectedItem);

		// changedListe must be non-null whenever a personal list is selected, because its id is
		// read here.
		if (selectedItem instanceof ListePerso && ((ListePerso) selectedItem).getId() == changedListe.getId()
				&& operation == 4)
			stockCombo.setSelectedIndex(-1);

		stockCombo.addActionListener(this);
	}

	/**
	 * Lists the period choices and renders each Duration as a localized plural unit and each
	 * InstantPeriod by its label.
	 */
	private class PeriodCombo extends JComboBox implements ActionListener {
		private PeriodCombo() {
			super();
			setModel(new DefaultComboBoxModel(createPeriodItems()));
			setRenderer(new ComboListCellRenderer() {
				@Override
				public Component getListCellRendererComponent(JList list, Object value, int index, boolean selected,
						boolean focus) {
					String s = "";

					if (value instanceof Duration) {
						Duration d = (Duration) value;
						// A Duration other than these five renders as an empty string.
						if (d == Duration.MINUTE)
							s = Messages.getLocalizedString("word.minutes");
						else if (d == Duration.HOUR)
							s = Messages.getLocalizedString("word.hours");
						else if (d == Duration.ONE_DAY)
							s = Messages.getLocalizedString("word.tradingdays");
						else if (d == Duration.ONE_WEEK)
							s = Messages.getLocalizedString("word.weeks");
						else if (d == Duration.ONE_MONTH)
							s = Messages.getLocalizedString("word.months");

						s = StringUtils.capitalise(s);
					} else if (value instanceof InstantPeriod) {
						// FIRST_YEAR gets the current calendar year appended to its label.
						if (((InstantPeriod) value) == InstantPeriod.FIRST_YEAR)
							s = ((InstantPeriod) value).getLabel() + " " + Calendar.getInstance().get(Calendar.YEAR);
						else
							s = ((InstantPeriod) value).getLabel();
					}

					return super.getListCellRendererComponent(list, s, index, selected, focus);
				}
			});
			// The listener is attached after the initial selection, so this setup sends no range
			// change.
			setSelectedItem(model.getPeriodType());
			addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			// The current count is kept but capped at the new period's maximum. For example, a
			// count of 30 sends 30 when switched to weeks and 12 when switched to months; an
			// InstantPeriod caps it at 1.
			Object oldPeriod = model.getPeriodType();
			Object newPeriod = getSelectedItem();
			int oldCount = model.getIntervalCount();
			int newCount = oldCount;
			newCount = Math.min(maxValueFor(newPeriod), newCount);

			// The field is first refreshed from the model, then for a Duration overwritten with
			// the capped count, because the model's own count is not changed here.
			updateValueField();
			if (newPeriod instanceof Duration)
				valueField.setText(String.valueOf(Math.min(maxValueFor(newPeriod), model.getIntervalCount())));

			if (listener != null)
				listener.onRangeChanged(oldPeriod, newPeriod, oldCount, newCount);
		}

		private Object[] createPeriodItems() {

			// The platform build leaves out the minute and hour periods.
			if (PlatformInfo.isPlatform())
			return new Object[] { InstantPeriod.OPEN , InstantPeriod.VEILLE,
					Duration.ONE_DAY, Duration.ONE_WEEK, Duration.ONE_MONTH,InstantPeriod.FIRST_YEAR};
			else
			return new Object[] { InstantPeriod.OPEN , InstantPeriod.VEILLE,Duration.MINUTE,
					Duration.HOUR ,Duration.ONE_DAY, Duration.ONE_WEEK, Duration.ONE_MONTH ,InstantPeriod.FIRST_YEAR};
		}
	}

	/**
	 * For a Duration period, enables the field and shows the model's count, raising a stored 0 to
	 * 1 first; for any other selection, disables the field and clears it.
	 */
	private void updateValueField() {
		if (periodCombo.getSelectedItem() instanceof Duration) {
			valueField.setEnabled(true);
			valueField.setEditable(true);

			if (model.getIntervalCount() == 0)
				model.setIntervalCount(1);

			valueField.setText(String.valueOf(model.getIntervalCount()));
		} else {
			valueField.setEnabled(false);
			valueField.setEditable(false);
			valueField.setText("");
		}
	}

	/**
	 * Upper bound of the count for each Duration; any other period, including InstantPeriod values
	 * and null, gets 1.
	 */
	private int maxValueFor(Object period) {
		int max = 1;

		if (period == Duration.MINUTE)
			max = 2000;
		else if (period == Duration.HOUR)
			max = 40;
		else if (period == Duration.ONE_DAY)
			max = 260;
		else if (period == Duration.ONE_WEEK)
			max = 52;
		else if (period == Duration.ONE_MONTH)
			max = 12;

		return max;
	}
}
