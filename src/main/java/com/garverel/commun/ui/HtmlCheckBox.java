/*
 * Shows a check box beside a read-only HTML text pane, so the label can carry markup and links
 * while the text still acts as part of the box. The pane's mouse listener retargets hover, press
 * and release events to the check box through the widened processMouseEvent, and a click toggles
 * the shared button model. setText wraps the markup in a full HTML page and then copies the check
 * box font and colour onto it.
 */
package com.garverel.commun.ui;

import java.awt.Color;
import java.awt.Font;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.ButtonModel;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JTextPane;
import javax.swing.event.HyperlinkListener;
import javax.swing.text.MutableAttributeSet;
import javax.swing.text.StyleConstants;
import javax.swing.text.StyledDocument;
import javax.swing.text.html.HTMLDocument;

import net.miginfocom.swing.MigLayout;

public class HtmlCheckBox extends JComponent {
	/**
	 * JCheckBox with mouse events exposed
	 */
	private static class PublicMouseCheckBox extends JCheckBox {
		/**
		 * Widened from protected to public so the text pane's listener can push events into this
		 * box.
		 */
		@Override
		public void processMouseEvent(MouseEvent e) {
			super.processMouseEvent(e);
		}
	}
	
	private PublicMouseCheckBox checkBox = new PublicMouseCheckBox();
	private JTextPane textPane = new JTextPane();
	private String text;
	 
	/**
	 * Constructor
	 */
	public HtmlCheckBox() {
		setOpaque(false);
		checkBox.setOpaque(false);
		
		
		textPane.setContentType("text/html");
		textPane.setOpaque(false);
		textPane.setDocument(new HTMLDocument());
		textPane.setEditable(false);
		textPane.setBorder(null);
		textPane.setHighlighter(null);
		textPane.addMouseListener(new MouseAdapter() {
			@Override
			public void mouseEntered(MouseEvent e) {
				// Retargeting the event lets the box show its hover state while the pointer is
				// over the text.
				e.setSource(checkBox);
				checkBox.processMouseEvent(e);
			}
			
			@Override
			public void mouseExited(MouseEvent e) {
				e.setSource(checkBox);
				checkBox.processMouseEvent(e);
			}

			@Override
			public void mouseClicked(MouseEvent e) {
				// A click not already consumed elsewhere flips the selection on the model
				// directly.
				if(!e.isConsumed()) {
					checkBox.getModel().setSelected(!checkBox.getModel().isSelected());
				}
			}
			
			@Override
			public void mousePressed(MouseEvent e) {
				e.setSource(checkBox);
				// Pressed is set on the model before forwarding so the box draws its pressed look;
				// mouseReleased clears it again.
				checkBox.getModel().setPressed(true);
				checkBox.processMouseEvent(e);
			}
			
			@Override
			public void mouseReleased(MouseEvent e) {
				e.setSource(checkBox);
				checkBox.getModel().setPressed(false);
				checkBox.processMouseEvent(e);
			}
		});
		
		// No insets, and the box is top-aligned so it stays beside the first line when the text
		// spans several lines.
		setLayout(new MigLayout("ins 0"));
		add(checkBox, "top");
		add(textPane);
	}
	
	
	private void applyInputStyle() {
		MutableAttributeSet attr = textPane.getInputAttributes();
		
		StyleConstants.setFontSize(attr, checkBox.getFont().getSize());
		StyleConstants.setFontFamily(attr, checkBox.getFont().getFamily());
		StyleConstants.setBold(attr, (checkBox.getFont().getStyle() & Font.BOLD) != 0);
		StyleConstants.setForeground(attr, checkBox.getForeground());
		// With hasalpha true, the int 255 leaves the alpha byte at zero, so the text background is
		// fully transparent.
		StyleConstants.setBackground(attr, new Color(255, true));
		
		StyledDocument doc = textPane.getStyledDocument();
		// The range runs one past the document length to reach the end of the content; false
		// merges these attributes into the existing ones instead of replacing them.
		doc.setCharacterAttributes(0, doc.getLength() + 1, attr, false);
	}
	
	/**
	 * Constructor
	 * @param text text
	 */
	public HtmlCheckBox(String text) {
		this();
		setText(text);
	}
	
	/**
	 * @return text
	 */
	public String getText() {
		return text;
	}
	
	/**
	 * Set text
	 * @param text text
	 */
	public void setText(String text) {
		this.text = text;
		this.textPane.setText("<html>"
				+ "<head><style type=\"text/css\">" 
				+ "a { text-decoration: underline }"
				+ "</style></head>" + "<body>" 
				+ text + "</body></html>");
		applyInputStyle();
	}

	/**
	 * Add hyperlink listener
	 * @param hyperlinkListener
	 */
	public void addHyperlinkListener(HyperlinkListener hyperlinkListener) {
		textPane.addHyperlinkListener(hyperlinkListener);
	}
	
	public void removeHyperlinkListener(HyperlinkListener hyperlinkListener) {
		textPane.removeHyperlinkListener(hyperlinkListener);
	}
	
	public ButtonModel getButtonModel() {
		return checkBox.getModel();
	}
	
	public boolean isSelected() {
		return checkBox.isSelected();
	}
}
