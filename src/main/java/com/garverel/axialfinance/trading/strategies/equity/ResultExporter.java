/*
 * Writes each part of a saved backtest to its own UTF-8 file: summary figures, the equity points,
 * the positions with their trades, and a one-line description. Each write method opens its file in
 * a try-with-resources block, so the writer is closed on every path, and an IOException is logged
 * rather than thrown, so the caller can go on to the next file. The three XML writers go through
 * open, which writes the declaration first, and most single figures go through value, which writes
 * one self-closing element with a value attribute. The elements are built by string concatenation,
 * not by an XML library.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.axialfinance.trading.strategies.StrategyStats;
import com.garverel.broker.order.OrderState2;
import com.garverel.broker.portfolio.Position2;

import java.io.File;
import java.io.IOException;
import java.io.PrintWriter;
import java.nio.charset.StandardCharsets;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.lang.StringEscapeUtils;

/**
 * Writes the files of a saved backtest: results (.res), equities (.equ), positions (.pos) and the
 * description (.html). ResultsXmlHandler, EquityXmlHandler and PositionsXmlHandler read them back,
 * so element and attribute names follow those handlers.
 */
public class ResultExporter {

	private final Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Only opening the file can reach the catch, because PrintWriter records its write errors
	 * instead of throwing them.
	 */
	public void writeResults(File file, StrategyRun run) {
		StrategyStats m = run.getMetrics();
		try (PrintWriter pw = open(file)) {
			pw.println("<results>");
			// An optional date that is null is left out of the file entirely, not written as an
			// empty value.
			if (run.getStartDate() != null)
				value(pw, "datessai", PriceFormats.getDashDateTimeShort().format(run.getStartDate()));
			// value turns its argument into text with String.valueOf, so a null run id comes out
			// as the text "null".
			value(pw, "refessai", run.getRunId());
			if (run.getPeriodicity() != null)
				value(pw, "period", run.getPeriodicity().getSignature());
			if (m.getStartDate() != null)
				value(pw, "datedebut", PriceFormats.getDashDateTime().format(m.getStartDate()));
			if (m.getEndDate() != null)
				value(pw, "datefin", PriceFormats.getDashDateTime().format(m.getEndDate()));
			value(pw, "totalbars", m.getTotalBars());
			value(pw, "totalgain", m.getTotalWin());
			value(pw, "totaloss", m.getTotalLoss());
			value(pw, "profit", m.getNetProfit());
			value(pw, "totalwiningpos", m.getWinCount());
			value(pw, "totallosingpos", m.getLossCount());
			value(pw, "moywinlose", m.getMeanWinLossRatio());
			value(pw, "longwiningpos", m.getLongWinCount());
			value(pw, "longlosingpos", m.getLongLossCount());
			value(pw, "shortwiningpos", m.getShortWinCount());
			value(pw, "shortlosingpos", m.getShortLossCount());
			value(pw, "maxgainpos", m.getMaxGain());
			value(pw, "maxlosspos", m.getMaxLoss());
			value(pw, "maxconswinpos", m.getMaxConsecutiveWins());
			value(pw, "maxconslosspos", m.getMaxConsecutiveLosses());
			value(pw, "maxbarwinpos", m.getMaxPositionWins());
			value(pw, "maxbarlosspos", m.getMaxPositionLosses());
			value(pw, "moybarwinpos", m.getAveragePositionWins());
			value(pw, "moybarlosspos", m.getAveragePositionLosses());
			value(pw, "investcap", m.getInvestedCapital());
			value(pw, "totalfrais", m.getTotalFees());
			value(pw, "pcgaincum", m.getCumulativeGainPercent());
			// The run keeps its maximum draw-down as its capital and its yearly return as its score.
			value(pw, "ddmax", run.getCapital());
			value(pw, "yearlyreturnrate", run.getScore());
			pw.println("</results>");
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Impossible écrire " + file, e);
		}
	}

