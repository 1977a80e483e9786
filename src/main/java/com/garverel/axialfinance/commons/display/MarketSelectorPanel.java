/*
 * Lets the user take stocks either from a market instrument of an exchange (a segment or an index)
 * or from a personal list, with two radio buttons that decide which combo is shown. Each choice is
 * written to the shared data Configuration under keys built from keyPrefix (.exch.id, .type.stock,
 * .liste.id), and loadState reads them back. loadState attaches the panel as action listener only
 * after it restores the selection, so restoring neither rewrites the config nor notifies anyone.
 * getSelectedStocks turns the current choice into stocks. Changes are passed on to the optional
 * change listener as a "liste.changed" event, and PersonChangeBus updates rebuild the personal
 * list.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.bourse.personlist.PersonComboModel;
import com.garverel.axialfinance.bourse.personlist.PersonListener;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Collections;
import java.util.List;

import javax.swing.ButtonGroup;
import javax.swing.JPanel;
import javax.swing.JRadioButton;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

/**
 * Panel de selection de marche/perso pour la liste de symboles.
 * Supporte 2 dispositions, voir setLayoutMode.
 */
public class MarketSelectorPanel extends JPanel implements ActionListener, PersonListener {

    /**
     * Prefix of every configuration key this panel reads or writes, so panels with different
     * prefixes keep separate state.
     */
    private String keyPrefix;
    private JRadioButton marketRadio;
    private JRadioButton persoRadio;
    private MarketComboBox marketCombo;
    private PersoComboBox persoCombo;
    /**
     * Optional. While it is null, changes are only saved to the config.
     */
    private ActionListener changeListener;
    private Configuration config;

    /**
     * Values stored under keyPrefix + ".type.stock". loadState and updateVisibility branch on
     * them.
     */
    public static final String TYPE_PERSO = "P";
    public static final String TYPE_SEGMENT = "S";
    public static final String TYPE_INDEX = "I";

    //-------------------------------------------------------------------//

    public MarketSelectorPanel(String prefix, int prototypeLength) {
        this.config = PreferencesStore.getInstance().getDataConfiguration();
        this.keyPrefix = prefix;
        setOpaque(false);

        // A dummy list whose name is prototypeLength X characters gives both combos the same
        // preferred width. For example, 12 yields "XXXXXXXXXXXX".
        ListePerso proto = new ListePerso();
        proto.setNom(StringUtils.repeat("X", prototypeLength));

        marketCombo = new MarketComboBox();
        // The action commands set here and on the radios are the keys that actionPerformed
        // dispatches on.
        marketCombo.setActionCommand("stock.market");
        marketCombo.setMaximumRowCount(24);
        marketCombo.setPrototypeDisplayValue(proto);

        persoCombo = new PersoComboBox();
        persoCombo.setActionCommand("stock.perso");
        persoCombo.setMaximumRowCount(24);
        persoCombo.setPrototypeDisplayValue(proto);

        marketRadio = new JRadioButton();
        marketRadio.setText(Messages.getLocalizedString("word.markets"));
        marketRadio.setActionCommand("radio.market");
        marketRadio.setOpaque(false);

        persoRadio = new JRadioButton();
        persoRadio.setText(Messages.getLocalizedString("word.mine"));
        persoRadio.setActionCommand("radio.perso");
        persoRadio.setOpaque(false);

        // The group makes the radios mutually exclusive, which getSelectedStocks and
        // getSelectedPerso rely on to pick one source.
        ButtonGroup grp = new ButtonGroup();
        grp.add(marketRadio);
        grp.add(persoRadio);

        // Subscribes to personal-list changes, which are handled in onPersonChanged.
        PersonChangeBus.getInstance().addListener(this);
    }

    //-------------------------------------------------------------------//

    public void setChangeListener(ActionListener listener) {
        this.changeListener = listener;
    }

    //-------------------------------------------------------------------//
    //  Layout
    //-------------------------------------------------------------------//

