/*
 * Builds the fixed caption column that labels the rows of a yearly financial table, and later
 * rewrites its top heading with a currency. The constructor places every label in grid column 1,
 * between two empty padding cells, and moves down one grid row for each caption or spacer by
 * incrementing y. Row heights and spacer heights come from YearPanel constants, so changing those
 * constants changes the spacing here too. After construction, updateCurrency is the only method
 * that changes the panel, and it only edits the heading label.
 */
package com.garverel.axialfinance.fundamentals;

import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.ScreenLayout;
import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

public class FinancialLabelsPanel extends JPanel {

	/**
	 * Kept as a field so updateCurrency can rewrite the heading text after construction.
	 */
	private JLabel	millionsLabel;
	/**
	 * Width applied to the captions that are given an explicit preferred size.
	 */
	private int			labelWidth	= ScreenLayout.wideWidth;

	public FinancialLabelsPanel() {
		setLayout(new GridBagLayout());
		int y = 0;

		// Columns 0 and 2 each hold an empty label widened by 10 pixels of internal padding. This
		// leaves a margin on both sides of the caption column.
		GridBagConstraints paddingConstraint = new GridBagConstraints();
		paddingConstraint.gridy = y;
		paddingConstraint.gridx = 0;
		paddingConstraint.ipadx = 10;
		add(new JLabel(), paddingConstraint);

		paddingConstraint = new GridBagConstraints();
		// The post-increment puts this cell on row 0, the same row as the first padding cell, and
		// moves y to 1. The heading therefore starts on row 1.
		paddingConstraint.gridy = y++;
		paddingConstraint.gridx = 2;
		paddingConstraint.ipadx = 10;
		add(new JLabel(), paddingConstraint);

		millionsLabel = new JLabel(Messages.getLocalizedString("word.millions") + " ......");
		GridBagConstraints constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.CENTER;
		constraints.gridx = 1;
		constraints.gridy = y++;
		// 25 pixels of vertical internal padding make the heading row taller than the caption
		// rows.
		constraints.ipady = 25;
		add(millionsLabel, constraints);

		JLabel turnoverLabel = new JLabel(Messages.getLocalizedString("lib.turnover") + " (*)");
		// The preferred size uses the shared width and YearPanel's field height, so this caption
		// row has the same height as a YearPanel field.
		turnoverLabel.setPreferredSize(new Dimension(labelWidth, YearPanel.fieldHeight));
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(turnoverLabel, constraints);

		// A red, right-aligned sub-caption sits under the caption above it and is anchored EAST,
		// so it is set apart from the WEST-anchored main captions. The same pattern repeats under
		// later captions.
		JLabel label = new JLabel(Messages.getLocalizedString("lib.pcprevyear"));
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setForeground(Color.RED);
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(label, constraints);

		// An empty label with only ipady set works as a vertical spacer between caption groups.
		// Because gridx is left unset, GridBagLayout puts it in the next free column, not in
		// column 1.
		constraints = new GridBagConstraints();
		constraints.gridy = y++;
		constraints.ipady = YearPanel.rowSpacing;
		add(new JLabel(), constraints);

		JLabel ebitLabel = new JLabel(Messages.getLocalizedString("lib.ebit"));
		ebitLabel.setPreferredSize(new Dimension(labelWidth, YearPanel.fieldHeight));
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(ebitLabel, constraints);

		label = new JLabel(Messages.getLocalizedString("lib.pcturnover"));
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setForeground(Color.RED);
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(label, constraints);

		constraints = new GridBagConstraints();
		constraints.gridy = y++;
		constraints.ipady = YearPanel.rowSpacing;
		add(new JLabel(), constraints);

		JLabel netIncomeLabel = new JLabel(Messages.getLocalizedString("lib.netincomeG"));
		netIncomeLabel.setPreferredSize(new Dimension(labelWidth, YearPanel.fieldHeight));
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(netIncomeLabel, constraints);

		label = new JLabel(Messages.getLocalizedString("lib.pcturnover"));
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setForeground(Color.RED);
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(label, constraints);

		constraints = new GridBagConstraints();
		constraints.gridy = y++;
		constraints.ipady = YearPanel.rowSpacing;
		add(new JLabel(), constraints);

		// Captions in bold and without a preferred size take their height from their font, not
		// from YearPanel's field height.
		JLabel epsLabel = new JLabel(Messages.getLocalizedString("lib.bpa"));
		epsLabel.setFont(FontFactory.boldFont());
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(epsLabel, constraints);

		label = new JLabel(Messages.getLocalizedString("lib.pcprevyear"));
		label.setHorizontalAlignment(SwingConstants.RIGHT);
		label.setForeground(Color.RED);
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(label, constraints);

		constraints = new GridBagConstraints();
		constraints.gridy = y++;
		constraints.ipady = YearPanel.rowSpacing;
		add(new JLabel(), constraints);

		JLabel peLabel = new JLabel("PER");
		peLabel.setFont(FontFactory.boldFont());
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(peLabel, constraints);

		constraints = new GridBagConstraints();
		constraints.gridy = y++;
		constraints.ipady = YearPanel.rowSpacing;
		add(new JLabel(), constraints);

		JLabel dividendLabel = new JLabel(Messages.getLocalizedString("lib.netdividend"));
		dividendLabel.setPreferredSize(new Dimension(labelWidth, YearPanel.fieldHeight));
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(dividendLabel, constraints);

		JLabel yieldLabel = new JLabel(Messages.getLocalizedString("word.return"));
		yieldLabel.setForeground(Color.RED);
		yieldLabel.setHorizontalAlignment(SwingConstants.RIGHT);
		// Unlike the other red sub-captions, this one also gets the fixed width and height, so its
		// row lines up like a main caption row.
		yieldLabel.setPreferredSize(new Dimension(labelWidth, YearPanel.fieldHeight));
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.EAST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(yieldLabel, constraints);

		constraints = new GridBagConstraints();
		constraints.gridy = y++;
		// This spacer uses a literal 5 pixels instead of a YearPanel constant.
		constraints.ipady = 5;
		add(new JLabel(), constraints);

		JLabel equityLabel = new JLabel(Messages.getLocalizedString("lib.sharehequity"));
		equityLabel.setPreferredSize(new Dimension(labelWidth, YearPanel.fieldHeight));
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(equityLabel, constraints);

		JLabel debtLabel = new JLabel(Messages.getLocalizedString("lib.netdebt"));
		debtLabel.setPreferredSize(new Dimension(labelWidth, YearPanel.fieldHeight));
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(debtLabel, constraints);

		constraints = new GridBagConstraints();
		constraints.gridy = y++;
		constraints.ipady = YearPanel.rowSpacing;
		add(new JLabel(), constraints);

		JLabel perShareLabel = new JLabel(Messages.getLocalizedString("lib.asspershare"));
		perShareLabel.setFont(FontFactory.boldFont());
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(perShareLabel, constraints);

		// Smaller spacers, from YearPanel.smallSpacing, separate the per-share rows below the bold
		// heading.
		constraints = new GridBagConstraints();
		constraints.gridy = y++;
		constraints.ipady = YearPanel.smallSpacing;
		add(new JLabel(), constraints);

		JLabel profitLabel = new JLabel(Messages.getLocalizedString("lib.profsharequit"));
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(profitLabel, constraints);

		constraints = new GridBagConstraints();
		constraints.gridy = y++;
		constraints.ipady = YearPanel.smallSpacing;
		add(new JLabel(), constraints);

		JLabel debtPerShareLabel = new JLabel(Messages.getLocalizedString("lib.debtsharequit"));
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(debtPerShareLabel, constraints);

		constraints = new GridBagConstraints();
		constraints.gridy = y++;
		constraints.ipady = YearPanel.smallSpacing;
		add(new JLabel(), constraints);

		JLabel mcLabel = new JLabel(Messages.getLocalizedString("lib.compvalturn"));
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		constraints.gridy = y++;
		add(mcLabel, constraints);

		constraints = new GridBagConstraints();
		constraints.gridy = y++;
		constraints.ipady = YearPanel.smallSpacing;
		add(new JLabel(), constraints);

		JLabel roicLabel = new JLabel(Messages.getLocalizedString("lib.prxasspershare"));
		roicLabel.setFont(FontFactory.boldFont());
		constraints = new GridBagConstraints();
		constraints.anchor = GridBagConstraints.WEST;
		constraints.gridx = 1;
		// y is not incremented here because this is the last row.
		constraints.gridy = y;
		add(roicLabel, constraints);
	}

	/**
	 * If currentCompany or its stock is null, the heading goes back to the localized text the
	 * constructor set. Otherwise it shows the stock's currency code after a fixed word.
	 */
	public void updateCurrency(CompanyInfo currentCompany) {
		if (currentCompany != null && currentCompany.getStock() != null) {
			millionsLabel.setText("Millions " + currentCompany.getStock().getDevise());
		} else {
			millionsLabel.setText(Messages.getLocalizedString("word.millions") + " ......");
		}
	}
}
