/*
 * Positions an image on a chart through the first point of a graphic object. The point's delta and
 * Y value are percentages of the graph width and the available height. startDrag records the
 * current pixel position and the mouse position. drag or dragTo then moves the point to that start
 * plus the total mouse offset, converted back to percentages.
 */
package com.garverel.axialfinance.graphiques.commons;

import com.garverel.axialfinance.graphiques.chart.ChartPanel;

import java.awt.Image;
import java.awt.Rectangle;
import java.awt.geom.Rectangle2D;
import java.io.File;
import java.util.List;

public class ImagePlacement {

	private ObjetGraphique object;
	private File file;
	private Image image;

	/**
	 * Null when the object has no points; positions then read 0 and dragging does nothing.
	 */
	private PointObjet point;
	/**
	 * startDeltaX and startYValue hold pixel coordinates, not percentages.
	 */
	private int startDeltaX, startYValue, dragStartX, dragStartY;
	
	public ObjetGraphique getObject() {
		return object;
	}
	
	public void setObject(ObjetGraphique object) {
		this.object = object;
		point = null;
		List<PointObjet> points = object.getPoints();
		if (!points.isEmpty()) {
			point = points.get(0);
		}
	}	

	public File getFile() {
		return file;
	}
	
	public void setFile(File file) {
		this.file = file;
	}
	
	public Image getImage() {
		return image;
	}
	
	public void setImage(Image image) {
		this.image = image;
	}
	
	public Rectangle2D getBounds(ChartPanel chart) {
		int imageWidth = getImageWidth();
		int imageHeight = getImageHeight();
		return new Rectangle(getXPosition(chart), getYPosition(chart), imageWidth, imageHeight);
	}
	
	public int getXPosition(ChartPanel chart) {
		if (point != null) {
			return pixelsFromDelta(chart, point.getDelta());
		} else {
			return 0;
		}
	}
	
	public int getYPosition(ChartPanel chart) {
		if (point != null) {
			return pixelsFromYValue(chart, point.getYValue());
		} else {
			return 0;
		}
	}
	
	public int getImageWidth() {
		// Image.getWidth(null) returns -1 while the width is not yet known.
		return image.getWidth(null);
	}
	
	public int getImageHeight() {
		return image.getHeight(null);
	}
	
	public void startDrag(ChartPanel chart, int x, int y) {
		startDeltaX = getXPosition(chart);
		startYValue = getYPosition(chart);
		dragStartX = x;
		dragStartY = y;
	}
	
	public void drag(ChartPanel chart, int x, int y) {
		if (point != null) {
			// The offset is measured from the drag start, not from the previous call, so repeated
			// calls do not add up rounding. drag and dragTo compute the same thing.
			point.setDelta(deltaFromPixels(chart, startDeltaX + x - dragStartX));
			point.setYValue(yValueFromPixels(chart, startYValue + y - dragStartY));
		}
	}
	
	public void dragTo(ChartPanel chart, int x, int y) {
		if (point != null) {
			point.setDelta(deltaFromPixels(chart, startDeltaX + x - dragStartX));
			point.setYValue(yValueFromPixels(chart, startYValue + y - dragStartY));
		}
	}
	
	private int deltaFromPixels(ChartPanel chart, int pixels) {
		// Both conversions truncate to whole percents: on an 800 px graph, 205 px gives 25, which
		// maps back to 200 px, so the image moves in 8 px steps.
		return (int)(100d * pixels / chart.getGraphWidth());
	}
	
	private double yValueFromPixels(ChartPanel chart, int pixels) {
		return (int)(100d * pixels / chart.getAvailableHeight());
	}
	
	private int pixelsFromDelta(ChartPanel chart, double delta) {
		return (int)(delta * chart.getGraphWidth() / 100);
	}
	
	private int pixelsFromYValue(ChartPanel chart, double yValue) {
		return (int)(yValue * chart.getAvailableHeight() / 100);
	}
}
