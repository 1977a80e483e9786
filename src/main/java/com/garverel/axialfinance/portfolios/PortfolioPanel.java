/*
 * Swing panel that shows one investment portfolio picked in a combo: a top strip with the selector
 * and summary labels, a table of open positions under a stock index, and detail, breakdown and
 * performance tabs. PortfolioOperations loads the portfolio by the combo's name, reloadTable
 * copies its positions into the table model, and the row selection sets selectedPosition, which
 * refreshSelection passes to the stock index, the context menu and the detail tab. The constructor
 * subscribes the panel to portfolio, download and streaming buses, so notifications also reload
 * it. reload must run first to fill the combo and attach its listener.
 */
package com.garverel.axialfinance.portfolios;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockLevelListener;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ColorPalette;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.downloads.DownloadEventBus;
import com.garverel.axialfinance.downloads.StockLoadCallback;
import com.garverel.axialfinance.graphiques.StreamingDispatcher;
import com.garverel.axialfinance.graphiques.commons.ResSup;
import com.garverel.axialfinance.persistence.CurrencyDao;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.portfolios.commons.FeeSchedule;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.axialfinance.portfolios.commons.PortfolioObserver;
import com.garverel.axialfinance.portfolios.commons.PortfolioOperation;
import com.garverel.axialfinance.portfolios.commons.Position2;
import com.garverel.axialfinance.portfolios.commons.TieredCommission;
import com.garverel.broker.BrokerAccount;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.broker.portfolio.PositionType;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.column.Column2;
import com.garverel.commun.ui.column.DataTable;
import com.garverel.commun.ui.column.DataTableModel;
import com.garverel.commun.ui.listeners.ContextMenuMouseListener;
import com.garverel.commun.ui.renderer.SignedNumberRenderer;
import com.garverel.commun.ui.renderer.StockNumberRenderer;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.StreamingEvent;
import com.garverel.streaming.StreamingListener;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.text.Collator;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTabbedPane;
import javax.swing.ListSelectionModel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.table.TableCellRenderer;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

//** ======================================================================================
public class PortfolioPanel extends JPanel implements ActionListener, PortfolioObserver, StockLevelListener, StockLoadCallback, StreamingListener
{
 /**
  * Preferences configuration; through it the panel persists the selected tab ("ongletsecptf"), the
  * combo index ("portofolio") and the column layout, and reads the "liquidptf" switch for
  * streaming updates.
  */
 private Configuration configuration = PreferencesStore.getInstance().getDataConfiguration();
 // cotation de la table
 private StockIndex stockIndex;
 // portefeuille courant
 private Portfolio portfolio;
 // actifs du portefeuille
 private List<Position2> positions = new ArrayList<Position2>();
 // actif sélectionné
 private Position2 selectedPosition;
 
 // les composants
 private JTabbedPane tabs;
 /**
  * The table may sort or reorder its view, so view row indexes are converted to model indexes
  * before they index the positions list.
  */
 private DataTable<Position2> table;
 /**
  * Its rows are set from the positions list each time reloadTable runs; the column getters read
  * each Position2 live, so a repaint alone shows new values.
  */
 private DataTableModel<Position2> tableModel;
 private JComboBox<String> portfolioCombo;
 private PositionDetailPanel situationPanel;
 private PortfolioBreakdownPanel breakdownPanel;
 private PortfolioPerformancePanel performancePanel;
 /**
  * Built once and emptied and refilled by rebuild on every selection change, so its items always
  * match selectedPosition.
  */
 private PositionPopup positionMenu;
 private JPanel statusPanel;
 private JPanel tablePanel;
 private JLabel valuationLabel = new JLabel();           // valeur du portefeuille
 private JLabel stockQtyLabel = new JLabel();            // nombre de value dans le portefeuille
 private JLabel availCashLabel = new JLabel();           // montant de liquidité disponible
 private JLabel openProfitLabel = new JLabel();          // les profit latent
 private JLabel closeProfitLabel = new JLabel();         // les profits réalisés
 private JLabel orderAmountLabel = new JLabel();
 /**
  * Replaced at the end of every reload through loadTaxSettings, or from outside through
  * setCommission.
  */
 private TieredCommission commission;

 // les services
 private Logger logger = Logger.getLogger(this.getClass().getName());
 
//** ======================================================================================

