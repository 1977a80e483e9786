/*
 * Keeps a broker journal that shows order and execution records in a styled text pane, newest
 * first, and writes them out as XML records. writeRecord and writeRecordTo both accept only
 * RuleListItem records and dispatch on origin: 7 and 8 take the order path, 9 the execution path,
 * and any other origin produces nothing. The display path prepends the record to the inherited
 * entries list and inserts its text at offset 0, using styles that initDocument registers by name.
 * The persistence path emits ORDER_RECORD or TRADE_RECORD elements for a file under the data path,
 * and createHandler supplies a BrokerRecordHandler to the base class.
 */
package com.garverel.broker;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.AlertSettings;
import com.garverel.axialfinance.commons.display.JournalPane;
import com.garverel.axialfinance.commons.display.PersistedFrameController;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.commons.display.XmlHandlerBase;
import com.garverel.axialfinance.trading.dialogs.RuleListItem;
import com.garverel.broker.order.Order2;
import com.garverel.broker.order.OrderAction;
import com.garverel.broker.order.OrderState2;
import com.garverel.commun.i18n.Messages;

import java.awt.Color;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.logging.Level;

import javax.swing.text.BadLocationException;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

import org.apache.commons.lang.StringEscapeUtils;

public class TextPaneJournalBroker extends JournalPane {

	@Override
	protected String getJournalPath() {
		return ContexteBourse.getDataPath() + "fichiers/journal.broker.xml";
	}

	@Override
	protected String getJournalTitle() {
		return "mes.tradingbook";
	}

	@Override
	protected String getJournalName() {
		return "date.create.orders.broker";
	}

	@Override
	protected XmlHandlerBase createHandler() {
		return new BrokerRecordHandler();
	}

	@Override
	synchronized public void writeRecord(AlertSettings record) {
		// Synchronized so that two records cannot interleave their inserts at the top of the
		// document.
		if (!(record instanceof RuleListItem)) {
			logger.warning("Impossible écrire journalBroker : "
					+ record);
			return;
		}
		RuleListItem listItem = (RuleListItem) record;
		// origins 7 and 8 are orders, 9 is an execution
        if (listItem.getOrigine() == 7 || listItem.getOrigine() == 8) {
    		insertOrder(listItem);
	    } else if (listItem.getOrigine() == 9) {
			insertExecution(listItem);
		}
		// Entries go in at the top, so the journal frame, if one is registered under this key, is
		// scrolled up to show the newest. This happens for any RuleListItem, even when its origin
		// matched neither branch.
		PersistedFrameController frame = (PersistedFrameController) ContexteBourse.get("frameJournalBroker");
		if (frame != null) {	
		  frame.scrollToTop();
		}
	}
	
