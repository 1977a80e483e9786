package com.garverel.commun.ui.column;

import com.garverel.commun.i18n.Messages;
import com.garverel.commun.ui.renderer.CellContext;
import com.garverel.commun.ui.renderer.RendererBuilder;

import java.awt.Color;
import java.awt.Font;
import java.text.DateFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.util.Comparator;
import java.util.Objects;
import java.util.function.BiConsumer;
import java.util.function.BiFunction;
import java.util.function.Function;
import java.util.function.Supplier;

import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;
import javax.swing.table.TableCellRenderer;

/**
 * Définition d'une colonne de tableau de données <br>
 * 
 */
public class Column2<E> implements Cloneable {

	/** Identifiant de colonne (sauvegarde ergonomie entre sessions) */
	private String identifier;

	/** Titre de colonne */
	private Supplier<String> title;

	/** Classe des objets de la colonne */
	private Class<?> columnClass = Object.class;

	/** Largeur de colonne */
	private int width;

	/** Largeur minimale */
	private int minWidth;

	/** Largeur maximale */
	private int maxWidth;

	/** Force d'alignement du texte */
	private int alignment = -1; // -1 : alignement à gauche par défaut

	/** La colonne est elle affichée ? */
	private boolean visible = true;

	/** La colonne est elle redimensionnable ? */
	private boolean resizable = true;

	/** Fonction de récupération de la valeur de la cellule (row,item) */
	private BiFunction<Integer, E, Object> valueGetter;

	/** Fonction de positionnement de la valeur de la cellule */
	private BiConsumer<E, Object> valueSetter;

	/**
	 * Fournisseur de TableCellRenderer associé à la colonne
	 */
	private TableCellRenderer renderer;

	/** Formateur des objets à afficher */
	private Function<CellContext<E>, Format> formatter;

	/** Taille de la police des cellules (ignorée si nulle) */
	private float weight;

	/**
	 * Fournisseur des valeurs de style de la police de caractères
	 */
	private Function<CellContext<E>, Integer> fontStyle;

	/** Fournisseur des valeurs de la couleur du texte */
	private Function<CellContext<E>, Color> foregroundColor;

	/** Fournisseur des valeurs de la couleur de fond */
	private Function<CellContext<E>, Color> backgroundColor;

	/** Comparateur de colonne */
	private Comparator<?> comparator;

	/** Le contexte de rendu des cellules doit il recevoir l'objet de la ligne ? */
	private boolean formatted;

	/** Editeur des valeurs de la colonne */
	private TableCellEditor editor;

	/** La colonne est elle triable ? (sinon le focus de ses cellules n'est pas affiché) */
	private boolean sortable = true;

	/** La colonne est elle masquée ? */
	private boolean hidden;

	public String getIdentifier() {
		return identifier;
	}

	/**
	 * Positionne la clef d'identification de la colonne (pour la sauvegarde de l'ergonomie des utilisateurs)
	 * 
	 * @return une copie modifiée de la colonne
	 */
	public Column2<E> setIdentifier(String identifier) {
		// Every setter works on a shallow copy, so the receiver is left unchanged and can be
		// reused as a template for several columns.
		Column2<E> clone = clone();
		clone.identifier = identifier;
		return clone;
	}

	String getTitle() {
		// An absent title gives an empty header rather than null.
		return title != null ? title.get() : "";
	}

	/**
	 * Définit le titre de la colonne
	 * 
	 * @return une copie modifiée de la colonne
	 */
	public Column2<E> setTitle(String title) {
		Column2<E> clone = clone();
		// The string is captured once, so the title stays fixed whatever the current locale.
		clone.title = () -> title;
		return clone;
	}

	public Column2<E> setTitle(Supplier<String> title) {
		Column2<E> clone = clone();
		clone.title = title;
		return clone;
	}

	public Column2<E> setLocalizedTitle(String key) {
		Column2<E> clone = clone();
		// The key is resolved on every call, so the header follows the locale active when it is
		// read.
		clone.title = () -> Messages.getLocalizedString(key);
		return clone;
	}

	Class<?> getColumnClass() {
		return columnClass;
	}

	/**
	 * Définit le type d'objet de la colonne
	 * 
	 * @return une copie modifiée de la colonne
	 */
	public Column2<E> setColumnClass(Class<?> columnClass) {
		Column2<E> clone = clone();
		clone.columnClass = columnClass;
		return clone;
	}

	int getWidth() {
		return width;
	}

	/**
	 * Définit la largeur des cellules
	 * 
	 * @return une copie modifiée de la colonne
	 */
	public Column2<E> setWidth(int width) {
		Column2<E> clone = clone();
		clone.width = width;
		return clone;
	}

