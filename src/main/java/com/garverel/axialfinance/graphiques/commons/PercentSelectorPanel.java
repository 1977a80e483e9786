/*
 * Swing panel with two grouped radio buttons choosing between percentages and written values,
 * mirrored in the percent field. A click updates the field and fires a "pourcent" property change;
 * setPercent updates field and buttons without firing anything.
 */
package com.garverel.axialfinance.graphiques.commons;

import javax.swing.ButtonGroup;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import com.garverel.commun.i18n.Messages;

import net.miginfocom.swing.MigLayout;

/**
 * Sélection de deux options d'affichage:<br/>
 * pourcentages ou valeurs écrites
 *
 */
public class PercentSelectorPanel extends JPanel {

  private boolean percent;
  private JRadioButton percentRadio;
  private JRadioButton writtenRadio;

  public PercentSelectorPanel() {
    super();
    setOpaque(false);

    percentRadio = new JRadioButton(Messages.getLocalizedString("word.percent")); //$NON-NLS-1$
    percentRadio.setOpaque(false);
    // The old value is fixed to the opposite of the new one, so the event fires on every click,
    // even when this button was already selected.
    percentRadio.addActionListener(e -> {
      percent = true;
      firePropertyChange("pourcent", false, percent);
    });
    writtenRadio = new JRadioButton(Messages.getLocalizedString("lib.write.according")); //$NON-NLS-1$
    writtenRadio.setOpaque(false);
    writtenRadio.addActionListener(e -> {
      percent = false;
      firePropertyChange("pourcent", true, percent);
    });
    // Default is percent, set before grouping, so both buttons are set explicitly.
    setPercent(true);

    // radio groups
    ButtonGroup varGroup = new ButtonGroup();
    varGroup.add(percentRadio);
    varGroup.add(writtenRadio);

    // layout
    setLayout(new MigLayout("ins 0, wrap 1", "1u[]")); //$NON-NLS-1$ //$NON-NLS-2$
    add(new JLabel(Messages.getLocalizedString("lib.write.var.in") + " :"), "gaptop 1u");
    add(percentRadio, "gapleft 2u");
    add(writtenRadio, "gapleft 2u");
  }

  public void setPercent(boolean percent) {
    this.percent = percent;
    percentRadio.setSelected(percent);
    writtenRadio.setSelected(!percent);
  }

  public boolean isPercent() {
    return percent;
  }

}
