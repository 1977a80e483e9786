/*
 * Main application toolbar: a stock search field, buttons that open the various windows, a broker
 * connect/disconnect button, an account selector and, outside the global platform, portfolio and
 * monitoring buttons. Most window buttons send their action command to actionPerformed, which
 * forwards it as a GraphEvent to the inherited listener. The toolbar also registers as a broker
 * connection listener, so broker callbacks refresh the connect button and the account list.
 */
package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.StockSearchField;
import com.garverel.axialfinance.commons.display.BalloonTips;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PersistedFrameController;
import com.garverel.axialfinance.trading.interactivebrokers.IbBroker;
import com.garverel.broker.BrokerAccount;
import com.garverel.broker.BrokerConnectionListener;
import com.garverel.broker.BrokerController;
import com.garverel.broker.BrokerEvent;
import com.garverel.broker.BrokerRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.IOException;
import java.util.List;

import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JToolBar;
import javax.swing.UIManager;

import net.miginfocom.swing.MigLayout;

public class MainToolBar extends AbstractGraphToolBar implements BrokerConnectionListener {

    protected JButton addSupportButton;
    /**
     * Also published in ContexteBourse under "ButtonConnectBroker" so other code can reach it.
     */
    protected BrokerStatusButton connectButton;
    protected AccountComboBox accountCombo;
    

	
	public MainToolBar() {
            super();
            initComponents();
	}
	
	protected void initComponents() {
        setLayout(new BorderLayout());
        // Preferred size for the two icon buttons created here.
        final Dimension dim2 = new Dimension(25, 25);
        tabDynButton = createTabDynButton();
        screenerButton = createScreenerButton();
        palmaresButton = createPalmaresButton();
        tickFlowButton = createTickFlowButton();
        carnetTradeButton = createCarnetTradeButton();
        carnetHistoButton = createCarnetHistoButton();
        listTradeButton =  createListTradeButton();
        newsButton = createNewsButton();
        graphButton = createGraphButton();

        addSupportButton = new JButton(Icons.bellIcon.getIcon());
        addSupportButton.setPreferredSize(dim2);
        addSupportButton.setToolTipText(Messages.getLocalizedString("tip.openclose.ptf")); //$NON-NLS-1$
        // Must match the "addsuppportof" case in actionPerformed, spelling included, or the click
        // does nothing.
        addSupportButton.setActionCommand("addsuppportof"); //$NON-NLS-1$
        addSupportButton.setOpaque(false);

        JButton monitoringButton = new JButton(Icons.pinIcon.getIcon());
        monitoringButton.setPreferredSize(dim2);
        monitoringButton.setToolTipText(Messages.getLocalizedString("menu.edit.ordre.trading"));
        // Bypasses actionPerformed: looks up the broker journal frame controller in ContexteBourse
        // and shows it.
        monitoringButton.addActionListener(e -> ((PersistedFrameController)ContexteBourse.get("frameJournalBroker")).show());
            
        connectButton = new BrokerStatusButton();
        // Refreshes the broker shown on the button, then toggles the connection; with no
        // controller nothing happens.
        connectButton.addActionListener((ActionEvent e) -> {
            BrokerRepository repository = BrokerRepository.getInstance();
            BrokerController eso = repository.getController();
            connectButton.setBroker(repository.getBroker());
            if (eso != null) {
                if (eso.isConnected()) {
                    eso.disconnect();
                } else {
                    // connect in the background so the UI is not blocked
                    Thread t = new Thread(() -> {
                        try {
                            eso.connect();
                        } catch (IOException ex) {
                            BalloonTips.showColoredBalloon(connectButton, ex.getMessage(), 3, Color.WHITE, Color.RED);
                        }
                    });
                    t.start();
                }
            }
        });
        ContexteBourse.put("ButtonConnectBroker", connectButton);
        accountCombo = new AccountComboBox();

        JToolBar bar = new JToolBar();
        bar.setFloatable(false);
        bar.setRollover(true);
        // hidemode 3 gives hidden components no space, so a hidden switch panel leaves no gap.
        bar.setLayout(new MigLayout("ins 2 0 0 2, hidemode 3"));

        bar.add(new StockSearchField(), "width 200, pushx 200");
        bar.add(tabDynButton,"width pref!, height pref!");
        bar.add(screenerButton,"width pref!, height pref!");
        bar.add(carnetTradeButton,"width pref!, height pref!");
        bar.add(carnetHistoButton,"width pref!, height pref!");
        bar.add(palmaresButton,"width pref!, height pref!");
        bar.add(tickFlowButton,"width pref!, height pref!");
        bar.add(newsButton,"width pref!, height pref!");
        bar.add(listTradeButton,"width pref!, height pref!");
        bar.add(graphButton,"width pref!, height pref!");

        // Empty label that absorbs spare width and pushes the connection controls to the right.
        bar.add(new JLabel(), "pushx");
        bar.add(connectButton, "height 20");
        bar.add(accountCombo, "growx, width 120::");

        // On the global platform these two buttons are not added, though addSupportButton still
        // gets its listener below.
        if(!PlatformInfo.isGlobal()) {
            bar.add(addSupportButton,"width pref!, height pref!");
            bar.add(monitoringButton,"width pref!, height pref!");
        }

        bar.add(new JLabel(), "pushx 200");
        switchPanel = new FluxSwitchPanel();
        bar.add(switchPanel);
        // The switch panel shows only when the look-and-feel class name lacks "Flat"; the listener
        // on the next line reapplies this on each UI change.
        switchPanel.setVisible(!UIManager.getLookAndFeel().getClass().getName().contains("Flat"));
        this.addPropertyChangeListener("UI", e -> switchPanel.setVisible(!UIManager.getLookAndFeel().getClass().getName().contains("Flat")));

        setLayout(new BorderLayout());
        add(bar, BorderLayout.CENTER);        

        // These buttons route through this.actionPerformed; the monitoring and connect buttons use
        // their own lambdas.
        tabDynButton.addActionListener(this);
        screenerButton.addActionListener(this);
        palmaresButton.addActionListener(this);
        graphButton.addActionListener(this); 
        carnetTradeButton.addActionListener(this); 
        carnetHistoButton.addActionListener(this); 
        listTradeButton.addActionListener(this); 
        newsButton.addActionListener(this); 
        tickFlowButton.addActionListener(this);
        addSupportButton.addActionListener(this);
        
        // Registers for onOpen, onFailed, onData and onClose callbacks.
        BrokerRepository.getInstance().addConnectionListener(this);
	}

	

