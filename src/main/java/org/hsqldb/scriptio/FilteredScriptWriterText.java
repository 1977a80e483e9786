package org.hsqldb.scriptio;

import java.io.File;
import java.io.IOException;
import java.util.List;

import org.apache.commons.io.FileUtils;
import org.hsqldb.Column;
import org.hsqldb.Database;
import org.hsqldb.HsqlException;
import org.hsqldb.RowFilter;
import org.hsqldb.Session;
import org.hsqldb.Table;
import org.hsqldb.Trace;

/**
 * Same as ScriptWriterText but writes insert commands with column names,
 * filtered by a RowFilter, optionally preceded by the DDL, and without the
 * user management lines.
 *
 */
public class FilteredScriptWriterText extends ScriptWriterText {
    private final RowFilter rowFilter;
    private boolean includeDdl;
    
    public FilteredScriptWriterText(Database db, String file, boolean includeCachedData, boolean newfile,
			boolean isDump, RowFilter rowFilter, boolean includeDdl) throws HsqlException {
		super(db, file, includeCachedData, newfile, isDump);
		this.rowFilter = rowFilter;
		this.includeDdl = includeDdl;
	}

   @Override
   public void writeAll() throws HsqlException {

        try {
        	// The DDL has to come before the data so the tables exist when the inserts are
        	// replayed.
        	if(includeDdl)
        		writeDDL();
        	
            writeExistingData();
            finishStream();
        } catch (IOException e) {
            throw Trace.error(29);
        }
    }
   
   	protected void writeRow(Session session, Table table,
			Object[] row) throws HsqlException, IOException {
		// Rows the filter rejects are skipped entirely, so nothing for them reaches the stream and
		// byteCount is unchanged.
		if (rowFilter.accept(table, row)) {
			writeInsert(session, table, row);
		}
	}
   	  	
	protected void writeInsert(Session session, Table t,
			Object[] data) throws IOException {
		busyWriting = true;
		rowOut.reset();
		rowOut.setMode(0);
		addSessionId(session);
		rowOut.write(BYTES_INSERT_INTO);
		rowOut.writeString(t.getName().statementName);
		// Naming every column lets the insert be replayed even if the target table's column order
		// differs.
		rowOut.writeString(" ("); 
		boolean first = true;
		for(int i = 0; i < t.getColumnCount(); i++) {
			if(!first) {
				rowOut.writeString(",");
			} else {
				first = false;
			}
			final String colName = ((Column) t.columnList.get(i)).columnName.statementName;
			rowOut.writeString(colName);
		}
		rowOut.writeString(")"); // column names
		rowOut.write(BYTES_VALUES); // values
		rowOut.writeData(data, t);
		rowOut.write(BYTES_TERM);
		rowOut.write(BYTES_LINE_SEP);
		// Only the bytes written into rowOut for this row are copied, not the whole buffer.
		fileStreamOut.write(rowOut.getBuffer(), 0, rowOut.size());
		byteCount += rowOut.size();
		// Once set, needsSync stays true until a sync clears it, even if later rows come from
		// sessions without autocommit.
		needsSync |= session.isAutoCommit();
		busyWriting = false;
		if (forceSync || (writeDelay == 0)) {
			sync();
		}
	}
	
	
	@Override
	public void close() throws HsqlException {
		// The parent must close and flush the file first, because the filtering below rereads it
		// from disk and rewrites it whole.
		super.close();
		
		//Fix the file to filter out the lines like create schema public
		final File file = new File(outFile);
		final StringBuilder result = new StringBuilder();
		try {
			// Each line is rewritten with "\n", so the output always uses LF endings whatever
			// separator was written before, and a line is dropped if it starts with one of the
			// three phrases.
			for (String line : (List<String>) (List) FileUtils.readLines(file)) {
				if(!line.startsWith("CREATE SCHEMA PUBLIC") && !line.startsWith("CREATE USER SA") && !line.startsWith("GRANT DBA TO SA")){
					result.append(line);
					result.append("\n");
				}
			}
			FileUtils.writeStringToFile(file, result.toString(), "UTF-8");
			
		} catch (IOException e) {
			throw (HsqlException) new HsqlException("Erreur lors du filtrage du dump", "", 500).initCause(e);
		}
	}
}
