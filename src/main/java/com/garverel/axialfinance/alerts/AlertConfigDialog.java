/*
 * Shows a small undecorated, non-modal popup for choosing what the alerts use. Type 9 shows a
 * spinner for the "seuil.pct.near" value; any other type shows a combo of indicators (6), signals
 * (7) or rules (8), headed by a placeholder, with the stored choice preselected. Picking a combo
 * entry stores it in the preferences configuration, notifies the listener with the chosen object
 * as source and command "update", and disposes the dialog. Each spinner change is stored at once
 * and reported as "update.seuil", and the popup stays open.
 */
package com.garverel.axialfinance.alerts;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.condition.AndCondition;
import com.garverel.axialfinance.trading.condition.Strategy2;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;
import com.garverel.axialfinance.trading.rules.RuleRegistry;
import com.garverel.axialfinance.trading.signal.Signal3;
import com.garverel.axialfinance.trading.conditions.EmptySignal;
import com.garverel.commun.ui.ComboListCellRenderer;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JSpinner;
import javax.swing.SpinnerNumberModel;
import javax.swing.event.ChangeEvent;

import org.apache.commons.configuration.Configuration;

/**
 * Dialog used to choose an alert (or threshold) for the given type.
 */
public class AlertConfigDialog extends JDialog {

	/**
	 * Optional; when it is null, choices are still saved but nobody is notified.
	 */
	private ActionListener listener;

	private int type;
	/**
	 * Preferred combo width in pixels; the combo keeps its own preferred height.
	 */
	private int width;

	private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

	public AlertConfigDialog(Frame owner, int type, int width) {
		super(owner, "", true);

		setUndecorated(true);
		setDefaultCloseOperation(JDialog.DISPOSE_ON_CLOSE);
		// Overrides the modal flag passed to super, so the dialog ends up non-modal.
		setModal(false);
		this.type = type;
		this.width = width;

		JPanel main = new JPanel(new BorderLayout());
		main.setBorder(BorderFactory.createEtchedBorder());

		JPanel p = createPanel(type);
		p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
		main.add(p, BorderLayout.CENTER);

		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(main, BorderLayout.CENTER);
	}

	public void setListener(ActionListener listener) {
		this.listener = listener;
	}

	/**
	 * Only type 9 gets the spinner; every other value, unknown ones included, gets the combo.
	 */
	private JPanel createPanel(int type) {
		if (type == 9) {
			return new ThresholdPanel();
		}
		return new RuleSelectorPanel();
	}

	private class RuleSelectorPanel extends JPanel implements ActionListener {

		private JComboBox m_combo;

		@SuppressWarnings("unchecked")
		public RuleSelectorPanel() {
			setLayout(new BorderLayout());

			JPanel p = new JPanel(new GridBagLayout());
			p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			List listeRegles;
			if (type == 6) {
				listeRegles = ContexteBourse.getIndicateurFactory().getListeIndicateurs();
			} else if (type == 7) {
				listeRegles = ContexteBourse.getSignalFactory().getListeSignaux();
			} else if (type == 8) {
				listeRegles = RuleRegistry.getInstance().sortedRules();
			} else {
				// An unknown type gets an empty list, so the combo holds only the placeholder.
				listeRegles = new ArrayList();
			}

			DefaultComboBoxModel model = new DefaultComboBoxModel(listeRegles.toArray());
			// The placeholder sits at index 0, and selectCurrent falls back to it when no stored
			// choice is found.
			model.insertElementAt(createDefaultItem(type), 0);
			m_combo = new JComboBox(model);
			m_combo.setPreferredSize(new Dimension(width, (int) m_combo.getPreferredSize().getHeight()));
			m_combo.setMaximumRowCount(24);
			m_combo.setRenderer(new RuleCellRenderer());
			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridy = 0;

			p.add(m_combo, gbc);

			selectCurrent();

			add(p, BorderLayout.CENTER);
		}

		private void selectCurrent() {
			if (type == 6) {
				Indicateur regle = IndicatorParams.loadAlertIndicator();
				if (regle != null) {
					m_combo.setSelectedItem(regle);
				} else {
					m_combo.setSelectedIndex(0);
				}
			} else if (type == 7) {
				// Signals are looked up by the code saved in actionPerformed; a missing key yields
				// an empty code.
				Signal3 signal = ContexteBourse.getSignalFactory().getSignal(config.getString("alert.signal.code", ""));
				if (signal != null) {
					m_combo.setSelectedItem(signal);
				} else {
					m_combo.setSelectedIndex(0);
				}
			} else if (type == 8) {
				// Rules are stored under their name, not under the tag shown in the list.
				Strategy2 regle = RuleRegistry.getInstance().getRule(config.getString("alert.regle.code", ""));
				if (regle != null) {
					m_combo.setSelectedItem(regle);
				} else {
					m_combo.setSelectedIndex(0);
				}
			}
			// The listener is attached only after the initial selection, because setSelectedItem
			// fires action events and would otherwise save, notify and dispose at once.
			m_combo.addActionListener(this);
		}

