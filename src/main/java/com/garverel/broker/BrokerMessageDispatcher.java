/*
 * Turns order events into alert messages and routes them to the broker journal, e-mail or sound.
 * Each public dispatch method fills a RuleListItem with the stock name, the label of the broker
 * returned by BrokerRepository, the order or state, and a summary. Most then pass it to
 * dispatchJournalEntry, which picks the outputs from the alert type and the message flags, while
 * dispatchStockMessage writes straight to the journal. Orders in manual mode produce no message
 * when they are created or executed, but cancellations and rejections are still reported.
 */
package com.garverel.broker;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.AlertNotifier;
import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.PersistedFrameController;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.axialfinance.trading.dialogs.RuleListItem;
import com.garverel.axialfinance.trading.dialogs.TradeLabels;
import com.garverel.axialfinance.trading.runtime.StrategyRunner;
import com.garverel.axialfinance.trading.runtime.StrategyRuntimeSettings;
import com.garverel.axialfinance.trading.strategies.StrategyOrderNotice;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderState2;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.webdata.service.MessagingService;
import com.garverel.webdata.service.ServiceFactory;

import java.util.Date;
import java.util.logging.Level;

import org.apache.commons.lang.StringUtils;

public class BrokerMessageDispatcher extends AlertNotifier {

    protected RuleListItem createMessage(Object userData) {
        if (userData instanceof StrategyRunner) {
            // Strategy orders build alert type 7, which can notify; all other callers get type 8,
            // which is only journaled. The run's paper setting writes the journal (repeat) and its
            // e-mail setting enables the mail.
            StrategyOrderNotice message = new StrategyOrderNotice(7);
            message.setStrategy(((StrategyRunner) userData).getStrategy());
            StrategyRuntimeSettings mode = ((StrategyRunner) userData).getMode();
            message.setRepeat(mode.isNotifyPaper());
            message.setEnabled(mode.isNotifyEmail());
            return message;
        }
        return new RuleListItem(8);
    }

    public void dispatchOrderCreated(Object userData, Order2 order) {
        if (order.getMode() == Order2.MODE_MANUAL) {
            return;
        }
        RuleListItem message = createMessage(userData);
        message.setStockName(order.getStock().getName());
        message.setBrokerLabel(BrokerRepository.getInstance().getBroker().getLabel());
        message.setRule(order);
        String message1 = TradeLabels.describeOrder(order);
        // When a child order exists, the same text gets the localized word for "on" and the
        // child's short code appended, in both the summary and the message.
        if (order.getChild() == null) {
            message.setSummary(message1);
            message.setMessage(message1);
        } else {
            message.setSummary(message1 + " " + Messages.getLocalizedString("word.on") + " " + TradeLabels.getShortCode(order.getChild().getCode()));
            message.setMessage(message1 + " " + Messages.getLocalizedString("word.on") + " " + TradeLabels.getShortCode(order.getChild().getCode()));
        }
        message.setTime(new Date());
        dispatchJournalEntry(message);
    }

    public void dispatchOrderCancelled(Object userData, Order2 order) {
        // The type is always 8, whatever the caller, so a cancellation is journaled and never
        // mailed; userData is not used.
        RuleListItem message = new RuleListItem(8);
        message.setStockName(order.getStock().getName());
        message.setBrokerLabel(BrokerRepository.getInstance().getBroker().getLabel());
        message.setRule(order);
        String message1 = Messages.getLocalizedString("lib.cancel.order") + " n° " + order.getAccount();
        message.setSummary(message1);
        message.setMessage(message1);
        message.setTime(new Date());
        dispatchJournalEntry(message);
    }

    public void dispatchOrderRejected(Object userData, Order2 order, String reason) {
        // Uses createMessage, so a rejection from a strategy runner gets type 7 and can notify,
        // while other rejections are only journaled.
        RuleListItem message = createMessage(userData);
        message.setStockName(order.getStock().getName());
        message.setBrokerLabel(BrokerRepository.getInstance().getBroker().getLabel());
        message.setRule(order);
        String value = Messages.getLocalizedString("lib.status.rejected") + " : " + reason;
        message.setSummary(value);
        message.setMessage(value);
        message.setTime(new Date());
        dispatchJournalEntry(message);
    }

    public void dispatchOrderExecuted(Object userData, Order2 order, OrderState2 state) {
        if (order.getMode() == Order2.MODE_MANUAL) {
            return;
        }
        // Type 9 is neither 7 nor 8, so dispatchJournalEntry journals it only when its repeat flag
        // is set and never mails it.
        RuleListItem message = new RuleListItem(9);
        message.setTime(state.getTime());
        message.setStockName(order.getStock().getName());
        message.setBrokerLabel(BrokerRepository.getInstance().getBroker().getLabel());
        message.setSource(state);
        String summaryText = Messages.getLocalizedString("lib.exec.order") + " : " + TradeLabels.describeOrder(order);
        message.setSummary(summaryText);
        dispatchJournalEntry(message);
    }

    public void dispatchStockMessage(Object userData, String summary, Stock stock, OrderState2 state) {
        RuleListItem message = new RuleListItem(9);
        message.setTime(new Date());
        message.setStockName(stock.getName());
        message.setBrokerLabel(BrokerRepository.getInstance().getBroker().getLabel());
        message.setSource(state);
        message.setSummary(summary);
        // Bypasses dispatchJournalEntry and writes to the journal regardless of flags; the summary
        // is used as given and userData is ignored.
        writeJournal(message);
    }

    // Type 8 (or repeated entries) go to the journal; type 7 may trigger an e-mail and a sound.
    private void dispatchJournalEntry(AlertSettings message) {
        int alertType = message.getAlertType();
        if (alertType == 8 || message.isRepeat()) {
            writeJournal(message);
        }
        if (alertType == 7) {
            // E-mail needs the enabled flag and sound needs the persistent flag; the two checks
            // are independent, so either, both or neither may happen.
            if (message.isEnabled()) {
                sendEmail(message);
            }
            if (message.isPersistent()) {
                onPlaySound();
            }
        }
    }

    /**
     * Empty here, so type 7 alerts make a sound only when a subclass overrides this method.
     */
    protected void onPlaySound() {
    }

    @Override
    protected void writeJournal(AlertSettings message) {
        try {
            // The journal window is looked up by name on each write; any exception from the
            // lookup, the cast or the write is logged and the entry is dropped.
            PersistedFrameController frame = (PersistedFrameController) ContexteBourse.get("frameJournalBroker");
            frame.getOwner().writeRecord(message);
        } catch (Exception e) {
            logger.log(Level.WARNING, "Impossible ecrire dans journalBroker", e);
        }
    }

    @Override
    protected void sendEmail(AlertSettings message) {
        // Runs on a new thread so the caller does not wait for the send; the address is read at
        // send time, and a blank address sends nothing.
        new Thread(() -> {
            String address = PreferencesStore.getInstance().getDataConfiguration().getString("alert.adr.email", "");
            if (StringUtils.isNotBlank(address)) {
                MessagingService service = ServiceFactory.getInstance().create(MessagingService.class);
                service.sendAlert(new LicenseStore().readLicense().getCode(), "email", address, message.getSymbol(), message.describe());
            }
        }).start();
    }
}
