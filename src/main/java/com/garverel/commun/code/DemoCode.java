package com.garverel.commun.code;

import com.garverel.axialfinance.bourse.LicenseKey;

/**
 * Forme des codes de démonstration : le préfixe du produit suivi d'un code qui passe la règle des
 * codes à 16 chiffres. La validité dans le temps d'un code de démonstration se vérifie en ligne
 * (TrialService), pas ici.
 */
public final class DemoCode {

    private DemoCode() {
    }

    /** @return <code>true</code> si le code est le préfixe suivi d'un code à 16 chiffres valide */
    public static boolean validate(String prefix, String code) {
        if (prefix == null || code == null || !code.startsWith(prefix)) {
            return false;
        }
        // Everything after the prefix goes to LicenseKey; a null prefix or code, or a code not
        // starting with the prefix, returns false before LicenseKey is built.
        final LicenseKey key = new LicenseKey(code.substring(prefix.length()));
        return !key.isDemo() && key.isValid();
    }
}
