package com.garverel.axialfinance.graphiques;

import com.garverel.axialfinance.commons.PreferencesStore;
import com.garverel.stocksmanager.model.Stock;

import java.awt.Dimension;
import java.awt.Point;
import java.awt.geom.AffineTransform;
import java.beans.PropertyChangeSupport;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Logger;

import org.apache.commons.configuration.Configuration;

/**
 * Classe de base de toutes les settings-classes qui définissent 
 * la confuguration d'une frame du type {@link BaseFrame}.
 */
public class FrameModel extends PropertyChangeSupport implements Cloneable {
	protected int id;
	protected FrameType type;
	protected boolean floatable;
	protected Point location;
	protected Dimension size;
	protected boolean visible;
	protected FrameState state = FrameState.CLOSED;
	protected Stock stock;

	/**
	 * Nom de la propriété notifiée lorsque la frame devient détachable ou non.
	 */
	public static final String FLOATABLE_PROPERTY = "floatable";

	/**
	 * Index utilisé pour indiquer l'ordre dans lequel les frames sont
	 * affichées au sein d'une entité lorsqu'il y en a plusieurs.
	 */
	protected int index;

	/**
	 * Ensemble des settings de la frame, chacun étant une valeur associée à une clé.
	 */
	protected Map<String, Object> settings = new HashMap<String, Object>();
        
    protected AffineTransform transform = new AffineTransform();    

    protected Configuration config = PreferencesStore.getInstance().getDataConfiguration();

    protected Logger logger = Logger.getLogger(getClass().getName());

	/**
	 * Construit un nouveau modèle vide.
	 */
	public FrameModel() {
		// PropertyChangeSupport requires a non-null source, so an empty string is passed as a
		// placeholder. Listeners receive that string as the source, not this model.
		super("");
	}

	/**
	 * Retourne l'id utilisé pour persister l'instance associée au modèle.
	 */
	public int getId() {
		return id;
	}

	/**
	 * Définit l'id utilisé pour persister l'instance associée au modèle.
	 * 
	 * @param id
	 *            le nouvel id.
	 */
	public void setId(int id) {
		this.id = id;
	}

	/**
	 * Retourne le type de frame associé au modèle.
	 */
	public FrameType getType() {
		return type;
	}

	/**
	 * Définit le type de frame associé au modèle.
	 */
	public void setType(FrameType type) {
		this.type = type;
	}

		/**
	 * Définit la valeur spécifiée pour le settings donné.
	 * 
	 * @param key
	 *            la clé associée à la valeur.
	 * @param value
	 *            la valeur associée à la clé.
	 */
	public void setSetting(String key, String value) {
		settings.put(key, value);
	}

	/**
	 * Retourne les settings du model.
	 * 
	 * @return l'ensemble de settings de la frame.
	 */
	public Map<String, Object> getSettings() {
		return settings;
	}

	/**
	 * Retourne {@code true} si la frame associée est détachable.
	 */
	public boolean isFloatable() {
		return floatable;
	}
    
    public boolean isOpen() {
        // EXTENDED counts as open. ICONIFIED and CLOSED do not.
        return (state == FrameState.OPEN) || (state == FrameState.EXTENDED);
    }
    
    public boolean isIconified() {
        return state == FrameState.ICONIFIED;
    }

	/**
	 * Définit si la frame associée est détachable.
	 * 
	 * @param floatable
	 *            {@code true} pour autoriser le détachement, {@code false}
	 *            autrement.
	 */
	public void setFloatable(boolean floatable) {
		boolean oldValue = this.floatable;
		this.floatable = floatable;
		// Listeners are notified only when the value actually changes, because
		// PropertyChangeSupport ignores events whose old and new values are equal.
		firePropertyChange(FLOATABLE_PROPERTY, Boolean.valueOf(oldValue), Boolean.valueOf(floatable));
	}

	/**
	 * Retourne la location du model.
	 */
	public Point getLocation() {
		return location;
	}

