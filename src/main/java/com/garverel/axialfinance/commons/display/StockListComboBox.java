/*
 * Offers a dropdown of stock lists grouped under headers that cannot stay selected. The user's
 * personal lists come first, then the indices and some fixed segments of each enabled exchange
 * that has indices, grouped by geographic zone. Choosing an item makes actionPerformed record its
 * kind and id in the data configuration under the given key prefix and notify the single change
 * listener. restoreSelection reads those keys back and must be called before selections are
 * recorded at all. Person-list bus events rebuild the model, rename entries or forward change
 * notices, and getStocks loads the stocks of the current choice according to the recorded kind.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.personlist.PersonChangeBus;
import com.garverel.axialfinance.bourse.personlist.PersonComboModel;
import com.garverel.axialfinance.bourse.personlist.PersonListener;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.GeoZoneCache;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComboListCellRenderer;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.stocksmanager.model.ZoneGeo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.ArrayUtils;

/**
 * Liste deroulante pour selectionner une liste de valeurs.
 */
public class StockListComboBox extends BaseComboBox implements PersonListener
{
    private String prefKey; // prefixe des cles de preferences (.liste.type et .liste.id)
    
    /**
     * The single listener, told with the command "liste.stocks.changed" when the chosen list
     * changes or when the contents of the chosen personal list change. When null, nobody is told.
     */
    private ActionListener changeListener;
    
    /**
     * listType and listId mirror the last selection or restored preference, with -1 meaning none
     * recorded. getStocks and getSelectedPerso rely on listType to cast the selected item.
     */
    private int listType; // Reference dans la configuration
    private long listId; // Reference dans la configuration
    /**
     * Kind codes written to, and compared with, the stored .liste.type value.
     */
    public static int TYPE_INDEX = 1, TYPE_SEGMENT = 2, TYPE_PERSO = 3;

    /**
     * Both source and target of the saved selection keys.
     */
    private Configuration config = PreferencesStore.getInstance().getDataConfiguration();
    private Logger logger = Logger.getLogger(getClass().getName());

    /**
     * Constructeur StockListComboBox
     * @param prefPrefix prefixe des cles de preferences
     */
    public StockListComboBox(String prefPrefix)
    {        
        super();
        
        prefKey = prefPrefix;
        
        // A prototype with a 26-character name fixes the combo's width, so the width does not
        // depend on the longest list name or on the model.
        ListePerso persoProto = new ListePerso();
        persoProto.setNom("XXXXXXXXXXXXXXXXXXXXXXXXXX");
        setPrototypeDisplayValue(persoProto);
        // Headers are drawn by HeaderRenderer through BaseComboBox's separator routing, and
        // setRenderer wraps ItemRenderer so it receives only non-header entries.
        setBaseRenderer(new HeaderRenderer());
        setRenderer(new ItemRenderer());
        setMaximumRowCount(40);

        // From here on the bus can call onPersonChanged, which may rebuild the model at any time.
        PersonChangeBus.getInstance().addListener(this);
        
        // The model is built while no action listener is registered, since this registers itself
        // only in restoreSelection.
        buildModel();
    }

    public void setChangeListener(ActionListener changeLstnr)
    {
        changeListener = changeLstnr;
    }

    /**
     * Only HeaderItem entries count as headers here, instead of BaseComboBox's string-prefix test.
     * BaseComboBox therefore moves the selection off them and draws them with the header renderer.
     */
    @Override
    protected boolean isSeparator(Object o)
    {
        return o instanceof HeaderItem;
    }

    /**
     * If either saved key is missing (-1), the locale's default index is chosen. The combo
     * registers itself last, so restoring neither rewrites the configuration nor notifies the
     * change listener.
     */
    public void restoreSelection()
    {
        listType = config.getInt(prefKey + ".liste.type", -1);
        listId = config.getLong(prefKey + ".liste.id", -1);
        
        if(listType != -1 && listId != -1) selectPreferred();
        else selectDefaultIndex(); // defaut lors du premier lancement
        
        addActionListener(this);
    }

    /**
     * Redirects a header index to the next row; for example, index 0, the personal-lists header,
     * selects row 1. A header in the last position leaves the selection unchanged.
     */
    @Override
    public void setSelectedIndex(int idx)
    {
        if (isSeparator(getModel().getElementAt(idx)))
        {
            if (idx+1 < getModel().getSize())
            {
                super.setSelectedIndex(idx+1);
            }
        }
        else
        {
            super.setSelectedIndex(idx);
        }
    }

