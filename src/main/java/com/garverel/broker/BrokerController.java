/*
 * Base for the object that connects to a broker and places orders. Subclasses supply connect,
 * disconnect, the connection state and the two onOrder entry points, while the hooks onStart,
 * onStop, onAlert and onOrdersChanged do nothing here. Order events go to a new
 * BrokerMessageDispatcher on each call, and order text can be appended to a log file. The three
 * order sounds play only when the shared preference active.order.sound.warning is true, and that
 * preference defaults to false.
 */
package com.garverel.broker;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.NotificationType2;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.portfolio.Portfolio;
import com.garverel.broker.portfolio.Position2;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.configuration.Configuration;

public abstract class BrokerController {

    protected Logger logger = Logger.getLogger(getClass().getName());
    /**
     * Taken from the shared preferences store when the controller is created; each sound method
     * reads its flag from it on every call.
     */
    protected Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();

    public abstract void connect() throws IOException;

    public abstract void disconnect();

    public abstract boolean isConnected();

    protected abstract String getName();

    public Portfolio getPortfolio() {
        // Each call returns a new empty Portfolio unless a subclass overrides this method.
        return new Portfolio();
    }

    public void onStop() {
    }

    public abstract void onOrder(Object userData, Order2 order) throws Exception;

    public boolean supportsOrders() {
        return true;
    }

    public abstract void onOrder(Order2 order, Date date, int quantity, double price, int type);

    public void onAlert(Position2 position) {
    }

    public void onOrdersChanged(List<Integer> list) {
    }

    public void onStart() {
    }

    protected void dispatchOrderCreated(Object userData, Order2 order) {
        new BrokerMessageDispatcher().dispatchOrderCreated(userData, order);
    }

    protected void dispatchOrderCancelled(Object userData, Order2 order) {
        new BrokerMessageDispatcher().dispatchOrderCancelled(userData, order);
    }

    protected void dispatchOrderExecuted(Object userData, Order2 order, OrderState2 state) {
        new BrokerMessageDispatcher().dispatchOrderExecuted(userData, order, state);
    }

    public synchronized void writeOrderLog(String message) {
        // Appends to fichiers/trading-orders.log under the data path and creates missing folders
        // first; the method is synchronized so that two calls on the same controller do not
        // interleave their lines.
        java.io.File file = new java.io.File(ContexteBourse.getDataPath(), "fichiers/trading-orders.log");
        file.getParentFile().mkdirs();

        try (FileWriter writer = new FileWriter(file, true)) {
            DateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            // Each line is stamped as [yyyy-MM-dd HH:mm:ss] in Paris time, whatever the machine's
            // zone; a failure to write is logged as a warning and is not thrown to the caller.
            dateFormat.setTimeZone(TimeZone.getTimeZone("Europe/Paris"));
            writer.write("[" + dateFormat.format(new Date()) + "] " + message + "\n");
            writer.flush();
        } catch (Exception e) {
            logger.log(Level.WARNING, "Impossible d'écrire le journal des ordres " + file, e);
        }
    }

    protected void playSendOrderSound() {
        if (this.configuration.getBoolean("active.order.sound.warning", false)) {
            NotificationType2.NOTIF_SEND_ORDER.play();
        }
    }

    protected void playExecOrderSound() {
        if (this.configuration.getBoolean("active.order.sound.warning", false)) {
            NotificationType2.NOTIF_EXEC_ORDER.play();
        }
    }

    protected void playDeleteOrderSound() {
        if (this.configuration.getBoolean("active.order.sound.warning", false)) {
            NotificationType2.NOTIF_DELETE_ORDER.play();
        }
    }
}
