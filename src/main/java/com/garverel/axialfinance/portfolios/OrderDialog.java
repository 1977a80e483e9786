/*
 * Builds a non-modal order ticket for one PortfolioOperation. The ticket shows the stock's name,
 * kind, strike and maturity, and lets the user edit quantity, price, fees and date. Each editable
 * field writes its parsed value back into the operation and recomputes the total label, so the
 * operation carries the latest committed edits. Both listeners are read only when the order button
 * is pressed, so they may be set at any time before that. The caller constructs the dialog, sets
 * the listeners, then calls show.
 */
package com.garverel.axialfinance.portfolios;

import static com.garverel.stocksmanager.model.SegmentType.ACT;
import static com.garverel.stocksmanager.model.SegmentType.FUT;
import static com.garverel.stocksmanager.model.SegmentType.OPT;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.SelectAllOnFocus;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.graphiques.strategy.OptionLabels;
import com.garverel.axialfinance.graphiques.strategy.PortfolioPositions;
import com.garverel.axialfinance.graphiques.chart.ContractMultiplier;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.broker.portfolio.OrderSide;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.stocksmanager.model.OptionType;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.NumberFormat;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextField;
import javax.swing.SwingConstants;

import net.miginfocom.swing.MigLayout;

public class OrderDialog
{
	/**
	 * This component is kept so that show can center the dialog on it.
	 */
	private Component parentComponent;
	
	private DialogFrame dialog;
	
	private JTextField priceField;
	
	private JTextField feesField;
	
	private JLabel totalLabel;
	
	private DatePickerPanel dateChooser;
	
	private ActionListener executionListener;
	
	/**
	 * This listener receives the operation when the order is confirmed; while it is null,
	 * confirming only closes the dialog.
	 */
	private StockListener orderListener;

	public void setOrderListener(StockListener orderListener)
	{
		this.orderListener = orderListener;
	}

	public void setExecutionListener(ActionListener executionListener)
	{
		this.executionListener = executionListener;
	}

