/*
 * For action id 1, flips the stored toolbar on/off flag of the owner's frame type and passes the
 * new state to onFocusChanged.
 */
package com.garverel.axialfinance.graphiques.columns;

import com.garverel.axialfinance.graphiques.BaseFrame;
import com.garverel.axialfinance.graphiques.ToolbarAction;

import java.awt.event.ActionEvent;

public class ToolbarToggleAction extends ToolbarAction {

  public ToolbarToggleAction(BaseFrame owner, int actionId) {
    super(owner, actionId);
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    boolean onOffStatus;
    switch(actionId) {
      // toggle the toolbar and store the new state
      case 1:
        // The flag counts as on when it was never stored; any other action id does nothing.
        onOffStatus = owner.getFrameType().getBoolean("toolbar.onoff", true);
        owner.onFocusChanged(!onOffStatus);
        owner.getFrameType().setBoolean("toolbar.onoff", !onOffStatus);
        break;
    }
    
    
  }
}