 @SuppressWarnings("unchecked")
//** ======================================================================================
 public PortfolioPanel()
 {
  // Builds the components in order: selector, status labels, tabs, the position table with its
  // listeners, the context menu, then the layout, and finally subscribes to the event buses.
  super();

  // création de la liste des portefeuilles
  portfolioCombo = new JComboBox<>();
  // The combo and the edit button both report to actionPerformed, which tells them apart by this
  // command against "editPf"; the combo listener itself is attached only by reload.
  portfolioCombo.setActionCommand("comboPf");
  portfolioCombo.setMaximumRowCount(24);
  // A fixed prototype gives the combo a width that does not depend on the length of the portfolio
  // names.
  portfolioCombo.setPrototypeDisplayValue("XXXXXXXXXXXXXXX");

  // sélecteur de portofolio
  JPanel comboPanel = new JPanel(new MigLayout("fill, ins 0 5 0 5"));
  comboPanel.setBorder(BorderFactory.createTitledBorder(Messages.getLocalizedString("lib.portofselect")));
  JButton editButton = new JButton(Icons.mailIcon.getIcon());
  editButton.setPreferredSize(new Dimension(23, 22));
  editButton.setMargin(new Insets(0,0,0,0));
  editButton.setActionCommand("editPf");
  editButton.setToolTipText(Messages.getLocalizedString("tip.addelportef"));
  editButton.addActionListener(this);
  comboPanel.add(portfolioCombo, "push, growx");
  comboPanel.add(editButton);

  // évaluation à jour du portefeuille selectionné
  statusPanel = new JPanel(new MigLayout("wrap 6, center, ins 0", "[right][right]3u[right][right]3u[right][right]"));
  CurrencyDao currencyDao = new CurrencyDao();
  // The currency in the title is read once here; refreshCurrency rebuilds the border when the
  // reference currency changes.
  statusPanel.setBorder(BorderFactory.createTitledBorder(Messages.format("lib.statusptf", currencyDao.getCurrency())));
  statusPanel.add(new JLabel(Messages.getLocalizedString("lib.stockqty") +" : "));
  statusPanel.add(stockQtyLabel);
  statusPanel.add(new JLabel(Messages.getLocalizedString("lib.closeprofit") +" : "));
  statusPanel.add(closeProfitLabel);
  statusPanel.add(new JLabel(Messages.getLocalizedString("lib.availcash") +" " +": "));
  statusPanel.add(availCashLabel);
  statusPanel.add(new JLabel(Messages.getLocalizedString("word.valuation") +" " +": "));
  statusPanel.add(valuationLabel);
  statusPanel.add(new JLabel(Messages.getLocalizedString("lib.openprofit") +" : "));
  statusPanel.add(openProfitLabel);
  statusPanel.add(new JLabel(Messages.getLocalizedString("lib.orderamount") +" " +": "));
  statusPanel.add(orderAmountLabel);

  // la tableau des onglets
  this.tabs = new JTabbedPane();
  this.situationPanel = new PositionDetailPanel();
  this.tabs.addTab(Messages.getLocalizedString("word.situation"), situationPanel);
  this.breakdownPanel = new PortfolioBreakdownPanel();
  this.tabs.addTab(Messages.getLocalizedString("word.breakdown"), breakdownPanel);
  this.performancePanel = new PortfolioPerformancePanel(); 
  this.tabs.addTab(Messages.getLocalizedString("word.perfom"), performancePanel);
  // Saves the tab index on every change; index 1 is the breakdown tab, whose content is recomputed
  // each time it is shown.
  this.tabs.addChangeListener((ChangeEvent ev) -> 
  {
   configuration.setProperty("ongletsecptf", this.tabs.getSelectedIndex());
   if (this.tabs.getSelectedIndex() == 1) { this.breakdownPanel.onGroupingChanged(); }
  });
  // The listener is already attached, so restoring a saved index other than 0 fires it, rewrites
  // the same value and refreshes the breakdown when the index is 1; JTabbedPane throws if the
  // stored index is not 0, 1 or 2.
  this.tabs.setSelectedIndex(configuration.getInt("ongletsecptf", 0));

  // la table des titres du portefeuille
  TableCellRenderer priceRenderer = StockNumberRenderer.create(rowIndex -> tableModel.getRows().get(rowIndex).getStock());
  // Nine columns; kind 3 positions show the SRD settlement label and every other kind the CPT
  // label, quantity is cut to an int, and the total column's title is a supplier, so it reflects
  // the currency current when the title is read.
  tableModel = new DataTableModel<>(
    new Column2<Position2>().setIdentifier("nom").setLocalizedTitle("word.stocks").setWidth(100).setAlignment(JLabel.LEFT)
                      .setValueGetter((Position2 p) -> p.getStock().getName())
                      .setComparator(Collator.getInstance()),
    new Column2<Position2>().setIdentifier("reglement").setLocalizedTitle("word.reglement").setWidth(30).setAlignment(JLabel.CENTER)
                      .setValueGetter((Position2 p) -> p.getKind() == 3 ? PositionType.SRD.getLabel() : PositionType.CPT.getLabel()),
    new Column2<Position2>().setIdentifier("quantite").setLocalizedTitle("word.qty").setWidth(20).setColumnClass(Integer.class).setAlignment(JLabel.CENTER)
                      .setValueGetter((Position2 p) -> (int)p.computeQuantity()),
    new Column2<Position2>().setIdentifier("cours").setLocalizedTitle("word.last").setWidth(35).setColumnClass(Double.class).setAlignment(JLabel.CENTER)
                      .setValueGetter((Position2 p) -> p.getLastPrice())
                      .setRenderer(priceRenderer),
    new Column2<Position2>().setIdentifier("pru").setLocalizedTitle("lib.abr.pru").setWidth(35).setColumnClass(Double.class).setAlignment(JLabel.RIGHT)
                      .setValueGetter((Position2 p) -> p.computeAverageCost())
                      .setRenderer(priceRenderer),
    new Column2<Position2>().setIdentifier("devise").setLocalizedTitle("word.currency").setWidth(20).setAlignment(JLabel.CENTER)
                      .setValueGetter((Position2 p) -> p.getStock().getDevise()),
    new Column2<Position2>().setIdentifier("total").setTitle(() -> Messages.getLocalizedString("word.total") +" (" +new CurrencyDao().getCurrency() +")").setWidth(55).setColumnClass(Double.class)
                      .setValueGetter((Position2 p) -> p.computeMarketValue())
                      .setFormatter(PriceFormats.getTwoDecimals()),
    new Column2<Position2>().setIdentifier("pv").setLocalizedTitle("lib.openprofit").setWidth(45).setColumnClass(Double.class)
                      .setValueGetter((Position2 p) -> p.computeUnrealizedGain())
                      .setRenderer(SignedNumberRenderer.create(PriceFormats.getTwoDecimals())),
    new Column2<Position2>().setIdentifier("pvpct").setLocalizedTitle("lib.pc.op.profit").setWidth(20).setColumnClass(Double.class)
                      .setValueGetter((Position2 p) -> p.computeReturnRatio())
                      .setRenderer(SignedNumberRenderer.create(PriceFormats.getPercentTwoDecimals()))
  );
  
  table = new DataTable<>(tableModel);
  table.setRowHeight(18);
  table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
  table.getTableHeader().setReorderingAllowed(true);
  // Restores the saved column configuration; the listener on the next line stores every later
  // change under the same key, so the layout survives restarts.
  table.applyColumnConfig(configuration.getString("ptfmngt.positions.table.columns"));
  table.addConfigurationListener(ev -> configuration.setProperty("ptfmngt.positions.table.columns", ev.getNewValue()));
  table.getSelectionModel().addListSelectionListener(ev ->
  {
   // Intermediate events of a drag are ignored; only the final one updates the selection.
   if (ev.getValueIsAdjusting() == false)
   {
    ListSelectionModel rsm = (ListSelectionModel)ev.getSource();
    // An empty selection leaves selectedPosition unchanged, so selectRow can clear the visible
    // highlight without losing the chosen position.
    if (!rsm.isSelectionEmpty())
    {
     int idx = rsm.getMinSelectionIndex();
     // The view index is mapped to the model index so that positions, which backs the model,
     // returns the clicked row's position after a sort.
     idx = table.convertRowIndexToModel(idx);
     selectedPosition = positions.get(idx);
     refreshSelection();
    }
   }
  });
  // The popup opens only once some position is selected; the row under the pointer is selected
  // first, which runs the selection listener and rebuilds the menu for that row before it is
  // shown, 20 pixels above the click.
  this.table.addMouseListener(new ContextMenuMouseListener((MouseEvent ev) ->
  {
   if (this.selectedPosition != null)
   {
    int row = table.rowAtPoint(ev.getPoint());
    table.changeSelection(row, row, false, false);
    positionMenu.show(ev.getComponent(), ev.getX(), ev.getY()-20);
   }
  }));

  // Created after the mouse listener refers to it, which works because that listener runs only on
  // a click; selectedPosition is still null here, so the items carry no stock name until rebuild.
  this.positionMenu = new PositionPopup();
  
  tablePanel = new JPanel(new BorderLayout());
  tablePanel.add(new JScrollPane(table));
  JPanel topPanel = new JPanel(new MigLayout("ins 2"));
  topPanel.add(comboPanel, "grow");
  topPanel.add(statusPanel, "grow, push");
  // StockIndex receives this panel so it can read the current selection when refreshSelection
  // calls its refresh.
  this.stockIndex = new StockIndex(this);
  JPanel tpp = new JPanel(new BorderLayout());
  tpp.add(stockIndex, BorderLayout.NORTH);
  tpp.add(tablePanel, BorderLayout.CENTER);
  // Two equal columns: the top strip spans both, the index and table take the left half and the
  // tabs the right.
  setLayout(new MigLayout("fill, wrap 2, ins 5", "[50%][50%]"));
  add(topPanel, "grow, span 2, shrink");
  add(tpp, "grow, pushy");
  add(tabs, "grow");

      // abonnements aux évenements
  PortfolioEventBus.getInstance().addListener(this); // notification des opérations sur les portefeuille
  // From here on this panel receives download completions through onStocksLoaded and streaming
  // ticks through processEvent, besides portfolio notifications through both notify methods.
  DownloadEventBus.getInstance().addListener(this); // notification des téléchargements de stocks
  StreamingDispatcher.getInstance().addEventListener(this); // notification des streamings de stocks
 }

//** ======================================================================================
 // accesseurs
 public Position2 getSelectedPosition() { return selectedPosition; }
 public Portfolio getPortfolio() { return portfolio; }
 public List<Position2> getPositions() { return positions; }
 public PositionDetailPanel getSituationPanel() { return situationPanel; }
 public PortfolioPerformancePanel getPerformancePanel() { return performancePanel; }
 /**
  * Delegates to the stock index, which owns the order book frame.
  */
 public OrderBookFrame getOrderBookFrame() { return stockIndex.getOrderBook(); }
 // barème de courtage du portefeuille, null s'il n'en applique pas
 public FeeSchedule getBrokerFees() { return portfolio.isTypeFeesOn() ? new BrokerFeesStore().load(portfolio.getRefBrokerFees()) : null; }
 /**
  * Holds whatever reload, loadTaxSettings or setCommission last stored; null until one of them
  * runs.
  */
 public TieredCommission getCommission() { return commission; }
 public void setCommission(TieredCommission commission) { this.commission = commission; }

//** ======================================================================================

