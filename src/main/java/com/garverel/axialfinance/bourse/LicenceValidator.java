/*
 * Checks the stored demo licence key when constructed and then either lets startup continue, shows
 * the demo login or ends the JVM. checkTrialCode asks remote services for the key's expiry and the
 * current date and keeps both in static fields. It maps the outcome to a status code, which the
 * constructor reads together with those fields.
 */
package com.garverel.axialfinance.bourse;

import com.garverel.axialfinance.LoginFrame;
import com.garverel.axialfinance.persistence.LicenseStore;
import com.garverel.commun.i18n.Messages;
import com.garverel.webdata.service.LicenceException;
import com.garverel.webdata.service.ServiceFactory;
import com.garverel.webdata.service.TimeService;
import com.garverel.webdata.service.TrialService;

import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.swing.JOptionPane;

import org.jdesktop.swingx.JXLoginPane;

public class LicenceValidator {
	private static Logger LOGGER = Logger.getLogger(LicenceValidator.class
			.getName());
	/**
	 * Written by checkTrialCode and read by the constructor right after it; an exception before an
	 * assignment leaves the earlier value in place.
	 */
	private static Date expirationDate;
	private static Date currentDate;

	public static int STATUS_NO_CODE = 0;
	public static int STATUS_VALID = 1;
	public static int STATUS_INVALID = 2;
	public static int STATUS_EXPIRED = 3;
	public static int STATUS_ERROR = 4;

	public LicenceValidator() {
		LicenseStore licenseStore = LicenseStore.getInstance();
		String licenseKey = licenseStore.readKey();
		if (licenseKey == null) {
			showDemoLogin(STATUS_NO_CODE);
		} else {
			int status = checkTrialCode(licenseKey);
			if (status == STATUS_NO_CODE || status == STATUS_INVALID) {
				showDemoLogin(status);
			} else {
				if (status == STATUS_EXPIRED) {
					if (expirationDate != null) {
						long diff = currentDate.getTime()
								- expirationDate.getTime();
						// Days past expiry, truncated by the long division: 100.9 days gives 100
						// and triggers the login, while anything under 91 days lets startup
						// continue.
						long diffDays = Math.round(diff / (24 * 60 * 60 * 1000));
						if (diffDays > 90) {
							showDemoLogin(status);
						}
					} else {
						// expiration date == null
						System.exit(0);
					}
				}
				if (status == STATUS_ERROR) {
					JOptionPane.showMessageDialog(null, Messages
							.getLocalizedString("mes.echec.con.arianeserver"), Messages
							.getLocalizedString("word.error"),
							JOptionPane.ERROR_MESSAGE);
					System.exit(0);
				}
			}
		}
	}

	private void showDemoLogin(int status) {
		final LoginFrame loginFrame = new LoginFrame("DemoCode", status);
		loginFrame.setVisible(true);
		// Every outcome other than a successful login ends the JVM, so returning from here means
		// the user logged in.
		if (loginFrame.getStatus() != JXLoginPane.Status.SUCCEEDED) {
			System.exit(0);
		}
	}

	public static int checkTrialCode (String code) {
		TrialService service = (TrialService) ServiceFactory.getInstance().create(
				TrialService.class);
		try {
			expirationDate = service
					.getDateExpiration(code);
			TimeService timeService = (TimeService) ServiceFactory.getInstance()
					.create(TimeService.class);
			currentDate = timeService.getDate();
			// A current date equal to the expiry counts as expired.
			if (currentDate.before(expirationDate)) {
				return STATUS_VALID;
			} else {
				// expired
				return STATUS_EXPIRED;
			}
		} catch (LicenceException e) {
			// error response
			return STATUS_INVALID;
		} catch (Exception e) {
			// error response
			LOGGER.log(Level.WARNING,
					"Validation du code de démonstration impossible",
					e);
			// Any exception other than LicenceException is logged and reported as STATUS_ERROR,
			// which the constructor turns into an error dialog and exit.
			return STATUS_ERROR;
		}

	}

}
