/*
 * Holds what one dynamic table window shows and how. The source is a personal list, index or
 * segment chosen by sourceType and id, and the model also keeps the stocks and recaps loaded from
 * it, the zoom, tab colours and table layouts. loadStocks must run after the type and id are set,
 * because it resolves the source object and rebuilds both lists from it. getSourceName,
 * getDisplayName and getSource read what loadStocks stored. Column layouts and tab flags live in
 * the inherited settings map, some with a copy in or fallback to the shared configuration.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.commons.ColumnData;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.graphiques.FrameModel;
import com.garverel.axialfinance.graphiques.composite.CompositeInstrument;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.portfolios.commons.Portfolio;
import com.garverel.caltarex.CaltaRexSymbols;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.SegmentType;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import javax.swing.table.TableColumn;

import org.jdesktop.swingx.table.DefaultTableColumnModelExt;
import org.jdesktop.swingx.table.TableColumnExt;

public class DynamicTabModel extends FrameModel {

    /**
     * Display mode value; this class only stores it.
     */
    private int displayMode;
    /**
     * One of the TYPE_ constants. loadStocks and the name and source getters handle only the first
     * three, and the extra types load nothing.
     */
    protected int sourceType;
    /**
     * Database id of the source, cast to int for index and segment lookups. setSource sets it to
     * -1 for null.
     */
    protected long id;
    protected ListePerso perso;
    protected Index index;
    protected Segment segment;
    /**
     * Copy-on-write lists let readers iterate while streaming or UI code replaces the contents;
     * each write copies the array.
     */
    protected List<Recap> recaps = new CopyOnWriteArrayList<>();
    /**
     * Can be longer than recaps, because loadStocks adds the next futures expiry here only.
     */
    protected List<Stock> stocks = new CopyOnWriteArrayList<>();
    private double zoom = 1d;
    private boolean active;

    public static final int TYPE_PERSO = 0;
    public static final int TYPE_INDEX = 1;
    public static final int TYPE_SEGMENT = 2;
    public static final int TYPE_EXTRA_A = 3;
    public static final int TYPE_EXTRA_B = 4;

    protected final static String SORT_ASC = "sort.asc";
    protected final static String SORT_COL = "sort.col";
    protected final static String CONFIG_COL = "config.col";

    /**
     * Insertion-ordered, so iteration keeps the order in which colours were added.
     */
    protected Map<String, Color> tabColors = new LinkedHashMap<>();

    public DynamicTabModel() {
        this.setType(FrameType.TABDYN);

        // The shift falls in [-50, 49] and is applied to both axes, so new windows land on a
        // diagonal around (100,100). For example, random 0.73 gives 23 and (123,123).
        int shift = (int) Math.floor(100d * (Math.random() - 0.5d));
        this.location = new Point(100 + shift, 100 + shift);
        // The last saved width and height for this frame type, with 700x400 when none were saved.
        int w = this.config.getInt("last.dim.w." + this.type.getCode(), 700);
        int h = this.config.getInt("last.dim.h." + this.type.getCode(), 400);
        this.size = new Dimension(w, h);
    }

    public void resetPosition() {
        // Unlike the constructor, the position is fixed and not randomised; the size is read the
        // same way.
        this.location = new Point(50, 200);
        int w = this.config.getInt("last.dim.w." + this.type.getCode(), 700);
        int h = this.config.getInt("last.dim.h." + this.type.getCode(), 400);
        this.size = new Dimension(w, h);
    }

    public int getDisplayMode() {
        return this.displayMode;
    }

    public void setDisplayMode(int displayMode) {
        this.displayMode = displayMode;
    }

    public int getSourceType() {
        return this.sourceType;
    }

    public void setSourceType(int type) {
        this.sourceType = type;
    }

    public void setSourceId(long id) {
        this.id = id;
    }

    public boolean isActive() {
        return this.active;
    }

    public void setActive(boolean active) {
        this.active = active;
    }

    public double getZoom() {
        return this.zoom;
    }

    public void setZoom(double zoom) {
        this.zoom = zoom;
    }

    /**
     * Only the id changes and the source type is left as it was. A non-null object of any other
     * class leaves the id unchanged.
     */
    public void setSource(Object o) {
        if (o != null) {
            if (o instanceof Index) {
                this.id = ((Index) o).getId();
            } else if (o instanceof ListePerso) {
                this.id = ((ListePerso) o).getId();
            } else if (o instanceof Segment) {
                this.id = ((Segment) o).getId();
            } else if (o instanceof Portfolio) {
                this.id = ((Portfolio) o).getId();
            }
        } else {
            this.id = -1;
        }
    }

    public long getSourceId() {
        return this.id;
    }

    /**
     * Returns "?" when the source object was not loaded or the type is not perso, index or
     * segment.
     */
    public String getSourceName() {
        switch (this.sourceType) {
            case TYPE_PERSO:
                if (this.perso != null) {
                    return this.perso.getNom();
                }
                break;
            case TYPE_INDEX:
                if (this.index != null) {
                    return this.index.getNom();
                }
                break;
            case TYPE_SEGMENT:
                if (this.segment != null) {
                    return this.segment.getNom();
                }
                break;
        }
        return "?";
    }

    /**
     * Rebuilds everything from sourceType and id, and stores the resolved list, index or segment
     * for the getters. A missing source, or an extra type, leaves both lists empty.
     */
    public void loadStocks() {
        List<Stock> stocks = new ArrayList<>();
        switch (this.sourceType) {
            case TYPE_PERSO:
                this.perso = new ListePersoDao().findById(this.id);
                if (this.perso != null) {
                    stocks = new ListePersoDao().loadStocks(this.perso);
                }
                break;
            case TYPE_INDEX:
                this.index = IndexRepository.getInstance().getIndex((int) this.id);
                if (this.index != null) {
                    // The index's own stock is put first when the index has a stock id or is one
                    // of the ids 8 or -99. On exchange 1 a fixed stock id is used instead, and the
                    // lookup may find nothing.
                    if ((this.index.getStockId() != null) || (this.index.getId() == 8) || (this.index.getId() == -99)) {
                        Stock indiceStock = null;
                        if (this.index.getExchangeId() == 1) {
                            indiceStock = StockRepository.getInstance().getStockById(15328L);
                        } else {
                            if (this.index.getStockId() != null) {
                                indiceStock = StockRepository.getInstance().getStockById(this.index.getStockId());
                            }
                        }
                        if (indiceStock != null) {
                            stocks.add(indiceStock);
                        }
                    }
                    stocks.addAll(StockRepository.getInstance().findStocksByIndex(this.index));
                }
                break;
            case TYPE_SEGMENT:
                this.segment = SegmentCache.getInstance().getSegment((int) this.id);
                if (this.segment != null) {
                    stocks.addAll(StockRepository.getInstance().findStocksBySegment(this.segment));
                }
                break;
        }

        // Futures without a delivery date get one before rows are built, so the recaps see it.
        for (Stock stock : stocks) {
            if (stock.isType(SegmentType.FUT)) {
                if (stock.getDateDelivery() == null) {
                    stock.setDateDelivery(CaltaRexSymbols.getDelivery(stock));
                }
            }
        }

        // Both lists are cleared just before refilling, so readers never see a mix of old and new
        // entries from the same pass.
        this.recaps.clear();
        this.stocks.clear();
        for (Stock stock : stocks) {
            Recap r = RecapRepository.getInstance().getRecap(stock);
            this.recaps.add(r);
            this.stocks.add(stock);

            // The following expiry of a future is added to stocks but gets no recap, so indexes in
            // stocks and recaps differ after the first future.
            if (stock.isType(SegmentType.FUT)) {
                Stock next = StockRepository.getInstance().findNthSameMnemoExpiry(stock, 1);
                if (next != null) {
                    this.stocks.add(next);
                }
            }
        }
    }

    public List<Recap> getRecaps() {
        return this.recaps;
    }

    public List<Stock> getStocks() {
        return this.stocks;
    }

    /**
     * Returns the same live list as getStocks.
     */
    public List<Stock> getStockList() {
        return this.stocks;
    }

    /**
     * Searches recaps and compares stock ids, so the result is a table row position. It returns -1
     * when the stock is absent and requires a non-null argument.
     */
    public int indexOfStock(Stock stock2) {
        for (int i = 0; i < this.recaps.size(); i++) {
            Recap r = this.recaps.get(i);
            if (r.getStock().getId() == stock2.getId()) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Requires loadStocks to have loaded the source object for perso, index and segment types;
     * other types give "?".
     */
    public String getDisplayName() {
        String name = "?";
        switch (this.sourceType) {
            case TYPE_PERSO:
                return this.perso.getNom();
            case TYPE_INDEX:
                return this.index.getNom();
            case TYPE_SEGMENT:
                return this.segment.getNom();
        }
        return name;
    }

    public Object getSource() {
        switch (this.sourceType) {
            case TYPE_PERSO:
                return this.perso;
            case TYPE_INDEX:
                return this.index;
            case TYPE_SEGMENT:
                return this.segment;
        }
        // Null for any type other than perso, index or segment.
        return null;
    }

    public ListePerso getPerso() {
        return this.perso;
    }

    public Index getIndice() {
        return this.index;
    }

    public Segment getSegment() {
        return this.segment;
    }

    /**
     * Returns a new mutable list on each call, so callers may change it without affecting the
     * defaults.
     */
    public List<ColumnData> getColumnDefinitions() {
        List<ColumnData> cols = new ArrayList<>();
        Collections.addAll(cols, Columns.getDefaultColumns());
        return cols;
    }

    /**
     * Serialises visible columns only, since getColumns(false) leaves out hidden ones. The order
     * is view order and each entry is "modelIndex|width" separated by ";". For example, columns 0
     * at 120px and 3 at 80px give "0|120;3|80".
     */
    public void saveColumns(String prefix, DefaultTableColumnModelExt cm) {
        StringBuilder sb = new StringBuilder();
        List<TableColumn> cols = cm.getColumns(false);
        for (int i = 0; i < cols.size(); i++) {
            TableColumnExt ext = (TableColumnExt) cols.get(i);
            sb.append(ext.getModelIndex());
            sb.append("|");
            sb.append(ext.getWidth());
            if (i < cols.size() - 1) {
                sb.append(";");
            }
        }
        String value = sb.toString();
        putColumnConfig(prefix, value);
    }

    /**
     * Stored twice: in the frame settings under "<prefix>.config.col" and in the configuration
     * under "<prefix>.config.colums". A failing configuration write is ignored, so the settings
     * copy is still kept.
     */
    public void putColumnConfig(String prefix, String value) {
        this.settings.put(prefix + "." + "config.col", value);

        try {
            this.config.setProperty(prefix + ".config.colums", value);
        } catch (Exception ex) {
        }
    }

    /**
     * Reads the configuration copy; null when nothing was saved for this prefix.
     */
    public String getColumnConfigString(String prefix) {
        return this.config.getString(prefix + ".config.colums", null);
    }

    /**
     * Reads the settings copy written by putColumnConfig.
     */
    public String getColumnConfig(String prefix) {
        return (String) this.settings.get(prefix + "." + "config.col");
    }

    @Override
    public void setBoolean(String flag, boolean on) {
        // Flags are stored as "1" or "0" under "tab.<flag>".
        getSettings().put("tab." + flag, on ? "1" : "0");
    }

    @Override
    public boolean getBooleanSetting(String flag) {
        // With no frame value it falls back to the configuration key without the "tab." prefix,
        // defaulting to false; any stored value other than "1" reads as false.
        Object value = getSettings().get("tab." + flag);
        if (value == null) {
            return this.config.getBoolean(flag, false);
        }
        return "1".equals(value);
    }

    @Override
    public boolean getBoolean(String flag, boolean def) {
        // Same lookup as getBooleanSetting, but the caller's default applies when the
        // configuration has no value.
        Object value = getSettings().get("tab." + flag);
        if (value == null) {
            return this.config.getBoolean(flag, def);
        }
        return "1".equals(value);
    }

    @Override
    public void setStringSetting(String key, String value) {
        // String settings use the same "tab." prefix but have no configuration fallback.
        getSettings().put("tab." + key, value);
    }

    @Override
    public String getStringSetting(String key) {
        Object value = getSettings().get("tab." + key);
        return value == null ? null : (String) value;
    }

    @Override
    public String getStringSetting(String key, String def) {
        Object value = getSettings().get("tab." + key);
        return value == null ? def : (String) value;
    }

    /**
     * Orders names as if every "!" were removed, with null names last. For example, "!ABC" sorts
     * after "ABB".
     */
    private Comparator<String> nameComparator() {
        return Comparator.nullsLast((v1, v2) -> v1.replace("!", "").compareTo(v2.replace("!", "")));
    }

    /**
     * Copies name and scale onto every stock with the instrument's id.
     */
    public void applyUpdate(CompositeInstrument inst) {
        for (Stock stock : this.stocks) {
            if (stock.getId() == inst.getId()) {
                stock.setName(inst.getName());
                stock.setEchelle(inst.getEchelle());
            }
        }
    }

    /**
     * Tri des tableaux de la fenêtre, sous les clés "<tableau>.sort.col" et "<tableau>.sort.asc" :
     * il est gardé dans les réglages de la frame, dont toutes les valeurs sont des chaînes.
     */
    @SuppressWarnings({"unchecked", "rawtypes"})
    public Map<String, String> getSortConfig() {
        return (Map) this.settings;
    }

    public Map<String, Color> getTabColors() {
        return this.tabColors;
    }

    @Override
    public DynamicTabModel clone() {
        // sourceType and id are set explicitly; they are what loadStocks needs to rebuild the
        // clone's lists.
        DynamicTabModel tm = (DynamicTabModel) super.clone();
        tm.sourceType = this.sourceType;
        tm.id = this.id;
        return tm;
    }
}
