/*
 * A drag-and-drop payload that carries one object of a declared type plus an integer frame index.
 * It offers two flavors: a JVM-local object flavor built from the type's class name, and
 * FRAME_FLAVOR for the index. getTransferData returns the object or the index depending on the
 * flavor requested. The index is 0 when the two-argument constructor is used.
 */
package com.garverel.axialfinance.commons.display;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.io.IOException;

public class ObjectTransferable<T> implements Transferable {

	/**
	 * Its representation class is Integer, so the frame index comes back as a boxed Integer.
	 */
	public static final DataFlavor FRAME_FLAVOR = new DataFlavor(Integer.class, "Source Frame");

	public static DataFlavor localObjectFlavor(Class<?> clazz) {

		try {
			// The local-object MIME type includes the class name. The checked
			// ClassNotFoundException is rethrown as a RuntimeException.
			return new DataFlavor("application/x-java-jvm-local-objectref; class=" + clazz.getName());
		} catch (ClassNotFoundException ex) {
			throw new RuntimeException(ex);
		}
	}

	private final Class<T> type;
	private final T data;
	private int frameIndex;

	public <V extends T> ObjectTransferable(Class<T> type, V data) {
		this.type = type;
		this.data = data;
	}

	public <V extends T> ObjectTransferable(Class<T> type, V data, int frameIndex) {
		this.type = type;
		this.data = data;
		this.frameIndex = frameIndex;
	}

	@Override
	public DataFlavor[] getTransferDataFlavors() {
		return new DataFlavor[] { localObjectFlavor(this.type), FRAME_FLAVOR };
	}

	@Override
	public boolean isDataFlavorSupported(DataFlavor flavor) {
		// A flavor is accepted if it equals an offered flavor or has the same MIME type string.
		DataFlavor[] f = getTransferDataFlavors();
		for (int i = 0; i < f.length; i++)
			if (flavor.equals(f[i]) || flavor.getMimeType().equals(f[i].getMimeType()))
				return true;
		return false;
	}

	@Override
	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException, IOException {
		// The object flavor is matched by MIME type and the frame flavor by equals. Any other
		// flavor raises UnsupportedFlavorException.
		if (flavor.getMimeType().equals(localObjectFlavor(this.type).getMimeType()))
			return this.data;
		else if (flavor.equals(FRAME_FLAVOR))
			return this.frameIndex;
		else
			throw new UnsupportedFlavorException(flavor);
	}

}