	private void insertOrder(RuleListItem listItem) {
		  // The record goes to the front of entries, matching its text being placed at the top of
		  // the document. It is added before the try, so it stays in the list even if an insert
		  // fails.
		  entries.add(0,listItem);
			try {
				// offset marks the end of this entry's text so far, and each step adds the
				// inserted length including padding. For example, a time of 10:15:30 plus three
				// spaces advances it by 11. Each piece lands right after the previous one while
				// older entries are pushed down.
				int offset = 0;
				String date = PriceFormats.getMediumDate().format(listItem.getDate());
				document.insertString(offset, date + "  ", document.getStyle("regular"));
				offset += date.length() + 2;
				String time = PriceFormats.getTime().format(listItem.getDate());
				document.insertString(offset, time + "   ", document.getStyle("time"));
				offset += time.length() + 3;
              	if (listItem.getNature() !=null) {
              		String chaine = listItem.getNature();
    		        document.insertString(offset, chaine + "   ", document.getStyle("origine"));
    		        offset += chaine.length() + 3;
              	}
				// The --> arrow marks order lines, while execution lines use <--. One extra space
				// is inserted after the message, hence the +1.
				String messsage = "--> " + Messages.getLocalizedString("word.broker") + " = ";
				document.insertString(offset, messsage + " ", document.getStyle("regular"));
				offset += messsage.length() + 1;
				String nomCourt = listItem.getBrokerLabel();
		        // The broker is looked up by the label stored in the record and passed to
		        // describeOrder, which falls back to the order type code when no broker matches.
		        Broker broker = BrokerMap.getInstance().findBrokerByLabel(nomCourt);
				document.insertString(offset, nomCourt, document.getStyle("broker"));
				offset += nomCourt.length();
				String retourChariot = "\n";
				// The line break plus 22 spaces indents the entry's second line, so offset
				// advances by 1 + 22 = 23.
				document.insertString(offset, retourChariot + "                      ", document.getStyle("regular"));
				offset += retourChariot.length() + 22;
				String nomCotation = listItem.getStockName();
				document.insertString(offset, nomCotation + "   ", document.getStyle("stockname"));
				offset += nomCotation.length() + 3;

				// The quantity shown is the rule's getLimitPrice value truncated to int and
				// negated for CLOSE_LONG, so 150.0 on a CLOSE_LONG rule shows as Q = -150.
				int q = (int) listItem.getRule().getLimitPrice();
				if (listItem.getRule().getAction() == OrderAction.CLOSE_LONG)
					q = -q;
				String qte = "Q = " + q;			
				document.insertString(offset,qte +  "  ", document.getStyle("qty"));
				offset += qte.length() + 2;
					
				String typeOrdre = describeOrder(broker, listItem.getRule());
				document.insertString(offset, typeOrdre + "  ", document.getStyle("type"));
				offset += typeOrdre.length() + 2;
					
				String validite = listItem.getRule().getTimeInForce().getLabel();
				document.insertString(offset, validite + "  ", document.getStyle("validity"));
				offset += validite.length() + 2;
				// Each entry ends with its own newline, which separates it from the older entry
				// that now follows it.
				document.insertString(offset, retourChariot, document.getStyle("regular"));
				
			} catch (BadLocationException ble) {
				logger.log(Level.WARNING, "Impossible insérer " + listItem.getNature() + " " + listItem.getStockName(), ble);
			}
	}

	private void insertExecution(RuleListItem listItem) {
		  entries.add(0,listItem);
			try {
				int offset = 0;
				String date = PriceFormats.getMediumDate().format(listItem.getDate());
				document.insertString(offset, date + "  ", document.getStyle("regular"));
				offset += date.length() + 2;
				String time = PriceFormats.getTime().format(listItem.getDate());
				document.insertString(offset, time + "   ", document.getStyle("time"));
				offset += time.length() + 3;
				String origine = listItem.getNature();
				document.insertString(offset, origine + "   ", document.getStyle("origine"));
				offset += origine.length() + 3;
				// Execution lines follow the order layout but start with <-- and always print the
				// nature. They take quantity and price from the source state's bid and ask, both
				// drawn in the qty style.
				String messsage = "<-- " + Messages.getLocalizedString("word.broker") + " = ";
				document.insertString(offset, messsage + " ", document.getStyle("regular"));
				offset += messsage.length() + 1;
				String nomCourt = listItem.getBrokerLabel();
				document.insertString(offset, nomCourt, document.getStyle("broker"));
				offset += nomCourt.length();
				String retourChariot = "\n";
				document.insertString(offset, retourChariot + "                      ", document.getStyle("regular"));
				offset += retourChariot.length() + 22;
				String nomCotation = listItem.getStockName();
				document.insertString(offset, nomCotation + "   ", document.getStyle("stockname"));
				offset += nomCotation.length() + 3;

				String qte = "Q = " + listItem.getSource().getBid();			
				document.insertString(offset,qte +  "  ", document.getStyle("qty"));
				offset += qte.length() + 2;
				
				String prix = Messages.getLocalizedString("word.price") + " = " + listItem.getSource().getAsk();	
				document.insertString(offset, prix + "  ", document.getStyle("qty"));
				offset += prix.length() + 2;

				document.insertString(offset, retourChariot, document.getStyle("regular"));
			} catch (BadLocationException ble) {
				logger.log(Level.WARNING, "Impossible insérer " + listItem.getNature() + " " + listItem.getStockName(), ble);
			}
	}
		
