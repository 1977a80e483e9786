/*
 * Builds the window for editing screening rules: a rule table with new, duplicate, delete and test
 * buttons, a detail panel for the chosen rule, and a list of signals from the signal factory.
 * Choosing a row sets selectedRule and loads it into the detail panel, whose edits are written
 * straight into the rule object and sent to RuleRegistry.updateRule. Rule creation and deletion go
 * through RuleRegistry, and this window, registered as its listener, reloads the table and picks a
 * row in notifyChange. Signal factory events reach onSignalEvent, which reloads the signal list
 * the same way.
 */
package com.garverel.axialfinance.trading.rules;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.MainFrame;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.commons.BrowserLauncher;
import com.garverel.axialfinance.commons.LimitedDocument;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.ObjectTransferable;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.GraphContext;
import com.garverel.axialfinance.graphiques.commons.ChartRenderer;
import com.garverel.axialfinance.graphiques.commons.ColorIcon;
import com.garverel.axialfinance.graphiques.commons.ColorIcon2;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.axialfinance.trading.AbstractWindow;
import com.garverel.axialfinance.trading.DraggableTable;
import com.garverel.axialfinance.trading.SignalTableModel;
import com.garverel.axialfinance.trading.condition.StrategyTreePanel;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComponentTitledBorder;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.commun.ui.listeners.WindowCloseListener2;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DragSource;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.Icon;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.JTextPane;
import javax.swing.ListSelectionModel;
import javax.swing.border.EmptyBorder;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

public class RulesEditor extends AbstractWindow {

	/**
	 * Model rows of the rule table, in RuleRegistry's sorted order; indices into it are model
	 * indices, so view rows must go through convertRowIndexToModel first.
	 */
	private List<Strategy2> rules;

	/**
	 * Creates new rules and copies; the results are only shown once they are registered with
	 * RuleRegistry.
	 */
	private RuleFileStore ruleFactory;

	/**
	 * Rule shown in the detail panel and acted on by the buttons; null when there are no rules.
	 */
	protected Strategy2 selectedRule;

	private RuleDetailPanel detailPanel;

	private DataTableModel<Strategy2> tableModel;

	private DataTable<Strategy2> table;

	private SignalPanel signalPanel;

	private JButton duplicateButton;

	/**
	 * Property name fired on this window each time the detail panel receives a rule, with that
	 * rule, possibly null, as the new value.
	 */
	public static final String RULE_PROPERTY = "regle";

	public RulesEditor() throws HeadlessException {

		frame = new PanelFrame(Messages.getLocalizedString("titre.editrules"));
		Icons.applyIcon(frame, Icons.menuIcon);

		ruleFactory = new RuleFileStore();
		rules = RuleRegistry.getInstance().sortedRules();

		// Built before the detail panel, but selectRow further down is what first triggers its
		// selection listener, which needs both detailPanel and duplicateButton to exist.
		JPanel rulePanel = buildRulesPanel();

		detailPanel = new RuleDetailPanel();
		signalPanel = new SignalPanel();

		JPanel fill = new JPanel(new GridBagLayout());
		fill.setBorder(new EmptyBorder(2, 2, 2, 2));
		fill.add(createSignalHelpButton(), new GridBagConstraints());

		JPanel bottomPanel = new JPanel(new BorderLayout());
		bottomPanel.add(detailPanel, BorderLayout.WEST);
		bottomPanel.add(signalPanel, BorderLayout.EAST);
		bottomPanel.add(fill, BorderLayout.CENTER);

		JButton helpBt = Buttons.createButton(Messages.getLocalizedString("word.help"));
		helpBt.addActionListener(e -> {
			// When PlatformInfo.isPlatform() is true, help opens as a web page under the
			// jnlp.codebase system property; otherwise the local user guide opens.
			if (PlatformInfo.isPlatform()) {
				BrowserLauncher.open(System.getProperty("jnlp.codebase")+"/chapter-screening.html");
			} else {
				HelpManager.openUserGuide("reglescreening");
			}
		});
		frame.setHelpTopic("reglescreening");

		JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		closeButton.addActionListener(new CloseWindowAction(frame));

		// Selecting row 0 fires the table's selection listener, which loads the rule. The explicit
		// setRule afterwards also covers an empty library, where null clears the fields and makes
		// them read-only.
		if (!rules.isEmpty()) {
			selectedRule = rules.get(0);
			selectRow(0);
		} else {
			selectedRule = null;
		}
		detailPanel.setRule(selectedRule);

		frame.addWindowListener(new WindowCloseListener2(event -> {
			frame.dispose();
		}));
		frame.addCentre(rulePanel, bottomPanel);
		addButtons(helpBt, closeButton);

		// Registers for rule and signal changes so notifyChange and onSignalEvent keep both tables
		// in step.
		RuleRegistry.getInstance().addListener(this);
		ContexteBourse.getSignalFactory().addListener(this);
	}

