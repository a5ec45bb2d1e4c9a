/*
 * Draws an 8x8 chess board on an AWT canvas, with a right-click settings menu for flipping the
 * board, marking the last move and following the mouse. The public images array holds one file
 * name per square, row by row from the top, and paint maps each name through getBitmapNumber to an
 * index into m_bmpPieces. The caller must fill m_bmpPieces with 26 images in that index order
 * before the board is painted. setPieceSize sets the square size used by both painting and mouse
 * hit-testing, and setShowingPercent sets how much of the board, centred, is visible.
 */
package lorviza.chess.pgnview;

import java.awt.Canvas;
import java.awt.CheckboxMenuItem;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.MenuItem;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;

/**
 * Main content of PgnView.
 * 
 */
public final class CanvasAndy extends Canvas implements MouseListener, MouseMotionListener, ActionListener, ItemListener {

    /**
     * Column and row of the last move's from and to squares, in unflipped board cells; an m_iFromX
     * of -1 means there is no move to mark.
     */
    int m_iFromX = -1, m_iFromY = 0, m_iToX = 0, m_iToY = 0;

    /** Images with chess pieces. */
    public Image[] m_bmpPieces = new Image[26];

    /**
     * Index i*8+j is row i, column j. Each name gives the piece colour, the piece letter and the
     * square colour, and b.gif or w.gif is an empty square; resetBoard copies this layout back
     * from imagesBoard.
     */
    public String[] images = { "brw.gif", "bnb.gif", "bbw.gif", "bqb.gif", "bkw.gif", "bbb.gif", "bnw.gif", "brb.gif",
        "bpb.gif", "bpw.gif", "bpb.gif", "bpw.gif", "bpb.gif", "bpw.gif", "bpb.gif", "bpw.gif", "w.gif", "b.gif",
        "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif",
        "b.gif", "w.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "b.gif", "w.gif",
        "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "wpw.gif", "wpb.gif", "wpw.gif", "wpb.gif", "wpw.gif",
        "wpb.gif", "wpw.gif", "wpb.gif", "wrb.gif", "wnw.gif", "wbb.gif", "wqw.gif", "wkb.gif", "wbw.gif", "wnb.gif",
        "wrw.gif" };

    /**
     * Holds the starting layout, which resetBoard copies into images.
     */
    private String[] imagesBoard = { "brw.gif", "bnb.gif", "bbw.gif", "bqb.gif", "bkw.gif", "bbb.gif", "bnw.gif", "brb.gif", "bpb.gif",
        "bpw.gif", "bpb.gif", "bpw.gif", "bpb.gif", "bpw.gif", "bpb.gif", "bpw.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif",
        "w.gif", "b.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "w.gif", "b.gif", "w.gif", "b.gif",
        "w.gif", "b.gif", "w.gif", "b.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "b.gif", "w.gif", "wpw.gif", "wpb.gif",
        "wpw.gif", "wpb.gif", "wpw.gif", "wpb.gif", "wpw.gif", "wpb.gif", "wrb.gif", "wnw.gif", "wbb.gif", "wqw.gif", "wkb.gif",
        "wbw.gif", "wnb.gif", "wrw.gif" };

    private boolean bShowRect;

    private boolean bFollowMouse;

    private int size = 32;

    /** Variables for 'follow Mouse' */
    private int m_iHighlightX;
    /**
     * The cell highlighted before the last mouse move, so that only the old and new cells are
     * repainted.
     */
    private int m_iHighlightOldX;
    private int m_iHighlightY;
    private int m_iHighlightOldY;

    /**
     * Fraction of the board shown, where 1.0 is the whole board; paint uses it to clip a centred
     * square.
     */
    private double showingPercent;

    private boolean drawFlipped = false;

    private PopupMenu pMenu;
    private CheckboxMenuItem mItemHighlight, mItemFollow;

    private static final String MENU_FLIP = "Flip";
    private static final String MENU_FOLLOW = "Follow Mouse";
    private static final String MENU_HIGHLIGHT = "Highlight Last Move";

