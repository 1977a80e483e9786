package com.garverel.commun.ui.renderer;

/**
 * Contexte de rendu de cellule stockant les propriétés de la cellule en cours
 * 
 *
 * @param <E>
 *            Type de l'objet que contient l'entrée du tableau
 */
public class CellContext<E> {

	/** Indice de la ligne concernée (dans le tableau) */
	public final int row;

	/** Indice de la colonne concernée */
	public final int column;

	/** Valeur de la cellule ou null si pas supportée */
	public final Object value;

	/** La cellule est elle sélectionnée ? */
	public final boolean selected;

	/** La cellule a t elle le focus ? */
	public final boolean focused;

	/** Objet correspondant au contenu de ligne (disponible si spécifié lors de la construction du fournisseur) */
	public E item;

	/**
	 * Construction de la cellule associée à un renderer (ligne, colonne et type ne sont pas modifiables ensuite)
	 * 
	 * @param row
	 *            Rang de la ligne concernée
	 * @param column
	 *            Rang de la colonne concernée
	 * @param value
	 *            Valeur de la cellule
	 * @param selected
	 *            Sélection de la ligne commandée
	 * @param focused
	 *            Indication du focus actif sur la ligne sélectionnée
	 */
	public CellContext(int row, int column, Object value, boolean selected, boolean focused) {
		// Row is the view index, not the model index.
		this.row = row;
		this.column = column;
		this.value = value;
		this.selected = selected;
		this.focused = focused;
	}
}