	/**
	 * Overridable so a subclass can place the two bottom buttons differently.
	 */
	protected void addButtons(JButton helpBt, JButton closeButton) {
		frame.addBas(helpBt, closeButton);
	}

	/**
	 * Refills the same list object that was passed to tableModel, then reports a data change; the
	 * selection is not restored here.
	 */
	@Override
	public void reset() {
		rules.clear();
		rules.addAll(RuleRegistry.getInstance().sortedRules());
		tableModel.fireTableDataChanged();
	}

	/**
	 * On opening, the selected rule is sent to RuleRegistry.updateRule, the same call the editors
	 * make after a change.
	 */
	@Override
	public void onOpened() {
		if (selectedRule != null) {
			RuleRegistry.getInstance().updateRule(selectedRule);
		}
	}

	/**
	 * Reacts only to changes other than UPDATED that carry a rule. It reloads the sorted rules and
	 * selects the changed rule if it still exists, as after a create or duplicate. If it is gone,
	 * as after a delete, the same view row stays selected, or the one above when the last row was
	 * removed: with 3 rules and row 2 selected, deleting leaves 2, so 2 < 2 fails and row 1 is
	 * selected. With no rules left the detail panel is cleared.
	 */
	@Override
	public void notifyChange(Object source, ChangeType changeType, Strategy2 stdSignal) {

		if (changeType != ChangeType.UPDATED && stdSignal != null) {

			int viewSelectedRow = table.getSelectedRow();

			rules = RuleRegistry.getInstance().sortedRules();
			tableModel.setRows(rules);
			tableModel.fireTableDataChanged();

			// indexOfRule gives a model index, converted to a view index before selection.
			int newSelectedRow = indexOfRule(stdSignal.getName());
			if (newSelectedRow == -1) {
				if (!rules.isEmpty()) {
					if (viewSelectedRow < rules.size()) {
						selectRow(viewSelectedRow);
					} else {
						selectRow(viewSelectedRow - 1);
					}
				} else {
					detailPanel.setRule(null);
				}
			} else {
				newSelectedRow = table.convertRowIndexToView(newSelectedRow);
				selectRow(newSelectedRow);
			}
		}
	}

	@Override
	public void onSignalEvent(Signal3 signal3, SignalEventType signalEventType, Object sender) {
		signalPanel.onSignalEvent(signal3, signalEventType, sender);
	}

