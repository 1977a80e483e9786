/*
 * Builds one column of a company's annual accounts for a single year, chosen by an offset from the
 * company's reference year, with editable amounts and derived ratios stacked one per GridBagLayout
 * row. Edits to the six text fields are parsed, written into the CompteAnnuel that
 * CompanyInfo.getData(yearOffset) returns, saved through CompanyDao, and broadcast through
 * ContexteBourse's fundamental-analysis screen. The panel also registers with that screen as a
 * CompanyListener and refreshes from onAccounts and onCompany when the CompanyInfo passed equals
 * its own. updateLabels recomputes every displayed value from the CompanyInfo and the latest close
 * from LastTickCache. setFundamentals must be called before edits can be stored, since the edit
 * handlers dereference the CompanyInfo it supplies.
 */
package com.garverel.axialfinance.fundamentals;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.ScreenLayout;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.fundamentals2.CompanyInfo;
import com.garverel.axialfinance.fundamentals2.CompanyListener;
import com.garverel.axialfinance.persistence.CompanyDao;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.CompteAnnuel;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.text.DecimalFormat;

import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

import org.apache.commons.lang.ObjectUtils;

public class YearPanel extends JPanel implements CompanyListener {

	/**
	 * Added to CompanyInfo.getAnneeRef() for the year label and passed to every getData and ratio
	 * call. It also decides colours, highlighting and which optional rows are shown, and it is
	 * fixed at construction.
	 */
	private int yearOffset;
	private CompanyInfo fundamentals;
	/**
	 * Created per panel in the constructor and used only by propagateChange to save edits.
	 */
	private CompanyDao accountSynchronizer;
	/**
	 * Row dimensions are copied from ScreenLayout. The three statics are public and not final, so
	 * changing them affects panels built afterwards, while fieldWidth is per instance.
	 */
	private int fieldWidth = ScreenLayout.cellWidth;
	public static int fieldHeight = ScreenLayout.rowHeight;
	public static int rowSpacing = ScreenLayout.gap;
	public static int smallSpacing = 2;
	private JLabel yearLabel;
	private JTextField revenueField;
	private JLabel revenueVarLabel;
	private JTextField operatingResultField;
	private JLabel operatingMarginLabel;
	private JTextField netResultField;
	private JLabel netMarginLabel;
	private JLabel epsLabel;
	private JLabel epsVarLabel;
	private JLabel perLabel;
	private JTextField dividendField;
	private JLabel dividendYieldLabel;
	private JTextField equityField;
	private JTextField netDebtField;
	private JLabel bookValueLabel;
	private JLabel returnOnEquityLabel;
	private JLabel netDebtToEquityLabel;
	private JLabel enterpriseValueLabel;
	private JLabel priceToBookLabel;
	/**
	 * Shared by updateLabels for all amount and ratio texts; DecimalFormat uses the default
	 * locale's separators.
	 */
	private DecimalFormat amountFormat;
	private DecimalFormat percentFormat;