	/**
	 * Order type as labelled by the broker, followed by SRD, limit and stop prices when relevant.
	 * @param broker
	 * @param order
	 * @return
	 */
	private String describeOrder(Broker broker, Order2 order) {
		// With no broker, the raw type code is printed, for example "3". A managed order whose
		// type has both limit and stop could read "<label> (SRD)  Lim = 12.5  Stop = 11.0", with
		// the limit from getLastFillPrice and the stop from getCommission.
		StringBuilder sb = new StringBuilder().	append(broker != null
				? broker.getOrderTypeLabel(order.getOrderType())
				: String.valueOf(order.getOrderType().getCode()));
		if (order.isManaged()) sb.append(" (SRD)");
      	if (order.getOrderType().hasLimit())
			sb.append("  Lim = ").append(order.getLastFillPrice());
		if (order.getOrderType().hasStop())
			sb.append("  Stop = ").append(order.getCommission());
		return sb.toString();
	}
	
	@Override
	protected void writeRecordTo(PrintStream stream, AlertSettings record) {	
			if (!(record instanceof RuleListItem)) {
				logger.warning("Impossible écrire dans XmlFile : "	+ record);
				return;
			}
			RuleListItem oi = (RuleListItem) record;
		    // Records with any other origin write nothing to the stream.
		    if (oi.getOrigine() == 7 || oi.getOrigine() == 8) {
			   printOrder(stream, record);
		    } else if (oi.getOrigine() == 9) {
			   printTrade(stream, record);
		    }
	}
	
	
		private void printOrder(PrintStream stream, AlertSettings record) {
			RuleListItem real = (RuleListItem) record;
			Order2 order = real.getRule();
			try {
				// The record is built in a StringWriter and appended in one call. If any getter
				// throws midway, the exception is logged and no partial ORDER_RECORD reaches the
				// stream.
				StringWriter sw = new StringWriter();
				PrintWriter out = new PrintWriter(sw, true);
				out.println("<ORDER_RECORD>");
				// Dates are written as epoch milliseconds; nature, stock name and validity are
				// XML-escaped, as is the broker label.
				out.println("  <DATE>" + record.getDate().getTime() + "</DATE>");
				out.println("  <BROKER>" + StringEscapeUtils.escapeXml(real.getBrokerLabel()) + "</BROKER>");
				out.println("  <ORIGINE>" + record.getOrigine() + "</ORIGINE>");
				out.println("  <NATURE>" + StringEscapeUtils.escapeXml(record.getNature()) + "</NATURE>");
				if (order != null) {
					 // The action is stored as its enum ordinal, so reordering OrderAction's
					 // constants would change what existing journal files mean.
					 if (order.getAction() != null) 
				      out.println("  <ACTION>" + order.getAction().ordinal() + "</ACTION>");
					 out.println("  <MODE_EXEC>" + order.getMode() + "</MODE_EXEC>");
				}
				out.println("  <STOCKNAME>" + StringEscapeUtils.escapeXml(record.getStockName()) + "</STOCKNAME>");
				if (order != null) {
					// QTY holds the raw getLimitPrice value, without the int cast or CLOSE_LONG
					// sign flip used on screen. PRIXLIM and PRIXSTOP come from the getters that
					// describeOrder shows as Lim and Stop.
					out.println("  <QTY>" + order.getLimitPrice() + "</QTY>");
					if (order.getOrderType() != null) 
				      out.println("  <TYPE>" + order.getOrderType().getCode() + "</TYPE>");
				    out.println("  <SRD>" + order.isManaged() + "</SRD>");
				    out.println("  <VALIDITY>" + StringEscapeUtils.escapeXml(order.getTimeInForce().getLabel()) + "</VALIDITY>");
				    // VALIDATE is written only when the order has a date, in epoch milliseconds
				    // like DATE.
				    if (order.getDate() != null) 
				      out.println("  <VALIDATE>" + order.getDate().getTime() + "</VALIDATE>");
					out.println("  <PRIXLIM>" + order.getLastFillPrice() + "</PRIXLIM>");
					out.println("  <PRIXSTOP>" + order.getCommission() + "</PRIXSTOP>");
				}
				out.println("</ORDER_RECORD>");
				stream.append(sw.toString());
			} catch (Exception ioe) {
				logger.log(Level.WARNING, "printOrder dans TextPaneJournalBroker impossible : " +
						record + "  " + real, ioe);
			}
		}
		
