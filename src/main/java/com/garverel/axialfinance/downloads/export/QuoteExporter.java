package com.garverel.axialfinance.downloads.export;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.bourse.StockClassifier;
import com.garverel.axialfinance.persistence.CourseFormatDao;
import com.garverel.axialfinance.persistence.TickLoader;
import com.garverel.axialfinance.commons.Periodicite;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.ExchangeComboBox;
import com.garverel.axialfinance.commons.display.ExchangeComboBox2;
import com.garverel.axialfinance.commons.display.date.DatePickerPanel;
import com.garverel.axialfinance.commons.display.FlagIcons;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.StockComboBox;
import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.commons.Tick;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ComponentTitledBorder;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.EchelleCotation;
import com.garverel.stocksmanager.model.Exchange;
import com.garverel.stocksmanager.model.Segment;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.SimpleDateFormat;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.ButtonGroup;
import javax.swing.DefaultComboBoxModel;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;

import jxl.CellView;
import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.write.DateFormat;
import jxl.write.DateFormats;
import jxl.write.DateTime;
import jxl.write.Label;
import jxl.write.NumberFormat;
import jxl.write.NumberFormats;
import jxl.write.WritableCellFormat;
import jxl.write.WritableFont;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

import net.miginfocom.swing.MigLayout;

import org.apache.commons.configuration.Configuration;
import org.apache.commons.lang.StringUtils;

public class QuoteExporter {
	private DialogFrame dialog;
	private JComboBox<String> fileTypeCombo;
	private JComboBox<String> formatCombo;
	private String exportDir;
	private JTextField dirField;
	private ExchangeComboBox2 exchangeCombo;
	private ExchangeComboBox segmentCombo;
	private StockComboBox stockCombo;
	private JLabel exchangeIcon;
	private DatePickerPanel beginDatePicker;
	private JRadioButton eodButton;
	private JRadioButton intradayButton;
	private JButton modifyButton;
	private JButton eraseButton;
	private Configuration config = PreferencesStore.getInstance().getDataConfiguration();
	private Logger logger = Logger.getLogger(getClass().getName());
	
	/**
	 * Constructeur
	 * Crée l'interface de l'outil
	 */
	public QuoteExporter() {
		// Boîte de dialogue
		dialog = new DialogFrame(Messages.getLocalizedString("lib.expcours"));
		Icons.applyIcon(dialog, Icons.searchIcon);
		
		// Bouton de fermeture
		JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		closeButton.addActionListener(new CloseWindowAction(dialog));
		
		// Bouton d'export
		JButton exportButton = Buttons.createButton(Messages.getLocalizedString("verb.export"));
		// The export runs on the event thread, so the wait cursor is only reset once writing is
		// done; the finished message is shown only when the export succeeded.
		exportButton.addActionListener(e -> {
			// Affichage d'un curseur d'attente pendant l'export
			dialog.setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
			try {
				exportQuotes();
			} catch(RuntimeException ex) {
				dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
				JOptionPane.showMessageDialog(
						dialog,
						String.valueOf(ex.getMessage()),
						Messages.getLocalizedString("lib.expcours"),
						JOptionPane.ERROR_MESSAGE);
				return;
			}
			dialog.setCursor(Cursor.getPredefinedCursor(Cursor.DEFAULT_CURSOR));
			JOptionPane.showMessageDialog(
					dialog,
					Messages.getLocalizedString("word.finished"),
					Messages.getLocalizedString("word.info"),
					JOptionPane.INFORMATION_MESSAGE);
		});
		
		// Création d'un panneau pour les paramètres liés aux fichiers exportés
		JPanel filePanel = createFilePanel();
		
		// Création d'un panneau de choix d'une ou plusieurs valeurs
		JPanel stockPanel = createStockPanel();
		
		dialog.addCentre(filePanel, stockPanel);
		dialog.addBas(exportButton, closeButton);
	}

