/*
 * Declares what PgnView needs from one layout of its controls: setup calls, accessors for the
 * board canvas, lists, navigation buttons and labels, and operations on the moves list and the
 * clocks. The moves list and the buttons are returned as Component, so a layout need not use
 * java.awt.List or Button for them.
 */
package lorviza.chess.pgnview;

import java.awt.Color;
import java.awt.Component;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;

/* The layout of PgnView's controls: old (IDD_DIALOG1), new (IDD_DIALOG2) or custom (IDD_DIALOG3). */
public interface PgnViewForm
{
	public void setParent(PgnView parent);
	public void setPieceSize(int iPSize);
	public void setTextBgColor(Color c);
	public void setTopFgColor(Color c);
	public boolean createControls();
	public void createButtons();
	public void paint(Graphics g);

	public CanvasAndy getChessCanvas();
	public List getGamesList();
	public Component getMovesList();
	public List getFilesList();
	public Component getStartButton();
	public Component getBackButton();
	public Component getNextButton();
	public Component getEndButton();
	public Component getRefreshButton();
	public Component getSaveButton();
	public Label getEventLabel();
	public Label getUpdateLabel();

	public void selectMove(int iMove, boolean fMake);
	public void removeAllMoves();
	public void addMove(String str, int i);
	public int getSelectedMove();
	public void setGame(PgnGame game);
	public void setWhiteTime(String s);
	public void setBlackTime(String s);
}
