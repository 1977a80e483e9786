/*
 * Renders the results of a strategy run as a read-only HTML page inside a scrolling editor pane.
 * The HTML is assembled in three tables. The first shows the periodicity, start and end dates and
 * bar count. The second lists capital, profit figures, the last position and the ratios. The third
 * is a grid comparing positions, wins and losses. Several figures are coloured green, red or black
 * according to the sign of the run's net profit.
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.broker.portfolio.Position2;
import com.garverel.commun.i18n.Messages;

import java.awt.GridLayout;
import java.text.DateFormat;
import java.text.DecimalFormat;

import javax.swing.JEditorPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.ScrollPaneConstants;

public class StrategyResultPanel extends JPanel {

    /**
     * The HTML is generated once, at construction, so the panel shows a snapshot and does not
     * follow later changes to the run.
     */
    public StrategyResultPanel(StrategyRun result) {
        String txtHtml = buildHtml(result);
        JEditorPane editorPane = new JEditorPane("text/html", txtHtml);
        editorPane.setEditable(false);
        JScrollPane scrollPane = new JScrollPane(editorPane);
        scrollPane.setVerticalScrollBarPolicy(ScrollPaneConstants.VERTICAL_SCROLLBAR_ALWAYS);
        // A 1×1 GridLayout makes the scroll pane fill the whole panel.
        this.setLayout(new GridLayout(1, 1));
        this.add(scrollPane);
    }

    private String buildHtml(StrategyRun result) {

        // These four formats are reused across many cells, and the format chosen for a value sets
        // how it is displayed.
        DecimalFormat formatDecimalRound = PriceFormats.getInteger();
        DecimalFormat formatPrixUn = PriceFormats.getPercentOneDecimal();
        DecimalFormat formatStats = PriceFormats.getPercent();
        DecimalFormat formatPrixDeux = PriceFormats.getPercentUpToTwoDecimalsAlt();

        StringBuilder sb = new StringBuilder();

        // titre
        sb.append("<html><head><title>resultat</title></head><body>");
        sb.append("<div align='center' ><font SIZE=3 FACE='Arial'><b>" + Messages.getLocalizedString("lib.stratresult")
                + "</b></div>");

        sb.append("<div align='center'>");
        sb.append("<table border='0' width='50%' cellpadding='0' cellspacing='0'>");

        // première ligne
        sb.append("<tr>");
        sb.append("<td valign='top'><font SIZE=3 FACE='Arial'>");
        sb.append(Messages.getLocalizedString("lib.quotetype")).append("<br>");
        sb.append(Messages.getLocalizedString("lib.begindate")).append("<br>");
        sb.append(Messages.getLocalizedString("lib.enddate")).append("<br>");
        sb.append(Messages.getLocalizedString("lib.nbpertot")).append("<br>");
        sb.append("</td>");

        // The right-hand cell lists its values in the same order as the labels in the left-hand
        // cell, one per <br> line. A row lines up only if both cells have the same number of
        // lines.
        sb.append("<td align='right' valign='top'><font SIZE=3 FACE='Arial'>");
        sb.append("<font color=#0000C0>" + result.getPeriodicity().getLabel()).append("</font><br>");
        DateFormat dateFormat;
        // Intraday runs show their start and end dates with the time of day; all other
        // periodicities show the date only.
        if (result.getPeriodicity().isIntraday()) {
            dateFormat = PriceFormats.getDashDateTime();
        } else {
            dateFormat = PriceFormats.getDashDate();
        }
        sb.append(dateFormat.format(result.getMetrics().getStartDate())).append("<br>");
        sb.append(dateFormat.format(result.getMetrics().getEndDate())).append("<br>");
        sb.append(formatDecimalRound.format(result.getMetrics().getTotalBars())).append("<br>");
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("</table>");
        sb.append("<br>");

        // deuxieme ligne

        String fond;

        // The colour comes from the sign of net profit: above zero is green, below zero is red,
        // and exactly zero is black. It colours the net profit, its percentage, the ROI and the
        // score lines.
        if (result.getMetrics().getNetProfit() > 0) {
            fond = "#008000";
        } else if (result.getMetrics().getNetProfit() < 0) {
            fond = "#FF0000";
        } else {
            fond = "#000000";
        }

        // This table pairs 11 label lines with 11 value lines in order. The drawdown row takes its
        // value from result.getCapital().
        sb.append("<table border='0' cellpadding='0' cellspacing='0'>");
        sb.append("<tr>");
        sb.append("<td><font SIZE=3 FACE='Arial'>");
        sb.append(Messages.getLocalizedString("lib.initcash")).append("<br>");
        sb.append(Messages.getLocalizedString("lib.totnetprof")).append("<br>");
        sb.append(Messages.getLocalizedString("lib.pccumnetprof")).append("<br>");
        sb.append(Messages.getLocalizedString("lib.lastpos")).append("<br>");
        sb.append(Messages.getLocalizedString("lib.roirate") + "&nbsp;&nbsp;").append("<br>");
        sb.append(Messages.getLocalizedString("lib.yearrdrate")).append("<br>");
        sb.append(Messages.getLocalizedString("lib.profratio")).append("<br>");
        sb.append(Messages.getLocalizedString("lib.mratiogl")).append("<br>");
        sb.append(Messages.getLocalizedString("lib.totnbpos")).append("<br>");
        sb.append("DrawDown maximum").append("<br>");
        sb.append(Messages.getLocalizedString("lib.totfees")).append("<br>");
        sb.append("</td>");

        sb.append("<td align='right'><font SIZE=3 FACE='Arial'>");
        sb.append("<font color=#0000C0>" + formatPrixUn.format(result.getMetrics().getInvestedCapital())).append("<br></font>");

        sb.append("<font color=" + fond + " >" + formatPrixUn.format(result.getMetrics().getNetProfit())).append("<br></font>");

        sb.append("<font color=" + fond + " >" + formatPrixDeux.format(result.getMetrics().getNetProfitPercent())).append("<br></font>");

        // Position details appear only when there is a last position and it reports isHedged(). A
        // direction of 1 gets the long prefix and -1 the short prefix; any other direction gets no
        // prefix. The gain is coloured by its own sign, independently of net profit. Otherwise the
        // line shows the closed label, which keeps the line count aligned with the labels.
        Position2 position = result.getLastPosition();

        if (position != null && position.isHedged()) {

            if (position.getDirection() == 1) {
                sb.append(Messages.getLocalizedString("lib.openlong") + " : ");
            } else if (position.getDirection() == -1) {
                sb.append(Messages.getLocalizedString("lib.openshort") + " : ");
            }
            String fondPosition;
            if (position.getTotalGain() > 0) {
                fondPosition = "#008000";
            } else if (position.getTotalGain() < 0) {
                fondPosition = "#FF0000";
            } else {
                fondPosition = "#000000";
            }
            sb.append(Messages.getLocalizedString("word.profit") + " = ")
                    .append("<font color=" + fondPosition + " >" + formatPrixUn.format(position.getTotalGain())).append("</font><br>");
        } else {
            sb.append(Messages.getLocalizedString("word.closed")).append("<br>");
        }

        // The ROI and score lines share a single font tag coloured by net-profit sign, and that
        // tag closes after the score.
        sb.append("<font color=" + fond + " >" + PriceFormats.getPercentTwoDecimals().format(result.getMetrics().getRoi()))
                .append("<br>");
        sb.append(PriceFormats.getPercentTwoDecimals().format(result.getScore())).append("</font><br>");
        sb.append(formatPrixUn.format(result.getMetrics().getProfitRatio())).append("<br>");
        sb.append(formatPrixUn.format(result.getMetrics().getMeanWinLossRatio())).append("<br>");
        // The position total is the size of the run's position list rather than a value taken from
        // the metrics.
        sb.append(formatDecimalRound.format(result.getPositions().size())).append("<br>");
        sb.append(formatPrixUn.format(result.getCapital())).append("<br>");
        sb.append(formatPrixUn.format(result.getMetrics().getTotalFees())).append("<br>");
        sb.append("</td>");
        sb.append("</tr>");
        sb.append("</table>");

        sb.append("<br>");

        // troisieme ligne
        sb.append("<table border='1' width='95%' cellpadding='0' cellspacing='0'>");

        sb.append("<tr>");
        sb.append("<td align='center'><font SIZE=3 FACE='Arial'><b>" + Messages.getLocalizedString("word.positions") + "</b>");
        sb.append("</td>");
        sb.append("<td align='center'><font SIZE=3 FACE='Arial'><b>" + Messages.getLocalizedString("word.winning") + "</b>");
        sb.append("</td>");
        sb.append("<td align='center'><font SIZE=3 FACE='Arial'><b>" + Messages.getLocalizedString("word.losing") + "</b>");
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td align='left' FACE='Arial'><font SIZE=3>&nbsp;" + Messages.getLocalizedString("lib.totgainloss")).append("<br>");
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;- soit en moyenne par position");
        sb.append("</td>");

        sb.append("<td align='center' FACE='Arial'><font SIZE=3>" + formatPrixUn.format(result.getMetrics().getTotalWin())).append("<br>");
        sb.append(formatPrixUn.format(result.getMetrics().getAverageGain()));
        sb.append("</td>");

        sb.append("<td align='center' FACE='Arial'><font SIZE=3>" + formatPrixUn.format(result.getMetrics().getTotalLoss())).append("<br>");
        sb.append(formatPrixUn.format(result.getMetrics().getAverageLoss()));
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("<tr>");
        sb.append("<td align='left' FACE='Arial'><font SIZE=3>&nbsp;" + Messages.getLocalizedString("lib.nbpositions")).append("<br>");
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;- % total").append("<br>");
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;- " + Messages.getLocalizedString("word.long")).append("<br>");
        sb.append("&nbsp;&nbsp;&nbsp;&nbsp;- " + Messages.getLocalizedString("word.short"));
        sb.append("</td>");

        // The second cell takes the position count, its percentage and the long and short counts.
        // The third cell takes the win count, its percentage and the long and short win counts.
        sb.append("<td align='center' FACE='Arial'><font SIZE=3>" + formatDecimalRound.format(result.getMetrics().getPositionCount()))
                .append("<br>");
        sb.append(formatStats.format(result.getMetrics().getPositionPercent())).append("<br>");
        sb.append(formatDecimalRound.format(result.getMetrics().getLongCount())).append("<br>");
        sb.append(formatDecimalRound.format(result.getMetrics().getShortCount()));
        sb.append("</td>");

        sb.append("<td align='center' FACE='Arial'><font SIZE=3>" + formatDecimalRound.format(result.getMetrics().getWinCount()))
                .append("<br>");
        sb.append(formatStats.format(result.getMetrics().getWinPercent())).append("<br>");
        sb.append(formatDecimalRound.format(result.getMetrics().getLongWinCount())).append("<br>");
        sb.append(formatDecimalRound.format(result.getMetrics().getShortWinCount()));
        sb.append("</td>");
        sb.append("</tr>");

        // In this row the first line of each figure cell is an amount using the one-decimal
        // format. The three lines below it are integer-formatted counts.
        sb.append("<tr>");
        sb.append("<td align='left' FACE='Arial'><font SIZE=3>&nbsp;" + Messages.getLocalizedString("lib.maxglpos")).append("<br>");
        sb.append("&nbsp;" + Messages.getLocalizedString("lib.maxconspos")).append("<br>");
        sb.append("&nbsp;" + Messages.getLocalizedString("lib.maxperpos")).append("<br>");
        sb.append("&nbsp;" + Messages.getLocalizedString("lib.averperpos"));
        sb.append("</td>");

        sb.append("<td align='center' FACE='Arial'><font SIZE=3>" + formatPrixUn.format(result.getMetrics().getMaxGain()))
                .append("<br>");
        sb.append(formatDecimalRound.format(result.getMetrics().getMaxConsecutiveWins())).append("<br>");
        sb.append(formatDecimalRound.format(result.getMetrics().getMaxPositionWins())).append("<br>");
        sb.append(formatDecimalRound.format(result.getMetrics().getAveragePositionWins()));
        sb.append("</td>");

        sb.append("<td align='center' FACE='Arial'><font SIZE=3>" + formatPrixUn.format(result.getMetrics().getMaxLoss()))
                .append("<br>");
        sb.append(formatDecimalRound.format(result.getMetrics().getMaxConsecutiveLosses())).append("<br>");
        sb.append(formatDecimalRound.format(result.getMetrics().getMaxPositionLosses())).append("<br>");
        sb.append(formatDecimalRound.format(result.getMetrics().getAveragePositionLosses()));
        sb.append("</td>");
        sb.append("</tr>");

        sb.append("</table>");

        sb.append("</body></html>");

        return sb.toString();
    }
}
