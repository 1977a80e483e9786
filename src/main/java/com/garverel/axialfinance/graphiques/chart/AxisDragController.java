package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.graphiques.commons.PriceBar;
import com.garverel.axialfinance.graphiques.indicators.IndicatorWrapper;
import com.garverel.axialfinance.graphiques.renderers.PatternRenderer;
import com.garverel.axialfinance.graphiques.scale.ChartDataKey;
import com.garverel.axialfinance.graphiques.scale.ColumnScale;
import com.garverel.axialfinance.graphiques.scale.DataPoint;
import com.garverel.axialfinance.graphiques.scale.FormatEntry;
import com.garverel.axialfinance.graphiques.scale.FormatList;
import com.garverel.axialfinance.graphiques.scale.Formats;
import com.garverel.axialfinance.graphiques.scale.LinearScale;
import com.garverel.axialfinance.graphiques.scale.LogScale;
import com.garverel.axialfinance.graphiques.scale.Scale;
import com.garverel.axialfinance.graphiques.scale.ScaleLine;
import com.garverel.axialfinance.graphiques.scale.ScaleUnit;
import com.garverel.commons.Tick;
import com.garverel.stocksmanager.model.SegmentType;

import java.awt.Point;
import java.awt.Rectangle;
import java.text.DecimalFormat;
import java.util.List;

/**
 * Gere l'echelle verticale d'un graphique : calcul automatique de la plage
 * affichee, et modification manuelle par glissement sur l'axe ou sur le graphique.
 */
public class AxisDragController {

    private ChartPanel chartContext;

    /** Echelle lineaire. */
    private Scale autoScale;
    /** Echelle logarithmique. */
    private Scale manualScale;
    /** Echelle en colonnes. */
    private Scale columnScale;
    /** Echelle effectivement utilisee pour le rendu. */
    private Scale currentScale;

    private ChartDataKey range;
    private Rectangle rectangle;

    /** true si l'echelle est figee : l'autoscale ne s'applique plus. */
    private boolean domainelocal;

    private double startValeur;
    private double oldValeur;
    private double startMaxVal;
    private double startMinVal;

    private double maxValue;
    private double minValue;

    /** Mode d'echelle courant (lineaire, logarithmique ou colonne). */
    private int currentMode;

	public static final int MODE_LINEAR = 0;
	public static final int MODE_LOG = 1;
	public static final int MODE_COLUMN = 2;
	
    /** Identifiants des actions de glissement. */
    public static final String DRAG_START     = "dragstart";
    public static final String DRAG_STOP      = "dragstop";
    public static final String DRAG_VERT_MAX  = "dragvertmax";
    public static final String DRAG_VERT_MIN  = "dragvertmin";
    public static final String DRAG_GRAPH     = "draggraphe";
    public static final String RESET_AUTO     = "resetauto";

    public AxisDragController(ChartPanel chartContext) {
        this.chartContext = chartContext;
        this.domainelocal = false;

        int display = 0;
        // The mode is read from the options, but currentScale stays linear until setCurrentMode is
        // called.
        currentMode = display;
        Formats scale = AxisDragController.buildDefaultScale();

        rectangle = new Rectangle(0, 0, 400, 300);

        autoScale =  new LinearScale("col");
        autoScale.setFormats(scale);
        autoScale.setBounds(rectangle);
        autoScale.setUnit(ScaleUnit.DEFAULT);
        
        manualScale =  new LogScale("col");
        manualScale.setFormats(scale);
        manualScale.setBounds(rectangle);
        manualScale.setUnit(ScaleUnit.DEFAULT);
        
        columnScale =  new ColumnScale("col");
        columnScale.setFormats(scale);
        columnScale.setBounds(rectangle);
        columnScale.setUnit(ScaleUnit.DEFAULT);
        
        range = new ChartDataKey(0, 0);
        // l'echelle lineaire est utilisee par defaut
        currentScale = this.autoScale;
    }

    /**
     * Leaves the scales, rectangle and context null. Only isMode_*, getCurrentMode and the lock
     * accessors can be used with this constructor.
     */
    public AxisDragController() {
    	this.domainelocal = false;
    	this.currentMode = 0;
    }

	public void setDomaineLocal(boolean domainelocal) {
		this.domainelocal = domainelocal;
	}
	public boolean isDomainelocal() {return domainelocal;}
    
