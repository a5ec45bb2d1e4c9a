/*
 * Loads PGN files named in applet parameters, lists their games and steps a board through one
 * game's moves. processPgnFile splits PGN text into PgnGame entries and fills the games list.
 * Selecting a game runs processPgnGame, which fills the moves list and the packed moves array
 * through GameParser. The navigation methods apply or undo those entries on the canvas image
 * names, keeping replaced names in names so they can be restored. An optional watcher thread polls
 * for a newer file and calls onRefresh on the event thread; the game and move shown before a
 * reload are then reselected.
 */
package lorviza.chess.pgnview;

import java.applet.Applet;
import java.awt.Color;
import java.awt.Event;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.net.URL;
import java.util.StringTokenizer;

public class PgnView extends Applet implements ActionListener, KeyListener, Runnable {
  private PgnViewForm ctrls;
  public java.net.URL m_urlBase;

  private PgnFileLoader fileLoader;
  /**
   * Two ints per half-move entry: the low 6 bits are the from square (even slot) or to square (odd
   * slot), as x = sq % 8 and y = sq / 8. Bit 64 on the from int marks an entry applied together
   * with the one before it. Bits 128..512 (mask 896) on the from int choose a promotion piece.
   */
  private int[] moves = new int[1000];// information about moves
  private String[] names = new String[1000];// square images replaced by each move, used to undo it

  private PgnGame[] pgnGames;

  /**
   * Count of ints in moves, so sizeofmoves / 2 is the number of entries; nMoves[nm] counts how
   * many are currently applied on the board.
   */
  private int sizeofmoves = 0;
  private int[] nMoves = { 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0 };
  private int nm = 0;

  /**
   * Row of the moves list that is shown; it grows by one per successful step, and a linked pair of
   * entries counts as one step.
   */
  private int m_iListIndex = 0;
  private boolean bReloadAlways = false;
  private boolean m_bShowRect = true;
  private int iPieceSize;
  private int m_iGameSelected;
  public String[] m_sFiles2Load = new String[100];
  public String[] m_sDescript = new String[100];
  public int m_iFiles2Load = 0;
  public int m_iDescript = 0;
  private int m_iPosType = 0;
  private int m_iSelectedFile = 0;
  private int iReloadTime = 0;
  private Thread thisThread = null;
  private boolean bThreadGoOn = true;
  private boolean bAlwaysTryToRefresh;

  private int zipMethod = -1; // -1 = not set
  private boolean repaintMoves = true;

  /**
   * Per-game move index, saved when switching games and reapplied after a reload; null means the
   * next processPgnFile starts every game at move 0.
   */
  private int[] iGameStates;
  private boolean bPreserveState = true;
  /**
   * A move value of 9999 means "was on the last move", so the reload jumps to the new end of the
   * game.
   */
  private int iSelGameBeforeReload, iSelMoveBeforeReload;
  int m_iLd = 64, m_iLr = 32;

  private static final String MSG_LATEST_PGN_VERSION = "You already have the latest version of the PGN file.";
  private static final String MSG_CONTAINS_VARIATIONS = "Game contains variations.";
  private static final String MSG_REFRESHING = "Refreshing...";
  private static final String MSG_PGN_UPTODATE = "The pgn file is up to date.";
  private static final String MSG_PGN_CHANGED = "The pgn file has been updated. Press \"Refresh\" to load the latest version.";

  @Override
  public Insets getInsets() {
    // Leaves 4 pixels on the left, bottom and right and none at the top.
    return new Insets(0, 4, 4, 4);
  }

  @Override
  public boolean handleEvent(Event evt) {
    if ((evt.id == Event.ACTION_EVENT || evt.id == Event.LIST_SELECT) && evt.target == ctrls.getGamesList()) {
      onSelectGame();
      return true;
    }
    if ((evt.id == Event.ACTION_EVENT || evt.id == Event.LIST_SELECT) && evt.target == ctrls.getMovesList()) {
      onSelectMove();
      return true;
    }
    if (evt.id == Event.ACTION_EVENT && evt.target == ctrls.getFilesList()) {
      m_iSelectedFile = ctrls.getFilesList().getSelectedIndex();
      onLoadFile(m_iSelectedFile);
      return true;
    }

    if (evt.id == Event.KEY_ACTION && evt.target == ctrls.getGamesList()) {
      if (evt.key == Event.RIGHT) {
        onNextMove(true);
        return true;
      }
      if (evt.key == Event.LEFT) {
        onBackMove(true);
        return true;
      }
      return false;
    }
    if (evt.id == Event.KEY_ACTION && evt.target == ctrls.getMovesList()) {
      if (evt.key == Event.RIGHT) {
        onNextMove(true);
        return true;
      }
      if (evt.key == Event.LEFT) {
        onBackMove(true);
        return true;
      }
      return false;
    }
    return false;
  }