	public OrderDialog(Component parentComponent, PortfolioOperation operation)
	{
		this.parentComponent = parentComponent;
		
		String title = operation.getSide().getOrderLabel();
		
		// The cast requires parentComponent to be a JFrame; any other component throws
		// ClassCastException here.
		dialog = new DialogFrame(title, (JFrame) parentComponent);
		dialog.setModal(false);
		
		JPanel centerPanel = new JPanel();
		// The grid has three columns: right-aligned labels, right-aligned values, and a unit
		// column. "wrap 3" starts a new row after every third cell, and a "wrap" constraint ends a
		// row early.
		centerPanel.setLayout(new MigLayout("wrap 3", "[right]20[right]0[]"));
		centerPanel.setOpaque(false);
		
		JLabel nameLabel;
		if(operation.getStock().isType(OPT))
		{
			nameLabel = new JLabel(OptionLabels.describeWithExpiry(operation.getStock()));
		}
		else
		{
			nameLabel = new JLabel(operation.getStock().getName());
		}
		
		// Bold is derived from a plain label's default font, and the stock name is drawn 1.3 times
		// larger.
		Font cFont = new JLabel().getFont();
		Font aFont = cFont.deriveFont(Font.BOLD);
		nameLabel.setFont(aFont.deriveFont(aFont.getSize() * 1.3f));
		
		JLabel mnemoLabel = new JLabel("(" + operation.getStock().getMnemo() + ")");
		centerPanel.add(nameLabel, "span 3, align center");
		centerPanel.add(mnemoLabel, "span 3, align center");
		
		// An empty label split with a growing separator across the full row draws a horizontal
		// rule.
		centerPanel.add(new JLabel(), "split, span, gaptop 5");
		centerPanel.add(new JSeparator(), "growx, wrap, gaptop 5");
		
		// stock type
		centerPanel.add(new JLabel(Messages.getLocalizedString("word.stock") + " : "));
		// The label stays empty for an option that is neither CALL nor PUT, and for a stock that
		// is not OPT, FUT or ACT.
		String sideLabel = "";
		if(operation.getStock().isType(OPT))
		{
			if(operation.getStock().getOptionType() == OptionType.CALL)
			{
				sideLabel = "Call";
			}
			else if(operation.getStock().getOptionType() == OptionType.PUT)
			{
				sideLabel = "Put";
			}
		}
		else if(operation.getStock().isType(FUT))
		{
			sideLabel = "Future";
		}
		else if(operation.getStock().isType(ACT))
		{
			sideLabel = Messages.getLocalizedString("word.share");
		}
		JLabel label = new JLabel(sideLabel);
		label.setFont(aFont);
		centerPanel.add(label, "wrap");
		
		// strike
		if(operation.getStock().isType(OPT))
		{
			centerPanel.add(new JLabel("Strike : "));
			JLabel strikeLabel = new JLabel(
					NumberFormat.getIntegerInstance().format(operation.getStock().getStrike()));
			strikeLabel.setFont(aFont);
			centerPanel.add(strikeLabel, "wrap");
		}
		
		// maturity
		if(operation.getStock().isType(OPT) || operation.getStock().isType(FUT))
		{
			centerPanel.add(new JLabel(Messages.getLocalizedString("word.maturity") + " : "));
			JLabel maturityLabel = new JLabel(formatMaturity(operation.getStock()));
			maturityLabel.setFont(aFont);
			centerPanel.add(maturityLabel, "wrap");
		}
		
		centerPanel.add(new JLabel(), "split, span, gaptop 5");
		centerPanel.add(new JSeparator(), "growx, wrap, gaptop 5");
		
		NumberFormat nformat = NumberFormat.getNumberInstance();
		nformat.setMaximumFractionDigits(2);
		nformat.setMinimumFractionDigits(2);
		
		// quantity
		centerPanel.add(new JLabel(Messages.getLocalizedString("word.qty") + " : "));
		
		final JTextField qtyField = new JTextField(6);
		
		qtyField.setHorizontalAlignment(SwingConstants.RIGHT);
		// The field shows the unsigned quantity, while the operation stores it signed.
		qtyField.setText(NumberFormat.getNumberInstance().format(Math.abs(operation.getQuantity())));
		// priceField is assigned further down, and the lambda reads the field only when Enter is
		// pressed. Enter therefore moves focus from quantity to price, then to fees, then to the
		// date.
		qtyField.addActionListener(e -> priceField.requestFocus());
		
		qtyField.addFocusListener(new SelectAllOnFocus());
		
		qtyField.addFocusListener(new ActionFocusListener(e -> {
			// The sign comes from the order side, whatever the user types. With a side sign of -1,
			// both "10" and "-10" store -10, and the field shows 10.
			operation.setQuantity(Math.abs(NumberParser.parseDouble(qtyField.getText())) * operation.getSide().getSign());
			qtyField.setText(NumberFormat.getNumberInstance().format(Math.abs(operation.getQuantity())));
			// totalLabel is assigned later in the constructor, which works because this callback
			// runs only after construction.
			totalLabel.setText(nformat.format(computeTotal(operation)));
		}));

		centerPanel.add(qtyField, "wrap");
		
		// trading unit
		if(operation.getStock().isType(OPT))
		{
			centerPanel.add(new JLabel(Messages.getLocalizedString("word.trading.unit") + " : "));
			centerPanel.add(new JLabel(String.valueOf(ContractMultiplier.getMultiplier(
					operation.getStock()))), "wrap");
		}
		else if(operation.getStock().isType(FUT))
		{
			centerPanel.add(new JLabel(Messages.getLocalizedString("word.trading.unit") + " : "));
			centerPanel.add(new JLabel(String.valueOf(ContractMultiplier.getMultiplier(
					operation.getStock()))), "wrap");
		}
		
		// price
		if(operation.getStock().isType(OPT))
		{
			centerPanel.add(new JLabel(Messages.getLocalizedString("lib.prix.option") + " : "));
		}
		else if(operation.getStock().isType(FUT))
		{
			centerPanel.add(new JLabel(getPriceLabel(operation) + " : "));
		}
		else if(operation.getStock().isType(ACT))
		{
			centerPanel.add(new JLabel(getPriceLabel(operation) + " : "));
		}
		else
		{
			// Other stock types get an empty label so the price field stays in the value column.
			centerPanel.add(new JLabel(""));
		}
		
		priceField = new JTextField(6);
		priceField.setHorizontalAlignment(SwingConstants.RIGHT);
		// nformat forces exactly two decimals, so a price of 5 shows as 5.00 in the default
		// locale's format.
		priceField.setText(nformat.format(operation.getPrice()));
		priceField.addActionListener(e -> feesField.requestFocus());
		
		priceField.addFocusListener(new SelectAllOnFocus());
		
		priceField.addFocusListener(new ActionFocusListener(e -> {
			operation.setPrice(NumberParser.parseDouble(priceField.getText()));
			priceField.setText(nformat.format(operation.getPrice()));
			totalLabel.setText(nformat.format(computeTotal(operation)));
		}));
		
		centerPanel.add(priceField, "wrap");
		
		// currency
		String currency = PortfolioPositions.baseCurrency();
		
		// fees
		centerPanel.add(new JLabel(Messages.getLocalizedString("word.fees") + " : "));
		
		feesField = new JTextField(6);
		feesField.setHorizontalAlignment(SwingConstants.RIGHT);
		feesField.setText(nformat.format(operation.getBrokerage()));
		feesField.addActionListener(e -> dateChooser.requestFocus());
		
		feesField.addFocusListener(new SelectAllOnFocus());
		
		feesField.addFocusListener(new ActionFocusListener(e -> {
			operation.setBrokerage(NumberParser.parseDouble(feesField.getText()));
			feesField.setText(nformat.format(operation.getBrokerage()));
			totalLabel.setText(nformat.format(computeTotal(operation)));
		}));
		
		// The fees field, the currency and an empty filler fill the three cells of this row.
		centerPanel.add(feesField);
		centerPanel.add(new JLabel(currency), "gapleft 10");
		centerPanel.add(new JLabel());
		
		// total
		centerPanel.add(new JSeparator(), "growx, wrap, gaptop 5");
		
		centerPanel.add(new JLabel(Messages.getLocalizedString("lib.total.price") + " : "));
		
		// The initial total uses the operation's values as passed in, before any edit.
		totalLabel = new JLabel(nformat.format(computeTotal(operation)));
		totalLabel.setFont(aFont);
		centerPanel.add(totalLabel);
		centerPanel.add(new JLabel(currency), "gapleft 10");
		centerPanel.add(new JLabel());
		
		centerPanel.add(new JSeparator(), "growx, wrap");
		
		// date
		dateChooser = new DatePickerPanel(true, "dd.MM.yyyy");
		dateChooser.setDate(operation.getDate());
		// The picked date is copied into the operation at each change, not only when the order is
		// confirmed.
		dateChooser.setListener(e -> operation.setDate(dateChooser.getDate()));
		centerPanel.add(new JLabel(Messages.getLocalizedString("word.date") + " : "), " gaptop 5");
		centerPanel.add(dateChooser, "span 2, left, gaptop 5");
		
		dialog.addCentre(centerPanel);
		
		final JButton orderButton = createOrderButton(operation.getSide());
		
		orderButton.addActionListener(e -> {
			// A zero quantity blocks the order and shows a timed tip below the button instead.
			if(Math.abs(operation.getQuantity()) > 0.0)
			{
				// The execution listener fires only when an order listener is set. With any
				// non-zero quantity, the dialog closes whether or not listeners were notified.
				if(orderListener != null)
				{
					// notify the order listener
					orderListener.onStockRemoved(operation.getStock(), operation);
					
					//	notify the execution listener
					if(executionListener != null)
					{
						// The operation is the event source, so the execution listener can get it
						// back through getSource.
						executionListener.actionPerformed(new ActionEvent(operation, 0, "executed"));
					}
				}
				dialog.dispose();
			}
			else
			{
				BalloonTips.showBelowTipTimed(orderButton, Messages.getLocalizedString("mes.qty.zero"), 2);
			}
		});
		
		JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.cancel"));
		// Cancel closes the dialog without notifying either listener. Edits already committed to
		// the operation stay in it.
		closeButton.addActionListener(new CloseWindowAction(dialog));
		
		dialog.addBas(closeButton, orderButton);
	}
	
