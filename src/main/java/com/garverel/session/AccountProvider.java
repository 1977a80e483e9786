package com.garverel.session;

/**
 * Interface pour fournir un compte utilisateur
 */
public interface AccountProvider {
    /**
     * Obtient un compte utilisateur
     *
     * @return le compte
     */
    Account getAccount();
}
