/*
 * Base Swing action that stores its owning frame and an integer id; subclasses must supply
 * actionPerformed.
 */
package com.garverel.axialfinance.graphiques;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public abstract class ToolbarAction extends AbstractAction {

	protected BaseFrame owner;
	protected int actionId;
	
	/**
	 * Candidate values for actionId; the constructor does not check id against them.
	 */
	public static final int ACTION_FIRST = 1;
	public static final int ACTION_SECOND = 2;
	public static final int ACTION_THIRD = 3;
	public static final int ACTION_FOURTH = 4;
	
	public ToolbarAction(BaseFrame owner2,int id) {
		this.owner = owner2;
		this.actionId = id;
	}
	
	@Override
	public abstract void actionPerformed(ActionEvent e);

}
