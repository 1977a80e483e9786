/*
 * Builds the strategy editor window: a table of strategies on the left, a tabbed detail panel with
 * four rule editors and a general-settings tab, an add button, and a library of signals and rules
 * on the right. Selecting a table row sets the shared selectedStrategy and then fills the detail
 * panel, whose rule panels read that field, so the field must be set first. The window subscribes
 * to the rule registry, the signal factory and the strategy manager, and their callbacks reload
 * the library tables or the strategy list and reselect a row. Saving goes through onClosed, which
 * writes the selected strategy back to the manager.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.chart.BaseChartPanel;
import com.garverel.axialfinance.graphiques.commons.DropDownToggle;
import com.garverel.axialfinance.help.HelpManager;
import com.garverel.axialfinance.trading.AbstractWindow;
import com.garverel.axialfinance.trading.DraggableTable;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.condition.StrategyTreePanel;
import com.garverel.axialfinance.trading.rules.ModelListener;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.axialfinance.trading.signal.SignalEditor;
import com.garverel.axialfinance.trading.signal.SignalListener;
import com.garverel.axialfinance.trading.SignalTableModel;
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
import java.awt.GridLayout;
import java.awt.LayoutManager;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;
import javax.swing.border.EmptyBorder;
import javax.swing.table.DefaultTableCellRenderer;
import javax.swing.table.TableColumn;
import javax.swing.table.TableRowSorter;

import net.miginfocom.swing.MigLayout;

/**
 * Vue de la classe Stratégies.
 * L'interface permet de visualiser les stratégies, de créer de nouvelles stratégies, ainsi que
 * de les modifier et les supprimer.
 */
public class StrategyEditor extends AbstractWindow implements StrategyListener {

	/**
	 * Strategy store taken from the application context. The list panel reads and writes it, so it
	 * must be assigned before that panel is built.
	 */
	private StrategyManager strategyFactory;
	private StrategyRepository strategyBuilder;
	/**
	 * Strategies sorted by label, in the same order as the list table's model rows.
	 * refreshStrategies replaces this list and the model together, so model indexes keep matching
	 * it.
	 */
	private List<Strategy> strategies;
	/**
	 * Strategy shown in the detail panel, or null when the list is empty. Rule panels, the list
	 * buttons, export and onClosed all act on it.
	 */
	private Strategy selectedStrategy;
	private StrategyDetailPanel detailPanel;
	/**
	 * Library tabs: index 0 is the signal list and index 1 the rule list. The add button depends
	 * on this order.
	 */
	private JTabbedPane ruleTabs;
	private SignalPanel signalPanel;
	private RuleLibraryPanel libraryPanel;
	private StrategyListPanel listPanel;

	/**
	 * Property fired by the detail panel each time it is given a strategy; the export button
	 * listens to it.
	 */
	public static final String STRATEGY_PROPERTY = "strategie";

