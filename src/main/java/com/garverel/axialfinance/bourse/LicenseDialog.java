/*
 * Builds a resizable 800 by 600 frame centred on the given parent, showing the classpath page
 * license_fr.html in a read-only HTML pane with a close button.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.Container;
import java.io.IOException;

import javax.swing.JButton;
import javax.swing.JEditorPane;
import javax.swing.JScrollPane;
import javax.swing.text.html.HTMLEditorKit;
import javax.swing.text.html.StyleSheet;

public class LicenseDialog extends PanelFrame {

	public LicenseDialog(Container parent, String path) {
		super(path);
		
		Icons.applyDefaultIcons(this);
		JEditorPane licencePane = new JEditorPane();
		licencePane.setEditable(false);
		licencePane.setContentType("text/html");
		HTMLEditorKit kit = (HTMLEditorKit)licencePane.getEditorKit();
		// The rules go on the kit's style sheet before setPage, so they apply to the loaded page;
		// HTMLEditorKit shares its default style sheet between instances, so other HTML panes
		// using that kit see them too.
		StyleSheet style = kit.getStyleSheet();
		style.addRule("body { margin: 5px 5px; font-family: Arial; font-size: 100%; text-align: justify; }");
		style.addRule("h1 { margin-top: 0; color: #083973; font-size: 125% }");
		style.addRule("h2 { padding-top: 10px; color: #083973; font-size: 115% }");
		style.addRule("ol { margin-left: 15px }");
		style.addRule("ul { margin-left: 15px }");	
		
		try {
			// If the resource is missing, getResource returns null and setPage throws IOException,
			// so only a stack trace is printed and the pane stays empty.
			licencePane.setPage(this.getClass().getClassLoader().getResource("license_fr.html"));
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		
	    final JButton boutonFermer = Buttons.createButtonWithTooltip(Messages.getLocalizedString("verb.close"),
																	Messages.getLocalizedString("mes.closewin"));
		boutonFermer.addActionListener(new CloseWindowAction(this));
		
	    addCentre(new JScrollPane(licencePane));
	    addBas(boutonFermer); 
	    
	    setSize(800,600);		
		setResizable(true);
		WindowPlacement.centerOnComponent(parent, this);
	}

}