	/**
	 * Création d'un panneau pour les paramètres liés aux fichiers
	 * @return Un panel Swing contenant les composants graphiques nécessaires 
	 */
	private JPanel createFilePanel() {
		// Libellé du répertoire
		JLabel dirLabel = new JLabel(Messages.getLocalizedString("word.rep"));
		// The saved directory falls back to the user home when it is missing, and also when it is
		// stored as an empty string.
		exportDir = config.getString("adrepexpcours", System.getProperty("user.home"));
		if(exportDir == null || exportDir.isEmpty()) {
			exportDir = System.getProperty("user.home");
		}
		dirField = new JTextField(exportDir, 25);
		dirField.setEditable(false);
		
		// Un bouton avec 3 points pour afficher une boîte de dialogue de choix de répertoire
		JButton browseButton = new JButton("...");
		browseButton.setMargin(new Insets(0, 5, 0, 5));
		browseButton.addActionListener(e -> {
			JFileChooser fileChooser = new JFileChooser(exportDir);
			fileChooser.setDialogType(JFileChooser.SAVE_DIALOG);
			fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY );
			fileChooser.setAcceptAllFileFilterUsed(false);
			fileChooser.setDialogTitle(Messages.getLocalizedString("word.rep"));
			fileChooser.setApproveButtonText(Messages.getLocalizedString("verb.choose"));
			int approve = fileChooser.showDialog(dialog, Messages.getLocalizedString("verb.choose"));
			if (approve == JFileChooser.APPROVE_OPTION)	{
				exportDir = fileChooser.getSelectedFile().getPath();
				dirField.setText(exportDir);
				config.setProperty("adrepexpcours", exportDir);
			}
		});
		
		// Libellé du type de fichier
		JLabel typeLabel = new JLabel(Messages.getLocalizedString("lib.typfile"));
		
		// Liste déroulante sur le type de fichier (Texte ou Excel)
		fileTypeCombo = new JComboBox<>(FileFormatDialog.getFileTypes());
		// The listener is added before the saved type is selected, so restoring the selection
		// writes the same value back to the configuration.
		fileTypeCombo.addActionListener(e -> config.setProperty("export.cours.fichier", fileTypeCombo.getSelectedItem()));
		fileTypeCombo.setSelectedItem(config.getString("export.cours.fichier", "Text"));
		
		// Libellé du type de format
		JLabel formatLabel = new JLabel(Messages.getLocalizedString("lib.fmtcours"));
		
		// Liste déroulante sur le type de format
		formatCombo = new JComboBox<>(getFormatNames().toArray(new String[] {}));
		// Only formats of kind 1 can be modified or erased; other kinds disable both buttons. This
		// listener also runs for the initial selection below, which needs modifyButton and
		// eraseButton to exist by then.
		formatCombo.addActionListener(e -> {
			QuoteFormat format = new CourseFormatDao().findFormat((String) formatCombo.getSelectedItem());
			modifyButton.setEnabled(format.getKind() == 1);
			eraseButton.setEnabled(format.getKind() == 1);
			config.setProperty("export.cours.format", formatCombo.getSelectedIndex());
		});
		
		// Bouton de création d'un nouveau format
		JButton newButton = new JButton(Messages.getLocalizedString("word.new"));
		newButton.addActionListener(e -> {
			FileFormatDialog fileFormatDialog = new FileFormatDialog(dialog);
			fileFormatDialog.show();
			if(fileFormatDialog.getFormat() != null) {
				reloadFormats();
				formatCombo.setSelectedItem(fileFormatDialog.getFormat().getFormatName());
			}
		});
		
		// Bouton de modification d'un format existant
		modifyButton = new JButton(Messages.getLocalizedString("verb.modify"));
		modifyButton.addActionListener(e -> {
			FileFormatDialog fileFormatDialog = new FileFormatDialog(dialog);
			fileFormatDialog.loadFormat((String) formatCombo.getSelectedItem());
			fileFormatDialog.show();
		});
		
		// Bouton d'effacement d'un format existant
		eraseButton = new JButton(Messages.getLocalizedString("verb.erase"));
		eraseButton.addActionListener(e -> {
			CourseFormatDao courseFormatDao = new CourseFormatDao();
			courseFormatDao.deleteFormat(courseFormatDao.findFormat((String) formatCombo.getSelectedItem()));
			reloadFormats();
			// After a deletion, the first remaining format is selected; this fires the listener
			// again because reloadFormats has already put it back.
			formatCombo.setSelectedIndex(0);
		});
		
