package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.ExchangeComboBox2;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.MarketComboBox;
import com.garverel.axialfinance.commons.display.SectorComboBox;
import com.garverel.axialfinance.commons.display.SegmentComboBox;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Secteur;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Locale;

import javax.swing.BorderFactory;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import org.apache.commons.configuration.Configuration;

/**
 * La combo de sï¿½lection du segment de valeurs positionnï¿½ sur un panel
 * 
 */
public class StockFilterPanel extends JPanel implements ActionListener {
  // Les combos
  protected ExchangeComboBox2 exchangeCombo;
  protected MarketComboBox segmentCombo;
  private SectorComboBox sectorCombo;
  protected SegmentComboBox derivGroupCombo;
  protected StockSelection stocksModel;
  protected JLabel iconLabel;
  
  /** L'identifiant de l'ï¿½vï¿½nement sï¿½lection de places */
  public static final String EXCHANGE_SELECTED          = "exchangeSelected";
  /** L'identifiant de l'ï¿½vï¿½nement sï¿½lection de segment */
  public static final String MARKET_SELECTED            = "marketSelected";
  public static final String SECTEUR_SELECTED           = "secteurSelected";
  public static final String DERIV_GROUP_SELECTED       = "derivgroupSelected";
  public static final String FILTER_CHANGED             = "filterChanged";
  
  /** Supprime ou non les ï¿½vï¿½nements */
  private boolean suppressEvents = true;
  
  /** configuration */
  protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();

  /**
   * Constructeur vide
   */
  public StockFilterPanel() {}
  
  /**
   * Crï¿½e le panneau avec les combos
   */
  public StockFilterPanel(StockSelection stocksModel) {
    // The no-argument constructor leaves all combos null, so only this constructor gives a usable
    // panel.
    this.stocksModel = stocksModel;
    setOpaque(false);
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    
    // Crï¿½e les composants
    iconLabel = new JLabel();
    iconLabel.setHorizontalAlignment(SwingConstants.CENTER);
    iconLabel.setVerticalAlignment(SwingConstants.CENTER);
    // les places
    exchangeCombo = new ExchangeComboBox2();
    exchangeCombo.setName("places");
    exchangeCombo.setMaximumRowCount(36);
    exchangeCombo.setActionCommand("exchanges");
    
    // les segments 
    segmentCombo = new MarketComboBox();
    segmentCombo.setMaximumRowCount(48);
    segmentCombo.setActionCommand("segments");
    
    // la combo des sï¿½cteurs 
    sectorCombo = new SectorComboBox(true);
    sectorCombo.setMaximumRowCount(36);
    sectorCombo.setToolTipText(Messages.getLocalizedString("mes.panlisteperso1"));
    sectorCombo.setActionCommand("secteurs");
    
    // la combo des groupes de produits dï¿½rivï¿½s
    derivGroupCombo = new SegmentComboBox();
    derivGroupCombo.setMaximumRowCount(48);
    derivGroupCombo.setActionCommand("derivative.groups");
    
    // force la taille des combos ï¿½ une hauteur ï¿½ 22 pixels
    exchangeCombo.setPreferredSize(new Dimension((int)(exchangeCombo.getPreferredSize().getWidth()), 22));
    segmentCombo.setPreferredSize(new Dimension((int)(segmentCombo.getPreferredSize().getWidth()), 22));
    sectorCombo.setPreferredSize(new Dimension((int)(sectorCombo.getPreferredSize().getWidth()), 22));
    derivGroupCombo.setPreferredSize(new Dimension((int)(derivGroupCombo.getPreferredSize().getWidth()), 22));
    
    // Position dans le panel
    setLayout(new GridLayout(3, 1, 0, 5));
    JPanel panelPlace = new JPanel();
    panelPlace.setOpaque(false);
    panelPlace.setLayout(new BorderLayout(5, 0));
    // place icon & place combo
    panelPlace.add(iconLabel, BorderLayout.WEST);
    panelPlace.add(exchangeCombo, BorderLayout.CENTER);
    add(panelPlace);
    
    // segment combo
    add(segmentCombo);
    
    // les combos des groupes de dérivés et des secteurs sont ajoutées dans updateDerivativeVisibility
  }
  
