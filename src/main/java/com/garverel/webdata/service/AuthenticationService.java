/*
 * Checks credentials with client IP and session id, else throws AuthenticationException.
 */
package com.garverel.webdata.service;

import javax.security.sasl.AuthenticationException;

public interface AuthenticationService {
    String authenticate(String username, String password, String ip, String sessionId) throws AuthenticationException;
}
