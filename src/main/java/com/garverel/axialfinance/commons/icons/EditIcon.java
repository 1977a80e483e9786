package com.garverel.axialfinance.commons.icons;

import java.awt.Color;

/**
 * The edit button: the pencil of PencilIcon.
 */
public class EditIcon extends PencilIcon {

    public EditIcon(int width, int height, Color color) {
        super(width, height, color);
    }
}
