/*
 * Exports optimisation results through the jxl spreadsheet library. writeFile receives the data
 * given to the constructor, casts it to a list of StrategyRun and passes it to writeWorkbook. The
 * single sheet has a row of group headings, a row of column titles, then one row per run in list
 * order. Columns 0 to 3 identify the run, and three five-column blocks follow for all, long and
 * short positions. Headings and titles come from Messages, so they follow the current locale.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.trading.strategies.StrategyRun;
import com.garverel.commun.i18n.Messages;

import java.io.File;
import java.util.Date;
import java.util.List;

import jxl.Workbook;
import jxl.format.Alignment;
import jxl.write.Label;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class OptimReportWriter extends ExcelExporter
{
	public OptimReportWriter( String csvFileName, Object data )
	{
		super( csvFileName, data );
	}

	@Override
	protected String defaultFileName()
	{
		// The name is the localized report title, a dash and the current time in whole seconds
		// since the epoch, so exports made at least a second apart get different names.
		return Messages.getLocalizedString( "onglet.optim.report" ) + "-" + ( new Date().getTime() / 1000 )
				+ ".xls";
	}

	@Override
	@SuppressWarnings( "unchecked" )
	protected void writeFile( File csvFile, Object data ) throws Exception
	{
		// Data that is not a List fails this cast; a list holding other types fails later, when an
		// element is read as a StrategyRun.
		List<StrategyRun> srs = (List<StrategyRun>)data;
		writeWorkbook( csvFile, srs );
	}

	private void writeWorkbook( File csvFile, List<StrategyRun> series ) throws Exception
	{
		WritableWorkbook workbook;
		WritableSheet workSheet;
		WritableFont font, fontb;
		WritableCellFormat format, formatb;
		WritableCellFormat iformat, fformat;

		workbook = Workbook.createWorkbook( csvFile );
		workSheet = workbook.createSheet( "Cours", 0 );

		font = new WritableFont( WritableFont.ARIAL, 11, WritableFont.NO_BOLD, false );
		fontb = new WritableFont( WritableFont.ARIAL, 12, WritableFont.BOLD, false );

		format = new WritableCellFormat( font );

		formatb = new WritableCellFormat( fontb );
		formatb.setAlignment( Alignment.CENTRE );

		// Integer format for counts, and float format for percentages and ratios.
		iformat = new WritableCellFormat( NumberFormats.INTEGER );
		fformat = new WritableCellFormat( NumberFormats.FLOAT );

		// Each group heading sits over the middle column of its block: 6 over 4 to 8 for all
		// positions, 11 over 9 to 13 for long, 16 over 14 to 18 for short.
		workSheet.addCell( new Label( 6, 0, Messages.getLocalizedString( "lib.all.positions" ), formatb ) );
		workSheet.addCell( new Label( 11, 0, Messages.getLocalizedString( "lib.long.positions" ), formatb ) );
		workSheet.addCell( new Label( 16, 0, Messages.getLocalizedString( "lib.short.positions" ), formatb ) );

		int y = 1;
		// Row 1 holds the column titles; the three statistic blocks repeat the same five localized
		// titles in the same order.
		workSheet.addCell( new Label( 0, y, Messages.getLocalizedString( "lib.ref" ), format ) );
		workSheet.addCell( new Label( 1, y, Messages.getLocalizedString( "word.stock" ), format ) );
		workSheet.addCell( new Label( 2, y, Messages.getLocalizedString( "word.strategy" ), format ) );
		workSheet.addCell( new Label( 3, y, "Param", format ) );
		workSheet.addCell( new Label( 4, y, Messages.getLocalizedString( "lib.qty.all" ), format ) );
		workSheet.addCell( new Label( 5, y, Messages.getLocalizedString( "lib.qty.win" ), format ) );
		workSheet.addCell( new Label( 6, y, Messages.getLocalizedString( "lib.pc.win" ), format ) );
		workSheet.addCell( new Label( 7, y, Messages.getLocalizedString( "lib.ratio.profit" ), format ) );
		workSheet.addCell( new Label( 8, y, Messages.getLocalizedString( "lib.ratio.mw.ml" ), format ) );

		workSheet.addCell( new Label( 9, y, Messages.getLocalizedString( "lib.qty.all" ), format ) );
		workSheet.addCell( new Label( 10, y, Messages.getLocalizedString( "lib.qty.win" ), format ) );
		workSheet.addCell( new Label( 11, y, Messages.getLocalizedString( "lib.pc.win" ), format ) );
		workSheet.addCell( new Label( 12, y, Messages.getLocalizedString( "lib.ratio.profit" ), format ) );
		workSheet.addCell( new Label( 13, y, Messages.getLocalizedString( "lib.ratio.mw.ml" ), format ) );

		workSheet.addCell( new Label( 14, y, Messages.getLocalizedString( "lib.qty.all" ), format ) );
		workSheet.addCell( new Label( 15, y, Messages.getLocalizedString( "lib.qty.win" ), format ) );
		workSheet.addCell( new Label( 16, y, Messages.getLocalizedString( "lib.pc.win" ), format ) );
		workSheet.addCell( new Label( 17, y, Messages.getLocalizedString( "lib.ratio.profit" ), format ) );
		workSheet.addCell( new Label( 18, y, Messages.getLocalizedString( "lib.ratio.mw.ml" ), format ) );

		StrategyRun sr;

		// Data starts at row 2, so run i lands on row i + 2; an empty list leaves only the two
		// heading rows.
		for( int i = 0; i < series.size(); i++ )
		{
			y = i + 2;
			sr = series.get( i );

			workSheet.addCell( new Label( 0, y, sr.getRunId(), format ) );
			workSheet.addCell( new Label( 1, y, sr.getStock().getName(), format ) );
			workSheet.addCell( new Label( 2, y, sr.getStrategy().getLibelle(), format ) );
			workSheet.addCell( new Label( 3, y, sr.formatVariators(), format ) );

			// The all-positions count is the size of the run's position list, while the long and
			// short counts come from its metrics.
			workSheet.addCell( new jxl.write.Number( 4, y, sr.getPositions().size(), iformat ) );
			workSheet.addCell( new jxl.write.Number( 5, y, sr.getMetrics().getWinCount(), iformat ) );
			// Percentages and ratios go through writeNumberCell with the float format, unlike the
			// counts, which are added directly as Number cells.
			writeNumberCell( workSheet, 6, y, sr.getMetrics().getWinPercent(), fformat );
			writeNumberCell( workSheet, 7, y, sr.getMetrics().getProfitRatio(), fformat );
			writeNumberCell( workSheet, 8, y, sr.getMetrics().getMeanWinLossRatio(), fformat );

			workSheet.addCell( new jxl.write.Number( 9, y, sr.getMetrics().getLongCount(), iformat ) );
			workSheet.addCell( new jxl.write.Number( 10, y, sr.getMetrics().getLongWinCount(), iformat ) );
			writeNumberCell( workSheet, 11, y, sr.getMetrics().getLongWinPercent(), fformat );
			writeNumberCell( workSheet, 12, y, sr.getMetrics().getLongProfitRatio(), fformat );
			writeNumberCell( workSheet, 13, y, sr.getMetrics().getLongMeanWinLossRatio(), fformat );

			workSheet.addCell( new jxl.write.Number( 14, y, sr.getMetrics().getShortCount(), iformat ) );
			workSheet.addCell( new jxl.write.Number( 15, y, sr.getMetrics().getShortWinCount(), iformat ) );
			writeNumberCell( workSheet, 16, y, sr.getMetrics().getShortWinPercent(), fformat );
			writeNumberCell( workSheet, 17, y, sr.getMetrics().getShortProfitRatio(), fformat );
			writeNumberCell( workSheet, 18, y, sr.getMetrics().getShortMeanWinLossRatio(), fformat );
		}

		// Cells added above reach the file only through write(), which has to come before close().
		workbook.write();
		workbook.close();
	}

}