	/**
	 * Handles the toolbar button clicks.
	 */
	@Override
	public void actionPerformed(ActionEvent ev) {
		// The base class handler runs first for every command.
		super.actionPerformed(ev);
        // Read on each click; only the carnet and trade-list commands send it, the others send an
        // empty string.
        Stock stock = ContexteBourse.getStocksModel().getSelectedStock();
		if(listener != null) {
			// Commands without a case here do nothing in this method, and with no listener nothing
			// is forwarded.
			switch(ev.getActionCommand()) {
			case "addtabdyn":
				listener.openTabDyn(new GraphEvent(this,""));
				break;
            case "addscreener":
                listener.openScreener(new GraphEvent(this,""));
                break;
            case "addpalmares":
                listener.openPalmares(new GraphEvent(this,""));
                break;
            case "addtickflow":
                listener.openTickflow(new GraphEvent(this,""));
                break;
			case "addsuppportof":
				listener.openTradingPortfolio(new GraphEvent(this, ""));
				break;
			case "carnetTable":
				listener.openCarnetTrade(new GraphEvent(this, stock));
				break;
			case "carnetHisto":
				listener.openCarnetHisto(new GraphEvent(this, stock));
				break;
			case "listeTrade":
				listener.openTrades(new GraphEvent(this, stock));
				break;
			}
		}
	}

    @Override
    public void onOpen(BrokerEvent event) {
    }

    /**
     * After a failure the button shows the repository's current broker and the account list is
     * reloaded.
     */
    @Override
    public void onFailed(BrokerEvent event) {
        connectButton.setBroker(BrokerRepository.getInstance().getBroker());
        accountCombo.setAccounts(BrokerRepository.getInstance().getAccountSource().getAccounts());
    }

    @Override
    public void onData(BrokerAccount account) {
        // Selects the matching account in the combo; an unknown one clears the selection.
        accountCombo.selectAccount(account);
    }

    @Override
    public void onClose(BrokerEvent event) {
        // The button's status follows the closing event.
        connectButton.updateStatus(event);
    }
    
    /**
     * Account selector that remembers the last selected account in selectedAccount.
     */
    private class AccountComboBox extends JComboBox<BrokerAccount> implements ActionListener {
        private BrokerAccount selectedAccount;
        
        private AccountComboBox() {
            super();
            // Interactive Brokers accounts show only their code; others show "label - code".
            setRenderer(new ComboItemRenderer<>((BrokerAccount value) -> {
                if(BrokerRepository.getInstance().getBroker() instanceof IbBroker) {
                    return value.getCode();
                } else {
                    return value.getLabel() + " - " + value.getCode();
                }
            }));
            addActionListener(this);
        }
        
        private void setAccounts(List<BrokerAccount> accounts) {
            // Replaces the whole model, so any previous selection is dropped.
            setModel(new DefaultComboBoxModel<>(accounts.toArray(new BrokerAccount[] {})));
        }
        
        private void selectAccount(BrokerAccount account) {
            int index = indexOfAccount(account);
            if(index >= 0) {
                setSelectedIndex(index);
            } else {
                setSelectedItem(null);
                // Needs a non-null account, since its code goes into the warning.
                logger.warning("Compte Broker inconnu dela liste des comptes présents " + account.getCode()); //$NON-NLS-1$
            }
        }
        
        @Override
        public void actionPerformed(ActionEvent event) {
            BrokerAccount account = (BrokerAccount)((AccountComboBox)event.getSource()).getSelectedItem();
            // Fires for user and programmatic selection alike, keeping selectedAccount in step
            // with the combo.
            if(account != selectedAccount) {
                selectedAccount = account;
            } 
            
        }

        /**
         * A match needs equal non-null id and code; as a side effect selectedAccount becomes the
         * match, or null when the result is -1.
         */
        private int indexOfAccount(BrokerAccount account) {
            for(int i=0; i< getModel().getSize(); i++) {
                BrokerAccount item = getModel().getElementAt(i);
                if(item.getId() != null && item.getId().equals(account.getId()) && item.getCode() != null && item.getCode().equals(account.getCode())) {
                    selectedAccount = item;
                    return i;
                }
            }
            selectedAccount = null;
            return -1;
        }
    }
}