 public void loadTaxSettings() { this.commission = new TaxSettingsStore().load(); }

//** ======================================================================================
 // mise à jour des informations du portefeuille au changement de portefeuille sélectionné
//** ======================================================================================
 public void reload(boolean disconnected)
 {
  // chargement de la liste des portefeuilles
  List portolist = PortfolioDao.getInstance().findByType(BrokerAccount.TYPE_INVEST);
  // Only portfolios of the investment account type are listed, by name, in the order
  // PortfolioOperations returns them.
  DefaultComboBoxModel<String> cmodel = new DefaultComboBoxModel<>(PortfolioOperations.getInstance().getPortfolioNames(portolist));
  portfolioCombo.setModel(cmodel);
  try
  {
   // on sélectionne le portefeuille défini dans les préférences et on charge les stocks
   int oldPortofolio = PreferencesStore.getInstance().getDataConfiguration().getInt("portofolio", 0);
   // The saved index is applied before the combo listener is attached, so this selection starts no
   // background load; a saved index of 3 with only two portfolios falls back to index 0.
   if (oldPortofolio < cmodel.getSize()) portfolioCombo.setSelectedIndex(oldPortofolio);
   // sinon le premier si besoin
   else if (cmodel.getSize() > 0) portfolioCombo.setSelectedIndex(0);

   // chargement du portefeuille sélectionné
   String name = (String)portfolioCombo.getSelectedItem();
   // With an empty combo the name is null; whatever the load then does or throws is caught and
   // logged, and portfolio keeps its previous value.
   portfolio = PortfolioOperations.getInstance().loadPortfolioByName(name, Position2.defaultSortMode);
  }
  catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
  // rattachement de l'action lors du changement du portofolio sélectionné
  portfolioCombo.addActionListener(this);

  // affiche les infos pour le portofolio sélectionné
  try
  {
   // When no portfolio could be loaded the table and summary stay as they were, but the
   // performance panel and tax settings below are still refreshed.
   if (portfolio != null)
   {
    // The table is filled first so that positions and selectedPosition are current before the
    // summary and breakdown use them.
    reloadTable();
    // recalcul de la liquidité disponible
    portfolio.setCash(PortfolioOperations.getInstance().getRealizedGains(portfolio));
    // recalcul du résultat réalisé
    portfolio.setClosedProfit(PortfolioOperations.getInstance().getPositionsMarketValue(portfolio));
    // affichage des informations synthétiques sur le portefeuille
    refreshSummary();
    // répartition du portefeuille
    breakdownPanel.onGroupingChanged();
   }
  }
  catch (Exception ex) { logger.log(Level.SEVERE, "synthesePortofolioSelected == null à l'initialisation", ex); }
  // analyse de la performance du portefeuille
  performancePanel.refreshAll();
  
  // Runs last, after any load failure has been caught, so commission is set even when no portfolio
  // is shown.
  loadTaxSettings();
 }

//** ======================================================================================
 // action lors du changement de portofolio effectué par l'utilisateur
//** ======================================================================================
 @Override
//** ======================================================================================
 public void actionPerformed(ActionEvent ev)
 {
  if (ev.getActionCommand().equals("comboPf"))
  {
   // The portfolio is loaded off the event thread so the UI stays responsive, and only the display
   // refresh is posted back with invokeLater. The combo is read and the field is written on the
   // event thread only.
   final int selectedIndex = portfolioCombo.getSelectedIndex();
   // Index and name are read here, on the event thread, and captured by the worker so it never
   // touches the combo.
   final String name = (String)portfolioCombo.getSelectedItem();
   // A new thread is started for each combo action; the lambda does the load and recalculations,
   // and only the display refresh goes back through invokeLater.
   new Thread(() ->
   {
    // The index is stored before loading, so the choice is remembered even if the load below
    // throws, and stored again after it succeeds.
    configuration.setProperty("portofolio", selectedIndex);
    try
    {
     // chargement complet du portefeuille
     final Portfolio loaded = PortfolioOperations.getInstance().loadPortfolioByName(name, Position2.defaultSortMode);
     // recalcul de la liquidité disponible
     loaded.setCash(PortfolioOperations.getInstance().getRealizedGains(loaded));
     // recalcul du résultat réalisé
     loaded.setClosedProfit(PortfolioOperations.getInstance().getPositionsMarketValue(loaded));
     // mémorisation du portefeuille sélectionné
     configuration.setProperty("portofolio", selectedIndex);
     // If the load throws, this block never runs: portfolio keeps the previous portfolio while the
     // combo already shows the new name.
     SwingUtilities.invokeLater(() ->
     {
      portfolio = loaded;
      // affichage des informations du portefeuille et curseur en haut
      refreshAll();
      // Called after refreshAll, so the performance panel works on the newly loaded portfolio.
      performancePanel.updateSinceDate();
      // analyse de la performance du portefeuille
      performancePanel.resetChart();
     });
    }
    catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
   }).start();
  }
  // démarrage du dialogue d'édition des portefeuilles
  else if (ev.getActionCommand().equals("editPf")) { new PortfolioManagerDialog().show(); }
 }

//** ======================================================================================
 // traitement des notifications de portefeuille
//** ======================================================================================
 @Override
//** ======================================================================================
 public void notify(Portfolio2 ptf, String property, Object ob)
 {
  // Notifications about any other portfolio are ignored by comparing ids; nothing happens either
  // before a portfolio is loaded.
  if ((this.portfolio != null) && (this.portfolio.getId() == ptf.getId()))
  {
   // A simulated price changes no stored data; since the column getters read each position live, a
   // repaint shows the simulated values.
   if ("simul".equals(property)) // on vient de simuler la modification du prix
   {
    table.repaint();
   }
   else if ("position".equals(property)) // on vient de modifier une position, donc rechargement possible depuis la base
   {
    // modification d'une position on recharge le tout
    String name = (String)portfolioCombo.getSelectedItem();
    // Reloads by the name in the combo and redoes cash, closed profit and the full display, on
    // whatever thread sent the notification.
    this.portfolio = PortfolioOperations.getInstance().loadPortfolioByName(name, Position2.defaultSortMode);
    // recalcul de la liquidité disponible
    this.portfolio.setCash(PortfolioOperations.getInstance().getRealizedGains(this.portfolio));
    // recalcul du résultat réalisé
    this.portfolio.setClosedProfit(PortfolioOperations.getInstance().getPositionsMarketValue(this.portfolio));
    // affichage des informations du portefeuille et curseur en haut
    refreshAll();
   }
   else if ("treso".equals(property)) // on vient de modifier la liquidité disponible dans le portefeuille
   {
    // affichage des informations synthétiques sur le portefeuille
    refreshSummary();
    // répartition du portefeuille
    breakdownPanel.onGroupingChanged();
   }
  }
 }
//** ======================================================================================
 // traitement des notifications de modification de la liste des portefeuilles
//** ======================================================================================
 @Override
//** ======================================================================================
 public void notify(Object ob)
 {
  // Runs when the list of portfolios changes; a DefaultComboBoxModel built from an array selects
  // its first item, so the first portfolio is loaded here, not the index saved in the preferences.
  List portolist = PortfolioDao.getInstance().findByType(BrokerAccount.TYPE_INVEST);
  DefaultComboBoxModel<String> cmodel = new DefaultComboBoxModel<>(PortfolioOperations.getInstance().getPortfolioNames(portolist));
  portfolioCombo.setModel(cmodel);
  try
  {
   // chargement du portefeuille sélectionné
   String name = (String)portfolioCombo.getSelectedItem();
   // With no portfolio left the name is null; whatever the load does or throws is caught and
   // logged.
   portfolio = PortfolioOperations.getInstance().loadPortfolioByName(name, Position2.defaultSortMode);
   // recalcul de la liquidité disponible
   portfolio.setCash(PortfolioOperations.getInstance().getRealizedGains(portfolio));
   // recalcul du résultat réalisé
   portfolio.setClosedProfit(PortfolioOperations.getInstance().getPositionsMarketValue(portfolio));
   // affichage des informations du portefeuille et curseur en haut
   refreshAll();
   // Called after refreshAll, like in the combo path, so the since-date and chart follow the
   // portfolio just loaded.
   performancePanel.updateSinceDate();
   // analyse de la performance du portefeuille
   performancePanel.resetChart();
  }
  catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
 }

//** ======================================================================================
 // affichage de toutes les infos du portefeuille
//** ======================================================================================
 public void refreshAll()
 {
  // Order matters: the table rebuilds positions, selectRow then reads it, and summary and
  // breakdown come after so they see the reloaded portfolio.
  reloadTable();
  // reloadTable already selects row 0 through the table; this call also sets selectedPosition and
  // refreshes the dependent views directly, then clears the highlight.
  selectRow(0);
  refreshSummary();
  breakdownPanel.onGroupingChanged();
 }

//** ======================================================================================
 // affiche les infos pour le portofolio sélectionné
//** ======================================================================================
 public void reloadPortfolio()
 {
  // Needs a loaded portfolio, since its own name is used rather than the combo's; cash and closed
  // profit are not recomputed here, unlike the other reload paths.
  portfolio = PortfolioOperations.getInstance().loadPortfolioByName(portfolio.getNom(), Position2.defaultSortMode);
  refreshAll();
  // After refreshAll, selectedPosition is the first row's position, or null when the portfolio has
  // no positions, in which case the detail panel is left cleared.
  if (selectedPosition != null) { this.situationPanel.setPosition(selectedPosition); }
 }

//** ======================================================================================
 // rechargement de la table des portfolios et positionnement de la première ligne
//** ======================================================================================
 @SuppressWarnings("unchecked")
//** ======================================================================================
 private void reloadTable()
 {
  // Without a portfolio the table keeps its previous rows.
  if (portfolio == null) { return; }
  try
  {
   // Copying into a new list keeps the removal and sort below from changing the portfolio's own
   // list.
   positions = new ArrayList<>(portfolio.getOpenPositions());
   // Positions of kind 1 are never shown in the table.
   positions.removeIf((Position2 p) -> p.getKind() == 1);
   // Sorted by stock name with the locale's collator; a position without a stock compares as an
   // empty name and so sorts first.
   positions.sort((arg0, arg1) ->
   {
    String s1 = arg0.getStock() != null ? arg0.getStock().getName() : "";
    String s2 = arg1.getStock() != null ? arg1.getStock().getName() : "";
    return Collator.getInstance().compare(s1, s2);
   });
   // The model and the positions field hold the same rows in the same order, which is what lets
   // the selection listener index positions with a model index.
   tableModel.setRows(positions);
   tableModel.fireTableDataChanged();

   if (positions.isEmpty() == false)
   {
    // Selecting row 0 fires the selection listener, which sets selectedPosition and runs
    // refreshSelection.
    table.changeSelection(0, 0, false, false);
   }
   else
   {
    // With no rows the labels show zeros, and refreshSelection then passes null on, so the detail
    // panel is reset and rebuild empties the context menu.
    clearDetails();
    selectedPosition = null;
    refreshSelection();
   }
  }
  catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
 }

//** ======================================================================================
 // rafraichissement des cotations et de la table au moment du chargement effectif des stocks
//** ======================================================================================
 @Override
//** ======================================================================================
 public void onStocksLoaded(Object key, final List<Stock> result)
 {
  // The key and the downloaded stocks are not read; any completed download reloads the portfolio
  // currently chosen in the combo.
  try
  {
   String portofolioName = (String)portfolioCombo.getSelectedItem();
   portfolio = PortfolioOperations.getInstance().loadPortfolioByName(portofolioName, Position2.defaultSortMode);
   if (portfolio != null)
   {
    // recalcul de la liquidité disponible
    portfolio.setCash(PortfolioOperations.getInstance().getRealizedGains(portfolio));
    // recalcul du résultat réalisé
    portfolio.setClosedProfit(PortfolioOperations.getInstance().getPositionsMarketValue(portfolio));
    // affichage des informations du portefeuille
    refreshSummary();
    // The summary is drawn before the table here; both read the reloaded portfolio, not the
    // positions list, so the order does not change the values shown.
    reloadTable();
    situationPanel.refreshValues();
    breakdownPanel.onGroupingChanged();
   }
  }
  catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
 }

//** ======================================================================================
 // mise à jour des cotations en streaming des titres présents dans le portefeuille
//** ======================================================================================
 @Override
//** ======================================================================================
 public void processEvent(StreamingEvent ev)
 {
  if ((portfolio != null) && "LastTick!".equals(ev.getTopic()) || "LastPrice".equals(ev.getTopic()))
  {
   // Streaming updates reach the table only when the "liquidptf" preference is true.
   if (PreferencesStore.getInstance().getDataConfiguration().getBoolean("liquidptf", false) == true)
   {
    boolean found = false;
    // Each position holding the ticked stock fires a full table refresh, so a stock held twice
    // refreshes the table twice.
    for (Position2 p : positions)
    {
     if (p.getStock().getId() == ev.getStock().getId()) { found = true;  tableModel.fireTableDataChanged(); }
    }
    // The summary labels are updated only when the ticked stock is the selected one; ticks on
    // other stocks refresh the table rows alone.
    if (found && (selectedPosition.getStock().getId() == ev.getStock().getId()))
    {
     openProfitLabel.setText(PriceFormats.getTwoDecimals().format(portfolio.getOpenProfit()));
     colorLabel(openProfitLabel, portfolio.getOpenProfit());
     valuationLabel.setText(PriceFormats.getTwoDecimals().format(portfolio.getValeurLiquidative()));
     colorLabel(valuationLabel, portfolio.getValeurLiquidative());
     // Order amount is valuation plus cash; for 12000.50 and 800.00 it shows 12800.50 in the
     // positive colour.
     double total = portfolio.getValeurLiquidative()+portfolio.getCash();
     orderAmountLabel.setText(PriceFormats.getTwoDecimals().format(total));
     colorLabel(orderAmountLabel, total);
     situationPanel.refreshQuotes(selectedPosition);
    }
   }
  }
 }

//** ======================================================================================
// actualise tout l'affichage après un changement de devise de référence
//** ======================================================================================
 public void refreshCurrency()
 {
  // Only the status border title and, when a portfolio is loaded, the views are refreshed; the
  // total column reads the currency through its title supplier.
  CurrencyDao currencyDao = new CurrencyDao();
  String currency = currencyDao.getCurrency();
  statusPanel.setBorder(BorderFactory.createTitledBorder(Messages.format("lib.statusptf", currency)));
  if (portfolio != null) { refreshViews(); }
 }
 
//** ======================================================================================
 protected void refreshSelection()
 {
  // Common step after the selection changes: the stock index refreshes, the context menu is
  // rebuilt for the new position and the detail tab shows it, null included.
  stockIndex.refresh();
  positionMenu.rebuild();
  situationPanel.setPosition(selectedPosition);
 }

//** ======================================================================================
 // rafraichissement des affichages
//** ======================================================================================
 public void refreshViews()
 {
  // Unlike refreshAll, nothing is reloaded from the database and no row is chosen beyond the
  // first-row selection reloadTable makes.
  refreshSummary();
  reloadTable();
  situationPanel.refreshValues();
  breakdownPanel.onGroupingChanged();
 }

 
//** ======================================================================================
 // affiche les informations concernant le portefeuille sélectionné
//** ======================================================================================
 public void refreshSummary()
 {
  // Needs a non-null portfolio, which every caller checks or has just loaded; signed values are
  // coloured by colorLabel, while the valuation label keeps the colour it had.
  stockQtyLabel.setText(PriceFormats.getInteger().format(portfolio.getNbOpenPositions()));
  availCashLabel.setText(PriceFormats.getTwoDecimals().format(portfolio.getCash()));
  colorLabel(availCashLabel, portfolio.getCash());
  openProfitLabel.setText(PriceFormats.getTwoDecimals().format(portfolio.getOpenProfit()));
  colorLabel(openProfitLabel, portfolio.getOpenProfit());
  closeProfitLabel.setText(PriceFormats.getTwoDecimals().format(portfolio.getClosedProfit()));
  colorLabel(closeProfitLabel, portfolio.getClosedProfit());
  valuationLabel.setText(PriceFormats.getTwoDecimals().format(portfolio.getValeurLiquidative()));
  // Same sum as in processEvent: valuation plus cash, coloured by its sign.
  double total = portfolio.getValeurLiquidative()+portfolio.getCash();
  orderAmountLabel.setText(PriceFormats.getTwoDecimals().format(total));
  colorLabel(orderAmountLabel, total);
 }
 
//** ======================================================================================
 // affichage du portefeuille vide
//** ======================================================================================
 private void clearDetails()
 {
  // Shows zero in every summary label and resets the detail panel; the valuation label is set to
  // zero but not recoloured.
  stockQtyLabel.setText(PriceFormats.getInteger().format(0L));
  availCashLabel.setText(PriceFormats.getTwoDecimals().format(0L));
  colorLabel(availCashLabel, 0);
  openProfitLabel.setText(PriceFormats.getTwoDecimals().format(0L));
  colorLabel(openProfitLabel, 0);
  closeProfitLabel.setText(PriceFormats.getTwoDecimals().format(0L));
  colorLabel(closeProfitLabel, 0);
  valuationLabel.setText(PriceFormats.getTwoDecimals().format(0L));
  orderAmountLabel.setText(PriceFormats.getTwoDecimals().format(0L));
  colorLabel(orderAmountLabel, 0);
  situationPanel.clearFields();
 }

