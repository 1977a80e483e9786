package com.garverel.issues.client.elements;

import com.garverel.issues.client.form.Attachment;

import java.io.IOException;
import java.util.logging.Logger;

/**
 * Un élément de rapport est un composant d'un rapport qui
 * sera rendu sous la forme d'un attachement dans la requête.
 */
public abstract class ReportElement {


	/**
	 * Logger
	 */
	protected Logger log = Logger.getLogger(getClass().getName());


	/**
	 * Rendre l'élément donné dans un attachement pour l'ajouter à la requête.
	 */
	public abstract Attachment getContent() throws IOException;
}
