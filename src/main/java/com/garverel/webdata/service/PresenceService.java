package com.garverel.webdata.service;

import java.util.Properties;

public interface PresenceService {
    /**
     * Notifier de la connection d'un terminal
     */
    void notifyPresence(String login, String name, Properties p_terminal);
}
