package com.garverel.axialfinance.impression;

import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.print.PageFormat;
import java.awt.print.Printable;
import java.awt.print.PrinterException;

import javax.swing.JTable;

/**
 * Interface marquant une classe contenant un tableau à imprimer et devant être du côté {@link Printable}.
 */
public interface PrintablePages extends Printable {
	/**
	 * Méthode préparant l'impression d'une table.
	 * @param table table à imprimer
	 * @param pf format de page
	 * @param title titre
	 */
	public void printTable(JTable table, PageFormat pf, String title);
	
	/**
	 * Nombre de pages à l'impression.
	 * @return nombre de pages
	 */
	public int getPageCount();
	
	/**
	 * Met à jour le format de page
	 * @param pf format de page
	 */
	public void setPageFormat(PageFormat  pf);
	
	/**
	 * {@inheritDoc}
	 */
	@Override
	public int print(Graphics g, PageFormat pf, int page) throws PrinterException;

	/**
	 * Affiche une page
	 * @param g2d contexte graphique
	 * @param pf format de page
	 * @param page numéro de la page
	 * @throws Exception
	 */
	public void printPage(Graphics2D g2d, PageFormat pf, int page) throws Exception;
}
