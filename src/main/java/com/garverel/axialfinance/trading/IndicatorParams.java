/*
 * Static helpers that turn indicator parameter definitions into Parametres values and render those
 * values back as text. Enum-typed defaults (price field, moving-average type, unit) are stored as
 * int indexes. The alert indicator is persisted in the data configuration as a single
 * "alert.indic.code" string of the form code|key=value|...; saveAlertIndicator writes it,
 * loadAlertIndicator reads the code and loadAlertParams reads the pairs. mergeParams lays saved
 * values over the definition defaults. The two label-to-index methods accept French or English
 * labels and fall back to close price and the arithmetic average.
 */
package com.garverel.axialfinance.trading;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.indicateurs.Indicateur;
import com.garverel.stocksmanager.model.Stock;

import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class IndicatorParams {

    /**
     * Each STOCK-type definition's id is looked up in the repository and ids with no stock are
     * skipped. The tree set merges stocks that Stock.ID_COMPARATOR treats as equal.
     */
    public static Set<Stock> stocksFromParams(Parametres params, Parameter[] indicParams)
    {
        Set<Stock> stocks = new TreeSet<Stock>(Stock.ID_COMPARATOR);
        
        for (Parameter p: indicParams)
        {
            if (p.getType() == ParamType.STOCK)
            {
                Stock stock = StockRepository.getInstance().getStockById(params.getLong(p.getKey()));
                if (stock != null)
                    stocks.add(stock);
            }
        }
        
        return stocks;
    }

    /**
     * Builds values from each definition's default. PRIX and MOVAVER defaults are stored as their
     * getIndex(), UNITE defaults as their ordinal(), and every other type as the raw default
     * object. The casts require each typed definition's default to be the matching enum; any other
     * type throws ClassCastException.
     */
    public static Parametres paramsFromDefinitions(Parameter[] indicParams)
    {
        Parametres params = new Parametres();

        for (Parameter p: indicParams)
        {
            if (p.getType() == ParamType.PRIX)
            {
                PriceField prix = (PriceField) p.getValue();
                params.setInt(p.getKey(), prix.getIndex());
            }

            else if (p.getType() == ParamType.MOVAVER)
            {
                MovingAverageType type = (MovingAverageType) p.getValue();
                params.setInt(p.getKey(), type.getIndex());
            }
            
            else if (p.getType() == ParamType.UNITE)
            {
                PriceUnit unit = (PriceUnit) p.getValue();
                // Unlike the branches above, this stores the enum declaration position, so
                // reordering the PriceUnit constants changes the meaning of stored values.
                params.setInt(p.getKey(), unit.ordinal());
            }
            
            else
                params.put(p.getKey(), p.getValue());
        }
        
        return params;
    }
    
    /** Autre nom de {@link #paramsFromDefinitions(Parameter[])} : les valeurs par défaut. */
    public static Parametres defaultValues(Parameter[] indicParams)
    {
        return paramsFromDefinitions(indicParams);
    }

    /** Autre nom de {@link #paramsFromDefinitions(Parameter[])}. */
    public static Parametres toParamValues(Parameter[] indicParams)
    {
        return paramsFromDefinitions(indicParams);
    }

    public static Indicateur loadAlertIndicator()
    {
        String str = PreferencesStore.getInstance().getDataConfiguration().getString("alert.indic.code", "");
        // The pipe is escaped because split takes a regex. Token 0 is the indicator code; the
        // key=value pairs after it are read by loadAlertParams.
        String tokens[] = str.split("\\|");
        
        if (tokens.length > 0)
            return ContexteBourse.getIndicateurFactory().getIndicateur(tokens[0]);
        
        return null;
    }
    
    /**
     * Writes the indicator code, then "|key=value" for each entry of params except key "n", in the
     * key set's iteration order. Values are turned into text by string concatenation.
     * loadAlertParams only restores pairs that split into exactly two parts, so keys and values
     * must not contain "|" or "=".
     */
    public static void saveAlertIndicator(Indicateur indic, Parametres params)
    {
        Parameter[] definitions = indic.getArrayParams();
        StringBuilder build = new StringBuilder();
        
        build.append(indic.getCode());
        
        Iterator<String> iter = params.keySet().iterator();
        
        int len = params.keySet().size();
        
        while( iter.hasNext() ){
            Object el = iter.next();
            if(!"n".equals(el.toString()))
                build.append("|" + el.toString() + "=" + params.get(el));
		}
        // Replaces whatever alert setting was stored before.
        PreferencesStore.getInstance().getDataConfiguration().setProperty("alert.indic.code", build.toString());
    }
    
    /**
     * Token 0, the code, is skipped, and every restored value is a String: "period=14" gives key
     * "period" with value "14". A token such as "a=b=c" splits into three parts and is dropped.
     */
    public static Parametres loadAlertParams()
    {
        Parametres params = new Parametres();
        
        String str = PreferencesStore.getInstance().getDataConfiguration().getString("alert.indic.code", "");
        String tokens[] = str.split("\\|");
        
        if (tokens.length > 0)
        {
            for (int i = 1; i < tokens.length; i++)
            {
                String vals[] = tokens[i].split("=");
                if (vals.length == 2)
                    params.put(vals[0], vals[1]);
            }
        }
        
        return params;
    }
    
    /**
     * Produces code(v1,v2,...) in definition order and skips the "n" definition. INT and DOUBLE
     * values are read with the definition default passed as fallback. MOVAVER and PRIX indexes are
     * turned back into labels through fromIndex. Every other type is printed through getString.
     */
    public static String formatIndicatorCall(Indicateur indicateur, Parametres params)
    {
        Parameter[] definition = indicateur.getArrayParams();
        StringBuilder build = new StringBuilder();

        build.append(indicateur.getCode()+"(");
        
        for(int i=0; i<definition.length; i++)
        {
            if("n".equals(definition[i].getKey()))
                continue;
            
            if (definition[i].getType() == ParamType.INT)
                build.append(params.getInt(definition[i].getKey(), ((Number) definition[i].getValue()).intValue()));
            
            else if (definition[i].getType() == ParamType.DOUBLE)
                build.append(params.getDouble(definition[i].getKey(), ((Number) definition[i].getValue()).doubleValue()));
            
            else if (definition[i].getType() == ParamType.MOVAVER)
            {
                MovingAverageType type = MovingAverageType.fromIndex(params.getInt(definition[i].getKey()));
                build.append(type.getLabel());
            }
            
            else if (definition[i].getType() == ParamType.PRIX)
            {
                PriceField price = PriceField.fromIndex(params.getInt(definition[i].getKey()));
                build.append(price.getLabel());
            }
            
            else
                build.append(params.getString(definition[i].getKey()));
            
            if(i<definition.length-1)
                build.append(",");
        }
        build.append(")");
        
        return build.toString();
    }
    
    /**
     * Maps a French or English price label to its PriceField index. "Median" has one spelling for
     * both languages. Unknown labels, and null, fall back to CLOSE, because equals on a literal
     * never throws on null.
     */
    public static int priceTypeCode(String code)
    {
        if ("Clôture".equals(code) || "Close".equals(code))
            return PriceField.CLOSE.getIndex();
        
        else if ("Plus haut".equals(code) || "Highest".equals(code))
            return PriceField.HIGH.getIndex();

        else if ("Plus bas".equals(code) || "Lowest".equals(code))
            return PriceField.LOW.getIndex();

        else if ("Ouverture".equals(code) || "Open".equals(code))
            return PriceField.OPEN.getIndex();

        else if ("Median".equals(code))
            return PriceField.MEDIAN.getIndex();

        else if ("Typique".equals(code) || "Typical".equals(code))
            return PriceField.TYPIC.getIndex();

        else if ("Pondérée".equals(code) || "Weighted".equals(code))
            return PriceField.WEIGHTED.getIndex();
        
        return PriceField.CLOSE.getIndex();
    }
    
    /**
     * Same pattern for moving-average labels. "Arith", "Exponent", "Variable", "Smoothed" and
     * "Zero Lag" have a single spelling, and anything unmatched, null included, gives ARITH.
     */
    public static int movingAverageCode(String code)
    {
        if ("Arith".equals(code))
            return MovingAverageType.ARITH.getIndex();
        
        else if ("Exponent".equals(code))
            return MovingAverageType.EXPON.getIndex();

        else if ("Pondérée".equals(code) || "Weighted".equals(code))
            return MovingAverageType.WEIGHT.getIndex();

        else if ("Variable".equals(code))
            return MovingAverageType.VARIA.getIndex();

        else if ("Triangulaire".equals(code) || "Triangular".equals(code))
            return MovingAverageType.TRIANG.getIndex();

        else if ("Vol. ajusté".equals(code) || "Adj. vol".equals(code))
            return MovingAverageType.VOLADJ.getIndex();
        
        else if ("Smoothed".equals(code))
            return MovingAverageType.SMOMAV.getIndex();

        else if ("Zero Lag".equals(code))
            return MovingAverageType.ZLMME.getIndex();
        
        return MovingAverageType.ARITH.getIndex();
    }
    
    /**
     * Starts from the definition defaults and replaces each default whose key has a non-null value
     * in params; keys found only in params are dropped. For example, defaults {period=14, field=0}
     * with params {period="20", foo=1} give {period="20", field=0}. An overriding value keeps its
     * own type, such as a String after loadAlertParams.
     */
    public static Parametres mergeParams(Indicateur indicateur, Parametres params)
    {
        Parametres defaultParams = paramsFromDefinitions(indicateur.getArrayParams());
        Iterator<String> iter = defaultParams.keySet().iterator();
        
        while (iter.hasNext())
        {
            String key = iter.next();
            if (params.get(key) != null)
                defaultParams.put(key, params.get(key));
        }
        
        return defaultParams;
    }

}
