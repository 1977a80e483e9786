package com.garverel.webdata.service;

public interface MessagingService {
    /**
     * Allowed messageType values. The case differs, lowercase email and uppercase SMS, so pass
     * these constants rather than retyping them.
     */
    static final String TYPE_EMAIL = "email";
    static final String TYPE_SMS = "SMS";

    /**
     * Envoie un message (SMS / mail)
     *
     * @param login       Compte de l'abonnement
     * @param uniqueId    Identifiant unique du message
     * @param messageType Nature du message (TYPE_EMAIL, TYPE_SMS)
     * @param text        Texte du message
     * @param contact     Adresse du destinataire
     * @throws LicenceException Si problème de licence
     */
    void sendAlert(String login, String uniqueId, String messageType, String text, String contact) throws LicenceException;

    /**
     * Same parameters as sendAlert, plus an image name and its raw bytes.
     */
    void sendImage(String login, String uniqueId, String messageType, String text, String contact,
                   String imageName, byte[] imageData) throws LicenceException;
}
