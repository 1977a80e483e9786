/*
 * Base for exporting data to an .xls file. showExportDialog opens a save chooser in the last used
 * directory, with the subclass's defaultFileName preselected and an XLS filter, then passes the
 * data given to the constructor to the subclass's writeFile. On success the chosen file's parent
 * directory is stored back under the same settings key; any exception is logged and reported in an
 * error dialog. writeNumberCell lets subclasses write numeric cells, leaving invalid values blank.
 */
package com.garverel.axialfinance.trading.strategies.equity;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.commun.i18n.Messages;

import java.io.File;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import jxl.write.Label;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;

import org.apache.commons.configuration.Configuration;

public abstract class ExcelExporter
{
	protected Logger logger = Logger.getLogger(getClass().getName());
	protected Configuration settings = PreferencesStore.getInstance().getDataConfiguration();
	protected String title;
	protected Object data;
	
	public ExcelExporter(String title, Object data)
	{
		this.title = title;
		this.data = data;
	}
	
	private File lastDirectory()
	{
        // Turn the preferences into File objects.
        String path = settings.getString("store.positions.equity", System.getProperty("user.home"));
        File dir = new File(path);
        // Add error handling in case the directories have been removed.
        if (!dir.exists() || !dir.isDirectory())
        {
            dir = new File(System.getProperty("user.home"));
        }
        return dir;
	}
	
	protected abstract String defaultFileName();

	public void showExportDialog()
	{
		File startDirectory = lastDirectory();
		File startFile = new File(defaultFileName());
		JFileChooser chooser = new JFileChooser(startDirectory);
		chooser.setDialogType(JFileChooser.SAVE_DIALOG);
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setDialogTitle(title);
		chooser.setApproveButtonText(Messages.getLocalizedString("verb.export"));
		// The accept-all filter stays available and no extension is added, so the chosen file may
		// not end in .xls.
		chooser.setAcceptAllFileFilterUsed(true);
		chooser.setSelectedFile(startFile);

        FileFilter filter = new FileFilter()
        {
            @Override
            public boolean accept(File f)
            {
                return f.isDirectory() || f.getName().toLowerCase().endsWith(".xls");
            }
            @Override
            public String getDescription()
            {
                return "XLS";
            }
        };
        chooser.addChoosableFileFilter(filter);
        if (chooser.showDialog(null, Messages.getLocalizedString("verb.export")) == JFileChooser.APPROVE_OPTION)
        {
        	File selectedFile = chooser.getSelectedFile();
        	try
			{
        		writeFile(selectedFile, data);
        		// The directory is only remembered after writeFile returns without throwing.
        		settings.setProperty("store.positions.equity", selectedFile.getParent());
			}
			catch (Exception e)
			{
				logger.log(Level.SEVERE, "Export Excel impossible  ", e);
				JOptionPane.showMessageDialog(null, Messages.getLocalizedString("mes.failexport"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			}
        }
	}
	
	protected abstract void writeFile(File selectedFile, Object data) throws Exception;
	
    protected void writeNumberCell(WritableSheet s, int x, int y, double value, WritableCellFormat format) throws Exception
    {
    	// NaN and Double.MAX_VALUE are both treated as missing and written as an empty text cell;
    	// any other value becomes a number cell with the given format.
    	if (Double.isNaN(value) || value == Double.MAX_VALUE)
    	{
    		// Valeur non valide, on vide la cellule.
            s.addCell(new Label(x, y, ""));    		
    	}
    	else
    	{
	        jxl.write.Number number = new jxl.write.Number(x, y, value, format);
	        s.addCell(number);
    	}
    }
}