	/**
	 * Constructeur de StrategyEditor.
	 * Construit l'interface utilisateur de la classe.
	 */
	public StrategyEditor() {
		// Initialisation de l'intercace
		frame = new PanelFrame(Messages.getLocalizedString("mes.frmeditorstrategy1"));
		Icons.applyIcon(frame, Icons.printIcon);

		// Chargement des données
		strategyFactory = (StrategyManager) ContexteBourse.get("StrategyFactory");
		strategyBuilder = new StrategyRepository();

		// Panels
		listPanel = new StrategyListPanel();
		detailPanel = new StrategyDetailPanel();

		signalPanel = new SignalPanel(new BorderLayout());
		libraryPanel = new RuleLibraryPanel(new BorderLayout());

		// Panel du milieu (bouton ajout)
		JPanel centrePanel = new JPanel(new GridBagLayout());
		centrePanel.setBorder(new EmptyBorder(2, 2, 2, 2));
		centrePanel.add(createAddButton(), new GridBagConstraints());

		// Bibliothèque des signaux et des règles
		ruleTabs = new JTabbedPane();
		ruleTabs.addTab(Messages.getLocalizedString("word.signals"), signalPanel);
		ruleTabs.addTab(Messages.getLocalizedString("word.rules"), libraryPanel);
		ruleTabs.setBorder(new ComponentTitledBorder(Messages.getLocalizedString("word.library")));

		// Panel principal
		JPanel mainPanel = new JPanel(new BorderLayout());
		mainPanel.add(detailPanel, BorderLayout.WEST);
		mainPanel.add(centrePanel, BorderLayout.CENTER);
		mainPanel.add(ruleTabs, BorderLayout.EAST);

		// Création des boutons
		// Bouton "Aide"
		JButton button = Buttons.createButtonWithTooltip(
				Messages.getLocalizedString("word.help"),
				Messages.getLocalizedString("mes.affhelp"));
		button.addActionListener(event -> HelpManager.openUserGuide("strategy"));
		frame.setHelpTopic("strategy");

		// Bouton "Fermer"
		JButton button1 = Buttons.createButtonWithTooltip(
				Messages.getLocalizedString("verb.close"),
				Messages.getLocalizedString("mes.closewin"));
		button1.addActionListener(new CloseWindowAction(frame));
		// Closing the window from its title bar disposes the frame.
		frame.addWindowListener(new WindowCloseListener2(event -> frame.dispose()));

		// Bouton "Import"
		DropDownToggle importToggle = new DropDownToggle(Messages.getLocalizedString("verb.import"), createImportMenu());
		Buttons.applyMinimumSize(importToggle);

		// Bouton "Export"
		JButton button2 = Buttons.createButton(Messages.getLocalizedString("verb.export"));
		button2.addActionListener(event -> new StrategyExportDialog(getFrame(), selectedStrategy));
		button2.setEnabled(false);
		// Registered before the first row is selected below, so the initial selection already sets
		// the export button's state.
		addPropertyChangeListener(STRATEGY_PROPERTY, event -> {
			Strategy strategie = (Strategy) event.getNewValue();
			StrategyManager fabrique = (StrategyManager) ContexteBourse.get("StrategyFactory");
			button2.setEnabled(fabrique.isSelectable(strategie));
		});

		// Ajout des composants
		frame.addCentre(listPanel, mainPanel);
		frame.addBas(importToggle, button2, null, button, button1);

		// Abonnement aux changements
		RuleRegistry.getInstance().addListener(this);
		ContexteBourse.getSignalFactory().addListener(this);
		strategyFactory.addListener(this);

		// Affichage de la première stratégie
		if (!strategies.isEmpty()) {
			// Selecting row 0 fires the table listener, which sets selectedStrategy again from the
			// model and fills the detail panel.
			selectedStrategy = strategies.get(0);
			listPanel.selectRow(0);
		}
	}

	// Création du menu Import
	private JPopupMenu createImportMenu() {
		JPopupMenu menu = new JPopupMenu();

		// Import de fichier
		JMenuItem item = new JMenuItem(Messages.getLocalizedString("menu.import.from.file"));
		item.addActionListener(event -> new StrategyFileImportDialog(getFrame()));
		menu.add(item);

		// Import du site
		JMenuItem item2 = new JMenuItem(Messages.getLocalizedString("lib.siteimport"));
		item2.addActionListener(event -> new LibraryStrategyImport("strategies", "strategies.xml", getFrame()).show());
		menu.add(item2);

		return menu;
	}

	@Override
	public void onClosed() {
		// Writes the selected strategy back to the manager, and does nothing when no strategy is
		// selected. notifyModified and focus events on the name field also save through this
		// method.
		if (selectedStrategy != null) {
			strategyFactory.updateStrategy(selectedStrategy);
		}
	}

	/** Enregistre la stratégie sélectionnée après une modification de ses paramètres généraux. */
	public void notifyModified() {
		onClosed();
	}

	/**
	 * Méthode appelée à chaque changement concernant une stratégie.
	 */
	@Override
	public void onStrategyChanged(Strategy strategie, StrategyListener.StrategyChangeType objet, Object type) {
		// UPDATED events are ignored, so they neither reload the list nor move the selection.
		// Other change types reload the list and try to reselect the strategy by its code.
		if (objet == StrategyListener.StrategyChangeType.UPDATED || strategie == null) {
			return;
		}
		// On sélectionne la stratégie
		refreshStrategies(strategie.getCode());
	}

	public Strategy getSelectedStrategy() {
		return selectedStrategy;
	}

	public boolean canClose() {
		// Closing is never refused.
		return true;
	}

	@Override
	public void onEvent(Strategy2 regle) {
		// Null while the general-settings tab is open, so an incoming rule is dropped then.
		// Otherwise the rule takes the kind of the rule in the open tab before it is stored in the
		// selected strategy.
		if (detailPanel.getSelectedRulePanel() != null) {
			regle.setKind(detailPanel.getSelectedRulePanel().getRule().getKind());
			selectedStrategy.setRegle(regle);
		}
	}

	/** Sélection d'une stratégie */
	public void showStrategy(Strategy strategie) {
		listPanel.selectStrategy(strategie);
	}

