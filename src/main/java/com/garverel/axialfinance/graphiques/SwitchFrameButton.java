package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.commons.display.Icons;
import com.garverel.commun.i18n.Messages;

import java.awt.Dimension;
import java.awt.Insets;
import java.awt.event.ActionListener;
import java.util.function.Supplier;

import javax.swing.JButton;

/**
 * Frame toggle button.
 *
 */
public class SwitchFrameButton extends JButton {

	/**
	 * ctor.
	 * @param frameSettings : frame settings
	 * @param handler : associated handler for events.
	 */
	public SwitchFrameButton(FrameModel frameSettings, Supplier<MainActionListener> handler) {

		// The toggle action delegates to the handler's onAddSummary and is skipped when the
		// supplier yields null.
		this(frameSettings::isFloatable,

				e -> {
					if (handler.get() != null) {
						handler.get().onAddSummary(new FrameRequest(null, ""));
					}
				});
	}

	/**
	 * ctor.
	 * @param floating supplier of the detached state, selects the icon
	 * @param action a button action listener.
	 */
	public SwitchFrameButton(Supplier<Boolean> floating, ActionListener action) {
		setToolTipText(Messages.getLocalizedString("menu.frmgraphe.switchframe")); //$NON-NLS-1$
		setPreferredSize(new Dimension(25, 25));
		setMargin(new Insets(0, 0, 0, 0));
		setFocusPainted(false);
		// The icon reflects the detached state. The first listener refreshes it after a click and
		// is registered before the action listener.
		setIcon(floating.get() ? Icons.linkIcon.getIcon() : Icons.connectIcon.getIcon());
		addActionListener(e -> setIcon(floating.get() ? Icons.linkIcon.getIcon() : Icons.connectIcon.getIcon()));
		addActionListener(action);
	}
}
