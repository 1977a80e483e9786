package com.garverel.commun.b;

/**
 * Callback fired by ServiceBase.notifyListeners, e.g. when a ThreadService task ends.
 */
public interface ServiceListener {
    /**
     * Méthode appelée lors d'un événement lié au service.
     */
    void onServiceEvent();
}
