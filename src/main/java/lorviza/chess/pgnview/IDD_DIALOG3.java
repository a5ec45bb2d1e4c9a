/*
 * Builds the AWT screen of a PGN viewer inside its PgnView parent, placing every control at
 * absolute coordinates taken from a text file named customgui.txt, fetched relative to the
 * parent's document base. createControls first writes default geometry through initProperties,
 * then readFromFile parses the file line by line. Geometry lines overwrite the stored fields, an
 * images{ ... } block loads the image set, and button, clock and displayimage lines build
 * components or drawing entries on the spot. The remaining controls are then created from the
 * stored fields. setParent, setPieceSize and the colour setters must run before createControls,
 * because it reads the values they store.
 */
package lorviza.chess.pgnview;

import lorviza.gui.AUrlLabel;
import lorviza.gui.ImageButton2;
import lorviza.gui.ImageResizer;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.io.DataInputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.StringTokenizer;
import java.util.Vector;

public class IDD_DIALOG3 implements PgnViewForm {

    public static final String MSG_INFO = "Pgn World Viewer v1.60";
    private static final String LINK_SITE = "http://chess-viewer.example:8080/index_chess.html";

    /**
     * Container that every control is added to; it also supplies the document base, image loading,
     * the image base URL and the action listener, so it must be set through setParent before
     * createControls.
     */
    private PgnView m_Parent = null;
    private boolean m_fInitialized = false;
    private int m_iPieceSize;
    private Color txtBgColor = null;
    private Color topFrColor = null;

    /**
     * Image names collected inside an images{ block, in file order; an image's position here is
     * the index that button and displayimage lines refer to.
     */
    private Vector customImages;
    /**
     * True between an images{ line and the next } line, so that every line in between, except #
     * comments, is taken as an image name.
     */
    private boolean loadingImages = false;

    /**
     * Loaded images, indexed like customImages; stays null until the first } line has been read.
     */
    private Image[] images;
    /**
     * Parallel arrays built at the end of readFromFile: paint draws entry i at (displImageX[i],
     * displImageY[i]).
     */
    private Image[] displImages;
    private int[] displImageX;
    private int[] displImageY;

    /**
     * Positions and sizes read by createControls; initProperties sets defaults and matching
     * customgui.txt lines overwrite them. The movesnew fields get no defaults and are used only
     * after a complete movesnew line has set bMovesNew.
     */
    private int iChessTop;
    private int iChessLeft;
    private int iMovesTop;
    private int iMovesLeft;
    private int iMovesWidth;
    private int iMovesHeight;
    private int iMovesNewTop;
    private int iMovesNewLeft;
    private int iMovesNewWidth;
    private int iMovesNewHeight;
    private String sMovesNewFont;
    private int iMovesNewSize;
    private int iMovesNewType;
    private int iGamesTop;
    private int iGamesLeft;
    private int iGamesWidth;
    private int iGamesHeight;
    private int iFilesTop;
    private int iFilesLeft;
    private int iFilesWidth;
    private int iFilesHeight;
    private int iEventTop;
    private int iEventLeft;
    private int iEventWidth;
    private int iEventHeight;
    private String sEventFont;
    private int iEventSize;
    private int iEventType;
    private int iUpdateTop;
    private int iUpdateLeft;
    private int iUpdateWidth;
    private int iUpdateHeight;
    private String sUpdateFont;
    private int iUpdateSize;
    private int iUpdateType;

    private AUrlLabel IDC_STATIC1;
    private Label IDC_STATIC_EVENT;
    private Label IDC_STATIC_UPDATE;
    private List IDC_LIST_MOVES;
    private MovesCanvas movesCanvas;
    /**
     * Choose which move view createControls builds: bMoves is forced true when no complete
     * movesnew line was read, and both views are built when the file has both a moves and a
     * movesnew line.
     */
    private boolean bMoves = false;
    private boolean bMovesNew = false;
    private List IDC_LIST_GAMES;
    private List IDC_LIST_FILES;
    private CanvasAndy IDC_CANVAS;
    private ImageButton2 IDC_BUT2START;
    private ImageButton2 IDC_BUT2END;
    private ImageButton2 IDC_BUT2BACK;
    private ImageButton2 IDC_BUT2NEXT;
    private ImageButton2 IDC_BUT2REFRESH;
    private ImageButton2 IDC_SAVEPGN;
    /**
     * These exist only when the file has clock_white or clock_black lines, which is why
     * setWhiteTime and setBlackTime check for null.
     */
    private Label IDC_CLOCK_WHITE;
    private Label IDC_CLOCK_BLACK;

