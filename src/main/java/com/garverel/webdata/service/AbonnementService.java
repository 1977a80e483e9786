/*
 * Remote contract returning a login's subscriptions: all of them, or one product's.
 */
package com.garverel.webdata.service;

import com.garverel.webaxial.model.Abonnement;

public interface AbonnementService {
    Abonnement[] getAbonnements(String login) throws LicenceException;
    Abonnement getAbonnement(String login, String produit) throws LicenceException;
}
