package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.Parametres;
import com.garverel.stocksmanager.model.Stock;

import java.text.NumberFormat;
import java.util.Locale;
import java.util.Set;

/**
 * Fonctions utilitaires pour travailler avec les signaux.
 */
public class SignalUtils {

    /**
     * Indique si un signal est de type "direct".
     *
     * @param signal
     *            le signal à tester
     * @return <code>true</code> si c'est un signal "direct"
     */
    public static boolean isDirectKind(final Signal3 signal) {
        // Direct means the two predefined kinds or KIND_DIRECT; user and hidden kinds are
        // excluded.
        return signal.getKind() == Signal3.KIND_PREDEFINED_A || signal.getKind() == Signal3.KIND_PREDEFINED_B || signal.getKind() == Signal3.KIND_DIRECT;
    }

    /**
     * Calcule l'ensemble des valeurs mobilières auquel un signal s'applique.
     *
     * @param signal le signal à évaluer
     * @return l'ensemble des valeurs pour un signal
     */
    public static Set<Stock> stocksOf(Signal2 signal) {
        return IndicatorParams.stocksFromParams(signal.getParameters(), signal.getSignal().getParameters());
    }

    /**
     * Indique si le signal déclare un paramètre de type prix dont la clé commence par "Prix" ; les
     * anciens fichiers nommaient ces paramètres "type...".
     *
     * @param signal le signal à tester
     * @return <code>true</code> si un tel paramètre existe
     */
    public static boolean hasPriceTypeParams(final Signal3 signal) {
        for (final Parameter p : signal.getParameters()) {
            if (p.getType() != null && p.getType().isPrice() && p.getKey() != null && p.getKey().startsWith("Prix")) {
                return true;
            }
        }
        return false;
    }

    /** Autre nom de {@link #hasPriceTypeParams(Signal3)}. */
    public static boolean isPriceSignal(final Signal3 signal) {
        return hasPriceTypeParams(signal);
    }

    /**
     * Formate un appel de signal en une représentation textuelle lisible.
     * Le format est : {@code NomSignal(param1, param2, ...)}, avec la périodicité
     * en premier argument si elle est définie.
     *
     * @param condition l'appel de signal à formater
     * @return la chaîne représentant l'appel
     */
    public static String formatCall(final Signal2 condition) {
        final StringBuilder bs = new StringBuilder();
        bs.append(condition.getSignal().getName() + "(");
        if (condition.getPeriodicity() != null) {
            // The periodicity symbol is the first argument, for example "Cross(W,14, 2.5)".
            bs.append(condition.getPeriodicity().getSymbol()).append(",");
        }
        final Parameter[] parameters = condition.getSignal().getParameters();
        for (int i = 0; i < parameters.length; i++) {
            final String p = parameters[i].getKey();
            if (condition.getParameters().getVariateur(p) == null) {
                bs.append(formatValue(p, condition.getSignal().getParameters(), condition.getParameters()));
            } else {
                // A parameter with a variateur is shown as "#" instead of its value.
                bs.append("#");
            }
            if (i < parameters.length - 1) {
                bs.append(", ");
            }
        }
        bs.append(")");
        return bs.toString();
    }

    /**
     * Convertit la valeur d'un paramètre (identifié par sa clé) en chaîne
     * formatée selon son type déclaré.
     * Les identifiants de valeurs mobilières sont résolus en noms lisibles.
     *
     * @param p      clé du paramètre
     * @param params les déclarations de paramètres du signal
     * @param val    les valeurs effectives des paramètres
     * @return la chaîne formatée, ou {@code "?"} si non déterminable
     */
    @SuppressWarnings("boxing")
    private static String formatValue(final String p, final Parameter[] params, final Parametres val) {
        Parameter parametre = null;
        try {
            for (final Parameter pp : params) {
                if (pp.getKey().equals(p)) {
                    parametre = pp;
                    break;
                }
            }
        } catch (final Exception ex) {
        }
        if (parametre == null) {
            return "?";
        }
        try {
            if (parametre.getType() == ParamType.INT) {
                // An INT value is truncated with intValue.
                return String.valueOf(((Number) val.get(p)).intValue());
            } else if (parametre.getType() == ParamType.DOUBLE) {
                // The English locale gives a dot decimal separator and at most 5 decimals, for
                // example 2.123456 becomes "2.12346".
                final NumberFormat formatter = NumberFormat.getInstance(Locale.ENGLISH);
                formatter.setMaximumFractionDigits(5);
                return formatter.format(val.get(p));
            } else if (parametre.getType().isPrice()) {
                return PriceField.fromIndex(val.getInt(p)).getLabel();
            } else if (parametre.getType().isMovingAverage()){
                return MovingAverageType.fromIndex(val.getInt(p)).getLabel();
            } else if (parametre.getType() == ParamType.STOCK) {
            	final long idStock = val.getLong(p);
            	final Stock stock = StockRepository.getInstance().getStockById(idStock);
            	if (stock!=null) {
            		return StockClassifier.getCountryCode(stock) + "-" + stock.getName();
            	}
            	return "?";
  
            } else if (parametre.getType() == ParamType.TWO_STATE) {
                if (parametre.getChoices() != null) {
                    // The stored integer is used as an index into the choices; an index out of
                    // range is caught and gives "?".
                    return parametre.getChoices()[val.getInt(p)];
                }
                return "?";
            } else if (parametre.getType().isStockLike()) {
                return val.get(p).toString();
            }
        } catch (final Exception e1) {
            // Any failure while reading or converting a value gives "?" instead of breaking the
            // display.
            return "?";
        }
        return "?";
    }

}