 /**
  * Level results for a stock are passed unchanged to the detail panel together with the caller's
  * key.
  */
 @Override public void onStockLevel(Stock stock, ResSup levels, Object key)
 {
  situationPanel.refreshStock(stock, levels, key);
 }
//** ======================================================================================
 // couleur du résultat latent du portefeuille
//** ======================================================================================
 private void colorOpenProfit(double v)
 {
  // Same sign rule as colorLabel, fixed to the open profit label.
  if (v > 0) { openProfitLabel.setForeground(ColorPalette.getPositiveText()); }
  else if (v < 0) { openProfitLabel.setForeground(Color.RED); }
  else { openProfitLabel.setForeground(Color.BLACK); }
 }
 
//** ======================================================================================
 // couleur du label selon la valeur si positive ou négative
//** ======================================================================================
 private void colorLabel(JLabel label, double value)
 {
  // Positive values take the palette's positive colour, negative ones red and exactly zero black;
  // -0.01 shows red, 0.0 black.
  if (value > 0)
  {
   label.setForeground(ColorPalette.getPositiveText());
  }
  else if (value < 0)
  {
   label.setForeground(Color.RED);
  }
  else
  {
   label.setForeground(Color.BLACK);
  }
 }

//** ======================================================================================
// choisit la ligne à sélectionner
//** ======================================================================================
 private void selectRow(int i)
 {
  // An index past the end falls back to row 0: asking for row 5 with three positions selects the
  // first row.
  if (positions.isEmpty() == false)
  {
   int realPosition = i;           // conserve la position
   if (positions.size() <= i) { realPosition = 0; } // retourne en 0 s'il le faut
   table.changeSelection(realPosition, 0, false, false);
   // The position is taken from the list by the same index, then pushed to the dependent views
   // before the highlight is cleared.
   selectedPosition = positions.get(realPosition);       // récupère l'objet sélectionné
   refreshSelection();             // action liée à la sélection
   // The selection listener ignores an empty selection, so selectedPosition and the detail panel
   // keep this row's position.
   table.clearSelection();         // libère la sélection
  }
  else { situationPanel.clearFields(); }
 }

//** ======================================================================================
 private class StockPopup extends JPopupMenu
 {
  /**
   * Menu content is fixed from the position selected when it is built; with none it stays empty.
   */
  public StockPopup()
  {
   super();
   if (selectedPosition == null) { return; }
   
   Stock stock = selectedPosition.getStock();
   int exchange = stock.getExchange().getId();
   // A stock counts as primary when its exchange id is 1 and its segment type is ACT; that choice
   // picks between the liquidation and the buy entry below.
   boolean primary = ((exchange == 1) && SegmentType.ACT.equals(stock.getSegment().getType()));
   
   // Labelled through operation code 7 for this stock; the handler reads selectedPosition when
   // clicked, which may differ from the stock named in the label.
   JMenuItem stoplossItem = new JMenuItem(PortfolioOperation.getOperationLabel(7, stock)+" "+stock.getName());
   add(stoplossItem);
   stoplossItem.addActionListener((ActionEvent e) ->
   {
    try
    {
     StockOrderDialog stockDialog = new StockOrderDialog(PortfolioOperation.SELL_SHORT);
     stockDialog.loadStock(selectedPosition.getStock());
     stockDialog.show();
    }
    catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
   });

   addSeparator();
   
   // *** les actions sur une action *** *
   if (primary)
   {
    JMenuItem liquidItem = new JMenuItem(Messages.getLocalizedString("lib.liqShortPos")+" "+stock.getName());
    liquidItem.setToolTipText(Messages.getLocalizedString("tip.sitposit6"));
    add(liquidItem);
    liquidItem.addActionListener((ActionEvent e) ->
    {
     try { new PositionAdjustDialog(selectedPosition).show(); }
     catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
    });
   }
   else
   {
    JMenuItem stockBuyItem = new JMenuItem(Messages.getLocalizedString("verb.buy")+" "+stock.getName());
    add(stockBuyItem);
    stockBuyItem.addActionListener((ActionEvent e) ->
    {
     try
     {
      PositionOrderDialog2 buyOrderDialog = new PositionOrderDialog2(PortfolioOperation.BUY_SHORT);
      buyOrderDialog.bindPosition(selectedPosition);
      buyOrderDialog.show();
     }
     catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
    });
   }
  }
 }
//** ======================================================================================
 private class PositionPopup extends JPopupMenu
 {
  // les sous menu
  private JMenuItem buyItem;
  private JMenuItem sellItem;
  private JMenuItem liquidateItem;
  private JMenuItem dividendsItem;
  private JMenuItem freeSharesItem;
  private JMenuItem notebookItem;
  