		@Override
		public void actionPerformed(ActionEvent e) {
			if (e.getSource() == m_combo) {
				// An indicator is stored with default parameters built from its own definitions, a
				// signal by its code, and a rule by its name.
				if (((JComboBox) e.getSource()).getSelectedItem() instanceof Indicateur) {
					Indicateur regle = (Indicateur) ((JComboBox) e.getSource()).getSelectedItem();
					IndicatorParams.saveAlertIndicator(regle, IndicatorParams.paramsFromDefinitions(regle.getArrayParams()));
				} else if (((JComboBox) e.getSource()).getSelectedItem() instanceof Signal3) {
					config.setProperty("alert.signal.code", ((Signal3) ((JComboBox) e.getSource()).getSelectedItem()).getCode());
				} else if (((JComboBox) e.getSource()).getSelectedItem() instanceof Strategy2) {
					config.setProperty("alert.regle.code", ((Strategy2) ((JComboBox) e.getSource()).getSelectedItem()).getName());
				}

				if (listener != null) {
					// The event source is the chosen object, not the combo.
					listener.actionPerformed(new ActionEvent(((JComboBox) e.getSource()).getSelectedItem(), 0,
							"update"));
				}
				// Any combo choice closes the popup.
				dispose();
			}
		}

		private class RuleCellRenderer extends ComboListCellRenderer {
			/** {@inheritDoc} */
			@Override
			public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus) {
				// Indicators and signals show their label and rules their tag; any other value
				// renders as a single space.
				String text = " ";
				if (value instanceof Indicateur) {
					text = ((Indicateur) value).getLibelle();
				} else if (value instanceof Signal3) {
					text = ((Signal3) value).getLibelle();
				} else if (value instanceof Strategy2) {
					text = ((Strategy2) value).getTag();
				}
				return super.getListCellRendererComponent(list, text, index, isSelected, cellHasFocus);
			}
		}

	}

	/**
	 * Builds the index-0 placeholder: a script indicator for 6, a rule tagged "..." with an empty
	 * AND root for 8, and an EmptySignal for 7 or any other type, which AlertComputeTask treats as
	 * no signal.
	 */
	private Object createDefaultItem(int alert) {
		if (alert == 6) {
			return new ScriptIndicateur("X", "...", new Parameter[0], "", "", "", 0, null);
		} else if (alert == 7) {
			return new EmptySignal();
		} else if (alert == 8) {
			Strategy2 rule = new Strategy2(4);
			rule.setName("X");
			rule.setTag("...");
			rule.setRoot(new AndCondition());
			return rule;
		} else {
			return new EmptySignal();
		}
	}

	private class ThresholdPanel extends JPanel {

		private javax.swing.SpinnerNumberModel m_spinnerModel;

		/**
		 * Reads the same preferences configuration as the outer dialog's field.
		 */
		private Configuration config = PreferencesStore.getInstance().getDataConfiguration();

		private ThresholdPanel() {
			setLayout(new BorderLayout());

			JPanel p = new JPanel(new GridBagLayout());
			p.setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));

			// Starts from the stored value, or 2 when it is absent, bounded to 0–1000 in steps of
			// 0.1.
			m_spinnerModel = new javax.swing.SpinnerNumberModel(config.getDouble("seuil.pct.near", 2d), 0, 1000, 0.1);
			JSpinner spinner = new JSpinner(m_spinnerModel);
			spinner.addChangeListener(new javax.swing.event.ChangeListener() {
				@Override
				public void stateChanged(ChangeEvent e) {
					// Each spinner step is saved at once, with no confirmation.
					config.setProperty("seuil.pct.near", m_spinnerModel.getValue());

					if (listener != null) {
						// The source is the panel itself, and the dialog is not disposed here.
						listener.actionPerformed(new ActionEvent(ThresholdPanel.this, 0, "update.seuil"));
					}
				}
			});

			GridBagConstraints gbc = new GridBagConstraints();
			gbc.gridy = 0;

			p.add(spinner, gbc);

			add(p, BorderLayout.CENTER);
		}
	}

}