	/**
	 * Builds the rule table and its column of buttons. The handlers change the rule set only
	 * through RuleRegistry and leave table refresh and selection to notifyChange.
	 */
	private JPanel buildRulesPanel() {
		JButton addButton = Buttons.createButtonWithTooltip(Messages.getLocalizedString("word.new"),
				Messages.getLocalizedString("tip.frmeditorrules4"));
		// The new rule becomes selectedRule before it is registered, so the buttons act on it even
		// before its row is selected.
		addButton.addActionListener(e -> {
			selectedRule = ruleFactory.createRule();
			RuleRegistry.getInstance().createRuleEntry(selectedRule);
		});

		JButton deleteButton = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.delete"),
				Messages.getLocalizedString("tip.frmeditorrules2"));
		deleteButton.addActionListener(e -> {
			if (selectedRule == null)
				return;

			if (JOptionPane.showConfirmDialog(frame,
					Messages.format("mes.confirmannulconf", selectedRule.getTag()),
					Messages.getLocalizedString("word.confirm"), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
				// A rule that TableauStore reports as in use needs a second confirmation before it
				// is deleted.
				if (!TableauStore.getInstance().isStrategyUsed(selectedRule)) {
					RuleRegistry.getInstance().deleteRule(selectedRule);
				} else {
					// the rule is still in use: ask a second confirmation
					if (JOptionPane.YES_OPTION == JOptionPane.showConfirmDialog(frame,
							Messages.getLocalizedString("mes.frmruleseditor3"),
							Messages.getLocalizedString("word.confirm"), JOptionPane.YES_NO_OPTION)) {
						RuleRegistry.getInstance().deleteRule(selectedRule);
					}
				}
			}
		});

		duplicateButton = Buttons.createButton(Messages.getLocalizedString("verb.duplicate"));
		duplicateButton.addActionListener(e -> {
			if (selectedRule == null)
				return;
			Strategy2 copy = ruleFactory.copyRule(selectedRule);
			// copyRule may return null, in which case nothing is registered and the original stays
			// selected.
			if (copy == null)
				return;
			selectedRule = copy;
			RuleRegistry.getInstance().createRuleEntry(selectedRule);
		});

		JButton testButton = Buttons.createButtonWithTooltip(
				Messages.getLocalizedString("verb.test") + "...",
				Messages.getLocalizedString("tip.frmeditorrules3"));
		// Testing needs a rule that is both available and ready. An unavailable rule is ignored
		// without a message, and one that isn't ready gets a warning. A ready rule opens the
		// parameter dialog of the platform's chart panel, or a warning when getChartPanel returns
		// null.
		testButton.addActionListener(e -> {
			if (selectedRule == null) {
				return;
			}
			
			if (selectedRule.isAvailable()) {
				if (selectedRule.isReady()) {
					MainFrame platform = ContexteBourse.getPlatform();
					GraphContext graphPanel = platform.getChartPanel();

					if (graphPanel != null) {
						graphPanel.openParamDialog(selectedRule);
					} else {
						JOptionPane.showMessageDialog(platform,
								Messages.getLocalizedString("mes.ecrangraphique2"),
								Messages.getLocalizedString("word.error"),
								JOptionPane.WARNING_MESSAGE);
					}
				} else {
					JOptionPane.showMessageDialog(frame,
							Messages.getLocalizedString("mes.frmruleseditor2"),
							Messages.getLocalizedString("word.error"),
							JOptionPane.WARNING_MESSAGE);
				}
			}
		});

		// Name sorts case-insensitively and date uses the dotted date format. A third column,
		// added only when PlatformInfo.isPlatform() is false, shows an icon for mode 0, 1 or 2 and
		// none for any other mode.
		List<Column2<Strategy2>> cols = new ArrayList<>();
		cols.add(new Column2<Strategy2>().setLocalizedTitle("word.name")
				.setWidth(400)
				.setValueGetter(Strategy2::getTag)
				.setComparator(String.CASE_INSENSITIVE_ORDER));
		cols.add(new Column2<Strategy2>().setLocalizedTitle("word.date")
				.setWidth(80).alignLeft()
				.setValueGetter(Strategy2::getDate)
				.setFormatter(PriceFormats.getDotDate()));
		if (!PlatformInfo.isPlatform()) {
			cols.add(
					new Column2<Strategy2>().setLocalizedTitle("word.type")
							.setWidth(20).alignLeft()
							.setValueGetter(rule -> {
								switch (rule.getMode()) {
								case 0:
									return Icons.infoIcon.getIcon();
								case 1:
									return Icons.copyIcon.getIcon();
								case 2:
									return Icons.hiddenIcon.getIcon();
								}
								return null;
							}));
		}

		tableModel = new DataTableModel<Strategy2>(cols);
		tableModel.setRows(rules);
		table = new DataTable<>(tableModel);
		table.setColumnControlVisible(false);
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowHeight(18);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Skips events while the selection is still adjusting. It converts the view row to a model
		// row before indexing rules, since the columns carry comparators, and disables duplicate
		// for mode 2 rules.
		table.getSelectionModel().addListSelectionListener(e -> {
			if (!e.getValueIsAdjusting()) {
				ListSelectionModel sm = (ListSelectionModel) e.getSource();
				if (sm.isSelectionEmpty())
					return;
				int row = sm.getMinSelectionIndex();
				row = table.convertRowIndexToModel(row);
				selectedRule = rules.get(row);
				detailPanel.setRule(selectedRule);
				duplicateButton.setEnabled(selectedRule
						.getMode() != 2);
			}
		});

		// Dragging in the rule table starts a move carrying the selected row's Strategy2 in an
		// ObjectTransferable.
		new DragSource().createDefaultDragGestureRecognizer(table,
				DnDConstants.ACTION_MOVE, e -> {
					Strategy2 sig = tableModel.getRows().get(table.convertRowIndexToModel(table.getSelectedRow()));
					e.startDrag(DragSource.DefaultMoveDrop, new ObjectTransferable(
							Strategy2.class, sig));
				});

		JPanel rightPanel = new JPanel(
				new MigLayout("ins 0, wrap 1, gapy 1u", "fill"));
		rightPanel.add(addButton);
		rightPanel.add(duplicateButton);
		rightPanel.add(deleteButton);
		rightPanel.add(testButton);

		JPanel rulesPanel = new JPanel(new MigLayout("ins 0, wrap 2, gapx 1u",
				"[][]", "[]0.5r[]"));
		rulesPanel.add(new JLabel(Messages.getLocalizedString("lib.bibliorules") + " :"),
				"span 2");
		rulesPanel.add(new JScrollPane(table), "push, growx, height 180");
		rulesPanel.add(rightPanel, "top");

		return rulesPanel;
	}