    /**
     * Codes 1 and 4 rebuild the model and reselect, 5 renames matching personal lists in place,
     * and 2 and 3 only forward a stock-change notice.
     */
    @Override
    public void onPersonChanged(ListePerso person, int action, Object data)
    {
        // The bus may call from a background thread (a list created by CreateListDialog); the
        // model is then rebuilt on the event thread.
        if(!SwingUtilities.isEventDispatchThread())
        {
            SwingUtilities.invokeLater(() -> onPersonChanged(person, action, data));
            return;
        }
        switch(action)
        {
        // Reselects before the listener is back, so no configuration write or change notice
        // follows.
        case 1:
            resetModel(person);
                
            break;
        case 2:
        {
            // Only forwarded when the recorded selection is this very personal list.
            if(listType == TYPE_PERSO && listId == person.getId() && changeListener != null) changeListener.actionPerformed(new ActionEvent(this, 0, "liste.stocks.changed"));
            
            break;
        }
        case 3:
        {          
            if(listType == TYPE_PERSO && listId == person.getId() && changeListener != null) changeListener.actionPerformed(new ActionEvent(this, 0, "liste.stocks.changed"));
            
            break;
        }
        // Reselects after the listener is back, so a successful reselection goes through
        // actionPerformed, rewriting the keys and notifying the change listener.
        case 4:
        {
            reloadModel(person);
            
            break;
        }
        case 5:
        {
            refreshPerso(person);

            break;
        }
        };
    }
    
    /**
     * Reacts only to the combo's own "comboBoxChanged" command. It starts from the stored values,
     * so an unrecognised item such as null writes them back unchanged. Otherwise the item's class
     * sets the kind and its id sets listId; for example, a Segment with id 15 stores type 2 and id
     * 15.
     */
    @Override
    public void actionPerformed(ActionEvent e)
    {
        // OnSelection
        if("comboBoxChanged".equals(e.getActionCommand()))
        {
            // une liste (d'indice, de segment ou perso) a ete selectionnee
            Object arg = getSelectedItem();

            // Sauver la config
            listType = config.getInt(prefKey + ".liste.type", -1);
            listId = config.getLong(prefKey + ".liste.id", -1);
            if(arg instanceof Index)
            {
                listType = TYPE_INDEX;
                listId = ((Index)arg).getId();
            }
            else if (arg instanceof Segment)
            {
                listType = TYPE_SEGMENT;
                listId = ((Segment)arg).getId();
            }
            else if (arg instanceof ListePerso)
            {
                listType = TYPE_PERSO;
                listId = ((ListePerso)arg).getId();
            }
            else
            {
                logger.warning("Type de liste non supporté " + arg);
            }
            
            // Written on every selection event, even one that reselects the same list.
            config.setProperty(prefKey + ".liste.type", listType);
            config.setProperty(prefKey + ".liste.id", listId);
            
            if(changeListener != null) changeListener.actionPerformed(new ActionEvent(this, 0, "liste.stocks.changed"));
        }
    }
    
    /**
     * Liste des valeurs actuellement selectionnees
     * @return
     */
    public List<Stock> getStocks()
    {
        // The selected item is cast according to the recorded kind. Any other kind, such as -1
        // before anything was recorded, gives an empty immutable list.
        if(listType == TYPE_SEGMENT) return StockRepository.getInstance().findStocksBySegment((Segment)getSelectedItem());
        
        if(listType == TYPE_INDEX) return StockRepository.getInstance().findStocksByIndex((Index)getSelectedItem());
        
        if(listType == TYPE_PERSO) return new ListePersoDao().loadStocks((ListePerso)getSelectedItem());
        
        return Collections.emptyList();
    }
    
    /**
     * Retourne la liste perso actuellement selectionnee
     * Si la liste selectionnee n'est pas une liste perso retourne null
     * @return
     */
    public ListePerso getSelectedPerso()
    {
        // Returns null when the recorded kind is index or segment, or when nothing has been
        // recorded.
        if(listType == TYPE_PERSO) return (ListePerso)getSelectedItem();
        
        return null;
    }
    
    /**
     * Scans for the first entry of the recorded kind with the recorded id. If none is found, for
     * example a deleted personal list, it falls back to the default index, which also overwrites
     * listType and listId.
     */
    private void selectPreferred()
    {        
        for(int i = 0; i < getModel().getSize(); ++i)
        {
            Object item = getModel().getElementAt(i);
            
            if(listType == TYPE_PERSO)
            {
                if(item instanceof ListePerso && ((ListePerso)item).getId() == listId)
                {
                    setSelectedIndex(i);
                    return;
                }
            }
            else if(listType == TYPE_INDEX) 
            {
                if(item instanceof Index && ((Index)item).getId() == listId)
                {
                    setSelectedIndex(i);
                    return;
                }
            }
            else if(listType == TYPE_SEGMENT) 
            {
                if(item instanceof Segment && ((Segment)item).getId() == listId)
                {
                    setSelectedIndex(i);
                    return;
                }
            }
        }
        
        selectDefaultIndex();
    }
        
