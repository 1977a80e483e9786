/*
 * SAX handler that builds one Signal from its XML definition, in either the legacy layout or the
 * per-file layout. startElement starts a fresh text buffer and opens parameter collections.
 * characters fills the buffer, and endElement copies the buffered text into the matching field or
 * into the parameter being read. Closing a parametre element stores its parsed value, closing
 * parametres freezes the list into an array, and closing signal builds the Signal from everything
 * gathered so far. A handler therefore holds state from one parse and exposes the result through
 * getSignal.
 */
package com.garverel.axialfinance.trading.signal;

import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.trading.IndicatorParams;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.ParamType;

import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

/**
 * Gestionnaire d'événements SAX utilisé pour parser des définitions de signaux XML.
 * Peut traiter le format historique et le format utilisé pour les fichiers
 * individuels dans le dossier <code>signaux</code>.
 */
public class SignalXmlHandler extends DefaultHandler {

    /**
     * Stays null until a closing signal element has been seen.
     */
    private Signal signal;

    /**
     * Replaced at every element start, so at an end tag it holds only the text read since the most
     * recent start tag.
     */
    private StringBuilder textBuffer;

    /**
     * Affects only how the type element is read.
     */
    private boolean legacyFormat;

    /**
     * Fields default to empty strings and 0, so a missing element yields those values in the built
     * Signal instead of null.
     */
    private String code = "";
    private String label = "";
    private String expression = "";
    private String comment = "";
    private String date = "";
    private int type = 0;

    private String value;
    private String defaultValue;

    private List<Parameter> parameters;
    private Parameter currentParameter;
    /**
     * Stays null if no parametres element closes before the signal element, and the Signal is then
     * built with a null parameter array.
     */
    private Parameter[] parameterArray;

    /**
     * Construit un gestionnaire d'événements SAX.
     *
     * @param legacyFormat true si le gestionnaire est appliqué sur le format historique.
     */
    public SignalXmlHandler(boolean legacyFormat) {
        this.legacyFormat = legacyFormat;
    }

    /**
     * @return le signal parsé.
     */
    public Signal getSignal() {
        return signal;
    }

    @Override
    public void startElement(String uri, String localName,
            String qName, Attributes attributes) {
        textBuffer = new StringBuilder();
        if ("signal".equals(qName)) {

        } else if("parametres".equals(qName)) {
            // Starts a new list for each parametres element, which discards any list from an
            // earlier block.
            parameters = new ArrayList<Parameter>();
            currentParameter = null;
        } else if("parametre".equals(qName)) {
            // Each parametre starts with blank value and default so that values from the previous
            // parameter cannot leak into this one.
            currentParameter = new Parameter("", null);
            value = null;
            defaultValue = null;
        }
    }

    @Override
    public void endElement(String uri, String localName, String qName) {
        if ("date".equals(qName)) {
            date = textBuffer.toString();
        } else if ("code".equals(qName)) {
            code = textBuffer.toString();
        } else if ("libelle".equals(qName)) {
            label = textBuffer.toString();
        } else if("expression".equals(qName)) {
            expression = textBuffer.toString();
        } else if("type".equals(qName)) {
            if(legacyFormat) {
                // In the legacy format only a 4 is kept, and every other number becomes 3. For
                // example, a legacy 1 gives type 3. Text that is not an integer throws
                // NumberFormatException in either format.
                if(Integer.parseInt(textBuffer.toString()) == 4) {
                    type = 4;
                } else {
                    type = 3;
                }
            } else {
                type = Integer.parseInt(textBuffer.toString());
            }
        } else if("comment".equals(qName)) {
            comment =  textBuffer.toString();
        } else if("codep".equals(qName)) {
            currentParameter.setName(textBuffer.toString());
        } else if("nom".equals(qName)) {
            currentParameter.setKey(textBuffer.toString());
        } else if("mode".equals(qName)) {
            currentParameter.setType(ParamType.fromCode(textBuffer.toString()));
            // Parameters of type DOUBLE are marked invisible as soon as their mode is read.
            if(currentParameter.getType() == ParamType.DOUBLE) {
                currentParameter.setVisible(false);
            }
        } else if("value".equals(qName)) {
            value = textBuffer.toString();
        } else if("default".equals(qName)) {
            defaultValue = textBuffer.toString();
        } else if("parametre".equals(qName)) {
            // A default element takes priority over value. When both exist, value is ignored.
            if(defaultValue != null) {
                currentParameter.setValue(parseValue(currentParameter.getType(), defaultValue));
            } else {
                currentParameter.setValue(parseValue(currentParameter.getType(), value));
            }
            parameters.add(currentParameter);
        } else if("parametres".equals(qName)) {
            parameterArray = new Parameter[parameters.size()];
            parameters.toArray(parameterArray);
        } else if ("signal".equals(qName)) {
            // Uses whatever fields have been set by this point, so the child elements must close
            // before the signal element does.
            signal = new Signal(code, label, parameterArray, expression, comment, date, type);
        }
    }

    @Override
    public void characters(char[] ch, int start, int length) {
        // Text can arrive before any element has started, and it is dropped then because no buffer
        // exists yet.
        if(textBuffer != null) {
            textBuffer.append(ch, start, length);
        }
    }

    /**
     * Converts the raw text by parameter type, checking numeric types first. Unrecognised or null
     * types return the text unchanged.
     */
    private Object parseValue(ParamType paramType, String value) {
        if(paramType != null && paramType.isNumeric()) {
            return Double.parseDouble(value);
        } else if(paramType == ParamType.PRIX) {
            try {
                // A price field is read as an index first. For example, "2" gives fromIndex(2),
                // and text that is not a number is mapped to an index through
                // IndicatorParams.priceTypeCode.
                return PriceField.fromIndex(Integer.parseInt(value));
            } catch(NumberFormatException ex) {
                return PriceField.fromIndex(IndicatorParams.priceTypeCode(value));
            }
        } else if(paramType == ParamType.MOVAVER) {
        	try {
        		// Same two-step rule as for price fields, using the moving-average code lookup for
        		// non-numeric text.
        		return MovingAverageType.fromIndex(Integer.parseInt(value));
        	} catch(NumberFormatException ex) {
        		return MovingAverageType.fromIndex(IndicatorParams.movingAverageCode(value));
        	}
        } else if(paramType == ParamType.UNITE) {
            try {
                // A numeric unit indexes PriceUnit.values() directly, so a number outside that
                // array throws. Non-numeric text falls back to DEVISE.
                return PriceUnit.values()[Integer.parseInt(value)];
            } catch(NumberFormatException ex) {
                return PriceUnit.DEVISE;
            }
        } else if(paramType == ParamType.STOCK) {
            try {
                // The stock value is kept as the original string only if it parses as a long. Any
                // other text is replaced by the fixed fallback string.
                Long.parseLong(value);
                return value;
            } catch(NumberFormatException ex) {
                return "15328";
            }
        }
        return value;
    }
}
