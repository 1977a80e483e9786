/*
 * Dialog for maintaining the stored list of ParamRange profiles, each either a min/max/step range
 * or an explicit list of values. The profiles are loaded from ProfileDao once and shown in a
 * table. The selected one becomes the current profile through setCurrentProfile, which fires a
 * "profile" property change; the type, range and sequence panels each listen to it to reload their
 * fields, enable themselves and show the panel for the profile's mode. Edits write straight into
 * the current ParamRange object and repaint its row, and the Close button rewrites the whole list
 * through saveProfiles.
 */
package com.garverel.axialfinance.trading.indicateurs;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.persistence.ProfileDao;
import com.garverel.axialfinance.trading.indicatortools.ParamRange;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.commun.ui.FluentLabel;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import net.miginfocom.swing.MigLayout;

@SuppressWarnings({ "serial", "unchecked" })
public class FrameVariateurs extends DialogFrame {

	private JPanel panelPasPas;
	private JPanel panelSequence;
	// Working list behind the table model; adding, deleting and editing change it in memory, and
	// saveProfiles writes it out.
	private List<ParamRange> profiles;
	// Current profile, or null when nothing is selected; it starts as the constructor argument and
	// is replaced by the list element once a row is selected.
	private ParamRange profile;
	private DataTable<ParamRange> table;
	private DataTableModel<ParamRange> modeleTable;
	private JTextField nameTextField;

	// Panels are built with profile already set but start disabled; they fill in only when
	// selectProfileRow selects a row and the queued setCurrentProfile fires "profile". If no
	// stored profile has the argument's name, nothing is selected and the panels stay disabled.
	public FrameVariateurs(JDialog parent, ParamRange profile) {
		super(Messages.getLocalizedString("titre.frmvariators"), parent);
		setResizable(false);
		this.profile = profile;
		profiles = new ProfileDao().listProfiles();
		JPanel panelType = createPanelType();
		panelPasPas = createPanelPasPas();
		panelSequence = createPanelSequence();
		nameTextField = new JTextField(10);
		nameTextField.setEnabled(false);
		// Enter and focus loss both copy the name into the current profile and repaint its row.
		nameTextField.addActionListener(l -> {
			this.profile.setName(nameTextField.getText());
			refreshTable();
		});
		nameTextField.addFocusListener(new SelectAllOnFocus());
		nameTextField.addFocusListener(new ActionFocusListener(l -> {
			this.profile.setName(nameTextField.getText());
			refreshTable();
		}));
		FluentLabel nameLabel = new FluentLabel(Messages.getLocalizedString("word.name")).withLabelFor(nameTextField);
		JPanel panelNom = new JPanel(new MigLayout("fill, ins 0"));
		panelNom.add(nameLabel);
		panelNom.add(nameTextField, "gapleft 1u, growx, pushx");
		JPanel panel = new JPanel(new MigLayout("fill, ins 0, wrap 2", "[]2u[]"));
		panel.add(new JLabel(Messages.getLocalizedString("word.list") + " :"));
		panel.add(createPanelTable(), "skip, spany 5");
		panel.add(panelNom, "growx, gapbottom 1u");
		panel.add(panelType, "gapbottom 1u");
		panel.add(panelPasPas, "hidemode 3, pushy, grow");
		panel.add(panelSequence, "hidemode 3, pushy, grow");
		panelSequence.setVisible(false);
		JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		// Profiles are saved before the dialog is disposed.
		closeButton.addActionListener(l -> {
			saveProfiles();
			dispose();
		});
		addCentre(panel);
		addBas(closeButton);
		selectProfileRow();
	}

	// Replaces the stored set: every stored profile is deleted, then each non-null list entry is
	// inserted in list order, so removed rows vanish from storage and renamed ones are stored
	// under their new name.
	private void saveProfiles() {
		ProfileDao profileDao = new ProfileDao();
		profileDao.deleteAllProfiles();
		for (ParamRange profile : profiles) {
			if (profile != null) profileDao.insertProfile(profile);
		}
	}

	// Matches by name with Objects.equals, so two null names also match. The loop does not stop at
	// a match, so if two profiles share the name the later row ends up selected.
	private void selectProfileRow() {
		if (profile != null) {
			for (int i = 0; i < profiles.size(); i++) {
				if (Objects.equals(profiles.get(i).getName(), profile.getName())) {
					table.changeSelection(i, 0, false, false);
				}
			}
		}
	}