	public int getCurrentMode() {
		return currentMode;
	}

	/**
	 * Values other than 0, 1 and 2 set currentScale to null. autoScale then does nothing, and
	 * getTicks, convert and reset throw.
	 */
	public void setCurrentMode(int currentMode) {
		this.currentMode = currentMode;
	
	    switch (this.currentMode) {
	    case 0: currentScale=this.autoScale;break;
	    case 1: currentScale=this.manualScale;break;
	    case 2: currentScale=this.columnScale;break;
	    default: currentScale=null;break;
	    }
	}

	public boolean isMode_linear() {
		return currentMode == 0;
	}

	public boolean isMode_log() {
		return currentMode == 1;
	}

	public boolean isMode_column() {
		return currentMode == 2;
	}

    /* ------------------------------------------------------------------ */
    /*  Accesseurs                                                        */
    /* ------------------------------------------------------------------ */

    public double getMinVal() {return minValue;}
    public double getMaxVal() {return maxValue;}

    /**
     * Value of the last computed tick line, or 0 when there are none.
     */
    public double getCourantVal() {
        List ticks = getTicks();
        if (!ticks.isEmpty())
            return ((DataPoint)ticks.get(ticks.size()-1)).getValue();
        return 0;
    }
    public double getPremierVal() {
        List ticks = getTicks();
        if (!ticks.isEmpty())
            return ((DataPoint)ticks.get(0)).getValue();
        return 0;
    }

    /**
     * Memorise la valeur initiale au debut du glissement.
     */
    public void startManualZoom(int y) {
        // Limits and cursor position at press time. DRAG_GRAPH computes its pan from these, not
        // from the range as it changes.
        startValeur = this.getCurrentScale().convert(y,rectangle,ScaleUnit.DEFAULT);
        oldValeur = y;
        startMaxVal = this.getCurrentScale().getRange().getMax();
        startMinVal = this.getCurrentScale().getRange().getMin();
    }

    /**
     * Bloque l'autoscale : l'echelle ne se recalcule plus au prochain refresh.
     */
    public void prendreLeControle() {
        if (!domainelocal)
            domainelocal = true;

    }

    /**
     * Recalcule l'auto-scale selon les donnees courantes et sauvegarde les
     * valeurs min/max appliquees.
     */
    public void autoScale() {
        Scale currentScale = this.getCurrentScale();
        if (currentScale == null)
            return;

        // The vertical extent excludes the font margin that is reserved for labels.
        rectangle.setBounds(0, 0,
            chartContext.getGraphWidth(),
            chartContext.getAvailableHeight() - chartContext.getFontMargin());
        
        this.getCurrentScale().setBounds(rectangle);

        // If the computation fails, range keeps its earlier value, and that value is reapplied
        // below.
        try {
            range = this.determineRange();
        } catch (Exception ex) {
            // la plage precedente est conservee
        }

        // While the scale is locked by a manual drag, only the bounds are updated and the user's
        // range is kept. minValue and maxValue then hold the last auto limits.
        if (!domainelocal) {
        	currentScale.setRange(range);
        	currentScale.setAutoRange(false);
            currentScale.setEnabled(true);
            currentScale.refresh();
            savePrecedentAutoLimits();        	
        }
    }

    /**
     * Recalcule l'auto-scale en tenant compte des indicateurs fournis.
     */
    public void autoScale(List<IndicatorWrapper> indicators) {
        Scale currentScale = this.getCurrentScale();
        if (currentScale == null)
            return;

        rectangle.setBounds(0, 0,
            chartContext.getGraphWidth(),
            chartContext.getAvailableHeight() - chartContext.getFontMargin());
        
        this.getCurrentScale().setBounds(rectangle);

        try {
            range = this.determineRange(indicators);
        } catch (Exception ex) {
            // la plage precedente est conservee
        }
        
        if (!domainelocal) {
        currentScale.setRange(range);
        currentScale.setAutoRange(false);
        currentScale.setEnabled(true);
        currentScale.refresh();
        savePrecedentAutoLimits();
        }

    }
   
    /** Les indicateurs qui dessinent leurs propres barres fixent l'echelle des prix. */
    public void setCustomBarIndicators(List<IndicatorWrapper> indicators) {
        autoScale(indicators);
    }