    /**
     * Configure le layout.
     * 1 : boutons radio sur une ligne, listes en dessous
     * 0 : boutons radio empiles a gauche, listes a droite
     */
    public void setLayoutMode(int mode) {
        // Mode 1 splits the radios on the first row and puts both combos on the second. With
        // hidemode 3, the hidden combo takes no space. Modes other than 0 and 1 add no components.
        if (mode == 1) {
            setLayout(new MigLayout("ins 0, fill, hidemode 3", "[]", "[]0[]"));
            add(marketRadio, "center, split 2");
            add(persoRadio, "wrap");
            add(marketCombo, "center");
            add(persoCombo, "center");
        }
        else if (mode == 0) {
            // Zero margins keep the stacked radios compact. Both combos go into cell 1 0 spanning
            // the two radio rows, and hidemode 3 leaves only the visible one in that cell.
            marketRadio.setMargin(new Insets(0, 0, 0, 0));
            persoRadio.setMargin(new Insets(0, 0, 0, 0));
            setLayout(new MigLayout("ins 0, fill, hidemode 3, wrap 2, flowy", "[][]", "[]0[]"));
            add(marketRadio);
            add(persoRadio);
            add(marketCombo, "cell 1 0, spany 2, center");
            add(persoCombo, "cell 1 0, spany 2, center");
        }
    }

    //-------------------------------------------------------------------//
    //  Exchange / selection
    //-------------------------------------------------------------------//

    public void selectExchange(Exchange ex) {
        // A null exchange is ignored, and the config is left untouched.
        if (ex != null) {
            marketCombo.loadForExchange(ex.getId(), false);
            Segment temp = new Segment();
            // Looks for a segment with id 0. When none matches, this call selects nothing.
            marketCombo.selectById(temp, 0);
            // Only the exchange id is stored, so loadState reloads this exchange. .type.stock and
            // .liste.id keep their previous values.
            config.setProperty(keyPrefix + ".exch.id", ex.getId());
        }
    }

    /**
     * For the market radio, returns the members of the selected segment or index from
     * StockRepository. For the personal radio, returns the stored contents of the selected list.
     * When neither radio is checked, or the market combo holds something other than a Segment or
     * Index, an empty list is returned.
     */
    public List<Stock> getSelectedStocks() {
        if (marketRadio.isSelected()) {
            Object mItem = marketCombo.getSelectedItem();
            if (mItem instanceof Segment) {
                return StockRepository.getInstance().findStocksBySegment((Segment) marketCombo.getSelectedItem());
            }
            else if (mItem instanceof Index) {
                return StockRepository.getInstance().findStocksByIndex((Index) marketCombo.getSelectedItem());
            }
        }
        else if (persoRadio.isSelected()) {
            return new ListePersoDao().loadStocks(persoCombo.getSelectedPerso());
        }
        return Collections.emptyList();
    }

    /**
     * Null unless the personal radio is checked.
     */
    public ListePerso getSelectedPerso() {
        if (persoRadio.isSelected()) {
            return persoCombo.getSelectedPerso();
        }
        return null;
    }

    //-------------------------------------------------------------------//
    //  ActionListener
    //-------------------------------------------------------------------//

    @Override
    public void actionPerformed(ActionEvent e) {
        if ("stock.market".equals(e.getActionCommand())) {
            Object o = marketCombo.getSelectedItem();
            if (o instanceof Segment) {
                config.setProperty(keyPrefix + ".type.stock", TYPE_SEGMENT);
                config.setProperty(keyPrefix + ".liste.id", (long) ((Segment) marketCombo.getSelectedItem()).getId());
            }
            else if (o instanceof Index) {
                config.setProperty(keyPrefix + ".type.stock", TYPE_INDEX);
                config.setProperty(keyPrefix + ".liste.id", (long) ((Index) marketCombo.getSelectedItem()).getId());
            }
        }
        else if ("stock.perso".equals(e.getActionCommand())) {
            // The type becomes P even when no list is selected, and .liste.id then keeps its
            // previous value.
            ListePerso perso = persoCombo.getSelectedPerso();
            if (perso != null) {
                config.setProperty(keyPrefix + ".liste.id", perso.getId());
            }
            config.setProperty(keyPrefix + ".type.stock", TYPE_PERSO);
        }
        else if ("radio.market".equals(e.getActionCommand())) {
            // Switching back to markets re-saves the market combo's current item, because the type
            // key still holds P, and then swaps the visible combo.
            Object o = marketCombo.getSelectedItem();
            if (o instanceof Segment) {
                config.setProperty(keyPrefix + ".type.stock", TYPE_SEGMENT);
                config.setProperty(keyPrefix + ".liste.id", (long) ((Segment) marketCombo.getSelectedItem()).getId());
            }
            else if (o instanceof Index) {
                config.setProperty(keyPrefix + ".type.stock", TYPE_INDEX);
                config.setProperty(keyPrefix + ".liste.id", (long) ((Index) marketCombo.getSelectedItem()).getId());
            }
            // Must run after the type key is written, since updateVisibility reads the type back
            // from the config.
            updateVisibility();
        }
        else if ("radio.perso".equals(e.getActionCommand())) {
            config.setProperty(keyPrefix + ".type.stock", TYPE_PERSO);
            if (persoCombo.getSelectedPerso() != null) {
                config.setProperty(keyPrefix + ".liste.id", persoCombo.getSelectedPerso().getId());
            }
            updateVisibility();
        }

        // Fires for every event that reaches this method, including unknown commands, and keeps
        // the original source with the command "liste.changed".
        if (changeListener != null) {
            changeListener.actionPerformed(new ActionEvent(e.getSource(), 0, "liste.changed"));
        }
    }

