/*
 * A read-only HTML text pane for showing messages. A style sheet sets the margins, colours and
 * relative sizes of the body, headings and lists. A right-click popup copies the pane's text to
 * the system clipboard, and activated links open in the desktop browser. Painting asks for LCD
 * text antialiasing before the normal paint.
 */
package com.garverel.update.ui;

import java.awt.Desktop;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.datatransfer.StringSelection;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JMenuItem;
import javax.swing.JPopupMenu;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkEvent;
import javax.swing.text.html.HTMLEditorKit;

@SuppressWarnings("serial")
public class MessageArea extends JTextPane {
    public MessageArea() {

    	// Read-only
    	setEditable(false);
    
    	// Focusable
		setFocusable(true);
		
		// HTML rendering
		HTMLEditorKit editorKit = new HTMLEditorKit();
		editorKit.getStyleSheet().setBaseFontSize(getFont().getSize() - 1);
		editorKit.getStyleSheet().setBaseFontSize(7);
		// The percentage font sizes in this rule and the heading rules below scale from the base
		// font size set on the style sheet.
		editorKit.getStyleSheet().addRule("body { margin: 5px 10px; font-family: Dialog; font-size: 100% }");
		editorKit.getStyleSheet().addRule("h1 { margin-top: 0; color: #083973; font-size: 125% }");
		editorKit.getStyleSheet().addRule("h2 { margin-top: 0; color: #083973; font-size: 115% }");
		editorKit.getStyleSheet().addRule("h3 { margin-top: 0; color: #000000; font-size: 105%; margin-left: 5px }");
		editorKit.getStyleSheet().addRule("h4 { margin-top: 0; color: #083973; font-size: 100% }");
		editorKit.getStyleSheet().addRule("h5 { margin-top: 0; color: #083973; font-size: 100% }");
		editorKit.getStyleSheet().addRule("ol { margin-left: 15px; margin-top: 0 }");
		editorKit.getStyleSheet().addRule("ul { margin-left: 15px; margin-top: 0 }");
		editorKit.getStyleSheet().addRule("ul li li { list-style-type: disc }");
		setEditorKit(editorKit);
		
		// Clic-droit pour TextPane
		addMouseListener(new MouseAdapter() {
			@Override
			public void mouseReleased(MouseEvent event) {
				if (event.isPopupTrigger()) {

					// Création du popup-menu
					JPopupMenu menu = new JPopupMenu();

					// Action "Copier"
					JMenuItem copier = new JMenuItem("Copier");
					// With an HTML editor kit, getText returns the document's HTML source, so
					// Copier puts markup on the clipboard and not only the visible text.
					copier.addActionListener(e -> Toolkit.getDefaultToolkit().getSystemClipboard().
							setContents(new StringSelection(getText()), null)
					);
					menu.add(copier);

					// Affichage du popup-menu
					menu.show(MessageArea.this, (int) event.getPoint().getX(), (int) event.getPoint().getY());
				}
			}

			@Override
			public void mousePressed(MouseEvent event) {
				// The popup trigger comes with the press on some platforms and with the release on
				// others, so both events go through the same isPopupTrigger check.
				mouseReleased(event);
			}
		});

		// Ouverture des liens dans le navigateur
		addHyperlinkListener(event -> {
			if (event.getEventType() == HyperlinkEvent.EventType.ACTIVATED) {
				try {
					// Any failure here is printed rather than rethrown: no desktop support, no
					// browser, or a URL that is not a valid URI. The pane keeps working either
					// way.
					Desktop.getDesktop().browse(event.getURL().toURI());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
    }



	// --------------------------------
    // Antialiasing cleartype
    // --------------------------------
	@Override
	protected void paintComponent(Graphics g) {
    	final Graphics2D g2 = (Graphics2D)g;
        // If setting the LCD hint throws, general antialiasing is set instead. Either hint is set
        // before super paints, so it applies to this paint.
        try {
        	// Antialiasing natif cleartype
            g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_LCD_HRGB);
        }
        catch (Throwable e) {
        	// Antialiasing classique
            g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        }
		super.paintComponent(g);
    }
}