	/**
	 * Selects a view row without toggling or extending; this fires the selection listener that
	 * loads the rule.
	 */
	private void selectRow(final int row) {
		table.changeSelection(row, 0, false, false);
	}

	/**
	 * Edits the chosen rule: name, condition tree, comment and type. Text is copied into the rule
	 * on every caret move and sent to RuleRegistry.updateRule from a focus listener. The updating
	 * flag keeps setRule's own field loading from being written back.
	 */
	private class RuleDetailPanel extends JPanel {
		private Strategy2 rule;
		private StrategyTreePanel signalPanel;
		private JTextField nameField;
		private JTextPane commentPane;
		/**
		 * True only while setRule fills the fields, so the caret listeners ignore those changes.
		 */
		private boolean updating;
		private TypeSelectorPanel typeSelector;

		public RuleDetailPanel() {

			setPreferredSize(new Dimension(350, 370));

			signalPanel = new StrategyTreePanel(RulesEditor.this);

			nameField = new JTextField(" ", 20);
			nameField.setFont(FontFactory.getTitleFont());
			nameField.setHorizontalAlignment(JTextField.CENTER);
			nameField.addCaretListener(e -> {
				if (updating || rule == null) return;
				// Only renames a rule that already has a tag. It refreshes column 0 of the
				// selected row so the table shows the new name while typing.
				if (rule.getTag() != null
						&& !rule.getTag().equals(nameField.getText())) {
					rule.setTag(nameField.getText());
					tableModel.fireTableCellUpdated(table
							.convertRowIndexToModel(table.getSelectedRow()), 0);
				}
			});
			nameField.addFocusListener(new ActionFocusListener(e -> {
				if (rule != null) {
					RuleRegistry.getInstance().updateRule(rule);
				}
			}));

			commentPane = new JTextPane(new LimitedDocument(500));
			commentPane.addCaretListener(e -> {
				if (updating)
					return;
				// The rule's description must be non-null here, since it is compared with the pane
				// text.
				if (rule != null && !rule.getDescription().equals(commentPane.getText())) {
					rule.setDescription(commentPane.getText());
				}
			});
			commentPane.addFocusListener(new ActionFocusListener(e -> {
				if (rule != null) {
					RuleRegistry.getInstance().updateRule(rule);
				}
			}));

			typeSelector = new TypeSelectorPanel();

			setLayout(new MigLayout("wrap 2, ins 0, fill", "[][]", "[][][]0.5r[]"));
			setBorder(new ComponentTitledBorder(Messages.getLocalizedString("lib.selectedrule")));
			add(nameField, "span 2, growx");
			add(signalPanel, "span 2, grow, gapbottom 1r");
			add(new JLabel(Messages.getLocalizedString("word.comment")+" :"), "span 2");
			add(new JScrollPane(commentPane), "height 60!, pushx, growx");
			add(typeSelector, "right");

		}

