/*
 * A titled side panel that picks a stock list either from a market (exchange plus segment, index
 * or whole exchange) or from a personal list, chosen with two radio buttons. The constructor only
 * builds widgets; restoreState reads the last choices from the configuration under the given
 * prefix and then attaches the action listeners, so it must run before user events are handled.
 * Each selection change rebuilds the stock list, hands it to the registered listener as an
 * ActionEvent whose source is the list, starts a background close lookup and writes the choice
 * back to the configuration. Personal-list edits arrive through PersonChangeBus and rebuild the
 * personal combo.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.personlist.PersonComboModel;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.bourse.personlist.PersonListCellRenderer;
import com.garverel.axialfinance.bourse.personlist.PersonListener;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ExchangeComboBox2;
import com.garverel.axialfinance.commons.display.MarketComboBox;
import com.garverel.axialfinance.commons.display.TitledBorders;
import com.garverel.axialfinance.persistence.LastTickCache;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import org.apache.commons.configuration.Configuration;

public class StockListPanel extends JPanel implements ActionListener, PersonListener {
    /**
     * Replaced by a new list object in the personal-list branch of updateStockList, so a reference
     * from an earlier getStocks call can go stale.
     */
    private List<Stock> stocks = new ArrayList();
    /**
     * Prefixes every configuration key this panel reads or writes, for example "resup.radios", so
     * several instances can keep separate state.
     */
    private String configPrefix;
    private JRadioButton marketsRadio;
    private JRadioButton myRadio;
    private ExchangeComboBox2 placesCombo;
    private MarketComboBox segmentsCombo;
    private JComboBox<ListePerso> persoCombo;
    private JPanel marketsPanel;
    private JPanel persoPanel;
    private Configuration config = PreferencesStore.getInstance().getDataConfiguration();
    /**
     * Receives the "newliste" event from updateStockList; may stay null, in which case no event is
     * sent.
     */
    private ActionListener listener;

    public StockListPanel(String configPrefix) {
        this.configPrefix = configPrefix;

        this.marketsRadio = new JRadioButton();
        this.marketsRadio.setText(Messages.getLocalizedString("word.markets"));
        this.marketsRadio.setOpaque(false);
        this.myRadio = new JRadioButton();
        this.myRadio.setText(Messages.getLocalizedString("word.mine"));
        this.myRadio.setOpaque(false);
        // The group makes the two radios mutually exclusive, so exactly one of the two center
        // panels is shown once a radio is selected.
        ButtonGroup buttonGroup = new ButtonGroup();
        buttonGroup.add(this.marketsRadio);
        buttonGroup.add(this.myRadio);

        this.placesCombo = new ExchangeComboBox2();
        this.placesCombo.setPreferredSize(new Dimension(160, 20));
        this.placesCombo.setMaximumRowCount(36);
        this.segmentsCombo = new MarketComboBox();
        this.segmentsCombo.setPreferredSize(new Dimension(160, 20));
        this.segmentsCombo.setMaximumRowCount(36);

        this.persoCombo = new JComboBox(PersonComboModel.create());
        this.persoCombo.setRenderer(new PersonListCellRenderer());
        this.persoCombo.setPreferredSize(new Dimension(160, 20));
        this.persoCombo.setMaximumRowCount(20);
        // marketsPanel and persoPanel are swapped into the BorderLayout center; only one is added
        // at a time.
        this.marketsPanel = new JPanel(new GridBagLayout());
        this.persoPanel = new JPanel(new GridBagLayout());
        this.marketsPanel.setOpaque(false);
        this.persoPanel.setOpaque(false);

        setPreferredSize(new Dimension(180, 170));
        setBorder(TitledBorders.createTitledBorder(Messages.getLocalizedString("lib.liststocks")));
        setLayout(new BorderLayout());
        setOpaque(false);

        JPanel radioPanel = new JPanel(new GridBagLayout());
        radioPanel.setOpaque(false);

        GridBagConstraints gridBagConstraints1 = new GridBagConstraints();
        gridBagConstraints1.gridx = 0;
        gridBagConstraints1.ipadx = 10;
        radioPanel.add(this.marketsRadio, gridBagConstraints1);
        GridBagConstraints gridBagConstraints2 = new GridBagConstraints();
        gridBagConstraints2.gridx = 1;
        radioPanel.add(this.myRadio, gridBagConstraints2);

        add(radioPanel, "North");

        JLabel topSpacer = new JLabel();
        topSpacer.setPreferredSize(new Dimension(10, 5));
        GridBagConstraints gridBagConstraints3 = new GridBagConstraints();
        gridBagConstraints3.gridx = 0;
        gridBagConstraints3.gridy = 1;
        this.marketsPanel.add(topSpacer, gridBagConstraints3);

        JLabel placeLabel = new JLabel(Messages.getLocalizedString("word.place") + "/" + Messages.getLocalizedString("word.market"));
        GridBagConstraints gridBagConstraints4 = new GridBagConstraints();
        gridBagConstraints4.gridx = 0;
        gridBagConstraints4.gridy = 2;
        gridBagConstraints4.gridwidth = 2;
        gridBagConstraints4.anchor = GridBagConstraints.CENTER;
        this.marketsPanel.add(placeLabel, gridBagConstraints4);

        GridBagConstraints gridBagConstraints5 = new GridBagConstraints();
        gridBagConstraints5.gridx = 0;
        gridBagConstraints5.gridy = 3;
        gridBagConstraints5.gridwidth = 2;
        this.marketsPanel.add(this.placesCombo, gridBagConstraints5);

        JLabel middleSpacer = new JLabel();
        middleSpacer.setPreferredSize(new Dimension(10, 15));
        GridBagConstraints gridBagConstraints6 = new GridBagConstraints();
        gridBagConstraints6.gridx = 0;
        gridBagConstraints6.gridy = 4;
        this.marketsPanel.add(middleSpacer, gridBagConstraints6);

        JLabel segmentsLabel = new JLabel(Messages.getLocalizedString("word.segments"));
        GridBagConstraints gridBagConstraints7 = new GridBagConstraints();
        gridBagConstraints7.gridx = 0;
        gridBagConstraints7.gridy = 5;
        gridBagConstraints7.gridwidth = 2;
        gridBagConstraints7.anchor = GridBagConstraints.CENTER;
        this.marketsPanel.add(segmentsLabel, gridBagConstraints7);

        GridBagConstraints gridBagConstraints8 = new GridBagConstraints();
        gridBagConstraints8.gridx = 0;
        gridBagConstraints8.gridy = 6;
        gridBagConstraints8.gridwidth = 2;
        this.marketsPanel.add(this.segmentsCombo, gridBagConstraints8);

        JLabel bottomSpacer = new JLabel();
        bottomSpacer.setPreferredSize(new Dimension(10, 5));
        GridBagConstraints gridBagConstraints9 = new GridBagConstraints();
        gridBagConstraints9.gridx = 0;
        gridBagConstraints9.gridy = 7;
        this.marketsPanel.add(bottomSpacer, gridBagConstraints9);

        JLabel persoLabel = new JLabel(Messages.getLocalizedString("lib.listperso"));
        GridBagConstraints gridBagConstraints10 = new GridBagConstraints();
        gridBagConstraints10.gridy = 0;
        gridBagConstraints10.ipady = 10;
        gridBagConstraints10.anchor = GridBagConstraints.CENTER;
        this.persoPanel.add(persoLabel, gridBagConstraints10);

        GridBagConstraints gridBagConstraints11 = new GridBagConstraints();
        gridBagConstraints11.gridy = 1;
        gridBagConstraints11.anchor = GridBagConstraints.CENTER;
        this.persoPanel.add(this.persoCombo, gridBagConstraints11);

        // Registering here means the personal combo follows list edits even before restoreState
        // runs.
        PersonChangeBus.getInstance().addListener(this);
    }

    public void setListener(ActionListener listener) {
        this.listener = listener;
    }

    /**
     * Listener order matters: the personal combo is restored before its listener is attached, so
     * no reload fires; the exchange combo gets its listener before its selection is restored, so
     * its handler loads the segments for that exchange; the segments combo gets its listener last,
     * so restoring its index does not trigger a list rebuild.
     */
    public void restoreState() {
        try {
            // Any failure, such as a stored index out of range, leaves the combo's current
            // selection unchanged.
            this.persoCombo.setSelectedIndex(this.config.getInt(this.configPrefix + ".combo.perso", 0));
        } catch (Exception ignored) {
        }
        this.persoCombo.addActionListener(this);
        this.placesCombo.addActionListener(this);
        try {
            // On failure the second entry (index 1) is chosen if there is one, matching the
            // default id of 1.
            this.placesCombo.selectExchangeById(this.config.getInt(this.configPrefix + ".combo.places", 1));
        } catch (Exception ex) {
            if (this.placesCombo.getItemCount() > 1) {
                this.placesCombo.setSelectedIndex(1);
            }
        }
        try {
            this.segmentsCombo.setSelectedIndex(this.config.getInt(this.configPrefix + ".combo.market", 0));
        } catch (Exception ex) {
            if (this.segmentsCombo.getItemCount() > 0) {
                this.segmentsCombo.setSelectedIndex(0);
            }
        }

        // Stored value 0 selects markets, 1 selects the personal lists; any other value selects
        // neither radio and no center panel is added below.
        this.marketsRadio.setSelected((this.config.getInt(this.configPrefix + ".radios", 0) == 0));
        this.myRadio.setSelected((this.config.getInt(this.configPrefix + ".radios", 0) == 1));
        this.marketsRadio.addActionListener(this);
        this.myRadio.addActionListener(this);

        // setSelected does not fire ActionEvents, so the center panel must be added here by hand.
        if (this.marketsRadio.isSelected()) {
            add(this.marketsPanel, "Center");
        } else if (this.myRadio.isSelected()) {
            add(this.persoPanel, "Center");
        }

        revalidate();
        repaint();

        this.segmentsCombo.addActionListener(this);
    }

    @Override
    public void actionPerformed(ActionEvent event) {
        // Each radio branch swaps the center panel, stores "0" or "1" under ".radios" and rebuilds
        // the list for the newly selected mode.
        if (event.getSource() == this.marketsRadio) {
            remove(this.persoPanel);
            add(this.marketsPanel, "Center");
            revalidate();
            repaint();
            this.config.setProperty(this.configPrefix + ".radios", "0");
            updateStockList();
            refreshStocks();
        } else if (event.getSource() == this.myRadio) {
            remove(this.marketsPanel);
            add(this.persoPanel, "Center");
            revalidate();
            repaint();
            this.config.setProperty(this.configPrefix + ".radios", "1");
            updateStockList();
            refreshStocks();
        } else if (event.getSource() == this.placesCombo) {
            // Changing the exchange reloads the segments combo, or empties it when no exchange is
            // selected; the exchange id is stored only when non-null.
            Exchange exchange = this.placesCombo.getSelectedExchange();
            if (exchange != null) {
                this.segmentsCombo.loadForExchange(exchange.getId(), false);
            } else {
                this.segmentsCombo.setModel(new DefaultComboBoxModel());
            }
            this.segmentsCombo.selectFirstInstrument();
            if (exchange != null) {
                this.config.setProperty(this.configPrefix + ".combo.places", exchange.getId());
            }
        } else if (event.getSource() == this.segmentsCombo) {
            updateStockList();
            refreshStocks();
            this.config.setProperty(this.configPrefix + ".combo.market", String.valueOf(this.segmentsCombo.getSelectedIndex()));
        } else if (event.getSource() == this.persoCombo) {
            updateStockList();
            refreshStocks();
            this.config.setProperty(this.configPrefix + ".combo.perso", String.valueOf(this.persoCombo.getSelectedIndex()));
        }
    }

    /**
     * Rebuilds only when the changed list is the one currently shown in personal mode; otherwise
     * the visible list is left alone.
     */
    public void refreshIfSelected(ListePerso liste) {
        if ((liste != null) &&
                (this.myRadio.isSelected()) && (liste.equals(this.persoCombo.getSelectedItem()))) {
            updateStockList();
        }
    }

    @Override
    public void onPersonChanged(ListePerso liste, int change, Object data) {
        // Captured before the model is replaced so the same list can be reselected in the new
        // model.
        ListePerso selected = (ListePerso) this.persoCombo.getSelectedItem();
        switch (change) {
            case 1:
            case 4:
                // The listener is detached while the model is swapped so the reset does not
                // trigger a rebuild and a configuration write.
                this.persoCombo.removeActionListener(this);
                this.persoCombo.setModel(PersonComboModel.create());
                this.persoCombo.setSelectedItem(selected);
                this.persoCombo.addActionListener(this);
                // For change 4 on the selected list, a synthetic persoCombo event runs the normal
                // reload path, including the index save; change 1 only refreshes the combo
                // contents.
                if ((selected != null) && (selected.getId() == liste.getId()) && (change == 4)) {
                    actionPerformed(new ActionEvent(this.persoCombo, 0, ""));
                }
                break;
            // Change 5 rebuilds the combo like change 1 without reloading the stock list; other
            // change codes are ignored here.
            case 5:
                this.persoCombo.removeActionListener(this);
                this.persoCombo.setModel(PersonComboModel.create());
                this.persoCombo.setSelectedItem(selected);
                this.persoCombo.addActionListener(this);
        }
    }

    /**
     * The result depends on the radio: in market mode the selected combo entry decides the query,
     * in personal mode the DAO loads the stocks of the selected list.
     */
    public void updateStockList() {
        this.stocks.clear();
        if (this.marketsRadio.isSelected()) {
            Object selectedItem = this.segmentsCombo.getSelectedItem();
            // A Segment entry loads that segment's stocks and an Index entry that index's members;
            // a String entry loads every stock of the selected exchange. Any other entry, or no
            // selection, leaves the list empty.
            if ((selectedItem instanceof Segment)) {
                this.stocks.addAll(StockRepository.getInstance().findStocksBySegment((Segment) selectedItem));
            } else if ((selectedItem instanceof Index)) {
                this.stocks.addAll(StockRepository.getInstance().findStocksByIndex((Index) selectedItem));
            } else if ((selectedItem instanceof String)) {
                this.stocks.addAll(StockRepository.getInstance().findStocksByExchange(this.placesCombo.getSelectedExchange()));
            }
        } else {
            ListePerso selected = (ListePerso) this.persoCombo.getSelectedItem();
            this.stocks = new ListePersoDao().loadStocks(selected);
        }
        // The list itself is the event source, so the receiver gets this panel's live list, not a
        // copy.
        if (this.listener != null) {
            ActionEvent event = new ActionEvent(this.stocks, 0, "newliste");
            this.listener.actionPerformed(event);
        }
    }

    public List<Stock> getStocks() {
        return this.stocks;
    }

    /**
     * The lookups run on a new thread so the UI thread is not held; the returned closes are not
     * used here.
     */
    public void refreshStocks() {
        new Thread(() -> {
            for (Stock stock : this.stocks)
                LastTickCache.getInstance().getClose(stock);
        }).start();
    }
}
