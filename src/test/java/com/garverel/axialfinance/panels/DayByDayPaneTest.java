/*
 * Builds an Analysis for one stock with a neutral short-term opinion (flags 3) and a positive
 * mid-term one (status 1), gives it to a DayByDayPane and checks the rendered text. It then
 * switches only the short-term flag to negative and gives the same object to the pane again. The
 * assertions expect the text to be replaced, not added to, on each setAnalysis call: the reversal
 * wording must be gone once the opinion is negative.
 */
package com.garverel.axialfinance.panels;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.Analysis;
import com.garverel.axialfinance.bourse.ComponentManager;
import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.stocksmanager.model.Stock;

import org.junit.jupiter.api.Test;

/**
 * A Day By Day analysis shows the two opinions; a neutral short-term opinion shows the
 * reversal levels, another one the objective and the invalidation.
 */
class DayByDayPaneTest {

    @Test
    void theLevelsShownDependOnTheShortTermOpinion() {
        ContexteBourse.setComponentManager(new ComponentManager("conf.properties"));
        Stock stock = new Stock();
        stock.setName("DBDSTOCK");
        Analysis analysis = new Analysis();
        analysis.setStock(stock);
        analysis.setComment("Range");
        analysis.setFlags(3);        // short term: neutral
        analysis.setStatus(1);       // mid term: positive
        analysis.setLow(-0.05);
        analysis.setHigh(0.07);
        analysis.setPrice(0.12);
        analysis.setClose(-0.03);

        DayByDayPane pane = new DayByDayPane();
        pane.setAnalysis(analysis);
        // textPane is read directly, so each check is a plain substring test on the whole rendered
        // text, whatever its layout.
        String text = pane.textPane.getText();
        assertTrue(text.contains("DBDSTOCK : Range"));
        assertTrue(text.contains("neutre"));
        assertTrue(text.contains("positive"));
        assertTrue(text.contains("Retournement vers le bas"));
        assertFalse(text.contains("Objectif"));
        assertTrue(text.contains("Non disponible"));

        // Only the flag changes and the same Analysis object is passed again, so any difference in
        // the text can come only from the short-term opinion.
        analysis.setFlags(2);        // short term: negative
        pane.setAnalysis(analysis);
        text = pane.textPane.getText();
        assertTrue(text.contains("négative"));
        assertTrue(text.contains("Objectif"));
        assertTrue(text.contains("Invalidation"));
        assertFalse(text.contains("Retournement"));
        // close is called on the pane only after both renderings have been checked.
        pane.close();
    }
}