    public CanvasAndy() {
        this.addMouseMotionListener(this);
        this.addMouseListener(this);
        pMenu = new PopupMenu("Settings");
        MenuItem mItemFlip = new MenuItem(MENU_FLIP);
        mItemFlip.addActionListener(this);

        pMenu.add(mItemFlip);

        mItemHighlight = new CheckboxMenuItem(MENU_HIGHLIGHT);
        mItemHighlight.addItemListener(this);
        pMenu.add(mItemHighlight);

        mItemFollow = new CheckboxMenuItem(MENU_FOLLOW);
        mItemFollow.setEnabled(false);
        mItemFollow.addItemListener(this);
        pMenu.add(mItemFollow);

        this.add(pMenu);
    }

    public void setShowingPercent(double percent) {
        showingPercent = percent;
    }

    public void setPieceSize(int iSize) {
        this.size = iSize;
    }

    public void setFollowMouse(boolean bFollow) {
        bFollowMouse = bFollow;
        mItemFollow.setState(bFollow);
    }

    public void setShowRect(boolean showRct) {
        bShowRect = showRct;
        mItemHighlight.setState(bShowRect);
    }

    public void mouseDragged(MouseEvent e) {
        this.mouseMoved(e);
    }

    public void mouseMoved(MouseEvent event) {
        if (!bFollowMouse) {
            return;
        }

        // Pixel position divided by square size gives the cell, e.g. x=100 with size 32 gives
        // column 3; only the upper bound is clamped to 7.
        m_iHighlightX = event.getX() / size;
        m_iHighlightY = event.getY() / size;
        if (m_iHighlightX > 7) {
            m_iHighlightX = 7;
        }
        if (m_iHighlightY > 7) {
            m_iHighlightY = 7;
        }

        if ((m_iHighlightX != m_iHighlightOldX) || (m_iHighlightY != m_iHighlightOldY)) {
            repaint(m_iHighlightX * size, m_iHighlightY * size, size, size);
            repaint(m_iHighlightOldX * size, m_iHighlightOldY * size, size, size);
            m_iHighlightOldX = m_iHighlightX;
            m_iHighlightOldY = m_iHighlightY;
        }
    }