		/**
		 * Loads a rule, or null to clear, into every field. A mode 2 rule is locked, so the tree,
		 * name and comment become read-only. The type buttons are left alone for null, because
		 * TypeRadioButton.setRule reads the rule's kind and mode.
		 */
		public void setRule(Strategy2 rule) {
			updating = true;
			this.rule = rule;
			RulesEditor.this.firePropertyChange(RULE_PROPERTY, null, rule);
			boolean locked = rule != null
					&& rule.getMode() == 2;
			signalPanel.setStrategy(rule, locked);
			if (rule != null) {
				commentPane.setText(rule.getDescription());
				commentPane.setEditable(rule.getMode() != 2);
				nameField.setText(rule.getTag());
				nameField.setEditable(rule.getMode() != 2);
				typeSelector.setRule(rule);
			} else {
				commentPane.setText("");
				commentPane.setEditable(false);
				nameField.setText("");
				nameField.setEditable(false);
			}
			updating = false;
		}

		public StrategyTreePanel getSignalPanel() {
			return signalPanel;
		}
	}

	/**
	 * Lists the signal factory's signals. A click records selectedSignal, which the help button
	 * hands to the condition tree, and a double click passes it to onSignal.
	 */
	private class SignalPanel extends JPanel {
		private DraggableTable signalTable;
		private SignalTableModel<Signal3> signalModel = new SignalTableModel<>();
		private Signal3 selectedSignal;
		private List<Signal3> signals;

		public SignalPanel() {
			signalTable = new DraggableTable(signalModel);
			signalTable.setRowSorter(new TableRowSorter<>(signalModel));
			((TableRowSorter<?>) signalTable.getRowSorter()).setComparator(0,
					String.CASE_INSENSITIVE_ORDER);
			signalTable.getSelectionModel().addListSelectionListener(e -> {
				ListSelectionModel sm = (ListSelectionModel) e.getSource();
				if (sm.isSelectionEmpty())
					return;
				int row = sm.getMinSelectionIndex();
				row = signalTable.convertRowIndexToModel(row);
				selectedSignal = signalModel.getRow(row);
			});
			signalTable.addMouseListener(
					new DoubleClickListener(2, e -> onSignal(selectedSignal)));
			signalTable.getTableHeader().setReorderingAllowed(false);
			// A single-column model shows no header; a second column, when present, is made
			// narrow.
			if (signalTable.getColumnModel().getColumnCount() == 1) {
				signalTable.setTableHeader(null);
			}
			signalTable.getColumnModel().getColumn(0).setPreferredWidth(200);
			if (signalTable.getColumnModel().getColumnCount() > 1) {
				signalTable.getColumnModel().getColumn(1).setPreferredWidth(20);
			}
			signalTable.setRowHeight(18);
			signalTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			setLayout(new MigLayout("wrap 1, gapy 0.5r, fill, ins 0, width 270, height 340"));
			add(new JLabel(Messages.getLocalizedString("lib.bibliosignals")+" :"));
			add(new JScrollPane(signalTable));

			reloadSignals();

			// Selecting the first row at start fires the listener, so selectedSignal is set
			// without a click.
			signalTable.changeSelection(0, 0, false, false);
		}

		/**
		 * Reloads the list and re-selects a row. After a delete or temporary removal the same row
		 * stays, stepping back one if it fell off the end: row 4 of 5, then 4 rows left, 4 >= 4,
		 * so row 3. After a create or import the new signal's row is chosen. Other events keep the
		 * old row.
		 */
		public void onSignalEvent(Signal3 signal3, SignalEventType eventType, Object sender) {

			int idx = signalTable.getSelectedRow();
			reloadSignals();

			if (eventType == SignalEventType.DELETED || eventType == SignalEventType.TEMPORARY_REMOVED) {
				if (idx >= signalModel.getRowCount()) {
					idx--;
				}
			} else if (eventType == SignalEventType.CREATED || eventType == SignalEventType.IMPORTED) {
				idx = indexOfSignal(signal3);
			}

			signalTable.changeSelection(idx, 0, false, false);
		}

		private void reloadSignals() {
			signals = ContexteBourse.getSignalFactory().getSignals();
			signalModel.setRows(signals);
			signalModel.fireTableDataChanged();
		}

		public Signal3 getSelectedSignal() {
			return selectedSignal;
		}

