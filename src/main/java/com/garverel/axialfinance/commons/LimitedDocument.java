/*
 * Caps a Swing document at maxLength characters: each insertion first turns typographic
 * apostrophes into plain ones, then is inserted whole if it fits, or rejected with a beep and a
 * message dialog if it would overflow.
 */
package com.garverel.axialfinance.commons;

import java.awt.Toolkit;

import javax.swing.JOptionPane;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.DefaultStyledDocument;

/**
 * Classe pour limiter le nombre de caractères possibles dans un document.
 */
public class LimitedDocument
extends DefaultStyledDocument
{
    int maxLength;

    public LimitedDocument (int maxLength)
    {
        this.maxLength = maxLength;
    }
    
    @Override
    public void insertString (int offset, String s, AttributeSet attributeSet)
    throws BadLocationException
    {
    	String retour = "";
    	String s1 = "'";
    	String s2 = "";
    	for(int i = 0; i < s.length(); i++){
    		s2 = s.substring(i, i + 1);
    		// l'apostrophe typographique (U+2019) est remplacée par une apostrophe simple
    		if(s1.compareTo(s2) == -8178){
    			retour = retour.substring(0, i) + "'";
    		}else{
    			retour = retour.substring(0, i) + s2;
    		}
    	}
    	
        // The check uses the converted text's length; an overflowing insert is dropped entirely,
        // not truncated.
        if (this.getLength() + retour.length() <= this.maxLength)
            super.insertString(offset, retour, attributeSet);
        else {
            Toolkit.getDefaultToolkit().beep();
            JOptionPane.showMessageDialog(null, "Le texte est limité à " + maxLength + " caractères !");
        }
    }
}