    public IDD_DIALOG3() {
        customImages = new Vector(10);
    }

    /**
     * Stores the parent that readFromFile, createControls and every process method dereference.
     */
    public void setParent(PgnView parent) {
        m_Parent = parent;
        if (m_Parent.m_iLr != 0)
            System.exit(2);
    }

    /**
     * Initialize controls
     */
    public boolean createControls() {
        // Defaults are set first so that any section missing from the file keeps a usable layout;
        // the file then overwrites them. Both steps run before the guard below.
        initProperties();
        readFromFile();

        // A repeated call, or a call without a parent, builds none of the controls below and
        // returns false.
        if ((m_fInitialized) || (m_Parent == null))
            return false;

        // Keeps the parent's font family and style but forces size 12 for the parent.
        Font fontSystem = m_Parent.getFont();
        if (fontSystem != null) {
            Font font = new Font(fontSystem.getName(), fontSystem.getStyle(), 12);
            m_Parent.setFont(font);
        }

        m_Parent.setLayout(null);

        IDC_STATIC1 = new AUrlLabel(MSG_INFO, Label.CENTER);
        IDC_STATIC1.setTarget(m_Parent, LINK_SITE, "_blank");
        IDC_STATIC1.setNormalColor(m_Parent.getForeground());
        IDC_STATIC1.setFont(new Font("system", Font.PLAIN, 10));
        // Pinned to the parent's right edge, 120 pixels wide, so the parent's bounds must already
        // be set when this runs.
        IDC_STATIC1.setBounds(m_Parent.getBounds().width - 120, 0, 120, 14);
        m_Parent.add(IDC_STATIC1);

        IDC_STATIC_EVENT = new Label("");
        IDC_STATIC_EVENT.setForeground(m_Parent.getForeground());
        IDC_STATIC_EVENT.setAlignment(Label.LEFT);

        IDC_STATIC_UPDATE = new Label("");
        IDC_STATIC_UPDATE.setForeground(m_Parent.getForeground());
        IDC_STATIC_UPDATE.setBackground(topFrColor);
        IDC_STATIC_UPDATE.setAlignment(Label.LEFT);

        IDC_LIST_GAMES = new List();
        IDC_LIST_GAMES.setBackground(txtBgColor);
        IDC_LIST_GAMES.setBounds(iGamesLeft, iGamesTop, iGamesWidth, iGamesHeight);
        m_Parent.add(IDC_LIST_GAMES);

        if (!bMovesNew)
            bMoves = true;

        if (bMoves) {
            IDC_LIST_MOVES = new List();
            IDC_LIST_MOVES.setBackground(txtBgColor);
            IDC_LIST_MOVES.setBounds(iMovesLeft, iMovesTop, iMovesWidth, iMovesHeight);
            m_Parent.add(IDC_LIST_MOVES);
        }

        if (bMovesNew) {
            movesCanvas = new MovesCanvas();
            movesCanvas.setFont(new Font(sMovesNewFont, iMovesNewType, iMovesNewSize));
            movesCanvas.setBounds(iMovesNewLeft, iMovesNewTop, iMovesNewWidth, iMovesNewHeight);
            movesCanvas.setBackground(Color.white);
            movesCanvas.setActionListener(m_Parent);
            m_Parent.add(movesCanvas);
        }

        if (m_Parent.m_iFiles2Load > 1) {
            IDC_LIST_FILES = new List();
            IDC_LIST_FILES.setBackground(txtBgColor);
            for (int i = 0; i < m_Parent.m_iFiles2Load; i++) {
                if (i < m_Parent.m_iDescript)
                    IDC_LIST_FILES.add("" + (i + 1) + ". " + m_Parent.m_sDescript[i]);
                else
                    IDC_LIST_FILES.add("" + (i + 1) + ". " + m_Parent.m_sFiles2Load[i]);
            }
            IDC_LIST_FILES.setBounds(iFilesLeft, iFilesTop, iFilesWidth, iFilesHeight);
            m_Parent.add(IDC_LIST_FILES);
        }

        IDC_CANVAS = new CanvasAndy();
        // The board is a square of eight squares per side, for example a piece size of 40 gives
        // 320 by 320.
        IDC_CANVAS.setBounds(iChessLeft, iChessTop, m_iPieceSize * 8, m_iPieceSize * 8);
        m_Parent.add(IDC_CANVAS);

        // Bounds and font are applied here rather than at construction, so they reflect any event
        // and update lines read from the file.
        IDC_STATIC_EVENT.setBounds(iEventLeft, iEventTop, iEventWidth, iEventHeight);
        IDC_STATIC_EVENT.setFont(new Font(sEventFont, iEventType, iEventSize));
        m_Parent.add(IDC_STATIC_EVENT);

        IDC_STATIC_UPDATE.setBounds(iUpdateLeft, iUpdateTop, iUpdateWidth, iUpdateHeight);
        IDC_STATIC_UPDATE.setFont(new Font(sUpdateFont, iUpdateType, iUpdateSize));
        m_Parent.add(IDC_STATIC_UPDATE);

        m_fInitialized = true;

        return true;
    }

