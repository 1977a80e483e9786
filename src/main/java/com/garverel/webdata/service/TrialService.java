/*
 * Returns the trial expiry date for a login; may throw LicenceException.
 */
package com.garverel.webdata.service;

import java.util.Date;

public interface TrialService {
    Date getDateExpiration(String login) throws LicenceException;
}
