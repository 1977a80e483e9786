/*
 * Measures how far the local clock is from the server's clock and shows a warning window when the
 * gap is too large for the user's subscriptions. runTask gets the offset from measureClockOffset
 * and logs it. It then picks a threshold: five minutes if any default subscription is valid,
 * otherwise one day if a valid ABC or FQ subscription exists, otherwise no check. showMessage
 * builds a small information window whose OK button closes it.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.commons.display.Buttons;
import com.garverel.axialfinance.commons.display.CloseWindowAction;
import com.garverel.axialfinance.commons.display.PanelFrame;
import com.garverel.axialfinance.persistence.SubscriptionDao;
import com.garverel.commun.i18n.Messages;
import com.garverel.commun.b.ThreadService;
import com.garverel.webaxial.model.Abonnement;
import com.garverel.webdata.service.ServiceFactory;
import com.garverel.webdata.service.TimeService;

import java.awt.Dimension;
import java.util.List;

import javax.swing.JButton;
import javax.swing.JTextArea;

import org.apache.commons.lang.time.DateUtils;

/**
 * Contrôle de la dérive horaire de la machine de l'utilisateur.
 */
public class ClockSkewCheck extends ThreadService {
	@Override
	public String getName() {
		return "Controle de l'heure de l'ordinateur";
	}

	@Override
	public void runTask() throws Exception {
		long clockOffset = measureClockOffset();
		logger.info("Decalage de l'heure locale : " + clockOffset + " msec");

		if (hasValidSubscription()) {
			// Math.abs makes a clock that is ahead and one that is behind count the same; the
			// bound is inclusive at 300000 ms.
			if (Math.abs(clockOffset) >= 5 * DateUtils.MILLIS_PER_MINUTE) {
				showMessage(Messages.getLocalizedString("mes.time.ordi.1"));
			}
		} else if (hasIndexSubscription()) {
			// This branch runs only when no default subscription is valid, so the looser bound of
			// 86400000 ms applies.
			if (Math.abs(clockOffset) >= DateUtils.MILLIS_PER_DAY) {
				showMessage(Messages.getLocalizedString("mes.time.ordi.2"));
			}
		}
	}

	/**
	 * Calcul du décalage entre l'heure du client et celle du serveur.
	 */
	private long measureClockOffset() {
		TimeService timeService = ServiceFactory.getInstance().create(TimeService.class);
		long millisBefore = System.currentTimeMillis();
		// The local reading taken before the call, minus the server time, plus half the call's
		// duration, estimates the local clock at the moment the server answered. For example,
		// before = 1000, server = 900 and a 40 ms call give 1000 - 900 + 20 = 120 ms, which means
		// the local clock is ahead.
		long clientAverageDate = millisBefore - timeService.getDate().getTime()
				+ (System.currentTimeMillis() - millisBefore) / 2;
		return clientAverageDate;
	}

	/**
	 * Teste la présence d'un abonnement valide.
	 * 
	 * @return abonnement valide
	 */
	private boolean hasValidSubscription() {
		SubscriptionDao subscriptionDao = new SubscriptionDao();
		List<Abonnement> subscriptions = subscriptionDao.findDefaults();
		// Returns on the first valid entry; an empty list gives false.
		for (Abonnement subscription : subscriptions) {
			if (subscription.isValide()) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Teste la présence d'un abonnement valide ABC ou FQ.
	 * 
	 * @return présence d'un abonnement ABC ou FQ valide
	 */
	private boolean hasIndexSubscription() {
		SubscriptionDao subscriptionDao = new SubscriptionDao();
		Abonnement subscription1 = subscriptionDao.findFirstByPrefix("ABC");
		Abonnement subscription2 = subscriptionDao.findFirstByPrefix("FQ");
		// Either prefix lookup may find nothing, so each result is null-checked before isValide is
		// called.
		return (subscription1 != null && subscription1.isValide()) || (subscription2 != null && subscription2.isValide());
	}

	private void showMessage(String message) {
		PanelFrame window = new PanelFrame(Messages.getLocalizedString("word.info"));
		JTextArea area = new JTextArea(message);
		area.setLineWrap(true);
		area.setEditable(false);
		area.setWrapStyleWord(true);
		// With line wrap on, the fixed preferred width keeps long messages wrapped inside the
		// 330-pixel area.
		area.setPreferredSize(new Dimension(330, 50));
		area.setOpaque(false);
		JButton button = Buttons.createButton(Messages.getLocalizedString("word.ok"));
		button.addActionListener(new CloseWindowAction(window));
		window.addCentre(area);
		window.addBas(button);
		window.setPack();
		window.locate(ContexteBourse.getPlatform());
		window.setVisible(true);
	}
}