    public void setRectangle(ChartPanel chartContext, int correction_ts) {
        rectangle.setBounds(0, 0,
            chartContext.getGraphWidth(),
            chartContext.getAvailableHeight() - chartContext.getFontMargin() - correction_ts);
        this.getCurrentScale().setBounds(rectangle);
    }    

    private void savePrecedentAutoLimits() {
        maxValue = this.getCurrentScale().getRange().getMax();
        minValue = this.getCurrentScale().getRange().getMin();
    }

    public List<ScaleLine> getTicks() {
        Scale bc = this.currentScale;
        return bc.computeTicks(null, this.rectangle, ScaleUnit.DEFAULT);
    }

    public double toPosition(double value) {
        return this.currentScale.toPosition(value);
    }

    public double convert(double position) {
        Scale bc = this.currentScale;
        return bc.convert(position, this.rectangle, ScaleUnit.DEFAULT);

    }

    /**
     * Retour au regime automatique : libere le verrou d'echelle et restaure les
     * limites de la derniere plage calculee.
     */
    public void reset() {
        this.domainelocal = false;

        this.maxValue = this.range.getMax();
        this.minValue = this.range.getMin();

        Scale currentScale = this.getCurrentScale();
        currentScale.setRange(new ChartDataKey(this.minValue, this.maxValue));
        currentScale.refresh();
    }

    /**
     * Calcule le nouveau domaine selon l'action de glissement et l'applique
     * a l'echelle courante.
     *
     * @param status nom de l'action (DRAG_VERT_MAX, DRAG_VERT_MIN, DRAG_GRAPH...)
     * @param mpi    position de press (origine du glissement)
     * @param mpe    position courante du curseur (extremite du glissement)
     * @param keepPositiveBottom true pour empecher la borne basse de passer sous 0 (0.01 en log)
     */
    public void applyDragFromStatus(String status, Point mpi, Point mpe, boolean keepPositiveBottom) {

        Scale cur = this.getCurrentScale();
        double v0 = this.startValeur;
        double max = cur.getRange().getMax();
        double min = cur.getRange().getMin();

        // en log, les calculs se font sur les logarithmes decimaux
        if (this.isMode_log()) {
            // The base-10 logarithm is derived as ln(x)/ln(10). A min or max of 0 gives -infinity,
            // and a negative one gives NaN.
            double log = Math.log(10.0);
            v0 = Math.log(v0) / log;
            max = Math.log(max) / log;
            min = Math.log(min) / log;
        }
        
        // Lowest bottom limit allowed: 0 in linear mode, 0.01 in log mode, because log(0) cannot
        // be represented.
        final double EPSILON = this.isMode_log() ? 0.01 : 0.0;

        if (DRAG_VERT_MAX.equals(status)) {
            // Solved from the ratio kept by the drag: v0 stays under the cursor, min is fixed.
            // When mpe.y equals the rectangle height the divisor is 0 and max becomes infinite;
            // the max > min test below does not reject that.
            max = min + (v0 - min) * this.rectangle.getHeight() / (this.rectangle.getHeight() - mpe.getY());
        }
        else if (DRAG_VERT_MIN.equals(status)) {
            // Mirror of the max case: max is fixed and v0 is pinned to the cursor. Divides by
            // mpe.y, so a cursor at y = 0 gives an infinite min.
            min = max - (max - v0) * this.rectangle.getHeight() / mpe.getY();
        }
        else if (DRAG_GRAPH.equals(status)) {

            // Vertical cursor travel since the press, turned into data units. Example: 30 px on a
            // 300 px high rectangle over a 100..200 range gives ecart = 10.
            double ecart = (mpe.getY() - oldValeur) / this.rectangle.getHeight() * (max - min);

            // Si le min est deja sur sa borne basse et que le glissement le ferait
            // descendre, on repart du point courant.
            if (Math.abs(this.getCurrentScale().getRange().getMin() - EPSILON) < 1.E-5 && ecart < 0)
                this.startManualZoom((int) mpe.getY());
            else if (this.isMode_linear()) {
                max = this.startMaxVal + ecart;
                min = this.startMinVal + ecart;
            }
            else {
                // In log mode the shift is applied to the decimal logarithms of the limits saved
                // at press time, so a pan keeps the same ratio between max and min.
                max = Math.log(this.startMaxVal) / Math.log(10) + ecart;
                min = Math.log(this.startMinVal) / Math.log(10) + ecart;
            }
        }
        
        // En log on revient aux valeurs reelles, avec un maximum plafonne
        if (this.isMode_log()) {
            min = Math.pow(10, min);
            max = Math.pow(10, max);
            // Caps the linear maximum at 1e12 (10e+11) after leaving log space, so repeated zooms
            // cannot push it toward infinity.
            if (max > 10e+11){
            	max=10e+11;
            }
        }

	    if (keepPositiveBottom) {
	    	min = Math.max(min, EPSILON);
	    }

        // A drag that would cross or merge the limits (for instance a clamped min meeting max) is
        // dropped, and the range stays as it was.
        if (max > min) {
            cur.applyRange(new ChartDataKey(min, max));
            cur.computeTicks(null, this.rectangle, ScaleUnit.DEFAULT);
        }
    }

