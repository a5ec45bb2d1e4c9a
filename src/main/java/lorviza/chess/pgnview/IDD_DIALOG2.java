/*
 * Builds the skinned form of the viewer. Controls sit at fixed pixel positions in the PgnView
 * parent, with no layout manager, over background and frame images that paint draws. Callers set
 * the parent, the piece size and both colours first, then call createControls to build the labels,
 * lists and canvas. After that they call createButtons, which loads GIF images from the parent's
 * base URL, adds the image buttons the getters return and computes the frame coordinates that
 * paint uses. The move-list methods work as in the plain form, with one list row per pair of
 * half-moves.
 */
package lorviza.chess.pgnview;

import lorviza.gui.AUrlLabel;
import lorviza.gui.ImageButton2;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridLayout;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.net.URL;

public class IDD_DIALOG2 implements PgnViewForm
{
	private PgnView m_Parent = null;
	private Panel m_Buttons, m_Texts;
	private boolean m_fInitialized = false;
	/**
	 * Applied as the background of every list in createControls, so it must be set before that
	 * call.
	 */
	public Color txtBgColor = null;
	private int m_iPieceSize;
	/**
	 * Background of the update label and both header links; it is read only in createControls.
	 */
	public Color topFrColor = null;

	public static final String MSG_INFO = "Pgn World Viewer v1.60";
	public static final String MSG_FOR = "Created by Sample Author for Example Chess Club";
	private static final String LINK_SITE = "http://viewer-author.example:8080/index_chess.html";
	private static final String LINK_FOR = "http://chess-club.example/";

	private Image m_start1, m_start3, m_end1, m_end3, m_next1, m_next3,
				  m_back1, m_back3, m_refr1, m_refr3, m_save1, m_save2, m_save3;

	private Image imgTop, imgBottom, imgFrTop, imgFrBottom,
				  imgFrRight, imgFrLeft;
	/**
	 * Frame positions used by paint; they stay 0 until createButtons computes them from the piece
	 * size.
	 */
	private int iXFrame, iX3Frame, iYFrame, iY2Frame, iY3Frame;

	private AUrlLabel IDC_STATIC1, IDC_STATIC2;
	private Label IDC_STATIC_EVENT, IDC_STATIC_UPDATE;
	private Button	IDC_BEGIN, IDC_BACK, IDC_NEXT,
					IDC_END, IDC_REFRESH;
	private List 	IDC_LIST_MOVES, IDC_LIST_GAMES, IDC_LIST_FILES;
	private CanvasAndy IDC_CANVAS;
	private ImageButton2 IDC_BUT2START, IDC_BUT2END, IDC_BUT2BACK, IDC_BUT2NEXT,
						 IDC_BUT2REFRESH, IDC_SAVEPGN; 

	public void paint(Graphics g)
	{
		g.drawImage(imgTop, 0, 0, null);
		// The bottom strip image starts at y 408, just above the update label and the save button
		// at y 415.
		g.drawImage(imgBottom, 0, 408, null);

		// The first frame surrounds the board: the canvas sits 7 pixels inside it, at 45,70, and
		// the right and bottom edges follow the board size.
		g.drawImage(imgFrTop, iXFrame, iYFrame, null);
		g.drawImage(imgFrBottom, iXFrame, iY2Frame, null);
		g.drawImage(imgFrRight, iX3Frame, iY3Frame, null);
		g.drawImage(imgFrLeft, iXFrame, iY3Frame, null);

		// A second copy of the frame, 305 pixels to the right, starts at x 343, which is 7 pixels
		// left of the texts panel at 350.
		g.drawImage(imgFrTop, iXFrame+305, iYFrame, null);
		g.drawImage(imgFrBottom, iXFrame+305, iY2Frame, null);
		g.drawImage(imgFrRight, iX3Frame+305, iY3Frame, null);
		g.drawImage(imgFrLeft, iXFrame+305, iY3Frame, null);
	}


