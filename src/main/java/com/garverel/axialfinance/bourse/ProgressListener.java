package com.garverel.axialfinance.bourse;

/**
 * Interface permettant d'être notifié des mises à jour de progression
 */
public interface ProgressListener {

    /**
     * Indique la progression en cours
     *
     * @param progress progression
     */
    public void setProgress(float progress);

    /**
     * Indique la progression en cours, en définissant si le changement de progression doit être animé ou pas
     *
     * @param progress progression
     * @param animate  indique si le changement de progression est animé
     */
    public void setProgressAnimated(float progress, boolean animate);

}