    public Scale getCurrentScale() {return this.currentScale;}

    /**
     * Determination du domaine de l'autoscale a partir des cours visibles.
     */
    private ChartDataKey determineRange() {

        // No data: a default 0..1 range avoids the ±MAX_VALUE starting values.
        if (chartContext.getTicks().getCount() == 0)
            return new ChartDataKey(0, 1);

        // Start values chosen so the first bar found replaces them. If every visible tick is null,
        // they stay inverted.
        double maxAutoVal=-Double.MAX_VALUE;
        double minAutoVal = Double.MAX_VALUE;

        // on determine le max et le min de la courbe
        for (int index=chartContext.getScale().getFirstIndex();index<=chartContext.getScale().getLastIndex();index++) {
            Tick price = chartContext.getTicks().getTick(index);
            if (price != null){
                if (maxAutoVal<price.getHigh())
                	maxAutoVal= price.getHigh();
                if (minAutoVal>price.getLow())
                    minAutoVal= price.getLow();
            }
        }

        // marge quand la derniere barre est proche du bord droit de l'ecran
        if (this.isMode_linear()) {
            int j = chartContext.getTicks().getCount() - 1; // Derniere barre
            // Nombre de barres avant le bord droit en dessous duquel on ajoute une marge
            final double MAX_z = 15;
            // Skipped for an almost flat range, where dividing by (max - min) would blow up. That
            // case is handled by the widening below.
            if (maxAutoVal-minAutoVal>0.0001) {
                if (j - chartContext.getScale().getLastIndex() < MAX_z && chartContext.getTicks().getTick(chartContext.getScale().getLastIndex()) != null) {
                    Tick dernier_tick =chartContext.getTicks().getTick(chartContext.getScale().getLastIndex());
                    final double LIMITE_RATIO_FIN = 0.2;
                    // la marge decroit a mesure que la derniere barre s'eloigne du bord
                    double ratio=LIMITE_RATIO_FIN*(1- (j - chartContext.getScale().getLastIndex()) /  MAX_z);
                    // The margin goes from 0.2 of the range when the last visible bar is the last
                    // bar, down to 0 at 15 bars from the edge. Example: 5 bars away gives
                    // 0.2*(1-5/15) ≈ 0.133.
                    if ((maxAutoVal-dernier_tick.getHigh()) / (maxAutoVal-minAutoVal) <ratio ) // plus haut trop pres du haut de la plage
                        maxAutoVal= minAutoVal+ (dernier_tick.getHigh() - minAutoVal) / (1- ratio);
                    else if ((dernier_tick.getLow() - minAutoVal) / (maxAutoVal-minAutoVal) <ratio )// plus bas trop pres du bas de la plage
                    {
                      // True when min was already negative. Otherwise the widened min is kept at 0
                      // or above, so a positive-only series never shows a negative axis.
                      boolean minDefautPositif=(minAutoVal<0);
                        minAutoVal= maxAutoVal- (maxAutoVal-dernier_tick.getLow()) / (1- ratio);
                        if (!minDefautPositif)
                            minAutoVal=Math.max(minAutoVal,0);
                       }
                }
            }
        }
        
        // A flat range (all prices equal) is widened by one quote step on each side. FRX
        // instruments use a fixed ±0.00005 instead.
        if (maxAutoVal-minAutoVal < 0.0001){
        	if (!SegmentType.FRX.equals(chartContext.getStock().getSegment().getType())){
            maxAutoVal += chartContext.getStock().getCurrentEchelle().getPas(maxAutoVal);
            minAutoVal -= chartContext.getStock().getCurrentEchelle().getPas(minAutoVal);      
        	}
        	else {
            maxAutoVal += 0.00005;
            minAutoVal -= 0.00005;   	
        	}
        }
        
        return new ChartDataKey(minAutoVal, maxAutoVal);
        
    }