	/** Rafraichir une cellule affichée */
	public void updateCell(int colonne) {
		listPanel.updateSelectedCell(colonne);
	}

	/**
	 * Recharge la liste des stratégies et sélectionne celle portant le code donné,
	 * ou à défaut une ligne voisine de la sélection précédente.
	 */
	private void refreshStrategies(String code) {
		// View row selected before the reload. It is the fallback when the code is no longer in
		// the list.
		int selectedRow = listPanel.getSelectedRow();
		strategies = strategyFactory.getStrategiesSortedByLabel();
		listPanel.setStrategies(strategies);
		listPanel.reloadStrategies();
		int index = indexOfStrategy(code);
		// Code not found, e.g. after a deletion. The same row is reselected, which now shows the
		// next strategy, or the row above it when the removed one was last. With 4 strategies left
		// and row 4 previously selected, 4 < 4 fails and row 3 is chosen.
		if (index == -1) {
			if (!strategies.isEmpty()) {
				if (selectedRow < strategies.size()) {
					listPanel.selectRow(selectedRow);
				} else {
					listPanel.selectRow(selectedRow - 1);
				}
			} else {
				// Empty list: selectedStrategy is nulled before the detail panel is cleared,
				// because the rule panels read that field while being reset.
				selectedStrategy = null;
				detailPanel.setStrategy(selectedStrategy);
			}
		} else {
			listPanel.selectRow(index);
		}
	}

	/**
	 * Classe StrategyListPanel
	 * Panel gérant la liste des stratégies
	 */
	private class StrategyListPanel extends JPanel {

		private DataTableModel<Strategy> strategyTableModel;
		private DataTable<Strategy> strategyTable;
		private JButton duplicateButton;