	int getMinWidth() {
		return minWidth;
	}

	public Column2<E> setMinWidth(int minWidth) {
		Column2<E> clone = clone();
		clone.minWidth = minWidth;
		return clone;
	}

	int getMaxWidth() {
		return maxWidth;
	}

	public Column2<E> setMaxWidth(int maxWidth) {
		Column2<E> clone = clone();
		clone.maxWidth = maxWidth;
		return clone;
	}

	public Column2<E> setAlignment(int alignment) {
		Column2<E> clone = clone();
		clone.alignment = alignment;
		return clone;
	}

	public Column2<E> alignCenter() {
		// Setting an explicit alignment stops setFormatter from choosing one from the format type.
		return setAlignment(SwingConstants.CENTER);
	}

	public Column2<E> alignLeft() {
		return setAlignment(SwingConstants.LEFT);
	}

	public Column2<E> alignRight() {
		return setAlignment(SwingConstants.RIGHT);
	}

	boolean hasValueSetter() {
		return valueSetter != null;
	}

	boolean isVisible() {
		return visible;
	}

	public Column2<E> setVisible(boolean visible) {
		Column2<E> clone = clone();
		clone.visible = visible;
		return clone;
	}

	boolean isResizable() {
		return resizable;
	}

	public Column2<E> setResizable(boolean resizable) {
		Column2<E> clone = clone();
		clone.resizable = resizable;
		return clone;
	}

	/** Définit le fournisseur de valeur pour chaque cellule */
	public Column2<E> setValueGetter(Function<E, Object> valueGetter) {
		// Adapts an item-only getter by ignoring the row index.
		return setValueGetter((row, item) -> valueGetter.apply(item));
	}

	/** Définit le fournisseur de valeur (row,item) pour chaque cellule */
	public Column2<E> setValueGetter(BiFunction<Integer, E, Object> valueGetter) {
		Column2<E> clone = clone();
		clone.valueGetter = valueGetter;
		return clone;
	}

	/** Same as setValueGetter(BiFunction): the value from the row index and the row */
	public Column2<E> setIndexedValueGetter(BiFunction<Integer, E, Object> valueGetter) {
		return setValueGetter(valueGetter);
	}

	/**
	 * Without a getter, each call returns a new placeholder object, never null.
	 */
	Object valueAt(int row, E item) {
		if (valueGetter != null)
			return valueGetter.apply(row, item);
		else
			return new Object();
	}

	public Column2<E> setValueSetter(BiConsumer<E, Object> valueSetter) {
		Column2<E> clone = clone();
		clone.valueSetter = valueSetter;
		return clone;
	}

	void storeValue(E item, Object value) {
		if (valueGetter != null)
			valueSetter.accept(item, value);
	}

	boolean isSortable() {
		return sortable;
	}

	TableCellRenderer getRenderer() {
		if (renderer == null) {
			// The renderer is built on first use from the settings current at that moment, then
			// kept in this instance.
			RendererBuilder<E> builder = new RendererBuilder<E>() //
					.setAlignment(alignment != -1 ? alignment : SwingConstants.LEFT) //
					.setFontSize(weight) //
					.setFontStyle(fontStyle) //
					.setForegroundColor(foregroundColor) //
					.setBackgroundColor(backgroundColor) //
					.setUseRowData(formatted) //
					.setShowFocus(sortable);
			// With no formatter, values reach the default renderer unformatted.
			if (formatter != null)
				builder.setFormatter(formatter);
			renderer = builder.createRenderer();
		}
		return renderer;
	}

	/**
	 * Définit un renderer particulier pour la colonne
	 * 
	 * @return une copie modifiée de la colonne
	 */
	public Column2<E> setRenderer(TableCellRenderer renderer) {
		Column2<E> clone = clone();
		clone.renderer = renderer;
		return clone;
	}

	/**
	 * Définit un formateur pour la colonne (Format, NumberFormat,
	 * DateFormat...)
	 * 
	 * @return une copie modifiée de la colonne
	 */
	public Column2<E> setFormatter(Format formatter) {
		Column2<E> clone = clone();
		// A static format does not set formatted, so the row item is not looked up for it.
		clone.formatter = cell -> formatter;
		// Alignment is inferred only when none was set: numbers go right and dates go centre;
		// other formats keep the default.
		if (alignment == -1) {
			if (formatter instanceof NumberFormat)
				clone.alignment = SwingConstants.RIGHT;
			else if (formatter instanceof DateFormat)
				clone.alignment = SwingConstants.CENTER;
		}
		return clone;
	}