  /**
   * Restitue les sélections des combo boxes
   */
  public void restoreSelections() {
    // restaure le sélecteur de secteur (et applique le secteur au model)
    int defaultSector = 0;
    try {
      defaultSector = config.getInt("stocks.sector", 0);
    } catch (Exception ex) {
      // garde la valeur par défaut
    }
    // The saved value is the combo index saved by actionPerformed under the same key; 0 means no
    // sector.
    if (defaultSector != 0) {
      for (int i = 0; i < sectorCombo.getModel().getSize(); i++) {
        Object elem = sectorCombo.getModel().getElementAt(i);
        if (elem != null 
            && elem instanceof Secteur
            && i == defaultSector) {
          sectorCombo.setSelectedItem(elem);
          break;
        }
      }
    } else {
      // Premier élément de la combo (aucun secteur)
      sectorCombo.setSelectedIndex(0);
    }
    // ajout du listener
    sectorCombo.addActionListener(this);
    // Index 0 is the "no sector" entry, so the model filter is set only for a real sector.
    if (sectorCombo.getSelectedIndex() > 0) {
      stocksModel.setSector((Secteur)sectorCombo.getSelectedItem()); 
    }
    
    // restaure le sélecteur de place (et applique la place au model)
    exchangeCombo.addActionListener(this);
    try {
      // sélection par défaut selon la locale
      int defaultExchange = ExchangeRepository.getInstance().getExchangeForLocale(Locale.getDefault()).getId(); 
      exchangeCombo.selectExchangeById(config.getInt("stocks.exchange", defaultExchange));
    } catch (Exception ex) {
      if (exchangeCombo.getItemCount() > 1)
        exchangeCombo.setSelectedIndex(1); // sï¿½lectionne la premiï¿½re place
    }

    // restore le sï¿½lecteur de segment (et charge les valeurs dont la sï¿½lection par dï¿½faut)
    segmentCombo.addActionListener(this);
    
    // restaure le sélecteur de groupe de dérivés
    derivGroupCombo.addActionListener(this);
    try {
      // Restaure le segment enregistré pour la place
      int defaultDerivState = config.getInt("stocks.segment."+exchangeCombo.getSelectedExchange().getId());
      try {
        segmentCombo.setSelectedIndex(defaultDerivState);
      } catch (Exception ex) {
        // sélectionne le premier item
        if (segmentCombo.getItemCount() > 0) {
          segmentCombo.setSelectedIndex(0);  
        }
      }
    } catch (Exception ex) {
      // si la clé n'est pas trouvée
      if (exchangeCombo.getSelectedExchange().getId() != 43) {
        // sélection du cotation par défaut de la place
        segmentCombo.selectMatching(StockRepository.getInstance().getCountryStockListing(Locale.getDefault()));
      } else {
        // Exchange id 43 uses fixed segment index 2 instead of the locale's default listing.
        segmentCombo.setSelectedIndex(2);
      }
    }
  }
  
  
  /**
   * Action combo
   */
  @Override
  public void actionPerformed(ActionEvent evt) {
    // Met a jour le modele de valeurs en fonction de la place selectionne
    Exchange selectedExchange = exchangeCombo.getSelectedExchange();
    // These lines run for every command; the exchange id is saved only when an exchange is
    // selected, as the branch below also handles a null exchange.
    iconLabel.setIcon(FlagIcons.getFlagIconForExchange(selectedExchange));
    if (selectedExchange != null) {
      config.setProperty("stocks.exchange", selectedExchange.getId());
    }
    stocksModel.setExchange(selectedExchange);
    
    if ("exchanges".equals(evt.getActionCommand())) { // place de cotation
      if (selectedExchange != null) {        
        // Reloading the segments for the new exchange fires "segments" actions, which save the
        // index and refresh the model.
        segmentCombo.loadForExchange(selectedExchange.getId(), true);
      } else {
        // blank combo
        segmentCombo.setModel(new DefaultComboBoxModel<>());
      }
      // nouvelle sï¿½lection du segment par dï¿½faut
      try {
        int sel = config.getInt("stocks.segment."+exchangeCombo.getSelectedExchange().getId(), 0);
        segmentCombo.setSelectedIndex(sel);
      } catch(Exception ex) {
        segmentCombo.setSelectedIndex(0);
      }
      
      firePropertyChange(EXCHANGE_SELECTED, null, selectedExchange);
    } else if ("segments".equals(evt.getActionCommand())) { // segments de cotation
      config.setProperty("stocks.segment."+selectedExchange.getId(), segmentCombo.getSelectedIndex());
      stocksModel.setSource(segmentCombo.getSelectedItem());
      stocksModel.refresh();
      updateDerivativeVisibility();
      firePropertyChange(MARKET_SELECTED, null, segmentCombo.getSelectedItem());
      
    } else if ("secteurs".equals(evt.getActionCommand())) { // secteur choisi
      config.setProperty("stocks.sector", sectorCombo.getSelectedIndex());
      stocksModel.setSector(sectorCombo.getSelectedSector());
      stocksModel.refresh();
      firePropertyChange(SECTEUR_SELECTED, null, sectorCombo.getSelectedSector());
      
    } else if ("derivative.groups".equals(evt.getActionCommand())) { // derivative groups
      // The derivative group index is saved per exchange and per segment, so each pair keeps its
      // own choice.
      config.setProperty("stocks.derivative.groups."+selectedExchange.getId()+"."+((Segment)segmentCombo.getSelectedItem()).getId(), derivGroupCombo.getSelectedIndex());
      stocksModel.setFilter(derivGroupCombo.getSelectedSegment());
      stocksModel.setSource(derivGroupCombo.getSelectedSegment());
      firePropertyChange(DERIV_GROUP_SELECTED, null, derivGroupCombo.getSelectedSegment());
    }
  }
  
