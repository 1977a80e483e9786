/*
 * Holds a line style for a drop-down toggle, along with either an index or a name and a fixed size
 * that also caps the maximum size.
 */
package com.garverel.axialfinance.graphiques.icons;

import com.garverel.axialfinance.graphiques.commons.DropDownToggle;
import com.garverel.axialfinance.graphiques.commons.LineStyle;

import java.awt.Dimension;

public class LineStyleLabel extends DropDownToggle{
	
	protected LineStyle style;
	protected int index;
	protected String name;
	protected int width;
	protected int height;
	
	public LineStyleLabel(LineStyle style, int index, int width, int height) {
		super();
		this.style = style;
		this.index = index;
		this.width = width;
		this.height = height;
		setMaximumSize(new Dimension(width, height));
	}
	
	/**
	 * Leaves index at 0, while the other constructor leaves name null, so getName returns null for
	 * labels built with an index.
	 */
	public LineStyleLabel(LineStyle style, String name, int width, int height) {
		super();
		this.style = style;
		this.name = name;
		this.width = width;
		this.height = height;
		setMaximumSize(new Dimension(width, height));
	}
	
	/**
	 * Only stores the style; LineStyleIconLabel overrides it to also refresh its icon.
	 */
	public void setStyle(LineStyle style){
		this.style = style;
	}
	
	public LineStyle getStyle() {
		return style;
	}
	
	public int getIndex(){
		return index;
	}
	
	@Override
	public String getName(){
		return name;
	}

	/**
	 * Reports the size given at construction, not the laid-out size.
	 */
	@Override
	public int getWidth() {
		return width;
	}
	
	@Override
	public int getHeight() {
		return height;
	}
}
