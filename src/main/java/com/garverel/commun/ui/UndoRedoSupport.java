/*
 * Adds undo and redo key bindings to a text component. install attaches a new UndoManager to the
 * document present at that moment, then binds the platform menu shortcut with Z to undo, and both
 * menu shortcut with Shift+Z and menu shortcut with Y to redo. Both actions share that one
 * manager.
 */
package com.garverel.commun.ui;

import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.AbstractAction;
import javax.swing.ActionMap;
import javax.swing.InputMap;
import javax.swing.JComponent;
import javax.swing.KeyStroke;
import javax.swing.text.JTextComponent;
import javax.swing.undo.UndoManager;

public class UndoRedoSupport
{
    private static final String UNDO_ACTION = "Undo";
    private static final String REDO_ACTION = "Redo";

    public static void install(JTextComponent textComponent)
    {
        UndoManager undoManager = new UndoManager();
        // Keeps up to 10000 edits before the oldest are discarded.
        undoManager.setLimit(10000);
        textComponent.getDocument().addUndoableEditListener(undoManager);

        InputMap inputMap = textComponent.getInputMap(JComponent.WHEN_FOCUSED);
        // getMenuShortcutKeyMask gives the platform's menu modifier, so the same binding code
        // serves each platform.
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), UNDO_ACTION);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Z, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask() | InputEvent.SHIFT_MASK), REDO_ACTION);
        inputMap.put(KeyStroke.getKeyStroke(KeyEvent.VK_Y, Toolkit.getDefaultToolkit().getMenuShortcutKeyMask()), REDO_ACTION);

        ActionMap actionMap = textComponent.getActionMap();
        actionMap.put(UNDO_ACTION, new UndoRedoAction(undoManager, true));
        actionMap.put(REDO_ACTION, new UndoRedoAction(undoManager, false));
    }

    private static class UndoRedoAction extends AbstractAction 
    {
        private UndoManager undoManager;
        private boolean isUndo;

        public UndoRedoAction(UndoManager undoManager, boolean isUndo) 
        {
            this.undoManager = undoManager;
            this.isUndo = isUndo;
        }

        @Override
        public void actionPerformed(ActionEvent e) 
        {
            try
            {
                // The canUndo and canRedo checks make a key press with nothing to undo or redo do
                // nothing.
                if (isUndo && undoManager.canUndo())
                {
                    undoManager.undo();
                }
                else if (!isUndo && undoManager.canRedo())
                {
                    undoManager.redo();
                }
            }
            catch (RuntimeException ex)
            {
                // An undo or redo failure is printed, and the key press is not propagated as an
                // exception.
                ex.printStackTrace();
            }
        }
    }
}
