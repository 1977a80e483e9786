package com.garverel.axialfinance.graphiques.palmares;

import com.garverel.axialfinance.actionsmarches.ListePerso;
import com.garverel.axialfinance.graphiques.ColumnConfigStore;
import com.garverel.axialfinance.graphiques.FrameType;
import com.garverel.axialfinance.persistence.IndexRepository;
import com.garverel.axialfinance.persistence.ListePersoDao;
import com.garverel.axialfinance.persistence.SegmentCache;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.stocksmanager.model.Index;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;
import com.garverel.streaming.Recap;
import com.garverel.streaming.RecapRepository;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.logging.Logger;

/**
 * Modèle de données d'un tableau
 */
public class ChartDataModel extends ColumnConfigStore implements ListGraphConfig {

	/** la liste de recaps à affichée */
	protected List<Recap> recaps = new ArrayList<>();
	/** idem mais threadsafe */
	protected final List<Recap> synchronizedRecaps = Collections.synchronizedList(new CopyOnWriteArrayList<>());
	/** la source des recaps */
	protected int sourceType = SOURCE_INDEX;
	/** l'identifiant de la source des recaps */
	protected long sourceId = 1; // index 1
	/** le titre */
	protected String title;
	/** l'ordre de tri */
	protected int sortOrder;
	/** l'indicateur calculé */
	protected Indicateur indicator;
	/** les paramètres de l'indicateur */
	protected Parametres parameters;
	/** les valeurs d'indicateur par instrument */
	protected final Map<Long,Double> values = Collections.synchronizedMap(new HashMap<>());
	/** les couleurs des instruments */
	private final Map<Long,Color> colors = new HashMap<>();
	
	/** les marques des instruments */
	private final Map<Long,Boolean> highlights = new HashMap<>();
	
	/** les types de source */
	public static final int SOURCE_LIST = 0;
	/**
	 * Source type codes stored in sourceType; sourceId is read according to this type.
	 */
	public static final int SOURCE_INDEX = 1;
	public static final int SOURCE_SEGMENT = 2;
	
	/** le logger */
	protected Logger logger = Logger.getLogger(getClass().getName());

	/** accesseurs **/
	
	public List<Recap> getRecaps() {
		return recaps;
	}

	public void setRecaps(List<Recap> recaps) {
		this.recaps = recaps;
	}

	public int getSourceType() {
		return sourceType;
	}

	public void setSourceType(int sourceType) {
		this.sourceType = sourceType;
	}

	public long getSourceId() {
		return sourceId;
	}

	public void setSourceId(long sourceId) {
		this.sourceId = sourceId;
	}

