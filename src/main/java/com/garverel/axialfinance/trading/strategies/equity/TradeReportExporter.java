/*
 * Exports the trades of one strategy run to an Excel sheet named "Cours" through the JXL library.
 * The base exporter receives the run as a plain object, and defaultFileName and writeFile both
 * cast it back to StrategyRun, so any other data type fails with a ClassCastException.
 * writeWorkbook first flattens the run's positions into one row per order with toRows. It then
 * writes a header row and one sheet row per flattened row, showing position-level columns only on
 * the first or last row of each position.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.axialfinance.trading.PositionLabels;
import com.garverel.axialfinance.trading.dialogs.TradeLabels;
import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.axialfinance.trading.strategies.TradePosition;
import com.garverel.broker.portfolio.Position2;
import com.garverel.commun.i18n.Messages;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import jxl.Workbook;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import org.apache.commons.lang.StringUtils;

public class TradeReportExporter extends ExcelExporter {

    public TradeReportExporter(String title, Object data) {
        super(title, data);
    }

    @Override
    protected String defaultFileName() {
        // Joins the stock id, ".P.", the cleaned strategy label, the run id and ".xls"; for stock
        // id X, label "A/B" and run 3 this gives "X.P.A B.3.xls".
        StrategyRun run = (StrategyRun) data;
        return run.getStock().getId() + ".P." + sanitizeFileName(run.getStrategy().getLibelle()) + "." + run.getRunId() + ".xls";
    }


    private String sanitizeFileName(String name) {
        // Each of the ten search characters maps to the space at the same position in the
        // replacement string, so each one becomes a space and the length of the name does not
        // change.
        return StringUtils.replaceChars(name, "/!|><*:?\\\"", "          ");
    }

    @Override
    protected void writeFile(File file, Object data) throws Exception {
        writeWorkbook(file, (StrategyRun) data);
    }

    // One row per order of each position; the first and last rows of a position are flagged.
    private List<TradePosition> toRows(List<Position2> positions) {
        List rows = new ArrayList();
        for (Position2 position : positions) {
            // A position with no orders adds no rows, and a position with a single order gives one
            // row that is both first (paused) and last (locked).
            for (int i = 0; i < position.getOrderCount(); i++) {
                TradePosition row = new TradePosition();
                row.setQuantity(position.getPositionNumber());
                row.setRank(position.getDirection());
                row.setStartDate(position.getOpenDate());
                row.setEndDate(position.getCloseDate());
                row.setQuote(position.getOrder(i));
                row.setPaused(i == 0);
                row.setLocked(i == position.getOrderCount() - 1);
                rows.add(row);
            }
        }
        return rows;
    }

    private void writeWorkbook(File file, StrategyRun run) throws Exception {
        WritableWorkbook workbook = Workbook.createWorkbook(file);
        WritableSheet sheet = workbook.createSheet("Cours", 0);
        WritableFont font = new WritableFont(WritableFont.ARIAL, 11, WritableFont.NO_BOLD, false);
        WritableCellFormat textFormat = new WritableCellFormat(font);
        // The integer format is for the quantity column and the float format is for profit and
        // price; headers and text cells use the plain 11-point Arial font.
        WritableCellFormat integerFormat = new WritableCellFormat(NumberFormats.INTEGER);
        WritableCellFormat floatFormat = new WritableCellFormat(NumberFormats.FLOAT);

        // Row 0 holds the headers, so flattened row i is written at sheet row i + 1; the column
        // indexes here must match the ones used in the loop below.
        sheet.addCell(new Label(0, 0, Messages.getLocalizedString("word.position"), textFormat));
        sheet.addCell(new Label(1, 0, Messages.getLocalizedString("word.type"), textFormat));
        sheet.addCell(new Label(2, 0, Messages.getLocalizedString("lib.opendate"), textFormat));
        sheet.addCell(new Label(3, 0, Messages.getLocalizedString("lib.closedate"), textFormat));
        sheet.addCell(new Label(4, 0, Messages.getLocalizedString("word.order"), textFormat));
        sheet.addCell(new Label(5, 0, Messages.getLocalizedString("lib.orderdate"), textFormat));
        sheet.addCell(new Label(6, 0, Messages.getLocalizedString("word.profit"), textFormat));
        // This header is a fixed string rather than a localized key.
        sheet.addCell(new Label(7, 0, "Qty", textFormat));
        sheet.addCell(new Label(8, 0, Messages.getLocalizedString("word.price"), textFormat));

        List rows = toRows(run.getPositions());
        for (int i = 0; i < rows.size(); i++) {
            TradePosition position = (TradePosition) rows.get(i);
            Label positionCell;
            // Position number and direction appear only on the first order row of each position,
            // and the position's other rows stay blank there, so the sheet reads as groups.
            if (position.isPaused()) {
                positionCell = new Label(0, i + 1, PriceFormats.getInteger().format(position.getQuantity()), textFormat);
            } else {
                positionCell = new Label(0, i + 1, "", textFormat);
            }
            sheet.addCell(positionCell);
            Label typeCell;
            if (position.isPaused()) {
                typeCell = new Label(1, i + 1, PositionLabels.directionLabel(position.getRank()), textFormat);
            } else {
                typeCell = new Label(1, i + 1, "", textFormat);
            }
            sheet.addCell(typeCell);
            Label openCell;
            // The opening date goes on the first row and the closing date on the last; a null date
            // gives an empty cell instead of passing null to the formatter.
            if (position.isPaused() && position.getStartDate() != null) {
                openCell = new Label(2, i + 1, PriceFormats.getDashDateTimeShort().format(position.getStartDate()), textFormat);
            } else {
                openCell = new Label(2, i + 1, "", textFormat);
            }
            sheet.addCell(openCell);
            Label closeCell;
            if (position.isLocked() && position.getEndDate() != null) {
                closeCell = new Label(3, i + 1, PriceFormats.getDashDateTimeShort().format(position.getEndDate()), textFormat);
            } else {
                closeCell = new Label(3, i + 1, "", textFormat);
            }
            sheet.addCell(closeCell);
            // Column 4 holds the status label for the row's volume value and is filled on every
            // row.
            sheet.addCell(new Label(4, i + 1, TradeLabels.getStatusLabel(position.getVolume()), textFormat));
            Label orderDateCell;
            if (position.getQuoteDate() != null) {
                orderDateCell = new Label(5, i + 1, PriceFormats.getDashDateTimeShort().format(position.getQuoteDate()), textFormat);
            } else {
                orderDateCell = new Label(5, i + 1, "", textFormat);
            }
            sheet.addCell(orderDateCell);
            // No profit is written for order kinds 0 and 1
            if (position.getVolume() != 0 && position.getVolume() != 1) {
                sheet.addCell(new jxl.write.Number(6, i + 1, position.getLow(), floatFormat));
            } else {
                sheet.addCell(new Label(6, i + 1, "", textFormat));
            }
            // Quantity and price are written on every row as numeric cells, not text.
            sheet.addCell(new jxl.write.Number(7, i + 1, position.getOpen(), integerFormat));
            sheet.addCell(new jxl.write.Number(8, i + 1, position.getHigh(), floatFormat));
        }
        // write sends the built sheets to the file, and close then releases the workbook and its
        // output.
        workbook.write();
        workbook.close();
    }
}
