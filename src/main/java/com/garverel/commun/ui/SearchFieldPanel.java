/*
 * Lays out a borderless text field between an options icon and a clear icon, inside a panel
 * painted with the text-field background and border so the whole panel reads as one search box.
 * Typed text is kept in userText, separate from the field's own text, because the field shows the
 * hint in an inactive colour when there is no user text. Key releases update userText and the
 * clear icon and call onFilterChanged(true) for ordinary keys, Enter calls applyFilter, and
 * clearing or emptying the field calls reset. Subclasses supply the behaviour by overriding
 * onFilterChanged, reset, onArrowDown and isRelatedComponent.
 */
package com.garverel.commun.ui;

import com.garverel.axialfinance.commons.icons.CircleCloseIcon;
import com.garverel.axialfinance.commons.icons.SearchIcon2;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.listeners.ActionFocusListener;
import com.garverel.commun.ui.listener.FocusCallbackListener;
import com.garverel.commun.ui.events.KeyActionListener;

import java.awt.AWTException;
import java.awt.Color;
import java.awt.Component;
import java.awt.Robot;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.util.function.Predicate;

import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JTextField;
import javax.swing.UIManager;
import javax.swing.plaf.basic.BasicPanelUI;

import net.miginfocom.swing.MigLayout;

/**
 * Base class for search field
 * This component uses MigLayout
 */
public class SearchFieldPanel extends JPanel {

	protected JTextField searchField;
	/**
	 * Set only on key release or by the clear icon, never from the hint; null until the first key
	 * release, and hasText treats whitespace-only text as empty.
	 */
	private String userText;
	private String hint;
	private JPopupMenu popupMenu;
	
	protected JLabel optionsLabel = new JLabel(createSearchIcon());
	protected JLabel clearLabel;
	
	/**
	 * Constructor
	 */
	public SearchFieldPanel() {
		optionsLabel.setToolTipText(Messages.getLocalizedString("search.options"));
		optionsLabel.setVisible(false);
		optionsLabel.addMouseListener(new MouseAdapter(){
			@Override
			public void mousePressed(MouseEvent e) {
				// With no menu set, pressing the icon does nothing; the icon stays hidden until
				// setPopupMenu receives a menu.
				if (popupMenu != null) {
					popupMenu.show(optionsLabel, optionsLabel.getX(), optionsLabel.getY() + optionsLabel.getHeight());
				}
			}
		});
		
		clearLabel = new JLabel(createClearIcon(false));
		clearLabel.setVisible(false);
		clearLabel.addMouseListener(new MouseAdapter(){
			@Override
			public void mouseClicked(MouseEvent e) {
				// reset runs only when there was text to clear, but the icon is hidden either way.
				if(hasText()) {
					userText = "";
					searchField.setText("");
					searchField.requestFocus();
					reset();
				}
				clearLabel.setVisible(false);
			}
			@Override
			public void mouseEntered(MouseEvent e) {
				clearLabel.setIcon(createClearIcon(true));
			}
			@Override
			public void mouseExited(MouseEvent e) {
				clearLabel.setIcon(createClearIcon(false));
			}
		});
		
		searchField = new JTextField(10);
		searchField.setBorder(BorderFactory.createEmptyBorder(0, 0, 0, 0));
		searchField.setOpaque(false);
		searchField.addKeyListener(new KeyAdapter() {
			@Override
			public void keyReleased(KeyEvent e) {
				userText = searchField.getText();
				if(hasText() && !clearLabel.isVisible()) {
					clearLabel.setVisible(true);
				} else if(!hasText() && clearLabel.isVisible()) {
					clearLabel.setVisible(false);
				}
				
				// Arrows, function keys, modifiers, Enter, Escape and Tab are not edits: typing
				// "a" calls onFilterChanged(true), while releasing Shift does not.
				boolean b = e.isActionKey() ||
						e.getKeyCode() == KeyEvent.VK_ENTER ||
						e.getKeyCode() == KeyEvent.VK_ESCAPE ||
						e.getKeyCode() == KeyEvent.VK_CONTROL ||
						e.getKeyCode() == KeyEvent.VK_SHIFT ||
						e.getKeyCode() == KeyEvent.VK_ALT ||
						e.getKeyCode() == KeyEvent.VK_ALT_GRAPH ||
						e.getKeyCode() == KeyEvent.VK_TAB;
				if (!b && hasText()) {
					onFilterChanged(true);
				}
				
				// Deleting the last character calls reset instead of filtering.
				if(!hasText()) {
					reset();
				}
			}
		});
		searchField.addKeyListener(new KeyActionListener(e -> {
			searchField.setForeground(UIManager.getColor("textText"));
		}));
		searchField.addKeyListener(new KeyActionListener(KeyEvent.VK_DOWN, e -> {
			onArrowDown();
			e.consume();
		}));
		searchField.addKeyListener(new KeyActionListener(KeyEvent.VK_ESCAPE, e -> {
			reset();
		}));
		searchField.addKeyListener(new KeyActionListener(KeyEvent.VK_ENTER, e -> {
			try {
				// Moves the pointer 30 px right and 10 px below the field's top-left corner on
				// screen; if no Robot can be created the exception is ignored and the filter still
				// runs.
				Robot myRobot = new Robot();
				myRobot.mouseMove((int) searchField.getLocationOnScreen().getX() + 30,
						(int) searchField.getLocationOnScreen().getY() + 10);
			} catch (AWTException e1) {
			}
			applyFilter();
		}));
		
		searchField.addFocusListener(new FocusCallbackListener(e -> {
			// An empty field has the hint removed, otherwise all user text is selected; either way
			// the regular colour replaces the hint's inactive colour.
			if(!hasText()) {
				searchField.setText("");
			} else {
				searchField.setSelectionStart(0);
				searchField.setSelectionEnd(searchField.getText().length());
			}
			searchField.setForeground(UIManager.getColor("textText"));
		}));
		searchField.addFocusListener(new ActionFocusListener(e -> {
			if(!hasText()) {
				showHint();
			}
		}));
		searchField.addFocusListener(new ActionFocusListener(e -> {
			// With the default isRelatedComponent accepting every component, only a null opposite
			// component leads to reset here.
			if (e.getOppositeComponent() == null || !isRelatedComponent(e.getOppositeComponent())) {
				reset();	
			}
		}));		
		
		setLayout(new MigLayout("fill"));
		add(optionsLabel, "dock west, gapleft 3px, gapright 3px");
		// One pixel taller than a default text field's preferred height.
		add(searchField, "grow, height " + (new JTextField().getPreferredSize().getHeight() + 1));
		add(clearLabel, "dock east, gapleft 3px, gapright 3px, gaptop 1px");
		
		setOpaque(true);
		// The basic panel UI with text-field colours and border makes the panel look like the text
		// box; updateUI reapplies the background and border after a look-and-feel change.
		setUI(new BasicPanelUI());
		setBackground(UIManager.getColor("TextField.background"));
		setBorder(UIManager.getBorder("TextField.border"));
		
		// The visible border belongs to the panel, so the panel repaints when the inner field's
		// focus changes.
		searchField.addFocusListener(new FocusCallbackListener(e -> this.repaint()));
		searchField.addFocusListener(new ActionFocusListener(e -> this.repaint()));
		
		// Stores a predicate reporting whether the inner field has focus, so code reading this
		// property can treat the panel as focused while the field is.
		putClientProperty("JComponent.focusOwner", (Predicate<JComponent>) c -> searchField.hasFocus());
		
		showHint();
	}

