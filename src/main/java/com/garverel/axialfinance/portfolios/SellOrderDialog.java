/*
 * Sell-order dialog built on AbstractOrderDialog. bindPosition must run first: it sets the
 * position, creates the order for the full held quantity as a negative number, and fills the form.
 * actionPerformed moves focus from field to field as each is submitted. On "simul" it checks the
 * quantity and calls onOpen, which adds the order to the position. onClose then shows the figures
 * that result. The confirm action calls onCancel, which removes that trade, applies the order to
 * the portfolio through PortfolioOperations and announces the change, and then the dialog is
 * disposed.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.awt.event.ActionEvent;

import javax.swing.JOptionPane;

public class SellOrderDialog extends AbstractOrderDialog {

    public SellOrderDialog(int orderType) throws Exception {
        super(orderType);
    }

	public void bindPosition(Position2 positionSec){
		this.position=positionSec;

		order=new PortfolioOperation();
		order.setStock(position.getStock());
		
		// Position kinds 2, 3 and 4 map to SELL_CASH, SELL_LONG and SELL_SHORT orders; any other
		// kind keeps the type given to the constructor.
		if (position.getKind() == 2)
		    orderType = PortfolioOperation.SELL_CASH;
		else if (position.getKind() == 3)
		    orderType = PortfolioOperation.SELL_LONG;
		else if (position.getKind() == 4)
		    orderType = PortfolioOperation.SELL_SHORT;
		order.setKind(orderType);	
		
		// Negating the held quantity makes the default order sell everything: holding 100 gives a
		// quantity of -100.
		order.setQuantity(-positionSec.computeQuantity());
		
		// For kind 4 the order type is SELL_SHORT at this point, so only the kind 3 branch can enable the
		// fee field here.
		if (position.getKind() == 3 && orderType == PortfolioOperation.SELL_LONG
	    		|| position.getKind() == 4 && orderType == PortfolioOperation.BUY_SHORT)
	    {
			// Reached only for kind 3, since the kind 4 branch above always sets SELL_SHORT and
			// never BUY_SHORT.
			crdFeesField.setEnabled(true);
			crdFeesField.setBackground(Color.WHITE);
	    }
	    stock=position.getStock();
	    exchange=ExchangeRepository.getInstance().getExchange(stock.getExchangeId());
	    ratePanel.setStock(position.getStock());
		// The order's exposure is taken from the rate panel after the panel has been given the
		// stock.
		order.setExposure(ratePanel.getRate());
		nameLabel.setIcon(FlagIcons.getFlagIconForStock(stock));
		nameField.setText(position.getStock().getName());
		lastQuoteLabel.setText(SegmentCache.getInstance().getSegment(position.getStock().getSegmentId()).getNom());
		updateQuote(position);
		priceChangeLabel.setText(position.getStock().getDevise());
		refreshFields();
		// SELL_LONG and SELL_SHORT orders are the ones that show the "SRD" marker.
		if (orderType == PortfolioOperation.SELL_LONG || orderType == PortfolioOperation.SELL_SHORT)
		    srdLabel.setText("SRD");
		else
		    srdLabel.setText("");
		refresh();
		// Money labels use the currency from CurrencyDao, while priceChangeLabel and
		// priceUnitLabel show the stock's own currency. The two are passed to
		// updateCurrencyWarning.
		CurrencyDao dr=new CurrencyDao();
		String currency=dr.getCurrency();
		feesLabel.setText(currency);
		crdFeeValueLabel.setText(currency);
		taxLabel.setText(currency);
		totalLabel.setText(currency);
		balanceLabel.setText(currency);
		priceUnitLabel.setText(position.getStock().getDevise());
		// Shows the position's realized gain as it stands before this order is added.
		closeValueField.setText(PriceFormats.getPercentOneDecimal().format(position.computeRealizedGain()));
        updateCurrencyWarning(position.getStock(), currency);
        priceUnitLabel.setVisible( true );

	}
	@Override
	public void actionPerformed(ActionEvent e)
	{
		// Each submitted field passes focus to the next one: reference, quantity, price, fees,
		// then the extra fee field or tax.
		if (e.getSource() == referenceField)
		{
			// The label is stored, trimmed, only when the reference field itself is submitted.
			order.setLabel(referenceField.getText().trim());
			qtyField.requestFocus();
		}
		else if (e.getSource() == qtyField)
		{
			priceField.requestFocus();
			priceField.selectAll();
		}
		else if (e.getSource() == priceField)
		{
			feesField.requestFocus();
			feesField.selectAll();
		}
		else if (e.getSource() == feesField)
		{
			// BUY_CASH and SELL_CASH skip the extra fee field and go straight to the tax field.
			if (orderType != PortfolioOperation.BUY_CASH && orderType != PortfolioOperation.SELL_CASH)
			{
				
				crdFeesField.requestFocus();
				crdFeesField.selectAll();
			}
			else
			{
				taxField.requestFocus();
				taxField.selectAll();
			}
		}
		else if (e.getSource() == crdFeesField)
		{
			taxField.requestFocus();
			taxField.selectAll();
		}
		else if (e.getSource() == taxField)
		{
			// The tax field is the only one here that pushes a value into the order before
			// refreshing the fields.
			double taxes = NumberParser.parseDouble(taxField.getText());
			order.setOtherFees(taxes);
			refreshFields();
		}
		else if (e.getActionCommand().equals("simul"))
		{
			try {
				// A sell quantity must be negative and the quantity sold must not exceed the held
				// quantity.
				if (order.getQuantity() < 0){

					// Example: holding 100 and ordering -150 fails the check and shows
					// mes.frmsell1. A quantity of 0 or above shows mes.frmbuy4.
					if (-order.getQuantity() <= position.computeQuantity()){
						onOpen();
					}
					else
						JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmsell1"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
				}
				else
					JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy4"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			}
			catch(Exception e0){
				// Failures during simulation are printed to standard output rather than shown in
				// the dialog.
				System.out.println(e0.toString());
			}
		}
		// These two checks are separate ifs, so they run for every event, including field
		// submissions.
		if (e.getActionCommand().equals(Messages.getLocalizedString("verb.cancel"))){
			resetForm();
			PortfolioEventBus.getInstance().notifyPortfolioChanged(portfolio,"simul",this);
		}
		if (e.getActionCommand().equals(Messages.getLocalizedString("verb.confirm"))){
			// Confirming records the order through onCancel before the window is disposed.
			onCancel();
			dialog.dispose();
		}
	}
	
	// Executer l'ordre
	@Override
	protected void onOpen()	{
		// committed is set before the date check and set back to false if the date is rejected.
		committed=true;
		order.setDate(currencyPicker.getDate());
		// When adjustTransactionDate returns false, the method returns before any field is locked
		// or any trade is added.
		if(!PortfolioOperations.getInstance().adjustTransactionDate(position,order.getDate())){
			JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.frmbuy7"), 
					Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			committed=false;
			return;
		}
		// Desactiver les boutons d'edition
		cancelButton.setEnabled(true);
		confirmButton.setEnabled(true);
		simulateButton.setEnabled(false);
		qtyField.setEnabled(false);
		priceField.setEnabled(false);
		feesField.setEnabled(false);
		ratePanel.setRateEnabled(false);
		// The trade is added before onClose so the figures it shows already include this order.
		position.addTrade(order);
		onClose();
	}
	
	// Afficher les resultats de la position
	@Override
	protected void onClose(){
		double futurqty=position.computeQuantity();
		avgCostField.setText(PriceFormats.getUpToFiveDecimals().format(futurqty));
		// A zero quantity leaves balanceField blank: for example, selling all 100 of 100 held.
		if (futurqty!=0.00D)
			balanceField.setText(PriceFormats.getPercentOneDecimal().format(position.computeAverageCost()));
		else
			balanceField.setText("");
	    profitField.setText(PriceFormats.getPercentOneDecimal().format(position.getTotalQuantity()));
		currencyLabel.setText(currencyDao.getCurrency());
		openingQtyLabel.setText(PriceFormats.getMediumDate().format(order.getDate()));
		double gain=position.computeRealizedGain();
		closeProfitField.setText(PriceFormats.getPercentOneDecimal().format(gain));
		// A gain of zero or more uses the palette's positive colour; a loss is shown in red.
		if (gain>=0)
			closeProfitField.setForeground(ColorPalette.getPositiveText());
		else
			closeProfitField.setForeground(Color.RED);
	}
	
	// Enregistrer l'ordre dans le portefeuille
	@Override
	protected void onCancel()	{
		// Removes the trade that onOpen added, then passes the order to applyTransaction and
		// notifies listeners with "position".
		position.removeTrade(order);
		PortfolioOperations.getInstance().applyTransaction(portfolio,position,order);
		PortfolioEventBus.getInstance().notifyPortfolioChanged(portfolio,"position",this);
	}
}