  /**
   * Splits the "file2load" parameter on '*' into at most 100 names. If the parameter is missing,
   * new String(null) throws, and the fallback single file "today.pgn" is used.
   */
  private void initFiles2Load() {
    try {
      int ifiles = 0;
      String inList = new String(getParameter("file2load"));
      StringTokenizer st = new StringTokenizer(inList, "*");
      while (st.hasMoreTokens() && ifiles < 100) {
        m_sFiles2Load[ifiles++] = st.nextToken();
      }
      m_iFiles2Load = ifiles;
    } catch (Exception e) {
      m_sFiles2Load[0] = "today.pgn";
      m_iFiles2Load = 1;
    }
  }

  /**
   * Same '*' split for "description"; a missing parameter leaves zero descriptions.
   */
  private void initDescription() {
    try {
      int i = 0;
      String inList = new String(getParameter("description"));
      StringTokenizer st = new StringTokenizer(inList, "*");
      while (st.hasMoreTokens() && i < 100) {
        m_sDescript[i++] = st.nextToken();
      }
      m_iDescript = i;
    } catch (Exception e) {
      m_sDescript[0] = "";
      m_iDescript = 0;
    }
  }

  /**
   * Computes a weighted sum of the host name's characters, each character times its position plus
   * 1, and divides iHash by it. The quotient and remainder go to m_iLd and m_iLr. It returns 0
   * unless the division is exact, else the quotient's last decimal digit.
   */
  public int getHost(String sHost, int iHash) {
    int sz = sHost.length();
    int s = 0;
    char[] ac = new char[sz];
    sHost.getChars(0, sz, ac, 0);
    for (int i = 0; i < sz; i++) {
      s += (i + 1) * (int) ac[i];
    }
    m_iLd = iHash / s;
    m_iLr = iHash % s;
    if (iHash % s != 0)
      return 0;
    return ((iHash / s) % 10);
  }

  /**
   * Returns the default when the parameter is absent (null) or reading it throws.
   */
  private final String getStringParameter(String paramName, String defaultValue) {
    String paramValue;
    try {
      paramValue = getParameter(paramName);
      if (paramValue == null) {
        paramValue = defaultValue;
      }
    } catch (Exception e) {
      paramValue = defaultValue;
    }
    return paramValue;
  }

  /**
   * Parses in the given radix; an absent parameter makes parseInt throw, so the default is used,
   * as it is for text that doesn't parse.
   */
  private final int getIntParameter(String paramName, int defaultValue, int radix) {
    int paramValue;
    try {
      paramValue = Integer.parseInt(getParameter(paramName), radix);
    } catch (Exception e) {
      paramValue = defaultValue;
    }
    return paramValue;
  }