  /**
   * Items are created once; each handler reads selectedPosition when clicked, not when built, so
   * they act on whatever row is selected then.
   */
  public PositionPopup()
  {
   super();
   // The name stays empty when nothing is selected at construction; rebuild sets every label that
   // depends on the stock.
   String position = "";
   if (selectedPosition != null) { position = selectedPosition.getStock().getName(); }

   buyItem = new JMenuItem(Messages.getLocalizedString("verb.buy")+" "+position);
   buyItem.addActionListener((ActionEvent e) ->
   {
    try
    {
     int mode = PortfolioOperation.BUY_CASH;
     // Positions of kind 3 open the order dialog for BUY_LONG; every other kind for BUY_CASH.
     if (selectedPosition.getKind() == 3) { mode = PortfolioOperation.BUY_LONG; }
     TradeOrderDialog2 srdOrderDialog = new TradeOrderDialog2(mode);
     srdOrderDialog.setPosition(selectedPosition);
     srdOrderDialog.show();
    }
    catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
   });

   sellItem = new JMenuItem(Messages.getLocalizedString("verb.sell")+" "+position);
   sellItem.addActionListener((ActionEvent e) ->
   {
    try
    {
     SellOrderDialog tradeDialog = new SellOrderDialog(PortfolioOperation.SELL_CASH);
     tradeDialog.bindPosition(selectedPosition);
     tradeDialog.show();
    }
    catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
   });
   
   // *** les actions sur une position *** *
   liquidateItem = new JMenuItem(Messages.getLocalizedString("lib.liqLongPos")+" "+position);
   liquidateItem.setToolTipText(Messages.getLocalizedString("tip.sitposit2"));
   liquidateItem.addActionListener((ActionEvent e) ->
   {
    // Handlers that open dialogs catch and log any exception, so a failing dialog leaves the menu
    // and panel usable.
    try { new TradeOrderPanel(selectedPosition).show(); }
    catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
   });
   
   dividendsItem = new JMenuItem(Messages.getLocalizedString("word.dividends")+" "+position);
   dividendsItem.setToolTipText(Messages.getLocalizedString("tip.sitposit4"));
   dividendsItem.addActionListener((ActionEvent e) ->
   {
    try
    {
     // The dialog receives the panel's current portfolio and the clicked position.
     DividendEntryDialog entryDialog = new DividendEntryDialog(ContexteBourse.getPlatform(), portfolio);
     entryDialog.setHolding(selectedPosition);
     entryDialog.show();
    }
    catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
   });
   
   freeSharesItem = new JMenuItem(Messages.getLocalizedString("lib.freeshares")+" "+position);
   freeSharesItem.setToolTipText(Messages.getLocalizedString("tip.sitposit5"));
   freeSharesItem.addActionListener((ActionEvent e) ->
   {
    try
    {
     BuyOrderDialog buyDialog = new BuyOrderDialog(portfolio);
     buyDialog.setPosition(selectedPosition);
     buyDialog.show();
    }
    catch (Exception ex) { logger.log(Level.SEVERE, ex.getMessage(), ex); }
   });

   notebookItem = new JMenuItem(Messages.getLocalizedString("lib.notebook")+"...");
   notebookItem.setMnemonic(KeyEvent.VK_N);
   notebookItem.addActionListener((ActionEvent ev) ->
   {
    if (selectedPosition != null)
    {
     // A null comment is replaced with an empty string before the notebook dialog opens on the
     // position.
     if (selectedPosition.getComment() == null) { selectedPosition.setComment(""); }
     NotebookDialog notebook = new NotebookDialog(selectedPosition);
     notebook.setVisible(true);
    }
   });
  }

