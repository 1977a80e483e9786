/*
 * Shows a small borderless window where the user types a new count for a duration, next to a label
 * naming its unit. The field starts with the count from the chart settings' duration, and Enter
 * triggers actionPerformed. A positive value is written into the duration, the handler gets an
 * event whose source is that duration, and the window closes. Any other value puts the duration's
 * current count back in the field. The popup appears only once show() is called, and it closes
 * when it loses focus.
 */
package com.garverel.axialfinance.graphiques.chart;

import com.garverel.axialfinance.commons.Duration;
import com.garverel.axialfinance.commons.NumberParser;
import com.garverel.axialfinance.commons.display.PriceFormats;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.FocusLostListener;

import java.awt.Color;
import java.awt.Container;
import java.awt.Point;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Calendar;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.JWindow;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class DurationInputPopup implements ActionListener {

	private BaseChartPanel cg;
	private JWindow nw;
	private Duration duree;
	private ActionListener handler;
	
	public DurationInputPopup(BaseChartPanel cg, Duration duree, ActionListener handler) {
		this.cg = cg;
		this.duree = duree;
		this.handler = handler;
		
		// The owner is a new Window parented on the nearest Window above the chart area, or on
		// null when there is none.
		Window owner = new Window(findOwnerWindow(cg.getChartArea()));
		nw = new JWindow(owner);
		JPanel content = (JPanel)nw.getContentPane();
		content.setBorder(new LineBorder(Color.lightGray));
		content.setLayout(new MigLayout("wrap 2, ins 5"));
		JTextField resField = new JTextField(5);
		resField.setHorizontalAlignment(JTextField.CENTER);
		resField.setText(PriceFormats.getInteger().format(cg.getSettings().getDuration().getCount()));
		resField.selectAll();
		resField.addActionListener(this);
		content.add(new JLabel(unitLabel(duree)));
		content.add(resField, "gapleft 10");
		// Losing focus disposes the window without calling the handler, so clicking elsewhere
		// cancels the edit.
		nw.addWindowFocusListener(new FocusLostListener(e -> nw.dispose()));
	}

	public void show() {
		// abscisse du composant du panneau graphique, ordonnee de la zone du graphique
		Point p = cg.getChartArea().getLocationOnScreen();
		// The x position comes from the main component and the y position from the chart area.
		p.setLocation((int)cg.getGraphPanel().getView().getMainComponent().getLocationOnScreen().getX(), p.getY());
		nw.pack();
		nw.setLocation(p);
		nw.setVisible(true);
		nw.transferFocus();
	}

	@Override
	public void actionPerformed(ActionEvent e) {
		int res = NumberParser.parseInt(((JTextField)e.getSource()).getText());
		if(res>0) {
			duree.setCount(res);
			handler.actionPerformed(new ActionEvent(duree, 0, "duree"));
			nw.dispose();
		}else{
			((JTextField)e.getSource()).setText(PriceFormats.getInteger().format(duree.getCount()));
		}
	}
	
	/**
	 * Walks up the parent chain and returns the first Window it finds, or null when the component
	 * has no window ancestor.
	 */
	private Window findOwnerWindow(JComponent jc) {
		Container c =  jc.getParent();
		while(c!=null) {
			if(c instanceof Window) {
				return (Window)c;
			}
			c = c.getParent();
		}
		return null;
	}
	
	/**
	 * Any unit other than these four is labelled "?".
	 */
	private String unitLabel(Duration duree) {
		String u = "?";
		switch(duree.getUnit()) {
		case Calendar.DAY_OF_YEAR:u = Messages.getLocalizedString("word.days"); break;
		case Calendar.WEEK_OF_YEAR:u = Messages.getLocalizedString("word.weeks"); break;
		case Calendar.MONTH:u = Messages.getLocalizedString("word.months"); break;
		case Duration.BARS_UNIT:u = Messages.getLocalizedString("word.bars"); break;
		}
		return u;
	}
}
