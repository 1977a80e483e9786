package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.StockTickCache;
import com.garverel.axialfinance.graphiques.commons.LineStyle;
import com.garverel.axialfinance.graphiques.indicators.Indicator;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.indicators.RuleLabelRenderer;
import com.garverel.axialfinance.graphiques.indicators.SignalLabelRenderer;
import com.garverel.axialfinance.graphiques.indicators.TrendBreakIndicator;
import com.garverel.axialfinance.persistence.WorkspaceDao;
import com.garverel.axialfinance.trading.BackTestResult;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.strategies.StrategySignal;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Set;
import java.util.TreeSet;
import java.util.logging.Logger;

/**
 * Cette classe contient tous les indicateurs utilisés par le groupe
 */

public class IndicatorModel implements Cloneable {
	
	protected WorkspaceDao configManager;
	protected ChartPanel chartView;
	protected GraphMenuListener listener;
	// Groupe d'indicateurs
	protected ChartMain groups;
	//Liste d'indicateurs
	protected List<IndicatorWrapper> indicators;


	/**
	 * Returns a new list, so adding or removing entries does not change the model. The wrappers
	 * themselves are still shared with the model.
	 */
	public List<IndicatorWrapper> getIndicatorsCopy() {
		return new ArrayList<>(indicators);
	}

	/**
	 * Returns the live list, so changes made by the caller bypass the graph count, ratio and
	 * listener updates done by addIndicator and removeIndicator.
	 */
	public List<IndicatorWrapper> getIndicators() {
		return indicators;
	}

	/** Logger */
	protected Logger logger = Logger.getLogger(getClass().getName());
	
	/**
	 * Constructeur
	 *
	 *
	 * @param ref						un pointeur vers la vue
	 */
	public IndicatorModel(ChartPanel ref){
	    chartView = ref;
		// The DAO is looked up once, here, and kept for every later loadIndicators call.
		configManager =	(WorkspaceDao)ContexteBourse.getComponentManager().getComponent("configecrandao");
        groups = new ChartMain();
        indicators = new ArrayList<IndicatorWrapper>();
        // Both wrappers are created once per model and are not reloaded by loadIndicators.
        defaultIndicator = new IndicatorWrapper(new SignalLabelRenderer());
        secondaryIndicator = new IndicatorWrapper(new RuleLabelRenderer());
	}
	
	/**
	 * Met à jour le pointeur vers la vue
	 */
	public void setChartView(ChartPanel ref){
	   chartView = ref;
	}
	
	/**
	 * Met en place un listener
	 */
    public void setListener(GraphMenuListener listener){
	    this.listener = listener;
	}
	
	/**
	 * Lit les groupes d'indicateurs du modele
	 */
    public ChartMain getGroups(){
	    return groups;
	}
	
   /**
	 *Lit le type de graphique
	 */
	public ChartType getType(){
        return groups.getChartType();
	}
	
	/**
	 *Ecrit le type de graphique
	 */
    public void setType(ChartType type){
        groups.setChartType(type);
	}

    public boolean hasIndicators(){
        // Passes on the group's isBasic flag unchanged.
        return groups.isBasic();
    }

	/**
	 * Lit la liste d'indicateurs principaux du groupes
	 */
    public List<IndicatorWrapper> getRootIndicators(){
        return groups.getActiveIndicators();
    }

	/**
	 * Lit la liste des indicateurs des panneaux secondaires
	 */
    public List<IndicatorWrapper> getSecondaryIndicators(){
        return getIndicatorsCopy();
    }
    
	/**
	 * Lit l'indicateur PETF
	 */
	public IndicatorWrapper getFirstIndicator(){
        return groups.getPetfIndicator();
	}
	
	/**
	 * Lit l'indicateur RENKO
	 */
	 public IndicatorWrapper getLastIndicator(){
        return groups.getRenkoIndicator();
    }
    
	/**
	 * Lit l'indicateur KAGI
	 */
	 public IndicatorWrapper getSpecialIndicator(){
        return groups.getKagiIndicator();
    }
    
	/**
	 * Lit l'indicateur LineBreak
	 */
    public IndicatorWrapper getOtherIndicator(){
        return groups.getLineBreakIndicator();
    }
	