	/**
	 * Adds components strictly top to bottom in a single column, each in its own gridy taken from
	 * rowIndex++. Blank JLabels with ipady act as vertical spacers. Where a row is not shown for
	 * this offset, a placeholder label fills it so the row sequence is the same for every offset.
	 * Field contents stay unset until updateLabels runs.
	 */
	public YearPanel(int yearOffset) {
		// Groups digits by three and always shows two decimals, so 1234567.891 is shown as
		// 1,234,567.89.
		amountFormat = new DecimalFormat("#,###,###,###,###,##0.00");
		// The percent sign makes DecimalFormat multiply by 100, so a ratio of 0.1234 is shown as
		// 12.3 %.
		percentFormat = new DecimalFormat("#,###,###,##0.0 %");
		this.yearOffset = yearOffset;
		accountSynchronizer = new CompanyDao();
		setLayout(new GridBagLayout());
		int rowIndex = 0;
		yearLabel = new JLabel("....");
		yearLabel.setHorizontalAlignment(JLabel.CENTER);
		yearLabel.setFont(FontFactory.getHighlightFont());
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = rowIndex++;
		// An extra 25 pixels of internal padding makes the year heading row taller than the data
		// rows.
		c.ipady = 25;
		c.anchor = GridBagConstraints.CENTER;
		add(yearLabel, c);
		revenueField = new JTextField();
		revenueField.setPreferredSize(new Dimension(fieldWidth, fieldHeight));
		revenueField.setHorizontalAlignment(JTextField.RIGHT);
		revenueField.setBackground(getBackgroundColor());
		GridBagConstraints gridBagConstraints = new GridBagConstraints();
		gridBagConstraints.anchor = GridBagConstraints.CENTER;
		gridBagConstraints.gridy = rowIndex++;
		add(revenueField, gridBagConstraints);
		revenueField.addFocusListener(new SelectAllOnFocus());
		// The handler parses the text with NumberParser, stores it in this year's CompteAnnuel,
		// then saves and broadcasts the account through propagateChange. It dereferences
		// fundamentals, so it relies on setFundamentals having supplied one; updateLabels disables
		// the field when there is none.
		ActionFocusListener actionListener = new ActionFocusListener(e -> {
			double value = NumberParser.parseDouble(revenueField.getText());
			fundamentals.getData(yearOffset).setChiffreAffaire(value);
			propagateChange(fundamentals.getData(yearOffset));
		});
		revenueField.addFocusListener(actionListener);
		// Pressing Enter moves focus to the operating result field. The six editable fields form a
		// loop: revenue, operating result, net result, dividend, equity, net debt and back to
		// revenue.
		revenueField.addActionListener(e -> {
			operatingResultField.requestFocus();
		});
		revenueVarLabel = new JLabel();
		revenueVarLabel.setHorizontalAlignment(JLabel.CENTER);
		revenueVarLabel.setForeground(Color.RED);
		GridBagConstraints c4 = new GridBagConstraints();
		c4.anchor = GridBagConstraints.CENTER;
		c4.gridy = rowIndex++;
		// The revenue variation row is shown only for offsets -3 and above. At -4 and below, a
		// one-space label keeps the row's height so the later rows keep their places.
		if (yearOffset > -4) {
			add(revenueVarLabel, c4);
		} else {
			add(new JLabel(" "), c4);
		}
		GridBagConstraints c5 = new GridBagConstraints();
		c5.gridy = rowIndex++;
		// An empty label padded by rowSpacing separates the revenue block from the operating
		// result block.
		c5.ipady = rowSpacing;
		add(new JLabel(), c5);
		operatingResultField = new JTextField();
		operatingResultField.setPreferredSize(new Dimension(fieldWidth, fieldHeight));
		operatingResultField.setHorizontalAlignment(JTextField.RIGHT);
		operatingResultField.setBackground(getBackgroundColor());

		GridBagConstraints c6 = new GridBagConstraints();
		c6.anchor = GridBagConstraints.CENTER;
		c6.gridy = rowIndex++;
		add(operatingResultField, c6);
		operatingResultField.addFocusListener(new SelectAllOnFocus());
		// Same parse, store and propagate pattern as the revenue field, writing through
		// setResultatExpl.
		ActionFocusListener actionListe2 = new ActionFocusListener(e -> {
			double value = NumberParser.parseDouble(operatingResultField.getText());
			fundamentals.getData(yearOffset).setResultatExpl(value);
			propagateChange(fundamentals.getData(yearOffset));
		});
		operatingResultField.addFocusListener(actionListe2);
		operatingResultField.addActionListener(e -> {
			netResultField.requestFocus();
		});
		operatingMarginLabel = new JLabel();
		operatingMarginLabel.setHorizontalAlignment(JLabel.CENTER);
		operatingMarginLabel.setForeground(Color.RED);
		GridBagConstraints c7 = new GridBagConstraints();
		c7.anchor = GridBagConstraints.CENTER;
		c7.gridy = rowIndex++;
		add(operatingMarginLabel, c7);
		GridBagConstraints c8 = new GridBagConstraints();
		c8.gridy = rowIndex++;
		c8.ipady = rowSpacing;
		add(new JLabel(), c8);
		netResultField = new JTextField();
		netResultField.setPreferredSize(new Dimension(fieldWidth, fieldHeight));
		netResultField.setHorizontalAlignment(JTextField.RIGHT);
		netResultField.setBackground(getBackgroundColor());

		GridBagConstraints c9 = new GridBagConstraints();
		c9.anchor = GridBagConstraints.CENTER;
		c9.gridy = rowIndex++;
		add(netResultField, c9);
		netResultField.addFocusListener(new SelectAllOnFocus());
		// Same pattern, writing the net result through setResultatNet.
		ActionFocusListener actionListener3 = new ActionFocusListener(e -> {
			double value = NumberParser.parseDouble(netResultField.getText());
			fundamentals.getData(yearOffset).setResultatNet(value);
			propagateChange(fundamentals.getData(yearOffset));
		});
		netResultField.addFocusListener(actionListener3);
		netResultField.addActionListener(e -> {
			dividendField.requestFocus();
		});
		netMarginLabel = new JLabel();
		netMarginLabel.setHorizontalAlignment(JLabel.CENTER);
		netMarginLabel.setForeground(Color.RED);
		GridBagConstraints c10 = new GridBagConstraints();
		c10.anchor = GridBagConstraints.CENTER;
		c10.gridy = rowIndex++;
		add(netMarginLabel, c10);
		GridBagConstraints c11 = new GridBagConstraints();
		c11.gridy = rowIndex++;
		c11.ipady = rowSpacing;
		add(new JLabel(), c11);
		epsLabel = new JLabel();
		epsLabel.setHorizontalAlignment(JLabel.CENTER);
		// Offset 0 uses the highlight font for this label, as it does for the PER, book value and
		// price-to-book labels.
		if (yearOffset == 0) {
			epsLabel.setFont(FontFactory.getHighlightFont());
		}
		GridBagConstraints c13 = new GridBagConstraints();
		c13.anchor = GridBagConstraints.CENTER;
		c13.gridy = rowIndex++;
		add(epsLabel, c13);
		epsVarLabel = new JLabel();
		epsVarLabel.setHorizontalAlignment(JLabel.CENTER);
		epsVarLabel.setForeground(Color.RED);
		GridBagConstraints c15 = new GridBagConstraints();
		c15.anchor = GridBagConstraints.CENTER;
		c15.gridy = rowIndex++;
		// Same rule as the revenue variation row: shown for offsets -3 and above, otherwise a
		// one-space placeholder.
		if ((yearOffset > -4)) {
			add(epsVarLabel, c15);
		} else {
			add(new JLabel(" "), c15);
		}
		GridBagConstraints c14 = new GridBagConstraints();
		c14.gridy = rowIndex++;
		c14.ipady = rowSpacing;
		add(new JLabel(), c14);
		perLabel = new JLabel();
		perLabel.setHorizontalAlignment(JLabel.CENTER);
		if (yearOffset == 0) {
			perLabel.setFont(FontFactory.getHighlightFont());
		}
		GridBagConstraints c19 = new GridBagConstraints();
		c19.anchor = GridBagConstraints.CENTER;
		c19.gridy = rowIndex++;
		add(perLabel, c19);
		GridBagConstraints c20 = new GridBagConstraints();
		c20.gridy = rowIndex++;
		c20.ipady = rowSpacing;
		add(new JLabel(), c20);
		dividendField = new JTextField();
		dividendField.setHorizontalAlignment(JTextField.CENTER);
		dividendField.setBackground(getBackgroundColor());
		// The dividend field and its yield label are 60 pixels wide, narrower than the cellWidth
		// used by the other amount fields.
		dividendField.setPreferredSize(new Dimension(60, fieldHeight));

		GridBagConstraints c21 = new GridBagConstraints();
		c21.anchor = GridBagConstraints.CENTER;
		c21.gridy = rowIndex++;
		add(dividendField, c21);
		dividendField.addFocusListener(new SelectAllOnFocus());
		// Same pattern, writing the dividend through setDividende.
		ActionFocusListener actionListener5 = new ActionFocusListener(e -> {
			double value = NumberParser.parseDouble(dividendField.getText());
			fundamentals.getData(yearOffset).setDividende(value);
			propagateChange(fundamentals.getData(yearOffset));
		});
		dividendField.addFocusListener(actionListener5);
		dividendField.addActionListener(e -> {
			equityField.requestFocus();
		});

		dividendYieldLabel = new JLabel();
		dividendYieldLabel.setHorizontalAlignment(JLabel.CENTER);
		dividendYieldLabel.setForeground(Color.RED);
		dividendYieldLabel.setPreferredSize(new Dimension(60, fieldHeight));
		GridBagConstraints c22 = new GridBagConstraints();
		c22.anchor = GridBagConstraints.CENTER;
		c22.gridy = rowIndex++;
		// Yield is shown only for offsets -2 to 2 inclusive. The placeholder copies the 60-pixel
		// preferred size so the column width does not change with the offset.
		if (yearOffset >= -2 && yearOffset <= 2) {
			add(dividendYieldLabel, c22);
		} else {
			JLabel space = new JLabel(" ");
			space.setPreferredSize(new Dimension(60, fieldHeight));
			add(space, c22);
		}

		GridBagConstraints c16 = new GridBagConstraints();
		c16.gridy = rowIndex++;
		// A fixed 5-pixel gap, smaller than rowSpacing, sits before equity; equity and net debt
		// then follow with no spacer between them.
		c16.ipady = 5;
		add(new JLabel(), c16);
		equityField = new JTextField();
		equityField.setHorizontalAlignment(JTextField.CENTER);
		equityField.setBackground(getBackgroundColor());
		equityField.setPreferredSize(new Dimension(fieldWidth, fieldHeight));
		GridBagConstraints c23 = new GridBagConstraints();
		c23.anchor = GridBagConstraints.CENTER;
		c23.gridy = rowIndex++;
		add(equityField, c23);
		equityField.addFocusListener(new SelectAllOnFocus());
		// Same pattern, writing equity through setCapitalPropre.
		ActionFocusListener actionListener6 = new ActionFocusListener(e -> {
			double value = NumberParser.parseDouble(equityField.getText());
			fundamentals.getData(yearOffset).setCapitalPropre(value);
			propagateChange(fundamentals.getData(yearOffset));
		});
		equityField.addFocusListener(actionListener6);
		equityField.addActionListener(e -> {
			netDebtField.requestFocus();
		});

		netDebtField = new JTextField();
		netDebtField.setHorizontalAlignment(JTextField.CENTER);
		netDebtField.setBackground(getBackgroundColor());
		netDebtField.setPreferredSize(new Dimension(fieldWidth, fieldHeight));
		GridBagConstraints c25 = new GridBagConstraints();
		c25.anchor = GridBagConstraints.CENTER;
		c25.gridy = rowIndex++;
		add(netDebtField, c25);
		netDebtField.addFocusListener(new SelectAllOnFocus());
		// Same pattern, writing net debt through setEndettementNet.
		ActionFocusListener actionListener7 = new ActionFocusListener(e -> {
			double value = NumberParser.parseDouble(netDebtField.getText());
			fundamentals.getData(yearOffset).setEndettementNet(value);
			propagateChange(fundamentals.getData(yearOffset));
		});
		netDebtField.addFocusListener(actionListener7);
		// Enter in the last field wraps focus back to revenue, closing the loop.
		netDebtField.addActionListener(e -> {
			revenueField.requestFocus();
		});
		GridBagConstraints c24 = new GridBagConstraints();
		c24.gridy = rowIndex++;
		c24.ipady = rowSpacing;
		add(new JLabel(), c24);
		bookValueLabel = new JLabel();
		bookValueLabel.setHorizontalAlignment(JLabel.CENTER);
		if (yearOffset == 0) {
			bookValueLabel.setFont(FontFactory.getHighlightFont());
		}
		GridBagConstraints c3 = new GridBagConstraints();
		c3.anchor = GridBagConstraints.CENTER;
		c3.gridy = rowIndex++;
		// The book value, enterprise value and price-to-book rows appear only for offset 0 and
		// above; negative offsets get placeholders.
		if (yearOffset >= 0) {
			add(bookValueLabel, c3);
		} else {
			add(new JLabel(" "), c3);
		}
		GridBagConstraints c17 = new GridBagConstraints();
		c17.gridy = rowIndex++;
		c17.ipady = smallSpacing;
		add(new JLabel(), c17);
		returnOnEquityLabel = new JLabel();
		returnOnEquityLabel.setHorizontalAlignment(JLabel.CENTER);
		GridBagConstraints c18 = new GridBagConstraints();
		c18.anchor = GridBagConstraints.CENTER;
		c18.gridy = rowIndex++;
		add(returnOnEquityLabel, c18);
		GridBagConstraints c2 = new GridBagConstraints();
		c2.gridy = rowIndex++;
		c2.ipady = smallSpacing;
		add(new JLabel(), c2);
		netDebtToEquityLabel = new JLabel();
		netDebtToEquityLabel.setHorizontalAlignment(JLabel.CENTER);
		GridBagConstraints c26 = new GridBagConstraints();
		c26.anchor = GridBagConstraints.CENTER;
		c26.gridy = rowIndex++;
		add(netDebtToEquityLabel, c26);
		GridBagConstraints c10a = new GridBagConstraints();
		c10a.gridy = rowIndex++;
		c10a.ipady = smallSpacing;
		add(new JLabel(), c10a);
		enterpriseValueLabel = new JLabel();
		enterpriseValueLabel.setHorizontalAlignment(JLabel.CENTER);
		GridBagConstraints c21a = new GridBagConstraints();
		c21a.anchor = GridBagConstraints.CENTER;
		c21a.gridy = rowIndex++;
		if (yearOffset >= 0) {
			add(enterpriseValueLabel, c21a);
		} else {
			add(new JLabel(" "), c21a);
		}
		GridBagConstraints c11a = new GridBagConstraints();
		c11a.gridy = rowIndex++;
		c11a.ipady = smallSpacing;
		add(new JLabel(), c11a);
		priceToBookLabel = new JLabel();
		priceToBookLabel.setHorizontalAlignment(JLabel.CENTER);
		if (yearOffset == 0) {
			priceToBookLabel.setFont(FontFactory.getHighlightFont());
		}
		// The font is set before measuring, so at offset 0 the preferred height follows the
		// highlight font. The 40-pixel width and that height are reused for the placeholder.
		FontMetrics metrics = priceToBookLabel.getFontMetrics(priceToBookLabel.getFont());
		int fontHeight = metrics.getHeight();
		priceToBookLabel.setPreferredSize(new Dimension(40, fontHeight));
		GridBagConstraints c12 = new GridBagConstraints();
		c12.anchor = GridBagConstraints.CENTER;
		// This is the last row, so rowIndex is read without incrementing.
		c12.gridy = rowIndex;
		if (yearOffset >= 0) {
			add(priceToBookLabel, c12);
		} else {
			JLabel space = new JLabel(" ");
			space.setPreferredSize(new Dimension(40, fontHeight));
			add(space, c12);
		}
		// Registers this panel for broadcasts. onAccounts and onCompany act only when the received
		// CompanyInfo equals the one shown.
		ContexteBourse.getEcranAnalyseFondamentale().addListener(this);
	}