	// Repaints only the selected row, which holds the current profile, so its name, description
	// and value-count cells follow each edit.
	private void refreshTable() {
		modeleTable.fireTableRowsUpdated(table.getSelectedRow(), table.getSelectedRow());
	}

	private JPanel createPanelTable() {
		// Columns show the name, the profile's describe() text and its countValues() result.
		modeleTable = new DataTableModel<>(
				new Column2<ParamRange>().setLocalizedTitle("word.name")
						.setWidth(110)
						.setValueGetter(ParamRange::getName),
				new Column2<ParamRange>().setLocalizedTitle("word.values")
						.setWidth(120)
						.setValueGetter(ParamRange::describe),
				new Column2<ParamRange>().setLocalizedTitle("lib.qty.all")
						.setWidth(40)
						.alignLeft()
						.setValueGetter(ParamRange::countValues)
		);
		modeleTable.setRows(profiles);
		table = new DataTable<>(modeleTable);
		table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
		table.setColumnControlVisible(false);
		table.getTableHeader().setReorderingAllowed(false);
		// Sorting is off, so view and model indexes agree; the delete button relies on this when
		// it indexes profiles with getSelectedRow directly.
		table.setSortable(false);
		table.getSelectionModel().addListSelectionListener(l -> {
			if (!l.getValueIsAdjusting()) {
				ListSelectionModel lsm = (ListSelectionModel) l.getSource();
				int index = lsm.getMinSelectionIndex();
				// An empty selection gives index -1, which clears the current profile and disables
				// the editing panels through the "profile" property listeners. The switch is queued so
				// that a field's focus loss, queued by the same click, first commits to the old profile.
				ParamRange selected = index == -1 ? null : profiles.get(table.convertRowIndexToModel(index));
				SwingUtilities.invokeLater(() -> setCurrentProfile(selected));
			}
		});
		JButton addButton = Buttons.createButton(Messages.getLocalizedString("verb.add"));
		// New profiles start in range mode from 10 to 20 in steps of 5, with an empty value list
		// and a free "Sequence n" name; selecting the appended row makes it current.
		addButton.addActionListener(l -> {
			ParamRange ps = new ParamRange();
			ps.setName(newSequenceName());
			ps.setMode(ParamRange.MODE_RANGE);
			ps.setMin(10.0);
			ps.setMax(20.0);
			ps.setStep(5.0);
			ps.setValues(new ArrayList<>());
			profiles.add(ps);
			modeleTable.fireTableDataChanged();
			table.changeSelection(profiles.size() - 1, 0, false, false);
		});
		JButton deleteButton = Buttons.createButton(Messages.getLocalizedString("verb.delete"));
		// Removes the selected profile, then selects the last remaining row if the list is not
		// empty.
		deleteButton.addActionListener(l -> {
			if (table.getSelectedRow() >= 0) {
				ParamRange indicateurParams = profiles.get(table.getSelectedRow());
				profiles.remove(indicateurParams);
				modeleTable.fireTableDataChanged();
				if (!profiles.isEmpty()) {
					table.changeSelection(profiles.size() - 1, 0, false, false);
				}
			}
		});
		JPanel panel = new JPanel(new MigLayout("fill, ins 0, wrap 2"));
		panel.add(new JScrollPane(table), "span 2, grow, pushy, height 200");
		panel.add(addButton, "left, sgx a");
		panel.add(deleteButton, "right, sgx a");
		return panel;
	}

	// Returns the first "Sequence n" name, counting from 1, that no profile uses; with "Sequence
	// 1" and "Sequence 3" taken it returns "Sequence 2".
	private String newSequenceName() {
		int i = 1;
		while (true) {
			String name = "Sequence " + i;
			boolean exists = false;
			for (ParamRange ps : profiles) {
				if (name.equals(ps.getName())) {
					exists = true;
					break;
				}
			}
			if (!exists) return name;
			i++;
		}
	}