	private List<StrategySignal> events;
	private BackTestResult selectedStock;
	private IndicatorWrapper secondaryIndicator;
	private IndicatorWrapper defaultIndicator;
	private BackTestResult compareStock;
	private Object userObject;
	/**
	 * Stored and returned as given, with no copy and no element type check.
	 */
	private List pendingIndicators;
	
	/**
	 * Supprime les données d'un titre
	 */
	public void clearSelection() {
        selectedStock = null;
        compareStock = null;
        userObject = null;
    }
	
	/**
	 * Lit le titre sélectionné
	 */
	public BackTestResult getSelectedStock() {
	    return selectedStock;
	}
	
	/**
	 * Ecrit le titre sélectionné
	 */
	public void setSelectedStock(BackTestResult stock){
        selectedStock = stock;
    }
	
	/**
	 * Détermine si le résultat du backtest de l'action correspondante à été créé
	 */
	public boolean hasSelectedStock(){
	    return selectedStock != null;
	}
	
	/**
	 * Lit l'indicateur par défaut
	 */
    public IndicatorWrapper getDefaultIndicator(){
	    return defaultIndicator;
	}
	
	/**
	 * Lit le résultats du backtest que l'utilisateur compare au titre sélectionné
	 */
	public BackTestResult getCompareStock(){
	    return compareStock;
	}
	
	/**
	 * Modifie le résultat du backtest que l'utilisateur compare au titre sélectionné
	 */
	public void setCompareStock(BackTestResult stock){
	    compareStock = stock;
	}
	
	/**
	 * Détermine si le résultat du backtest comparé au titre sélectionné est présent
	 */
	public boolean hasCompareStock(){
	    return compareStock != null;
	}
	
	
	/**
	 * Lit l'indicateur secondaire
	 */
    public IndicatorWrapper getSecondaryIndicator(){
	    return secondaryIndicator;
	}
	
	/**
	 * Détermine si un objet personnel est présent
	 */
	public boolean hasUserObject(){
	    return userObject != null;
	}
	
	/**
	 * Retourne l'objet personnel
	 */
	public Object getUserObject(){
        return userObject;
	}
	
	/**
	 * Permet d'écrire l'objet personnel de l'utilisateur
	 */
    /** Le résultat de backtest de stratégie affiché (l'objet utilisateur). */
    public Object getStrategyRun() {
        return userObject;
    }

    public boolean hasStrategy() {
        return hasUserObject();
    }

    public void setUserObject(Object obj){
        userObject = obj;
    }
	
	/**
	 * Ecrit la liste d'indicateurs non chargés
	 */
    public void setPendingIndicators(List pendingIndicator) {
        pendingIndicators = pendingIndicator;
    }
	
	/**
	 * Détermine si il y a une liste d'indicateurs non chargés
	 */
    public boolean hasPendingIndicators(){
        return pendingIndicators != null;
    }
	
	/**
	 * Permet d'accéder à la liste d'indicateurs non chargés
	 */
    public List getPendingIndicators(){
	    List list = pendingIndicators;
	    // Same reference as stored, so callers see and change the model's own list.
	    return list;
	}

	/**
	 * Charge les indicateurs de la base
	 */
	public void loadIndicators(int id, int configId) {
		// Données
		List indicatorList;
		// The second argument selects what is read: 0 gives the group's indicators, 1 gives the
		// indicators of the list.
		IndicatorWrapper current;
		// Lecture des indicateurs pour le groupes de graphiques
		indicatorList = configManager.loadIndicators(configId, 0);
		
		// Remplisage du groupe
		for (Iterator itInd = indicatorList.iterator(); itInd.hasNext(); ) {
			current = (IndicatorWrapper)itInd.next();
			// Codes are compared to ChartType enum names. Anything not matching one of the four
			// chart types becomes an ordinary group indicator. If a later entry has the same
			// special code, it replaces the earlier one in its slot.
			if (ChartType.PETF.name().equals(current.getCode())) {
                groups.setPetfIndicator(current);
			} else if (ChartType.RENKO.name().equals(current.getCode())) {
                groups.setRenkoIndicator(current);
			} else if (ChartType.KAGI.name().equals(current.getCode())) {
                groups.setKagiIndicator(current);
			} else if (ChartType.LINEBREAK.name().equals(current.getCode())){
                groups.setLineBreakIndicator(current);
			} else {
				// Indicateur normal
                groups.addIndicator(current);
                
            } 
		}

		// Lecture des indicateurs de la liste
		indicatorList = configManager.loadIndicators(configId, 1);
		// Appends without clearing first, so calling this twice on one model doubles the list.
		indicators.addAll(indicatorList);
        // The graph count can only shrink here, never grow. For example, with 4 graphs and 2
        // indicators, the count becomes 2 and the ratios are reset for 2 panes.
        if(chartView.getGraphCount() != indicators.size()){
            chartView.setGraphCount(Math.min(chartView.getGraphCount(), indicators.size()));
            chartView.resetRatios(chartView.getGraphCount());
        }
		// Runs after both lists are filled, so collectStocks sees every loaded indicator.
		StockTickCache paramStockRepository = (StockTickCache)ContexteBourse.get("ParamStockRepository");
		paramStockRepository.loadStocksAsync(collectStocks());
	}
		