    /**
     * Relies on a buttonsave line having created IDC_SAVEPGN during readFromFile.
     */
    public void createButtons() {
        IDC_SAVEPGN.setCursor(new Cursor(Cursor.HAND_CURSOR));
    }

    public List getGamesList() {
        return IDC_LIST_GAMES;
    }

    /**
     * Returns whichever move view exists, preferring the List when both were built.
     */
    public Component getMovesList() {
        if (IDC_LIST_MOVES != null)
            return IDC_LIST_MOVES;
        else
            return movesCanvas;
    }

    /**
     * index counts half-moves from 1, while each list row holds one move pair: indexes 1 and 2
     * select row 0, and 3 selects row 1. The canvas keeps the raw index and is repainted only when
     * action is true.
     */
    public void selectMove(int index, boolean action) {
        if (IDC_LIST_MOVES != null)
            IDC_LIST_MOVES.select((index - 1) / 2);

        if (movesCanvas != null) {
            movesCanvas.setSelectedMove(index);
            if (action)
                movesCanvas.repaint();
        }
    }

    /**
     * Removing at the same position repeatedly works because later rows shift down after each
     * removal; with a canvas-only view nothing is removed.
     */
    public void removeRemainingMoves(int from) {
        if (IDC_LIST_MOVES != null)
            while (from < IDC_LIST_MOVES.getItemCount())
                IDC_LIST_MOVES.remove(from);
        else
            return;
    }

    public void removeAllMoves() {
        if (IDC_LIST_MOVES != null)
            IDC_LIST_MOVES.removeAll();
    }

    /**
     * Inverse of selectMove for the list: row r maps to half-move 2r+1, the first half-move of
     * that pair. With no row selected getSelectedIndex gives -1, so the result is -1; with neither
     * view the result is 1.
     */
    public int getSelectedMove() {
        if (IDC_LIST_MOVES != null)
            return 2 * IDC_LIST_MOVES.getSelectedIndex() + 1;
        else if (movesCanvas != null)
            return movesCanvas.getSelectedMove();
        else
            return 1;
    }

    /**
     * An existing row is replaced only when its text differs, which leaves unchanged rows and the
     * selection alone. An index at or beyond the row count appends at the end, whatever the index.
     */
    public void addMove(String s, int iIndex) {
        if (IDC_LIST_MOVES != null) {
            if (IDC_LIST_MOVES.getItemCount() > iIndex) {
                if (!IDC_LIST_MOVES.getItem(iIndex).equals(s))
                    IDC_LIST_MOVES.replaceItem(s, iIndex);
            } else
                IDC_LIST_MOVES.add(s);
        }
    }

    /**
     * Only the canvas view holds the game; the List view is filled row by row through addMove.
     */
    public void setGame(PgnGame game) {
        if (movesCanvas != null)
            movesCanvas.setGame(game);
    }

    public List getFilesList() {
        return IDC_LIST_FILES;
    }

    public void setPieceSize(int iSize) {
        m_iPieceSize = iSize;
    }

    public void setTextBgColor(Color c) {
        txtBgColor = c;
    }

    public void setTopFgColor(Color c) {
        topFrColor = c;
    }

    public CanvasAndy getChessCanvas() {
        return IDC_CANVAS;
    }

