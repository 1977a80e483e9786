/*
 * Parses XML with SAX to build one CompositeInstrument. startElement creates the composite on
 * <composite> and clears the per-parameter state on <parametre>, characters collects text, and
 * endElement applies that text to the field named by the closing tag. Each <parametre> pairs a
 * <variable> name with an <idstock> that is looked up in the StockRepository singleton, and the
 * pair is put into the composite's components when the parameter closes. After parsing, build
 * copies the exchange, segment and echelle from the repository stock that has the composite's own
 * id.
 */
package com.garverel.axialfinance.graphiques.composite;

import com.garverel.axialfinance.persistence.StockRepository;
import com.garverel.stocksmanager.model.Stock;

import java.util.logging.Logger;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

class CompositeXmlHandler extends DefaultHandler {

    /**
     * Stays null until a composite element opens, and build refuses to return without it.
     */
    private CompositeInstrument composite = null;
    private StringBuilder text;
    private String variableName;
    private Stock stock;
    private StockRepository stockRepository = StockRepository.getInstance();
    private Logger logger = Logger.getLogger(getClass().getName());

    public CompositeInstrument build() throws Exception {
        // Must be called after parsing has finished, because the details are looked up by the id
        // read from idcompositestock.
        if (this.composite != null) {
            this.applyStockDetails(this.composite);
            return composite;
        } else {
            throw new Exception("Composite instrument null");
        }
    }

    @Override
    public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
        // The buffer restarts at every opening tag, so at a closing tag it holds only the text
        // read since the latest opening tag, which is the leaf element's own content.
        text = new StringBuilder();
        if ("composite".equals(qName)) {
            composite = new CompositeInstrument();
        } else if ("parametres".equals(qName)) {

        } else if ("parametre".equals(qName)) {
            // Cleared so that a parameter without a variable or idstock does not inherit the
            // previous parameter's values. A missing idstock leaves a null component.
            this.variableName = null;
            this.stock = null;
        }
    }

    @Override
    public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
        if ("libelle".equals(qName)) {
            this.composite.setName(text.toString());
        } else if ("code".equals(qName)) {
            try {
                // A non-numeric code leaves the instrument code as it was, which is 0 on a new
                // composite.
                this.composite.setInstrumentCode(Integer.parseInt(text.toString()));
            } catch (NumberFormatException ex) {
                // a non-numeric code is ignored
            }

        } else if ("idcompositestock".equals(qName)) {
            try {
                this.composite.setId(Long.parseLong(text.toString()));
            } catch (NumberFormatException nfe) {
                logger.warning("Impossible parser idcompositestock " + text.toString());
            }

        } else if ("expression".equals(qName)) {
            // Compiles at once, so a bad expression throws out of the parse. The script's source
            // name uses whatever code was read before this tag.
            composite.setExpression(text.toString());

        } else if ("variable".equals(qName)) {
            this.variableName = text.toString();

        } else if ("idstock".equals(qName)) {
            try {
                long stockId = Long.parseLong(text.toString());
                // A stock the repository cannot find is stored as null, which the composite treats
                // as a missing component.
                this.stock = stockRepository.getStockById(stockId);
            } catch (NumberFormatException nfe) {
                logger.warning("Impossible parser idstock dans compositestock " + text.toString());
            }

        } else if ("parametre".equals(qName)) {
            // A variable name that is already present replaces the earlier stock but keeps its
            // original position in the LinkedHashMap.
            composite.getComponents().put(this.variableName, this.stock);

        } else if ("parametres".equals(qName)) {
        }
    }

    @Override
    public void characters(char ch[], int start, int length) {
        // SAX may deliver one element's text in several calls, so the chunks are appended. text is
        // null until the first element opens.
        if (text != null) {
            text.append(ch, start, length);
        }
    }

    private void applyStockDetails(CompositeInstrument instrument) throws Exception {
        // Throws when the repository has no stock for the composite's id, so build fails rather
        // than return a composite without these details.
        Stock found = stockRepository.getStockById(instrument.getId());
        if (found != null) {
            instrument.setExchange(found.getExchange());
            instrument.setSegment(found.getSegment());
            instrument.setEchelle(found.getEchelle());
        } else {
            throw new Exception("Pas de stock en base pour le compositeInstrument " + instrument.getName());
        }
    }

}
