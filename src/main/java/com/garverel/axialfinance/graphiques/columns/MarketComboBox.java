/*
 * Builds and drives a market-source selector whose rows are group header items, each followed by
 * the personal lists, portfolios, indices or segments under it. buildModel reads the repositories
 * and caches into a fresh model. The selection helpers then scan that model by type and id, and
 * when they fall back to a default they write the chosen source type and id back into the tab
 * model. Source type codes 0 to 3 stand for personal list, index, segment and portfolio, both when
 * matching and when writing a tab's source. Header rows have their own renderer and can never stay
 * selected.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.ExchangeSegments;
import com.garverel.axialfinance.bourse.PlatformInfo;
import com.garverel.axialfinance.bourse.personlist.PersonComboModel;
import com.garverel.axialfinance.commons.display.BaseComboBox;
import com.garverel.axialfinance.persistence.ExchangeRepository;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.PortfolioDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.broker.portfolio.Portfolio2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComboListCellRenderer;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.ZoneGeo;

import java.awt.Color;
import java.awt.Component;
import java.awt.Font;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Logger;

import javax.swing.ComboBoxModel;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JList;

/**
 * Market combo box.<br>
 * Items are personal lists, portfolios, indices or segments, grouped under header items.
 */
public class MarketComboBox extends BaseComboBox {

  /** Logger */
  protected Logger logger = Logger.getLogger(this.getClass().getName());

  /**
   * Default constructor
   */
  public MarketComboBox() {
    super();

    // The prototype is a personal list with a 26-character name, so the combo's width comes from
    // that text rather than from the real items. The model is built last, after both renderers are
    // installed.
    ListePerso maxPerso = new ListePerso();
    maxPerso.setNom("XXXXXXXXXXXXXXXXXXXXXXXXXX");
    setPrototypeDisplayValue(maxPerso);
    setHeaderRenderer(new GroupHeaderRenderer());
    setRenderer(new ComboCellRenderer());
    setMaximumRowCount(40);
    buildModel();
  }

  /** Group headers are the section separators of the combo: drawn by the header renderer. */
  @Override
  protected boolean isSeparator(Object item) {
    // Header items count as separators in addition to whatever the base class already treats as
    // one.
    return super.isSeparator(item) || isGroupHeader(item);
  }

  protected boolean isGroupHeader(Object item) {
    return (item instanceof GroupHeaderItem);
  }

  @Override
  public void setSelectedIndex(int anIndex) {
    // Choosing a header row selects the row below it instead; a header on the last row leaves the
    // selection unchanged. An index of -1 still reaches the base call, since DefaultComboBoxModel
    // returns null for out-of-range indices.
    if (isGroupHeader(getModel().getElementAt(anIndex))) {
      if ((anIndex + 1) < getModel().getSize()) {
        super.setSelectedIndex(anIndex + 1);
      }
    } else {
      super.setSelectedIndex(anIndex);
    }
  }

  /**
   * Select the item which matches the source of the tab
   */
  public void selectItem(DynamicTabModel tab) {
    // Selects the first row whose type matches the tab's source type and whose id matches its
    // source id; an unknown type matches nothing. Only when no row matches and the platform is not
    // global does it fall back to the country index, which also rewrites the tab's source.
    int sourceType = tab.getSourceType();
    long idSource = tab.getSourceId();
    for (int i = 0; i < getModel().getSize(); i++) {
      Object item = getModel().getElementAt(i);
      switch (sourceType) {
      case 0: // personal list
        if (item instanceof ListePerso && ((ListePerso) item).getId() == idSource) {
          setSelectedIndex(i);
          return;
        }
        break;
      case 1: // index
        if (item instanceof Index && ((Index) item).getId() == idSource) {
          setSelectedIndex(i);
          return;
        }
        break;
      case 2: // segment
        if (item instanceof Segment && ((Segment) item).getId() == idSource) {
          setSelectedIndex(i);
          return;
        }
        break;
      case 3: // portfolio
        if (item instanceof Portfolio && ((Portfolio) item).getId() == idSource) {
          setSelectedIndex(i);
          return;
        }
        break;
      }
    }
    if (!PlatformInfo.isGlobal()) {
      // Fall back to the index of the user's country
      selectCountryIndex(tab);
    }
  }

/**
 * Select default item
 */
public void selectDefault(final DynamicTabModel tab) {

    // Writes the first personal list in the model into the tab as source type 0 and selects it
    // through selectItem. With no personal list and a non-global platform the country index is
    // used instead; on a global platform with no list, nothing changes.
    ComboBoxModel model = getModel();
    boolean found = false;
    for (int i = 0; i < model.getSize(); i++) {
      Object item = model.getElementAt(i);
      if (item instanceof ListePerso) {
        ListePerso perso = (ListePerso) item;
        /**
         * Set perso source
         */
        tab.setSourceType(0);
        tab.setSourceId(perso.getId());
        selectItem(tab);
        found = true;
        break;
      }
    }
    if (!found && !PlatformInfo.isGlobal()) {
      selectCountryIndex(tab);
    }
  }