    /**
     * Determination du domaine de courbe a partir des cours et des indicateurs.
     */
    private ChartDataKey determineRange(List<IndicatorWrapper> indicators) {

    	if (chartContext.getTicks().getCount() == 0)
    		return new ChartDataKey(0, 1);
    	
    	double  maxAutoVal=-Double.MAX_VALUE;
       double minAutoVal = Double.MAX_VALUE;
       
       // Plage des barres du premier indicateur du panneau principal, si disponible
       if (!chartContext.getPanes().getMainPane().isEmpty()){
    	   
           List partial = chartContext.getPanes().getMainPane().getIndicators();
           if (partial.size()>=1){
    	   
    	   List donnees=((IndicatorWrapper) partial.get(0)).getSeriesLists()[0];
           
    	   try{
           // Maps the visible bar indexes onto positions in the first main-pane indicator series.
           // Any failure, such as an index out of bounds, falls back to the full scan below.
           int borneInf=PatternRenderer.indexOfDate(chartContext,donnees,chartContext.getScale().getFirstIndex());
           int borneSup=PatternRenderer.indexOfDate(chartContext,donnees,chartContext.getScale().getLastIndex());
           	   for (int index=borneInf;index<=borneSup;index++){
           		   PriceBar bougie=(PriceBar)donnees.get(index);
           		   
                   // The upper limit is taken from high on this path. Its result is
                   // returned at once, and the indicators argument is ignored.
                   maxAutoVal= Math.max(maxAutoVal, bougie.getHigh());
                   minAutoVal= Math.min(minAutoVal, bougie.getLow());
           	   }
           	   return new ChartDataKey(minAutoVal, maxAutoVal);
           	} catch (Exception ex) {
           		// on se rabat sur le calcul complet ci-dessous
           		}
        }}

        // Plus haut de la derniere barre visible, cours et courbes (tracees a leur cloture)
        int lastIndex = chartContext.getScale().getLastIndex();
        double lastHigh = -Double.MAX_VALUE;

        // On determine le max et le min de la courbe
        for (int index=chartContext.getScale().getFirstIndex();index<=chartContext.getScale().getLastIndex();index++) {

    	   // The scale may show indexes past the last bar. Those indexes still go through the
    	   // indicator series.
    	   if (index<chartContext.getTicks().getCount()){
        	
        	Tick bougie = null;
        	
			bougie = chartContext.getTicks().getTick(index);
       
            if (bougie != null){
                if (maxAutoVal<bougie.getHigh())
                	maxAutoVal= bougie.getHigh();
                if (minAutoVal>bougie.getLow())
                  minAutoVal= bougie.getLow();
                if (index==lastIndex)
                  lastHigh= Math.max(lastHigh, bougie.getHigh());
            }
    	   }
        
            for (IndicatorWrapper indicator : indicators) {
            	if (indicator.isEnabled()) {
            		for (List data : indicator.getSeriesLists()){
            			if (index<data.size()) {
                    		Object price=data.get(index);
                    		// Only Tick and Double values count toward the range. Any other series
                    		// element is skipped.
                    		if ((price!=null) && (price instanceof Tick)){
                    			Tick cp_bougie = (Tick)price;
                    			double allHi = cp_bougie.getHigh();
                    			if (maxAutoVal<allHi)
                    				maxAutoVal= allHi;
                    			double allLow = cp_bougie.getLow();
                    			if (minAutoVal>allLow)
                    				minAutoVal= allLow;
                    			if (index==lastIndex)
                    				lastHigh= Math.max(lastHigh, Math.max(allHi, cp_bougie.getClose()));
                    		}
                    		else if (price instanceof Double) {
                    			// les autres types de valeurs sont ignores
                    			double val = (Double) price;
                    			if (maxAutoVal<val)
                    				maxAutoVal= val;
                    			if (minAutoVal>val)
                    				minAutoVal= val;
                    		}
            			}
                	}
                    
                }
            
            }
        }

        // marge quand la derniere barre est proche du bord droit de l'ecran, comme pour les cours
        // seuls : la derniere valeur et son etiquette ne sont pas sur le bord haut de la plage
        int j = chartContext.getTicks().getCount() - 1;
        if (this.isMode_linear() && maxAutoVal-minAutoVal>0.0001 && j - lastIndex < 15) {
            double ratio=0.2*(1- (j - lastIndex) / 15.0);
            if ((maxAutoVal-lastHigh) / (maxAutoVal-minAutoVal) <ratio )
                maxAutoVal= minAutoVal+ (lastHigh - minAutoVal) / (1- ratio);
        }

        if (maxAutoVal-minAutoVal < 0.0001){
        	// plage trop etroite : elargie d'un pas de cotation, ou d'une valeur fixe pour le FRX
        	if (!SegmentType.FRX.equals(chartContext.getStock().getSegment().getType())){
            maxAutoVal += chartContext.getStock().getCurrentEchelle().getPas(maxAutoVal);
            minAutoVal -= chartContext.getStock().getCurrentEchelle().getPas(minAutoVal);      
        	}
        	else {
                maxAutoVal += 0.00005;
                minAutoVal -= 0.00005;    		
        	}

        }

        return new ChartDataKey(minAutoVal, maxAutoVal);
    }