	// Radio buttons set the current profile's mode and switch which editing panel is shown;
	// calling setCurrentProfile again re-fires "profile" so the other panels reload for the new
	// mode.
	public JPanel createPanelType() {
		JRadioButton stepButton = new JRadioButton(Messages.getLocalizedString("word.stepstep"));
		stepButton.setMargin(new Insets(0, 0, 0, 0));
		stepButton.addActionListener(l -> {
			panelPasPas.setVisible(true);
			panelSequence.setVisible(false);
			if (profile != null) {
				profile.setMode(ParamRange.MODE_RANGE);
				setCurrentProfile(profile);
			}
			refreshTable();
		});
		JRadioButton sequenceButton = new JRadioButton(Messages.getLocalizedString("word.sequence"));
		sequenceButton.setMargin(new Insets(0, 0, 0, 0));
		sequenceButton.addActionListener(l -> {
			panelPasPas.setVisible(false);
			panelSequence.setVisible(true);
			if (profile != null) {
				profile.setMode(ParamRange.MODE_LIST);
				setCurrentProfile(profile);
			}
			refreshTable();
		});
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(stepButton);
		buttonGroup.add(sequenceButton);
		JPanel panel = new JPanel(new MigLayout("fill, ins 0, wrap 1"));
		// JPanel.setEnabled does not reach child components, so this listener passes the new
		// enabled state to each of them.
		panel.addPropertyChangeListener("enabled", l -> {
			Component[] comps = panel.getComponents();
			for (Component comp : comps) {
				comp.setEnabled((Boolean) l.getNewValue());
			}
		});
		panel.add(new JLabel(Messages.getLocalizedString("word.type") + " :"));
		panel.add(stepButton, "gapleft 1.5u");
		panel.add(sequenceButton, "gapleft 1.5u");
		panel.setEnabled(false);
		// Disables the panel when there is no profile and otherwise selects the button matching
		// its mode.
		addPropertyChangeListener("profile", l -> {
			ParamRange ps = (ParamRange) l.getNewValue();
			panel.setEnabled(ps != null);
			if (ps != null) {
				stepButton.setSelected(ps.getMode() == ParamRange.MODE_RANGE);
				sequenceButton.setSelected(ps.getMode() == ParamRange.MODE_LIST);
			}
		});
		return panel;
	}

	public JPanel createPanelPasPas() {
		// Fraction digits are unbounded, so a value such as 0.1255 is shown in full instead of
		// being rounded to the number format's default of three digits.
		NumberFormat nf = NumberFormat.getNumberInstance();
		nf.setMaximumFractionDigits(Integer.MAX_VALUE);
		JTextField beginTextField = new JTextField(6);
		beginTextField.setHorizontalAlignment(JTextField.CENTER);
		beginTextField.addFocusListener(new SelectAllOnFocus());
		// On commit the text is parsed with NumberParser, stored into the current profile and
		// written back in nf's format, then the row is repainted; the end and step fields work the
		// same way for max and step.
		beginTextField.addFocusListener(new ActionFocusListener(l -> {
			double beginValue = NumberParser.parseDouble(beginTextField.getText().trim());
			profile.setMin(beginValue);
			beginTextField.setText(nf.format(beginValue));
			refreshTable();
		}));
		JTextField endTextField = new JTextField(6);
		endTextField.setHorizontalAlignment(JTextField.CENTER);
		endTextField.addFocusListener(new SelectAllOnFocus());
		endTextField.addFocusListener(new ActionFocusListener(l -> {
			double endValue = NumberParser.parseDouble(endTextField.getText().trim());
			profile.setMax(endValue);
			endTextField.setText(nf.format(endValue));
			refreshTable();
		}));
		JTextField stepTextField = new JTextField(6);
		stepTextField.setHorizontalAlignment(JTextField.CENTER);
		stepTextField.addFocusListener(new SelectAllOnFocus());
		stepTextField.addFocusListener(new ActionFocusListener(l -> {
			double stepValue = NumberParser.parseDouble(stepTextField.getText().trim());
			profile.setStep(stepValue);
			stepTextField.setText(nf.format(stepValue));
			refreshTable();
		}));
		// Enter moves focus round begin, end, step and back to begin, so each Enter also triggers
		// the commit of the field being left.
		beginTextField.addActionListener(l -> endTextField.requestFocus());
		endTextField.addActionListener(l -> stepTextField.requestFocus());
		stepTextField.addActionListener(l -> beginTextField.requestFocus());
		JPanel panel = new JPanel(new MigLayout("wrap 2", "[]2u[]"));
		panel.addPropertyChangeListener("enabled", l -> {
			Component[] comps = panel.getComponents();
			for (Component comp : comps) {
				comp.setEnabled((Boolean) l.getNewValue());
			}
		});
		panel.setPreferredSize(new Dimension(200, 115));
		panel.add(new JLabel(Messages.getLocalizedString("word.begin")));
		panel.add(beginTextField);
		panel.add(new JLabel(Messages.getLocalizedString("word.end")));
		panel.add(endTextField);
		panel.add(new JLabel(Messages.getLocalizedString("word.step")));
		panel.add(stepTextField);
		panel.setEnabled(false);
		// Fills the three fields from the new profile or blanks them for null; visibility changes
		// only for a non-null profile, so with none selected the last shown panel stays visible
		// but disabled.
		addPropertyChangeListener("profile", l -> {
			ParamRange ps = (ParamRange) l.getNewValue();
			panel.setEnabled(ps != null);
			beginTextField.setText(ps != null ? nf.format(ps.getMin()) : "");
			endTextField.setText(ps != null ? nf.format(ps.getMax()) : "");
			stepTextField.setText(ps != null ? nf.format(ps.getStep()) : "");
			if (ps != null) {
				panel.setVisible(ps.getMode() == ParamRange.MODE_RANGE);
			}
		});
		return panel;
	}