  private void selectCountryIndex(DynamicTabModel tab) {
    // Select the index of the user's country
    Index index = getCountryIndex();
    // The tab is updated before the search, so it points at the country index even when that index
    // is not in the model; in that case the selection stays as it was.
    tab.setSourceType(1);
    tab.setSourceId(index.getId());
    for (int j = 0; j < getModel().getSize(); j++) {
      Object item = getModel().getElementAt(j);
      if (item instanceof Index) {
        if (((Index) item).getId() == index.getId()) {
          setSelectedIndex(j);
          break;
        }
      }
    }
  }
  /**
   * Refresh a list
   * 
   * @param perso
   */
  public void refreshList(ListePerso perso) {
    // Renames matching entries in place and repaints without rebuilding the model, so added or
    // removed lists appear only after buildModel runs again. Every entry with the same id gets the
    // new name.
    ComboBoxModel model = getModel();
    for (int i = 0; i < model.getSize(); i++) {
      Object item = model.getElementAt(i);
      if (item instanceof ListePerso) {
        ListePerso perso2 = (ListePerso) item;
        if (perso2.getId() == perso.getId()) {
          perso2.setNom(perso.getNom());
          repaint();
        }
      }
    }
  }

  /**
   * Call at end of class initialization
   */
  public void buildModel() {
    // A new model is filled and installed only at the end, so the combo keeps its old rows until
    // the whole list is ready.
    DefaultComboBoxModel model = new DefaultComboBoxModel();

    // Listes perso
    List persoList = PersonComboModel.create().getPersons();

    // The personal-list header is added only when at least one list exists, while on a global
    // platform the portfolio header is added even when there is no portfolio.
    if (!persoList.isEmpty()) {
      model.addElement(new GroupHeaderItem(Messages.getLocalizedString("lib.listesperso")));
      for (ListePerso perso : (List<ListePerso>) persoList) {
        model.addElement(perso);
      }
    }

    // Portfolios
    if (PlatformInfo.isGlobal()) {
      List portofs = PortfolioDao.getInstance().findAll();
      model.addElement(new GroupHeaderItem(Messages.getLocalizedString("word.portofs")));
      for (Portfolio2 portfolio : (List<Portfolio2>) portofs) {
        model.addElement(portfolio);
      }
    }

    // Official indices
    List<ZoneGeo> zones = ExchangeSegments.getZones();
    // For any locale language other than French, the zone coded AMN is moved to the front so its
    // exchanges are listed first; the other zones keep their order. The list returned by getZones
    // is itself modified here.
    if (!"fr".equals(ContexteBourse.getLocale().getLanguage())) {
      Iterator<ZoneGeo> zoneIt = zones.iterator();
      ZoneGeo amnZone = null;
      while (zoneIt.hasNext()) {
        ZoneGeo zone = zoneIt.next();
        if ("AMN".equals(zone.getCode())) {
          amnZone = zone;
          zoneIt.remove();
        }
      }
      if (amnZone != null) {
        zones.add(0, amnZone);
      }
    }
    for (ZoneGeo zone : zones) {
      List<Exchange> exchanges = ExchangeRepository.getInstance().getExchangesByZone(zone.getCode());
      for (Exchange exchange : exchanges) {
        // Exchanges not enabled for segment types are left out entirely, header included.
        if (!ExchangeSegments.isSegmentTypeIdEnabled(exchange.getId())) {
          continue;
        }
        List<Index> indices = IndexRepository.getInstance().getIndicesByExchange(exchange.getId());

        // An exchange gets a header only if it has indices, except exchange 43, which is listed
        // with its segments even with no index. Index 35 is never shown.
        if (!indices.isEmpty() || exchange.getId() == 43) {
          model.addElement(new GroupHeaderItem(exchange.getNom(ContexteBourse.getLocale().getLanguage())));
          for (Index index : indices) {
            if (index.getId() != 35) {
              model.addElement(index);
            }
          }
          addSegments(exchange.getId(), model);
        }
      }
    }

    setModel(model);
  }

  /**
   * Appends fixed segments, taken by id from the segment cache, under exchanges 1, 2, 3 and 43;
   * any other exchange gets no segment rows. For example, exchange 2 adds segments 15, 16 and 17
   * in that order.
   */
  protected void addSegments(int exchange, DefaultComboBoxModel<Segment> model) {
    Segment segment = null;
    switch (exchange) {
    case 1:
      segment = SegmentCache.getInstance().getSegment(0);
      model.addElement(segment);
      segment = SegmentCache.getInstance().getSegment(1);
      model.addElement(segment);
      segment = SegmentCache.getInstance().getSegment(2);
      model.addElement(segment);
      segment = SegmentCache.getInstance().getSegment(4);
      model.addElement(segment);
      break;
    case 2:
      segment = SegmentCache.getInstance().getSegment(15);
      model.addElement(segment);
      segment = SegmentCache.getInstance().getSegment(16);
      model.addElement(segment);
      segment = SegmentCache.getInstance().getSegment(17);
      model.addElement(segment);
      break;
    case 3:
      segment = SegmentCache.getInstance().getSegment(19);
      model.addElement(segment);
      segment = SegmentCache.getInstance().getSegment(20);
      model.addElement(segment);
      segment = SegmentCache.getInstance().getSegment(21);
      model.addElement(segment);
      break;
    case 43:
      segment = SegmentCache.getInstance().getSegment(102);
      model.addElement(segment);
      segment = SegmentCache.getInstance().getSegment(173);
      model.addElement(segment);
      segment = SegmentCache.getInstance().getSegment(174);
      model.addElement(segment);
      segment = SegmentCache.getInstance().getSegment(180);
      model.addElement(segment);
      break;
    default:
      break;
    }

  }