  /**
   * The order matters: the controls must exist before initGifs stores images on their canvas, and
   * the loader is started only after all listeners are attached.
   */
  public void init() {

    m_urlBase = getDocumentBase();
    String sHostName = m_urlBase.getHost().toLowerCase();
    if (sHostName.length() == 0)
      sHostName = "localfile";
    try {
      // The "lic" parameter is read in radix 21; if it is missing or unparseable, m_iPosType stays
      // 0.
      m_iPosType = getHost(sHostName, Integer.parseInt(getParameter("lic"), 21));
    } catch (Exception e) {

    }
    // A page with no host name (a local file) and a zero result is given mode 2.
    if (sHostName.equals("localfile") && m_iPosType == 0) {
      m_iLr = m_iPosType;
      m_iLd = m_iLr + 2;
      m_iPosType += 2;
    }

    // Mode 0 ends the whole JVM here; mode 1 below allows only one file and one description and
    // forces the old GUI.
    if (m_iPosType == 0)
      System.exit(1);
    System.out.println(sHostName);
    initFiles2Load();
    initDescription();
    if (m_iPosType == 1) {
      if (m_iDescript > 1)
        m_iDescript = 1;
      if (m_iFiles2Load > 1)
        m_iFiles2Load = 1;
    }

    zipMethod = getIntParameter("zipmethod", -1, 10);
    setBackground(new Color(getIntParameter("bgcolor", 204 * 65536 + 204 * 256 + 204, 16)));
    setForeground(new Color(getIntParameter("fgcolor", 0 * 65536 + 0 * 256 + 0, 16)));
    iPieceSize = getIntParameter("squaresize", 32, 10);
    // The parameter is in seconds; the sleep in run needs milliseconds.
    iReloadTime = 1000 * getIntParameter("reloadtime", 0, 10);
    String sReloadAlways = getStringParameter("alwaysreload", "no");
    String sShowRect = getStringParameter("showrect", "yes");
    String sFollowMouse = getStringParameter("followmouse", "yes");
    String sAlwaysTry = getStringParameter("alwaystry", "no");

    String sSelectGui = getStringParameter("gui", "new");

    if (sSelectGui.equalsIgnoreCase("old") || m_iPosType == 1)
      ctrls = new IDD_DIALOG1();
    else if (sSelectGui.equalsIgnoreCase("custom"))
      ctrls = new IDD_DIALOG3();
    else
      ctrls = new IDD_DIALOG2();
    ctrls.setParent(this);
    ctrls.setPieceSize(iPieceSize);
    ctrls.setTextBgColor(new Color(getIntParameter("txtcolor", 0xffffe6, 16)));
    ctrls.setTopFgColor(new Color(getIntParameter("topcolor", 0x3b3c4e, 16)));
    ctrls.createControls();
    ctrls.getChessCanvas().setPieceSize(iPieceSize);
    initGifs();
    ctrls.createButtons();
    if (sAlwaysTry.equalsIgnoreCase("YES")) {
      bAlwaysTryToRefresh = true;
    } else
      bAlwaysTryToRefresh = false;
    if (sReloadAlways.equals("yes"))
      bReloadAlways = true;
    else
      bReloadAlways = false;
    if (sReloadAlways.equals("never"))
      ctrls.getRefreshButton().setVisible(false);
    if (sShowRect.equals("yes"))
      m_bShowRect = true;
    else
      m_bShowRect = false;
    ctrls.getChessCanvas().setShowRect(m_bShowRect);
    if (sFollowMouse.equals("yes"))
      ctrls.getChessCanvas().setFollowMouse(true);
    else
      ctrls.getChessCanvas().setFollowMouse(false);
    addKeyListener(this);
    ctrls.getChessCanvas().addKeyListener(this);
    ctrls.getBackButton().addKeyListener(this);
    ctrls.getEndButton().addKeyListener(this);
    ctrls.getNextButton().addKeyListener(this);
    ctrls.getStartButton().addKeyListener(this);
    ctrls.getRefreshButton().addKeyListener(this);
    // Only a MovesCanvas moves list gets the key listener; other lists are served by handleEvent.
    if (ctrls.getMovesList() instanceof MovesCanvas)
      ctrls.getMovesList().addKeyListener(this);
    // Creates the file loader that onLoadFile and onRefresh reuse later.
    onInitialRefresh();
    if (iReloadTime > 0) {
      thisThread = new Thread(this);
      thisThread.start();
    }
  }

  /**
   * Builds 24 piece image names: i < 12 are black pieces, (i % 12) / 2 picks the piece, and even i
   * means a black square. Example: i = 13 gives 'w', 'b' (shape 0), 'w', so "gifs/wbw.gif". Slots
   * 24 and 25 hold the empty squares, which are not waited for.
   */
  private void initGifs() {
    MediaTracker tracker = new MediaTracker(this);

    // file names are <piece colour><piece><square colour>.gif
    char[] szFile = new char[3];
    ctrls.getChessCanvas().m_bmpPieces[24] = getImage(m_urlBase, "gifs/b.gif");
    ctrls.getChessCanvas().m_bmpPieces[25] = getImage(m_urlBase, "gifs/w.gif");
    String gifFile = "";
    for (int i = 0; i < 24; i++) {
      int iField = i % 2;
      int iShape = (i % 12) / 2;
      szFile[0] = (i < 12) ? 'b' : 'w';
      szFile[2] = (iField == 0) ? 'b' : 'w';
      switch (iShape) {
        case 0:
          szFile[1] = 'b';
          break;
        case 1:
          szFile[1] = 'k';
          break;
        case 2:
          szFile[1] = 'n';
          break;
        case 3:
          szFile[1] = 'p';
          break;
        case 4:
          szFile[1] = 'q';
          break;
        case 5:
          szFile[1] = 'r';
          break;
      }
      gifFile = new String(szFile);
      String fileName = "gifs/" + gifFile + ".gif";
      ctrls.getChessCanvas().m_bmpPieces[i] = getImage(m_urlBase, fileName);
    }
    for (int i = 0; i < 24; i++)
      tracker.addImage(ctrls.getChessCanvas().m_bmpPieces[i], 0);
    try {
      // Blocks until all 24 piece images have loaded or failed.
      tracker.waitForID(0);
    } catch (InterruptedException e) {
    }
  }

