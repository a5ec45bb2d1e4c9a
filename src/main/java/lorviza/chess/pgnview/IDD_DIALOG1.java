/*
 * Builds the plain form of the viewer inside a PgnView parent using a GridBagLayout, and hands its
 * controls back through the PgnViewForm getters. setParent and setPieceSize must run before
 * createControls. createControls builds everything once: a header row of two link labels, the
 * board canvas on the left, and a panel beside it holding the games list, the moves list and, if
 * more than one file is loaded, a files list. The event label and the navigation buttons go below.
 * The buttons report to the parent as its action listener. The moves list holds one row per pair
 * of half-moves, and the move methods convert between half-move numbers and rows.
 */
package lorviza.chess.pgnview;

import lorviza.gui.AUrlLabel;

import java.awt.Button;
import java.awt.Color;
import java.awt.Component;
import java.awt.Container;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.GridLayout;
import java.awt.Label;
import java.awt.List;
import java.awt.Panel;

public class IDD_DIALOG1 implements PgnViewForm
{
	private PgnView m_Parent = null;
	private Panel m_Buttons, m_But2, m_Texts;
	private boolean m_fInitialized = false;
	/**
	 * Pixel size of one board square; the canvas is made eight times this wide and high.
	 */
	private int m_iPieceSize;

	public static final String MSG_INFO = "Pgn World Viewer v1.60";
	public static final String MSG_FOR = "Created by Sample Author for Example Chess Club";
	private static final String LINK_SITE = "http://viewer-author.example:8080/index_chess.html";
	private static final String LINK_FOR = "http://chess-club.example/";
	private AUrlLabel IDC_STATIC1, IDC_STATIC2;
	private Label IDC_STATIC_EVENT;
	private Button	IDC_BEGIN, IDC_BACK, IDC_NEXT,
					IDC_END, IDC_REFRESH;
	private List 	IDC_LIST_MOVES, IDC_LIST_GAMES, IDC_LIST_FILES;
	private CanvasAndy IDC_CANVAS;

	public void paint(Graphics g){}

	public void setParent(PgnView parent){ m_Parent = parent; }
	/**
	 * Returns false and changes nothing when the parent is unset or the controls already exist, so
	 * a second call is a no-op.
	 */
	public boolean createControls()
	{
		if( !(m_fInitialized) && (m_Parent != null) )
		{
			Font fSomeFont = m_Parent.getFont();
			if(fSomeFont != null) // 12 = intermediate, 10 = small
			{
				// Keeps the parent font's name and style and only sets its size to 12.
				fSomeFont = new Font(fSomeFont.getName(), fSomeFont.getStyle(), 12);
				m_Parent.setFont(fSomeFont);
			}

			GridBagLayout gridbag = new GridBagLayout();
			GridBagConstraints c = new GridBagConstraints();

			m_Parent.setLayout(gridbag);
			m_Buttons = new Panel(new GridLayout(1, 6, 5, 2));
			m_But2 = new Panel(new GridLayout(2, 1));
			// A third grid row is reserved only when more than one file is loaded, which matches
			// the files list added further down.
			if(m_Parent.m_iFiles2Load < 2)
				m_Texts = new Panel(new GridLayout(2, 1, 2, 5));
			else
				m_Texts = new Panel(new GridLayout(3, 1, 2, 5));


			m_Parent.addNotify();

			Container pan = new Panel();
			pan.setLayout(new GridLayout(1, 2, 30, 30));

			IDC_STATIC1 = new AUrlLabel(MSG_INFO, Label.CENTER);
			IDC_STATIC1.setTarget(m_Parent, LINK_SITE, "_blank");
			IDC_STATIC2 = new AUrlLabel(MSG_FOR, Label.CENTER);
			IDC_STATIC2.setTarget(m_Parent, LINK_FOR, "_blank");

			pan.add(IDC_STATIC1);
			pan.add(IDC_STATIC2);
			// The header panel gets a whole row to itself and takes half a unit of the spare
			// height.
			c.weightx = 0;
			c.weighty = 0.5;
			c.fill = GridBagConstraints.BOTH ;
			c.gridwidth = GridBagConstraints.REMAINDER;
			gridbag.setConstraints(pan, c);
			m_Parent.add(pan);


			IDC_BEGIN = new Button("|<");
			IDC_BEGIN.addActionListener(m_Parent);
			m_Buttons.add(IDC_BEGIN);
			IDC_BACK = new Button("<");
			IDC_BACK.addActionListener(m_Parent);
			m_Buttons.add(IDC_BACK);
			IDC_NEXT = new Button(">");
			IDC_NEXT.addActionListener(m_Parent);
			m_Buttons.add(IDC_NEXT);
			IDC_END = new Button(">|");
			IDC_END.addActionListener(m_Parent);
			m_Buttons.add(IDC_END);
			// The empty label fills the fifth of the six grid cells, leaving a gap between the End
			// and Refresh buttons.
			m_Buttons.add(new Label(""));
			IDC_REFRESH = new Button("Refresh");
			IDC_REFRESH.addActionListener(m_Parent);
			m_Buttons.add(IDC_REFRESH);


			IDC_STATIC_EVENT = new Label("");
			m_But2.add(IDC_STATIC_EVENT);
			m_But2.add(m_Buttons);



			IDC_LIST_GAMES = new List();
			m_Texts.add(IDC_LIST_GAMES);
			IDC_LIST_MOVES = new List();
			m_Texts.add(IDC_LIST_MOVES);
			if(m_Parent.m_iFiles2Load > 1)
			{
				IDC_LIST_FILES = new List();
				for(int i = 0; i < m_Parent.m_iFiles2Load; i++)
				{
					// The first m_iDescript entries show descriptions and the rest show file
					// names; with 3 files and 1 description the list reads "1. desc", "2. file",
					// "3. file".
					if(i < m_Parent.m_iDescript)
						IDC_LIST_FILES.add(""+(i+1)+". "+m_Parent.m_sDescript[i]);
					else
						IDC_LIST_FILES.add(""+(i+1)+". "+m_Parent.m_sFiles2Load[i]);
				}
				m_Texts.add(IDC_LIST_FILES);
			}

			IDC_CANVAS = new CanvasAndy();
			// If setPieceSize was not called first, m_iPieceSize is 0 and the canvas is 0 by 0.
			IDC_CANVAS.setSize(m_iPieceSize*8, m_iPieceSize*8);

			// The same constraints object is reused for each component, so any value that is not
			// reset here carries over from the header.
			c.fill = GridBagConstraints.VERTICAL;
			c.gridheight = 4;
			c.gridwidth = 1;
			c.weightx = 1;
			c.weighty = 1;
			gridbag.setConstraints(IDC_CANVAS, c);
			m_Parent.add(IDC_CANVAS);

			// The texts panel inherits gridheight 4 and weighty 1 from the canvas settings above.
			c.fill = GridBagConstraints.BOTH;
			c.gridwidth = GridBagConstraints.REMAINDER;
			c.weightx = 1;
			gridbag.setConstraints(m_Texts, c);
			m_Parent.add(m_Texts);


			// The button panel inherits fill BOTH and gridwidth REMAINDER, and it takes the
			// remaining rows without growing.
			c.gridheight = GridBagConstraints.REMAINDER;
			c.weightx = 0;
			c.weighty = 0;
			gridbag.setConstraints(m_But2, c);
			m_Parent.add(m_But2);

			m_fInitialized = true;
			return true;
		}
		return false;
	}
	public void createButtons(){/* for form2 only */}
	public List getGamesList(){ return IDC_LIST_GAMES; }
	public Component getMovesList(){ return IDC_LIST_MOVES; }
	/**
	 * Each list row pairs two half-moves, so moves 7 and 8 both select row 3, because (7-1)/2 =
	 * (8-1)/2 = 3; fMake is not used.
	 */
	public void selectMove(int iMove, boolean fMake)
	{ IDC_LIST_MOVES.select((iMove-1)/2); }

