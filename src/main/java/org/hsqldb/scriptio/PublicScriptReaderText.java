/*
 * Script text reader whose only change is a public readDDL override that passes the same session
 * straight to the inherited readDDL and adds no behaviour of its own.
 */
package org.hsqldb.scriptio;

import java.io.IOException;

import org.hsqldb.Database;
import org.hsqldb.HsqlException;
import org.hsqldb.Session;

public class PublicScriptReaderText extends ScriptReaderText {
    public PublicScriptReaderText(Database db,
                                  String file) throws HsqlException, IOException {
        super(db, file);
    }
    
    @Override
    public void readDDL(Session session) throws IOException, HsqlException {
    	super.readDDL(session);
    }
    
}
