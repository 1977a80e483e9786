/*
 * Toggles the trades window toolbar and stores the new state in the frame type's settings.
 */
package com.garverel.axialfinance.graphiques.trades;

import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.ToolbarAction;

import java.awt.event.ActionEvent;

public class ToolbarToggleAction extends ToolbarAction {
	public ToolbarToggleAction(BaseFrame owner, int actionId) {
		super(owner, actionId);		
	}

	@Override
	public void actionPerformed(ActionEvent evt) {	
		switch (actionId){
		case 1:
			// The value read is the current on/off state, true by default; the owner gets the
			// inverse before it is saved.
			boolean hide = owner.getFrameType().getBoolean("toolbar.onoff", true);
			owner.onFocusChanged(!hide);
			owner.getFrameType().setBoolean("toolbar.onoff", !hide);
			break;
		}
	}

}