    /**
     * Selects and records the index chosen by defaultIndex. If that index is not in the model, for
     * example because its exchange is excluded, nothing is selected and listType and listId keep
     * their previous values.
     */
    private void selectDefaultIndex()
    {
        Index index = defaultIndex();
        
        for(int i = 0; i < getModel().getSize(); ++i)
        {
            Object item = getModel().getElementAt(i);
            
            if(item instanceof Index && ((Index)item).getId() == index.getId())
            {
                setSelectedIndex(i);
                listType = TYPE_INDEX;
                listId = index.getId();
                return;
            }
        }
    }

    /**
     * Renames every entry with the same id as person in place and repaints, leaving the model and
     * selection as they are.
     */
    private void refreshPerso(ListePerso person)
    {
        ComboBoxModel model = getModel();
        
        for (int i = 0; i < model.getSize(); i++)
        {
            Object item = model.getElementAt(i);
            
            if(item instanceof ListePerso && ((ListePerso) item).getId() == person.getId())
            {
                ((ListePerso) item).setNom(person.getNom());
                repaint();
            }
        }
    }
    
    /**
     * rechargement du modele, puis reselection une fois le listener remis
     * @param perso
     */
    private void reloadModel(ListePerso perso)
    {  
        removeActionListener(this);
        buildModel();
        addActionListener(this);
        
        selectPreferred();
    }
    
    /**
     * rechargement du modele et reselection avant de remettre le listener
     * @param perso
     */
    private void resetModel(ListePerso perso)
    {        
        removeActionListener(this);
        buildModel();
        selectPreferred();
        addActionListener(this);
    }
        
    private void buildModel()
    {
        // Builds a fresh model and installs it with setModel; callers that must avoid selection
        // events remove the action listener first.
        DefaultComboBoxModel model = new DefaultComboBoxModel();
        
        List<ListePerso> persoInfos = PersonComboModel.create().getPersons();
        
        // On cree un premier groupe des listes personnalise
        model.addElement(new HeaderItem(Messages.getLocalizedString("lib.listesperso")));
        // Personal lists keep the order PersonComboModel gives them.
        for(ListePerso persoInfo : persoInfos) model.addElement(persoInfo);
        
        // A new list, so the reordering below leaves the cache's collection untouched.
        List<ZoneGeo> zones = new ArrayList<>(GeoZoneCache.getInstance().getZones());
        
        // Hors langue francaise, on place la zone AMN en tete.
        if(!"fr".equals(ContexteBourse.getLocale().getLanguage()))
        {
            // Outside French, each zone with code "AMN" is removed from its place and the one kept
            // is put at index 0, with the other zones in their original order.
            ZoneGeo amerique = null;
            
            for(Iterator<ZoneGeo> itZone = zones.iterator(); itZone.hasNext();)
            {
                ZoneGeo zone = itZone.next();
                if("AMN".equals(zone.getCode()))
                {
                    amerique = zone;
                    itZone.remove();
                }
            }
            
            if(amerique != null) zones.add(0, amerique);
        }
        
        for(ZoneGeo zone : zones)
        {
            List<Exchange> exchanges = ExchangeRepository.getInstance().getExchangesByZone(zone.getCode());
            for(Exchange exchange : exchanges)
            {
                // Exchanges whose id is in the exclusion array are skipped entirely.
                if(!isExchangeEnabled(exchange)) continue;
                
                List<Index> indices = IndexRepository.getInstance().getIndicesByExchange(exchange.getId());
                
                // An exchange with no indices gets no header and no segments, even if addSegments
                // has entries for it.
                if(!indices.isEmpty())
                {
                    // The header shows the exchange name in the current locale's language.
                    model.addElement(new HeaderItem(exchange.getNom(ContexteBourse.getLocale().getLanguage())));
                    
                    for(Index index : indices) model.addElement(index);
                
                    // Segments follow the exchange's indices under the same header.
                    addSegments(exchange.getId(), model);
                }
            }
        }
        
        // Replacing the model drops the old selection until one of the select methods runs.
        setModel(model);
    }
    
    /**
     * Les places de cette liste ne sont pas proposees
     * @return
     */
    private boolean isExchangeEnabled(Exchange exchange)
    {
        // Exchanges whose id appears here are left out of the combo; the array is rebuilt on each
        // call.
        int[] diz = new int[] {
                6, 12, 17, 18, 19, 26, 28, 29, 30, 33, 35, 36, 37, 38, 39, 40, 41, 42, 52,
                53, 54, 55, 57, 58, 59, 62, 48
        };
        return !ArrayUtils.contains(diz, exchange.getId());
    }
    