	/**
	 * Définit la location du model.
	 * 
	 * @param location
	 *            la location du model.
	 */
	public void setLocation(Point location) {
		this.location = location;
	}

	/**
	 * Retourne la taille du modèle de frame.
	 */
	public Dimension getSize() {
		return size;
	}

	/**
	 * Définit la nouvelle taille du modèle de frame.
	 * 
	 * @param size
	 *            la nouvelle taille de la frame associée au modèle.
	 */
	public void setSize(Dimension size) {
		this.size = size;
	}

	/**
	 * Retourne le visibilité de la frame associée au modèle.
	 */
	public boolean isVisible() {
		return visible;
	}

	/**
	 * Définit la visibilité de la frame associée au modèle.
	 */
	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	/**
	 * Retourne l'état de la frame associée au modèle.
	 */
	public FrameState getFrameState() {
		return state;
	}

	/**
	 * Définit l'état de la frame associée au modèle.
	 */
	public void setFrameState(FrameState state) {
		this.state = state;
	}

	/**
	 * Retourne l'état persisté de la frame (son rang dans {@link FrameState}).
	 */
	public int getState() {
		return state.ordinal();
	}

	/**
	 * Définit l'état de la frame depuis sa valeur persistée.
	 */
	public void setState(int stateIndex) {
		state = FrameState.values()[stateIndex];
	}

    @Deprecated
    public int getStateIndex() {
        // The value is the ordinal, so reordering FrameState would change how stored indexes are
        // read.
        return state.ordinal();
    }
        
    @Deprecated  
    public void setStateIndex(int stateIndex) {
        // An index outside 0..3 throws ArrayIndexOutOfBoundsException.
        state = FrameState.values()[stateIndex];
    }

    public Stock getStock()
    {
        return stock;
    }

    public void setStock(Stock stock)
    {
        this.stock = stock;
    }

	/**
	 * Retourne l'index utilisé pour indiquer l'ordre dans lequel la frame
	 * associée au modèle est ordonné au sein d'une entité encore plus large.
	 */
	public int getIndex() {
		return index;
	}

	/**
	 * Définit l'index de ordonnancement de la frame au sein d'une entité plus large.
	 * 
	 * @param index
	 *            le nouvel index.
	 */
	public void setIndex(int index) {
		this.index = index;
	}

	/**
	 * Les réglages booléens sont enregistrés "1" ou "0".
	 */
	public void setBooleanSetting(String key, boolean value) {
		settings.put(key, value ? "1" : "0");
	}

	public boolean getBooleanSetting(String key) {
		return getBooleanSetting(key, false);
	}

	public boolean getBooleanSetting(String key, boolean defaultValue) {
		Object value = settings.get(key);
		return value == null ? defaultValue : "1".equals(value);
	}

	public boolean getBoolean(String key, boolean defaultValue) {
		return getBooleanSetting(key, defaultValue);
	}

	public void setBoolean(String key, boolean value) {
		setBooleanSetting(key, value);
	}

	public boolean getOption(String key, boolean defaultValue) {
		return getBooleanSetting(key, defaultValue);
	}

	public void setOption(String key, boolean value) {
		setBooleanSetting(key, value);
	}

	public void setStringSetting(String key, String value) {
		settings.put(key, value);
	}

	public String getStringSetting(String key) {
		return (String) settings.get(key);
	}

	public String getStringSetting(String key, String defaultValue) {
		Object value = settings.get(key);
		return value == null ? defaultValue : (String) value;
	}

	public Map<String, Object> getProperties() {
		return settings;
	}

	/** Réglages persistés de la frame (table CONFIG_FRAME_PARAM). */
	public Map<String, Object> getParams() {
		return settings;
	}

	public void setParam(String key, String value) {
		settings.put(key, value);
	}

    public AffineTransform getTransform() {
        return transform;
    }

    public void setTransform(AffineTransform transform) {
        this.transform = transform;
    }