		private void printTrade(PrintStream stream, AlertSettings record) {
			RuleListItem real = (RuleListItem) record;
			OrderState2 os = real.getSource();
				// Unlike printOrder, these lines go straight to the stream with no buffering or
				// catch, so an exception from a getter propagates to the caller.
				stream.println("<TRADE_RECORD>");
				stream.println("  <DATE>" + record.getDate().getTime() + "</DATE>");
				stream.println("  <BROKER>" + StringEscapeUtils.escapeXml(real.getBrokerLabel()) + "</BROKER>");
				stream.println("  <ORIGINE>" + record.getOrigine() + "</ORIGINE>");
				stream.println("  <NATURE>" + StringEscapeUtils.escapeXml(record.getNature()) + "</NATURE>");
				stream.println("  <STOCKNAME>" + StringEscapeUtils.escapeXml(record.getStockName()) + "</STOCKNAME>");
				// QTY and PRIXTRADE come from the source state's bid and ask, the same values the
				// pane shows as quantity and price.
				stream.println("  <QTY>" + os.getBid() + "</QTY>");
				stream.println("  <PRIXTRADE>" + os.getAsk() + "</PRIXTRADE>");
				stream.println("</TRADE_RECORD>");
		}
		
		@Override
		protected void initDocument(StyledDocument doc) {
			// Every named style derives from regular, whose parent is the default style of the
			// shared default StyleContext. Setting SansSerif on that parent after regular is
			// created still reaches all of them, because attributes resolve through parents, and
			// it also changes that shared default style.
			final Style def = StyleContext.getDefaultStyleContext()
					.getStyle(StyleContext.DEFAULT_STYLE);
			final Style roman = doc.addStyle("regular", def);
			StyleConstants.setFontFamily(def, "SansSerif");
			final Style italic = doc.addStyle("italic", roman);
			StyleConstants.setItalic(italic, true);
			final Style origine = doc.addStyle("origine", roman);
			// The names registered here are the keys the insert methods pass to getStyle, so
			// renaming one needs the matching change there.
			StyleConstants.setBold(origine, false);
			StyleConstants.setForeground(origine, Color.RED);
			final Style iidf = doc.addStyle("stockname", roman);
			StyleConstants.setBold(iidf, true);
            StyleConstants.setForeground(iidf, SUCCESS_COLOR);
			final Style nomCourt = doc.addStyle("broker", roman);
			StyleConstants.setBold(nomCourt, true);
			StyleConstants.setForeground(nomCourt, Color.BLACK);
			final Style action = doc.addStyle("action", roman);
			StyleConstants.setBold(action, true);
			StyleConstants.setForeground(action, Color.BLACK);
			final Style qty = doc.addStyle("qty", roman);
			StyleConstants.setBold(qty, true);
			StyleConstants.setForeground(qty, Color.BLACK);
			final Style type = doc.addStyle("type", roman);
			StyleConstants.setBold(type, false);
			StyleConstants.setForeground(type, Color.BLACK);
			final Style validity = doc.addStyle("validity", roman);
			StyleConstants.setBold(validity, false);
			StyleConstants.setForeground(validity, Color.BLACK);
			final Style time = doc.addStyle("time", roman);
			StyleConstants.setBold(time, true);
			StyleConstants.setForeground(time, INFO_COLOR);
		}

	
}
