/*
 * Builds a Swing dialog that creates or edits a quote file format: its name, its field separator,
 * its date, time and date-time patterns, and which field each of ten numbered columns holds. The
 * constructor lays out the controls and wires the buttons. For editing, loadFormat must be called
 * before show; it loads the stored format into the shared format field and preselects the
 * controls. The OK button runs validateInput, which copies the selections into format, and then
 * inserts or updates the format through CourseFormatDao. After the dialog closes, getFormat
 * returns the result, or null if a new format was closed without saving.
 */
package com.garverel.axialfinance.downloads.export;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.ComboItemRenderer;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.persistence.CourseFormatDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.ActionListenerAction;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Dimension;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JComponent;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JSeparator;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.KeyStroke;

import net.miginfocom.swing.MigLayout;

public class FileFormatDialog {
	private DialogFrame frame;
	private JDialog parentDialog;
	private JTextField nameField;
	private JComboBox<String> dateFormatBox;
	private JComboBox<String> timeFormatBox;
	private JComboBox<String> dateTimeFormatBox;
	/**
	 * Ten column slots; index i holds the panel for column number i + 1.
	 */
	private List<ColumnPanel> fieldSlots;
	/**
	 * Shared by the OK and close handlers, validateInput and getFormat; null until loadFormat or
	 * validateInput assigns it.
	 */
	private QuoteFormat format;
	private JComboBox<String> separatorBox;
	/**
	 * Set only by loadFormat. It decides whether the name is checked for uniqueness and whether OK
	 * inserts or updates.
	 */
	private boolean editMode;

	public FileFormatDialog(JDialog parentDialog) {
		this.parentDialog = parentDialog;
		this.frame = new DialogFrame(Messages.getLocalizedString("titre.filefmtquotes"));
		
		// Pre-filled with ten nulls so the layout loop below can place panels by index with set;
		// calling set on an empty list would throw.
		fieldSlots = new ArrayList<>();
		for (int i = 0; i < 10; i++) {
			fieldSlots.add(null);
		}
		
		JPanel titlePanel = new JPanel(new MigLayout("ins 0, wrap 2, fillx"));
		JLabel lblName = new JLabel(Messages.getLocalizedString("lib.formatname"));
		nameField = new JTextField(14);
		titlePanel.add(lblName);
		titlePanel.add(nameField);

		JPanel specPanel = new JPanel(new MigLayout("ins 0, wrap 2, fillx", "[left]10[left]"));
		specPanel.add(new JSeparator(), "span 2, growx");
		specPanel.add(new JLabel(Messages.getLocalizedString("word.charactics") + ":"), "span 2, left");
		JLabel lblSeparator = new JLabel(Messages.getLocalizedString("lib.fieldelimit"));
		JLabel lblDateFmt = new JLabel(Messages.getLocalizedString("lib.datefmt"));
		JLabel lblTimeFmt = new JLabel(Messages.getLocalizedString("lib.timefmt"));
		JLabel lblDateTimeFmt = new JLabel(Messages.getLocalizedString("lib.datetimefmt"));
		separatorBox = new JComboBox<>(this.getSeparatorNames());
		dateFormatBox = new JComboBox<>(this.getDateFormats());
		timeFormatBox = new JComboBox<>(this.getTimeFormats());
		dateTimeFormatBox = new JComboBox<>(this.getDateTimeFormats());
		JLabel tip1 = new JLabel(Messages.getLocalizedString("lib.frmfmtquotes1"));
		tip1.setFont(FontFactory.getHintFont());
		JLabel tip2 = new JLabel(Messages.getLocalizedString("lib.frmfmtquotes2"));
		tip2.setFont(FontFactory.getHintFont());
		JLabel tip3 = new JLabel(Messages.getLocalizedString("lib.frmfmtquotes3"));
		tip3.setFont(FontFactory.getHintFont());
		JButton syntaxHelpButton = new JButton(Messages.getLocalizedString("word.help"));
		specPanel.add(lblSeparator, "gapleft 5");
		specPanel.add(separatorBox, "sgx wCombo");
		specPanel.add(lblDateFmt, "gapleft 5");
		specPanel.add(dateFormatBox, "sgx wCombo");
		specPanel.add(lblTimeFmt, "gapleft 5");
		specPanel.add(timeFormatBox, "sgx wCombo");
		specPanel.add(lblDateTimeFmt, "gapleft 5");
		specPanel.add(dateTimeFormatBox, "sgx wCombo");
		specPanel.add(new JLabel());
		specPanel.add(tip1, "sgx wCombo");
		specPanel.add(new JLabel());
		specPanel.add(tip2, "sgx wCombo");
		specPanel.add(new JLabel());
		specPanel.add(tip3, "split 2");
		specPanel.add(syntaxHelpButton, "gapleft 5");
		ActionListenerAction syntaxHelpAction = new ActionListenerAction(
			(e) -> { new SyntaxHelpDialog(frame).show(); }
		);
		syntaxHelpButton.addActionListener(syntaxHelpAction);
		// F1 is bound at the root pane with WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, so it opens the
		// syntax help wherever focus is in the dialog; it reuses the button's action instance.
		frame.getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT).put(KeyStroke.getKeyStroke("F1"), "helpAction");
		frame.getRootPane().getActionMap().put("helpAction", syntaxHelpAction); 
		