    public void paint(Graphics g) {
        // A nearly zero fraction clears the board area first, since the clip below would leave old
        // pixels on screen.
        if (showingPercent < 0.01) {
            g.clearRect(0, 0, 8 * size, 8 * size);
        }
        // With fraction 0.5 and size 32 the clip starts at 64,64 and is 128 pixels wide, the
        // middle half of a 256-pixel board.
        g.clipRect((int) (4.0 * (1.0 - showingPercent) * size), (int) (4.0 * (1.0 - showingPercent) * size), (int) (8 * size
                * showingPercent), (int) (8 * size * showingPercent));
        if (!drawFlipped) {
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    g.drawImage(this.m_bmpPieces[getBitmapNumber(images[i * 8 + j])], j * size, i * size, size, size, null);
                }
            }
            if (bShowRect && m_iFromX >= 0) {
                // The inner and outer rectangles together form a frame two pixels thick inside the
                // square.
                g.drawRect(m_iFromX * size + 1, m_iFromY * size + 1, size - 3, size - 3);
                g.drawRect(m_iFromX * size, m_iFromY * size, size - 1, size - 1);
                g.drawRect(m_iToX * size + 1, m_iToY * size + 1, size - 3, size - 3);
                g.drawRect(m_iToX * size, m_iToY * size, size - 1, size - 1);
            }
            if (bFollowMouse) {
                g.drawRect(m_iHighlightX * size, m_iHighlightY * size, size - 1, size - 1);
            }
        } else {
            for (int i = 0; i < 8; i++) {
                for (int j = 0; j < 8; j++) {
                    // Mirrors both axes, so row 0 column 0 is drawn in the bottom-right cell.
                    g.drawImage(this.m_bmpPieces[getBitmapNumber(images[i * 8 + j])], (7 - j) * size, (7 - i) * size, size, size, null);
                }
            }
            if (bShowRect && m_iFromX >= 0) {
                // The last-move squares are stored in unflipped cells and so are mirrored here
                // like the pieces.
                g.drawRect((7 - m_iFromX) * size + 1, (7 - m_iFromY) * size + 1, size - 3, size - 3);
                g.drawRect((7 - m_iFromX) * size, (7 - m_iFromY) * size, size - 1, size - 1);
                g.drawRect((7 - m_iToX) * size + 1, (7 - m_iToY) * size + 1, size - 3, size - 3);
                g.drawRect((7 - m_iToX) * size, (7 - m_iToY) * size, size - 1, size - 1);
            }
            if (bFollowMouse) {
                // The mouse highlight is not mirrored, because mouseMoved computes it from screen
                // pixels.
                g.drawRect(m_iHighlightX * size, m_iHighlightY * size, size - 1, size - 1);
            }
        }

    }

    /**
     * Only images changes; m_bmpPieces and the last-move squares stay as they are, and nothing is
     * repainted here.
     */
    public void resetBoard() {
        for (int i = 0; i < 64; i++) {
            this.images[i] = this.imagesBoard[i];
        }
    }

    /**
     * Calls paint directly, so the whole canvas is not cleared to the background before each
     * repaint.
     */
    public void update(Graphics g) {
        this.paint(g);
    }

    public void actionPerformed(ActionEvent evt) {
        if (MENU_FLIP.equals(evt.getActionCommand())) {
            drawFlipped = !drawFlipped;
            repaint();
        }
    }

    public void itemStateChanged(ItemEvent item) {
        if (mItemHighlight == item.getSource()) {
            // setShowRect also sets the checkbox state, which keeps the field and the menu in
            // step.
            setShowRect(!bShowRect);
            repaint();
            return;
        } else if (mItemFollow == item.getSource()) {
            // The constructor disables this item, so in practice the mode is turned on through
            // setFollowMouse.
            bFollowMouse = !bFollowMouse;
            repaint();
            return;
        }
    }

    public void mouseEntered(MouseEvent e) {

    }

    public void mouseExited(MouseEvent e) {

    }

    public void mouseClicked(MouseEvent e) {

    }

    public void mousePressed(MouseEvent e) {
        // The modifiers must equal the right-button mask exactly, so a right click with Shift or
        // Ctrl held opens no menu.
        if (e.getModifiers() == MouseEvent.BUTTON3_MASK) {
            pMenu.show(this, e.getX(), e.getY());
        }
    }

    public void mouseReleased(MouseEvent e) {

    }

    /**
     * Builds the index as 12 for a white piece, plus 1 on a white square, plus 0, 2, 4, 6, 8 or 10
     * for the letters b, k, n, p, q or r. For example, wqw.gif gives 12+1+8=21 and bnb.gif gives
     * 4. An unknown letter adds nothing.
     */
    private final static int getBitmapNumber(String sCol) {
        if (sCol.equals("b.gif")) {
            return 24;
        }
        if (sCol.equals("w.gif")) {
            return 25;
        }
        char c = sCol.charAt(0), c1 = sCol.charAt(1), c2 = sCol.charAt(2);

        int iResult = 0; /* 0-11 for black pieces, 12-23 for white pieces; odd when on a white square */

        if (c == 'w') {
            iResult += 12;
        }

        if (c2 == 'w') {
            iResult++;
        }

        switch (c1) {
            case 'b':
                iResult += 0;
                break;
            case 'k':
                iResult += 2;
                break;
            case 'n':
                iResult += 4;
                break;
            case 'p':
                iResult += 6;
                break;
            case 'q':
                iResult += 8;
                break;
            case 'r':
                iResult += 10;
                break;
            default:/* nothing */
                ;
        }
        return iResult;
    }
}
