package com.garverel.webdata.service;

import com.garverel.webdata.daybyday.AnalyseDayByDay;

import java.util.Date;
import java.util.List;

public interface DayByDayService {
    /**
     * Returns analyses for this login from the given date. LicenceException is unchecked.
     */
    List<AnalyseDayByDay> getAnalysesSince(String login, Date date) throws LicenceException;

    /**
     * Récupère les analyses de cet actif.
     *
     * @param login   Code du client
     * @param stockId Id du stock
     * @return Liste d'analyses pour cet actif.
     * @throws LicenceException Exception en cas de problème de licence
     */
    List<AnalyseDayByDay> getAnalyses(String login, long stockId) throws LicenceException;
}