    private void addSegments(int id, DefaultComboBoxModel model)
    {
        // Adds fixed segments from the cache for exchanges 1, 2 and 3 only; every other exchange
        // gets none.
        switch(id)
        {
        case 1:
            model.addElement(SegmentCache.getInstance().getSegment(0));
            model.addElement(SegmentCache.getInstance().getSegment(1));
            model.addElement(SegmentCache.getInstance().getSegment(2));
            model.addElement(SegmentCache.getInstance().getSegment(4));
            break;
        case 2:
            model.addElement(SegmentCache.getInstance().getSegment(15));
            model.addElement(SegmentCache.getInstance().getSegment(16));
            model.addElement(SegmentCache.getInstance().getSegment(17));
            break;
        case 3:
            model.addElement(SegmentCache.getInstance().getSegment(19));
            model.addElement(SegmentCache.getInstance().getSegment(20));
            model.addElement(SegmentCache.getInstance().getSegment(21));
            break;
        default:
            break;
        }
    }

    private Index defaultIndex()
    {
        // Maps the locale's country code to a fixed index id. Any unlisted country, including an
        // empty code, gets the same id as "US".
        String country = ContexteBourse.getLocale().getCountry();

        if("FR".equals(country)) return IndexRepository.getInstance().getIndex(1);
        if("BE".equals(country)) return IndexRepository.getInstance().getIndex(9);
        if("NL".equals(country)) return IndexRepository.getInstance().getIndex(10);
        if("PT".equals(country)) return IndexRepository.getInstance().getIndex(11);
        if("DE".equals(country)) return IndexRepository.getInstance().getIndex(20);
        if("GB".equals(country)) return IndexRepository.getInstance().getIndex(33);
        if("CH".equals(country)) return IndexRepository.getInstance().getIndex(30);
        if("ES".equals(country)) return IndexRepository.getInstance().getIndex(29);
        if("IT".equals(country)) return IndexRepository.getInstance().getIndex(31);
        if("US".equals(country)) return IndexRepository.getInstance().getIndex(26);
        if("CA".equals(country)) return IndexRepository.getInstance().getIndex(42);
        if("AU".equals(country)) return IndexRepository.getInstance().getIndex(46);
        
        return IndexRepository.getInstance().getIndex(26);
    }
    
    /**
     * Turns each value into a text label. At index -1, the closed combo's display area, a segment
     * shows as "exchange name - segment name" with no indent. In the popup each entry, such as "
     * CAC", gets three leading spaces so it sits under its header. Unknown values show as an empty
     * string.
     */
    private static class ItemRenderer extends ComboListCellRenderer
    {
        @Override
        public Component getListCellRendererComponent(JList list, Object value, int index, boolean isSelected, boolean cellHasFocus)
        {
            String label = "";
            
            if(value instanceof ListePerso) label = ((ListePerso)value).getNom();
            else if(value instanceof Index) label =((Index)value).getNom();
            else if(value instanceof Segment)
            {
                Segment segment = (Segment)value;
                
                if(index != -1) label = segment.getNom();
                else label = segment.getExchange().getNom() + " - " + segment.getNom();
            }
            
            if(index != -1)
            {
                label = "   " + label;
            }
            
            return super.getListCellRendererComponent(list, label, index, isSelected, cellHasFocus);
        }
    }
       
    /**
     * Marker entry for a group title; isSeparator recognises it by class, so it never stays
     * selected.
     */
    private static class HeaderItem
    {
        private String label;
        
        private HeaderItem(String label)
        {
            this.label = label;
        }
        
        public String getLabel()
        {
            return label;
        }
    }
    
    /**
     * Draws header entries in a fixed dark blue, bold and one point larger, and always as
     * unselected and unfocused so headers never highlight. It only expects HeaderItem values,
     * since it casts every value to that class.
     */
    private static class HeaderRenderer extends ComboListCellRenderer
    {
        private static final Color HEADER_COLOR = new Color(49, 49, 115);
        
        private Font lastFont;
        private Font headerFont;
        
        @Override
        public Component getListCellRendererComponent(JList list, Object obj, int index, boolean isSelected, boolean flag)
        {
            Component label = super.getListCellRendererComponent(list, ((HeaderItem)obj).getLabel(), index, false, false);
            label.setForeground(HEADER_COLOR);
            
            Font font = label.getFont();
            // The derived font is cached per base font object; for example, a 12 pt base yields a
            // 13 pt bold font that is reused until the label's font object changes.
            if (lastFont != font)
            {
                lastFont = font;
                headerFont = font.deriveFont(Font.BOLD, font.getSize() + 1);
            }
            label.setFont(headerFont);
            
            return label;
        }
    }
}