  /**
   * The list index goes back only when an entry was really undone, so pressing back at the start
   * leaves it at 0.
   */
  private void onBackMove(boolean bSelect) {
    if (onButtonLastMove())
      m_iListIndex--;
    if (bSelect)
      ctrls.selectMove(m_iListIndex, repaintMoves);
  }

  /**
   * Undoes every applied entry; m_iListIndex is left for the caller to reset.
   */
  private void onBeginMove() {
    while (nMoves[nm] > 0) {
      onButtonLastMove();
    }
    if (repaintMoves)
      ctrls.getChessCanvas().repaint();
  }

  /**
   * Undoes the last applied entry by putting back the two image names saved when it was applied.
   * If that entry carried the link bit 64, the entry before it is undone too. The highlight then
   * moves to the new last entry, or to its main entry when that one is linked. It returns false at
   * the start position.
   */
  private boolean onButtonLastMove() {
    if (nMoves[nm] > 0) {
      nMoves[nm]--;
      int f = moves[nMoves[nm] * 2] & 63;
      int t = moves[nMoves[nm] * 2 + 1] & 63;
      CanvasAndy canvas = ctrls.getChessCanvas();
      canvas.images[f] = names[nMoves[nm] * 2];
      canvas.images[t] = names[nMoves[nm] * 2 + 1];
      // Recursion keeps a linked pair together, so one back step never leaves half of it on the
      // board.
      if ((moves[nMoves[nm] * 2] & 64) == 64)
        onButtonLastMove();
      if (nMoves[nm] == 0)
        canvas.m_iFromX = -1;
      else {
        if (m_bShowRect) {
          int f1, t1;
          if ((moves[(nMoves[nm] - 1) * 2] & 64) == 64) {
            f1 = moves[(nMoves[nm] - 2) * 2] & 63;
            t1 = moves[(nMoves[nm] - 2) * 2 + 1] & 63;
          } else {
            f1 = moves[(nMoves[nm] - 1) * 2] & 63;
            t1 = moves[(nMoves[nm] - 1) * 2 + 1] & 63;
          }
          int x1 = f1 % 8, y1 = f1 / 8;

          int x2 = t1 % 8, y2 = t1 / 8;
          canvas.m_iFromX = x1;
          canvas.m_iFromY = y1;
          canvas.m_iToX = x2;
          canvas.m_iToY = y2;
        }
      }
      if (repaintMoves)
        canvas.repaint();
      return true;
    } else {
      return false;
    }
  }

  private boolean isOnLastMove() {
    return (nMoves[nm] >= sizeofmoves / 2);
  }

  /**
   * Applies the next entry. It saves the two square image names and rebuilds the target name from
   * the moving piece's name: the piece letter sits 6 characters from the end and ".gif" forms the
   * last 4. Example: "bpw.gif" moving to a square where (x + y) is odd becomes "bpb.gif", or
   * "bqb.gif" with promotion bits 128. The source square becomes an empty "b.gif" or "w.gif".
   */
  private boolean onButtonNextMove() {
    CanvasAndy canvas = ctrls.getChessCanvas();
    if (nMoves[nm] < sizeofmoves / 2) {
      int f = moves[nMoves[nm] * 2] & 63;
      int t = moves[nMoves[nm] * 2 + 1] & 63;
      names[nMoves[nm] * 2] = canvas.images[f];
      names[nMoves[nm] * 2 + 1] = canvas.images[t];
      int rs = names[nMoves[nm] * 2].length();
      String szColor = (t / 8 + t % 8) % 2 == 1 ? "b" : "w";
      String sPiece = names[nMoves[nm] * 2].substring(rs - 6, rs - 5);
      if ((moves[nMoves[nm] * 2] & 896) == 128)
        sPiece = "q";
      else if ((moves[nMoves[nm] * 2] & 896) == 256)
        sPiece = "n";
      else if ((moves[nMoves[nm] * 2] & 896) == 384)
        sPiece = "b";
      else if ((moves[nMoves[nm] * 2] & 896) == 512)
        sPiece = "r";
      canvas.images[t] = names[nMoves[nm] * 2].substring(0, rs - 6) + sPiece + szColor + names[nMoves[nm] * 2].substring(
          rs - 4, rs);
      canvas.images[f] = (f / 8 + f % 8) % 2 == 1 ? "b.gif" : "w.gif";

      nMoves[nm]++;
      // A following entry with bit 64 is applied at once, so a linked pair is one step; the outer
      // highlight then overwrites the one the inner call set, marking the main entry.
      if ((nMoves[nm] < sizeofmoves / 2) && (moves[nMoves[nm] * 2] & 64) == 64)
        onButtonNextMove();
      int x1 = f % 8, y1 = f / 8;
      int x2 = t % 8, y2 = t / 8;
      if (m_bShowRect) {
        canvas.m_iFromX = x1;
        canvas.m_iFromY = y1;
        canvas.m_iToX = x2;
        canvas.m_iToY = y2;
      }
      if (repaintMoves)
        canvas.repaint();
      return true;
    } else {
      return false;
    }
  }

