/*
 * Scales images two ways: resizeNormal asks for a smooth scaled instance and blocks on a
 * MediaTracker for the given component until it is loaded; resizeForButton draws the image at once
 * into a new ARGB BufferedImage, which keeps transparency.
 */
package lorviza.gui;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MediaTracker;
import java.awt.image.BufferedImage;

/**
 * Images at another size: scaled smoothly (normal) or stretched at once (button).
 */
public class ImageResizer {

    public static Image resizeNormal(Image img, int width, int height, Component c) {
        Image scaled = img.getScaledInstance(width, height, Image.SCALE_SMOOTH);
        MediaTracker mt = new MediaTracker(c);
        mt.addImage(scaled, 0);
        try {
            // If the wait is interrupted the scaled image is returned anyway, perhaps not fully
            // loaded.
            mt.waitForID(0);
        } catch (InterruptedException e) {
        }
        return scaled;
    }

    public static Image resizeForButton(Image img, int width, int height) {
        Image resized = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics g = resized.getGraphics();
        // With a null observer only the pixels already available are drawn.
        g.drawImage(img, 0, 0, width, height, null);
        g.dispose();
        return resized;
    }
}