	/**
	 * Writes one equity element for each summary, in list order, under a root that carries the
	 * escaped strategy label.
	 */
	public void writeEquities(File file, String strategyLabel, List<PositionSummary> equities) {
		try (PrintWriter pw = open(file)) {
			pw.println("<equities strategy=\"" + escape(strategyLabel) + "\">");
			for (PositionSummary e : equities) {
				pw.println("<equity>");
				// This date is passed straight to the formatter; only the position writer goes
				// through the null-tolerant format helper.
				pw.println("  <date>" + PriceFormats.getDashDateTimeShort().format(e.getDate()) + "</date>");
				pw.println("  <value>" + e.getFees() + "</value>");
				pw.println("  <params close=\"" + e.getAmount() + "\" typepos=\"" + e.getRank() + "\" open=\"" + e.isClosed()
						+ "\" numpos=\"" + e.getDirection() + "\" qty=\"" + e.getCount() + "\" pcvar=\"" + e.getExitPrice() + "\"/>");
				pw.println("</equity>");
			}
			pw.println("</equities>");
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Impossible écrire " + file, e);
		}
	}

	/**
	 * Each position becomes one element whose trade children follow the order indices 0 to
	 * getOrderCount() - 1.
	 */
	public void writePositions(File file, StrategyRun run) {
		try (PrintWriter pw = open(file)) {
			pw.println("<positions>");
			for (Position2 p : run.getPositions()) {
				pw.println("<position type=\"" + p.getDirection() + "\">");
				value(pw, "rang", p.getPositionNumber());
				value(pw, "dateopen", format(p.getOpenDate()));
				// A position still open has no close date: the empty value is read back as hedged.
				value(pw, "dateclose", p.isHedged() ? "" : format(p.getCloseDate()));
				for (int i = 0; i < p.getOrderCount(); i++) {
					OrderState2 t = p.getOrder(i);
					pw.println("  <trade type=\"" + t.getCode() + "\" date=\"" + format(t.getTime()) + "\" qty=\"" + t.getBid()
							+ "\" prix=\"" + t.getAsk() + "\" frais=\"" + t.getLow() + "\" montant=\"" + t.getHigh()
							+ "\" profit=\"" + t.getLastPrice() + "\"/>");
				}
				pw.println("</position>");
			}
			pw.println("</positions>");
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Impossible écrire " + file, e);
		}
	}

	/**
	 * The description is read back as the first line of the file, so it is written on one line.
	 */
	public void writeScript(File file, StrategyRun run) {
		// The description is plain text, so it does not go through open and gets no XML
		// declaration.
		try (PrintWriter pw = new PrintWriter(file, StandardCharsets.UTF_8.name())) {
			String label = run.getLabel() != null ? run.getLabel() : "";
			// Each line break becomes a space, so "a\r\nb" is written as "a  b" with two spaces.
			pw.println(label.replace('\r', ' ').replace('\n', ' '));
		} catch (IOException e) {
			logger.log(Level.SEVERE, "Impossible écrire " + file, e);
		}
	}

	/**
	 * The caller owns the returned writer and must close it; every XML file therefore starts with
	 * the declaration line.
	 */
	private static PrintWriter open(File file) throws IOException {
		PrintWriter pw = new PrintWriter(file, StandardCharsets.UTF_8.name());
		pw.println("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		return pw;
	}

	private static void value(PrintWriter pw, String element, Object value) {
		// For example, value(pw, "profit", 12.5) writes the line `  <profit value="12.5"/>`.
		pw.println("  <" + element + " value=\"" + escape(String.valueOf(value)) + "\"/>");
	}

	private static String format(Date date) {
		// A null date gives an empty string, so the caller still writes the element or attribute,
		// only with an empty value.
		return date != null ? PriceFormats.getDashDateTimeShort().format(date) : "";
	}

	private static String escape(String s) {
		// A null string becomes empty, and XML special characters become entities, so "A&B" is
		// written as "A&amp;B".
		return StringEscapeUtils.escapeXml(s != null ? s : "");
	}
}