		public StrategyListPanel() {
			super(new BorderLayout());

			// Fills the outer strategies field, which the selection listener and refreshStrategies
			// index into.
			strategies = strategyFactory.getStrategiesSortedByLabel();

			// Création des boutons
			JButton button1 = Buttons.createButton(Messages.getLocalizedString("word.new"));
			button1.setToolTipText(Messages.getLocalizedString("mes.frmeditorstrategy3"));
			button1.addActionListener(event -> {
				// The new strategy becomes the selection before the manager creates it. If the
				// manager then reports the creation, onStrategyChanged reloads the list and
				// selects the new row by its code.
				selectedStrategy = strategyBuilder.newStrategy();
				strategyFactory.createStrategy(selectedStrategy);
			});

			JButton button3 = Buttons.createButton(Messages.getLocalizedString("verb.delete"));
			button3.setToolTipText(Messages.getLocalizedString("mes.frmeditorstrategy4"));
			button3.addActionListener(event -> {
				if (JOptionPane.showConfirmDialog(
						frame,
						Messages.getLocalizedString("mes.confirm"),
						Messages.getLocalizedString("word.message"),
						JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION) {
					// The strategy is deleted only after a Yes answer.
					strategyFactory.deleteStrategy(selectedStrategy);
				}
			});

			// Appliquer
			JButton button2 = Buttons.createButton(Messages.getLocalizedString("verb.apply"));
			button2.setToolTipText(Messages.getLocalizedString("mes.frmeditorstrategy5"));
			button2.addActionListener(event -> {
				// Contrôles préalables
				if (!selectedStrategy.subscriptionValid()) { // Abonnement incorrect
					JOptionPane.showMessageDialog(frame,
							Messages.getLocalizedString("mes.abonwrong"),
							Messages.getLocalizedString("word.info"), JOptionPane.INFORMATION_MESSAGE);
					return;
				} else if (!selectedStrategy.areSignalsDefined()) {
					JOptionPane.showMessageDialog(frame,
							Messages.getLocalizedString("mes.frmruleseditor2"),
							Messages.getLocalizedString("word.error"), JOptionPane.WARNING_MESSAGE);
					return;
				}

				BaseChartPanel panel = ContexteBourse.getEcranGraphiques().getActiveChart();
				if (panel == null) {
					JOptionPane.showMessageDialog(frame,
							Messages.getLocalizedString("mes.ecrangraphique2"),
							Messages.getLocalizedString("word.error"),
							JOptionPane.WARNING_MESSAGE);
				} else {
					StrategyDatesDialog dialog = new StrategyDatesDialog(getFrame(), selectedStrategy, panel);
					dialog.show();
				}
			});

			// Reporting
			JButton reportingButton = Buttons.createButton(Messages.getLocalizedString("word.reporting") + "...");
			reportingButton.setToolTipText(Messages.getLocalizedString("mes.frmeditorstrategy6"));
			reportingButton.addActionListener(event -> {
				// Contrôle préalable
				if (ContexteBourse.getEcranGraphiques().getActiveChart() != null) {
					StrategyResultsWindow window = new StrategyResultsWindow(getFrame(), selectedStrategy,
							ContexteBourse.getEcranGraphiques().getActiveChart().getSettings().getStock());
					window.show();
				}
			});

			// Bouton dupliquer
			duplicateButton = Buttons.createButton(Messages.getLocalizedString("verb.duplicate"));
			duplicateButton.setToolTipText(Messages.getLocalizedString("mes.frmeditorstrategy7"));
			duplicateButton.addActionListener(event -> {
				// Nothing is duplicated when there is no selection or when the copy comes back
				// null. A successful copy becomes the selection before it is created.
				if (selectedStrategy == null) {
					return;
				}
				Strategy copie = strategyBuilder.copyStrategy(selectedStrategy);
				if (copie == null) {
					return;
				}
				selectedStrategy = copie;
				strategyFactory.createStrategy(selectedStrategy);
			});

			// Modèle
			Column2[] titres = new Column2[] {
					// Libellé de la stratégie
					new Column2<Strategy>().setLocalizedTitle("word.name").setWidth(350).setValueGetter(Strategy::getLibelle),
					// Date de la stratégie
					new Column2<Strategy>().setLocalizedTitle("word.date").setWidth(60).alignLeft().setValueGetter(Strategy::getDate).setFormatter(PriceFormats.getDotDate()),
					// Type de la stratégie (selon son origine et son abonnement)
					new Column2<Strategy>().setLocalizedTitle("word.type").setWidth(20).alignLeft().setValueGetter(strategy -> {
						// Icon chosen by origin: 0 gives the info icon and 1 the copy icon. Any
						// other origin shows the hidden icon only for subscribed or maestro
						// strategies, and otherwise no icon.
						if (strategy.getOrigine() == 0) {
							return Icons.infoIcon.getIcon();
						} else if (strategy.getOrigine() == 1) {
							return Icons.copyIcon.getIcon();
						} else if (strategy.underSubscription() || strategy.isMaestro()) {
							return Icons.hiddenIcon.getIcon();
						} else {
							return null;
						}
					}),
			};
			strategyTableModel = new DataTableModel<>(titres);
			strategyTableModel.setRows(strategies);

			// Tableau
			strategyTable = new DataTable<>(strategyTableModel);
			strategyTable.setColumnControlVisible(false);
			strategyTable.getTableHeader().setReorderingAllowed(false);
			strategyTable.setRowHeight(18);
			strategyTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			strategyTable.getSelectionModel().addListSelectionListener(event -> {
				if (event.getValueIsAdjusting()) { // Eviter d'avoir deux évènements
					return;
				}
				ListSelectionModel selectionModel = (ListSelectionModel) event.getSource();
				if (selectionModel.isSelectionEmpty()) {
					return;
				}
				int minSelectionIndex = selectionModel.getMinSelectionIndex();
				// The view row is converted to a model row, which indexes strategies because the
				// model rows and that list are always set together. selectedStrategy must be
				// assigned before the detail panel is filled, since RulePanel.setRule reads it.
				selectedStrategy = strategies.get(strategyTable.convertRowIndexToModel(minSelectionIndex));

				detailPanel.setStrategy(selectedStrategy);
				// Subscribed and maestro strategies cannot be duplicated; the same test makes
				// their name field read-only.
				duplicateButton.setEnabled(!selectedStrategy.underSubscription() && !selectedStrategy.isMaestro());
			});

			// Création du panel des boutons
			JPanel panel = new JPanel(new MigLayout("wrap 1, ins 0, gapy 1u", "[fill]"));
			panel.add(button1);
			panel.add(duplicateButton);
			panel.add(button3);
			panel.add(button2);
			panel.add(reportingButton);

			// Panel final
			setLayout(new MigLayout("ins 0, wrap 2, gapx 1u", "[][]", "[]0.5r[]"));
			add(new JLabel(Messages.getLocalizedString("lib.bibliostrategies") + " :"), "span 2");
			add(new JScrollPane(strategyTable), "push, growx, height 180");
			add(panel, "top");
		}

		public void setStrategies(List<Strategy> strategies) {
			strategyTableModel.setRows(strategies);
		}

		public void reloadStrategies() {
			strategyTableModel.fireTableDataChanged();
		}

		public void updateSelectedCell(int colonne) {
			try {
				int index = strategyTable.getSelectedRow();
				// Writes the selected strategy's code into the given column of the selected row.
				// Any exception raised here is ignored.
				strategyTableModel.setValueAt(selectedStrategy.getCode(), index, colonne);
			} catch (Exception ex) {
			}
		}

		public void selectRow(int row) {
			strategyTable.changeSelection(row, 0, false, false);
		}

		public void selectStrategy(Strategy strategie) {
			// Each row with a matching code is selected in turn, and since the table keeps a
			// single selection only the last match stays selected. With no match the selection is
			// unchanged.
			for (int i = 0; i < strategies.size(); i++) {
				if (strategies.get(i).getCode().equals(strategie.getCode())) {
					selectRow(i);
				}
			}
		}

		public int getSelectedRow() {
			return strategyTable.getSelectedRow();
		}

	}

