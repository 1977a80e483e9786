/*
 * Spinner for price values of a Stock: its model steps through the grid the stock returns from
 * getCurrentEchelle(), or by 0.01 without one. Its text field parses typed text with NumberParser
 * and shows values in the stock's price format. The arrow buttons are removed after the editor is
 * installed, and a double click selects the whole text.
 */
package com.garverel.commun.ui;

import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Component;

import javax.swing.AbstractSpinnerModel;
import javax.swing.JFormattedTextField;
import javax.swing.JSpinner;
import javax.swing.JTextField;

/**
 * Spinner widget for stock quotes.
 */
@SuppressWarnings("serial")
public class StockSpinner extends JSpinner
{
    /**
     * Read at each format and step call, so setStock changes the display format and step sizes
     * from then on; with null, formatting shows an empty string.
     */
    private Stock stock;
    
    public StockSpinner(Stock stock)
    {
        this.stock = stock;
        setModel(new EchelonSpinnerModel());
        final DefaultEditor editor = new DefaultEditor(this);
        // A default spinner editor's text field is not editable, so editing is switched on
        // explicitly.
        editor.getTextField().setEditable(true);
        editor.getTextField().setColumns(6);
        editor.getTextField().setHorizontalAlignment(JTextField.RIGHT);
        editor.getTextField().setFormatterFactory(new JFormattedTextField.AbstractFormatterFactory() {
            @Override
            public JFormattedTextField.AbstractFormatter getFormatter(JFormattedTextField tf)
            {
                return new JFormattedTextField.AbstractFormatter() {
                    @Override
                    public Object stringToValue(String text) { return NumberParser.parseDouble(text); }
                    @Override
                    public String valueToString(Object value)
                    {
                        if (stock != null)
                        {
                            Number doubleValue = (Number) value;
                            // The format is chosen for this particular price, then applied to the
                            // same value.
                            return PriceFormats.formatForPrice(stock, doubleValue.doubleValue()).format(doubleValue);
                        }
                        else
                            return "";
                    }
                };
            }
        });
        
        // select Text on double click
        editor.getTextField().addMouseListener(new DoubleClickListener((e) -> {
            editor.getTextField().selectAll();
        }));
        setEditor(editor);
        
        // remove buttons
        for (Component component : getComponents())
        {
            // Removes the arrow buttons by their names ending in "Button"; getComponents returns a
            // copy, so removing does not disturb the loop.
            if (component.getName() != null && component.getName().endsWith("Button"))
            {
                remove(component);
            }
        }
    }
    
    public Stock getStock()
    {
        return stock;
    }
    
    public void setStock(Stock stock)
    {
        this.stock = stock;
    }
    
    private class EchelonSpinnerModel extends AbstractSpinnerModel
    {
        /**
         * Starts at 0.0.
         */
        private double value;
        
        @Override
        public Object getValue()
        {
            return value;
        }
        
        @Override
        public void setValue(Object value)
        {
            if (value instanceof Double)
            {
                // Setting the same Double again fires no event; a non-Double value resets the
                // value to NaN without any event.
                final boolean changed = this.value != (double) value;
                this.value = (double) value;
                if (changed)
                    fireStateChanged();
            }
            else
                this.value = Double.NaN;
        }
        
        @Override
        public Object getNextValue()
        {
            if (stock.getCurrentEchelle() != null)
            {
                final double nextValue = stock.getCurrentEchelle().next(value);
                // A NaN from the grid keeps the current value instead of moving.
                return Double.isNaN(nextValue) ? value : nextValue;
            }
            else
            {
                // Floored at 0, so the value never steps below zero.
                return Math.max(0, value + 0.01); 
            }
        }
        
        @Override
        public Object getPreviousValue()
        {
            if (stock.getCurrentEchelle() != null)
            {
                final double previousValue = stock.getCurrentEchelle().previous(value);
                return Double.isNaN(previousValue) ? value : previousValue;
            }
            else
                return Math.max(0, value - 0.01);
        }
    }
}
