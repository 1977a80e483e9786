package com.garverel.axialfinance.bourse;

import com.garverel.commun.code.DemoCode;

/**
 * Code pour licensier un produit
 *
 */
public class LicenseKey {
    
   
	/** Nom du licencié */
    private String name;
    
    /** Code à 16 chiffres */
    private String code;

    public LicenseKey() {
     
    }
    public LicenseKey(String code) {
        this.code = code;
        
    }
    /** @return Nom du licencié */
    public String getName() {
        return name;
    }
    
    /** Modifier le nom du licencier */
    public void setName(String name) {
        this.name = name;
    }

    /**
     * @return Code à 16 chiffres
     */
    public String getCode() {
        return code;
    }

    /**
     * Modifier le code à 16 chiffres
     */
    public void setCode(String code) {
        this.code = code;
    }

    /** @return <code>true</code> si le code commence par PERCEVAL */
    public boolean isPerceval() {
        return (code != null && code.startsWith("PERCEVAL"));

    }

    
    public boolean isGtdemo() {
        return (code != null && code.startsWith("GTDEMO"));

    }
    
    
    public boolean isDemo() {
        return isPerceval() || isGtdemo();
    }

    /**
     * Valide un code à 16 chiffres.
     *
     * Le code est vérifié en calculant la somme des chiffres du deuxième au
     * quatorzième. Cette somme ne doit pas être nulle et doit être égale au
     * nombre formé du premier chiffre et des deux derniers.
     *
     @return <code>true</code> si la clef est valide
     */
    public boolean isValid() {
        // Demo codes are recognised by prefix and checked by DemoCode before the numeric rule, so
        // they never need to be 16 characters long.
        if (isPerceval()) {
            return DemoCode.validate("PERCEVAL",code);
        }
        if (isGtdemo()) {
            return DemoCode.validate("GTDEMO",code);
        }
        boolean valide = false;
        try {
            // Only a 16-character code goes through the checksum; any other length, or null, gives
            // false.
            final int longueur = 16;
            if ((code != null) && (code.length() == longueur)) {
                int somme = 0;
                int number;
                final int taille = 14;
                // Sums the characters at indexes 1 to 13. Character.getNumericValue gives -1 for a
                // character with no numeric value and 10 or more for letters, so such codes simply
                // fail to match.
                for (int x = 1; x < taille; x++) {
                    somme += Character.getNumericValue(code.charAt(x));
                }
                // Example: "0" + "9999900000000" + "45" sums to 45 in the middle, and "0" + "45"
                // parses to 45, so the code is valid.
                number = Integer.parseInt(code.substring(0, 1)
                        + code.substring(taille, longueur)); // Le premier chiffre + les 2 derniers
                valide = ((somme != 0) && (somme == number)); //return false si la somme vaut 0
            }
        } catch (NumberFormatException ex) {
            valide = false;
        }
        return valide;
    }

}