	/**
	 * Classe StrategyDetailPanel
	 * Panel gérant les détails des stratégies
	 */
	private class StrategyDetailPanel extends JPanel {

		/**
		 * Strategy currently displayed. While it is null, the name and tab listeners do nothing.
		 */
		private Strategy currentStrategy;

		private RulePanel firstRulePanel;
		private RulePanel thirdRulePanel;
		private RulePanel secondRulePanel;
		private RulePanel fourthRulePanel;
		private StrategyParamsPanel generalsPanel;
		private RulePanel selectedPanel;
		private JTextField libelleField;
		/**
		 * Not the outer library tabs of the same name. Tabs 0 to 3 hold the rule panels for rule
		 * indexes 0 to 3, and tab 4 holds the general settings.
		 */
		private JTabbedPane ruleTabs;
		/**
		 * True while setStrategy writes the fields, so the caret listener does not take the
		 * programmatic setText for a user rename.
		 */
		private boolean updating;

		public StrategyDetailPanel() {
			// Controles
			firstRulePanel = new RulePanel(0);
			thirdRulePanel = new RulePanel(2);
			secondRulePanel = new RulePanel(1);
			fourthRulePanel = new RulePanel(3);
			generalsPanel = new StrategyParamsPanel();

			libelleField = new JTextField(25);
			libelleField.setFont(FontFactory.getTitleFont());
			libelleField.setHorizontalAlignment(JTextField.CENTER);
			// Listener sur le nom de la stratégie
			libelleField.addCaretListener(event -> {
				if (currentStrategy == null || updating) {
					return;
				}
				// On each caret move the text is compared with the label. When they differ, the
				// strategy is renamed and column 0 of the selected table row is refreshed.
				if (!currentStrategy.getLibelle().equals(libelleField.getText())) {
					currentStrategy.setLibelle(libelleField.getText());
					listPanel.updateSelectedCell(0);
				}
			});
			// A focus event on the name field saves the selected strategy through onClosed.
			libelleField.addFocusListener(new ActionFocusListener(event -> onClosed()));

			ruleTabs = new JTabbedPane();
			ruleTabs.addTab(Strategy2.getTabTitle(0), firstRulePanel);
			ruleTabs.addTab(Strategy2.getTabTitle(1), secondRulePanel);
			ruleTabs.addTab(Strategy2.getTabTitle(2), thirdRulePanel);
			ruleTabs.addTab(Strategy2.getTabTitle(3), fourthRulePanel);
			ruleTabs.addTab(Messages.getLocalizedString("word.generals"), generalsPanel);

			// Listener au changement d'onglet
			ruleTabs.addChangeListener(event -> {
				if (currentStrategy == null) {
					return;
				}
				// Index 4 is the general-settings tab. Any other tab reloads its rule from the
				// strategy at the same index each time it is shown, and records the open panel.
				if (ruleTabs.getSelectedIndex() != 4) {
					selectedPanel = (RulePanel) ruleTabs.getSelectedComponent();
					selectedPanel.setRule(currentStrategy.getRegle(ruleTabs.getSelectedIndex()));
				} else {
					// Paramètres
					generalsPanel.loadStrategy(StrategyEditor.this);
				}
			});

			// Panel principal
			setBorder(new ComponentTitledBorder(Messages.getLocalizedString("lib.reglesstrategy")));
			JPanel pane = new JPanel(new BorderLayout());
			pane.add(ruleTabs, BorderLayout.CENTER);
			setLayout(new MigLayout("wrap 1, ins 0", "[center]"));
			add(libelleField, "growx");
			add(pane);
		}