		JPanel spotsPanel = new JPanel(new MigLayout("ins 0, wrap 2, fillx", "[center]20[center]"));
		spotsPanel.add(new JSeparator(), "span 2, growx");
		spotsPanel.add(new JLabel(Messages.getLocalizedString("lib.frmfmtquotes4") + ":"), "span 2, left");
		// Each row holds two columns: the left runs 1 to 5 and the right 6 to 10. For j = 0, Nr 1
		// goes to index 0 and Nr 6 to index 5, which keeps index equal to number minus one.
		for (int j = 0; j < 5; j++) {
			ColumnPanel col1 = new ColumnPanel(j + 1);
			ColumnPanel col2 = new ColumnPanel(j + 6);
			spotsPanel.add(col1, "gapleft 5, sgx wBox, right");
			spotsPanel.add(col2, "sgx wBox, right");
			fieldSlots.set(j, col1);
			fieldSlots.set(j + 5, col2);
		}
		
		JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
		// In create mode, closing drops any format that a failed validation left behind, so
		// getFormat returns null; in edit mode the loaded format is kept.
		closeButton.addActionListener((e) -> {
			if (! editMode) {
				this.format = null;
			}
			this.frame.dispose();
		});
		JButton okButton = Buttons.createButton(Messages.getLocalizedString("word.ok"));
		// Only a successful validation persists and closes the dialog; on failure the error
		// message has already been shown and the dialog stays open.
		okButton.addActionListener((e) -> {
			if (this.validateInput()) {
				CourseFormatDao dao = new CourseFormatDao();
				if (! editMode) {
					// A new format is stored with kind 1, which replaces the kind that
					// validateInput assigned just before.
					this.format.setKind(1);
					dao.insertFormat(this.format);
				} else {
					dao.updateFormat(this.format);
				}
				this.frame.dispose();
			}
		});
		