	public List<Recap> getSynchronizedRecaps() {
		return synchronizedRecaps;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
	
	public int getSortOrder() {
		return sortOrder;
	}

	public void setSortOrder(int sortOrder) {
		this.sortOrder = sortOrder;
	}

	public Indicateur getIndicator() {
		return indicator;
	}

	public void setIndicator(Indicateur indicator) {
		this.indicator = indicator;
	}

	public Map<Long,Double> getIndicatorValues() {
		return values;
	}
	
	/**
	 * A missing value reads as 0, so an instrument with no computed value cannot be told apart
	 * from a real zero.
	 */
	public double getValue(long id) {
		Double val = values.get(id);
		if(val!=null) {
			return val;
		} else {
			return 0;
		}
	}

	/**
	 * Built on first use from the indicator's parameter definitions, or empty when there is no
	 * indicator; the result is kept until setParameters().
	 */
	public Parametres getParameters() {
		if(parameters==null) {
			if(indicator!=null) {
				parameters = IndicatorParams.paramsFromDefinitions(indicator.getArrayParams());
			} else {
				parameters = new Parametres();
			}			
		}
		return parameters;
	}

	public void setParameters(Parametres parameters) {
		this.parameters = parameters;
	}
	
	/**
	 * Rebuilds recaps from the current source. Only the recaps list is filled; synchronizedRecaps
	 * is left as it is.
	 */
	public void reload() {
		List<Stock> list = new ArrayList<>();
		switch(sourceType) {
		case SOURCE_LIST :
			ListePerso perso = new ListePersoDao().findById(sourceId);
			if(perso!=null) {
				list = new ListePersoDao().loadStocks(perso);
			} else {
				// la liste personnalisée n'existe plus...
				// par défaut l'indice 1
				sourceType = SOURCE_INDEX;
				sourceId = 1;
				reload();
				return;
			}
			break;
		case SOURCE_INDEX :
			// Ids are narrowed to int for index and segment lookups; ids above Integer.MAX_VALUE
			// would wrap.
			Index index = IndexRepository.getInstance().getIndex((int)sourceId);
			if(index!=null) {
				// The stock of the index itself comes first so it heads the table, followed by its
				// components.
				if(index.getStockId()!=null) {
					// Stock indice en premier
					Stock indexStock = StockRepository.getInstance().getStockById(index.getStockId());
					if(indexStock!=null) {
						list.add(indexStock);
					}
				}
				list.addAll(StockRepository.getInstance().findStocksByIndex(index));
			}
			break;
		case SOURCE_SEGMENT :
			Segment segment = SegmentCache.getInstance().getSegment((int)sourceId);
			if(segment!=null) {
				list.addAll(StockRepository.getInstance().findStocksBySegment(segment));
			}
			break;
		}
		// An unknown sourceType or a missing index or segment leaves recaps empty. Any null recap
		// returned by the repository is still added.
		recaps.clear();
		for(Stock stock : list) {
			Recap recap = RecapRepository.getInstance().getRecap(stock);
			recaps.add(recap);
		}
	}
	
	public String getSourceName() {
		switch(sourceType) {
		case SOURCE_LIST :
			ListePerso perso = new ListePersoDao().findById(sourceId);
			if(perso!=null) {
				return perso.getNom();
			}
			break;
		case SOURCE_INDEX :
			Index index = IndexRepository.getInstance().getIndex((int)sourceId);
			if(index!=null) {
				return index.getNom();
			}
			break;
		case SOURCE_SEGMENT :
			Segment segment = SegmentCache.getInstance().getSegment((int)sourceId);
			if(segment!=null) {
				return segment.getNom();
			}
			break;
		}
		// Shown when the source no longer exists or the type is unknown.
		return "?";
	}
	
	@Override
	public int getDefaultSortColumn() {
		// A stored "sort.col" takes priority; a non-numeric value throws NumberFormatException
		// here.
		String str = (String) settings.get("sort.col");
		if(str!=null) {
			return Integer.parseInt(str);
		} else {
			if(type==FrameType.SCREENER) {
				return RecapColumns.nameColumn.getIndex();
			} else if(type==FrameType.PALMARES) {
				return ListColumns.varColumn.getIndex();
			}
		}
		// Frame types other than SCREENER and PALMARES sort on column 0.
		return 0;
	}
	
	/**
	 * Marque la couleur d'un instrument
	 * @param id l'id de l'instrument
	 * @param c la couleur ou null si aucune
	 */
	public void setColor(long id, Color c) {
		if(c!=null) {
			colors.put(id,c);
		} else {
			colors.remove(id);
		}
	}
	
	/**
	 * Supprime toutes les couleurs posées sur les instruments
	 */
	public void clearColors() {
		colors.clear();
	}
	
	/**
	 * @param id l'id de l'instrument
	 * @return la couleur associée à l'instrument ou null
	 */
	public Color getColor(long id) {
		return colors.get(id);
	}
	
	/**
	 * Marque un instrument
	 * @param id l'id de l'instrument
	 * @param marque booléen de marque
	 */
	public void setHighlight(long id, boolean marque) {
		if(marque) {
			highlights.put(id,Boolean.TRUE);
		} else {
			highlights.remove(id);
		}
	}
	
	/**
	 * Supprime toutes les marques posées sur les instruments
	 */
	public void clearHighlights() {
		highlights.clear();
	}
	
	/**
	 * @param id l'id de l'instrument
	 * @return true si l'instrument est marqué
	 */
	public boolean isHighlighted(long id) {
		Boolean val = highlights.get(id);
		if(val!=null) {
			return val.booleanValue();
		}
		return false;
	}
	
	/**
	 * @return true si la colonne d'indicateur est présente dans la configuration enregistrée
	 */
	public boolean isInStoredSelection() {
		// The configuration is read as entries split by ';', each entry made of '|' separated
		// fields whose first field is the column position. Example: "3|120;5|80" gives positions 3
		// and 5.
		String config = getColumnConfig();
		if(config==null || config.isEmpty()) {
			return false;
		}
		try {
			String [] colParts = config.split(";");
			for(String str : colParts ) {
				String [] elts = str.split("\\|");
		        int pos     = Integer.parseInt(elts[0]);
		        if(type==FrameType.SCREENER) {
			        if(pos==RecapColumns.indicatorColumn.getIndex()) {
			        	return true;
			        }
		        } else if(type==FrameType.PALMARES) {
			        if(pos==ListColumns.indicatorColumn.getIndex()) {
			        	return true;
			        }
		        }
			}
		} catch(Exception e) {
			return false;
		}
		return false;
	}
	
}