		/**
		 * Remplit le panel à l'aide de la stratégie transmise.
		 */
		public void setStrategy(Strategy strategie) {
			updating = true;
			currentStrategy = strategie;
			// Fired before the fields are filled, so the export button follows every strategy
			// handed to this panel.
			StrategyEditor.this.firePropertyChange(STRATEGY_PROPERTY, null, strategie);

			if (strategie != null) {
				libelleField.setText(strategie.getLibelle());
				// Subscribed and maestro strategies keep a read-only name.
				libelleField.setEditable(!strategie.underSubscription() && !strategie.isMaestro());

				firstRulePanel.setRule(strategie.getRegle(0));
				secondRulePanel.setRule(strategie.getRegle(1));
				thirdRulePanel.setRule(strategie.getRegle(2));
				fourthRulePanel.setRule(strategie.getRegle(3));

				generalsPanel.loadStrategy(StrategyEditor.this);
			} else {
				libelleField.setText("");
				libelleField.setEditable(false);

				firstRulePanel.setRule(null);
				secondRulePanel.setRule(null);
				thirdRulePanel.setRule(null);
				fourthRulePanel.setRule(null);
				generalsPanel.clearFields();
			}
			updating = false;
		}

		public StrategyTreePanel getSelectedEditor() {
			try {
				// On the general-settings tab the cast fails, the exception is caught and null is
				// returned. Callers use that null to skip rule actions.
				return ((RulePanel) ruleTabs.getSelectedComponent()).getEditor();
			} catch (Exception ex) {
				return null;
			}
		}

		public RulePanel getSelectedRulePanel() {
			try {
				// Same cast behaviour: null while the general-settings tab is open.
				return (RulePanel) ruleTabs.getSelectedComponent();
			} catch (Exception ex) {
				return null;
			}
		}

	}

	/**
	 * Classe RulePanel
	 * Panel gérant une règle de décision.
	 * Il regroupe l'éditeur de règles et le panel de configuration d'un ordre.
	 */
	private class RulePanel extends JPanel {

		/**
		 * Rule slot of this panel (0 to 3), matching its tab position; getIndex is the only place
		 * it is read.
		 */
		private int index;

		private Strategy2 rule;
		private StrategyTreePanel editor;
		private StrategyOrderPanel settingsPanel;

		/**
		 * Constructeur de RulePanel. Lors de la création d'une règle, on créé l'éditeur
		 * et le panel pour les paramètres.
		 */
		public RulePanel(int index) {
			this.index = index;

			// Panel principal de la règle
			setLayout(new BorderLayout());

			// Editeur de règle et panel d'ordres
			editor = new StrategyTreePanel(StrategyEditor.this);
			settingsPanel = new StrategyOrderPanel(StrategyEditor.this);

			// Placement
			add(editor, BorderLayout.CENTER);
			add(settingsPanel, BorderLayout.SOUTH);
		}

		/**
		 * Ajouter une règle au panel.
		 * 
		 * @param regle la règle à ajouter.
		 */
		public void setRule(Strategy2 regle) {
			rule = regle;
			// Subscription state and variators come from the outer selectedStrategy, not from the
			// rule, so callers must set that field first. With no selection, the editor's
			// variators are left as they were.
			boolean abonnee = selectedStrategy != null && selectedStrategy.underSubscription();

			// Ajout de la règle à l'éditeur
			editor.setStrategy(regle, abonnee);
			if (selectedStrategy != null) {
				editor.setVariators(selectedStrategy.getVariateurs());
			}
			// Ajout des paramètres au panel d'ordres
			settingsPanel.bindRule(rule);
		}

		/**
		 * Retourner l'éditeur de règles
		 * 
		 * @return L'éditeur de règles du panel
		 */
		public StrategyTreePanel getEditor() {
			return editor;
		}

		public Strategy2 getRule() {
			return rule;
		}

		public int getIndex() {
			return index;
		}

	}

	/**
	 * Classe SignalPanel
	 * Panel gérant la liste des signaux déjà définis.
	 */
	private class SignalPanel extends JPanel {

		/**
		 * Initialised at declaration, so the model and table exist before the constructor body
		 * configures them.
		 */
		private SignalTableModel<Signal3> signalTableModel = new SignalTableModel<Signal3>();
		private DraggableTable signalTable = new DraggableTable(signalTableModel);
		private Signal3 selectedSignal;
		private List<Signal3> signals;