    /**
     * Valeurs par defaut des formats des axes des echelles
     */
    public static Formats buildDefaultScale() {
        FormatList echelle = new FormatList();
        DecimalFormat df7 = new DecimalFormat("0.00000000");
        DecimalFormat df6 = new DecimalFormat("0.0000000");
        DecimalFormat df5 = new DecimalFormat("0.000000");
        DecimalFormat df4 = new DecimalFormat("0.00000");
        DecimalFormat df3 = new DecimalFormat("0.0000");
        DecimalFormat df2 = new DecimalFormat("0.000");
        DecimalFormat df1 = new DecimalFormat("0.00");
        DecimalFormat dft = new DecimalFormat("0.0");
        DecimalFormat df0 = new DecimalFormat("#,##0");
        DecimalFormat dfk = new DecimalFormat("#,###,##0");
        DecimalFormat dfm = new DecimalFormat("#,###,###,##0");
        echelle.add(new FormatEntry(0.0000001, df6));
        echelle.add(new FormatEntry(0.000001, df5));
        echelle.add(new FormatEntry(0.00001, df4));
        echelle.add(new FormatEntry(0.0001, df3));
        echelle.add(new FormatEntry(0.001, df2));
        echelle.add(new FormatEntry(0.01, df1));
        echelle.add(new FormatEntry(0.1, dft));
        echelle.add(new FormatEntry(1.0, df0));
        echelle.add(new FormatEntry(10.0, df0));
        echelle.add(new FormatEntry(100.0, df0));
        echelle.add(new FormatEntry(1000.0, df0));
        echelle.add(new FormatEntry(10000.0, df0));
        echelle.add(new FormatEntry(100000.0, df0));
        echelle.add(new FormatEntry(1E6, dfk));
        echelle.add(new FormatEntry(1E7, dfk));
        echelle.add(new FormatEntry(1E8, dfk));
        echelle.add(new FormatEntry(1E9, dfm));
        echelle.add(new FormatEntry(1E10, dfm));
        echelle.add(new FormatEntry(1E11, dfm));
        echelle.add(new FormatEntry(0.0025, df3));
        echelle.add(new FormatEntry(0.025, df2));
        echelle.add(new FormatEntry(0.25, df1));
        echelle.add(new FormatEntry(25.0, df0));
        echelle.add(new FormatEntry(250.0, df0));
        echelle.add(new FormatEntry(2500.0, df0));
        echelle.add(new FormatEntry(25000.0, df0));
        echelle.add(new FormatEntry(250000.0, df0));
        echelle.add(new FormatEntry(2.5E6, dfk));
        echelle.add(new FormatEntry(2.5E7, dfk));
        echelle.add(new FormatEntry(2.5E8, dfk));
        echelle.add(new FormatEntry(2.5E9, dfm));
        echelle.add(new FormatEntry(2.5E10, dfm));
        echelle.add(new FormatEntry(2.5E11, dfm));
        echelle.add(new FormatEntry(0.0000002, df7));
        echelle.add(new FormatEntry(0.000002, df6));
        echelle.add(new FormatEntry(0.00002, df5));
        echelle.add(new FormatEntry(0.0002, df4));
        echelle.add(new FormatEntry(0.002, df3));
        echelle.add(new FormatEntry(0.02, df2));
        echelle.add(new FormatEntry(0.2, df1));
        echelle.add(new FormatEntry(2, dft));
        echelle.add(new FormatEntry(20, df0));
        echelle.add(new FormatEntry(200, df0));
        echelle.add(new FormatEntry(2000, df0));
        echelle.add(new FormatEntry(20000, df0));
        echelle.add(new FormatEntry(200000, df0));
        echelle.add(new FormatEntry(2000000, dfk));
        echelle.add(new FormatEntry(20000000, dfk));
        echelle.add(new FormatEntry(200000000, dfk));
        echelle.add(new FormatEntry(2000000000, dfm));
        echelle.add(new FormatEntry(20000000000L, dfm));
        echelle.add(new FormatEntry(200000000000L, dfm));
        echelle.add(new FormatEntry(0.0000005, df6));
        echelle.add(new FormatEntry(0.000005, df5));
        echelle.add(new FormatEntry(0.00005, df4));
        echelle.add(new FormatEntry(0.0005, df3));
        echelle.add(new FormatEntry(0.005, df2));
        echelle.add(new FormatEntry(0.05, df1));
        echelle.add(new FormatEntry(0.5, dft));
        echelle.add(new FormatEntry(5, df0));
        echelle.add(new FormatEntry(50, df0));
        echelle.add(new FormatEntry(500, df0));
        echelle.add(new FormatEntry(5000, df0));
        echelle.add(new FormatEntry(50000, df0));
        echelle.add(new FormatEntry(500000, df0));
        echelle.add(new FormatEntry(5000000, dfk));
        echelle.add(new FormatEntry(50000000, dfk));
        echelle.add(new FormatEntry(500000000, dfk));
        echelle.add(new FormatEntry(5000000000L, dfm));
        echelle.add(new FormatEntry(50000000000L, dfm));
        echelle.add(new FormatEntry(500000000000L, dfm));
        return echelle;
    }