  private Index getCountryIndex() {
    // Maps the locale's country code to a fixed index id; for example "DE" gives index 20. Any
    // country not listed, including an empty code, gets index 26, the same as "US".
    String countryCode = ContexteBourse.getLocale().getCountry();
    Index index ;
    switch (countryCode) {
      case "FR":
        index = IndexRepository.getInstance().getIndex(1);
        break;
      case "BE":
        index = IndexRepository.getInstance().getIndex(9);
        break;
      case "NL":
        index = IndexRepository.getInstance().getIndex(10);
        break;
      case "PT":
        index = IndexRepository.getInstance().getIndex(11);
        break;
      case "DE":
        index = IndexRepository.getInstance().getIndex(20);
        break;
      case "GB":
        index = IndexRepository.getInstance().getIndex(33);
        break;
      case "CH":
        index = IndexRepository.getInstance().getIndex(30);
        break;
      case "ES":
        index = IndexRepository.getInstance().getIndex(29);
        break;
      case "IT":
        index = IndexRepository.getInstance().getIndex(31);
        break;
      case "US":
        index = IndexRepository.getInstance().getIndex(26);
        break;
      case "CA":
        index = IndexRepository.getInstance().getIndex(42);
        break;
      case "AU":
        index = IndexRepository.getInstance().getIndex(46);
        break;
      default:
        index = IndexRepository.getInstance().getIndex(26);
    }
    return index;
  }

  /**
   * Renders the item's name, or an empty string for a type it does not handle. Rows in the open
   * list are indented three spaces so items sit under their headers. The closed combo, rendered
   * with index -1, has no indent and prefixes a segment with its exchange name, or with "? - "
   * when the segment has no exchange.
   */
  private static class ComboCellRenderer extends ComboListCellRenderer {
    @Override
    public Component getListCellRendererComponent(JList paramList, Object paramObject, int paramInt, boolean paramBoolean1,
        boolean paramBoolean2) {
      String value = "";
      if (paramObject instanceof ListePerso) {
        value = ((ListePerso) paramObject).getNom();
      } else if (paramObject instanceof Index) {
        value = ((Index) paramObject).getNom();
      } else if (paramObject instanceof Segment) {
        Segment segment = ((Segment) paramObject);
        if (paramInt != -1) {
          value = segment.getNom();
        } else {
          if (segment.getExchange() != null) {
            value = segment.getExchange().getNom() + " - " + (segment.getNom());
          } else {
            value = "? - " + (segment.getNom());
          }
        }
      } else if (paramObject instanceof Portfolio) {
        value = ((Portfolio) paramObject).getNom();
      }
      if (paramInt != -1) {
        value = "   " + value;
      }
      return super.getListCellRendererComponent(paramList, value, paramInt, paramBoolean1, paramBoolean2);
    }
  }

  /**
   * Draws header rows in a fixed dark blue, bold and one point larger than the list font. They
   * never look selected or focused, because false is passed for both flags.
   */
  private static class GroupHeaderRenderer extends ComboListCellRenderer {

    private static final Color headerColor = new Color(49, 49, 115);

    /**
     * The bold font is derived again only when the base font object changes, compared by identity,
     * so repaints reuse the cached headerFont.
     */
    private Font lastFont;
    private Font headerFont;
    public GroupHeaderRenderer() {
      super();
    }

    @Override
    public Component getListCellRendererComponent(JList paramList, Object paramObject, int paramInt, boolean paramBoolean1,
        boolean paramBoolean2) {
      Component c = super.getListCellRendererComponent(paramList, ((GroupHeaderItem) paramObject).getText(), paramInt, false, false);
      c.setForeground(headerColor);
      Font defaultFont = c.getFont();
      if (lastFont != defaultFont) {
        lastFont = defaultFont;
        headerFont = defaultFont.deriveFont(Font.BOLD, defaultFont.getSize() + 1);
      }
      c.setFont(headerFont);
      return c;
    }
  }
  
  /**
   * Marks a header row holding its text; headers are recognised by type, not content, so two
   * headers with the same text stay distinct.
   */
  protected static class GroupHeaderItem {

    private String text;

    /**
     * Constructor
     * 
     * @param text
     */
    protected GroupHeaderItem(String text) {
      this.text = text;
    }

    /**
     * @return item text
     */
    public String getText() {
      return text;
    }
  }

 
}