		public SignalPanel(LayoutManager layout) {
			super(layout);

			signalTable.setRowSorter(new TableRowSorter<>(signalTableModel));
			// On trie la première colonne sans tenir compte de la casse
			((TableRowSorter<?>) signalTable.getRowSorter()).setComparator(0, String.CASE_INSENSITIVE_ORDER);
			signalTable.getSelectionModel().addListSelectionListener(event -> {
				ListSelectionModel selectionModel = (ListSelectionModel) event.getSource();
				// Unlike the rule table, intermediate events are not filtered here, and an empty
				// selection resets the signal to null.
				if (selectionModel.isSelectionEmpty()) {
					selectedSignal = null;
				} else {
					int minSelectionIndex = selectionModel.getMinSelectionIndex();
					selectedSignal = signalTableModel.getRow(signalTable.convertRowIndexToModel(minSelectionIndex));
				}
			});

			// A double-click opens the signal editor on the selected signal.
			signalTable.addMouseListener(new DoubleClickListener(2, event -> onSignal(selectedSignal)));

			signalTable.getTableHeader().setReorderingAllowed(false);
			TableColumn keyColumn = signalTable.getColumnModel().getColumn(0);
			keyColumn.setPreferredWidth(200);
			DefaultTableCellRenderer keyColumnRenderer = new DefaultTableCellRenderer();
			keyColumn.setCellRenderer(keyColumnRenderer);
			keyColumnRenderer.setHorizontalAlignment(SwingConstants.LEFT);

			TableColumn columnTD = signalTable.getColumnModel().getColumn(1);
			columnTD.setPreferredWidth(20);

			signalTable.setRowHeight(18);
			signalTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			JScrollPane scrollPane2 = new JScrollPane(signalTable);

			JPanel tablePanel = new JPanel();
			tablePanel.setLayout(new GridLayout(1, 1));
			tablePanel.setPreferredSize(new Dimension(270, 340));
			tablePanel.add(scrollPane2);
			add(tablePanel, BorderLayout.CENTER);

			reloadSignals();
		}

		public Signal3 getSelectedSignal() {
			return selectedSignal;
		}

		/** Méthode appelée si un signal est modifié, supprimé, importé, ajouté */
		public void onSignalChanged(Signal3 signal, SignalListener.SignalEventType type, Object source) {
			// View row remembered before the reload. After a deletion or temporary removal, the
			// row steps back one when it falls past the end: 5 rows with row 4 removed leave 4
			// rows, so row 3 is chosen. After a creation or import, the signal's position is
			// looked up by code. Other events keep the same row.
			int index = signalTable.getSelectedRow();
			reloadSignals();

			if (type == SignalListener.SignalEventType.DELETED || type == SignalListener.SignalEventType.TEMPORARY_REMOVED) {
				if (index >= signalTableModel.getRowCount()) {
					index -= 1;
				}
			} else if (type == SignalListener.SignalEventType.CREATED || type == SignalListener.SignalEventType.IMPORTED) {
				index = indexOfSignal(signal);
			}

			signalTable.changeSelection(index, 0, false, false);
		}

		private void reloadSignals() {
			// signals is refreshed along with the model so that indexOfSignal searches the current
			// list.
			signals = ContexteBourse.getSignalFactory().getSignals();
			signalTableModel.setRows(signals);
			signalTableModel.fireTableDataChanged();
		}

		private int indexOfSignal(Signal3 signal) {
			for (int i = 0; i < signals.size(); i++) {
				// Signals are matched by code; the method returns -1 when the signal is absent.
				if (signals.get(i).getCode().equals(signal.getCode())) {
					return i;
				}
			}
			return -1;
		}
	}

	/**
	 * Classe RuleLibraryPanel
	 * Panel gérant la liste des règles de stratégies déjà définies.
	 */
	private class RuleLibraryPanel extends JPanel {

		private SignalTableModel<Strategy2> ruleTableModel = new SignalTableModel<Strategy2>();
		/**
		 * Kept when the selection empties, so the add button can still copy the last rule picked.
		 */
		private Strategy2 selectedRule;

		public RuleLibraryPanel(LayoutManager layout) {
			super(layout);

			DraggableTable ruleTable = new DraggableTable(ruleTableModel);
			ruleTable.setRowSorter(new TableRowSorter<>(ruleTableModel));
			// On trie la première colonne sans tenir compte de la casse
			((TableRowSorter<?>) ruleTable.getRowSorter()).setComparator(0, String.CASE_INSENSITIVE_ORDER);
			ruleTable.getSelectionModel().addListSelectionListener(event -> {
				if (event.getValueIsAdjusting()) { // Eviter la duplication d'évènements
					return;
				}
				ListSelectionModel selectionModel = (ListSelectionModel) event.getSource();
				if (!selectionModel.isSelectionEmpty()) {
					int minSelectionIndex = selectionModel.getMinSelectionIndex();
					selectedRule = ruleTableModel.getRow(ruleTable.convertRowIndexToModel(minSelectionIndex));
				}
			});
			ruleTable.addMouseListener(new DoubleClickListener(2, event -> onSignal(signalPanel.getSelectedSignal())));

			ruleTable.getTableHeader().setReorderingAllowed(false);
			TableColumn columnTD = ruleTable.getColumnModel().getColumn(0);
			columnTD.setPreferredWidth(200);
			DefaultTableCellRenderer keyColumnRenderer = new DefaultTableCellRenderer();
			columnTD.setCellRenderer(keyColumnRenderer);
			keyColumnRenderer.setHorizontalAlignment(SwingConstants.LEFT);

			TableColumn keyColumn2 = ruleTable.getColumnModel().getColumn(1);
			keyColumn2.setPreferredWidth(20);

			ruleTable.setRowHeight(18);
			ruleTable.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);

