/*
 * Splits a game's clear movetext on spaces into plies and paints them two to a row, white then
 * black, after a row number, with the selected ply filled blue. The selection is a ply count where
 * 0 is the start position, so ply n sits in row (n-1)/2 and column (n-1)%2. firstRow is the scroll
 * offset that paint, mousePressed and setSelectedMove all add to the on-screen row. A mouse press
 * maps the point back to a ply, stores it, repaints and notifies the single listener;
 * setSelectedMove changes selection and scroll without repainting or notifying.
 */
package lorviza.chess.pgnview;

import java.awt.Canvas;
import java.awt.Color;
import java.awt.FontMetrics;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.StringTokenizer;

/**
 * The moves of the custom GUI: numbered rows ("1. e4 e5"), the selected ply marked.
 * A click on a move selects it and tells the listener.
 */
public class MovesCanvas extends Canvas implements MouseListener {

    private ActionListener actionListener;
    private String[] moves = new String[0];
    private int selectedMove = 0;
    private int firstRow = 0;

    public MovesCanvas() {
        addMouseListener(this);
    }

    public void setActionListener(ActionListener l) {
        actionListener = l;
    }

    public void setGame(PgnGame game) {
        // Every space-separated token becomes one ply, so the clear moves must hold moves only.
        StringTokenizer st = new StringTokenizer(game.getClearMoves(), " ");
        moves = new String[st.countTokens()];
        for (int i = 0; i < moves.length; i++)
            moves[i] = st.nextToken();
        selectedMove = 0;
        firstRow = 0;
        repaint();
    }

    public int getSelectedMove() {
        return selectedMove;
    }

    /** Selects a ply (0 = start position) and scrolls its row into view. */
    public void setSelectedMove(int ply) {
        selectedMove = ply;
        int row = ply > 0 ? (ply - 1) / 2 : 0;
        // At least one row counts as visible, so a canvas shorter than a row, or with height 0,
        // still scrolls; e.g. height 100 and row height 16 give 6 rows, so row 8 with firstRow 0
        // sets firstRow to 3.
        int visible = Math.max(1, getSize().height / rowHeight());
        if (row < firstRow)
            firstRow = row;
        else if (row >= firstRow + visible)
            firstRow = row - visible + 1;
    }

    private int rowHeight() {
        return getFontMetrics(getFont()).getHeight();
    }

    private int numberWidth() {
        return getFontMetrics(getFont()).stringWidth("999. ");
    }

    public void paint(Graphics g) {
        FontMetrics fm = getFontMetrics(getFont());
        int h = rowHeight(), xNum = numberWidth();
        // w is the width of each of the two move columns to the right of the number column.
        int w = (getSize().width - xNum) / 2;
        for (int row = firstRow; row * 2 < moves.length && (row - firstRow) * h < getSize().height; row++) {
            int y = (row - firstRow) * h;
            g.setColor(getForeground());
            g.drawString((row + 1) + ".", 2, y + fm.getAscent());
            for (int col = 0; col < 2 && row * 2 + col < moves.length; col++) {
                int x = xNum + col * w;
                // Plies are 1-based: row 2, column 1 is ply 2*2+1+1 = 6.
                if (row * 2 + col + 1 == selectedMove) {
                    g.setColor(Color.blue);
                    g.fillRect(x, y, w, h);
                    g.setColor(Color.white);
                } else
                    g.setColor(getForeground());
                g.drawString(moves[row * 2 + col], x + 2, y + fm.getAscent());
            }
        }
    }

    public void mousePressed(MouseEvent e) {
        // Same split as paint: a press left of the middle of the move area, the number column
        // included, picks column 0.
        int col = e.getX() < numberWidth() + (getSize().width - numberWidth()) / 2 ? 0 : 1;
        // E.g. firstRow 3, y 40, row height 16, left column gives (3+2)*2+0+1 = 11; a press can
        // never select ply 0.
        int ply = (firstRow + e.getY() / rowHeight()) * 2 + col + 1;
        if (ply > moves.length)
            return;
        selectedMove = ply;
        requestFocus();
        repaint();
        if (actionListener != null)
            actionListener.actionPerformed(new ActionEvent(this, ActionEvent.ACTION_PERFORMED, ""));
    }

    public void mouseReleased(MouseEvent e) {
    }

    public void mouseClicked(MouseEvent e) {
    }

    public void mouseEntered(MouseEvent e) {
    }

    public void mouseExited(MouseEvent e) {
    }
}
