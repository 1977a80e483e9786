package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.dialogs.ImportExportUtils;
import com.garverel.axialfinance.trading.dialogs.LibraryImportDialog;

import java.io.File;
import java.util.HashMap;

import javax.swing.JFrame;

/**
 * The dialog used to import Strategy libraries
 */
public class LibraryStrategyImport extends LibraryImportDialog
{
    private Strategy strategy;

    /**
     * Constructor
     *
     * @param title the title part
     * @param lib   the library type
     */
    public LibraryStrategyImport(String title, String lib)
    {
        super(title, lib);
    }


    /**
     * Constructor
     *
     * @param title the title part
     * @param lib   the library type
     * @param owner the frame owner
     */
    public LibraryStrategyImport(String title, String lib, JFrame owner)
    {
        super(title, lib, owner);
    }

    /**
     * Import the strategy library
     *
     * @param filename the file name
     */
    @Override
    protected void importLibrary(String filename)
    {
        // The download path is escaped as a whole before fetching; the local copy is then read as
        // a zip archive.
        File dest = downloadFile(ImportExportUtils.escapeName("/library/" + category + "/" + filename), filename, false);

        HashMap indicatorByIds = new HashMap();
        HashMap signalByIds = new HashMap();
        HashMap ruleByIds = new HashMap();
        
        // A fresh code is taken before reading so the imported strategy never reuses an existing
        // one.
        String code = StrategyRepository2.nextStrategyCode();
       
        // Indicators and signals must be imported first: rules resolve signals, and the strategy
        // is relinked through these id maps.
        ImportExportUtils.importIndicatorsFromZip(dest, indicatorByIds);
        ImportExportUtils.importSignalsFromZip(dest, signalByIds);
        ImportExportUtils.importRulesFromZip(dest, ruleByIds, signalByIds);
        strategy = ImportExportUtils.readStrategyFromZip(code, dest, signalByIds);
        
        if (strategy != null)
        {
            // Origin 2 is kept as read; any other value is replaced by 1.
            if (strategy.getOrigine() != 2)
            {
                strategy.setOrigine(1);
            }
            ImportExportUtils.relinkStrategy(strategy, indicatorByIds, ruleByIds);
            StrategyManager mgr = (StrategyManager)ContexteBourse.get("StrategyFactory");
            mgr.createStrategy(strategy);
        }
        
    }
    
    
    
    
    /**
     * This method is called after one strategy is imported
     */
    @Override
    protected void onImportDone()
    {
        // Strategy holds the last successful import; it stays null if the zip could not be read.
        if (strategy != null)
        {
            StrategyManager mgr = (StrategyManager)ContexteBourse.get("StrategyFactory");
            mgr.notifyListeners(strategy, StrategyListener.StrategyChangeType.IMPORTED, this);
        }
    }
    
    
}
