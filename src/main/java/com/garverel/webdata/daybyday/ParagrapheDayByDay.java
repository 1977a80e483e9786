/*
 * Serializable holder for one titled commentary paragraph and its language, with one getter and
 * setter per field, no validation, and every field null until set.
 */
package com.garverel.webdata.daybyday;

import java.io.Serializable;

/**
 * Paragraphe de commentaire d'une analyse, dans une langue.
 */
public class ParagrapheDayByDay implements Serializable {

    private String langue;
    private String titre;
    private String texte;

    public String getLangue() { return langue; }
    public void setLangue(String langue) { this.langue = langue; }

    public String getTitre() { return titre; }
    public void setTitre(String titre) { this.titre = titre; }

    public String getTexte() { return texte; }
    public void setTexte(String texte) { this.texte = texte; }
}