	public void show()
	{
		// The dialog is packed before it is centered so that centering uses its final size.
		dialog.setPack();
		WindowPlacement.centerOnComponent(parentComponent, dialog);
		dialog.setVisible(true);
	}

	private double computeTotal(PortfolioOperation operation)
	{
		// The total is |quantity| × price × multiplier, plus the fees signed by side. For example,
		// 10 × 5.00 × 100 with fees of 8 gives 5008 for a side sign of +1 and 4992 for -1.
		return (Math.abs(operation.getQuantity()) * operation.getPrice() 
				* ContractMultiplier.getMultiplier(operation.getStock())
				+ operation.getSide().getSign() * operation.getBrokerage());
	}
	
	private JButton createOrderButton(OrderSide side)
	{
		JButton orderButton;
		// BUY gets the positive palette color, and any other side gets a red sell button.
		if(side == OrderSide.BUY)
		{
			orderButton = new JButton(Messages.getLocalizedString("verb.buy"));
			orderButton.setBackground(ColorPalette.getPositiveText());
		}
		else
		{
			orderButton = new JButton(Messages.getLocalizedString("verb.sell"));
			orderButton.setBackground(Color.RED);
		}
		
		orderButton.setFont(FontFactory.getButtonFont());
		orderButton.setForeground(Color.WHITE);
		orderButton.setPreferredSize(new Dimension(75, 25));
		
		return orderButton;
	}

	private String formatMaturity(Stock stock)
	{
		// Options show their contract date and futures their expiration date. Any other type shows
		// a single space, although the constructor calls this only for options and futures.
		if(stock.isType(OPT))
		{
			return PriceFormats.getDayMonthYear().format(stock.getDateContract());
		}
		else if(stock.isType(FUT))
		{
			return PriceFormats.getDayMonthYear().format(stock.getDateExpiration());
		}
		
		return " ";
	}
	
	private String getPriceLabel(PortfolioOperation operation)
	{
		// Sides other than BUY and SELL fall back to "?".
		switch(operation.getSide())
		{
			case BUY:
				return Messages.getLocalizedString("lib.buy.price");

			case SELL:
				return Messages.getLocalizedString("lib.sell.price");

			default:
				return "?";
		}
	}
}