  /**
   * Uses onNextMove so m_iListIndex follows each step; only one list selection is made at the end.
   */
  private void onEndMove() {
    while (nMoves[nm] < sizeofmoves / 2)
      onNextMove(false);
    ctrls.selectMove(m_iListIndex, repaintMoves);
  }

  /**
   * Loads only the first listed file; with no files no loader is created.
   */
  private void onInitialRefresh() {
    if (m_iFiles2Load <= 0)
      return;
    try {
      URL url = new URL(m_urlBase, m_sFiles2Load[0]);
      fileLoader = new PgnFileLoader(this);
      if (zipMethod == -1) {
        fileLoader.setURL(url);
      } else {
        fileLoader.setURLAndMethod(url, zipMethod);
      }
      fileLoader.startThread();
    } catch (Exception e) {
      e.printStackTrace(System.out);
    }
  }

  private void onNextMove(boolean bSelect) {
    if (onButtonNextMove())
      m_iListIndex++;
    if (bSelect)
      ctrls.selectMove(m_iListIndex, repaintMoves);
    showMoveComments();
  }

  /**
   * A variation that starts at the next move is shown in place of the comment at the current move.
   */
  private void showMoveComments() {
    if (pgnGames == null || m_iGameSelected < 0)
      return;
    String comment = pgnGames[m_iGameSelected].getCommentAtMove(m_iListIndex);
    String variat = pgnGames[m_iGameSelected].getVariationAtMove(m_iListIndex + 1);
    if (comment == null)
      comment = "";
    if (variat == null)
      variat = "";
    if (variat.length() > 0)
      ctrls.getUpdateLabel().setText(variat);
    else
      ctrls.getUpdateLabel().setText(comment);
  }

  /**
   * Undoes the board to the start with the current entries first, because the moves array is
   * overwritten once the new file is processed. Clearing iGameStates makes every game of the new
   * file start at move 0.
   */
  public void onLoadFile(int n) {

    onBeginMove();
    ctrls.removeAllMoves();
    m_iListIndex = 0;
    sizeofmoves = 0;
    iGameStates = null;
    try {
      URL url = new URL(m_urlBase, m_sFiles2Load[n]);
      if (zipMethod == -1) {
        fileLoader.setURL(url);
      } else {
        fileLoader.setURLAndMethod(url, zipMethod);
      }
      fileLoader.startThread();

    } catch (Exception e) {
      e.printStackTrace(System.out);
    }
  }

  /**
   * Saves the current game and move for processPgnFile to restore. A load starts only when reload
   * is forced or a newer file exists, and no load is running. sizeofmoves = 0 stops forward steps
   * until the game is processed again.
   */
  public boolean onRefresh() {
    iSelMoveBeforeReload = m_iListIndex;
    iSelGameBeforeReload = m_iGameSelected;
    if (isOnLastMove())
      iSelMoveBeforeReload = 9999;
    if ((bReloadAlways || fileLoader.existsNewer()) && fileLoader.getLoadThread() == null) {
      sizeofmoves = 0;
      fileLoader.startThread();
      return true;
    } else {
      showStatus(MSG_LATEST_PGN_VERSION);
      return false;
    }
  }