	public void removeRemainingMoves(int i)
	{
		// Removes row i again and again while rows remain there; the count is read each time
		// because every removal shifts the later rows up.
		while(i < IDC_LIST_MOVES.getItemCount())
			{ IDC_LIST_MOVES.remove(i); }
	}
	public void removeAllMoves(){ IDC_LIST_MOVES.removeAll(); }

	/* returns the Selected Move number, or -1 when nothing is selected */
	public int getSelectedMove()
	{
		// Maps row k to half-move 2k+1, so row 3 gives 7 and no selection (-1) gives -1.
		return (2*IDC_LIST_MOVES.getSelectedIndex()+1);
	}
	public void addMove(String str, int i)
	{
		// Replaces row i only when its text differs; when i is past the end, the text is appended
		// at the current end rather than at index i.
		if (IDC_LIST_MOVES.getItemCount() > i) 
		{
			if(!IDC_LIST_MOVES.getItem(i).equals(str))
				IDC_LIST_MOVES.replaceItem(str, i);
		} 
		else 
			IDC_LIST_MOVES.add(str);
	}

	/**
	 * The clock and game setters have no effect in this form.
	 */
	public void setGame(PgnGame pGameInfo){}
	public void setWhiteTime(String s){}
	public void setBlackTime(String s){}
	public List getFilesList(){ return IDC_LIST_FILES; }
	public void setPieceSize(int iPSize){ m_iPieceSize = iPSize; }
	public void setTextBgColor(Color txtBgColor){ return; }
	public void setTopFgColor(Color topFrColor){ return; }
	public CanvasAndy getChessCanvas(){ return IDC_CANVAS; }
	public Component getRefreshButton(){ return this.IDC_REFRESH; }
	public Component getBackButton(){ return this.IDC_BACK; }
	public Component getEndButton(){ return this.IDC_END; }
	public Component getNextButton(){ return this.IDC_NEXT; }
	public Component getStartButton(){ return this.IDC_BEGIN; }
	/**
	 * Returns a new component on each call, which is never added to the form.
	 */
	public Component getSaveButton(){ return new Button(); }
	public Label getEventLabel(){ return IDC_STATIC_EVENT; }
	public Label getUpdateLabel(){ return new Label(); }
}
