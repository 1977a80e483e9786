/*
 * Encodes an in-memory image through ImageIO in the given format, which also sets the part's name
 * suffix and type.
 */
package com.garverel.issues.client.form;

import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.OutputStream;

import javax.imageio.ImageIO;

public class ImageAttachment extends Attachment {

    private String name;
    private String format;
    private BufferedImage image;

    public ImageAttachment(String name, String format, BufferedImage image) {
        this.name = name;
        this.format = format;
        this.image = image;
    }

    @Override
    public String getName() {
        // For example, name "screen" with format "png" gives "screen.png" and content type
        // image/png.
        return name + "." + format;
    }

    @Override
    public void write(OutputStream out) throws IOException {
        ImageIO.write(image, format, out);
    }

    @Override
    public String getContentType() {
        return "image/" + format.toLowerCase();
    }

}