	public void setParent(PgnView parent){ m_Parent = parent; }
	public boolean createControls()
	{
		if( !(m_fInitialized) && (m_Parent != null) )
		{
			Font fSomeFont = m_Parent.getFont();
			if(fSomeFont != null) // 12 = intermediate, 10 = small
			{
				fSomeFont = new Font(fSomeFont.getName(), fSomeFont.getStyle(), 12);
				m_Parent.setFont(fSomeFont);
			}

			// With no layout manager, the setBounds calls below fix every position and size.
			m_Parent.setLayout(null);

			m_Buttons = new Panel(new GridLayout(1, 6, 5, 2));
			if(m_Parent.m_iFiles2Load < 2)
				m_Texts = new Panel(new GridLayout(2, 1, 2, 5));
			else
				m_Texts = new Panel(new GridLayout(3, 1, 2, 5));


			IDC_STATIC1 = new AUrlLabel(MSG_INFO, Label.CENTER);
			IDC_STATIC1.setTarget(m_Parent, LINK_SITE, "_blank");
			IDC_STATIC2 = new AUrlLabel(MSG_FOR, Label.CENTER);
			IDC_STATIC2.setTarget(m_Parent, LINK_FOR, "_blank");

			IDC_BEGIN = new Button("|<");
			m_Buttons.add(IDC_BEGIN);
			IDC_BACK = new Button("<");
			m_Buttons.add(IDC_BACK);
			IDC_NEXT = new Button(">");
			m_Buttons.add(IDC_NEXT);
			IDC_END = new Button(">|");
			m_Buttons.add(IDC_END);
			m_Buttons.add(new Label(""));
			IDC_REFRESH = new Button("Refresh");
			m_Buttons.add(IDC_REFRESH);


			IDC_STATIC_EVENT = new Label("");
			IDC_STATIC_EVENT.setForeground(Color.white);
			IDC_STATIC_EVENT.setAlignment(Label.LEFT);
			IDC_STATIC_UPDATE = new Label("");
			IDC_STATIC_UPDATE.setForeground(Color.white);
			IDC_STATIC_UPDATE.setBackground(topFrColor);
			IDC_STATIC_UPDATE.setAlignment(Label.LEFT);


			IDC_LIST_GAMES = new List();
			IDC_LIST_GAMES.setBackground(txtBgColor);
			m_Texts.add(IDC_LIST_GAMES);
			IDC_LIST_MOVES = new List();
			IDC_LIST_MOVES.setBackground(txtBgColor);
			m_Texts.add(IDC_LIST_MOVES);
			if(m_Parent.m_iFiles2Load > 1)
			{
				IDC_LIST_FILES = new List();
				IDC_LIST_FILES.setBackground(txtBgColor);
				for(int i = 0; i < m_Parent.m_iFiles2Load; i++)
				{
					if(i < m_Parent.m_iDescript)
						IDC_LIST_FILES.add(""+(i+1)+". "+m_Parent.m_sDescript[i]);
					else
						IDC_LIST_FILES.add(""+(i+1)+". "+m_Parent.m_sFiles2Load[i]);
				}
				m_Texts.add(IDC_LIST_FILES);
			}

			IDC_CANVAS = new CanvasAndy();
			// The canvas at 45,70 matches the frame origin 38,63 plus the 7-pixel border computed
			// in createButtons.
			IDC_CANVAS.setBounds(45, 70, m_iPieceSize*8, m_iPieceSize*8);
			m_Parent.add(IDC_CANVAS);

			IDC_STATIC_EVENT.setBounds(35, 340, 550, 20);
			IDC_STATIC_EVENT.setFont(new Font("system", Font.BOLD, 12));
			m_Parent.add(IDC_STATIC_EVENT);
			IDC_STATIC_UPDATE.setBounds(30, 415, 500, 25);
			IDC_STATIC_UPDATE.setFont(new Font("system", Font.BOLD, 12));
			m_Parent.add(IDC_STATIC_UPDATE);

			// The lists panel is a fixed 256-pixel square; its rows split that height, two or
			// three ways.
			m_Texts.setBounds(350, 70, 256, 256);
			m_Parent.add(m_Texts);
			// Both header links sit on the top strip, in white bold 14-point text on topFrColor.
			IDC_STATIC1.setBounds(30, 10, 180, 25);
			IDC_STATIC1.setBackground(topFrColor);
			IDC_STATIC1.setNormalColor(Color.white);
			IDC_STATIC1.setFont(new Font("system", Font.BOLD, 14));
			m_Parent.add(IDC_STATIC1);
			IDC_STATIC2.setBounds(230, 10, 370, 25);
			IDC_STATIC2.setBackground(topFrColor);
			IDC_STATIC2.setNormalColor(Color.white);
			IDC_STATIC2.setFont(new Font("system", Font.BOLD, 14));
			m_Parent.add(IDC_STATIC2);


			m_fInitialized = true;
			return true;
		}
		return false;
	}
	public void createButtons()
	{
		// Every image path is resolved against the parent's base URL, so m_urlBase must be set
		// before this call.
		URL myUrlBase = m_Parent.m_urlBase;
		MediaTracker tr = new MediaTracker(m_Parent);

		// All images are registered under ID 1 so that a single wait below covers them all.
		imgTop = m_Parent.getImage(myUrlBase, "gifs/top.gif");
		tr.addImage(imgTop, 1);
		imgBottom = m_Parent.getImage(myUrlBase, "gifs/bottom.gif");
		tr.addImage(imgBottom, 1);
		imgFrTop = m_Parent.getImage(myUrlBase, "gifs/frame_top.gif");
		tr.addImage(imgFrTop, 1);
		imgFrBottom = m_Parent.getImage(myUrlBase, "gifs/frame_bottom.gif");
		tr.addImage(imgFrBottom, 1);
		imgFrRight = m_Parent.getImage(myUrlBase, "gifs/frame_right.gif");
		tr.addImage(imgFrRight, 1);
		imgFrLeft = m_Parent.getImage(myUrlBase, "gifs/frame_left.gif");
		tr.addImage(imgFrLeft, 1);

		m_start1=m_Parent.getImage(myUrlBase, "gifs/start1.gif");
		tr.addImage(m_start1, 1);
		m_start3=m_Parent.getImage(myUrlBase, "gifs/start3.gif");
		tr.addImage(m_start3, 1);
		m_end1=m_Parent.getImage(myUrlBase, "gifs/end1.gif");
		tr.addImage(m_end1, 1);
		m_end3=m_Parent.getImage(myUrlBase, "gifs/end3.gif");
		tr.addImage(m_end3, 1);
		m_next1=m_Parent.getImage(myUrlBase, "gifs/next1.gif");
		tr.addImage(m_next1, 1);
		m_next3=m_Parent.getImage(myUrlBase, "gifs/next3.gif");
		tr.addImage(m_next3, 1);
		m_back1=m_Parent.getImage(myUrlBase, "gifs/back1.gif");
		tr.addImage(m_back1, 1);
		m_back3=m_Parent.getImage(myUrlBase, "gifs/back3.gif");
		tr.addImage(m_back3, 1);
		m_refr1=m_Parent.getImage(myUrlBase, "gifs/refresh1.gif");
		tr.addImage(m_refr1, 1);
		m_refr3=m_Parent.getImage(myUrlBase, "gifs/refresh3.gif");
		tr.addImage(m_refr3, 1);

		m_save1=m_Parent.getImage(myUrlBase, "gifs/save1.gif");
		tr.addImage(m_save1, 1);
		m_save2=m_Parent.getImage(myUrlBase, "gifs/save2.gif");
		tr.addImage(m_save2, 1);
		m_save3=m_Parent.getImage(myUrlBase, "gifs/save3.gif");
		tr.addImage(m_save3, 1);

		// Blocks until every ID 1 image has finished loading or failed; if the thread is
		// interrupted, the wait ends early and the buttons are built anyway.
		try { tr.waitForID(1); }
		catch(InterruptedException x){}

		// Each button gets three images; only the save button uses a separate second image, and
		// the others repeat the first.
		IDC_BUT2START = new ImageButton2(m_start1, m_start1, m_start3);
		IDC_BUT2END = new ImageButton2(m_end1, m_end1, m_end3);
		IDC_BUT2BACK = new ImageButton2(m_back1, m_back1, m_back3);
		IDC_BUT2NEXT = new ImageButton2(m_next1, m_next1, m_next3);
		IDC_BUT2REFRESH = new ImageButton2(m_refr1, m_refr1, m_refr3);
		IDC_SAVEPGN = new ImageButton2(m_save1, m_save2, m_save3);

		// The four navigation buttons are 86 pixels wide and 90 apart, so they sit at x 40, 130,
		// 220 and 310 in one row at y 370.
		int iStartOfBs = 40;
		IDC_BUT2START.setBounds(iStartOfBs, 370, 86, 27);
		IDC_BUT2START.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2START);
		IDC_BUT2BACK.setBounds(iStartOfBs+90, 370, 86, 27);
		IDC_BUT2BACK.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2BACK);
		IDC_BUT2NEXT.setBounds(iStartOfBs+90+90, 370, 86, 27);
		IDC_BUT2NEXT.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2NEXT);
		IDC_BUT2END.setBounds(iStartOfBs+90+90+90, 370, 86, 27);
		IDC_BUT2END.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2END);
		IDC_BUT2REFRESH.setBounds(494, 370, 115, 27);
		IDC_BUT2REFRESH.addActionListener(m_Parent);
		m_Parent.add(IDC_BUT2REFRESH);
		IDC_SAVEPGN.setBounds(540, 415, 34, 27);
		IDC_SAVEPGN.addActionListener(m_Parent);
		IDC_SAVEPGN.setCursor(new Cursor(Cursor.HAND_CURSOR));
		m_Parent.add(IDC_SAVEPGN);


		// SOME Frame Coordinates //
		iXFrame = 38;
		iYFrame = 63;
		// With piece size 30, iY2Frame = 63+7+240 = 310, iX3Frame = 38+7+240 = 285 and iY3Frame =
		// 70.
		iY2Frame = iYFrame + 7 + m_iPieceSize*8;
		iX3Frame = iXFrame + 7+ m_iPieceSize*8;
		iY3Frame = iYFrame + 7;
	}
	public List getGamesList(){ return IDC_LIST_GAMES; }
	public Component getMovesList(){ return IDC_LIST_MOVES; }
	/**
	 * Half-move n selects row (n-1)/2, so moves 1 and 2 both map to row 0; fMake has no effect
	 * here.
	 */
	public void selectMove(int iMove, boolean fMake)
	{ IDC_LIST_MOVES.select((iMove-1)/2); }

	public void removeRemainingMoves(int i)
	{
		// Deletes from index i to the end; when i is already at or past the count, nothing
		// happens.
		while(i < IDC_LIST_MOVES.getItemCount())
			{ IDC_LIST_MOVES.remove(i); }
	}
	public void removeAllMoves(){ IDC_LIST_MOVES.removeAll(); }

	/* returns the Selected Move number, or -1 when nothing is selected */
	public int getSelectedMove()
	{
		// Row k becomes half-move 2k+1; an empty selection gives 2*(-1)+1 = -1.
		return (2*IDC_LIST_MOVES.getSelectedIndex()+1);
	}
	public void addMove(String str, int i)
	{
		// Leaves row i untouched when it already holds str; an index past the end appends the text
		// instead of filling a gap.
		if (IDC_LIST_MOVES.getItemCount() > i) 
		{
			if(!IDC_LIST_MOVES.getItem(i).equals(str))
				IDC_LIST_MOVES.replaceItem(str, i);
		} 
		else 
			IDC_LIST_MOVES.add(str);
	}

	public void setGame(PgnGame pGameInfo){}
	public List getFilesList(){ return IDC_LIST_FILES; }
	public void setPieceSize(int iPSize){ m_iPieceSize = iPSize; }
	/**
	 * These colours only take effect if they are set before createControls, which reads them once.
	 */
	public void setTextBgColor(Color c){ this.txtBgColor = c; }
	public void setTopFgColor(Color c){ this.topFrColor = c; }
	public CanvasAndy getChessCanvas(){ return IDC_CANVAS; }
	/**
	 * The navigation getters return the image buttons from createButtons, so they are null until
	 * that method runs.
	 */
	public Component getRefreshButton(){ return IDC_BUT2REFRESH; }
	public Component getBackButton(){ return IDC_BUT2BACK; }
	public Component getEndButton(){ return IDC_BUT2END; }
	public Component getNextButton(){ return IDC_BUT2NEXT; }
	public Component getStartButton(){ return IDC_BUT2START; }
	public Component getSaveButton(){ return IDC_SAVEPGN; }
	public Label getEventLabel(){ return IDC_STATIC_EVENT; }
	public Label getUpdateLabel(){ return IDC_STATIC_UPDATE; }
	public void setWhiteTime(String s){}
	public void setBlackTime(String s){}
}