  // reconstruction du menu selon la position sélectionnée
  public void rebuild()
  {
   // All items are removed and the applicable ones added again, so each call yields a menu for the
   // current position only; with no selection it stays empty.
   this.removeAll();
   if (selectedPosition == null) { return; }

   Stock stock = selectedPosition.getStock();
   int exchange = stock.getExchange().getId();
   // Same primary test as StockPopup; here it only decides whether the liquidation entry is
   // offered.
   boolean primary = ((exchange == 1) && SegmentType.ACT.equals(stock.getSegment().getType()));
   
   // les ventes / achat sont reconstruites
   if (selectedPosition.getKind() == 2)
   {
    buyItem.setText(PortfolioOperation.getOperationLabel(1, stock)+" "+stock.getName());
    add(buyItem);
    sellItem.setText(PortfolioOperation.getOperationLabel(2, stock)+" "+stock.getName());
    add(sellItem);
   }
   else if (selectedPosition.getKind() == 3)
   {
    buyItem.setText(PortfolioOperation.getOperationLabel(3, stock)+" "+stock.getName());
    add(buyItem);
    sellItem.setText(PortfolioOperation.getOperationLabel(4, stock)+" "+stock.getName());
    add(sellItem);
    if (primary)
    {
     addSeparator();
     add(liquidateItem);
    }
   }
   
   // Dividends, free shares and notebook are added for every selected position, whatever its kind.
   addSeparator();
   // *** les actions sur une action *** *
   dividendsItem.setText(Messages.getLocalizedString("word.dividends")+" "+stock.getName());
   add(dividendsItem);
   freeSharesItem.setText(Messages.getLocalizedString("lib.freeshares")+" "+stock.getName());
   add(freeSharesItem);
   addSeparator();
   add(notebookItem);
  }
 }
}