	/**
	 * Définit un formateur dynamique pour la colonne (fonction (row,item) => Format)
	 * 
	 * @return une copie modifiée de la colonne
	 */
	public Column2<E> setFormatter(Function<CellContext<E>, Format> formatter) {
		Column2<E> clone = clone();
		clone.formatter = formatter;
		// A dynamic formatter may need the row item, so the cell context is asked to carry it.
		clone.formatted = true;
		return clone;
	}

	/** Positionne la taille de la police des cellules de la colonne */
	public Column2<E> setWeight(float weight) {
		Column2<E> clone = clone();
		// A value of zero or less is later ignored by RendererBuilder.setFontSize.
		clone.weight = weight;
		return clone;
	}

	/** Positionne le style de la police pour la colonne */
	public Column2<E> setFontStyle(int fontStyle) {
		Column2<E> clone = clone();
		clone.fontStyle = cell -> fontStyle;
		return clone;
	}

	public Column2<E> setFontStyle(Function<CellContext<E>, Integer> fontStyle) {
		Column2<E> clone = clone();
		clone.fontStyle = fontStyle;
		return clone;
	}

	public Column2<E> bold() {
		return setFontStyle(Font.BOLD);
	}

	/** Positionne la fonction de calcul (row,item)=>couleur des caractères pour la colonne */
	public Column2<E> setForegroundColor(Function<CellContext<E>, Color> colorProvider) {
		Column2<E> clone = clone();
		clone.foregroundColor = colorProvider;
		return clone;
	}

	/** Positionne la fonction de calcul (row,item)=>couleur de fond pour la colonne */
	public Column2<E> setBackgroundColor(Function<CellContext<E>, Color> colorProvider) {
		Column2<E> clone = clone();
		clone.backgroundColor = colorProvider;
		return clone;
	}

	/**
	 * Active l'affichage de lignes grisées alternativement
	 * 
	 * @return une copie modifiée de la colonne
	 */
	public Column2<E> setStripes(final Color oddColor, final Color evenColor) {
		Column2<E> clone = clone();
		// Replaces any previous background provider. Row 0 counts as even. Selected cells get null
		// so the selection colour stays.
		clone.backgroundColor = cell -> {
			if (!cell.selected)
				return cell.row % 2 == 0 ? evenColor : oddColor;
			return null;
		};
		return clone;
	}

	Comparator<?> getComparator() {
		return comparator;
	}

	/**
	 * Définit le comparateur des valeurs
	 * 
	 * @return une copie modifiée de la colonne
	 */
	public Column2<E> setComparator(Comparator<?> comparator) {
		Column2<E> clone = clone();
		clone.comparator = comparator;
		return clone;
	}

	/** Fournit l'objet de la ligne au contexte de rendu des cellules */
	public Column2<E> asFormatted() {
		Column2<E> clone = clone();
		clone.formatted = true;
		return clone;
	}

	TableCellEditor getEditor() {
		return editor;
	}

	/**
	 * Définit l'éditeur de cellule
	 * 
	 * @return une copie modifiée de la colonne
	 */
	public Column2<E> setEditor(TableCellEditor editor) {
		Column2<E> clone = clone();
		clone.editor = editor;
		return clone;
	}

	/** Rend la colonne non triable et désactive l'affichage du focus dans ses cellules */
	public Column2<E> notSortable() {
		Column2<E> clone = clone();
		// The comparator is left untouched.
		clone.sortable = false;
		return clone;
	}

	boolean isHidden() {
		return hidden;
	}

	/**
	 * Masque la colonne par défaut
	 * 
	 * @return une copie modifiée de la colonne
	 */
	public Column2<E> setHidden(boolean hidden) {
		Column2<E> clone = clone();
		clone.hidden = hidden;
		return clone;
	}

	@Override
	public Column2<E> clone() {
		try {
			// The copy is shallow: functions, renderer, editor and comparator are shared with the
			// original.
			return (Column2<E>) super.clone();
		} catch (CloneNotSupportedException ex) {
			// Cannot happen because the class implements Cloneable.
			throw new InternalError();
		}
	}

	@Override
	public boolean equals(Object obj) {
		if (!(obj instanceof Column2<?>))
			return false;
		Column2<?> other = (Column2<?>) obj;
		// Equality and hash depend on the identifier alone, matching how layouts are keyed between
		// sessions.
		return Objects.equals(identifier, other.identifier);
	}

	@Override
	public int hashCode() {
		return Objects.hash(identifier);
	}
}