	/**
	 * Ajoute un indicateur au groupe
	 */
	public void removeFromGroup(IndicatorWrapper current) {
        // The indicator is added to the group, then stocks are preloaded so its parameters' stocks
        // are fetched.
        groups.addIndicator(current);
		StockTickCache paramStockRepository = (StockTickCache)ContexteBourse.get("ParamStockRepository");
		paramStockRepository.loadStocksAsync(collectStocks());
	}

    /**
     * Sans effet
     */
	public void setIndicatorList(List<IndicatorWrapper> indicatorList) {
	}
		
	/**
	 * Retire un indicateur du groupe et de la liste
	 */
	public void assignToGroup(IndicatorWrapper current) {
        //Supprime l'indicateurs de la liste/dans tous les groupes
        groups.removeIndicator(current);
		// The group entry is removed first, then the list entry, which also updates the graph
		// count. The second pane is reset last.
		removeIndicator(current);
		chartView.resetSecondPane();
	}

	/**
	 * Ajoute un indicateur dans la liste
	 */
	public void addIndicator(IndicatorWrapper Newgraph) {
		// One ratio is added per indicator, keeping panes and ratios in step with the list size.
		indicators.add(Newgraph);
		if(listener != null){
			listener.zoomIn();
		}
        chartView.addRatio();
		StockTickCache paramStockRepository = (StockTickCache)ContexteBourse.get("ParamStockRepository");
		paramStockRepository.loadStocksAsync(collectStocks());
	}

	/**
	 * Lit un indicateur à une position
	 */
	public IndicatorWrapper getIndicatorAt(int index) {

		IndicatorWrapper grouping = null;

		// Out-of-range or negative indexes give null instead of an exception.
		if ((index >= 0) && (index < indicators.size())) {
			Object temp = indicators.get(index);
			
			grouping = (IndicatorWrapper)temp;
		}

		return grouping;
	}
	
	/**
	 * Met à jour un indicateur dans le groupe et dans la liste, puis demande un nouvel affichage
	 *
	 * @param	indicator			Le nouvel indicateur
	 * @param	isDefault			Indique que les paramètres par défaut doivent être appliqués
     */
	public void updateIndicator(Indicator indicator, boolean isDefault) {
        boolean changed;
		String indicatorCode;

        changed = false;
		// Envoit au groupes
		groups.updateIndicator(indicator, isDefault);
		// Mise à jour des indicateurs de la liste portant le même code
		for(IndicatorWrapper grouping : indicators){
			indicatorCode = grouping.getCode();
			// Every list entry must have a non-null code. All entries with a matching code are
			// updated, not just the first one.
			if (indicatorCode.equals(indicator.getCode())) {
				grouping.attachTo(indicator);
                grouping.setChart(indicator.getDrawingStyle());
				grouping.setParamValues(IndicatorParams.toParamValues(indicator.getParameters()));
				// With isDefault, the values just set are replaced by the defaults derived from
				// the indicator's parameters.
				if (isDefault)
					grouping.setParamValues(IndicatorParams.toParamValues(indicator.getParameters()));
                changed = true;
            }
		}

		// Redessiner l'ecran?
		if ( (changed) || (groups.isChanged()) ) {
			if(listener != null) {
				listener.setMode(RedrawMode.PARTIAL);
			}
		}
	}
	
	/**
	 * Change le nombre de graphiques et prévient le listener
	 */
	 public void applyIndicators(List<IndicatorWrapper> indicatorsList, int presetID) {
        // Only the preset id is used here.
        chartView.changeGraphCount(presetID);
        if(listener != null) {
            listener.zoomIn();
        }
	}
	