	/**
	 * @param popupMenu
	 */
	public void setPopupMenu(JPopupMenu popupMenu) {
		if(popupMenu!=null) {
			// A non-focusable menu does not take keyboard focus when shown; passing null leaves
			// the options icon as it was.
			popupMenu.setFocusable(false);
			optionsLabel.setVisible(true);
		}
		this.popupMenu = popupMenu;
	}
	
	/**
	 * @return
	 */
	public String getHint() {
		return hint;
	}

	/**
	 * @return
	 */
	public JTextField getSearchField() {
		return searchField;
	}

	/**
	 * @param hint
	 */
	public void setHint(String hint) {
		this.hint = hint;
		// Only an empty field gets the hint here, and unlike showHint the colour is left
		// unchanged.
		if (searchField.getText() == null || searchField.getText().isEmpty()) {
			searchField.setText(hint);
		}
	}

	/**
	 * display hint
	 */
	private void showHint() {
		searchField.setForeground(UIManager.getColor("textInactiveText"));
		searchField.setText(hint);
	}

	/**
	 * @return
	 */
	public String getText() {
		return userText != null ? userText.trim() : null;
	}

	/**
	 * @return
	 */
	public boolean hasText() {
		return userText != null && userText.trim().length() != 0;
	}

	/**
	 * Applies the filter immediately
	 */
	public void applyFilter() {
		onFilterChanged(false);
	}

	/**
	 * @param refilterLater
	 */
	public void onFilterChanged(boolean refilterLater) {
	}

	/**
	 * Called when the search is cleared or cancelled; does nothing by default
	 */
	public void reset() {
	}

	/**
	 * Called when the down arrow key is pressed in the field; does nothing by default
	 */
	protected void onArrowDown() {
	}

	/**
	 * @param component
	 */
	protected boolean isRelatedComponent(Component component) {
		return true;	
	}
	
	@Override
	public void updateUI() {
		super.updateUI();
		
		setBackground(UIManager.getColor("TextField.background"));
		setBorder(UIManager.getBorder("TextField.border"));
	}

	
	/**
	 * @return
	 */
	protected Icon createSearchIcon() {
		Color C = new JTextField().getForeground();
		// Alpha 192 out of 255 fades the current text-field foreground slightly; the hovered clear
		// icon below stays fully opaque.
		Color c = new Color(C.getRed(),C.getGreen(),C.getBlue(),192);
		return new SearchIcon2(16,16,c,true);
	}

	/**
	 * @param hover
	 * @return
	 */
	protected Icon createClearIcon(boolean hover) {
		Color clearIconFillColor = new JTextField().getForeground();
		if(!hover) {
			clearIconFillColor = new Color(clearIconFillColor.getRed(),clearIconFillColor.getGreen(),clearIconFillColor.getBlue(),192);
		}
		return new CircleCloseIcon(16, 16,clearIconFillColor, hover);
	}
}
