package com.garverel.update;

import java.io.IOException;
import java.net.URL;

/**
 * Réponse d'erreur (code 400 ou plus) du serveur de mise à jour.
 */
public class HttpException extends IOException {

    public HttpException(URL url, int code, String message) {
        // The message is the URL followed by, for example, " : 404 Not Found".
        super(url + " : " + code + " " + message);
    }
}
