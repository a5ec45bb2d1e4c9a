package lorviza.gui;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Cursor;
import java.awt.Label;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.net.URL;

/**
 * A label that is a link: while the mouse is over it, it shows another colour,
 * the hand cursor and its URL in the status line; a click opens the URL.
 */
public class AUrlLabel extends Label implements MouseListener {
    private Applet applet;
    private String url;
    private String target;
    private Color normalColor = null;
    private Color overColor = Color.red;

    public AUrlLabel(String text, int alignment) {
        super(text, alignment);
        addMouseListener(this);
    }

    public void setTarget(Applet applet, String url, String target) {
        this.applet = applet;
        this.url = url;
        this.target = target;
    }

    public void setNormalColor(Color c) {
        normalColor = c;
        setForeground(c);
    }

    public void mouseEntered(MouseEvent e) {
        setForeground(overColor);
        setCursor(new Cursor(Cursor.HAND_CURSOR));
        applet.showStatus(url);
    }

    public void mouseExited(MouseEvent e) {
        setForeground(normalColor);
        setCursor(Cursor.getDefaultCursor());
        applet.showStatus("");
    }

    public void mouseClicked(MouseEvent e) {
        try {
            applet.getAppletContext().showDocument(new URL(url), target);
        } catch (Exception ex) {
            ex.printStackTrace(System.out);
        }
    }

    public void mousePressed(MouseEvent e) {
    }

    public void mouseReleased(MouseEvent e) {
    }
}