    //-------------------------------------------------------------------//
    //  State management
    //-------------------------------------------------------------------//

    public void loadState() {
        // The exchange defaults to id 1 when nothing has been saved.
        marketCombo.loadForExchange(config.getInt(keyPrefix + ".exch.id", 1), false);

        long listeId = config.getLong(keyPrefix + ".liste.id", 0L);
        // A missing type defaults to S and a missing id to 0, so a first run shows the market
        // combo and looks up segment id 0.
        String typeStock = config.getString(keyPrefix + ".type.stock", TYPE_SEGMENT);

        if (TYPE_SEGMENT.equals(typeStock)) {
            marketRadio.setSelected(true);
            Segment s = new Segment();
            // The stored long is cast back to int, and the new Segment only tells selectById which
            // class of row to match.
            marketCombo.selectById(s, (int) listeId);
        }
        else if (TYPE_INDEX.equals(typeStock)) {
            marketRadio.setSelected(true);
            Index idx = new Index();
            marketCombo.selectById(idx, (int) listeId);
        }
        else if (TYPE_PERSO.equals(typeStock)) {
            persoRadio.setSelected(true);
            persoCombo.selectById(listeId);
        }
        else {
            // The stored type is not rewritten here, so updateVisibility still sees the unknown
            // value and shows neither combo.
            marketRadio.setSelected(true);
            marketCombo.selectById(new Segment(), 0);
        }
        updateVisibility();

        // Listeners are attached last, so the combo selections made above do not reach
        // actionPerformed. Each further call to loadState adds them again.
        marketRadio.addActionListener(this);
        persoRadio.addActionListener(this);
        marketCombo.addActionListener(this);
        persoCombo.addActionListener(this);
    }

    //-------------------------------------------------------------------//
    //  PersonListener
    //-------------------------------------------------------------------//

    @Override
    public void onPersonChanged(ListePerso perso, int action, Object stocks) {
        // The current list is captured before the model is replaced, so it can be reselected
        // afterwards. The cast expects the personal combo to hold only ListePerso items or null.
        ListePerso old = (ListePerso) persoCombo.getSelectedItem();

        // Codes 1, 3, 4 and 5 are handled, and any other code is ignored.
        switch (action) {
            case 1:
            case 4:
                // The listener is removed around setModel and setSelectedItem, so rebuilding the
                // model does not reach actionPerformed and rewrite the config.
                persoCombo.removeActionListener(this);
                persoCombo.setModel(PersonComboModel.create());
                persoCombo.setSelectedItem(old);
                persoCombo.addActionListener(this);
                // For code 4 on the list currently selected, the change is replayed as a
                // stock.perso event, so the config and changeListener see it. perso is only
                // dereferenced once old is known to be non-null.
                if (old != null && old.getId() == perso.getId() && action == 4) {
                    actionPerformed(new ActionEvent(persoCombo, 0, "stock.perso"));
                }
                break;

            case 3:
                // Code 3 only replays the selection, with perso as the event source. The combo
                // model is not rebuilt.
                actionPerformed(new ActionEvent(perso, 0, "stock.perso"));
                break;

            // Code 5 rebuilds the model like codes 1 and 4 but never notifies.
            case 5:
                persoCombo.removeActionListener(this);
                persoCombo.setModel(PersonComboModel.create());
                persoCombo.setSelectedItem(old);
                persoCombo.addActionListener(this);
                break;

            default:
                break;
        }
    }

    //-------------------------------------------------------------------//

    private void updateVisibility() {
        // Visibility follows the saved type, not the radio state, so callers write the config
        // before calling this.
        String typeStock = config.getString(keyPrefix + ".type.stock", TYPE_SEGMENT);
        marketCombo.setVisible(TYPE_SEGMENT.equals(typeStock) || TYPE_INDEX.equals(typeStock));
        persoCombo.setVisible(TYPE_PERSO.equals(typeStock));
    }
}