	/**
	 * Replaces the displayed company and refreshes at once. Passing null, or a CompanyInfo whose
	 * stock is null, clears and disables the column.
	 */
	public void setFundamentals(CompanyInfo fundamentals) {
		this.fundamentals = fundamentals;
		updateLabels();
	}

	/**
	 * Generic data notifications are ignored; only company and account notifications refresh the
	 * panel.
	 */
	@Override
	public void onData(Object data) {
	}

	@Override
	public void onAccounts(CompanyInfo fundamentalsReceived, CompteAnnuel account, Object source) {
		if (ObjectUtils.equals(fundamentalsReceived, fundamentals)) {
			updateLabels();
		}
	}

	@Override
	public void onCompany(CompanyInfo fundamentalsReceived) {
		if (ObjectUtils.equals(fundamentalsReceived, this.fundamentals)) {
			this.fundamentals = fundamentalsReceived;
			updateLabels();
		}
	}

	/**
	 * Recomputes every field and label from fundamentals for this offset and from the last close
	 * in LastTickCache. Text fields are reset as well, so a refresh overwrites any text typed into
	 * them that has not yet been stored.
	 */
	private void updateLabels() {
		// With no company or no stock, the values are blanked and the six fields disabled, so no
		// edit can reach a missing CompanyInfo. Opacity is cleared so a red price-to-book
		// highlight from the previous company does not remain.
		if ((fundamentals == null) || (fundamentals.getStock() == null)) {
			yearLabel.setText("....");
			revenueField.setText(" ");
			revenueField.setEnabled(false);
			revenueVarLabel.setText(" ");
			operatingResultField.setText(" ");
			operatingResultField.setEnabled(false);
			operatingMarginLabel.setText(" ");
			netResultField.setText(" ");
			netResultField.setEnabled(false);
			netMarginLabel.setText(" ");
			epsLabel.setText(" ");
			epsVarLabel.setText(" ");
			perLabel.setText(" ");
			dividendField.setText(" ");
			dividendYieldLabel.setText(" ");
			dividendField.setEnabled(false);
			equityField.setText(" ");
			equityField.setEnabled(false);
			netDebtField.setText(" ");
			netDebtField.setEnabled(false);
			bookValueLabel.setText(" ");
			returnOnEquityLabel.setText("");
			netDebtToEquityLabel.setText(" ");
			enterpriseValueLabel.setText(" ");
			priceToBookLabel.setOpaque(false);
			priceToBookLabel.setText(" ");
			return;
		}
		// Shows the reference year plus the offset: an offset of -2 labels the column two years
		// before the reference year.
		yearLabel.setText(String.valueOf(fundamentals.getAnneeRef() + yearOffset));
		revenueField.setText(amountFormat.format(fundamentals.getData(yearOffset).getChiffreAffaire()));
		revenueField.setEnabled(true);
		revenueVarLabel.setText(percentFormat.format(fundamentals.getVarCA(yearOffset)));
		operatingResultField.setText(amountFormat.format(fundamentals.getData(yearOffset).getResultatExpl()));
		operatingResultField.setEnabled(true);
		operatingMarginLabel.setText(percentFormat.format(fundamentals.getPcRExCA(yearOffset)));
		netResultField.setText(amountFormat.format(fundamentals.getData(yearOffset).getResultatNet()));
		netResultField.setEnabled(true);
		netMarginLabel.setText(percentFormat.format(fundamentals.getPcRNetCA(yearOffset)));
		epsLabel.setText(amountFormat.format(fundamentals.getBPA(yearOffset)));
		// When the previous year's EPS is zero or negative and this year's is zero or positive,
		// the variation shows the literal NS instead of a percentage. For example, -0.50 followed
		// by 1.20 gives NS, while 1.00 followed by 1.20 goes through getVarPBA.
		if (fundamentals.getBPA(yearOffset - 1) <= 0 && fundamentals.getBPA(yearOffset) >= 0) {
			epsVarLabel.setText("NS");
		} else {
			epsVarLabel.setText(percentFormat.format(fundamentals.getVarPBA(yearOffset)));
		}
		// The latest close drives PER, yield, enterprise value and price-to-book, so those labels
		// change with the price even when the accounts do not.
		double cours = LastTickCache.getInstance().getClose(fundamentals.getStock());
		double per = fundamentals.getPER(yearOffset, cours);
		// Written as !(cours > 0) so a NaN close fails as well as a zero or negative one. An
		// infinite or NaN PER also shows three dots.
		if (!(cours > 0) || Double.isNaN(per) || Double.isInfinite(per)) {
			perLabel.setText("...");
		} else {
			perLabel.setText(amountFormat.format(per));
		}
		checkSectorPer();
		dividendField.setText(amountFormat.format(fundamentals.getData(yearOffset).getDividende()));
		dividendField.setEnabled(true);
		// Yield is dividend over close: a 2.00 dividend at a 50.00 close gives 0.04, shown as 4.0
		// %. With no positive close, the label shows three dots.
		if (cours > 0) {
			dividendYieldLabel.setText(percentFormat.format(fundamentals.getData(yearOffset).getDividende() / cours));
		} else {
			dividendYieldLabel.setText("...");
		}
		equityField.setText(amountFormat.format(fundamentals.getData(yearOffset).getCapitalPropre()));
		equityField.setEnabled(true);
		netDebtField.setText(amountFormat.format(fundamentals.getData(yearOffset).getEndettementNet()));
		netDebtField.setEnabled(true);
		bookValueLabel.setText(amountFormat.format(fundamentals.getActNetAction(yearOffset)));
		// These two ratios are formatted as percentages, unlike book value and enterprise value,
		// which use amountFormat.
		returnOnEquityLabel.setText(percentFormat.format(fundamentals.getRNetCapPro(yearOffset)));
		netDebtToEquityLabel.setText(percentFormat.format(fundamentals.getEndNetCapPro(yearOffset)));
		enterpriseValueLabel.setText(amountFormat.format(fundamentals.getValEntCA(yearOffset, cours)));
		// Same guard as for PER: a non-positive or NaN close, or a NaN or infinite ratio, shows
		// three dots.
		double coursSurActNetAction = fundamentals.getCoursSurActNetAction(yearOffset, cours);
		if (!(cours > 0) || Double.isNaN(coursSurActNetAction) || Double.isInfinite(coursSurActNetAction)) {
			priceToBookLabel.setText("...");
		} else {
			priceToBookLabel.setText(amountFormat.format(coursSurActNetAction));
		}
		if (enterpriseValueLabel.getHeight() > 0) {
		}
		// Only offset 0 is highlighted, red with white text, when price-to-book is below 1.0.
		// setOpaque(true) is needed because a JLabel does not paint its background otherwise. The
		// ratio is recomputed here, and a NaN value compares false, so it then takes the plain
		// branch.
		if (yearOffset == 0 && fundamentals.getCoursSurActNetAction(yearOffset, cours) < 1.0) {
			priceToBookLabel.setOpaque(true);
			priceToBookLabel.setBackground(Color.RED);
			priceToBookLabel.setForeground(Color.WHITE);
		} else {
			// Resetting opacity and colour on every refresh clears a highlight left by an earlier
			// price or company.
			priceToBookLabel.setOpaque(false);
			priceToBookLabel.setForeground(Color.BLACK);
		}
	}