	/**
	 * Retire un indicateur de la liste
	 */
	public void removeIndicator(IndicatorWrapper current) {
		int ind;

		for (ind = 0; ind < indicators.size(); ind++ ) {
			IndicatorWrapper grouping = indicators.get(ind);
			
			// Matches by identity, not equals, so an equal but distinct wrapper is not removed.
			if (grouping == current) {
				// The pane position passed on is 1-based: index 0 is pane 1.
				indicators.remove(ind);
                
                //la liste d'indicateurs a changer de taille
                chartView.limitGraphCount(indicators.size(), ind + 1);
				
				// The graphics screen is notified only when it exists.
				if(ContexteBourse.getEcranGraphiques() != null) {
					ContexteBourse.getEcranGraphiques().indicatorRemoved(chartView, grouping);
				}
				if(listener != null){
					listener.zoomIn();
				}
			}
		}
	}
	
	/**
	 * Retire les indicateurs portant un code, du groupe et de la liste
	 */
	public void removeIndicatorByCode(String inIndicator) { 
		int indic = 0;
		boolean isFound = false;
        int indicatorPosition = 0;
		groups.removeIndicatorsNamed(inIndicator);

		// Chercher les indicateurs de la liste et les retirer
		for (indic = 0; indic < indicators.size(); indic++) {
			IndicatorWrapper grouping = indicators.get(indic);
			String indicatorCode = grouping.getCode();
			

			if (indicatorCode.equals(inIndicator)) {
				// Removed by object. indicatorPosition ends as the 1-based position of the last
				// match.
				indicators.remove(grouping);
				isFound = true;
                indicatorPosition = indic + 1;
				indic--;
			}
		}
		
		// Redessiner
        if (isFound && (indicators.size() < chartView.getGraphCount())){
            chartView.removeRatio(indicatorPosition);
            chartView.setGraphCount(indicators.size());
        }
		if ( (isFound) || (groups.isChanged()) ) {
			if(listener != null){
				listener.setMode(RedrawMode.PARTIAL);
			}
		}
	}
	
	/**
	 * Lire un indicateur à une position
	 */
	public IndicatorWrapper getIndicatorOrNull(int index) {


		IndicatorWrapper grouping = null;
		if ((index >= 0) && (index < indicators.size())) {
			Object temp = indicators.get(index);
			
			grouping = (IndicatorWrapper)temp;
		}

		return grouping;
	}
	
	/**
	 * Lire les nombres d'indicateurs
	 */
	public int getIndicatorCount() {
		return indicators.size();
	}
	
    /**
     * Indique si l'indicateur ABI est dans le groupe
	 */
    public boolean hasAbiIndicator() {
        for(IndicatorWrapper ind : groups.getActiveIndicators()) {
            if("ABI".equals(ind.getCode()) ){
                return true;
            }
        }
		return false;
	}
	
	/**
	 * Lire si le Indicateur POI existe dans le groupe
	 */
	public boolean hasPoiIndicator() {
        for(IndicatorWrapper ind : groups.getActiveIndicators()) {
			if ("POI".equals(ind.getCode())){
				return true;
			}
		}
		//Sinon il n'y a aucun de selectionne
		return false;
	}
	
    /**
	 * Modifie l'ordre de la liste d'indicateurs
	 */
    public void moveIndicator(int sens) {  		
		// 1 moves the first entry to the end, and -1 moves the last entry to the front. Any other
		// value does nothing. On an empty list, get throws IndexOutOfBoundsException.
		if (sens == 1) {
			// en dernier
			IndicatorWrapper node = indicators.get(0);
			indicators.remove(0);
			indicators.add(node);
		} else if (sens == -1) {
			// En premier
			IndicatorWrapper node = indicators.get(indicators.size()-1);
			indicators.remove(indicators.size()-1);
			indicators.add(0, node);
		}
    }
    
