/*
 * Alert settings that also carry the order an alert concerns, a broker label and an order state.
 * The display symbol combines the order's stock name with the inherited symbol.
 */
package com.garverel.axialfinance.trading.dialogs;

import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderState2;
import com.garverel.commun.i18n.Messages;

/**
 * Alert settings bound to an order. 
 * 
 */
public class RuleListItem extends AlertSettings{
    
    private String brokerLabel;
    protected Order2 rule;
    private OrderState2 source; 

    public RuleListItem(int alertType) {
        super(alertType);
    }

    public RuleListItem() {
    }

    /**
     * Label of the broker the message went to, written as the BROKER element of the journal.
     */
    public String getBrokerLabel() {
        return brokerLabel;
    }

    public void setBrokerLabel(String brokerLabel) {
        this.brokerLabel = brokerLabel;
    }

    public Order2 getRule() {
        return rule;
    }

    public void setRule(Order2 rule) {
        this.rule = rule;
    }

    public OrderState2 getSource() {
        return source;
    }

    public void setSource(OrderState2 source) {
        this.source = source;
    }

    @Override
    public String getSymbol() {
        String s = "?";
        // Alert type 8 takes the localized word.user as its prefix; every other type shows "?".
        if( getAlertType() == 8){
            s = Messages.getLocalizedString("word.user");
        }
        
        // Produces "prefix : stock name -> symbol", so rule must be set before this is called.
        return s + " : "+ rule.getStock().getName() + " -> " + symbol;
    }
    
   
    
}
