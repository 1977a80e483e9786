/*
 * Periodically checks whether the trial tied to the stored license key has expired, and if so
 * shuts the application down and shows a localized expiry message. runTask does the check on each
 * run, with getPeriodMillis giving the period between runs. It compares the time from TimeService
 * with the expiration date from TrialService. exitOnExpired then closes realtime screens,
 * registered services, the database, the platform window and the frames, in that order, before
 * showing the dialog and calling System.exit.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.commun.i18n.Messages;
import com.garverel.commun.b.ScheduledService;
import com.garverel.commun.b.ServiceRegistry;
import com.garverel.commun.ui.WindowPlacement;
import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.DialogFrame;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.webdata.service.ServiceFactory;
import com.garverel.webdata.service.TimeService;
import com.garverel.webdata.service.TrialService;

import java.util.Date;

import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;

import net.miginfocom.swing.MigLayout;

/**
 * Service de controle de validité de la version de démo.
 */
public class DemoVersionChecker extends ScheduledService {
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public String getName() {
		return "Controle de la version de démo";
	}

	/**
	 * Eagerly created singleton; the private constructor keeps it the only instance.
	 */
	public static final DemoVersionChecker INSTANCE = new DemoVersionChecker();
	
	/**
	 * Constructeur privé.
	 */
	private DemoVersionChecker() {
		
	}
	
	/**
	 * Retourne l'instance singleton.
	 * @return Instance singleton.
	 */
	public static DemoVersionChecker getInstance() {
		return INSTANCE;
	}
	
	@Override
	public int getPeriodMillis() {
		// 600000 ms, so the trial is checked every ten minutes.
		return 10 * 60 * 1000;
	}
	
	@Override
	protected void runTask() throws Exception {
		TimeService timeService = ServiceFactory.getInstance().create(TimeService.class);
		// The current time comes from TimeService, not from the local system clock.
		long now = timeService.getDate().getTime();
		String licenseKey = LicenseStore.getInstance().readKey();
		TrialService trialService = ServiceFactory.getInstance().create(TrialService.class);
		Date end = trialService.getDateExpiration(licenseKey);
		// A null expiration date makes the check do nothing; otherwise one hour (3600000 ms) of
		// grace is added, so an end at 12:00 only triggers the exit after 13:00.
		if (end != null && now > end.getTime() + 3600 * 1000) {
			exitOnExpired();
		}

	}
	
	/**
	 * Arret de l'application.
	 */
	private void exitOnExpired() {
		ContexteBourse.getEcranGraphiques().onRealtimeClosed();
		ServiceRegistry.getInstance().shutdownAll();
		// The component registered as "theend" must be a ShutdownThread, or this cast throws
		// ClassCastException.
		ShutdownThread shut = (ShutdownThread) ContexteBourse.getComponentManager().getComponent("theend");
		shut.closeDatabase();
		ContexteBourse.getPlatform().dispose();
		shut.disposeFrames();
		showDemoMessage();
		System.exit(0);
	}

	/**
	 * Indique que la version de démo est expirée.
	 */
	private void showDemoMessage() {
		DialogFrame dialog = new DialogFrame(Messages.getLocalizedString("word.message")); //$NON-NLS-1$
		// Insets of 5, one centred column, and a 10 pixel gap above and below the single row.
		JPanel central = new JPanel(new MigLayout("ins 5", "[center]", "10[]10")); //$NON-NLS-1$ //$NON-NLS-2$
		central.add(new JLabel(Messages.getLocalizedString("lib.demo.12"))); //$NON-NLS-1$
		JButton btn = Buttons.createButton("OK");
		btn.addActionListener(new CloseWindowAction(dialog));
		dialog.addCentre(central);
		dialog.addBas(btn);
		dialog.setPack();
		WindowPlacement.centerOnComponent(ContexteBourse.getPlatform(), dialog);
		dialog.setVisible(true);
	}

}