  /**
   * Saves the move index of the game being left, then rebuilds the board and moves list for the
   * new one. When it is called again for the game already shown it does nothing, which is why
   * processPgnFile sets m_iGameSelected to -2 first.
   */
  private void onSelectGame() {
    if (iGameStates != null && m_iGameSelected >= 0 && m_iGameSelected < iGameStates.length) {
      iGameStates[m_iGameSelected] = m_iListIndex;
    }
    int posit = ctrls.getGamesList().getSelectedIndex();
    if (m_iGameSelected == posit)
      return;
    m_iGameSelected = posit;
    showStatus("Game " + (posit + 1) + " Selected.");
    ctrls.getEventLabel().setText(pgnGames[posit].getGameDetails());
    ctrls.removeAllMoves();
    // processPgnGame's onBeginMove still undoes the old game's entries, which are in moves until
    // it replaces them.
    processPgnGame(posit);
    ctrls.setGame(pgnGames[posit]);
    ctrls.setWhiteTime(pgnGames[posit].getTimeWhite());
    ctrls.setBlackTime(pgnGames[posit].getTimeBlack());
    m_iListIndex = 0;
    goToPosition(iGameStates == null ? 0 : iGameStates[m_iGameSelected]);
  }

  private void onSelectMove() {
    int pos2go = ctrls.getSelectedMove();
    goToPosition(pos2go);
  }

  /**
   * Steps toward pos2go and stops early when a step no longer changes the index. Example: at 3,
   * asking for 10 in a game of 6 list steps ends at 6. Then it selects that row once.
   */
  private void goToPosition(int pos2go) {
    int pos = m_iListIndex;
    if (pos2go > m_iListIndex) {
      while (pos2go != m_iListIndex) {
        onNextMove(false);
        if (pos == m_iListIndex)
          break;
        else
          pos = m_iListIndex;
      }
    } else
      while (pos2go != m_iListIndex) {
        onBackMove(false);
        if (pos == m_iListIndex)
          break;
        else
          pos = m_iListIndex;
      }
    ctrls.selectMove(m_iListIndex, repaintMoves);
  }

  /**
   * Called by update too, so the background is not cleared before drawing.
   */
  public void paint(Graphics g)
  {
    ctrls.paint(g);
  }

  // helper
  public static final String stripTagContent(String text, String tag, String delim, int marker) {
    int taglen = tag.length();
    int idx1 = text.indexOf(tag, marker);
    int end = text.indexOf('\n', marker); // a game's tags stand on one line
    if (idx1 < 0 || (end >= 0 && idx1 > end))
      return null;
    int idx2 = text.indexOf(delim, idx1);
    return text.substring(idx1 + taglen + 2, idx2 - 1);
  }

  /**
   * Counts "[Event " occurrences to size pgnGames, then parses each game: the tags on its first
   * line, and the moves on the next line cut at the last result text. Existing list rows are
   * replaced only when their text differs, and extra rows are removed.
   */
  public void processPgnFile(String szContent) {
    int pos = -1, k = 0, i = 0;
    // -2 makes the later onSelectGame treat any game as new and skip saving a move index for it.
    m_iGameSelected = -2;
    while ((pos = szContent.indexOf("[Event ", pos + 1)) >= 0)
      k++;
    pos = -1;
    i = 0;
    pgnGames = new PgnGame[k];
    try {
      while ((pos = szContent.indexOf("[Event ", pos + 1)) >= 0) {
        PgnGame c = new PgnGame();
        c.setEvent(stripTagContent(szContent, "[Event", "]", pos));
        c.setSite(stripTagContent(szContent, "[Site", "]", pos + 1));
        c.setDate(stripTagContent(szContent, "[Date", "]", pos + 1));
        c.setRound(stripTagContent(szContent, "[Round", "]", pos + 1));
        c.setPlayerWhite(stripTagContent(szContent, "[White", "]", pos + 1));
        c.setPlayerBlack(stripTagContent(szContent, "[Black", "]", pos + 1));
        c.setResult(stripTagContent(szContent, "[Result", "]", pos + 1));
        c.setTimeWhite(stripTagContent(szContent, "[WhiteClock", "]", pos + 1));
        c.setTimeBlack(stripTagContent(szContent, "[BlackClock", "]", pos + 1));
        int pos_1 = 1 + szContent.indexOf('\n', pos + 1);
        int pos_2 = szContent.indexOf('\n', pos_1);
        if (pos_2 < pos_1)
          pos_2 = szContent.length();
        // The moves end where the last result text occurs on that line, so the result itself is
        // left out.
        String moves = szContent.substring(pos_1, szContent.lastIndexOf(c.getClearResult(), pos_2));
        c.setMoves(moves);
        String gs = "" + (i + 1) + ". " + c.getGameScore();
        if (ctrls.getGamesList().getItemCount() > i) {
          if (!ctrls.getGamesList().getItem(i).equals(gs))
            ctrls.getGamesList().replaceItem(gs, i);
        } else
          ctrls.getGamesList().add(gs);
        pgnGames[i] = c;
        i++;
      }
      while (i < ctrls.getGamesList().getItemCount())
        ctrls.getGamesList().remove(i);
    } catch (Exception e) {
      e.printStackTrace(System.out);
    }
    ctrls.getUpdateLabel().setText("");
    // After a refresh the per-game array grows with zeros for new games. The previous game is then
    // reselected with repainting off, so the replayed steps draw only once at the end.
    if (bPreserveState && iGameStates != null) {
      int l = iGameStates.length;
      if (k > l) {
        int[] iNewArray = new int[k];
        for (int u = 0; u < k; u++)
          if (u < l)
            iNewArray[u] = iGameStates[u];
          else
            iNewArray[u] = 0;
        iGameStates = iNewArray;
      }
      if (iSelGameBeforeReload >= 0) {
        ctrls.getGamesList().select(iSelGameBeforeReload);
        repaintMoves = false;
        onSelectGame();
        if (iSelMoveBeforeReload == 9999)
          onEndMove();
        else
          goToPosition(iSelMoveBeforeReload);
        repaintMoves = true;
        ctrls.getChessCanvas().repaint();
        ctrls.getMovesList().repaint();
      }
    } else {
      // First load of a file: every game starts at move 0 and no game is selected.
      iGameStates = new int[k];
      for (int u = 0; u < k; u++)
        iGameStates[u] = 0;
    }
  }