	/**
	 * Modifie le ratio d'un panneau
	 * @param ratioIndex			L'index du panneau à modifier, 1 étant le graphique principal.
	 * @param r						la part de la vue que le panneau doit couvrir.
	 */
    public void setChartScale(int ratioIndex, double r) {
		
        // Without a second pane, index 1 is the main chart and 2 or more move a pane boundary; 0
        // or below is ignored. With a second pane, only the main ratio changes, whatever the
        // index.
        if( !(chartView.hasSecondPane()) ){
			//Si on a seulement le graphique
			if (ratioIndex == 1) {
				chartView.setFirstRatio(r);
			}
			else{ 
				if (ratioIndex >= 2) {
					chartView.adjustRatioBoundary(ratioIndex, r);	
                }
			}
		} else {
			// Changer que le panneau du graphique principal
			chartView.setFirstRatio( r );
		} 
	}
	
	
	/**
	 * Recherche la position d'un indicateur par son code
	 */
    public int indexOfIndicator(String code){
		int indexIndicator = -1;
		// Only the first getGraphCount entries are searched. The result is 1-based, or -1 if
		// nothing is found.
		for (int idx_Indic = 0 ; idx_Indic < chartView.getGraphCount(); idx_Indic++) {
			String indicatorCode = indicators.get(idx_Indic).getCode();
			
			if (code.equals(indicatorCode)) {
				indexIndicator = idx_Indic + 1; // Ne pas utiliser 0
				break;
			}
		}
		return indexIndicator;
	}


	/**
	 * Rechercher par index de l'indicateur
	 */
    public int indexOfIndicatorId(int indicatorIndex){
        int indexIndicator = -1;
        // Compares each wrapper's getIndex value, not its list position. The result is 1-based, or
        // -1.
        for (int idx_Indic = 0 ; idx_Indic < chartView.getGraphCount(); idx_Indic++) {
            int indIndic = indicators.get(idx_Indic).getIndex();
            if (indicatorIndex == indIndic) {
                indexIndicator = idx_Indic + 1; // Ne pas utiliser 0
                break;
            }
        }
        return indexIndicator;
    }
	
	/**
	 * Remplace le premier indicateur de cours par l'indicateur TBT
	 * et ne garde qu'un seul indicateur TBT dans le groupe.
	 */
    public void normalizeIndicators() {
		IndicatorWrapper newIndic = null;
        int index;
        List list = getGroups().getActiveIndicators();
        for (index = 0; index < list.size(); index++) {
            IndicatorWrapper node = (IndicatorWrapper) list.get(index);
            // Only the first match is replaced. In tick-by-tick mode with a non-basic main pane,
            // the first active indicator matches whatever its code.
            if ( "Candle".equals(node.getCode())
                    || "CHA".equals(node.getCode())
                    || "BCH".equals(node.getCode())
                    || "CRS".equals(node.getCode())
                    || ( (chartView.getPeriodicite().isTickByOneTick()) && !chartView.getPanes().getMainPane().isBasic()) ) {
                // Sauvegarde des preferences
                saveTbtSettings(node);
                // Modification de l'indicateur
                Indicator indic = new TrendBreakIndicator();
                // TBT starts from the default values of its own parameters. It is put back at the
                // same position, so the order is kept.
                newIndic = new IndicatorWrapper(indic);
                newIndic.setParamValues(IndicatorParams.toParamValues(indic.getParameters()));
                list.remove(index);
                list.add(index, newIndic);
                break;
            }
        }
   		// The first TBT is kept and later ones are removed. The index is decremented so the entry
   		// that slides into the freed slot is still checked.
   		int mv_nbIndicatorTBTOnly = 0;
		for (int idx_Indic = 0; idx_Indic < list.size(); idx_Indic++) {
            IndicatorWrapper node = (IndicatorWrapper) list.get(idx_Indic);
            // Suppression des indicateurs TBT en double
			if("TBT".equals(node.getCode())){
				mv_nbIndicatorTBTOnly++;
            	if(mv_nbIndicatorTBTOnly > 1){
    	        	list.remove(node);
					idx_Indic--;
	        	}
	        }	
		}
	}
	
	/**
	 * Sauvegarde le code, la couleur et le style de l'indicateur remplacé par TBT
	 */
    private void saveTbtSettings(IndicatorWrapper node) {
		// The settings are saved before replacement so restoreTbtSettings can rebuild the
		// indicator. Only the first line style is stored.
		chartView.getProperties().put("gra.tbt.indic.code", node.getCode());
		chartView.getProperties().put("gra.tbt.indic.color", String.valueOf(node.getLineStyles()[0].getColorRGB()));
        chartView.getProperties().put("gra.tbt.indic.style", String.valueOf(node.getLineStyles()[0].getForm().code));
    }
	