    public Component getRefreshButton() {
        return IDC_BUT2REFRESH;
    }

    public Component getBackButton() {
        return IDC_BUT2BACK;
    }

    public Component getEndButton() {
        return IDC_BUT2END;
    }

    public Component getNextButton() {
        return IDC_BUT2NEXT;
    }

    public Component getStartButton() {
        return IDC_BUT2START;
    }

    public Component getSaveButton() {
        return IDC_SAVEPGN;
    }

    public Label getEventLabel() {
        return IDC_STATIC_EVENT;
    }

    public Label getUpdateLabel() {
        return IDC_STATIC_UPDATE;
    }

    public void setWhiteTime(String text) {
        if (IDC_CLOCK_WHITE != null)
            IDC_CLOCK_WHITE.setText(text);
    }

    public void setBlackTime(String text) {
        if (IDC_CLOCK_BLACK != null)
            IDC_CLOCK_BLACK.setText(text);
    }

    /**
     * Draws the displayimage entries at fixed coordinates; it depends on readFromFile having built
     * the arrays.
     */
    public void paint(Graphics g) {
        for (int i = 0; i < displImages.length; i++)
            g.drawImage(displImages[i], displImageX[i], displImageY[i], null);
    }

    /**
     * Reads customgui.txt and dispatches each line on its prefix. Sections may appear in any
     * order, except that the images{ ... } block must come before any button or displayimage line
     * that indexes images.
     */
    private void readFromFile() {
        InputStream is = null;
        DataInputStream is2 = null;
        Vector vectImages = new Vector(10);
        Vector vectX = new Vector(10);
        Vector vectY = new Vector(10);
        Vector vectWidth = new Vector(10);
        Vector vectHeight = new Vector(10);
        Vector vectMode = new Vector(10);
        try {
            // Resolved against the parent's document base, so the layout file sits next to the
            // page that hosts the viewer.
            URL displayUrl = new URL(m_Parent.getDocumentBase(), "customgui.txt");
            URLConnection u = displayUrl.openConnection();
            u.connect();
            is = u.getInputStream();
            is2 = new DataInputStream(is);
            String line;
            do {
                // At end of stream readLine returns null and trim throws, which is the only way
                // out of this loop; any read error leaves it the same way, keeping whatever was
                // parsed before it.
                line = is2.readLine().trim();
                // Comment lines are skipped before the block checks, so they are ignored inside an
                // images block too.
                if (line.startsWith("#")) // If it is a comment
                    continue;

                if (line.equals("images{")) { // Start tag for custom images
                    loadingImages = true;
                    continue;
                }

                // Each closing brace loads every name collected so far, because customImages is
                // never cleared.
                if (line.equals("}")) { // End tag
                    loadCustomImages();
                    continue;
                }

                if (loadingImages) { // Load custom images
                    addCustomImage(line);
                    continue;
                }

                // Each substring length equals its prefix length including the trailing space, so
                // the handler receives only the numeric arguments. Lines matching no prefix, blank
                // lines included, are ignored.
                if (line.startsWith("chess ")) {
                    processChess(line.substring(6));
                    continue;
                }

                if (line.startsWith("moves ")) {
                    processMoves(line.substring(6));
                    continue;
                }

                // A movesnew line never matches the moves check above, because the character after
                // "moves" is 'n', not a space.
                if (line.startsWith("movesnew ")) {
                    processMovesNew(line.substring(9));
                    continue;
                }

                if (line.startsWith("games ")) {
                    processGames(line.substring(6));
                    continue;
                }

                if (line.startsWith("files ")) {
                    processFiles(line.substring(6));
                    continue;
                }
                if (line.startsWith("event ")) {
                    processEvent(line.substring(6));
                    continue;
                }
                if (line.startsWith("update ")) {
                    processUpdate(line.substring(7));
                    continue;
                }

                // Clock labels and buttons are built and added to the parent as soon as their line
                // is read, unlike the geometry sections, which only store values for
                // createControls.
                if (line.startsWith("clock_white ")) {
                    processWhiteClock(line.substring(12));
                    continue;
                }

                if (line.startsWith("clock_black ")) {
                    processBlackClock(line.substring(12));
                    continue;
                }

                if (line.startsWith("buttonstart ")) {
                    processButtonStart(line.substring(12));
                    continue;
                }

                if (line.startsWith("buttonend ")) {
                    processButtonEnd(line.substring(10));
                    continue;
                }

                if (line.startsWith("buttonnext ")) {
                    processButtonNext(line.substring(11));
                    continue;
                }

                if (line.startsWith("buttonback ")) {
                    processButtonBack(line.substring(11));
                    continue;
                }

                if (line.startsWith("buttonrefresh ")) {
                    processButtonRefresh(line.substring(14));
                    continue;
                }

                if (line.startsWith("buttonsave ")) {
                    processButtonSave(line.substring(11));
                    continue;
                }

                // The collected entries are resolved into images only after the whole file has
                // been read.
                if (line.startsWith("displayimage ")) {
                    processDisplayImage(line.substring(13), vectImages, vectX, vectY, vectWidth, vectHeight, vectMode);
                    continue;
                }

            } while (true);
        } catch (Exception e) { // End of stream raise exception
        } finally {
            if (is2 != null) { // Close streams if initialized
                try {
                    is2.close();
                } catch (Exception e) {
                } // Close errors are ignored
            }
            if (is != null) {
                try {
                    is.close();
                } catch (Exception et) {
                } // Close errors are ignored
            }
        }

        // Initialize displayed images
        int iCount = vectImages.size();
        // Sized by the number of complete displayimage lines, because processDisplayImage trims
        // away partial entries.
        displImages = new Image[iCount];
        displImageX = new int[iCount];
        displImageY = new int[iCount];

        for (int i = 0; i < iCount; i++) {
            String mode = (String) vectMode.elementAt(i);
            // Mode "normal" and "button" resize through ImageResizer using the stored width and
            // height, matched without regard to case. Any other mode, including the default
            // "none", draws the loaded image unscaled.
            if (mode.equalsIgnoreCase("normal"))
                displImages[i] = ImageResizer.resizeNormal(images[((Integer) vectImages.elementAt(i)).intValue()], (Integer) vectWidth.elementAt(i), (Integer) vectHeight.elementAt(i), m_Parent);
            else if (mode.equalsIgnoreCase("button"))
                displImages[i] = ImageResizer.resizeForButton(images[((Integer) vectImages.elementAt(i)).intValue()], (Integer) vectWidth.elementAt(i), (Integer) vectHeight.elementAt(i));
            else
                displImages[i] = images[((Integer) vectImages.elementAt(i)).intValue()];
            displImageX[i] = ((Integer) vectX.elementAt(i)).intValue();
            displImageY[i] = ((Integer) vectY.elementAt(i)).intValue();
        }
    }

