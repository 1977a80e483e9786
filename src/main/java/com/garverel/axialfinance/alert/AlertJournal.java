/*
 * Keeps a journal of triggered alerts, shown as styled text and saved as XML under the application
 * data path. Each new record goes to the head of the entry list and is written as one line at the
 * very top of the document, so the newest alert is shown first; the frame registered as
 * "frameJournalAlertes" is then scrolled to the top. The styles writeRecord asks for by name are
 * the ones initDocument adds, and writeRecordTo turns each record into one ALERTE_RECORD element
 * when the journal is saved.
 */
package com.garverel.axialfinance.alert;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.axialfinance.commons.display.JournalPane;
import com.garverel.axialfinance.commons.display.PersistedFrameController;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.XmlHandlerBase;

import java.awt.Color;
import java.io.PrintStream;

import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang.StringEscapeUtils;

public class AlertJournal extends JournalPane {

    /**
     * Return name for file where journal will be saved
     */
    @Override
    protected String getJournalPath() {
        return ContexteBourse.getDataPath() + "fichiers/journalalertes.xml";
    }

    @Override
    protected String getJournalTitle() {
        return "mes.alertbook";
    }


    @Override
    protected String getJournalName() {
        return "date.create.alert.rec";
    }

    @Override
    protected XmlHandlerBase createHandler() {
        return new AlertXmlHandler();
    }

    /**
     * Write a entry in journal
     *
     * @param entry
     */
    @Override
    public synchronized void writeRecord(AlertSettings entry) {
        // The method is synchronized so one record's inserts, whose offsets depend on each other,
        // are not interleaved with another writeRecord call on this journal; index 0 keeps the
        // list newest-first, matching the line order in the document.
        entries.add( 0, entry);

        try {
            // Each piece is inserted at a running offset from the document start, so the pieces of
            // one line stay in order ahead of older lines; for example, a 10-character date plus
            // two spaces puts the time at offset 12, and a 5-character time plus three spaces puts
            // the label at 20.
            int baseOffset = 0;
            if (entry.getTriggerTime() != null) {
                document.insertString(0, PriceFormats.getMediumDate().format(entry.getTriggerTime()) + "  ", document.getStyle("regular"));
                baseOffset = PriceFormats.getMediumDate().format(entry.getTriggerTime()).length() + 2;
                String str = PriceFormats.getTime().format(entry.getTriggerTime());
                document.insertString(baseOffset, str + "   ", document.getStyle("time"));
                baseOffset += str.length() + 3;
            }
            if (entry.getLabel() != null) {
                document.insertString(baseOffset, entry.getLabel() + "   ", document.getStyle("stockname"));
                baseOffset += entry.getLabel().length() + 3;
            }
            if (entry.getDescription() != null) {
                document.insertString(baseOffset, entry.getDescription(), document.getStyle("message"));
                baseOffset += entry.getDescription().length();
            }
            // The newline is always written, so an entry with no time, label or description still
            // produces an empty line at the top.
            document.insertString(baseOffset, "\n", document.getStyle("regular"));
        } catch (BadLocationException ex) {
            // A failed insert is only logged; the entry was already added to the list, so it is
            // still saved even if its line is missing or partial on screen.
            logger.warning("Impossible ins\u00e9rer " + entry.getDescription() + " " + entry.getLabel());
        }

        // When no frame is registered under this key, no scrolling happens.
        PersistedFrameController pf = (PersistedFrameController)ContexteBourse.get("frameJournalAlertes");
        if (pf != null) {
            pf.scrollToTop();
        }

    }

    @Override
    protected void writeRecordTo(PrintStream out, AlertSettings entry) {
        // Label and description are XML-escaped, while the alert type is written as its string
        // form without escaping.
        out.println("<ALERTE_RECORD>");
        out.println("<ORIGINE>"+entry.getAlertType()+"</ORIGINE>");
        out.println("<STOCKNAME>"+ StringEscapeUtils.escapeXml(entry.getLabel())+"</STOCKNAME>");
        out.println("<MESSAGE>"+ StringEscapeUtils.escapeXml(entry.getDescription())+"</MESSAGE>");
        // The trigger time is saved as epoch milliseconds; it is left out when the entry has none,
        // as writeRecord accepts such entries.
        if (entry.getTriggerTime() != null) {
            out.println("<DATE>"+entry.getTriggerTime().getTime()+"</DATE>");
        }
        out.println( "</ALERTE_RECORD>");
    }

    @Override
    protected void initDocument(StyledDocument doc) {
        // "regular" resolves its attributes through the default style, so the font family set on
        // that style just after still reaches "regular" and every style derived from it.
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        Style regular = doc.addStyle("regular", def);
        StyleConstants.setFontFamily(def, "SansSerif");
        // writeRecord uses "time" for the clock part, "stockname" for the label and "message" for
        // the description; "italic" and "origine" are not used there.
        Style s = doc.addStyle("italic", regular);
        StyleConstants.setItalic(s, true);
        s = doc.addStyle("origine", regular);
        StyleConstants.setBold(s, false);
        StyleConstants.setForeground(s, Color.BLACK);
        s = doc.addStyle("stockname", regular);
        StyleConstants.setBold(s, true);
        StyleConstants.setForeground(s, this.SUCCESS_COLOR);
        s = doc.addStyle("message", regular);
        StyleConstants.setBold(s, false);
        StyleConstants.setForeground(s, this.ERROR_COLOR);
        s = doc.addStyle("time", regular);
        StyleConstants.setBold(s, true);
        StyleConstants.setForeground( s, this.INFO_COLOR);

    }

}
