/*
 * A frame that closes by disposal and that callers assemble from up to three parts: a title area
 * in the north, one of several centre arrangements, and a bottom button row, all spaced by 10 px
 * gaps. The constructor binds Escape to closing the frame, and setHelpTopic can add an F1 binding.
 * setPack or locate packs the frame, positions it and makes it non-resizable, so call one of them
 * after the content has been added.
 */
package com.garverel.axialfinance.commons.display;

import com.garverel.axialfinance.help.HelpAction;
import com.garverel.commun.ui.WindowPlacement;

import java.awt.BorderLayout;
import java.awt.Container;
import java.awt.event.KeyEvent;

import javax.swing.AbstractButton;
import javax.swing.BorderFactory;
import javax.swing.JComponent;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.KeyStroke;
import javax.swing.WindowConstants;

import net.miginfocom.swing.MigLayout;

public class PanelFrame extends JFrame {

	Container contentPane;
	/**
	 * Shared by every addCentre overload. Each overload sets its layout, adds to it and places it
	 * in the content pane's centre.
	 */
	private JPanel centerPanel;

	/**
	 * The spacing used for the outer border and for every BorderLayout gap in this frame.
	 */
	private int gap = 10;

	public PanelFrame(String titre) {

		// Icône
		Icons.applyDefaultIcons(this);

		setDefaultCloseOperation(WindowConstants.DISPOSE_ON_CLOSE);

		setTitle(titre);

		contentPane = getContentPane();
		contentPane.setLayout(new BorderLayout(gap, gap));
		((JPanel) contentPane).setBorder(BorderFactory.createEmptyBorder(gap, gap, gap, gap));

		centerPanel = new JPanel();

		// With WHEN_ANCESTOR_OF_FOCUSED_COMPONENT, Escape fires whenever focus is anywhere inside
		// the frame.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_ESCAPE, 0), "closeAction");
		getRootPane().getActionMap().put("closeAction", new CloseWindowAction(this));

	}

	public void addTitre(JPanel panel) {
		contentPane.add(panel, BorderLayout.NORTH);
	}

	public void addCentre(JComponent center) {

		centerPanel.setLayout(new BorderLayout());
		centerPanel.add(center);

		contentPane.add(centerPanel, BorderLayout.CENTER);

	}

	public void addCentre(JComponent top, JComponent center) {

		centerPanel.setLayout(new BorderLayout(gap, gap));

		centerPanel.add(top, BorderLayout.NORTH);
		centerPanel.add(center, BorderLayout.CENTER);

		contentPane.add(centerPanel, BorderLayout.CENTER);

	}

	public void addCentre(JComponent top, JComponent center, JComponent bottom) {

		centerPanel.setLayout(new BorderLayout(gap, gap));

		centerPanel.add(top, BorderLayout.NORTH);
		centerPanel.add(center, BorderLayout.CENTER);
		centerPanel.add(bottom, BorderLayout.SOUTH);

		contentPane.add(centerPanel, BorderLayout.CENTER);

	}

	public void addCentre(JComponent topLeft, JComponent topRight, JComponent bottomLeft, JComponent bottomRight) {

		centerPanel.setLayout(new BorderLayout(gap, gap));

		// topLeft is placed above topRight, and bottomLeft above bottomRight: each pair is stacked
		// vertically, not side by side.
		JPanel topPanel = new JPanel(new BorderLayout(gap, gap));
		topPanel.add(topLeft, BorderLayout.NORTH);
		topPanel.add(topRight, BorderLayout.CENTER);
		centerPanel.add(topPanel, BorderLayout.NORTH);

		JPanel bottomPanel = new JPanel(new BorderLayout(gap, gap));
		bottomPanel.add(bottomLeft, BorderLayout.NORTH);
		bottomPanel.add(bottomRight, BorderLayout.CENTER);

		centerPanel.add(bottomPanel, BorderLayout.CENTER);

		contentPane.add(centerPanel, BorderLayout.CENTER);

	}

	public void addBas(AbstractButton... boutons) {

		JPanel panelBouton = new JPanel(new MigLayout("align right, gapx 10, ins 0"));
		panelBouton.setOpaque(false);

		for (AbstractButton bouton : boutons) {

			// A null entry becomes a spacer that grows horizontally. For example, (help, null, ok,
			// cancel) keeps help at the left and pushes ok and cancel to the right.
			if (bouton == null)
				panelBouton.add(new JPanel(), "growx, pushx");
			else
				panelBouton.add(bouton);

		}

		contentPane.add(panelBouton, BorderLayout.SOUTH);

	}

	public void setHelpTopic(String topic) {

		// Uses the same focus-in-window condition as Escape, so F1 opens the given help topic from
		// any focused child.
		getRootPane().getInputMap(JComponent.WHEN_ANCESTOR_OF_FOCUSED_COMPONENT)
				.put(KeyStroke.getKeyStroke(KeyEvent.VK_F1, 0), "helpAction");
		getRootPane().getActionMap().put("helpAction", new HelpAction(topic));

	}

	public void setPack() {

		// Centres the frame on the screen and then locks its packed size.
		pack();
		WindowPlacement.centerOnScreen(this);
		setResizable(false);
	}

	public void locate(JFrame parent) {

		pack();
		// Centres the frame over its parent. With the parent at x = 100 and 800 wide, and this
		// frame 400 wide, x = 100 + 200 = 300.
		setLocation(parent.getX() + (parent.getWidth() - this.getWidth()) / 2,
				parent.getY() + (parent.getHeight() - this.getHeight()) / 2);
		setResizable(false);

	}
}
