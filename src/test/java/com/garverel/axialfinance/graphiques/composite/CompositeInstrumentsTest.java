/*
 * Checks that a formula typed in FormulaField is parsed and reported by its "$" variables, that
 * CompositeInstrument prices close, open, high and low by evaluating its expression over the bar
 * of each bound component, and that malformed text or an unreadable stored file is rejected. Bars
 * are looked up by stock id, so each component is bound through a Stock carrying only its id. The
 * last test points ContexteBourse's data path at a temporary folder before
 * CompositeInstrumentStore loads from its "composite" subfolder.
 */
package com.garverel.axialfinance.graphiques.composite;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.commons.Tick;
import com.garverel.quotes.Quote;
import com.garverel.stocksmanager.model.Stock;

import java.io.File;
import java.io.StringReader;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Composite instruments: a formula over "$" variables, checked as it is typed in the formula field,
 * then priced from the bars of the stocks bound to its variables.
 */
class CompositeInstrumentsTest {

    /**
     * Only the id is set, because the bars maps below are keyed by stock id.
     */
    private static Stock stock(long id) {
        Stock stock = new Stock();
        stock.setId(id);
        return stock;
    }

    @Test
    void formulaIsCheckedAndTheInstrumentIsPricedFromItsComponents() {
        List<List<String>> reported = new ArrayList<>();
        FormulaField field = new FormulaField("", 20);
        // Every variable list the field reports is kept; only the last one is checked, as it
        // reflects the full text.
        field.setListener((variables, removed, added) -> reported.add(variables));
        field.setText("($A + 1.4 * $B) / 2");
        assertTrue(field.isValidFormula());
        assertEquals(Arrays.asList("A", "B"), reported.get(reported.size() - 1));

        CompositeInstrument composite = new CompositeInstrument();
        composite.getComponents().put("A", stock(1));
        composite.getComponents().put("B", stock(2));
        composite.setExpression(field.getText());
        // Tick arguments are date, open, high, low, close and volume, as the assertions below
        // show; stock 1 is bound to A and stock 2 to B.
        Map<Long, Tick> bars = new HashMap<>();
        bars.put(1L, new Tick(new Date(), 10, 12, 9, 11, 100));
        bars.put(2L, new Tick(new Date(), 5, 6, 4, 5, 100));

        // Close is (11 + 1.4 * 5) / 2 = 9; open, high and low below give 8.5, 10.2 and 7.3 in the
        // same way.
        assertEquals((11 + 1.4 * 5) / 2, composite.computeClose(bars), 1e-12);
        Quote quote = composite.computeQuote(bars);
        assertEquals((10 + 1.4 * 5) / 2, quote.getOpen(), 1e-12);
        assertEquals((12 + 1.4 * 6) / 2, quote.getHigh(), 1e-12);
        assertEquals((9 + 1.4 * 4) / 2, quote.getLow(), 1e-12);
    }

    @Test
    void quoteOfAnInvertingFormulaKeepsHighAboveLow() {
        CompositeInstrument composite = new CompositeInstrument();
        composite.getComponents().put("A", stock(1));
        composite.setExpression("1 / $A");
        Map<Long, Tick> bars = new HashMap<>();
        bars.put(1L, new Tick(new Date(), 2, 4, 2, 2, 1));

        // Evaluating high and low field by field would give a high of 1/4 = 0.25 and a low of 1/2
        // = 0.5, so the quote must take the larger result as its high.
        Quote quote = composite.computeQuote(bars);
        assertEquals(0.5, quote.getHigh(), 1e-12);
        assertEquals(0.25, quote.getLow(), 1e-12);
    }

    @Test
    void missingComponentOrBarLeavesNoPrice() {
        CompositeInstrument composite = new CompositeInstrument();
        composite.getComponents().put("A", stock(1));
        composite.getComponents().put("B", null);
        composite.setExpression("$A + $B");
        Map<Long, Tick> bars = new HashMap<>();
        bars.put(1L, new Tick(new Date(), 1, 1, 1, 1, 1));

        // B is bound to null, so the instrument has a missing stock and its close is NaN.
        assertTrue(composite.hasMissingStock());
        assertTrue(Double.isNaN(composite.computeClose(bars)));
        composite.getComponents().put("B", stock(2));
        // Once B is bound, its stock id 2 has no bar, and the close is null instead of NaN.
        assertNull(composite.computeClose(bars));
    }

    @Test
    void malformedFormulasAreRejected() {
        FormulaField field = new FormulaField("", 20);
        // The four texts are an unclosed parenthesis, two variables with no operator, a leading
        // operator and an unknown operator.
        for (String formula : new String[] {"($A + 2", "$A $B", "* 2", "$A % 2"}) {
            field.setText(formula);
            assertFalse(field.isValidFormula(), formula);
        }
        // The two failures come from different exceptions: an unbalanced parenthesis raises
        // FormulaParseException, while the unknown "%" raises ParseException2.
        assertThrows(FormulaParseException.class, () -> new FormulaParser(new StringReader("($A + 2")).nextExpression());
        assertThrows(ParseException2.class, () -> new FormulaParser(new StringReader("$A % 2")).nextExpression());
    }

    @Test
    void valueBeingTypedMayEndWithAnOperator() throws Exception {
        // A value still being typed may end with an operator, but a closing parenthesis with no
        // opening one is refused.
        new ValueParser(new StringReader("12.5 +")).parse();
        assertThrows(FormulaParseException.class, () -> new ValueParser(new StringReader("12 )")).parse());
    }

    @Test
    void aCompositeFileThatCannotBeReadIsKept(@TempDir Path data) throws Exception {
        ContexteBourse.setDataPath(data.toString() + File.separator);
        File folder = new File(data.toFile(), "composite");
        folder.mkdirs();
        // cut short, as after a save that failed half-way
        File file = new File(folder, "C.CMP1.xml");
        // The XML stops inside the libelle element.
        Files.writeString(file.toPath(), "<?xml version=\"1.0\" encoding=\"ISO-8859-1\"?>\n<composite>\n  <code>CMP1</code>\n  <libelle>Panier");

        // The unreadable file yields no instrument and is left on disk.
        assertTrue(new CompositeInstrumentStore().loadAll().isEmpty());
        assertTrue(file.exists());
    }
}
