/*
 * A JLabel whose text and colour setters store the new value directly into the inherited JLabel
 * and Component fields through sun.misc.Unsafe, without calling the superclass setters. A setter
 * does nothing when the value equals the current one. If the Unsafe instance or any field offset
 * cannot be obtained, every setter falls back to the normal superclass call.
 */
package com.garverel.liveticks;

import java.awt.Color;
import java.awt.Component;
import java.lang.reflect.Field;

import javax.swing.JLabel;

import sun.misc.Unsafe;

class FastJLabel extends JLabel {

	private static final Object unsafe = getUnsafe();
	private long textFieldOffset;
	private long foregroundFieldOffset;
	private long backgroundFieldOffset;

	@SuppressWarnings("deprecation")
	private boolean fast;

	/**
	 * Reads the private static "theUnsafe" field reflectively. It returns null on any failure, and
	 * that null keeps every instance on the normal setter path.
	 */
	private static Object getUnsafe() {
		try {
			Field field = Unsafe.class.getDeclaredField("theUnsafe");
			field.setAccessible(true);
			return field.get(null);
		} catch (Throwable t) {
			System.out.println("Impossible d'initialiser Unsafe");
			t.printStackTrace();
			return null;
		}

	}

	@SuppressWarnings("deprecation")
	public FastJLabel() {
		if (unsafe != null) {
			try {
				// The offsets are resolved once per instance, and fast is set only if all three
				// lookups succeed, so a partial failure never mixes direct writes with missing
				// offsets.
				textFieldOffset = ((Unsafe) unsafe).objectFieldOffset(JLabel.class.getDeclaredField("text"));
				foregroundFieldOffset = ((Unsafe) unsafe).objectFieldOffset(Component.class.getDeclaredField("foreground"));
				backgroundFieldOffset = ((Unsafe) unsafe).objectFieldOffset(Component.class.getDeclaredField("background"));
				fast = true;
			} catch (Throwable t) {
				System.out.println("Impossible d'initialiser l'accès direct à JLabel.text");
				t.printStackTrace();
			}
		}
	}

	@SuppressWarnings("deprecation")
	public void setText(String text) {
		// Skipping equal values matters because the renderer sets text and colours for every
		// painted cell.
		if (!text.equals(getText())) {
			if (fast) {
				((Unsafe) unsafe).putObject(this, textFieldOffset, text);
			} else {
				super.setText(text);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setForeground(Color foreground) {
		if (!foreground.equals(getForeground())) {
			if (fast) {
				((Unsafe) unsafe).putObject(this, foregroundFieldOffset, foreground);
			} else {
				super.setForeground(foreground);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	public void setBackground(Color background) {
		if (!background.equals(getBackground())) {
			if (fast) {
				((Unsafe) unsafe).putObject(this, backgroundFieldOffset, background);
			} else {
				super.setBackground(background);
			}
		}
	}

}