  /**
   * Only games without comments, NAGs, variations or ! and ? marks are replayed; any other game
   * gets no entries. Tokens are cut at the nearest space, CR or LF. Tokens starting with a digit,
   * such as move numbers, are skipped. Each remaining token is a half-move fed to GameParser.
   */
  public void processPgnGame(int iGame) {
    GameParser parser = new GameParser();
    String orig = pgnGames[iGame].getMoves();
    StringBuffer mvs = new StringBuffer(orig.length());
    if (orig.indexOf('$') == -1 && orig.indexOf('{') == -1 && orig.indexOf('}') == -1 && orig.indexOf('(') == -1
        && orig.indexOf(')') == -1 && orig.indexOf('!') == -1 && orig.indexOf('?') == -1) {
      int i = 0, j = orig.indexOf(" ", i);
      String s = "", s1 = "";
      while ((orig.substring(j + 1).indexOf(" ") >= 0) || (orig.substring(j + 1).indexOf("\r") >= 0)
          || (orig.substring(j + 1).indexOf("\n") >= 0)) {
        int l1 = orig.substring(j + 1).indexOf(" ");
        int l2 = orig.substring(j + 1).indexOf("\r");
        int l3 = orig.substring(j + 1).indexOf("\n");
        // Picks the smallest non-negative index among the three separators, so the nearest one
        // ends the token.
        int l = (l1 >= 0 && (l1 <= l2 || l2 < 0) && (l1 <= l3 || l3 < 0)) ? l1 : ((l2 >= 0 && (l2 <= l3 || l3 < 0)) ? l2
            : l3);
        if (l == 0) {// skip consecutive separators
          j++;
          continue;
        }
        s1 = orig.substring(j + 1, l + j + 1);
        i++;
        char ch1 = s1.charAt(0);
        char ch2 = 0;
        if (Character.isDigit(ch1)) {
          i--;
          ch2 = 1;
        }

        if (ch2 == 0) {
          ch2 = 0;
          // Odd i is White's move and starts a row. Example: i = 1, "e4" gives "1.  e4". i = 2,
          // "e5" pads that row to 17 characters, appends "e5" and adds it as row 0.
          if (i % 2 == 1) {
            ch2 = 1;
            s = "" + (i / 2 + 1) + ".  " + s1;
          } else {
            for (int e = s.length(); e < 17; e++)
              s += " ";
            s += s1;
          }
          parser.findStartingPosition(s1, (ch2 != 0));
          mvs.append(s1).append(" ");
        }
        if (ch2 == 0 && i % 2 == 0) {
          ctrls.addMove(s, i / 2 - 1);
          s = "";
        }
        j += l + 1;
      }

      // A last White move without a Black reply is added as its own row.
      if (s.length() > 0)
        ctrls.addMove(s, i / 2);
      pgnGames[iGame].setClearMoves(mvs.toString());
      // The board must be undone with the old entries before moves is overwritten below.
      onBeginMove();
      sizeofmoves = parser.getMiniSize();
      for (i = 0; i < sizeofmoves; i++)
        moves[i] = parser.getMiniMoveAt(i);
    } else {
      onBeginMove();
      sizeofmoves = 0;
      showStatus(MSG_CONTAINS_VARIATIONS);
    }
  }

