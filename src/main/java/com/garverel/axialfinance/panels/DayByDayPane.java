/*
 * Renders one Analysis into the inherited text pane as a French day-by-day report. It builds a
 * header from the date, stock name and optional comment, then the short- and mid-term opinions,
 * then either two reversal levels or a target and invalidation pair, and finally the titled
 * paragraphs. setAnalysis clears the document and calls createStyles before it looks up any named
 * style. It then appends each piece at sd.getLength(), so the text builds up strictly in call
 * order. Each section has its own try block, so a BadLocationException is logged to stderr and the
 * next section is still written.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.bourse.Analysis;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.webdata.daybyday.ParagrapheDayByDay;

import java.util.List;

import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang.StringUtils;

public class DayByDayPane extends AnalysisViewer {

    @Override
    public void setAnalysis(Analysis analysis) {
        if (null != analysis) {
            dialog.setTitle("Analyse DayByDay");
            StyledDocument sd = textPane.getStyledDocument();
            createStyles(sd);
            try {
                // Remove all
                int len = sd.getLength();
                // Clearing the whole length first stops repeated calls from stacking one report
                // under the previous one.
                sd.remove(0, len);
                if (null != analysis.getDate()) {
                    // With no date the header starts directly with the stock name, without the " -
                    // " separator.
                    sd.insertString(sd.getLength(), dateFormat.format(analysis.getDate()) + " - ", sd.getStyle("regular"));
                }
                // The name uses the "titre.regular" style and the comment suffix that follows uses
                // "regular", so only the name stands out.
                sd.insertString(sd.getLength(), analysis.getStock().getName(), sd.getStyle("titre.regular"));
                sd.insertString(sd.getLength(), ratingSuffix(analysis) + "\n\n", sd.getStyle("regular"));
            } catch (BadLocationException ble) {
                System.err.println("Couldn't insert initial text into text pane.");
            }
            try {
                sd.insertString(sd.getLength(), "Opinion Court Terme : ", sd.getStyle("regular"));
                // The short-term opinion comes from getFlags and the mid-term one from getStatus,
                // and both use the same 1/2/3 coding. Any other code writes an empty label with a
                // null style.
                sd.insertString(sd.getLength(), opinionLabel(analysis.getFlags()) + "\n", opinionStyle(analysis.getFlags()));
                sd.insertString(sd.getLength(), "Opinion Moyen Terme : ", sd.getStyle("regular"));
                sd.insertString(sd.getLength(), opinionLabel(analysis.getStatus()) + "\n\n", opinionStyle(analysis.getStatus()));
            } catch (BadLocationException ble) {
                System.err.println("Couldn't insert initial text into text pane.");
            }
            try {
                // A short-term code of 3 ("neutre") shows the low and high reversal levels. Every
                // other code, including 0, shows price as the target and close as the invalidation
                // level.
                if (analysis.getFlags() == 3) {
                    sd.insertString(sd.getLength(), "Retournement vers le bas : ", sd.getStyle("regular"));
                    sd.insertString(sd.getLength(), formatPercent(analysis.getLow()) + "\n", sd.getStyle("regular"));
                    sd.insertString(sd.getLength(), "Retournement vers le haut : ", sd.getStyle("regular"));
                    sd.insertString(sd.getLength(), formatPercent(analysis.getHigh()) + "\n\n", sd.getStyle("regular"));
                } else {
                    sd.insertString(sd.getLength(), "Objectif : ", sd.getStyle("regular"));
                    sd.insertString(sd.getLength(), formatPercent(analysis.getPrice()) + "\n", sd.getStyle("regular"));
                    sd.insertString(sd.getLength(), "Invalidation : ", sd.getStyle("regular"));
                    sd.insertString(sd.getLength(), formatPercent(analysis.getClose()) + "\n\n", sd.getStyle("regular"));
                }
            } catch (BadLocationException ble) {
                System.err.println("Couldn't insert initial text into text pane.");
            }
            // Each element is cast to ParagrapheDayByDay, and that cast sits outside the
            // BadLocationException handler.
            List<?> paragraphs = analysis.getParagraphs();
            try {
                if (null != paragraphs) {
                    for (Object obj : paragraphs) {
                        ParagrapheDayByDay p = (ParagrapheDayByDay) obj;
                        // Title and text are trimmed before the code adds its own line breaks, so
                        // stray whitespace from the source does not widen the spacing.
                        sd.insertString(sd.getLength(), p.getTitre().trim() + "\n", sd.getStyle("titre.para"));
                        sd.insertString(sd.getLength(), p.getTexte().trim() + "\n\n", sd.getStyle("regular"));
                    }
                } else {
                    // Only a null list shows "Non disponible". An empty list appends nothing after
                    // the levels.
                    sd.insertString(sd.getLength(), "Non disponible", sd.getStyle("titre.regular"));
                }
            } catch (BadLocationException ble) {
                System.err.println("Couldn't insert initial text into text pane.");
            }
        } else {
            // A null analysis gets a title ending in " : " and a document holding only "Non
            // disponible".
            dialog.setTitle("Analyse DayByDay : ");
            StyledDocument sd = textPane.getStyledDocument();
            createStyles(sd);
            try {
                int len = sd.getLength();
                sd.remove(0, len);

                sd.insertString(sd.getLength(), "Non disponible", sd.getStyle("titre.regular"));
            } catch (BadLocationException ble) {
                System.err.println("Couldn't insert initial text into text pane.");
            }
        }
    }

    /**
     * Yields " : " plus the comment, so a comment "Achat" makes the header read "Name : Achat". A
     * null or blank comment yields "".
     */
    private String ratingSuffix(Analysis a) {
        if (StringUtils.isNotBlank(a.getComment())) {
            return " : " + a.getComment();
        }
        return "";
    }

    /**
     * Maps 1, 2 and 3 to positive, négative and neutre. Any other value, such as 0, gives an empty
     * label.
     */
    private String opinionLabel(int opinion) {
        if (opinion == 1) {
            return "positive";
        }
        if (opinion == 2) {
            return "négative";
        }
        if (opinion == 3) {
            return "neutre";
        }
        return "";
    }

    /**
     * Follows the same codes as opinionLabel, so the label and its colour style always agree.
     * Unknown codes return null.
     */
    private AttributeSet opinionStyle(int opinion) {
        StyledDocument sd = textPane.getStyledDocument();
        if (opinion == 1) {
            return sd.getStyle("op.positive");
        }
        if (opinion == 2) {
            return sd.getStyle("op.negative");
        }
        if (opinion == 3) {
            return sd.getStyle("op.neutral");
        }
        return null;
    }

    /**
     * Zero is treated as "no value" and shown as an empty cell rather than 0,00.
     */
    private String formatPercent(double d) {
        // An exact 0.0 returns "", so a real zero gap looks the same as a missing one.
        if (d != 0) {
            return PriceFormats.getPercentOneDecimal().format(d);
        }
        return "";

    }
}
