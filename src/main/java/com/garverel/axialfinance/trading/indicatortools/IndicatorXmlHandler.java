/*
 * SAX handler that rebuilds a script indicator from its XML definition. The text of each leaf
 * element is collected in a buffer and stored into fields when that element closes, and parameter
 * and format objects are filled along the way. When the closing indicateur tag arrives, both an
 * indicator and a chart series are built from the same collected values. Results are read through
 * the getters after parsing, and fields are never cleared, so one instance serves one document.
 */
package com.garverel.axialfinance.trading.indicatortools;

import com.garverel.axialfinance.commons.MovingAverageType;
import com.garverel.axialfinance.commons.PriceField;
import com.garverel.axialfinance.commons.PriceUnit;
import com.garverel.axialfinance.graphiques.commons.ChartType;
import com.garverel.axialfinance.graphiques.commons.DashUtils;
import com.garverel.axialfinance.graphiques.commons.GraphIndicatorFormat;
import com.garverel.axialfinance.graphiques.indicators.ScriptIndicatorSeries;
import com.garverel.axialfinance.trading.ParamType;
import com.garverel.axialfinance.trading.Parameter;
import com.garverel.axialfinance.trading.indicateurs.ScriptIndicateur;

import java.awt.Color;
import java.util.ArrayList;
import java.util.List;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class IndicatorXmlHandler extends DefaultHandler {
    
    private ScriptIndicateur indicateur;
    private ScriptIndicatorSeries retour;
    private StringBuilder buffer;
    private boolean isLibrary;
    
    /**
     * Text fields start empty, so an indicator without those elements still gets empty strings
     * rather than null.
     */
    private String code = "";
    private String libelle = "";
    private String expression = "";
    private String comment = "";
    private String date = "";
    private int type = 0;
    private String value;
    private String defaultValue;
    /**
     * params collects parameters while inside parametres; prm is the array handed to the indicator
     * and stays null if the document has no parametres element.
     */
    private List<Parameter> params;
    private Parameter param;
    private Parameter[] prm;
    private GraphIndicatorFormat format;
    
    public IndicatorXmlHandler(boolean isLibrary) {
        this.isLibrary = isLibrary;
    }
    
    public ScriptIndicateur getIndicateur() {
        return indicateur;
    }
    
    public ScriptIndicatorSeries getRetour() {
        return retour;
    }
    
    @Override
    public void startElement(String uri, String localName, String qName, Attributes attributes) throws SAXException {
        // A fresh buffer per start tag means only the innermost element's own text reaches
        // endElement, and any parent text before a child is dropped.
        buffer = new StringBuilder();
        if ("indicateur".equals(qName)) {
            return;
        }
        if ("parametres".equals(qName)) {
            params = new ArrayList<>();
            param = null;
        } else if ("parametre".equals(qName)) {
            // Each parametre starts a new Parameter and clears value and default, so one
            // parameter's text never leaks into the next.
            param = new Parameter("", null);
            value = null;
            defaultValue = null;
        } else if ("format".equals(qName)) {
            format = new GraphIndicatorFormat();
        }
    }
    
    @Override
    public void endElement(String uri, String localName, String qName) throws SAXException {
        if ("date".equals(qName)) {
            date = buffer.toString();
        } else if ("code".equals(qName)) {
            code = buffer.toString();
        } else if ("libelle".equals(qName)) {
            libelle = buffer.toString();
        } else if ("expression".equals(qName)) {
            expression = buffer.toString();
        } else if ("type".equals(qName)) {
            int typeCode = Integer.parseInt(buffer.toString());
            // library imports force type 20, except for type 12
            if (typeCode == 12) {
                type = typeCode;
            } else if (isLibrary) {
                type = 20;
            } else {
                type = typeCode;
            }
        } else if ("comment".equals(qName)) {
            comment = buffer.toString();
        } else if ("codep".equals(qName)) {
            // codep, nom, mode, default and value all write into param, so they only work inside
            // an open parametre.
            param.setName(buffer.toString());
        } else if ("nom".equals(qName)) {
            param.setKey(buffer.toString());
        } else if ("mode".equals(qName)) {
            param.setType(ParamType.fromCode(buffer.toString()));
            if (param.getType() == ParamType.DOUBLE) {
                param.setVisible(false);
            }
        } else if ("default".equals(qName)) {
            defaultValue = buffer.toString();
        } else if ("value".equals(qName)) {
            value = buffer.toString();
        } else if ("parametre".equals(qName)) {
            // default wins over value: a parameter with default 14 and value 20 gets 14, parsed
            // according to the mode read earlier.
            if (defaultValue != null) {
                param.setValue(parseValue(param.getType(), defaultValue));
            } else {
                param.setValue(parseValue(param.getType(), value));
            }
            params.add(param);
        } else if ("parametres".equals(qName)) {
            // Copies the collected list into the fixed array that the indicator and series
            // constructors take.
            prm = new Parameter[params.size()];
            params.toArray(prm);
        } else if ("couleur".equals(qName)) {
            // The colour is one integer of packed RGB as the Color(int) constructor reads it, e.g.
            // 16711680 gives pure red.
            format.getLineStyle().setColorMono(new Color(Integer.parseInt(buffer.toString())));
        } else if ("position".equals(qName)) {
            format.setThickness(Integer.parseInt(buffer.toString()));
        } else if ("pourcent".equals(qName)) {
            boolean visible;
            // Only the exact text true makes the format visible; True, 1 or empty text all give
            // false.
            if ("true".equals(buffer.toString())) {
                visible = true;
            } else {
                visible = false;
            }
            format.setVisible(visible);
        } else if ("echelle".equals(qName)) {
            format.setTitle(buffer.toString());
        } else if ("courbe".equals(qName)) {
            int formCode = Integer.parseInt(buffer.toString());
            if (formCode == 0) {
                // code 0 maps to LINE_UNI
                format.getLineStyle().setForm(ChartType.LINE_UNI);
            } else {
                format.getLineStyle().setForm(formCode);
            }
        } else if ("thick".equals(qName)) {
            float thickness = Float.parseFloat(buffer.toString());
            format.getLineStyle().setThickness(thickness);
        } else if ("dash".equals(qName)) {
            // The number is an index passed to the dash helper, not a dash pattern itself.
            format.getLineStyle().setDash(DashUtils.dashForIndex(Integer.parseInt(buffer.toString())));
        } else if ("indicateur".equals(qName)) {
            // The indicator and the series are passed the same prm array and the same format
            // instance.
            indicateur = new ScriptIndicateur(code, libelle, prm, expression, comment, date, type, format);
            retour = new ScriptIndicatorSeries(code, libelle, prm, expression, comment, date, type, format);
        }
    }
    
    @Override
    public void characters(char[] ch, int start, int length) {
        // Text arriving before the first start tag is ignored because buffer is still null.
        if (buffer != null) {
            buffer.append(ch, start, length);
        }
    }
    
    /**
     * Turns a parameter's text into a typed value by its mode. Numeric modes give a Double, PRIX
     * and MOVAVER map an index to their enums, UNITE indexes the PriceUnit values, and STOCK keeps
     * the text if it reads as a long. Anything else, including a null mode, returns the text
     * unchanged.
     */
    private Object parseValue(ParamType paramType, String str) {
        if (paramType != null && paramType.isNumeric()) {
            return Double.parseDouble(str);
        } else if (paramType != null && paramType == ParamType.PRIX) {
            try {
                return PriceField.fromIndex(Integer.parseInt(str));
            } catch (NumberFormatException ex) {
                return PriceField.CLOSE;
            }
        } else if (paramType != null && paramType == ParamType.MOVAVER) {
            try {
                return MovingAverageType.fromIndex(Integer.parseInt(str));
            } catch (NumberFormatException ex) {
                return MovingAverageType.ARITH;
            }
        } else if (paramType != null && paramType == ParamType.UNITE) {
            try {
                return PriceUnit.values()[Integer.parseInt(str)];
            } catch (NumberFormatException ex) {
                return PriceUnit.DEVISE;
            }
        } else if (paramType != null && paramType == ParamType.STOCK) {
            try {
                // The parsed long serves only as a check: the original string is returned, and
                // non-numeric text is replaced by a fixed fallback code.
                Long.parseLong(str);
                return str;
            } catch (NumberFormatException ex) {
                return "15328";
            }
        } else {
            return str;
        }
    }
    
}