  /**
   * Watcher loop: every reload interval it checks for a newer file and runs onRefresh on the event
   * thread. It stops when stop() or setThreadGoOn clears the flag, or when the loader reports a
   * last-modified time of 0 and "alwaystry" is off.
   */
  @Override
  public void run() {
    Thread.currentThread().setName("FileWatcher");
    while (bThreadGoOn) {
      try {
        Thread.sleep(iReloadTime);

        if ((bReloadAlways || fileLoader.existsNewer()) && fileLoader.getLoadThread() == null) {
          EventQueue.invokeAndWait(new Runnable() { // the moves are only changed on the event thread
            public void run() {
              ctrls.getUpdateLabel().setText(MSG_REFRESHING);
              onRefresh();
            }
          });

        }
        if (!bAlwaysTryToRefresh && fileLoader.getLastModified() == 0) {
          System.out.println("Stop listening...");
          bThreadGoOn = false;
        }
      } catch (Exception e) {
        e.printStackTrace(System.out);
      }
    }
    System.out.println("Out of Watcher...");
  }

  /**
   * dPercent is a fraction: 0.42 shows "42% downloaded." Negative values are ignored. With a saved
   * move of 0 the progress is drawn on the board, otherwise it goes to the update label.
   */
  public void setBytesDownloaded(double dPercent) {
    try {
      if (dPercent < 0)
        return;
      showStatus("" + (int) (dPercent * 100) + "% downloaded.");
      if (iSelMoveBeforeReload == 0) {
        ctrls.getChessCanvas().setShowingPercent(dPercent);
        ctrls.getChessCanvas().repaint();
      } else {
        ctrls.getUpdateLabel().setText("" + (int) (dPercent * 100) + "% downloaded.");
      }
    } catch (Exception e) {
      e.printStackTrace(System.out);
      System.out.println("dPercent:" + dPercent);
    }
  }

  @Override
  public void stop() {

    // Clearing the flag alone would only end the watcher after its current sleep, so the thread is
    // also stopped at once.
    bThreadGoOn = false;
    if (thisThread != null) {
      thisThread.stop();
      thisThread = null;
    }
    System.gc();
  }

  @Override
  public void update(Graphics g) {
    paint(g);
  }

  @Override
  public void actionPerformed(ActionEvent e) {

    if (e.getSource() == ctrls.getMovesList())
      onSelectMove();
    else if (e.getSource() == ctrls.getRefreshButton())
      onRefresh();
    else if (e.getSource() == ctrls.getNextButton())
      onNextMove(true);
    else if (e.getSource() == ctrls.getBackButton())
      onBackMove(true);
    else if (e.getSource() == ctrls.getStartButton()) {
      onBeginMove();
      m_iListIndex = 0;
      ctrls.selectMove(m_iListIndex, repaintMoves);
    } else if (e.getSource() == ctrls.getEndButton())
      onEndMove();
    else if (e.getSource() == ctrls.getSaveButton()) {
      try {
        URL url = new URL(m_urlBase, m_sFiles2Load[m_iSelectedFile]);
        getAppletContext().showDocument(url, "_blank");
      } catch (Exception s) {
      }
    }
  }

  @Override
  public void keyReleased(KeyEvent keyEvent) {

  }

  @Override
  public void keyPressed(KeyEvent keyEvent) {
    switch (keyEvent.getKeyCode()) {
      case KeyEvent.VK_RIGHT:
        onNextMove(true);
        break;
      case KeyEvent.VK_LEFT:
        onBackMove(true);
        break;
      case KeyEvent.VK_UP:
        onBeginMove();
        m_iListIndex = 0;
        ctrls.selectMove(0, repaintMoves);
        break;
      case KeyEvent.VK_DOWN:
        onEndMove();
        break;
      // F11 only checks for a newer file and reports it; it does not reload.
      case KeyEvent.VK_F11:
        if (fileLoader.existsNewer()) {
          ctrls.getUpdateLabel().setText(MSG_PGN_CHANGED);
        } else {
          ctrls.getUpdateLabel().setText(MSG_PGN_UPTODATE);
        }
        break;
      case KeyEvent.VK_F12:
        ctrls.getUpdateLabel().setText("");
        break;

    }

  }

  @Override
  public void keyTyped(KeyEvent keyEvent) {

  }

  /**
   * Setting false ends the watcher loop after its current pass.
   */
  public void setThreadGoOn(boolean go) {
    bThreadGoOn = go;
  }

  public boolean getAlwaysTryToRefresh() {
    return bAlwaysTryToRefresh;
  }
}