	/**
	 * Effectue un deep clone du modèle.
	 */
	@Override
	public FrameModel clone() {
		try {
			FrameModel clone = (FrameModel) super.clone();
			clone.id = id;
			clone.type = type;
			clone.floatable = floatable;
			// This makes a new Point when location is set. size, stock and the setting values are
			// still shared with the original.
			clone.location = location == null ? null : new Point(location);
			clone.size = size;
			clone.state = state;
			clone.index = index;
                        clone.stock = stock;

			// The map is copied, so the two models can change keys separately. The values inside
			// it are shared.
			clone.settings = new HashMap<String, Object>();
			for (String key : settings.keySet()) {
				clone.settings.put(key, settings.get(key));
			}
			return clone;
		} catch (CloneNotSupportedException e) {
			throw new InternalError("Impossible de cloner la classe FrameModel");
		}
	}

	/**
	 * Copie les données <b>utiles au dupliquage de modèles</b> du {@link FrameModel}
	 * spécifié par le {@link FrameModel} courant. Il s'agit des données qui peuvent avoir
	 * une influence visuelle.
	 * 
	 * @param other
	 *            l'autre modèle.
	 */
	public void copyFrom(FrameModel other) {
		// An id of 0 marks the copy as not yet persisted. Type and stock are not copied.
		id = 0;
		floatable = other.isFloatable();
		// The offset is applied to other's location, which is taken first.
		location = other.getLocation();
		location = randomOffsetLocation();
		size = other.getSize();
		state = other.getFrameState();
		index = other.getIndex();
	}

	/**
	 * Retourne une nouvelle localisation dont le <i>x,y</i> est décalé par
	 * rapport au <i>x,y</i> de la localisation.
	 * 
	 * @return une nouvelle localisation dont le <i>x,y</i> est décalé par
	 *         rapport au <i>x,y</i> de la localisation.
	 */


	public FrameType getKind() {
		return type;
	}

	public FrameType getFrameType() {
		return type;
	}

	public Point getFrameLocation() {
		return location;
	}

	public void setFrameLocation(Point location) {
		this.location = location;
	}

	public Dimension getFrameSize() {
		return size;
	}

	public void setFrameSize(Dimension size) {
		this.size = size;
	}

	public boolean isShown() {
		return visible;
	}

	public void setShown(boolean shown) {
		this.visible = shown;
	}

	public boolean isFloating() {
		return floatable;
	}

	public boolean isDetached() {
		return floatable;
	}

	public void setFloating(boolean floating) {
		setFloatable(floating);
	}

	public void setDefaultTransform(AffineTransform transform) {
		this.transform = transform;
	}

	/** Groupe de liaison : les fenêtres d'un même groupe non nul suivent la même valeur. */
	public int getLinkGroup() {
		return index;
	}

	public void setLinkGroup(int group) {
		this.index = group;
	}

	public int getIdentifier() {
		return id;
	}

	/** Libellé du type de la frame. */
	public String getDescription() {
		return type != null ? type.getLabel() : "";
	}

	public String getName() {
		return getDescription() + " " + id;
	}

	/** La valeur affichée par la frame. */
	public Stock getContent() {
		return stock;
	}

	/** Une frame détachée ne s'aimante pas aux autres. */
	public boolean isSnappable() {
		return !floatable;
	}

	/** Affichage de la barre d'outils de la frame. */
	public void setMenuOn(boolean menuOn) {
		setBooleanSetting("toolbar.onoff", menuOn);
	}

	/** Noms persistés (CONFIG_FRAME : FLOAT, ORGX/ORGY, ID_FRAME). */
	public boolean isFloat() {
		return floatable;
	}

	public void setFloat(boolean floating) {
		setFloatable(floating);
	}

	public Point getPosition() {
		return location;
	}

	public void setPosition(Point position) {
		this.location = position;
	}

	public int getFrameId() {
		return id;
	}

	private Point randomOffsetLocation() {
		// The offset is an integer from 0 to 49 px, added equally to x and y. For example, 0.37
		// gives 18.
		int offset = (int) Math.floor((double)50 * Math.random());
		return new Point((int) location.getX() + offset, (int) location.getY() + offset);
	}
}
