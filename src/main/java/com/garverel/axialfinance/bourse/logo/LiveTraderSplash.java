/*
 * Builds a splash window whose size is half the pixel size of its background image. For example, a
 * 1200×800 image gives a 600×400 window and panel.
 */
package com.garverel.axialfinance.bourse.logo;

import java.awt.Color;
import java.awt.Container;
import java.awt.Font;

import javax.swing.ImageIcon;
import javax.swing.border.LineBorder;

import net.miginfocom.swing.MigLayout;

public class LiveTraderSplash extends SplashWindow {
    public LiveTraderSplash() {
        ClassLoader classLoader = getClass().getClassLoader();
        ImageIcon bgIcon = new ImageIcon(classLoader.getResource("images/splashcreen-livetrader.png"));
        ImagePanel bgPanel = new ImagePanel(bgIcon.getImage(), bgIcon.getIconWidth() / 2, bgIcon.getIconHeight() / 2);
        bgPanel.setBorder(new LineBorder(Color.GRAY));
        // The message label is drawn in white so it stands out over the image.
        label.setFont(label.getFont().deriveFont(Font.PLAIN, 12));
        label.setForeground(Color.WHITE);
        Container container = this.getContentPane();
        container.setLayout(new MigLayout("ins 0, fillx", "[center]", "360[]"));
        container.add(label);
        // This variant has no logo layer, so only the label and the image panel are placed.
        container.add(bgPanel, "pos 0 0");
        setSize(bgIcon.getIconWidth() / 2, bgIcon.getIconHeight() / 2);
        applyBounds();
    }
}
