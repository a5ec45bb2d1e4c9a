/*
 * Paints one of three images stretched to its size, chosen by two flags the mouse events set:
 * pressed wins over mouse-over, otherwise the normal image shows. A press sets bPressed; the
 * release sends an ActionEvent only if the press began on the button and the release point lies
 * inside it, so dragging off before releasing sends nothing. Listeners are chained with
 * AWTEventMulticaster, so several can be added.
 */
package lorviza.gui;

import java.awt.AWTEventMulticaster;
import java.awt.Canvas;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;

/**
 * A button drawn with three images: normal, mouse over and pressed.
 * A click on it sends an ActionEvent to its listeners.
 */
public class ImageButton2 extends Canvas implements MouseListener {
    private Image normalImage, overImage, pressedImage;
    private boolean bOver = false;
    private boolean bPressed = false;
    private ActionListener actionListener = null;

    public ImageButton2() {
        addMouseListener(this);
    }

    public ImageButton2(Image normal, Image over, Image pressed) {
        this();
        normalImage = normal;
        overImage = over;
        pressedImage = pressed;
    }

    public void setNormalImage(Image img) {
        normalImage = img;
    }

    public void setOverImage(Image img) {
        overImage = img;
    }

    public void setPressedImage(Image img) {
        pressedImage = img;
    }

    public void addActionListener(ActionListener l) {
        actionListener = AWTEventMulticaster.add(actionListener, l);
    }

    public void paint(Graphics g) {
        Image img = bPressed ? pressedImage : (bOver ? overImage : normalImage);
        // With no image set for the current state nothing is drawn, and since update does not
        // clear, earlier pixels stay.
        if (img != null)
            g.drawImage(img, 0, 0, getSize().width, getSize().height, this);
    }

    public void update(Graphics g) {
        // Paints without first filling the background, as Component.update would.
        paint(g);
    }

    public void mousePressed(MouseEvent e) {
        bPressed = true;
        repaint();
    }

    public void mouseReleased(MouseEvent e) {
        // Release coordinates are relative to this component, matching what contains expects.
        boolean bClick = bPressed && contains(e.getX(), e.getY());
        bPressed = false;
        repaint();
        if (bClick && actionListener != null)
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
    }

    public void mouseEntered(MouseEvent e) {
        bOver = true;
        repaint();
    }

    public void mouseExited(MouseEvent e) {
        bOver = false;
        repaint();
    }

    public void mouseClicked(MouseEvent e) {
    }
}
