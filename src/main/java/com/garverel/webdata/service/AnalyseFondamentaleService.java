/*
 * Remote contract listing companies as of a date, and sectors, per login.
 */
package com.garverel.webdata.service;

import java.util.Date;
import java.util.List;

public interface AnalyseFondamentaleService {
    List getSocietes(String login, Date date) throws LicenceException;

    List getSecteurs(String login) throws LicenceException;
}