		frame.addCentre(titlePanel, specPanel, spotsPanel);
		frame.addBas(okButton, closeButton);
	}

	public void show() {
		// Packing comes first so the frame has its final size when it is centred on the parent.
		this.frame.setPack();
		WindowPlacement.centerOnComponent(this.parentDialog, this.frame);
		this.frame.setVisible(true);
	}

	public QuoteFormat getFormat() {
		return this.format;
	}

	/**
	 * Precondition: formatName must name a stored format, because the lookup result is used
	 * without a null check. The name field is disabled because the name is the lookup key, and
	 * validateInput skips name checks in edit mode.
	 */
	public void loadFormat(String formatName) {
		this.editMode = true;
		this.format = new CourseFormatDao().findFormat(formatName);
		this.nameField.setText(formatName);
		this.nameField.setEnabled(false);

		dateFormatBox.setSelectedItem(this.format.getDateFormat());
		timeFormatBox.setSelectedItem(this.format.getTimeFormat());
		dateTimeFormatBox.setSelectedItem(this.format.getDatetimeFormat());
		// Maps the stored separator character back to its combo index; an unrecognised one selects
		// index 0, the semicolon.
		this.separatorBox.setSelectedIndex(this.getSeparatorIndex(this.format.getSeparator()));

		// For each column number j, the first field in this chain whose stored column equals j is
		// selected in slot j - 1. A stored column of 0 matches no j, so fields left at 0 select
		// nothing. If two fields share a column, only the earlier one in the chain is shown.
		for (int j = 1; j <= 11; j++) {
			if (this.format.getIdAxialColumn() == j) {
				this.fieldSlots.get(j - 1).setFieldType(ColumnField.ID_AXIAL);
			} else if (this.format.getIsinColumn() == j) {
				this.fieldSlots.get(j - 1).setFieldType(ColumnField.ISIN);
			} else if (this.format.getMnemoColumn() == j) {
				this.fieldSlots.get(j - 1).setFieldType(ColumnField.MNEMO);
			} else if (this.format.getDateColumn() == j) {
				this.fieldSlots.get(j - 1).setFieldType(ColumnField.DATE);
			} else if (this.format.getTimeColumn() == j) {
				this.fieldSlots.get(j - 1).setFieldType(ColumnField.TIME);
			} else if (this.format.getDatetimeColumn() == j) {
				this.fieldSlots.get(j - 1).setFieldType(ColumnField.DATETIME);
			} else if (this.format.getOpenColumn() == j) {
				this.fieldSlots.get(j - 1).setFieldType(ColumnField.OPEN);
			} else if (this.format.getHighColumn() == j) {
				this.fieldSlots.get(j - 1).setFieldType(ColumnField.HIGH);
			} else if (this.format.getLowColumn() == j) {
				this.fieldSlots.get(j - 1).setFieldType(ColumnField.LOW);
			} else if (this.format.getCloseColumn() == j) {
				this.fieldSlots.get(j - 1).setFieldType(ColumnField.CLOSE);
			} else if (this.format.getVolumeColumn() == j) {
				this.fieldSlots.get(j - 1).setFieldType(ColumnField.VOLUME);
			}
		}
	}

	/**
	 * Returns true only when every check passes; each failure shows an error dialog and returns
	 * false with format partly filled.
	 */
	private boolean validateInput() {
		if (! this.editMode) {
			// In create mode a fresh QuoteFormat is built on every OK press, so values from an
			// earlier rejected attempt never carry over.
			this.format = new QuoteFormat();
		}
		if (! this.editMode) {
			if (this.nameField.getText().trim().isEmpty()) {
				JOptionPane.showMessageDialog(this.frame, Messages.getLocalizedString("mes.saisierror"),
						Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			CourseFormatDao dao = new CourseFormatDao();
			// A non-null result means the trimmed name is already taken.
			QuoteFormat ese = dao.findFormat(this.nameField.getText().trim());
			if (ese != null) {
				JOptionPane.showMessageDialog(this.frame, Messages.getLocalizedString("mes.nameused"),
						Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			this.format.setFormatName(this.nameField.getText().trim());
		}
		// Passes if either the date pattern or the date-time pattern is usable. For example, date
		// "" with date-time "yyyy-MM-dd HH:mm:ss" passes. The time pattern is not checked.
		if (! this.isValidDateFormat((String)this.dateFormatBox.getSelectedItem()) &&
			! this.isValidDateTimeFormat((String)this.dateTimeFormatBox.getSelectedItem())    
		) {
			JOptionPane.showMessageDialog(this.frame, Messages.getLocalizedString("mes.wrongdateformat"),
					Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		this.format.setDateFormat((String)this.dateFormatBox.getSelectedItem());
		this.format.setTimeFormat((String)this.timeFormatBox.getSelectedItem());
		this.format.setDatetimeFormat((String)this.dateTimeFormatBox.getSelectedItem());

		// A loaded format still holds its old column numbers; zeroing them first stops a column
		// the user has cleared from keeping its stale value. The first line is also reset to 0,
		// but only in edit mode.
		if (this.editMode) {
			this.format.setFirstLine(0);
			this.format.setIdAxialColumn(0);
			this.format.setIsinColumn(0);
			this.format.setMnemoColumn(0);
			this.format.setDateColumn(0);
			this.format.setTimeColumn(0);
			this.format.setDatetimeColumn(0);
			this.format.setOpenColumn(0);
			this.format.setHighColumn(0);
			this.format.setLowColumn(0);
			this.format.setCloseColumn(0);
			this.format.setVolumeColumn(0);
		}
		// DATE and DATETIME share one counter, so together they must total exactly one.
		int nbrDate = 0, nbrO = 0, nbrH = 0, nbrL = 0, nbrC = 0;
		for (ColumnPanel slot : this.fieldSlots) {
			ColumnField field = slot.getFieldType();
			// Slots are read from column 1 to 10. If a field is chosen twice, the higher column's
			// setter call wins. The counters expose duplicates only for date, open, high, low and
			// close.
			if (field != null) { 
				switch (field) {
					case ID_AXIAL: this.format.setIdAxialColumn(slot.getColumnNumber());
						break;
					case ISIN: this.format.setIsinColumn(slot.getColumnNumber());
						break;
					case MNEMO: this.format.setMnemoColumn(slot.getColumnNumber());
						break;
					case DATE: nbrDate++;
						this.format.setDateColumn(slot.getColumnNumber());
						break;
					case TIME: this.format.setTimeColumn(slot.getColumnNumber());
						break;
					case DATETIME: nbrDate++;
						this.format.setDatetimeColumn(slot.getColumnNumber());
						break;
					case OPEN: nbrO++;
						this.format.setOpenColumn(slot.getColumnNumber());
						break;
					case HIGH: nbrH++;
						this.format.setHighColumn(slot.getColumnNumber());
						break;
					case LOW: nbrL++;
						this.format.setLowColumn(slot.getColumnNumber());
						break;
					case CLOSE: nbrC++;
						this.format.setCloseColumn(slot.getColumnNumber());
						break;
					case VOLUME: this.format.setVolumeColumn(slot.getColumnNumber());
						break;
				}
			}
		}
		// For example, DATE in column 1 and DATETIME in column 2 give nbrDate = 2, which is
		// rejected, as is a missing or repeated OPEN, HIGH, LOW or CLOSE.
		if ((nbrDate == 1) && (nbrO == 1) && (nbrH == 1) && (nbrL == 1) && (nbrC == 1)) {
			
			// Beyond the five required fields, at least one identifier column (ID_AXIAL, ISIN or
			// MNEMO) must be assigned.
			if ((this.format.getIdAxialColumn() == 0) &&
				(this.format.getIsinColumn() == 0) &&
				(this.format.getMnemoColumn() == 0)
			) {
				JOptionPane.showMessageDialog(this.frame, Messages.getLocalizedString("mes.wrongfields"),
						Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
				return false;
			}
			// The kind and the separator are written only when validation succeeds.
			this.format.setKind(QuoteFormat.MODE_INTRADAY);
			this.format.setSeparator(getSeparator());
			return true;
			
		} else
			JOptionPane.showMessageDialog(this.frame, Messages.getLocalizedString("mes.wrongfields"),
					Messages.getLocalizedString("word.error"), JOptionPane.ERROR_MESSAGE);
		return false;
	}
	
	/**
	 * A blank pattern fails. Otherwise the SimpleDateFormat constructor throws on an illegal
	 * pattern, and formatting the current date exercises the pattern, so any exception means
	 * invalid.
	 */
	private boolean isValidDateFormat(String format) {
		if (format.trim().isEmpty()) {
			return false;
		}
		Date now = new Date();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.format(now);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Uses the same test as isValidDateFormat: blank fails, and a pattern must construct and
	 * format the current date without throwing.
	 */
	private boolean isValidDateTimeFormat(String format) {
		if (format.trim().isEmpty()) {
			return false;
		}
		Date now = new Date();
		try {
			SimpleDateFormat sdf = new SimpleDateFormat(format);
			sdf.format(now);
			return true;
		} catch (Exception e) {
			return false;
		}
	}


	// =========================
	// ===== INNER CLASSES =====
	// =========================
	
	private static class ColumnPanel extends JPanel {
		/**
		 * The 1-based column number shown as "Nr n" and written into the format's column setters.
		 */
		private int				columnNumber;
		private JComboBox<ColumnField>	typeBox;
		
		public ColumnPanel(int number) {
			this.columnNumber = number;
			JLabel lblNummer = new JLabel("Nr " + columnNumber);
			// The options come from ColumnField.BY_CODE, shown through getLabel. A maximum row
			// count of 16 lets the popup list up to 16 entries without scrolling.
			this.typeBox = new JComboBox<>(ColumnField.BY_CODE);
			typeBox.setRenderer(new ComboItemRenderer<>(ColumnField::getLabel));
			typeBox.setMaximumRowCount(16);
			
			this.setLayout(new MigLayout("ins 0, wrap 2, fillx", "[right]10[right]"));
			this.add(lblNummer);
			this.add(typeBox);
		}

		public ColumnField getFieldType() {
			return (ColumnField)this.typeBox.getSelectedItem();
		}

		public boolean hasFieldType() {
			// True when the selection is past the first entry; index 0 or no selection (-1) gives
			// false.
			return (this.typeBox.getSelectedIndex() > 0);
		}

		public int getColumnNumber() {
			return this.columnNumber;
		}
		public void setFieldType(ColumnField field) {
			this.typeBox.setSelectedItem(field);
		}
	}
	
	/**
	 * Not static, so it can call the enclosing dialog's getHelpText; its owner is the format
	 * dialog's frame, so it is placed relative to that frame.
	 */
	private class SyntaxHelpDialog {
		private DialogFrame	window;
		private JDialog		owner;
		
		public SyntaxHelpDialog(JDialog owner) {
			this.owner = owner;
			this.window = new DialogFrame(Messages.getLocalizedString("word.syntax"), owner);
			
			JPanel centralPanel = new JPanel();
			JTextArea ta = new JTextArea(FileFormatDialog.this.getHelpText());
			// Fixed preferred size of 350 by 200 pixels, so packing sizes the help window around
			// it.
			ta.setPreferredSize(new Dimension(350, 200));
			ta.setFont(FontFactory.getTextFont());
			ta.setWrapStyleWord(false);
			centralPanel.add(ta);
			
			JButton closeButton = Buttons.createButton(Messages.getLocalizedString("verb.close"));
			// Closes only the help window; the format dialog stays open.
			closeButton.addActionListener(new CloseWindowAction(this.window));

			this.window.addCentre(centralPanel);
			this.window.addBas(closeButton);
		}
		
		
		public void show() {
			this.window.setPack();
			WindowPlacement.centerOnComponent(this.owner, this.window);
			this.window.setVisible(true);
		}
	}
	

	// =========================
	// ===== OTHER METHODS =====
	// =========================
	
	public static String[] getFileTypes() {
		// Static, so callers can get the two file type names without building a dialog.
		return new String[] {
			"Text",
			"Excel"
	};
}

	private String[] getSeparatorNames() {
		// The order here must match the switch in getSeparator and the returns in
		// getSeparatorIndex, because all three link a separator to its combo index.
		return new String[] {
				Messages.getLocalizedString("word.semicolon"),
				Messages.getLocalizedString("word.comma"),
				Messages.getLocalizedString("word.tab"),
				Messages.getLocalizedString("word.pipe"),
				Messages.getLocalizedString("word.circumflex")};
	}

	private String getSeparator() {
		// Turns the selected index into the separator character; for example index 2 gives a tab.
		// No selection (-1) or any other index falls back to ";".
		switch (this.separatorBox.getSelectedIndex()) {
			case 0:
				return ";";
			case 1:
				return ",";
			case 2:
				return "\t";
			case 3:
				return "|";
			case 4:
				return "^"; }
		return ";";
	}

	/**
	 * The inverse of getSeparator. A null or unknown separator gives 0.
	 */
	private int getSeparatorIndex(String sep) {
		if (";".equals(sep))
			return 0; 
		if (",".equals(sep))
			return 1; 
		if ("\t".equals(sep))
			return 2; 
		if ("|".equals(sep))
			return 3; 
		if ("^".equals(sep))
			return 4; 
		return 0;
	}

	private String[] getDateFormats() {
		// The leading blank entry lets the date pattern be left unset; blank fails
		// isValidDateFormat, and then the date-time pattern must be valid instead.
		return new String[] {
				"", 
				"ddMMyyyy",
				"dd/MM/yyyy",
				"dd-MM-yyyy",
				"ddMMyy",
				"dd/MM/yy",
				"dd-MM-yy",
				"yyyyMMdd",
				"yyyy/MM/dd",
				"yyyy-MM-dd"
		};
	}

	private String[] getTimeFormats() {
		// Time patterns are stored as chosen; validateInput does not test them.
		return new String[] {
				"", 
				"HHmmss",
				"HH:mm:ss"
		};
	}

	private String[] getDateTimeFormats() {
		// Each entry is a date part followed by a time part; the leading blank entry lets the
		// date-time pattern be left unset.
		return new String[] {
				"",
				"ddMMyyyy HHmm",
				"ddMMyyyy HH:mm",
		
				"ddMMyyyy HHmmss",
				"ddMMyyyy HH:mm:s",
		
				"dd/MM/yyyy HHmm",
				"dd/MM/yyyy HH:mm",
		
				"dd/MM/yyyy HHmmss",
				"dd/MM/yyyy HH:mm:ss",
		
				"dd-MM-yyyy HHmm",
				"dd-MM-yyyy HH:mm",
		
				"dd-MM-yyyy HHmmss",
				"dd-MM-yyyy HH:mm:ss",
		
				"yyyy-MM-dd HH:mm:ss"
		};
	}

	private String getHelpText() {
		// A localized heading followed by a fixed table of pattern letters with examples; the tabs
		// line up the columns in the help text area.
		return " " + Messages.getLocalizedString("lib.frmfmtquotes5") + " :\n\n \t\t\tExemple\n d : jour du mois (day of month)\tdd\n M : mois de l'ann\u00e9e (month)\t\tMM \n y : ann\u00e9e (year)\t\tyy or yyyy\n H : heure du jour (hour of day)\tHH\n m : minute\t\t\tmm";
	}
}
