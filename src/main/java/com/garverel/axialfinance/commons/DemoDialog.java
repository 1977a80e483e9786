/*
 * Builds and shows the demo-period dialog and works out how much of the trial is left. The
 * constructor lays out the logo, fixed texts, progress bar and three status labels, wires the
 * buttons, then calls updateStatus. updateStatus reads the stored license key, asks the remote
 * trial service for its expiration date and the time service for the current date, then fills the
 * labels and bar. It also stores remainingMillis, which the Order and OK listeners read: once the
 * trial has run out, either button shuts the platform down after closing the dialog. Closing the
 * window shuts the platform down through the close listener.
 */
package com.garverel.axialfinance.commons;

import com.garverel.axialfinance.bourse.ContexteBourse;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.commons.icons.LogoIcon2;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.FluentLabel;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.commun.ui.listeners.WindowCloseListener2;
import com.garverel.webdata.service.ServiceFactory;
import com.garverel.webdata.service.TimeService;
import com.garverel.webdata.service.TrialService;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.logging.Logger;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JProgressBar;

import net.miginfocom.swing.MigLayout;

// dialogue affichant la durée restante de la période de démonstration
public class DemoDialog
{
	private DialogFrame dialog;
	private Logger logger = Logger.getLogger(getClass().getName());
	/**
	 * Written by updateStatus; zero or below means expired or no known expiration date, and the
	 * buttons then also shut the platform down.
	 */
	private long remainingMillis;
	
	/**
	 * Number of trial days used both in the displayed text and to scale the progress bar.
	 */
	private int trialDays = 15;
	/**
	 * Ranges from 0 to trialDays * 100 (1500 for 15 days), so updateStatus can set it in
	 * hundredths of an elapsed day.
	 */
	private JProgressBar progressBar;
	private JLabel statusLabel = new JLabel();
	private JLabel messageLabel = new JLabel();
	private JLabel noteLabel = new FluentLabel().scaleFont(1.1f, 1);

	public DemoDialog()
	{
		dialog = new DialogFrame(Messages.getLocalizedString("lib.demo1")); 

		// initialise le widget de barre de progression
		progressBar = new JProgressBar(0, trialDays * 100);
		progressBar.setValue(0);
		progressBar.setStringPainted(true);
		
		
		JPanel panel = new JPanel(new MigLayout("ins 0 0 2u 0, wrap 1, fill", "[center]"));
		
		LogoIcon2 logo = new LogoIcon2(410, 45);
		panel.add(new JLabel(logo), "gapbottom 2u");
		panel.add(new JLabel(Messages.getLocalizedString("lib.demo.5")));
		panel.add(new JLabel(Messages.format("lib.demo.6", trialDays)));
		panel.add(new JLabel(Messages.getLocalizedString("lib.demo.7")));
		panel.add(progressBar, "gaptop 1u, grow");
		panel.add(statusLabel, "gaptop 1u");
		panel.add(messageLabel);
		panel.add(noteLabel, "gaptop 1u");

		
		// écoute du bouton 'Commander'
		JButton orderButton = Buttons.createButton(Messages.getLocalizedString("verb.order"));
		// Opens the order page in the browser before closing; it quits only if the trial is
		// already over.
		orderButton.addActionListener(e -> {
			BrowserLauncher.open("https://www.shop.example/commande.main.jsp");
			dialog.dispose();
			if (remainingMillis <= 0)
				ContexteBourse.getPlatform().shutdown();
		});
		// écoute du bouton Ok
		JButton okButton = Buttons.createButton(Messages.getLocalizedString("word.ok"));
		okButton.addActionListener(e -> {
			dialog.dispose();
			if (remainingMillis <= 0)
				ContexteBourse.getPlatform().shutdown();
		});

		dialog.addCentre(panel);
		dialog.addBas(orderButton, okButton);
		// Runs the remote lookups during construction, so labels and remainingMillis are set
		// before show is called.
		updateStatus();

		// écoute la fermeture de la fenêtre
		dialog.addWindowListener(new WindowCloseListener2(e -> {
			logger.info("Fermeture de l'application suite à la fermeture de la fenetre de saisie du code de démonstration");
			ContexteBourse.getPlatform().shutdown();
		}));
	}
	
	public void show()
	{
		dialog.setPack();
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
		dialog.setVisible(true);
	}
	
	/** retourne la date d'expiration de la clé de démo en utilisant un service distant */
	private Date fetchExpirationDate(String demoCode)
	{
		TrialService trialService = ServiceFactory.getInstance().create(TrialService.class);
		try
		{
			// Any failure of the remote call returns null, which updateStatus treats like an
			// expired key.
			return trialService.getDateExpiration(demoCode);
		}
		catch (Exception exc)
		{
			return null;
		}
	}
	
	private void updateStatus()
	{
		String demoCode = LicenseStore.getInstance().getLicenseKey();
		Date expirationDate = fetchExpirationDate(demoCode);
		
		Date currentDate = ServiceFactory.getInstance().create(TimeService.class).getDate();
		if (expirationDate == null)
			remainingMillis = 0;
		else
			remainingMillis = expirationDate.getTime() - currentDate.getTime();
		// 8.64E7 is the number of milliseconds in a day, so 129,600,000 ms left gives 1.5 days.
		double remainingDays = (double)remainingMillis / 8.64E7;
		
		if (remainingMillis <= 0)
		{
			statusLabel.setText(Messages.getLocalizedString("lib.demo.12"));
			messageLabel.setText(Messages.getLocalizedString("lib.demo.13"));
			noteLabel.setText(Messages.getLocalizedString("lib.demo.14"));
			progressBar.setValue(trialDays);
		}
		else
		{
			// A day or less gets its own message; longer periods show the count with one decimal,
			// for example "1.5".
			if (remainingDays <= 1)
				statusLabel.setText(Messages.getLocalizedString("lib.demo.11"));
			else
				statusLabel.setText(Messages.format("lib.demo.8", daysFormat.format(remainingDays)));
			messageLabel.setText(Messages.getLocalizedString("lib.demo.9"));
			noteLabel.setText(Messages.getLocalizedString("lib.demo.10"));
		}
		// Elapsed hundredths of a day: with 15 days and 1.5 left, round(100 * 13.5) gives 1350 of
		// 1500. The default bar model clamps negative or too large values into 0..1500.
		progressBar.setValue((int) Math.round(100.0 * (trialDays - remainingDays)));
	}

	/**
	 * Pattern with one decimal place.
	 */
	private final DecimalFormat daysFormat = new DecimalFormat("##0.0");

}
