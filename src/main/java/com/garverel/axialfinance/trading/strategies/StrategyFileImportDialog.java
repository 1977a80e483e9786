/*
 * Imports strategy archives that the user picks from disk. The overridden getters give the base
 * file dialog its config key, its localized title and the "strax" extension, and the base dialog
 * then hands the chosen files to importFiles. Each file is read as a zip in a fixed order:
 * indicators, then signals, then rules that resolve against the signal map, then the strategy
 * itself. The id maps gathered on the way are used to relink the strategy before it is registered
 * with the StrategyManager kept in ContexteBourse under "StrategyFactory".
 */
package com.garverel.axialfinance.trading.strategies;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.trading.dialogs.FileImportDialog;
import com.garverel.axialfinance.trading.dialogs.ImportExportUtils;
import com.garverel.commun.i18n.Messages;

import java.awt.Frame;
import java.io.File;
import java.util.HashMap;

import javax.swing.JOptionPane;

/**
 * The dialog that allow to import a strategy file
 */
public class StrategyFileImportDialog extends FileImportDialog
{

    /**
     * Constructor
     *
     * @param owner the frame owner
     */
    public StrategyFileImportDialog(Frame owner)
    {
        super(owner);
    }


    /**
     * Gets the directory config key
     *
     * @return the key
     */
    @Override
    protected String getConfigKey()
    {
        return "adrepstrat";
    }

    /**
     * Get the dialog title
     *
     * @return the title
     */
    @Override
    protected String getTitle()
    {
        return Messages.getLocalizedString("lib.importstrategy");
    }

    /**
     * Return the extension
     *
     * @return the extension
     */
    @Override
    protected String getExtension()
    {
        return "strax";
    }

    /**
     * Import the files.
     *
     * @param files the files
     */
    @Override
    protected void importFiles(File[] files)
    {
        for (File f : files)
        {
            // Fresh maps for each file, so ids read from one archive never resolve against objects
            // imported from another.
            HashMap indicatorByIds = new HashMap();
            HashMap signalByIds = new HashMap();
            HashMap ruleByIds = new HashMap();
        
            // A new strategy code is taken before the archive is read, so one is used up for every
            // file, including files that are rejected below.
            String code = StrategyRepository2.nextStrategyCode();
       
            ImportExportUtils.importIndicatorsFromZip(f, indicatorByIds);
            // Signals are imported before rules and before the strategy because both of those
            // calls look up signalByIds.
            ImportExportUtils.importSignalsFromZip(f, signalByIds);
            ImportExportUtils.importRulesFromZip(f, ruleByIds, signalByIds);
            Strategy strategy = ImportExportUtils.readStrategyFromZip(code, f, signalByIds);
            
            // A null strategy and a strategy with origine 2 both lead to the error message; every
            // accepted strategy is set to origine 1.
            if (strategy != null && (strategy.getOrigine() != 2))
            {
                strategy.setOrigine(1);
                // Relinking needs the indicator and rule maps filled above, so it has to come
                // after all the imports.
                ImportExportUtils.relinkStrategy(strategy, indicatorByIds, ruleByIds);
                StrategyManager mgr = (StrategyManager)ContexteBourse.get("StrategyFactory");
                mgr.createStrategy(strategy);
            }
            else
            {
                JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("mes.filewrong")
                        + " : " + f.getName(), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                
            }
        }
        // Shown once after the loop, whether or not any file failed, and also when the array is
        // empty.
        JOptionPane.showMessageDialog(ContexteBourse.getPlatform(), Messages.getLocalizedString("word.finished"),
                Messages.getLocalizedString("word.info"), JOptionPane.INFORMATION_MESSAGE);
    }
}