    /**
     * Defaults for every section except movesnew and the clocks, which exist only when the file
     * defines them.
     */
    private void initProperties() {
        iChessLeft = 45;
        iChessTop = 70;
        iMovesLeft = 200;
        iMovesTop = 200;
        iMovesWidth = 50;
        iMovesHeight = 100;
        iGamesLeft = 350;
        iGamesTop = 50;
        iGamesWidth = 150;
        iGamesHeight = 80;
        iFilesLeft = 300;
        iFilesTop = 300;
        iFilesWidth = 50;
        iFilesHeight = 70;
        iEventLeft = 35;
        iEventTop = 340;
        iEventWidth = 550;
        iEventHeight = 20;
        sEventFont = "system";
        iEventSize = 12;
        iEventType = Font.ITALIC;
        iUpdateLeft = 30;
        iUpdateTop = 415;
        iUpdateWidth = 500;
        iUpdateHeight = 25;
        sUpdateFont = "system";
        iUpdateSize = 12;
        iUpdateType = Font.ITALIC;
    }

    /**
     * Each token is parsed in order inside one try, so a bad or missing token keeps the values
     * already parsed and leaves the rest at their previous values; the other geometry parsers
     * behave the same way.
     */
    private void processChess(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        try {
            iChessLeft = Integer.parseInt(st.nextToken());
            iChessTop = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processMoves(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        try {
            iMovesLeft = Integer.parseInt(st.nextToken());
            iMovesTop = Integer.parseInt(st.nextToken());
            iMovesWidth = Integer.parseInt(st.nextToken());
            iMovesHeight = Integer.parseInt(st.nextToken());
            // The flag is set only after all four numbers parse, so an incomplete moves line does
            // not request the List on its own.
            bMoves = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processMovesNew(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        try {
            iMovesNewLeft = Integer.parseInt(st.nextToken());
            iMovesNewTop = Integer.parseInt(st.nextToken());
            iMovesNewWidth = Integer.parseInt(st.nextToken());
            iMovesNewHeight = Integer.parseInt(st.nextToken());
            // The file gives size before style while the Font constructor takes style before size;
            // "10 20 200 300 Serif 14 1" gives Font("Serif", 1, 14), where 1 is Font.BOLD.
            sMovesNewFont = st.nextToken();
            iMovesNewSize = Integer.parseInt(st.nextToken());
            iMovesNewType = Integer.parseInt(st.nextToken());
            bMovesNew = true;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processGames(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        try {
            iGamesLeft = Integer.parseInt(st.nextToken());
            iGamesTop = Integer.parseInt(st.nextToken());
            iGamesWidth = Integer.parseInt(st.nextToken());
            iGamesHeight = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processFiles(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        try {
            iFilesLeft = Integer.parseInt(st.nextToken());
            iFilesTop = Integer.parseInt(st.nextToken());
            iFilesWidth = Integer.parseInt(st.nextToken());
            iFilesHeight = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processEvent(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        try {
            iEventLeft = Integer.parseInt(st.nextToken());
            iEventTop = Integer.parseInt(st.nextToken());
            iEventWidth = Integer.parseInt(st.nextToken());
            iEventHeight = Integer.parseInt(st.nextToken());
            sEventFont = st.nextToken();
            iEventSize = Integer.parseInt(st.nextToken());
            iEventType = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Same token layout as the movesnew line, but the label is built and added right away with
     * white background and black text; the black clock uses the reverse colours.
     */
    private void processWhiteClock(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        try {
            int fontLeft = Integer.parseInt(st.nextToken());
            int fontTop = Integer.parseInt(st.nextToken());
            int fontWidth = Integer.parseInt(st.nextToken());
            int fontHeight = Integer.parseInt(st.nextToken());
            String fontName = st.nextToken();
            int fontSize = Integer.parseInt(st.nextToken());
            int fontMode = Integer.parseInt(st.nextToken());
            IDC_CLOCK_WHITE = new Label();
            IDC_CLOCK_WHITE.setBounds(fontLeft, fontTop, fontWidth, fontHeight);
            IDC_CLOCK_WHITE.setFont(new Font(fontName, fontMode, fontSize));
            IDC_CLOCK_WHITE.setBackground(Color.white);
            IDC_CLOCK_WHITE.setForeground(Color.black);
            m_Parent.add(IDC_CLOCK_WHITE);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processBlackClock(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        try {
            int fontLeft = Integer.parseInt(st.nextToken());
            int fontTop = Integer.parseInt(st.nextToken());
            int fontWidth = Integer.parseInt(st.nextToken());
            int fontHeight = Integer.parseInt(st.nextToken());
            String fontName = st.nextToken();
            int fontSize = Integer.parseInt(st.nextToken());
            int fontMode = Integer.parseInt(st.nextToken());
            IDC_CLOCK_BLACK = new Label();
            IDC_CLOCK_BLACK.setBounds(fontLeft, fontTop, fontWidth, fontHeight);
            IDC_CLOCK_BLACK.setFont(new Font(fontName, fontMode, fontSize));
            IDC_CLOCK_BLACK.setBackground(Color.black);
            IDC_CLOCK_BLACK.setForeground(Color.white);
            m_Parent.add(IDC_CLOCK_BLACK);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void processUpdate(String s) {
        StringTokenizer st = new StringTokenizer(s, " ");
        try {
            iUpdateLeft = Integer.parseInt(st.nextToken());
            iUpdateTop = Integer.parseInt(st.nextToken());
            iUpdateWidth = Integer.parseInt(st.nextToken());
            iUpdateHeight = Integer.parseInt(st.nextToken());
            sUpdateFont = st.nextToken();
            iUpdateSize = Integer.parseInt(st.nextToken());
            iUpdateType = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Arguments are image index, x, y and then optional width, height and mode, which default to
     * 0, 0 and "none". The six vectors stay the same length, one entry per complete line.
     */
    private void processDisplayImage(String s, Vector vectImages, Vector vectX, Vector vectY, Vector vectWidth, Vector vectHeight, Vector vectMode) {
        StringTokenizer st = new StringTokenizer(s, " ");
        try {
            vectImages.addElement(new Integer(st.nextToken()));
            vectX.addElement(new Integer(st.nextToken()));
            vectY.addElement(new Integer(st.nextToken()));
            if (st.hasMoreTokens())
                vectWidth.addElement(new Integer(st.nextToken()));
            else
                vectWidth.addElement(new Integer(0));
            if (st.hasMoreTokens())
                vectHeight.addElement(new Integer(st.nextToken()));
            else
                vectHeight.addElement(new Integer(0));
            if (st.hasMoreTokens())
                vectMode.addElement(st.nextToken());
            else
                vectMode.addElement("none");
        } catch (Exception e) {
            e.printStackTrace();
            // vectMode is appended last, so its size counts only complete lines. For "2 10",
            // vectImages and vectX gain an entry before the y token is missing; truncating every
            // vector to n removes those extra entries.
            int n = vectMode.size(); // drop what the bad line added
            vectImages.setSize(n);
            vectX.setSize(n);
            vectY.setSize(n);
            vectWidth.setSize(n);
            vectHeight.setSize(n);
        }
    }

    private void processButtonStart(String s) {
        IDC_BUT2START = new ImageButton2();
        processButton(s, IDC_BUT2START);
    }

    private void processButtonEnd(String s) {
        IDC_BUT2END = new ImageButton2();
        processButton(s, IDC_BUT2END);
    }

    private void processButtonNext(String s) {
        IDC_BUT2NEXT = new ImageButton2();
        processButton(s, IDC_BUT2NEXT);
    }

    private void processButtonBack(String s) {
        IDC_BUT2BACK = new ImageButton2();
        processButton(s, IDC_BUT2BACK);
    }

    private void processButtonRefresh(String s) {
        IDC_BUT2REFRESH = new ImageButton2();
        processButton(s, IDC_BUT2REFRESH);
    }

    private void processButtonSave(String s) {
        IDC_SAVEPGN = new ImageButton2();
        processButton(s, IDC_SAVEPGN);
    }

    /**
     * Tokens are normal, over and pressed image indexes, then left, top, width and height. Values
     * that fail to parse stay 0, and the button is still configured and added.
     */
    private void processButton(String s, ImageButton2 button) {
        int iPushed = 0;
        int iOver = 0;
        int iNormal = 0;
        int iTop = 0;
        int iLeft = 0;
        int iHeight = 0;
        int iWidth = 0;
        StringTokenizer st = new StringTokenizer(s, " ");
        try {
            iNormal = Integer.parseInt(st.nextToken());
            iOver = Integer.parseInt(st.nextToken());
            iPushed = Integer.parseInt(st.nextToken());
            iLeft = Integer.parseInt(st.nextToken());
            iTop = Integer.parseInt(st.nextToken());
            iWidth = Integer.parseInt(st.nextToken());
            iHeight = Integer.parseInt(st.nextToken());
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Indexes into the loaded image set, so an images block must already have been closed by a
        // } line.
        button.setNormalImage(images[iNormal]);
        button.setOverImage(images[iOver]);
        button.setPressedImage(images[iPushed]);
        button.setBounds(iLeft, iTop, iWidth, iHeight);
        // Clicks go to the parent, which is added as the listener of every button.
        button.addActionListener(m_Parent);
        m_Parent.add(button);
    }

    /**
     * Ends the image block, then loads every collected name relative to the parent's m_urlBase.
     */
    private void loadCustomImages() {
        loadingImages = false;
        int iCount = customImages.size();
        images = new Image[iCount];
        URL base = m_Parent.m_urlBase;
        MediaTracker mt = new MediaTracker(m_Parent);
        for (int i = 0; i < iCount; i++) {
            images[i] = m_Parent.getImage(base, (String) customImages.elementAt(i));
            // All images share tracker ID 1, so the single wait below blocks until the whole set
            // has finished loading or failed. This keeps later button and resize steps from
            // working on images that have not arrived.
            mt.addImage(images[i], 1);
        }
        try {
            mt.waitForID(1);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Names are stored as they stand; they are resolved only in loadCustomImages.
     */
    private void addCustomImage(String s) {
        customImages.addElement(s);
    }

}