	/**
	 * Saves one edited account. When the DAO already holds a record for the stock, only this
	 * year's account is updated at yearOffset; otherwise the whole CompanyInfo is stored through
	 * replaceCompany. The broadcast follows the save and names this panel as the source.
	 */
	private void propagateChange(CompteAnnuel account) {
		if (accountSynchronizer.loadByStock(fundamentals.getStock()) != null) {
			accountSynchronizer.updateAccount(fundamentals, account, yearOffset);
		} else {
			accountSynchronizer.replaceCompany(fundamentals);
		}
		ContexteBourse.getEcranAnalyseFondamentale().notifyAnnualUpdate(fundamentals, account, this);
	}

	/**
	 * Chooses the background of the editable fields by offset: white for negative offsets, pale
	 * yellow for offset 0 and light blue for positive offsets. It is called only in the
	 * constructor, so the colour is fixed for the panel's lifetime.
	 */
	private Color getBackgroundColor() {
		if (yearOffset < 0) {
			return Color.WHITE;
		}
		if (yearOffset == 0) {
			return ColorPalette.getPaleYellow();
		}
		return ColorPalette.getLightBlue();
	}

	private void checkSectorPer() {
		if ((yearOffset == 0 || yearOffset == -1) && fundamentals.getData(yearOffset).getPerSecteur() <= 0) {
		}
	}

}
