package com.garverel.axialfinance.downloads.export;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.persistence.CourseFormatDao;
import com.garverel.axialfinance.persistence.HsqlDatabase;
import com.garverel.commons.Tick;

import java.io.File;
import java.nio.file.Path;
import java.util.Calendar;
import java.util.TimeZone;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * Job 19: a quotes file line is read with the file format the user stored (columns, patterns,
 * separator); a bad line names what is wrong.
 */
class QuoteImportTest {

	@TempDir
	Path data;

	@Test
	void aLineIsReadWithTheStoredFormatAndABadLineNamesItsFault() throws Exception {
		ContexteBourse.setDataPath(data.toString() + File.separator);
		HsqlDatabase database = new HsqlDatabase("hello");
		assertTrue(database.open());
		try {
			QuoteFormat format = new QuoteFormat();
			format.setFormatName("csv");
			format.setSeparator(";");
			format.setIsinColumn(1);
			format.setDateColumn(2);
			format.setDateFormat("dd/MM/yyyy");
			format.setOpenColumn(3);
			format.setHighColumn(4);
			format.setLowColumn(5);
			format.setCloseColumn(6);
			format.setVolumeColumn(7);
			new CourseFormatDao().insertFormat(format);

			TimeZone paris = TimeZone.getTimeZone("Europe/Paris");
			TickParser parser = new TickParser("csv");
			Tick tick = parser.parseLine("FR0000120271;04/03/2024;60.1;61.5;59.8;61.2;1200", paris);
			Calendar day = Calendar.getInstance(paris);
			day.clear();
			day.set(2024, Calendar.MARCH, 4);
			assertEquals(day.getTime(), tick.getDate());
			assertEquals(61.2, tick.getClose(), 0);
			assertEquals(1200, tick.getVolume());
			assertEquals("FR0000120271", parser.getIsin());

			assertEquals(LineFormatException.ERR_PRICE, assertThrows(LineFormatException.class, () -> parser.parseLine("FR0000120271;04/03/2024;x;61.5;59.8;61.2;1200", paris)).getKind());
			assertEquals(LineFormatException.ERR_DATE, assertThrows(LineFormatException.class, () -> parser.parseLine("FR0000120271;2024-03-04;60.1;61.5;59.8;61.2;1200", paris)).getKind());
			assertEquals(LineFormatException.ERR_FIELD_COUNT, assertThrows(LineFormatException.class, () -> parser.parseLine("FR0000120271;04/03/2024;60.1", paris)).getKind());
		} finally {
			database.shutdown();
		}
	}
}
