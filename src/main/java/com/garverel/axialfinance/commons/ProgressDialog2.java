/*
 * A small window with a progress bar and a message line, which works as a Listener: progress
 * events set the range and value, text events set the message, and a signal closes the window.
 * Closing the window sets a cancelled flag, which the work in progress can poll through
 * isCancelled. The bar setters post their changes with invokeLater, so they can be called from a
 * worker thread; showMessage rebuilds the window to add a scrolling text and a close button.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.FontFactory;
import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.WindowCloseListener2;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.WindowEvent;

import javax.swing.JButton;
import javax.swing.JFrame;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

import net.miginfocom.swing.MigLayout;

public class ProgressDialog2 extends JFrame implements Listener {

	private JProgressBar progressBar;
	private boolean cancelled;
	private JLabel messageLabel;

	private Container contentPane;

	public ProgressDialog2() {
		super();
		Icons.applyDefaultIcons(this);

		setTitle(Messages.getLocalizedString("word.progress"));
		progressBar = new JProgressBar(0, 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		progressBar.setPreferredSize(new Dimension(300, 20));

		messageLabel = new JLabel(" ");
		messageLabel.setHorizontalAlignment(JLabel.CENTER);
		messageLabel.setPreferredSize(new Dimension(300, 20));
		messageLabel.setFont(FontFactory.getLabelFont());

		contentPane = getContentPane();
		contentPane.setLayout(new MigLayout("fillx, wrap 1"));

		contentPane.add(progressBar, "growx");
		contentPane.add(messageLabel, "center");

		// The size is fixed before centring, because placement uses the current window size.
		setSize(300, 100);

		// The window is centred on the platform window when there is one, otherwise on the screen.
		if (ContexteBourse.getPlatform() != null) {
			WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(),
					this);
		} else {
			WindowPlacement.centerOnScreen(this);
		}

		// Closing the window doesn't stop any work; it only sets the flag returned by isCancelled.
		addWindowListener(new WindowCloseListener2((WindowEvent we) -> {
			cancelled = true;
		}));
	}

	public void setProgress(int p) {
		SwingUtilities.invokeLater(() -> {
			progressBar.setValue(p);
		});
	}

	public void setMaximum(int i) {
		SwingUtilities.invokeLater(() -> {
			progressBar.setMaximum(i);
		});
	}

	public boolean isCancelled() {
		return cancelled;
	}

	@Override
	public void onData(ProgressEvent event) {
		// The maximum is queued before the value, because the bar's model clamps values to its
		// range. With an old maximum of 100, an event with total 500 and current 250 would
		// otherwise show 100.
		setMaximum(event.getTotal());
		setProgress(event.getCurrent());
		progressBar.repaint();
	}

	@Override
	public void onText(String text) {
		messageLabel.setText(text);
	}

	@Override
	public void onSignal() {
		dispose();
	}

	public void setIndeterminate(boolean b) {
		SwingUtilities.invokeLater(() -> {
			progressBar.setIndeterminate(b);
		});
	}

	/**
	 * Rebuilds the content with the bar and label kept, a wrapped read-only text in a 200x125
	 * scroll pane, and a close button; pack then resizes the window to fit.
	 */
	public void showMessage(String message) {
		JTextArea text = new JTextArea(message);
		text.setLineWrap(true);
		text.setEditable(false);
		text.setWrapStyleWord(true);

		JScrollPane sp = new JScrollPane(text);
		sp.setPreferredSize(new Dimension(200, 125));

		JPanel p = new JPanel(new GridLayout(1, 1));
		p.add(sp);

		contentPane.removeAll();
		contentPane.add(progressBar, "growx");
		contentPane.add(messageLabel, "center");
		contentPane.add(p, "grow, pushy, center");
		final JButton close = Buttons.createButton(Messages
				.getLocalizedString("verb.close"));
		close.addActionListener((ActionEvent ae) -> {
			dispose();
		});
		contentPane.add(close, "right");
		pack();
	}
}
