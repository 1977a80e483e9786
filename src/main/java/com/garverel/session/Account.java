package com.garverel.session;

/**
 * Compte utilisateur : identifiant et mot de passe d'ouverture de session.
 */
public class Account {

    private final String username;
    private final String password;

    /**
     * Values are stored as given, with no check for null or empty.
     */
    public Account(String username, String password) {
        this.username = username;
        this.password = password;
    }

    public String getUsername() {
        return username;
    }

    public String getPassword() {
        return password;
    }
}