	/**
	 * Restaure l'indicateur remplacé par TBT
	 */
	public void restoreTbtSettings() {
		int form;					// Style
		int color;					// Couleur
		IndicatorWrapper indicator;
		Indicator indic;

		// Lecture des preferences
		Object valTemp = chartView.getProperties().get("gra.tbt.indic.code");
		
		// If no code was saved, there is nothing to restore and the group is left unchanged.
		if (valTemp != null) {
			String code = (String)valTemp;
			// Couleur du graphique
			color = chartView.getIntSetting("tbt.indic.color", 0);
			// Style du graphique
			if ("BCH".equals(code)){
				// The default form depends on the saved code: BCH falls back to the uni bar chart,
				// everything else to bi candles.
				form = chartView.getIntSetting("tbt.indic.style", com.garverel.axialfinance.graphiques.commons.ChartType.BARCHART_UNI.code);
			} else {
				form = chartView.getIntSetting("tbt.indic.style", com.garverel.axialfinance.graphiques.commons.ChartType.CANDLE_BI.code);
			}
			//suppression du mode tick by one tick.aucune persistance
			chartView.getProperties().remove("gra.tbt.indic.code");
			// The keys are cleared so that a restore applies only once.
			chartView.getProperties().remove("gra.tbt.indic.color");
			chartView.getProperties().remove("gra.tbt.indic.style");

			indic = ContexteBourse.getIndicateurViewFactory().createIndicator(code );
			// Si non existant
			if (indic == null) {
				// An unknown saved code falls back to Candle.
				indic = ContexteBourse.getIndicateurViewFactory().createIndicator("Candle");
			}
			indicator = new IndicatorWrapper(indic);
			indicator.setParamValues(IndicatorParams.toParamValues(indic.getParameters()));

			// nouvelle valeur
			LineStyle ls = indicator.getLineStyles()[0];
            ls.setForm(form);
			// The color is taken as packed RGB, and 0 gives black.
			ls.setColorMono(new Color(color));
		
			// Remplacement des indicateurs TBT
			List list = getGroups().getActiveIndicators();
			// Every TBT entry is replaced by the same wrapper instance.
			for (int idx_Indic = 0; idx_Indic < list.size(); idx_Indic++) {
			    IndicatorWrapper node = (IndicatorWrapper) list.get(idx_Indic);
				if( "TBT".equals(node.getCode())) {
				    list.remove(idx_Indic);
					list.add(idx_Indic, indicator);
			    }
	        }
		}
	}
	
	/**
	 * Collecte les actions utilisées par les indicateurs
	 */
	public Set<Stock> collectStocks() {
		// Ordered by stock id, so two indicators using stocks with the same id yield one entry.
		Set<Stock> stockSet = new TreeSet<Stock>(Stock.ID_COMPARATOR);
		
		// indicateurs du groupe
        for(IndicatorWrapper current : getGroups().getActiveIndicators()){
			stockSet.addAll(IndicatorParams.stocksFromParams(current.getParamValues(), current.getParameters()));
		}
		// indicateurs de la liste
		for(IndicatorWrapper current : indicators){
			stockSet.addAll(IndicatorParams.stocksFromParams(current.getParamValues(), current.getParameters()));
		}
		return stockSet;
	}

    /** Le graphe ecoute le modele : ses changements d'indicateurs le font redessiner. */
    public void register(BaseChartPanel chart) {
        setListener(chart);
    }

    /** Passage au tick par tick unitaire : l'indicateur de cours devient TBT. */
    public void enterSingleTickMode() {
        normalizeIndicators();
    }

    /** Retour d'un tick par tick unitaire : l'indicateur de cours remplace par TBT revient. */
    public void leaveSingleTickMode() {
        restoreTbtSettings();
    }

    /** Efface les resultats de backtest et de strategie affiches. */
    public void clearSelectedDeal() {
        clearSelection();
    }

    /** Resultat du backtest de signal affiche sur le graphe. */
    public void setBackTestResult(BackTestResult result) {
        setSelectedStock(result);
    }

    public BackTestResult getBackTestResult() {
        return getSelectedStock();
    }

    /** Resultat en cours du backtest de regle affiche sur le graphe. */
    public void setProgressResult(BackTestResult result) {
        setCompareStock(result);
    }

    public BackTestResult getProgressResult() {
        return getCompareStock();
    }

