/*
 * Shows a stock's analysis in a non-modal dialog that holds a read-only text pane whose vertical
 * scroll bar is always shown. loadStock remembers the stock, reads its analysis through
 * DbdAnalysisDao, builds an empty Analysis bound to the stock when none is stored, and passes the
 * result to setAnalysis. While open, the viewer listens to AnalysesNotifier, so an
 * "analyses.updated" action reloads the remembered stock. close must be called to unregister and
 * dispose of the dialog. createStyles registers named text styles on a document.
 */
package com.garverel.axialfinance.panels;

import com.garverel.axialfinance.bourse.Analysis;
import com.garverel.axialfinance.bourse.AnalysesNotifier;
import com.garverel.axialfinance.persistence.DbdAnalysisDao;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.graphiques.commons.GraphColorPalette;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Color;
import java.awt.Container;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.text.DateFormat;
import java.text.SimpleDateFormat;

import javax.swing.JFrame;
import javax.swing.JScrollPane;
import javax.swing.JTextPane;
import javax.swing.UIManager;
import javax.swing.text.Style;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyleContext;
import javax.swing.text.StyledDocument;

public class AnalysisViewer implements ActionListener {
		
	protected DialogFrame dialog;
	protected JTextPane textPane;
	
	protected Stock stock;
	
	private Color titleColor = new Color(117, 160 , 10);
	/**
	 * Both colours are read once, at construction, so later palette or look-and-feel changes do
	 * not reach the styles that use these fields.
	 */
	private Color positiveColor = GraphColorPalette.getAdaptiveTextColor();
	private Color foregroundColor = UIManager.getColor("Table.foreground");

	protected DateFormat dateFormat = new SimpleDateFormat("dd MMM yyyy");
	
	public AnalysisViewer() {
		dialog = new DialogFrame();
		dialog.setModal(false);
		dialog.setSize(500, 400);
		
		textPane = new JTextPane();
		textPane.setEditable(false);
		
		JScrollPane scroller = new JScrollPane(textPane);
		scroller.setVerticalScrollBarPolicy(JScrollPane.VERTICAL_SCROLLBAR_ALWAYS);
		
		Container contentPane = dialog.getContentPane();
		contentPane.setLayout(new GridLayout(1, 1));
		contentPane.add(scroller);

		// Registers for "analyses.updated" so the shown stock reloads itself; close
		// unregisters.
		AnalysesNotifier.getInstance().addListener(this);
	}
	
	public void show() {
		dialog.setVisible(true);
	}
	
	public void moveTo(int x, int y) {
		WindowPlacement.centerOnScreenWithOffset(dialog, x, y);
	}
	
	public void showCentered(JFrame parentFrame) {
		dialog.setPack();
		// Centres the packed dialog over the parent: a parent at x 100 that is 800 wide, with a
		// 500-wide dialog, gives x = 100 + (800 - 500) / 2 = 250.
		int x = parentFrame.getX() + (parentFrame.getWidth() - dialog.getWidth()) / 2;
		int y = parentFrame.getY() + (parentFrame.getHeight() - dialog.getHeight()) / 2;
		dialog.setLocation(x, y);
		dialog.setResizable(false);
		dialog.setVisible(true);
	}
	
	public void close() {
		// Unregistering before disposing stops the notifier from keeping and reloading a closed
		// viewer.
		AnalysesNotifier.getInstance().removeListener(this);
		dialog.dispose();
	}
	
	public boolean isShown() {
		return dialog.isVisible();
	}
	
	@Override
    public void actionPerformed(ActionEvent e) {
        String command = e.getActionCommand();
        // Other commands are ignored, and so is any update that arrives before a stock has been
        // loaded.
        if (stock != null && "analyses.updated".equals(command)) {
        	loadStock(stock);
        }
    }

	public void setAnalysis(Analysis analysis) {
		
	}
	
	public void loadStock(Stock s) {
		stock = s;
		DbdAnalysisDao analysisDao = new DbdAnalysisDao();
		Analysis analysis = analysisDao.loadAnalysis(s, 2);
		// With this fallback, setAnalysis is never handed null.
		if (analysis == null) {
			analysis = new Analysis();
			analysis.setStock(s);
		}
		setAnalysis(analysis);
	}
	
	/**
	 * Every style but "regular" derives from "regular", which derives from the default style, so
	 * attributes set on those bases reach every style; callers pick a style by these names when
	 * inserting text.
	 */
	protected void createStyles(StyledDocument doc) {
    	// default style
        Style def = StyleContext.getDefaultStyleContext().getStyle(StyleContext.DEFAULT_STYLE);
        
        // base style
    	Style regular = doc.addStyle("regular", def);
    	StyleConstants.setFontFamily(def, "SansSerif");

    	Style s = doc.addStyle("italic", regular);
    	StyleConstants.setItalic(s, true);

    	// paragraph title
    	s = doc.addStyle("titre.para", regular);
    	StyleConstants.setBold(s, true);
    	StyleConstants.setForeground(s, titleColor);

    	// sub-paragraph title
    	s = doc.addStyle("titre.regular", regular);
    	StyleConstants.setBold(s, true);
    	// Unlike op.neutral, this colour is looked up each time createStyles runs rather than
    	// taken from the field captured at construction.
    	StyleConstants.setForeground(s, UIManager.getColor("Table.foreground"));

    	// operation style
    	s = doc.addStyle("op.negative", regular);
    	StyleConstants.setBold(s, true);
    	StyleConstants.setForeground(s, GraphColorPalette.getDangerColor());

    	s = doc.addStyle("op.positive", regular);
    	StyleConstants.setBold(s, true);
    	StyleConstants.setForeground(s, positiveColor);

    	s = doc.addStyle("op.neutral", regular);
    	StyleConstants.setBold(s, true);
    	StyleConstants.setForeground(s, foregroundColor);
    }
}