		// "Layout" du panel Swing
		JPanel filePanel = new JPanel(new MigLayout("wrap 4, ins 1r", "[right]1u[][fill][]"));
		filePanel.setBorder(new ComponentTitledBorder(Messages.getLocalizedString("word.file")));
		
		// Disposition des composants dans le panel Swing
		filePanel.add(dirLabel);
		filePanel.add(dirField, "span 2, growx");
		// The browse button's height is fixed to the text field's preferred height so both stay
		// aligned in the row.
		filePanel.add(browseButton, "height "+dirField.getPreferredSize().getHeight()+"!");
		filePanel.add(typeLabel);
		filePanel.add(fileTypeCombo, "wrap");
		filePanel.add(newButton, "skip 2, wrap");
		filePanel.add(formatLabel);
		filePanel.add(formatCombo, "pushx, growx");
		filePanel.add(modifyButton, "wrap");
		filePanel.add(eraseButton, "skip 2");
		
		// The saved index is checked against the current list size, since formats may have been
		// deleted since it was stored.
		if(config.getInt("export.cours.format", 0) < formatCombo.getItemCount()) {
			formatCombo.setSelectedIndex(config.getInt("export.cours.format", 0));
		} else {
			formatCombo.setSelectedIndex(0);
		}
		return filePanel;
	}

	/**
	 * Création d'un panneau contenant les composants pour choisir la place de cotation, le segment de marché, les valeurs voulues  
	 *    et le type de cotation voulue (EOD ou intraday)
	 * @return Un panel Swing contenant les composants graphiques nécessaires 
	 */
	private JPanel createStockPanel() {
		// Icône du drapeau de la place boursière
		exchangeIcon = new JLabel();
		exchangeIcon.setPreferredSize(new Dimension(30, 20));

		// Liste déroulante des places de cotation
		exchangeCombo = new ExchangeComboBox2();
		exchangeCombo.setMaximumRowCount(26);
		// Selecting an exchange saves its id, updates the flag and reloads the segments. Selecting
		// the first segment then reloads the stock list through the segment listener.
		exchangeCombo.addActionListener(e -> {
			Exchange exchange = exchangeCombo.getSelectedExchange();
			if(exchange != null) {
				config.setProperty("export.cours.place", exchange.getId());
			}
			exchangeIcon.setIcon(FlagIcons.getFlagIconForExchange(exchange));
			if(exchange != null) {
				segmentCombo.loadSegments(exchange.getId());
				segmentCombo.setSelectedIndex(0);
			} else {
				// With no exchange, the segment list is emptied rather than left showing the
				// segments of the previous exchange.
				segmentCombo.setModel(new DefaultComboBoxModel<Segment>());
			}
		});
		
		// Liste déroulante des segments de marché de la place sélectionnée
		segmentCombo = new ExchangeComboBox();
		segmentCombo.addActionListener(e -> stockCombo.setStocksForSegment((Segment) segmentCombo.getSelectedItem()));

		// Liste déroulante des valeurs de cotation de la place de cotation et du segment de marché choisis
		Stock stock = new Stock();
		// The prototype value fixes the width of the stock list to a 20 character name, so long
		// names do not resize the panel.
		stock.setName("XXXXXXXXXXXXXXXXXXXX");
		stockCombo = new StockComboBox();
		stockCombo.setPrototypeDisplayValue(stock);
		
		// Libellé de la date de début
		JLabel beginLabel = new JLabel(Messages.getLocalizedString("lib.begindate"));
		
		// Composant date de début
		beginDatePicker = new DatePickerPanel(true);
		
		// Libellé du type de cotation à exporter (EOD ou intraday)
		JLabel quoteLabel = new JLabel(Messages.getLocalizedString("word.quote"));
		
		// Bouton radio EOD
		eodButton = new JRadioButton("EOD");
		eodButton.setPreferredSize(new Dimension(70, 20));
		
		// Bouton radio Intraday
		intradayButton = new JRadioButton("Intradays");
		intradayButton.setPreferredSize(new Dimension(90, 20));
		
		// Groupe de boutons radio
		ButtonGroup group = new ButtonGroup();
		group.add(eodButton);
		group.add(intradayButton);
		eodButton.setSelected(true);
		
		// "Layout" du panel
		JPanel stockPanel = new JPanel(new MigLayout("wrap 4, fill, ins 1r", "[][fill]2u[right][]"));
		stockPanel.setBorder(new ComponentTitledBorder(Messages.getLocalizedString("word.stock")));
		
		// Disposition des composants dans le panel
		stockPanel.add(exchangeIcon);
		stockPanel.add(exchangeCombo, "pushx, growx");
		stockPanel.add(beginLabel);
		stockPanel.add(beginDatePicker);
		stockPanel.add(segmentCombo, "skip");
		stockPanel.add(quoteLabel);
		stockPanel.add(eodButton, "wrap");
		stockPanel.add(stockCombo, "skip");
		stockPanel.add(intradayButton, "skip");
		// The saved exchange is selected last, after every combo exists, because the listeners it
		// fires fill segmentCombo and stockCombo.
		exchangeCombo.selectExchangeById(config.getInt("export.cours.place", ContexteBourse.getStocksModel().getExchange().getId()));		
		
		return stockPanel;
	}
	
	/**
	 * Affiche la boîte de dialogue
	 */
	public void show() {
		dialog.setPack();
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
		dialog.setVisible(true);
	}

	/**
	 * Lance l'export vers le fichier (texte ou Excel) des cotations
	 */
	private void exportQuotes() {
		// The radio group always keeps one button selected, starting with EOD, so periodicite is
		// normally set here.
		Periodicite periodicite = null;
		if(eodButton.isSelected()) {
			periodicite = Periodicite.DAILY;
		} else if(intradayButton.isSelected()) {
			periodicite = Periodicite.UNE_MINUTE;
		}
		
		// Récupère le stock et les cotations
		Stock stock = stockCombo.getSelectedStock();
		List<Tick> ticks = TickLoader.loadTicks(stock, periodicite, beginDatePicker.getDate());
		
		// The selected file type is matched against entry 0 (text) and entry 1 (Excel) of the
		// shared list; any other value exports nothing.
		if(fileTypeCombo.getSelectedItem().equals(FileFormatDialog.getFileTypes()[0])) {
			exportToText(dirField.getText(), stock, ticks);
		} else if(fileTypeCombo.getSelectedItem().equals(FileFormatDialog.getFileTypes()[1])) {
			exportToExcel(dirField.getText(), stock, ticks);
		}
	}

	/**
	 * Export des cotations vers un fichier texte
	 * @param directory  Le chemin du répertoire d'export
	 * @param stock      La valeur
	 * @param ticks      Les cotations (EOD ou intradays)
	 */
	private void exportToText(String directory, Stock stock, List<Tick> ticks) {
		// The file name is the country code followed by the stock id. An existing file with the
		// same name is overwritten.
		File file = new File(directory+File.separator+StockClassifier.getCountryCode(stock)+stock.getId()+".txt");
		QuoteFormat format = new CourseFormatDao().findFormat((String) formatCombo.getSelectedItem());
		// try-with-resources flushes and closes the stream. Any error is logged and passed on to
		// the caller, which then shows an error instead of the finished message.
		try(PrintStream out = new PrintStream(new BufferedOutputStream(new FileOutputStream(file)))) {
			for(Tick tick : ticks) {
				// Formate chaque ligne d'instrument selon le format précisé
				out.println(formatLine(stock, tick, format));
			}
			if(out.checkError()) {
				throw new IOException("Erreur d'écriture du fichier " + file.getPath());
			}
		} catch(Exception e) { 
			logger.log(Level.WARNING, "Une erreur est survenue pendant l'export des cours au format texte", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Formatage d'une ligne d'instrument selon le format de fichier indiqué
	 * @param stock   L'instrument
	 * @param tick    La cotation
	 * @param format  Le format d'export
	 * @return  La ligne formattée de la cotation
	 */
	private String formatLine(Stock stock, Tick tick, QuoteFormat format) {
		StringBuilder line = new StringBuilder();
		String dateFormatString = "ddMMyyyy";
		if(format.getDateFormat() != null) {
			dateFormatString = format.getDateFormat();
		}
		SimpleDateFormat simpleDateFormat = new SimpleDateFormat(dateFormatString);
		
		String timeFormatString = "HH:mm";
		if(format.getTimeFormat() != null) {
			timeFormatString = format.getTimeFormat();
		}
		SimpleDateFormat simpleTimeFormat = new SimpleDateFormat(timeFormatString);
		
	     String datetimeFormatString = "ddMMyyyy HH:mm";
	     if(format.getDatetimeFormat() != null) {
	    	 datetimeFormatString = format.getDatetimeFormat();
	     }
	     SimpleDateFormat simpleDatetimeFormat = new SimpleDateFormat(datetimeFormatString);
	     
		String separator = format.getSeparator();
		// Columns are numbered from 1 to 9; a field whose column is 0 or outside this range is
		// never written. When two fields share a column, only the first in this if/else chain is
		// written, and a column with no field adds nothing, so later fields shift left in the text
		// line.
		for(int i=1; i<10; i++) {
			// The first-line setting is used here as the column that holds the country code.
			if(format.getFirstLine() == i) {
				line.append(StockClassifier.getCountryCode(stock)).append(separator);
			} else if(format.getIdAxialColumn() == i) {
				line.append(stock.getId()).append(separator);
			} else if(format.getIsinColumn() == i) {
				line.append(stock.getIsin()).append(separator);
			} else if(format.getMnemoColumn() == i) {
				line.append(stock.getMnemo()).append(separator);
			} else if(format.getDateColumn() == i) {
				line.append(simpleDateFormat.format(tick.getDate())).append(separator);
			} else if(format.getTimeColumn() == i) {
				line.append(simpleTimeFormat.format(tick.getDate())).append(separator);
			} else if(format.getDatetimeColumn() == i) {
				line.append(simpleDatetimeFormat.format(tick.getDate())).append(separator);
			} else if(format.getOpenColumn() == i) {
				line.append(tick.getOpen()).append(separator);
			} else if(format.getHighColumn() == i) {
				line.append(tick.getHigh()).append(separator);
			} else if(format.getLowColumn() == i) {
				line.append(tick.getLow()).append(separator);
			} else if(format.getCloseColumn() == i) {
				line.append(tick.getClose()).append(separator);
			} else if(format.getVolumeColumn() == i) {
				line.append(tick.getVolume()).append(separator);
			}
		}
		if(line.toString().endsWith(separator)) {
			// Every written field is followed by the separator, so the trailing one is cut.
			// Example: with separator ";" and columns 1 to 3 filled, "FR;123;45.6;" becomes
			// "FR;123;45.6". If no column matches, the line stays empty.
			return line.substring(0, line.toString().length()-separator.length());
		}
		return line.toString();
	}

	/**
	 * Export des cotations au format Excel
	 * @param directory  Le chemin du répertoire d'export
	 * @param stock      L'instrument coté
	 * @param ticks      Les cotations
	 */
	private void exportToExcel(String directory, Stock stock, List<Tick> ticks) {
		File file = new File(directory+File.separator+StockClassifier.getCountryCode(stock)+stock.getId()+".xls");
		QuoteFormat format = new CourseFormatDao().findFormat((String) formatCombo.getSelectedItem());
		
		String dateFormatString = "ddMMyyyy";
		if(format.getDateFormat() != null) {
			dateFormatString = format.getDateFormat();
		}
		
	     String datetimeFormatString = "ddMMyyyy HH:mm";
	     if(format.getDatetimeFormat() != null) {
             datetimeFormatString = format.getDatetimeFormat();
	     }
	     
		try {
			WritableWorkbook writableWorkbook = Workbook.createWorkbook(file);
			WritableSheet writableSheet = writableWorkbook.createSheet(Messages.getLocalizedString("word.quotes"), 0);
			// Fige la première ligne (entête)
			writableSheet.getSettings().setVerticalFreeze(1);

			// Créé une police de caractère normale et une police en gras pour l'entête
			WritableFont font = new WritableFont(WritableFont.ARIAL, 11, WritableFont.NO_BOLD, false);
			WritableFont fontBold = new WritableFont(WritableFont.ARIAL, 11, WritableFont.BOLD, false);
			WritableCellFormat headerCellFormat = new WritableCellFormat(fontBold);
			headerCellFormat.setBorder(Border.BOTTOM, BorderLineStyle.MEDIUM);

			WritableCellFormat classicFormat = new WritableCellFormat(font);
			WritableCellFormat integerFormat = new WritableCellFormat(NumberFormats.INTEGER);
			WritableCellFormat numberFormat = new WritableCellFormat(createNumberFormat(stock));
			WritableCellFormat dateFormat = new WritableCellFormat(DateFormats.FORMAT8);
			WritableCellFormat simpleDateFormat = new WritableCellFormat(new DateFormat(dateFormatString));
			WritableCellFormat datetimeFormat = new WritableCellFormat(new DateFormat(datetimeFormatString));

			// Header row, one cell per column 1 to 9, written at Excel index i-1 in row 0. Columns
			// with no field still get an empty cell and a width of 10. The country code column
			// written by the data rows has no header label.
			for(int i=1; i<10; i++) {
				int width = 10;
				Label cell = new Label(i-1, 0, "", classicFormat);
				if(format.getIdAxialColumn() == i) {
					cell = new Label(i-1, 0, ColumnField.ID_AXIAL.getLabel(), headerCellFormat);
					width = 10;
				} else if(format.getIsinColumn() == i) {
					cell = new Label(i-1, 0, ColumnField.ISIN.getLabel(), headerCellFormat);
					width = 16;
				} else if(format.getMnemoColumn() == i) {
					cell = new Label(i-1, 0, ColumnField.MNEMO.getLabel(), headerCellFormat);
					width = 10;
				} else if(format.getDateColumn() == i) {
					cell = new Label(i-1, 0, ColumnField.DATE.getLabel(), headerCellFormat);
					width = 18;
				} else if(format.getTimeColumn() == i) {
					cell = new Label(i-1, 0, ColumnField.TIME.getLabel(), headerCellFormat);
					width = 10;
				} else if(format.getDatetimeColumn() == i) {
					cell = new Label(i-1, 0, ColumnField.DATETIME.getLabel(), headerCellFormat);
					width = 20;
				} else if(format.getOpenColumn() == i) {
					cell = new Label(i-1, 0, ColumnField.OPEN.getLabel(), headerCellFormat);
					width = 11;
				} else if(format.getHighColumn() == i) {
					cell = new Label(i-1, 0, ColumnField.HIGH.getLabel(), headerCellFormat);
					width = 11;
				} else if(format.getLowColumn() == i) {
					cell = new Label(i-1, 0, ColumnField.LOW.getLabel(), headerCellFormat);
					width = 11;
				} else if(format.getCloseColumn() == i) {
					cell = new Label(i-1, 0, ColumnField.CLOSE.getLabel(), headerCellFormat);
					width = 11;
				} else if(format.getVolumeColumn() == i) {
					cell = new Label(i-1, 0, ColumnField.VOLUME.getLabel(), headerCellFormat);
					width = 11;
				}
				CellView cellView = new CellView();
				cellView.setHidden(false);
				// Column widths are set in 1/256 of a character width, so a width of 16 gives
				// 4096.
				cellView.setSize(256*width);
				
				writableSheet.addCell(cell);
				writableSheet.setColumnView(i-1, cellView);
			}
			
			// Data starts at row 1 because row 0 holds the header frozen above. Tick i goes to row
			// i+1, so 100 ticks fill rows 1 to 100.
			for(int i=0; i<ticks.size(); i++) {
				Tick tick = ticks.get(i);
				
				// Unlike the text export, unused columns get an empty cell, so every field stays
				// in its own fixed column number.
				for(int j=1; j<10; j++) {
					if(format.getFirstLine() == j) { 
						Label label = new Label(j-1, i+1, StockClassifier.getCountryCode(stock), classicFormat);
						writableSheet.addCell(label);
					} else if(format.getIdAxialColumn() == j) {
						Label label = new Label(j-1, i+1, String.valueOf(stock.getId()), classicFormat);
						writableSheet.addCell(label);
					} else if(format.getIsinColumn() == j) {
						Label label = new Label(j-1, i+1, stock.getIsin(), classicFormat);
						writableSheet.addCell(label);
					} else if(format.getMnemoColumn() == j) {
						Label label = new Label(j-1, i+1, stock.getMnemo(), classicFormat);
						writableSheet.addCell(label);
					} else if(format.getDateColumn() == j) {
						DateTime label = new DateTime(j-1, i+1, tick.getDate(), simpleDateFormat);
						writableSheet.addCell(label);
					} else if(format.getTimeColumn() == j) {
						// The time column is written with the fixed FORMAT8 date format; the
						// format's own time pattern is not applied in Excel.
						DateTime label = new DateTime(j-1, i+1, tick.getDate(), dateFormat);
						writableSheet.addCell(label);
					} else if(format.getDatetimeColumn() == j) {
						DateTime dateTime = new DateTime(j-1, i+1, tick.getDate(), datetimeFormat);
						writableSheet.addCell(dateTime);
					} else if(format.getOpenColumn() == j) {
						jxl.write.Number number = new jxl.write.Number(j-1, i+1, tick.getOpen(), numberFormat);
						writableSheet.addCell(number);
					} else if(format.getHighColumn() == j) {
						jxl.write.Number number = new jxl.write.Number(j-1, i+1, tick.getHigh(), numberFormat);
						writableSheet.addCell(number);
					} else if(format.getLowColumn() == j) {
						jxl.write.Number number = new jxl.write.Number(j-1, i+1, tick.getLow(), numberFormat);
						writableSheet.addCell(number);
					} else if(format.getCloseColumn() == j) {
						jxl.write.Number number = new jxl.write.Number(j-1, i+1, tick.getClose(), numberFormat);
						writableSheet.addCell(number);
					} else if(format.getVolumeColumn() == j) {
						// The volume uses the integer format, while prices use the decimal format
						// derived from the stock.
						jxl.write.Number number = new jxl.write.Number(j-1, i+1, tick.getVolume(), integerFormat);
						writableSheet.addCell(number);
					} else {
						Label label = new Label(j-1, i+1, "", classicFormat);
						writableSheet.addCell(label);
					}
				}
			}
			// The workbook is written and closed only on success; if an exception is thrown before
			// this, it is logged and passed on to the caller, and the workbook is never closed.
			writableWorkbook.write();
			writableWorkbook.close();
		}
		catch(Exception e) {
			logger.log(Level.WARNING, "Une erreur est survenue pendant l'export des cours au format Excel", e);
			throw new RuntimeException(e);
		}
	}

	/**
	 * Crée une instance de format de sortie d'un nombre réel (ici le prix de cotation d'un instrument)
	 * @param stock   L'instrument
	 * @return  Instance de format de sortie d'un nombre réel
	 */
	private NumberFormat createNumberFormat(Stock stock) {
		// Indique le nombre de décimales à scruter après la virgule
		EchelleCotation currentEchelle = stock.getCurrentEchelle();
		int decimales = 2;
		if (currentEchelle != null) {
			// The number of decimals comes from the price step at price 0.0; with no quotation
			// scale it falls back to 2. Example: 3 decimals gives the pattern "0.000".
			decimales = currentEchelle.getDecimales(currentEchelle.getPas(0.0));
		}
		// Création d'un format de sortie de nombre réel ("0.00" par exemple)
		return new NumberFormat("0"+"."+StringUtils.repeat("0", decimales));
	}
	
	/**
	 * Renvoie la liste de tous les formats de fichier d'export existants
	 * @return  La liste des formats de fichier d'export
	 */
	private List<String> getFormatNames() {
		return new CourseFormatDao().listFormatNames();
	}
	
	/**
	 * Recharge la liste des formats de fichier sans déclencher l'écouteur de la liste déroulante
	 */
	private void reloadFormats() {
		// Takes the first registered listener, which is the one added in createFilePanel; it is
		// detached while the items are rebuilt so that removeAllItems and addItem do not persist a
		// transient index or query a format for every change, then reattached.
		ActionListener listener = formatCombo.getActionListeners()[0];
		formatCombo.removeActionListener(listener);
		formatCombo.removeAllItems();
		for(String formatName : getFormatNames()) {
			formatCombo.addItem(formatName);
		}
		formatCombo.addActionListener(listener);
	}
}
