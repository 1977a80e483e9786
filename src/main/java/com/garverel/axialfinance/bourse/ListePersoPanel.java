package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.bourse.personlist.PersonComboModel;
import com.garverel.axialfinance.bourse.personlist.PersonListCellRenderer;
import com.garverel.axialfinance.bourse.personlist.PersonListener;
import com.garverel.axialfinance.bourse.tree.WatchlistDialog;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;

/**
 * Panel affichant la combo de sï¿½lection de la liste personnalisï¿½e
 * 
 */
public class ListePersoPanel extends JPanel implements ActionListener, PersonListener {
  private JComboBox<ListePerso> listCombo;	
  private StockSelection stocksModel;
  private Logger logger = Logger.getLogger(getClass().getName());
  public static final String NOM_LISTE_PERSO_SELECTED = "nomListePersoSelected";

  /**
   * Constructeur du panneau combo en haut
   */
  public ListePersoPanel(StockSelection stocksModel) {
    this.stocksModel = stocksModel;

    setOpaque(false);
    setBorder(BorderFactory.createEmptyBorder(5, 5, 5, 5));
    setLayout(new MigLayout("ins 0, wrap 1, gapy 5, fillx", "[center]"));
    
    // La liste des valeurs personnalisees
    listCombo = new JComboBox<>(PersonComboModel.create());
    listCombo.setRenderer(new PersonListCellRenderer());
    listCombo.setMaximumRowCount(24);
    listCombo.setMinimumSize(new Dimension(70, 22));
    listCombo.setToolTipText(Messages.getLocalizedString("mes.panlisteperso2"));
    listCombo.setActionCommand("comboPerso");

    JButton bModifier = Buttons.createButton(Messages.getLocalizedString("verb.modify"));
    bModifier.setToolTipText(Messages.getLocalizedString("mes.panlisteperso3"));
    bModifier.setActionCommand("modify");
    bModifier.addActionListener(this);

    add(listCombo, "growx");
    add(bModifier);

    listCombo.addActionListener(this);
    // écoute des changements de liste perso
    PersonChangeBus.getInstance().addListener(this);
    // restaure la selection d'apres la sessions precedente
    restoreSelection();
  }

  /**
   * La liste courante sélectionnée, depuis la combo
   */
  public ListePerso getSelectedListe() {
    // Null when the combo is empty.
    return (ListePerso)listCombo.getSelectedItem();
  }

  @Override
  public void actionPerformed(ActionEvent evt) {
	
    // session
    Configuration config = PreferencesStore.getInstance().getDataConfiguration();

    if (evt.getActionCommand().equals("modify")) {
      try {
        new WatchlistDialog(ContexteBourse.getPlatform(), ContexteBourse.getStocksModel().getPersonalList()).show();
      } catch (Exception e) {
        logger.log(Level.SEVERE,  e.getMessage(), e);
      }
    } else if (evt.getActionCommand().equals("comboPerso")) {
      // selectionne la liste courante et l'applique au modele
      if (listCombo.getSelectedItem() != null) {
        // The last list id is saved so restoreSelection can reopen it.
        config.setProperty("listeperso.id", ((ListePerso)listCombo.getSelectedItem()).getId());
        // Charge les items de la liste
        List list = new ListePersoDao().loadStocks((ListePerso)listCombo.getSelectedItem());
        stocksModel.setPersonalList((ListePerso)listCombo.getSelectedItem());
        // The list content is loaded again from the DAO each time, so edits made elsewhere show on
        // the next selection.
        stocksModel.setSecondaryStocks(list);
      } else {
        stocksModel.setPersonalList((ListePerso)null);
        stocksModel.setSecondaryStocks(new ArrayList());
      }
      firePropertyChange(NOM_LISTE_PERSO_SELECTED, null, getSelectedListe());
    }
  }

  @Override
  public void onPersonChanged(ListePerso firedPerson, int fireAction, Object origin) {
    switch (fireAction) {
    case 1: // creation
    case 4: // effacement
      // recharge le contenu de la combo.
      // sï¿½lectionne celui prï¿½cï¿½dent si c'ï¿½tait un effacement
      ListePerso previousPerso = (ListePerso)listCombo.getSelectedItem();
      // The listener is removed during the model swap, so replacing the model does not reload
      // stocks or save the selection.
      listCombo.removeActionListener(this);
      listCombo.setModel(PersonComboModel.create());
      listCombo.setSelectedItem(previousPerso);
      listCombo.addActionListener(this);
      // If the deleted list was the one selected, the selection is applied to the model again by
      // hand, because the listener was off during the swap.
      if (previousPerso != null && previousPerso.getId() == firedPerson.getId()
          && fireAction == 4) {
        // si la sï¿½lection est supprimï¿½e, on affiche la premiï¿½re sï¿½lection
        actionPerformed(new ActionEvent(listCombo, 0, "comboPerso"));
      }
      break;
    case 2: // rechargement
      // recharge la liste personnalisï¿½e
      listCombo.removeActionListener(this);
      listCombo.setModel(PersonComboModel.create());
      listCombo.addActionListener(this);
      if (listCombo.getItemCount() > 0) {
        listCombo.setSelectedIndex(0);
      }
      break;
    case 3: // modification
      // Changes this panel made itself are ignored; only a change to the list in use is loaded
      // again.
      if (origin != this
          && firedPerson.equals(stocksModel.getPersonalList())) {
        // charge le contenu de cette perso
        List list = new ListePersoDao().loadStocks((ListePerso)listCombo.getSelectedItem());
        stocksModel.setPersonalList((ListePerso)listCombo.getSelectedItem());
        stocksModel.setSecondaryStocks(list);
        firePropertyChange(NOM_LISTE_PERSO_SELECTED, null, getSelectedListe());
      }
      break;
    case 5: // glisser-deposer
      // recharge le contenu de la combo
      ListePerso selPerso = (ListePerso)listCombo.getSelectedItem();
      listCombo.removeActionListener(this);
      listCombo.setModel(PersonComboModel.create());
      listCombo.setSelectedItem(selPerso);
      listCombo.addActionListener(this);
      break;
    default:
      break;
    }
  }

  /**
   * Restitue la sélection du popup par défaut
   */
  public void restoreSelection() {
    // selectionne la derniere liste enregistrée
    Configuration config = PreferencesStore.getInstance().getDataConfiguration();

    // An id of 0, the default, is used only for a lookup; when nothing is found, the first item is
    // selected.
    ListePerso selectedPerso = new ListePersoDao().findById(config.getLong("listeperso.id", 0L));
    if (selectedPerso != null) {
      // restaure la liste de la session précédente
      listCombo.setSelectedItem(selectedPerso);
    } else if (listCombo.getItemCount() > 0) {
      // sélection du premier item (si aucune sélection précédente
      listCombo.setSelectedIndex(0);
    }
  }

  /**
   * Trouve le stock dans les différentes listes de valeurs.
   */
  public int findStockPosition(Stock foseStock) {
    // Loads every list from the DAO in order, so the cost grows with the total number of stocks.
    // The first list holding the stock is selected.
    for (int i = 0; i < listCombo.getModel().getSize(); i++) {
      // Charge les items de la liste
      List list = new ListePersoDao().loadStocks(listCombo.getModel().getElementAt(i));
      for (int j = 0; j < list.size(); j++) {
      	if (((Stock)list.get(j)).getId() == foseStock.getId()) {
      	  // Selectionne la liste et renvoi la position
          listCombo.setSelectedIndex(i);
          return j;
        }
      }
    }
    // -1 means no list contains the stock; the selection is then unchanged.
    return -1;
  }
  
}