			JScrollPane scrollPane2 = new JScrollPane(ruleTable);

			JPanel tablePanel = new JPanel();
			tablePanel.setLayout(new GridLayout(1, 1));
			tablePanel.setPreferredSize(new Dimension(270, 340));
			tablePanel.add(scrollPane2);
			add(tablePanel, BorderLayout.CENTER);

			reloadRules();
		}

		public Strategy2 getSelectedRule() {
			return selectedRule;
		}

		/** Méthode appelée si une règle est modifiée, importée, ajoutée, supprimée */
		public void onRuleChanged(Strategy2 rule, ModelListener.ChangeType arg, Object source) {
			// The arguments are ignored; any change reloads the full sorted rule list.
			reloadRules();
		}

		private void reloadRules() {
			List<Strategy2> rules = RuleRegistry.getInstance().sortedRules();
			ruleTableModel.setRows(rules);
			ruleTableModel.fireTableDataChanged();
		}

	}

	/**
	 * Retourner l'index d'une stratégie.
	 */
	private int indexOfStrategy(String code) {
		for (int i = 0; i < strategies.size(); i++) {
			if (strategies.get(i).getCode().equals(code)) {
				return i;
			}
		}
		return -1;
	}

	// Création du bouton d'ajout du signal ou de la règle sélectionné dans l'éditeur courant
	private JButton createAddButton() {
		JButton button = new JButton(Icons.largeIconB.getIcon());
		button.setPreferredSize(new Dimension(28, 28));
		button.setToolTipText(Messages.getLocalizedString("mes.frmeditorstrategy2"));
		button.setVerticalAlignment(SwingConstants.CENTER);
		button.addActionListener(event -> {
			// Does nothing while the general-settings tab is open, since no rule editor is shown
			// then.
			if (detailPanel.getSelectedEditor() == null) {
				return;
			}
			// L'onglet sélectionné est celui des signaux
			if (ruleTabs.getSelectedIndex() == 0) {
				// Ajout d'un signal
				if (signalPanel.getSelectedSignal() != null) {
					detailPanel.getSelectedEditor().setItem(signalPanel.getSelectedSignal());
				}
				// Notification
				else {
					signalPanel.getWidth();
					int h = signalPanel.getHeight();
					// With no signal selected, a balloon prompt is shown inside the signal panel
					// at offsets 20 and h/2 + 20, e.g. 20 and 190 for a panel 340 high.
					BalloonTips.showBalloon(signalPanel, new JLabel(Messages.getLocalizedString("lib.choose.signal")), 20, (h / 2) + 20);
				}
			}
			// L'onglet sélectionné est celui des règles de décision
			else if (ruleTabs.getSelectedIndex() == 1) {
				// Copies the selected library rule into the open editor. The selection is still
				// null if no rule was ever picked.
				detailPanel.getSelectedEditor().copyStrategy(libraryPanel.getSelectedRule());
			}
		});
		return button;
	}

	@Override
	public void notifyChange(Object objet, ModelListener.ChangeType type, Strategy2 modele) {
		// Rule registry changes reload the rule library table.
		libraryPanel.onRuleChanged(modele, type, objet);
	}

	@Override
	public void onSignalEvent(Signal3 signal, SignalListener.SignalEventType type, Object objet) {
		// Signal factory events go to the signal panel, which reloads its table and reselects a
		// row.
		signalPanel.onSignalChanged(signal, type, objet);
	}

	/**
	 * Loads the given signal into the shared signal editor from the application context and shows
	 * it centred over the platform window.
	 */
	@Override
	public void onSignal(Signal3 signal) {
		((SignalEditor) ContexteBourse.get("SignauxEditor")).refreshSignal(signal);
		((SignalEditor) ContexteBourse.get("SignauxEditor")).showCentered(ContexteBourse.getPlatform());
	}

}
