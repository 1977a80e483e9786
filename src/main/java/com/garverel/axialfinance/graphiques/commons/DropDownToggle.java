/*
 * A toggle button, shown with a combo-box triangle icon, that opens its popup menu just below
 * itself on mouse press. Two flags are shared between the button's mouse listener and the menu
 * listener. hovered keeps the button selected when the menu closes while the pointer is over it.
 * skipNextPress is set when the menu is cancelled under the pointer, so the press that cancelled
 * it does not reopen it at once.
 */
package com.garverel.axialfinance.graphiques.commons;

import com.garverel.commun.ui.lookandfeel.ComboBoxIcon;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.Icon;
import javax.swing.JPopupMenu;
import javax.swing.JToggleButton;
import javax.swing.SwingConstants;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

/**
 * Bouton avec triangle pour sous-menus
 */
public class DropDownToggle extends JToggleButton {
	
	private JPopupMenu popupMenu;
	private boolean hovered;
	private boolean skipNextPress;
	
	public DropDownToggle() {
		this((String)null, null);
	}

	public DropDownToggle(Icon icon, JPopupMenu popupMenu) {
		this((String)null, popupMenu);
		setIcon(icon);
	}

	public DropDownToggle(String label, JPopupMenu popupMenu) {
		// The triangle is the default icon; the Icon constructor replaces it through setIcon.
		super(label, new ComboBoxIcon());
 
		setPopupMenu(popupMenu);
		setFocusable(false);
		setHorizontalTextPosition(SwingConstants.LEADING);

		addMouseListener(new MouseAdapter() {
			@Override
			public void mousePressed(MouseEvent e) {
				// il faut ignorer le premier clic sur le bouton si le menu est déjà ouvert
				if (!skipNextPress) {
					// Needs a popup menu to have been set before the first press.
					DropDownToggle.this.popupMenu.show(DropDownToggle.this, 0, getHeight());
				}
				skipNextPress = false;
			}

			@Override
			public void mouseEntered(MouseEvent e) {
				hovered = true;
			}

			@Override
			public void mouseExited(MouseEvent e) {
				hovered = false;
			}
		});
	}
 
	/**
	 * Every call adds another listener to the given menu; a previously set menu keeps the listener
	 * it was given.
	 */
	public void setPopupMenu(JPopupMenu topPopupMenu) {
		this.popupMenu = topPopupMenu;
		if (topPopupMenu != null) {
			topPopupMenu.addPopupMenuListener(new PopupMenuListener() {
				@Override
				public void popupMenuWillBecomeVisible(PopupMenuEvent event) {}
				
				@Override
				public void popupMenuWillBecomeInvisible(PopupMenuEvent event) {
					// Deselects only when the pointer is outside the button.
					if (!hovered) {
						setSelected(false);
					}
				}

				@Override
				public void popupMenuCanceled(PopupMenuEvent event) {
					if (hovered) {
						skipNextPress = true;
					}
				}
			});
		}
 	}

}
