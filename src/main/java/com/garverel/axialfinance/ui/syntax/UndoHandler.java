/*
 * Keeps up to 1000 document edits in an UndoManager and registers two Z-key listeners on the
 * component, one undoing and one redoing. Edits whose presentation name matches the
 * look-and-feel's style-change text are skipped, so style-only changes never enter the history.
 */
package com.garverel.axialfinance.ui.syntax;

import java.awt.event.KeyEvent;

import javax.swing.UIManager;
import javax.swing.event.UndoableEditEvent;
import javax.swing.event.UndoableEditListener;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;
import javax.swing.undo.UndoableEdit;

import com.garverel.commun.ui.events.KeyActionListener;

public class UndoHandler implements UndoableEditListener 
{

	private UndoManager undoManager = new UndoManager();
	
	public UndoHandler(JTextComponent textComp) {
		undoManager.setLimit(1000);
		textComp.addKeyListener(new KeyActionListener(2, KeyEvent.VK_Z, e -> {
		    // The canUndo and canRedo checks keep undo and redo from throwing once the history has
		    // nothing left.
		    if (undoManager.canUndo()) {
		        undoManager.undo();
		    }
		}));
		textComp.addKeyListener(new KeyActionListener(3, KeyEvent.VK_Z, e -> {
	        if (undoManager.canRedo()) {
	                undoManager.redo();
	            }
	    }));
	}
	
    @Override
    public void undoableEditHappened(UndoableEditEvent e) {
    	UndoableEdit edit = e.getEdit();
        if (edit.getPresentationName().equals(UIManager.getString("AbstractDocument.styleChangeText"))) {
            return;
        }
        undoManager.addEdit(edit);
    }
	
}