    /** Evenements passes de la strategie en direct sur la valeur du graphe ; null s'il n'y en a pas. */
    public void setEvents(List<StrategySignal> events) {
        this.events = events;
    }

    public List<StrategySignal> getEvents() {
        return events;
    }

    /** Nombre de panneaux : le principal et ceux des indicateurs. */
    public int getCount() {
        return indicators.size() + 1;
    }

    /** Agrandit (pas positif) ou reduit le panneau principal d'un dixieme de la hauteur. */
    public void zoomBy(int step) {
        double ratio = Math.max(0.2, Math.min(0.9, chartView.getRatio(0) + step * 0.1));
        setChartScale(1, ratio);
        if (listener != null) {
            listener.zoomIn();
        }
    }

    /** Indicateurs du panneau principal puis ceux des panneaux secondaires. */
    public List<IndicatorWrapper> getAllIndicators() {
        List<IndicatorWrapper> all = new ArrayList<>(getRootIndicators());
        all.addAll(indicators);
        return all;
    }

    /** Liste des indicateurs du panneau principal. */
    public List<IndicatorWrapper> getMainIndicators() {
        return groups.getIndicators();
    }

    public ChartMain getMainPane() {
        return groups;
    }

    public ChartType getChartType() {
        return getType();
    }

    /** Un backtest de regle est en cours : son indicateur (getSecondaryIndicator) le dessine. */
    public boolean hasSecondaryIndicator() {
        return hasCompareStock();
    }

    /** Un backtest de signal est affiche : son indicateur (getAuxiliaryIndicator) le dessine. */
    public boolean hasAuxiliaryIndicator() {
        return hasSelectedStock();
    }

    public IndicatorWrapper getAuxiliaryIndicator() {
        return defaultIndicator;
    }

    public IndicatorWrapper indicatorAt(int index) {
        return getIndicatorAt(index);
    }

    public IndicatorWrapper get(int index) {
        return getIndicatorAt(index);
    }

    public void remove(IndicatorWrapper indicator) {
        assignToGroup(indicator);
    }

    public IndicatorWrapper getPetf() {
        return getFirstIndicator();
    }

    public IndicatorWrapper getKagi() {
        return getSpecialIndicator();
    }

    public IndicatorWrapper getRenko() {
        return getLastIndicator();
    }

    public IndicatorWrapper getLineBreak() {
        return getOtherIndicator();
    }

    public Set<Stock> getStocks() {
        return collectStocks();
    }

    /** Les indicateurs de la copie d'un graphe gardent l'identifiant de leur graphe d'origine. */
    public void reassignGraphId(int from, int graphId) {
        for (IndicatorWrapper wrapper : getAllIndicators()) {
            if (wrapper.getIndex() == from) {
                wrapper.setIndex(graphId);
            }
        }
    }

    /** Groupe du panneau principal. */
    public ChartMain getMainChart() {
        return groups;
    }

    public ChartMain getSelectedPane() {
        return groups;
    }

    public ChartType getMainChartType() {
        return getType();
    }

    public void setMainChartType(ChartType type) {
        setType(type);
    }

    /** Indicateurs des panneaux secondaires. */
    public List<IndicatorWrapper> getSubIndicators() {
        return indicators;
    }

    public int getPaneCount() {
        return indicators.size();
    }

    public int size() {
        return indicators.size();
    }

    /** Le graphe est ferme : plus d'ecouteur ni de resultats retenus. */
    public void release() {
        listener = null;
        clearSelection();
    }

    @Override
    public IndicatorModel clone() {
		try {
			// super.clone is shallow. Only the group and the list wrappers are copied; the view,
			// listener, DAO, stocks and user object stay shared.
			IndicatorModel copie = (IndicatorModel) super.clone();
            copie.groups = groups.clone();
            copie.indicators = copyIndicators();
            return copie;
		} catch (CloneNotSupportedException e) {
            // Cannot happen while the class implements Cloneable.
            throw new InternalError("Impossible de cloner la classe IndicateurModel");
		}
    }

    private List<IndicatorWrapper> copyIndicators() {
        List<IndicatorWrapper> indicatorsCopy = new ArrayList<>();
        for (IndicatorWrapper wrappeurIndicateur : indicators) {
            // Each wrapper is cloned, so editing the copy's indicators does not touch the
            // original's.
            indicatorsCopy.add(wrappeurIndicateur.clone());
        }
        return indicatorsCopy;
    }

}
