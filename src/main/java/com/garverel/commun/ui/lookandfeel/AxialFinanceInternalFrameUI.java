package com.garverel.commun.ui.lookandfeel;

import javax.swing.JComponent;
import javax.swing.JInternalFrame;
import javax.swing.plaf.ComponentUI;
import javax.swing.plaf.metal.MetalInternalFrameUI;

/**
 * UI of the JInternalFrames under the Axial Finance theme: the Metal frame, without the palette
 * look, so every frame gets the theme's border and title-bar icons.
 */
public class AxialFinanceInternalFrameUI extends MetalInternalFrameUI {

    public AxialFinanceInternalFrameUI(JInternalFrame frame) {
        super(frame);
    }

    /**
     * Static factory that UIManager looks up by reflection to create the UI of each frame.
     */
    public static ComponentUI createUI(JComponent c) {
        return new AxialFinanceInternalFrameUI((JInternalFrame) c);
    }

    @Override
    public void setPalette(boolean isPalette) {
        // The "JInternalFrame.isPalette" client property comes through here and is ignored, so
        // palettes keep the ordinary frame look.
        super.setPalette(false);
    }
}
