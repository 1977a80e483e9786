package com.garverel.webdata.service;

import java.util.Map;

/**
 * Through ServiceFactory.create, its endpoint is the remoting root plus MDGSessionService.
 */
public interface MDGSessionService {
    /**
     * Récupère la configuration pour les données temps réel.
     */
    Map<String, String> getSessionConfig(String login, String typeRessource);
}
