/*
 * Shows a table of indicators, or of the getStopSuiveurs list depending on mode, taken from the
 * indicator factory, with a details panel beside it. Selecting a row stores it in
 * selectedIndicateur, fires the "indicateur" property change and refreshes the details. The panel
 * registers itself as a factory listener, so every notification reloads the table and moves the
 * selection. Duplicate and delete change the factory and then notify it, which comes back into
 * updateIndicateur. The button fields are assigned inside the DetailsPanel constructor, so the
 * table's double-click and refresh depend on that constructor having run.
 */
package com.garverel.axialfinance.trading.indicateurs;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.DateHelper;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.WorkspaceManager;
import com.garverel.axialfinance.graphiques.chart.GraphContext;
import com.garverel.axialfinance.graphiques.indicators.ScriptIndicatorSeries;
import com.garverel.axialfinance.trading.JsScriptEngine;
import com.garverel.axialfinance.trading.indicatortools.IndicatorXmlIO;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.DoubleClickListener;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.HeadlessException;
import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class IndicateursEditorPanel extends JPanel implements IndicateurListener {

	private JFrame parentFrame;

	private List<Indicateur> indicateurs;

	private JButton modifyButton;

	private JButton deleteButton;

	private JButton duplicateButton;

	public IndicateursEditorPanel(JFrame parentFrame, int mode) throws HeadlessException {
		this.parentFrame = parentFrame;
		this.mode = mode;
		setLayout(new BorderLayout(5, 0));
		setOpaque(false);
		// Three columns: code, name, and a fixed 40-pixel type icon. The icon test checks the
		// factory's native-type test first, then type 8 for the warning icon and type 20 for the
		// copy icon; any other type gets the info icon.
		tableModel = new DataTableModel<Indicateur>(new Column2<Indicateur>().setLocalizedTitle("word.code").setWidth(40).setValueGetter(Indicateur::getCode),
				new Column2<Indicateur>().setLocalizedTitle("word.name").setWidth(160).setValueGetter(Indicateur::getLibelle),
				new Column2<Indicateur>().setLocalizedTitle("word.type").setMinWidth(40).setMaxWidth(40).setColumnClass(ImageIcon.class).setResizable(false).setValueGetter(t -> {
					if (ContexteBourse.getIndicateurFactory().isTypeNatifAnalTech(t.getType())) {
						return Icons.blankIcon.getImageIcon();
					} else if (8 == t.getType()) {
						return Icons.warningIcon.getImageIcon();
					} else if (20 == t.getType()) {
						return Icons.copyIcon.getImageIcon();
					} else {
						return Icons.infoIcon.getImageIcon();
					}
				}));
		table = new DataTable<Indicateur>(tableModel);
		table.setColumnControlVisible(false);
		table.getTableHeader().setReorderingAllowed(false);
		table.setRowHeight(18);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		// Adjusting events are skipped so that one click gives one update. An empty selection is
		// ignored, which leaves selectedIndicateur at its last value. The view index is converted
		// to a model index because view and model order can differ. Passing null as the old value
		// makes the property change fire even when the same indicator is selected again.
		table.getSelectionModel().addListSelectionListener((e) -> {
			if (!e.getValueIsAdjusting()) {
				ListSelectionModel lsm = (ListSelectionModel) e.getSource();
				if (lsm.isSelectionEmpty() == false) {
					int i = lsm.getMinSelectionIndex();
					selectedIndicateur = tableModel.getRows().get(table.convertRowIndexToModel(i));
					firePropertyChange(PROPERTY_INDICATEUR, null, selectedIndicateur);
					detailsPanel.refresh();
				}
			}
		});
		// A double-click runs the Modify button's action, so it follows the same path as that
		// button.
		table.addMouseListener(new DoubleClickListener(2, (e) -> {
			modifyButton.doClick();
		}));
		// Rows are loaded before the details panel exists; only the explicit selection further
		// down triggers a refresh.
		reloadIndicateurs();

		JPanel tablePanel = new JPanel();
		tablePanel.setLayout(new BorderLayout(0, 2));
		tablePanel.setPreferredSize(new Dimension(300, 380));
		tablePanel.setOpaque(false);
		tablePanel.add(new JScrollPane(table), BorderLayout.CENTER);
		JLabel title = new JLabel(Messages.getLocalizedString("word.library") + " :");
		tablePanel.add(title, BorderLayout.NORTH);
		add(tablePanel, BorderLayout.CENTER);

		// DetailsPanel also creates the modify, duplicate and delete buttons, so it must exist
		// before any row is selected.
		detailsPanel = new DetailsPanel();
		JPanel rootDetailsPanel = new JPanel(new BorderLayout());
		rootDetailsPanel.setOpaque(false);
		rootDetailsPanel.add(detailsPanel);
		add(rootDetailsPanel, BorderLayout.EAST);
		// Selecting row 0 runs the selection listener, which fills the details. With an empty list
		// nothing is selected and the details stay blank.
		if (tableModel.getRowCount() > 0) {
			table.changeSelection(0, 0, false, false);
		}
		// From here on, factory notifications reach updateIndicateur.
		ContexteBourse.getIndicateurFactory().addListener(this);

	}

	public static final String PROPERTY_INDICATEUR = "indicateur";

	/** {@inheritDoc} */
	@Override
	public void updateIndicateur(Indicateur indicateur, IndicateurChange change, Object source) {
		// The old view row is read before reloading. For REMOVED that row is kept, and it steps
		// back one when it now falls past the end: with 5 rows and row 4 removed, 4 rows remain
		// and row 3 is selected. For CREATED, IMPORTED and UPDATED the indicator is found by code
		// and its model index is converted to view order; when no code matches, row is -1.
		int row = table.getSelectedRow();
		reloadIndicateurs();
		if (change == IndicateurChange.REMOVED) {
			if (row >= tableModel.getRowCount()) {
				row--;
			}
		} else if (change == IndicateurChange.CREATED || change == IndicateurChange.IMPORTED) {
			row = indexOfIndicateur(indicateur);
			if (row >= 0) {
				row = table.convertRowIndexToView(row);
			}
		} else if (change == IndicateurChange.UPDATED) {
			row = indexOfIndicateur(indicateur);
			if (row >= 0) {
				row = table.convertRowIndexToView(row);
			}
		}
		table.changeSelection(row, 0, false, false);
	}

	/**
	 * refresh the model contents, from the background indicateurs
	 */
	private void reloadIndicateurs() {

		// The mode decides the source list; any other mode value keeps the list as it was.
		if (mode == IndicateursEditor.MODE_INDICATEURS) {
			indicateurs = ContexteBourse.getIndicateurFactory().getListeIndicateurs();
		}
		else if ( mode == IndicateursEditor.MODE_STOPS) {
			indicateurs = ContexteBourse.getIndicateurFactory().getStopSuiveurs();
		}
		tableModel.setRows(indicateurs);
	}
	private DataTable<Indicateur> table;
	private DataTableModel<Indicateur> tableModel;
	private Indicateur selectedIndicateur;
	private DetailsPanel detailsPanel;
	private int mode;

	public Indicateur getIndicateurSelected() {
		return selectedIndicateur;
	}

	private class DetailsPanel extends JPanel {
		private JLabel codeLabel;
		private JLabel nameLabel;
		private JTextArea expressionArea;
		private JTextArea commentArea;
		private JLabel typeLabel;
		private JLabel dateLabel;

		public DetailsPanel() {
			setLayout(new BorderLayout());
			setOpaque(false);
			setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 0));

			codeLabel = new JLabel();
			codeLabel.setFont(FontFactory.titleFont());
			codeLabel.setHorizontalAlignment(SwingConstants.CENTER);
			nameLabel = new JLabel();
			nameLabel.setFont(FontFactory.subtitleFont());
			nameLabel.setHorizontalAlignment(SwingConstants.CENTER);
			expressionArea = new JTextArea();
			expressionArea.setEditable(false);
			expressionArea.setFont(new Font("Monospaced", Font.PLAIN, FontFactory.defaultFont().getSize()));
			expressionArea.setWrapStyleWord(true);
			expressionArea.addMouseListener(new DoubleClickListener(2, (e) -> {
				// Only types 10 and above open the editing frame from the script area.
				if (selectedIndicateur.getType() >= 10) {
					openFrameProgIndicateurPerso(false);
				}
			}));
			commentArea = new JTextArea();
			commentArea.setLineWrap(true);
			commentArea.setEditable(false);
			commentArea.setWrapStyleWord(true);
			typeLabel = new JLabel();
			dateLabel = new JLabel();
			dateLabel.setHorizontalAlignment(SwingConstants.CENTER);

			JPanel headerPanel = new JPanel(new GridBagLayout());
			headerPanel.setOpaque(false);

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 0;
			headerPanel.add(codeLabel, gbc);

			JLabel l0 = new JLabel();
			l0.setPreferredSize(new Dimension(30, 5));
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 0;
			headerPanel.add(l0, gbc);

			gbc = new GridBagConstraints();
			gbc.gridx = 2;
			gbc.gridy = 0;
			headerPanel.add(nameLabel, gbc);

			add(headerPanel, BorderLayout.NORTH);

			// add debut
			JPanel middlePanel = new JPanel(new BorderLayout());
			middlePanel.setOpaque(false);

			middlePanel.add(createScriptPanel(), BorderLayout.NORTH);
			middlePanel.add(createCommentPanel(), BorderLayout.CENTER);

			add(middlePanel, BorderLayout.CENTER);
			// add fin

			JPanel rightPanel = new JPanel(new BorderLayout());
			rightPanel.setOpaque(false);

			JPanel bPanel = new JPanel(new MigLayout("wrap 1, ins 1u 0 0 0", "[fill]"));
			bPanel.setOpaque(false);
			modifyButton = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.modify"),
					Messages.getLocalizedString("tip.panindic1"));
			modifyButton.addActionListener((e) -> openFrameProgIndicateurPerso(false));

			duplicateButton = Buttons.createButton(Messages.getLocalizedString("verb.duplicate"));
			duplicateButton.addActionListener((e) -> {
				// The factory builds the copy, and a ScriptIndicatorSeries with the same fields is
				// made for the chart side. The copy is defined in the script engine and registered
				// before the CREATED notice, so the reload that notice triggers finds the copy and
				// selects it. The XML save comes last: if it throws, an error dialog shows, but
				// the copy stays registered and charted.
				Indicateur indicCopy = ContexteBourse.getIndicateurFactory().getCopy(selectedIndicateur);
				ScriptIndicatorSeries newIndicateur = new ScriptIndicatorSeries(indicCopy.getCode(), //
						indicCopy.getLibelle(), //
						indicCopy.getArrayParams(), //
						indicCopy.getExpression(), //
						indicCopy.getComment(), //
						indicCopy.getDate(), //
						indicCopy.getType(), //
						indicCopy.getFormatGrapheIndic());
				JsScriptEngine.getInstance().defineIndicator(indicCopy);
				ContexteBourse.getIndicateurFactory().register(indicCopy);

				ContexteBourse.getIndicateurFactory().notify(indicCopy, IndicateurChange.CREATED, this);
				ContexteBourse.getIndicateurViewFactory().addGraph(newIndicateur);
				IndicatorXmlIO xmlIo = new IndicatorXmlIO();
				try {
					xmlIo.saveXml(indicCopy);
				} catch (IOException ex) {
					JOptionPane.showMessageDialog(IndicateursEditorPanel.this, ex.getMessage(),
							Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
				}

			});
			deleteButton = Buttons.createButton(Messages.getLocalizedString("verb.delete"));
			deleteButton.setToolTipText(Messages.getLocalizedString("tip.panindic2"));
			deleteButton.addActionListener((e) -> {
				int r = JOptionPane.showConfirmDialog(IndicateursEditorPanel.this,
						Messages.getLocalizedString("word.confirm") + " ?",
						Messages.getLocalizedString("word.confirm"), JOptionPane.YES_NO_OPTION);
				// showConfirmDialog returns YES_OPTION for Yes, which has the same value as
				// OK_OPTION.
				if (r == JOptionPane.OK_OPTION) {
					// The code is captured before notifying because the REMOVED notice reloads the
					// table and changes the selection, which reassigns selectedIndicateur. The
					// steps after the notice use only code.
					String code = selectedIndicateur.getCode();
					new File(ContexteBourse.getDataPath(), "indicateurs/" + code + ".xml").delete();
					ContexteBourse.getIndicateurFactory().unregister(selectedIndicateur);
					ContexteBourse.getIndicateurFactory().notify(selectedIndicateur, IndicateurChange.REMOVED, this);
					ContexteBourse.getIndicateurViewFactory().removeGraphByName(code);
					WorkspaceManager ecranModel = (WorkspaceManager) ContexteBourse.get("ecranModel");
					List<?> all = ecranModel.getFramesOfType(FrameType.GRAPHE);
					// Each open chart frame removes the indicator from its panes by code.
					for (int i = 0, max = all.size(); i < max; i++) {
						GraphContext f = (GraphContext) all.get(i);
						f.getSettings().getPanes().removeIndicatorByCode(code);
					}
				}
			});

			bPanel.add(modifyButton);
			bPanel.add(duplicateButton);
			bPanel.add(deleteButton);
			rightPanel.add(bPanel, BorderLayout.EAST);

			JPanel p2 = new JPanel(new GridBagLayout());
			p2.setOpaque(false);

			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 1;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.ipady = 10;
			p2.add(typeLabel, gbc);
			gbc = new GridBagConstraints();
			gbc.gridx = 1;
			gbc.gridy = 3;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			p2.add(dateLabel, gbc);

			JLabel l2 = new JLabel();
			l2.setPreferredSize(new Dimension(10, 100));
			gbc = new GridBagConstraints();
			gbc.gridx = 0;
			gbc.gridy = 4;
			p2.add(l2, gbc);

			rightPanel.add(p2, BorderLayout.WEST);

			add(rightPanel, BorderLayout.SOUTH);
		}

		private JPanel createScriptPanel() {
			JPanel panel = new JPanel();
			panel.setOpaque(false);
			panel.setLayout(new BorderLayout());
			JLabel title = new JLabel(Messages.getLocalizedString("lib.remscript") + " :");
			panel.add(title, BorderLayout.NORTH);

			JScrollPane jsp = new JScrollPane(expressionArea);
			jsp.setPreferredSize(new Dimension(300 + 185, 150));
			panel.add(jsp, BorderLayout.CENTER);
			return panel;
		}

		private JPanel createCommentPanel() {
			JPanel commentPanel = new JPanel();
			commentPanel.setOpaque(false);
			commentPanel.setLayout(new BorderLayout());
			JLabel title = new JLabel(Messages.getLocalizedString("word.comment") + " :");
			commentPanel.add(title, BorderLayout.NORTH);

			JScrollPane jsp = new JScrollPane(commentArea);
			jsp.setPreferredSize(new Dimension(300 + 185, 80));
			commentPanel.add(jsp, BorderLayout.CENTER);
			return commentPanel;
		}

		/**
		 * Types 10, 20 and 12 enable modify, duplicate and delete. Every other type shows the
		 * built-in label and disables all three. A null date shows a single space; otherwise the
		 * date goes through DateHelper.weekKey before long-date formatting.
		 */
		public void refresh() {
			codeLabel.setText(selectedIndicateur.getCode());
			nameLabel.setText(selectedIndicateur.getLibelle());
			expressionArea.setText(selectedIndicateur.getExpression());
			commentArea.setText(selectedIndicateur.getComment());
			if (10 == selectedIndicateur.getType()) {
				typeLabel.setText(Messages.getLocalizedString("lib.indicperso"));
				deleteButton.setEnabled(true);
				modifyButton.setEnabled(true);
				duplicateButton.setEnabled(true);
			} else if (20 == selectedIndicateur.getType()) {
				typeLabel.setText(Messages.getLocalizedString("lib.indicimport"));
				deleteButton.setEnabled(true);
				modifyButton.setEnabled(true);
				duplicateButton.setEnabled(true);
			} else if (12 == selectedIndicateur.getType()) {
				typeLabel.setText(Messages.getLocalizedString("lib.trailstop"));
				deleteButton.setEnabled(true);
				modifyButton.setEnabled(true);
				duplicateButton.setEnabled(true);
			} else {
				typeLabel.setText(Messages.getLocalizedString("lib.indicaxial"));
				deleteButton.setEnabled(false);
				modifyButton.setEnabled(false);
				duplicateButton.setEnabled(false);
			}
			if (selectedIndicateur.getDate() != null) {
				Date d = DateHelper.weekKey(selectedIndicateur.getDate());
				dateLabel.setText(
						Messages.getLocalizedString("lib.modifiedon") + " " + PriceFormats.getLongDate().format(d));
			} else {
				dateLabel.setText(" ");
			}
		}
	}

	/**
	 * isIndicateur is true only in indicator mode. Creation starts a blank indicator; otherwise
	 * the frame is filled from selectedIndicateur, so a selection must exist.
	 */
	public void openFrameProgIndicateurPerso(boolean creation) {
		final boolean isIndicateur = (mode == IndicateursEditor.MODE_INDICATEURS);
		FrameIndicateurPerso f = new FrameIndicateurPerso(parentFrame, getFrameTitle(), creation, isIndicateur);
		f.setModeIndic(mode);
		if (creation) {
			f.createIndicateur();
		} else {
			f.initIndicateur(selectedIndicateur);
		}
		f.show();
	}

	/**
	 * Search the index of the specified indic in the list
	 * 
	 * @param indicateur
	 * @return -1 if not found
	 */
	private int indexOfIndicateur(Indicateur indicateur) {
		// A linear scan that compares codes and returns the first match. Positions refer to the
		// list from the last reloadIndicateurs, and callers treat them as model rows.
		for (int i = 0; i < indicateurs.size(); i++) {
			if (indicateurs.get(i).getCode().equals(indicateur.getCode())) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * Returns "?" when mode is neither known value.
	 */
	private String getFrameTitle() {
		String s = "?";
		if (mode == IndicateursEditor.MODE_INDICATEURS) {
			s = Messages.getLocalizedString("titre.progindic");
		} else if (mode == IndicateursEditor.MODE_STOPS) {
			s = Messages.getLocalizedString("titre.progindic.traling");
		}
		return s;
	}
}