	public JPanel createPanelSequence() {
		final JTextArea textArea = new JTextArea();
		textArea.setEnabled(false);
		textArea.setWrapStyleWord(true);
		// Every change, including the setText done when a profile is loaded, queues syncProfile;
		// when the task runs, the whole text is reparsed by ProfileDao.parseValues and replaces
		// the values of whichever profile is current at that moment.
		textArea.getDocument().addDocumentListener(new DocumentListener() {
			@Override
			public void removeUpdate(DocumentEvent l) {
				syncProfile();
			}
			@Override
			public void insertUpdate(DocumentEvent l) {
				syncProfile();
			}
			@Override
			public void changedUpdate(DocumentEvent l) {
				syncProfile();
			}
			private void syncProfile() {
				SwingUtilities.invokeLater(() -> {
					if (profile != null) {
						ProfileDao dao = new ProfileDao();
						profile.setValues(dao.parseValues(textArea.getText()));
						refreshTable();
					}
				});
			}
		});
		JPanel panel = new JPanel(new MigLayout("fillx, ins 0, wrap 1", "[]", "[][][]0[]"));
		panel.addPropertyChangeListener("enabled", l -> {
			Component[] comps = panel.getComponents();
			for (Component comp : comps) {
				comp.setEnabled((Boolean) l.getNewValue());
			}
			// The text area sits inside a JScrollPane, so the child loop above only reaches the
			// scroll pane and the area has to be enabled here directly.
			textArea.setEnabled((Boolean) l.getNewValue());
		});
		panel.setPreferredSize(new Dimension(200, 115));
		panel.add(new JLabel(Messages.getLocalizedString("word.values") + " :"));
		panel.add(new JScrollPane(textArea), "growx, height 55px");
		panel.add(new FluentLabel(Messages.getLocalizedString("lib.variators")).withFont(FontFactory.getHintFont()));
		panel.add(new FluentLabel(Messages.getLocalizedString("word.example") + " : 10;12;17;...").withFont(FontFactory.getHintFont()));
		panel.setEnabled(false);
		addPropertyChangeListener("profile", l -> {
			ParamRange ps = (ParamRange) l.getNewValue();
			panel.setEnabled(ps != null);
			// A profile without a value list shows empty text; visibility follows MODE_LIST only
			// for a non-null profile.
			textArea.setText(ps == null || ps.getValues() == null ? "" : new ProfileDao().formatValues(ps.getValues()));
			if (ps != null) {
				panel.setVisible(ps.getMode() == ParamRange.MODE_LIST);
			}
		});
		return panel;
	}
	
	// Passing null as the old value makes the event fire on every call, even when the same profile
	// is set again, which the type buttons rely on; all three panels then reload from the new
	// value.
	private void setCurrentProfile(ParamRange profile) {
		this.profile = profile;
		nameTextField.setText(profile != null ? profile.getName() : "");
		nameTextField.setEnabled(profile != null);
		firePropertyChange("profile", null, profile);
	}

}