  /**
   * Met à jour le widget d'édition du secteur ou du groupe de dérivé
   */
  protected void updateDerivativeVisibility() {
    Object segmentSel = segmentCombo.getSelectedItem();
    // Only derivative segments use the third row; for those, sectors do not apply.
    if ((segmentSel instanceof Segment) && ((Segment)segmentSel).isProduitDerive()) { 
      // Active la combo pour les dérivés
      Segment segment = (Segment)segmentSel;
      derivGroupCombo.setSegment(segment);
      // mise à jour de la combo du filtre de la liste
      if (getComponentCount() == 2) {
        if (StockClassifier.isFutureOrOptionSegment(segmentSel)) {
          // deriv group filter for futures & options
          add(derivGroupCombo); 
        }
      } else if (getComponentCount() > 2) {
        remove(getComponent(2));
        if (StockClassifier.isFutureOrOptionSegment(segmentSel)) {
          // deriv group filter for futures & options
          add(derivGroupCombo);
        }
      }
      int defaultDerivState = config.getInt("stocks.derivative.groups."+exchangeCombo.getSelectedExchange().getId()+"."+((Segment)segmentSel).getId(), 0);
      try {
        derivGroupCombo.setSelectedIndex(defaultDerivState);
      } catch(Exception ex) {
        if (derivGroupCombo.getItemCount() > 0) {
          derivGroupCombo.setSelectedIndex(0);          
        }
      }
    } else {
      // Indexes and shares get the sector combo; other segments leave the third row empty.
      if (StockClassifier.isIndexOrActionSegment(segmentSel)) {
        if (getComponentCount() == 2) {
          add(sectorCombo);
        } else if (getComponentCount() > 2) {
          Component segment4 = getComponent(2);
          // The sector combo already in place is kept, so it is not removed and added again.
          if (segment4 == derivGroupCombo) {
            remove(segment4);
            add(sectorCombo);
          }
        }
      } else {
        if (getComponentCount() > 2) {
          remove(getComponent(2));
        }  
      }
    }
    // Réaffiche
    revalidate();
    repaint();
  }

  /**
   * Relance un chargement du sélecteur des secteurs
   */
  public void resetSector() {
    sectorCombo.reloadSectors();
  }

  /** Applique un filtre sur la place et le segment. Il ne s'agit pas de sélection.
   */
  public void setFilter(Stock stock) {
    // applique un filtre
    try {
      // Combo changes fire actions, so selecting the sector, exchange and segment also refreshes
      // the model. FILTER_CHANGED follows once at the end.
      suppressEvents = false;
      sectorCombo.setSelectedIndex(0);
      exchangeCombo.selectExchangeById(stock.getExchangeId());
      segmentCombo.selectMatching(stock.getSegment());
    } finally {
      suppressEvents = true;
    }
    firePropertyChange(FILTER_CHANGED, null, null);
  }
}
