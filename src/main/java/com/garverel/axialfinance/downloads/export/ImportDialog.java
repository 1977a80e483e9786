/*
 * Builds a non-modal Swing dialog that gathers the settings for importing a quote file: path and
 * file type, a named column format, EOD or intraday mode, exchange and time zone, an optional ISIN
 * and a last-price option. The folder, file type, exchange, time zone and format index are
 * restored from the shared preferences when the dialog is built, and written back as those
 * controls change. The import button checks the ISIN and that the path is a file, then sends an
 * "import" ActionEvent to the listener given through setActionListener, which reads the choices
 * through the getters, so that setter must be called before the user can import. Formats are
 * listed, looked up and deleted through CourseFormatDao. A floating PreviewWindow shows the
 * selected format's column layout while its button is held down.
 */
package com.garverel.axialfinance.downloads.export;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.ExchangeComboBox2;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.persistence.CourseFormatDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComponentTitledBorder;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Exchange;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.TreeMap;

import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public class ImportDialog {
    private DialogFrame dialog ;
    private JComboBox<String> fileTypeBox ;						// Type de fichier : texte, Excel 
    private JComboBox<String> formatBox ;
    /**
     * Created on the first press of the preview button and reused afterwards. Inside the
     * constructor a local button is also named preview, which is why this field is reached as
     * ImportDialog.this.preview.
     */
    private PreviewWindow preview;				
    /**
     * Full path of the chosen file. Until a file is picked it holds the remembered folder, so
     * importing at once fails the isFile check and shows the wrong-file message.
     */
    private String path ;
    private JTextField pathField ;
    private ExchangeComboBox2 exchangeBox ;
    private JComboBox<String> timeZoneBox ;
    private JLabel placeLabel ;
    private JRadioButton eodButton ;
    private JRadioButton intradayButton ;			// mode d'import : intraday ou EOD
    private JTextField isinField ;
    private JCheckBox isinCheckBox ;
    private JCheckBox lastPriceCheckBox; 			// Prendre en compte les derniers cours de la journée
    /**
     * Receives the "import" event. It stays null until setActionListener is called.
     */
    private ActionListener listener ;
    private JButton modifyButton ;
    private JButton eraseButton ;
    
    /**
     * Preference store that every restored and saved import setting goes through, under keys
     * starting with "import.cours." plus the folder key "adrepimpcours".
     */
    private Configuration config = PreferencesStore.getInstance().getDataConfiguration() ;
        
    public ImportDialog() {
        dialog = new DialogFrame(Messages.getLocalizedString("lib.impcours")) ;
    	dialog.setModal(false) ;
        Icons.applyIcon(dialog, Icons.copyIcon) ;       
        
        
        // Fichiers
        path = config.getString("adrepimpcours", System.getProperty("user.home")) ;      	// Dernier dossier où le fichier a été choisi
        if (path == null || path.isEmpty())
        	path = System.getProperty("user.home") ;
        
        JLabel chemin = new JLabel(Messages.getLocalizedString("word.path")) ;
        pathField = new JTextField(path, 25) ;
        pathField.setEditable(false) ;
        JButton search = new JButton("...") ;
        search.setMargin(new Insets(0,5,0,5));
        search.addActionListener( new ActionListener() {
			@Override
			public void actionPerformed(ActionEvent arg0) {
				JFileChooser fc = new JFileChooser(path);
		    	// The save dialog type lets the user type a name that need not exist yet. Such
		    	// paths are rejected later by the import button's isFile test.
		    	fc.setDialogType(JFileChooser.SAVE_DIALOG) ;
		    	fc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		    	fc.setAcceptAllFileFilterUsed(false);
		    	fc.setDialogTitle(Messages.getLocalizedString("word.rep"));
		    	fc.setApproveButtonText(Messages.getLocalizedString("verb.choose"));
		    	if (fc.showDialog(dialog, Messages.getLocalizedString("verb.choose")) ==  JFileChooser.APPROVE_OPTION) {
		    		File f = fc.getSelectedFile();
		    		path = f.getPath();
		    		pathField.setText(path);
		    		// Only the parent folder is stored, so the next dialog built starts its path,
		    		// and its chooser, in that folder rather than on the file.
		    		config.setProperty("adrepimpcours", f.getParentFile().toString());	// Mémorise le dossier du fichier choisi
		    	}
			}
        });
        JLabel typfich = new JLabel(Messages.getLocalizedString("lib.typfile")) ;
        fileTypeBox = new JComboBox<String>(new String[] {"Text","Excel"}) ;

        
        // Format des cours 
        JLabel fmtcours = new JLabel(Messages.getLocalizedString("lib.fmtcours")) ;
        formatBox = new JComboBox<String>(loadFormats().toArray(new String[]{})) ;
        JButton preview = new JButton("...") ;
        preview.setMargin(new Insets(0,5,0,5));
        preview.setToolTipText(Messages.getLocalizedString("tip.read.format")) ;
        // Holding the button shows the preview and releasing it hides it. mouseReleased relies on
        // the matching press having already created the window.
        preview.addMouseListener(new MouseAdapter() {
        	public void mousePressed(MouseEvent e) {
        		// Montre la prévisualisation
        		if (ImportDialog.this.preview == null) {
        			ImportDialog.this.preview = new PreviewWindow() ;
        			ImportDialog.this.preview.show();
        		} else
        			ImportDialog.this.preview.setShown(true) ;
        	}
        	public void mouseReleased(MouseEvent e) {
        		// Masque la prévisualisation
        		ImportDialog.this.preview.setShown(false) ;
        	}
        });

        // Boutons de gestion de format
        
        JButton newButton = new JButton(Messages.getLocalizedString("word.new"));
        // Right after the format dialog's show, a non-null getFormat is taken to mean a format was
        // saved. The list is then reloaded and the new name selected, which runs the format
        // listener.
        newButton.addActionListener(actionEvent -> {
			FileFormatDialog fileFormatDialog = new FileFormatDialog(dialog);
			fileFormatDialog.show();
			if (fileFormatDialog.getFormat() != null) {
				reloadFormats();
				formatBox.setSelectedItem(fileFormatDialog.getFormat().getFormatName());
			}
		});
        
        modifyButton = new JButton(Messages.getLocalizedString("verb.modify"));
        // Opens the format editor on the selected name. The list is not reloaded afterwards.
        modifyButton.addActionListener(actionEvent -> {
			FileFormatDialog fileFormatDialog = new FileFormatDialog(dialog);
			fileFormatDialog.loadFormat((String) formatBox.getSelectedItem());
			fileFormatDialog.show();
		});
        
        eraseButton = new JButton(Messages.getLocalizedString("verb.erase"));
        // Finds the selected format by name and deletes it, then rebuilds the list and selects the
        // first entry. reloadFormats has already reattached the format listener, so this selection
        // updates the button states and the stored index.
        eraseButton.addActionListener(actionEvent -> {
			CourseFormatDao downloadDao = new CourseFormatDao();
			downloadDao.deleteFormat(downloadDao.findFormat((String) formatBox.getSelectedItem()));
			reloadFormats();
			formatBox.setSelectedIndex(0);
		});
               
        
        // Quotidien / Intraday
        JLabel modImport = new JLabel(Messages.getLocalizedString("lib.quotetype")) ;
        eodButton =  new JRadioButton("EOD") ;
        intradayButton =  new JRadioButton("Intradays") ;  
        ButtonGroup bg = new ButtonGroup() ;
        bg.add(eodButton) ; bg.add(intradayButton) ;
        // EOD is the default mode each time the dialog is built. The mode is never written to the
        // preferences.
        eodButton.setSelected(true) ;
        
        // Place
        JLabel placeL = new JLabel(Messages.getLocalizedString("lib.placefin")) ;
        placeLabel = new JLabel() ;
        placeLabel.setPreferredSize(new Dimension(30,20)) ;
        exchangeBox = new ExchangeComboBox2() ;
        exchangeBox.setMaximumRowCount(20) ;
        JLabel tzInfoLabel = new JLabel(Messages.getLocalizedString("word.timezone")) ;
        // The list is a fixed-size view over the ID array, so the sort reorders that array in
        // place before it fills the combo box.
        List<String> l = Arrays.asList(TimeZone.getAvailableIDs()) ;
        Collections.sort(l);
        timeZoneBox = new JComboBox<String>(l.toArray(new String[]{})) ;
        timeZoneBox.setMaximumRowCount(20) ;
        
        // ISIN
        JLabel isinLabel = new JLabel("Code ISIN") ;
        isinCheckBox = new JCheckBox() ;
        isinCheckBox.setSelected(false) ;
        isinField = new JTextField() ;
        isinField.setEnabled(false) ;
        
        // Derniers cours dans la journée
        JLabel lastPriceInLabel = new JLabel(Messages.getLocalizedString("lib.lastpricein")) ;
        lastPriceCheckBox = new JCheckBox() ;
        lastPriceCheckBox.setSelected(true) ;
        
        // Layout 
        JPanel center = new JPanel(new MigLayout("wrap 5, ins 1r")) ;
        center.setBorder(new ComponentTitledBorder(Messages.getLocalizedString("word.file"))) ;
        center.add(chemin) ; 
        center.add(pathField, "span 3") ;
        // The "!" forces the small button's height to match the path field.
        center.add(search, "height " + pathField.getPreferredSize().getHeight() + "!") ;
        center.add(typfich) ; center.add(fileTypeBox, "span 2, wrap") ;
        
        center.add(newButton, "skip 3, growx, wrap") ;
        
        center.add(fmtcours) ; 
        center.add(formatBox, "span 2, split 2, pushx, growx") ;
        center.add(preview) ;
        center.add(modifyButton, "wrap, growx") ;
        center.add(eraseButton, "skip 3, wrap, growx") ;
        
        center.add(modImport) ; center.add(this.eodButton, "skip, wrap") ;
        center.add(intradayButton, "skip 2, wrap") ;
        
        center.add(placeL) ; center.add(placeLabel, "center") ; center.add(exchangeBox, "span 2, growx, pushx, wrap") ;
        center.add(tzInfoLabel) ; center.add(timeZoneBox, "skip, span 2, growx, wrap") ;
        center.add(isinLabel) ; center.add(isinCheckBox, "center") ; center.add(isinField, "span 2, growx, wrap") ;
        center.add(lastPriceInLabel, "span 2") ; center.add(lastPriceCheckBox) ;
        
        // Boutons d'actions
        JButton close = Buttons.createButton(Messages.getLocalizedString("verb.close")) ;
        close.addActionListener(new CloseWindowAction(dialog)) ;
        
        JButton gettReuters = Buttons.createButton(Messages.getLocalizedString("verb.import")) ;
        gettReuters.addActionListener( actionEvent -> {
				// The ISIN is checked first and the file second, so an invalid ISIN is reported
				// even when the path is also wrong.
				if (isIsinValid()) {
                    File f = new File(path);
                    if (f.isFile())
                        listener.actionPerformed(new ActionEvent(ImportDialog.this, 0, "import"));
                    else
                        JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.filewrong"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
                } else
                    JOptionPane.showMessageDialog(dialog, Messages.getLocalizedString("mes.saisierror"), Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
        });
        

        dialog.addCentre(center) ;
        dialog.addBas(gettReuters, close);
        dialog.setHelpTopic("importationcours");
        
        // Interactions
        fileTypeBox.setSelectedItem(config.getString("import.cours.fichier", "text")) ;
        // Falls back to the id of the context's current exchange when no place has been stored.
        exchangeBox.selectExchangeById(config.getInt("import.cours.place", ContexteBourse.getStocksModel().getExchange().getId()));
        // The flag is set by hand here because the exchange listener that normally updates it is
        // not attached yet.
        placeLabel.setIcon(FlagIcons.getFlagIconForExchange(exchangeBox.getSelectedExchange())) ;
        // Restored after the exchange, so a stored zone survives even if it differs from the
        // exchange's own zone.
        timeZoneBox.setSelectedItem(config.getString("import.cours.timezone", "Europe/Paris")) ;
        
        // Choosing an exchange replaces any chosen time zone with that exchange's zone ID. Setting
        // the combo box can also trigger the time-zone listener, so both may store the same ID.
        exchangeBox.addActionListener((actionEvent) -> {
				// La place a changé
				config.setProperty("import.cours.place", exchangeBox.getSelectedExchange().getId());
				placeLabel.setIcon(FlagIcons.getFlagIconForExchange(exchangeBox.getSelectedExchange())) ;
				timeZoneBox.setSelectedItem(exchangeBox.getSelectedExchange().getTimeZone().getID());
				config.setProperty("import.cours.timezone", exchangeBox.getSelectedExchange().getTimeZone().getID()) ;
        });
        
        timeZoneBox.addActionListener((actionEvent) -> {
				String tz = (String) timeZoneBox.getSelectedItem() ;
				// A blank or null selection leaves the stored zone unchanged.
				if (StringUtils.isNotBlank(tz))
					config.setProperty("import.cours.timezone", tz);
        });
        
        formatBox.addActionListener((actionEvent) -> {
				// Boutons Modifier et Effacer actifs seulement pour le mode intraday
			CourseFormatDao formatDao = new CourseFormatDao() ;
			// Looks the format up by name on every selection change, including the one made at
			// startup. The result is used without a null check.
			QuoteFormat foo = formatDao.findFormat((String) formatBox.getSelectedItem());
			// Modify and Erase are enabled only when the kind equals MODE_INTRADAY (1). An EOD
			// format of kind 0 disables both.
			modifyButton.setEnabled(foo.getKind() == QuoteFormat.MODE_INTRADAY);
			eraseButton.setEnabled(foo.getKind() == QuoteFormat.MODE_INTRADAY);
				// The position in the list is stored, not the name. After formats are added or
				// removed, the same index can point to a different format.
				config.setProperty("import.cours.format", formatBox.getSelectedIndex());
        });
        
        isinCheckBox.addActionListener((actionEvent) -> {
				isinField.setEnabled(isinCheckBox.isSelected());
        });
        
        fileTypeBox.addActionListener((actionEvent) -> {
				config.setProperty("import.cours.fichier", fileTypeBox.getSelectedItem());
        });
        
        // Initialisation du format sélectionné : dernier index choisi s'il existe encore, sinon le premier
        if (config.getInt("import.cours.format", 0) < formatBox.getItemCount())
        	formatBox.setSelectedIndex(config.getInt("import.cours.format", 0)) ;
        else
        	formatBox.setSelectedIndex(0);
    }

    /**
     * Packs first so the dialog has its final size before it is centered on the platform window.
     */
    public void show() {
        dialog.setPack();
        WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
        dialog.setVisible(true);
    }

    public void setActionListener(ActionListener listener) {
        this.listener = listener;
    }

    public void dispose() {
        dialog.dispose();
    }
    
    
    /**
     * The picked file's full path, or the starting folder if nothing has been picked.
     */
    public String getPath() {
        return path;
    }
    
    public String getFileType() {
        return (String) fileTypeBox.getSelectedItem() ;
    }
    
    /** Renvoie le nom du format choisi */
    public String getFormat() {
    	return (String) formatBox.getSelectedItem() ;
    }
    
    public Exchange getExchange() {
        return exchangeBox.getSelectedExchange();
    }
    
	public TimeZone getTimeZone() {
        // The items come from TimeZone.getAvailableIDs, so the lookup matches a known zone unless
        // nothing is selected.
        return TimeZone.getTimeZone((String) timeZoneBox.getSelectedItem()) ;
    }
    
    public boolean isEod() {
        return eodButton.isSelected() ;
    }
    
    public boolean isIntraday() {
        return intradayButton.isSelected() ;
    }
    
    public String getIsin() {
        // Returns the trimmed text even when the ISIN box is unchecked. Callers can check
        // isIsinChecked to know whether it applies.
        return isinField.getText().trim();
    }
    
    /** Indique si on prend en compte le dernier cours du jour. */
    public boolean isLastPrice() {
        return lastPriceCheckBox.isSelected() ;
    }
    
    public boolean isIsinChecked() {
        return isinCheckBox.isSelected();
    }
    
    /**
     * An unchecked box always passes. Otherwise only the trimmed length is tested: "AB1234567890"
     * (12 characters) passes, an 11-character code fails, and no character or checksum test is
     * made.
     */
    private boolean isIsinValid() {
        if (!isinCheckBox.isSelected()) return true;
        try {
            return (isinField.getText().trim().length() == 12);
        } catch (Exception e) {
            return false;
        }
    }
    
    private List<String> loadFormats() {     	
    	// Récupère les noms des formats enregistrés
    	CourseFormatDao formatDao = new CourseFormatDao() ;
    	return formatDao.listFormatNames();               
    }
    
    /**
     * Detaches the listener at index 0, taken to be the format listener added in the constructor,
     * while the list is emptied and refilled. This keeps the intermediate selections from running
     * lookups and index writes. The listener is reattached at the end.
     */
    private void reloadFormats() {
		ActionListener l = formatBox.getActionListeners()[0] ;
    	formatBox.removeActionListener(l);
    	formatBox.removeAllItems();
    	for (String s : loadFormats())
    		formatBox.addItem(s);
		formatBox.addActionListener(l);
    }
    
	/**
	 * Borderless floating window that lists the selected format's columns. Its text is rebuilt
	 * from the DAO each time it is shown or toggled.
	 */
	private class PreviewWindow {
    	
    	private Window window ;				// Fenêtre flottante de prévisualisation
    	/**
    	 * Invisible zero-size window owned by the dialog. It owns the JWindow, which ties the
    	 * preview to the dialog's window hierarchy.
    	 */
    	private Window parent ;    			// Fenêtre parent (de taille nulle)
    	private JTextArea textArea ;
    	
    	public PreviewWindow() {
    		if (this.parent == null) {
    			// The dialog is the owner of the zero-size window, which is made visible at (10,
    			// 20).
    			Window window = new Window(dialog) ;
    			window.setLocation(10, 20) ;
    			window.setSize(0, 0) ;
    			window.setVisible(true) ;
    			this.parent = window ;
    		}
    		JWindow w = new JWindow(this.parent) ;
    		this.window = w ;
    		((JPanel) w.getContentPane()).setBorder(new LineBorder(Color.lightGray)) ;
    		
    		this.textArea = new JTextArea() ;
    		textArea.setPreferredSize(new Dimension(200, 200)) ;
    		textArea.setFont(FontFactory.getTextFont()) ;
    		textArea.setWrapStyleWord(false) ;
		    w.getContentPane().setLayout(new MigLayout("wrap 1, ins 0", "[]", "[]0[]")) ;
		    w.getContentPane().add(textArea) ;    		
    	}
    	
    	/**
    	 * A preview that has not been placed yet sits at (0,0) and is centered on the screen.
    	 * Later setShown calls keep that position.
    	 */
    	private void show() {
    		refresh(); 
    		window.pack() ;
    		if (window.getLocation().equals(new Point(0,0))) 
        		WindowPlacement.centerOnScreen(window) ;
    		window.setVisible(true) ;
    		window.transferFocus() ;
    	}
    	
    	/** Affiche ou masque la fenêtre de prévisualisation */
    	private void setShown(boolean shown) {
    		refresh(); 
    		window.setVisible(shown);
    	}
    	
    	/**
    	 * Maps column numbers to fields, skipping any number of 0 or below. The TreeMap sorts the
    	 * lines by column number. If two fields share a number, only the one put last is kept, in
    	 * the order ISIN, local code, mnemo, date, datetime, time, open, high, low, close, volume.
    	 */
    	private void refresh() {
    		CourseFormatDao formatDao = new CourseFormatDao() ;
    		QuoteFormat format = formatDao.findFormat((String) formatBox.getSelectedItem());
        	Map<Integer, ColumnField> columnMap = new TreeMap<Integer, ColumnField>() ;    	
        	
        	if (format.getIsinColumn() > 0) 
        		columnMap.put(format.getIsinColumn(), ColumnField.ISIN) ;
        	if (format.getIdAxialColumn() > 0) 
        		columnMap.put(format.getIdAxialColumn(), ColumnField.ID_AXIAL) ;
        	if (format.getMnemoColumn() > 0)
        		columnMap.put(format.getMnemoColumn(), ColumnField.MNEMO) ;
        	if (format.getDateColumn() > 0) 
        		columnMap.put(format.getDateColumn(), ColumnField.DATE) ;
        	if (format.getDatetimeColumn() > 0) 
        		columnMap.put(format.getDatetimeColumn(), ColumnField.DATETIME) ;
        	if (format.getTimeColumn() > 0) 
        		columnMap.put(format.getTimeColumn(), ColumnField.TIME) ;
        	if (format.getOpenColumn() > 0) 
        		columnMap.put(format.getOpenColumn(), ColumnField.OPEN) ;
        	if (format.getHighColumn() > 0) 
        		columnMap.put(format.getHighColumn(), ColumnField.HIGH) ;
        	if (format.getLowColumn() > 0) 
        		columnMap.put(format.getLowColumn(), ColumnField.LOW) ;
        	if (format.getCloseColumn() > 0)
        		columnMap.put(format.getCloseColumn(), ColumnField.CLOSE) ;
        	if (format.getVolumeColumn() > 0)
        		columnMap.put(format.getVolumeColumn(), ColumnField.VOLUME) ;
        	
        	// Liste des colonnes, avec le format des dates et heures
        	StringBuilder builder = new StringBuilder() ;
        	// Each line reads "  Nr <n> -> <label>". Only date, time and datetime columns add " :
        	// " and their pattern. For example, a date in column 1 and a close in column 5 give
        	// two lines, with the date pattern on the first.
        	for (int nr : columnMap.keySet()) {
        		ColumnField field = columnMap.get(nr) ;
        		builder.append("  Nr ").append(nr).append(" -> ").append(field.getLabel()) ;
        		switch (field) {
        		case ISIN: break ;
        		case ID_AXIAL: break ;
        		case MNEMO: break ;
        		case DATE:
        			builder.append(" : ").append(format.getDateFormat()).append("  ") ;
        			break ;
        		case TIME:
        			builder.append(" : ").append(format.getTimeFormat()).append("  ") ;
        			break ;
        		case DATETIME:
        			builder.append(" : ").append(format.getDatetimeFormat()).append("  ") ;
        			break ;
        		case OPEN: break ;
        		case HIGH: break ;
        		case LOW: break ;
        		case CLOSE: break ;
        		case VOLUME: break ;        		
        		}        		
        		builder.append("\n") ;
        	}     // for (int nr : columnMap.keySet())
    		textArea.setText(builder.toString()) ;       	
    	}
    }
    
}