    /* ------------------------------------------------------------------ */
    /*  Autres noms des accesseurs, utilises par les dessins               */
    /* ------------------------------------------------------------------ */

    /** Ordonnee en pixels de la valeur. */
    public double valueToY(double value) {
        return toPosition(value);
    }

    public double toY(double value) {
        return toPosition(value);
    }

    public double toPixel(double value) {
        return toPosition(value);
    }

    public double valueToPosition(double value) {
        return toPosition(value);
    }

    public double yToPrice(double value) {
        return toPosition(value);
    }

    public double yOf(double value) {
        return toPosition(value);
    }

    public boolean isLogMode() {
        return isMode_log();
    }

    /** Echelle logarithmique ou lineaire. */
    public void setLogScale(boolean log) {
        setCurrentMode(log ? MODE_LOG : MODE_LINEAR);
    }

    /** Type d'echelle persiste : lineaire, logarithmique ou colonnes. */
    public int getScaleType() {
        return getCurrentMode();
    }

    public void setScaleType(int type) {
        setCurrentMode(type);
    }

    /** Plage calculee par l'echelle elle-meme ; autoScale() la fixe d'apres les cours visibles. */
    public void setAutoScale(boolean auto) {
        this.currentScale.setAutoRange(auto);
    }

    /** Un glissement de l'echelle en cours est abandonne. */
    public void setCursorActive(boolean active) {
        if (!active) {
            this.startValeur = 0;
            this.oldValeur = 0;
        }
    }

    public AxisDragController getAxis() {
        return this;
    }

    public double getMaxValue() {
        return currentScale != null ? currentScale.getRange().getMax() : maxValue;
    }

    public double getMinValue() {
        return currentScale != null ? currentScale.getRange().getMin() : minValue;
    }

    public double getMaxPrice() {
        return getMaxValue();
    }

    public double getMinPrice() {
        return getMinValue();
    }

    public List<ScaleLine> getVisibleTicks() {
        return getTicks();
    }

    public double getFirstValue() {
        return getPremierVal();
    }

    public double getLastValue() {
        return getCourantVal();
    }
}
