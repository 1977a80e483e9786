package com.garverel.commun.ui;

import com.garverel.commun.ui.listeners.DoubleClickListener;
import com.garverel.commun.ui.events.KeyActionListener;

import java.awt.AWTEvent;
import java.awt.Component;
import java.awt.Toolkit;
import java.awt.event.AWTEventListener;
import java.awt.event.ActionListener;
import java.awt.event.HierarchyEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.Function;

import javax.swing.ComboBoxEditor;
import javax.swing.JComboBox;
import javax.swing.JTextField;

/**
 * A combo box with by-default non-editable state, which switches to
 * the editable mode on the F2 key press or double-click, and commits
 * the edit when the mouse is pressed outside the editor component
 */
public class EditableComboBox<E> extends JComboBox<E> implements AWTEventListener {

	/**
	 * Constructor
	 * @param itemToText itemToText function used for conversion of the item to its text representation
	 * @param textCommitter text committer function which should apply the edited text value to the item
	 * 
	 * @see #setEditor(ComboBoxEditor)
	 */
	public EditableComboBox(Function<E, String> itemToText, 
			BiConsumer<E, String> textCommitter) {
		ComboBoxEditor editor = getEditor();
		// The default editor is kept and wrapped. The cast assumes its component is a JTextField.
		JTextField editorField = (JTextField) editor.getEditorComponent();
		
		// Set custom combo box editor
		setEditor(new ComboBoxEditor() {
			private E item; 
			
			@Override
			public Component getEditorComponent() {
				return editor.getEditorComponent();
			}

			@Override
			@SuppressWarnings("unchecked")
			public void setItem(Object anObject) {
				item = (E) anObject;
				editorField.setText(itemToText.apply(item));
			}

			@Override
			public Object getItem() {
				String itemText = editorField.getText().trim();
				// The committer runs only when the trimmed text differs from the item's text, so a
				// read with no change causes no commit.
				if (!Objects.equals(itemToText.apply(item), itemText)) {
					textCommitter.accept(item, itemText);
				}
				return item;
			}

			@Override
			public void selectAll() {
				editor.selectAll();
			}

			@Override
			public void addActionListener(ActionListener l) {
				editor.addActionListener(l);
			}

			@Override
			public void removeActionListener(ActionListener l) {
				editor.removeActionListener(l);
			}
		});
		
		// On double click ..
		addMouseListener(new DoubleClickListener(2, e -> {
			// Editing is entered only when there is an item to edit; F2 does not check this.
			if (getModel().getSize() > 0) {
				setEditable(true);
				getEditor().selectAll();
			}
		}));					
		
		// On the F2 key ..
		addKeyListener(new KeyActionListener(KeyEvent.VK_F2, e -> {
			setEditable(true);
			getEditor().getEditorComponent().requestFocus();
			getEditor().selectAll();
		}));
		
		// Add/remove the AWT listener on the AWT hierarchy change
		addHierarchyListener(e -> {
			// The global mouse listener is kept only while displayable, so a disposed combo box
			// does not stay reachable from the Toolkit.
			if ((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) != 0) {
			    if (isDisplayable()) {
				Toolkit.getDefaultToolkit().addAWTEventListener(this, AWTEvent.MOUSE_EVENT_MASK);				
			    } else {
			    	Toolkit.getDefaultToolkit().removeAWTEventListener(this);
			    }
			}
		});
		
		// Make combo box non-editable when the editing is stopped
		getEditor().addActionListener(e -> {
			// Enter, or the synthetic action posted below, ends editing, and Escape does too.
			setEditable(false);
		});
		getEditor().getEditorComponent().addKeyListener(new KeyActionListener(KeyEvent.VK_ESCAPE, e -> {
			setEditable(false);
		}));
		
		
	}
	
	/* (non-Javadoc)
	 * @see java.awt.event.AWTEventListener#eventDispatched(java.awt.AWTEvent)
	 */
	@Override
	public void eventDispatched(AWTEvent event) {
		// Sees mouse presses anywhere in the application; a press outside the editor while editing
		// commits the edit.
		if (isEditable()) {
			if (event instanceof MouseEvent) {
				MouseEvent mouseEvent = (MouseEvent) event;
				if (mouseEvent.getID() == MouseEvent.MOUSE_PRESSED) {
					if (mouseEvent.getComponent() != getEditor().getEditorComponent()) {
						((JTextField) getEditor().getEditorComponent()).postActionEvent();
					}
				}
			}
		}
	}
}