		/**
		 * Matches by getId so a signal is found even when the reloaded list holds a different
		 * object for it; returns -1 if absent.
		 */
		private int indexOfSignal(Signal3 sig) {
			for (int i=0; i<signals.size(); i++) {
				if (signals.get(i).getId().equals(sig.getId())) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Linear search by name in the model list; returns a model index, or -1 when no rule has that
	 * name.
	 */
	private int indexOfRule(String name) {
		for (int i=0; i<rules.size(); i++) {
			if (rules.get(i).getName().equals(name)) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Four radio buttons in one group, setting the rule's kind to 0, 2, 1 and 3 from left to
	 * right. Each is labelled with the series colour whose index equals its kind, and pressing a
	 * label clicks its button.
	 */
	private static class TypeSelectorPanel extends JPanel {

		private TypeRadioButton firstOption;
		private TypeRadioButton secondOption;
		private TypeRadioButton thirdOption;
		private TypeRadioButton fourthOption;

		public TypeSelectorPanel() {

			setLayout(new MigLayout("wrap 4, center, ins 0", "[][][][]", "[]0[]"));

			JLabel firstLabel = new JLabel(new ColorIcon(ChartRenderer.getSeriesColor(0)));
			JLabel secondLabel = new JLabel(new ColorIcon2(ChartRenderer.getSeriesColor(2)));
			JLabel thirdLabel = new JLabel(new ColorIcon(ChartRenderer.getSeriesColor(1)));
			JLabel fourthLabel = new JLabel(new ColorIcon2(ChartRenderer.getSeriesColor(3)));

			ButtonGroup groupType = new ButtonGroup();
			firstOption = new TypeRadioButton(0, groupType, firstLabel);
			secondOption = new TypeRadioButton(2, groupType, secondLabel);
			thirdOption = new TypeRadioButton(1, groupType, thirdLabel);
			fourthOption = new TypeRadioButton(3, groupType, fourthLabel);
			add(firstOption);
			add(secondOption);
			add(thirdOption);
			add(fourthOption);

			add(firstLabel, "center");
			add(secondLabel, "center");
			add(thirdLabel, "center");
			add(fourthLabel, "center");
		}

		/**
		 * Every button needs the rule so the group shows its current kind and all buttons are
		 * disabled for mode 2 rules.
		 */
		public void setRule(Strategy2 rule) {
			firstOption.setRule(rule);
			secondOption.setRule(rule);
			thirdOption.setRule(rule);
			fourthOption.setRule(rule);
		}

		private static class TypeRadioButton extends JRadioButton implements ActionListener {

			private int type;
			private Strategy2 rule;

			public TypeRadioButton(int type, ButtonGroup group, JLabel label) {
				this.type = type;
				group.add(this);
				addActionListener(this);
				setOpaque(false);
				label.addMouseListener(new MouseAdapter() {
					@Override
					public void mousePressed(MouseEvent e) {
						doClick();
						requestFocus();
					}
				});
			}

			/**
			 * Writes this button's kind into the rule and sends it to RuleRegistry.updateRule;
			 * does nothing before a rule is set.
			 */
			@Override
			public void actionPerformed(ActionEvent e) {
				if (rule != null) {
					rule.setKind(type);
					RuleRegistry.getInstance().updateRule(rule);
				}
			}

			/**
			 * The rule must be non-null. This only ever selects, because the ButtonGroup deselects
			 * the other buttons when this one becomes selected.
			 */
			public void setRule(Strategy2 rule) {
				this.rule = rule;
				if (rule.getKind() == type) {
					setSelected(true);
				}
				setEnabled(rule.getMode() != 2);
			}
		}
	}

	/**
	 * Inserts the signal chosen in the signal list into the condition tree through setItem. With
	 * none chosen, it shows a balloon on the signal panel at x 20 and y half its height plus 20;
	 * for a height of 340 that is y 190.
	 */
	private JButton createSignalHelpButton() {
		JButton questionMakButton = new JButton(Icons.largeIconB.getIcon());
		questionMakButton.setPreferredSize(new Dimension(28, 28));
		questionMakButton.setToolTipText(Messages.getLocalizedString("tip.frmeditorrules1"));
		questionMakButton.setEnabled(true);
		questionMakButton.addActionListener(e -> {

			if (signalPanel.getSelectedSignal() != null) {
				detailPanel.getSignalPanel().setItem(signalPanel.getSelectedSignal());
			} else {
				JLabel message = new JLabel(Messages.getLocalizedString("lib.choose.signal"));

				signalPanel.getWidth();
				int ordinateY = signalPanel.getHeight();

				BalloonTips.showBalloon(signalPanel, message, 20, ordinateY / 2 + 20);
			}
		});

		return questionMakButton;
	}
}
