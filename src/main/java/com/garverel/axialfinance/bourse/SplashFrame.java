/*
 * Shows a small undecorated 200 × 90 window centred over the main frame, with a title and an
 * optional subtitle stacked in the middle of a bevelled panel. setMessage updates the text and
 * schedules a relayout and repaint on the event thread.
 */
package com.garverel.axialfinance.bourse;

import java.awt.Color;
import java.awt.Container;

import javax.swing.BorderFactory;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;

import com.garverel.commun.ui.WindowPlacement;
import com.garverel.axialfinance.commons.display.Icons;

import net.miginfocom.swing.MigLayout;

public class SplashFrame extends JFrame {

	private JPanel panel;
	private JLabel titleLabel = new JLabel();
	private JLabel subtitleLabel = new JLabel();
	private Color background  = new Color(157, 108, 51);

	public SplashFrame() {
		final Border raisedBorder = BorderFactory.createRaisedBevelBorder();
		final Border loweredBorder = BorderFactory.createLoweredBevelBorder();

		Icons.applyDefaultIcons(this);

		panel = new JPanel(new MigLayout("ins 0, wrap 1, fill", "[center]"));
		panel.setBorder(new CompoundBorder(raisedBorder, loweredBorder));

		// Empty labels marked pushy take all spare height above and below, keeping the two text
		// rows vertically centred.
		panel.add(new JLabel(), "pushy");
		panel.add(titleLabel);
		panel.add(subtitleLabel);
		panel.add(new JLabel(), "pushy");

		final Container contentPane = getContentPane();

		// The commodities build paints the panel and the content pane in its own colour and uses
		// white text.
		if(PlatformInfo.isCommodities()){
			contentPane.setBackground(background);
			panel.setBackground(background);
			titleLabel.setForeground(Color.WHITE);
			subtitleLabel.setForeground(Color.WHITE);
		}

		contentPane.add(panel);

		setUndecorated(true);
		setSize(200, 90);
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), this);
	}

	public void setMessage(String title, String subtitle) {
		titleLabel.setText(title);
		if (subtitle != null) {
			subtitleLabel.setText(subtitle);
		}
		else {
			// A null subtitle removes its label, so the title alone stays centred.
			panel.remove(subtitleLabel);
		}
		SwingUtilities.invokeLater( () -> {
			revalidate();
			repaint();
		});
	}

}
