/*
 * Toggles the owning frame's toolbar. Action id 1 reads the saved "toolbar.onoff" option, which
 * defaults to visible, applies the opposite visibility and stores the new value. Other ids do
 * nothing.
 */
package com.garverel.axialfinance.graphiques.rss;

import com.garverel.axialfinance.graphiques.ToolbarAction;
import com.garverel.axialfinance.graphiques.BaseFrame;

import java.awt.event.ActionEvent;

/**
 * Action associee a la visibilité d'une ToolBar.
 *
 */
public class ToolbarVisibilityAction extends ToolbarAction {

    public ToolbarVisibilityAction(BaseFrame owner, int id) {
        super(owner, id);
    }

    @Override
    public void actionPerformed(ActionEvent e) {
        switch (actionId) {

            case 1:
                boolean visible = owner.getFrameType().getOption("toolbar.onoff", true);
                owner.onFocusChanged(!visible);
                owner.getFrameType().setOption("toolbar.onoff", !visible);
                break;
        }
    }
}
