/*
 * Drives the PGN viewer applet end to end through AppletViewer. Each test opens an HTML page,
 * waits for the PgnFileLoader thread to end, fires AWT events on the event thread, and checks the
 * board through CanvasAndy's images array, the lists' items and the labels' text. Components are
 * picked by exact class and by position in a walk of the applet's tree, so indices such as List 1
 * for moves and List 2 for files follow the layout order. Standard output is captured in out, so
 * status lines, showDocument calls and loader errors can be asserted.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.AWTEvent;
import java.awt.Button;
import java.awt.CheckboxMenuItem;
import java.awt.Component;
import java.awt.Container;
import java.awt.EventQueue;
import java.awt.Graphics;
import java.awt.Label;
import java.awt.List;
import java.awt.MediaTracker;
import java.awt.MenuComponent;
import java.awt.PopupMenu;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.ItemEvent;
import java.awt.event.KeyEvent;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import java.util.zip.GZIPOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import lorviza.chess.pgnview.CanvasAndy;
import lorviza.chess.pgnview.MovesCanvas;
import lorviza.chess.pgnview.PgnGame;
import lorviza.gui.AUrlLabel;
import lorviza.gui.ImageButton2;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;

/* Runs the viewer on pages through the stand-in host, as a user does (needs a display: xvfb-run). */
public class PgnViewTest {
    static File dir;
    /**
     * This receives everything printed to System.out once copyWeb redirects it. openPage resets
     * it, so asserts see only the current page's output.
     */
    static ByteArrayOutputStream out = new ByteArrayOutputStream();
    /**
     * Gives each generated page a new file name, so no page overwrites another.
     */
    static int pages = 0;
    /**
     * A game with clock tags and four plies. Appending it to a five-game file is how the reload
     * tests tell a reload happened: the item count goes from 5 to 6.
     */
    static final String EXTRA_GAME = "\n[Event \"Late\"][Site \"Club\"][Date \"2024.05.01\"][Round \"1\"][White \"Fox, Finn\"]"
            + "[Black \"Gray, Gus\"][Result \"0-1\"][WhiteClock \"0:01:00\"][BlackClock \"0:02:00\"]\n1. f3 e5 2. g4 Qh4# 0-1\n";

    AppletViewer viewer;
    /**
     * openPage sets these to the first CanvasAndy and the first List, the games list, in layout
     * order.
     */
    CanvasAndy canvas;
    List games;

    @BeforeClass
    public static void copyWeb() throws Exception {
        Path web = Paths.get("web");
        dir = Files.createTempDirectory("pgnview").toFile();
        // Files.walk yields each directory before its contents, so each directory exists before
        // files are copied into it. The root maps onto dir itself, which REPLACE_EXISTING allows
        // because dir is still empty.
        for (Path p : (Iterable<Path>) Files.walk(web)::iterator)
            Files.copy(p, dir.toPath().resolve(web.relativize(p).toString()), StandardCopyOption.REPLACE_EXISTING);
        // After this point the host's status and showDocument lines and the loader's stack traces
        // all land in out.
        System.setOut(new PrintStream(out, true));
    }

    @After
    public void close() {
        // The guard makes the @After call do nothing when openPage has already closed the viewer
        // or when a test opened no page. stop and destroy run before dispose, as they would when a
        // host ends an applet.
        if (viewer != null) {
            viewer.applet.stop();
            viewer.applet.destroy();
            viewer.frame.dispose();
            viewer = null;
        }
    }

    void openPage(String file) throws Exception {
        // Only one viewer exists at a time. out is reset after closing, so output from the old
        // page's stop and destroy is dropped as well.
        close();
        out.reset();
        // The AppletViewer constructor runs init and start, and start begins the load that
        // waitLoaded then waits for.
        viewer = new AppletViewer(file);
        waitLoaded();
        canvas = (CanvasAndy) all(CanvasAndy.class).get(0);
        games = (List) all(List.class).get(0);
    }

    // a page in the copy of web/ with these param name, value pairs
    void open(String... params) throws Exception {
        String html = "<applet code=\"lorviza.chess.pgnview.PgnView.class\" width=\"640\" height=\"450\">\n";
        // params must alternate name and value, so it needs an even count.
        for (int i = 0; i < params.length; i += 2)
            html += "<param name=\"" + params[i] + "\" value=\"" + params[i + 1] + "\">\n";
        // The page goes into the temp copy, next to the copied PGN files that its params name.
        File page = new File(dir, "page" + (pages++) + ".html");
        Files.write(page.toPath(), (html + "</applet>\n").getBytes("ISO-8859-1"));
        openPage(page.getPath());
    }

    static void waitFor(BooleanSupplier condition) throws Exception {
        // Polls up to 200 times, 50 ms apart, about 10 s in all. If the condition is still false
        // after that, the assert fails.
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++)
            Thread.sleep(50);
        assertTrue(condition.getAsBoolean());
    }

    static void waitLoaded() throws Exception {
        // startThread names the loader thread PgnFileLoader. The thread ends only after
        // invokeAndWait has run processPgnFile, or after a failure, so its absence means the load
        // has finished.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t.getName().equals("PgnFileLoader")));
        // The empty task runs after every event queued before it, so UI updates posted during
        // loading are done before the test reads any component.
        EventQueue.invokeAndWait(() -> { });
    }

    ArrayList<Component> all(Class<?> type) {
        ArrayList<Component> found = new ArrayList<Component>();
        collect(viewer.applet, type, found);
        return found;
    }

    static void collect(Container c, Class<?> type, ArrayList<Component> found) {
        for (Component child : c.getComponents()) {
            // This compares the exact class, not instanceof, so subclasses such as AUrlLabel are
            // not counted by label(i). Matches come depth-first in component order.
            if (child.getClass() == type)
                found.add(child);
            if (child instanceof Container)
                collect((Container) child, type, found);
        }
    }

    Label label(int i) {
        return (Label) all(Label.class).get(i);
    }

    static void send(AWTEvent e) throws Exception {
        EventQueue.invokeAndWait(() -> {
            // Menu items are MenuComponents, not Components, so they need their own dispatchEvent.
            // Running and waiting on the event thread means each event is fully handled before
            // send returns.
            if (e.getSource() instanceof Component)
                ((Component) e.getSource()).dispatchEvent(e);
            else
                ((MenuComponent) e.getSource()).dispatchEvent(e);
        });
    }

    static void click(Component c, int x, int y) throws Exception {
        // Sends pressed, released and clicked with button 1 at x, y and a click count of 1, the
        // sequence a real click delivers.
        for (int id : new int[] { MouseEvent.MOUSE_PRESSED, MouseEvent.MOUSE_RELEASED, MouseEvent.MOUSE_CLICKED })
            send(new MouseEvent(c, id, System.currentTimeMillis(), InputEvent.BUTTON1_DOWN_MASK, x, y, 1, false, MouseEvent.BUTTON1));
    }

    static void key(Component c, int code, int times) throws Exception {
        // Sends only KEY_PRESSED, times over. For example, key(canvas, VK_RIGHT, 5) steps five
        // plies.
        for (int i = 0; i < times; i++)
            send(new KeyEvent(c, KeyEvent.KEY_PRESSED, System.currentTimeMillis(), 0, code, KeyEvent.CHAR_UNDEFINED));
    }

    static void choose(List list, int i) throws Exception {
        // List.select changes the selection without firing an ItemEvent, so the event a user's
        // click would deliver is sent by hand, with the index as the item.
        list.select(i);
        send(new ItemEvent(list, ItemEvent.ITEM_STATE_CHANGED, Integer.valueOf(i), ItemEvent.SELECTED));
    }

    // the piece on a square ("wp", "bk") or "" when it is empty
    String piece(String square) {
        // The board index is the file plus 8 times the rows from the top. e5 gives 4 + 8*3 = 28,
        // a8 gives 0 and h1 gives 63.
        String s = canvas.images[square.charAt(0) - 'a' + 8 * ('8' - square.charAt(1))];
        // An image name longer than five characters starts with colour and piece: wqb.gif gives
        // wq. Shorter names count as an empty square.
        return s.length() > 5 ? s.substring(0, 2) : "";
    }

    int pixel(int x, int y) throws Exception {
        MediaTracker t = new MediaTracker(canvas);
        // All 26 piece images must be loaded first, or paint could draw squares without pieces and
        // the result would depend on timing.
        for (int i = 0; i < 26; i++)
            t.addImage(canvas.m_bmpPieces[i], 0);
        t.waitForAll();
        // Paints into an off-screen image the size of the canvas, so the colour read does not
        // depend on the window.
        BufferedImage img = new BufferedImage(canvas.getWidth(), canvas.getHeight(), BufferedImage.TYPE_INT_RGB);
        Graphics g = img.getGraphics();
        g.setColor(canvas.getForeground());
        canvas.paint(g);
        // The mask drops alpha and leaves 0xRRGGBB.
        return img.getRGB(x, y) & 0xffffff;
    }

    static File changed(String name) throws Exception {
        File f = new File(dir, name);
        Files.write(f.toPath(), EXTRA_GAME.getBytes("ISO-8859-1"), StandardOpenOption.APPEND);
        // Moves the modification time 5 s ahead, so a check using existsNewer's strict > sees the
        // file as newer even if the append falls within the same timestamp as the load.
        f.setLastModified(f.lastModified() + 5000);
        return f;
    }

    static void copy(String from, String to) throws Exception {
        // The refresh and watcher tests work on copies, so first.pgn stays unchanged for the other
        // tests.
        Files.copy(new File(dir, from).toPath(), new File(dir, to).toPath(), StandardCopyOption.REPLACE_EXISTING);
    }

    // build and start

    @Test
    public void indexPageListsTheFirstFilesGames() throws Exception {
        // This path is relative to the working directory, not the temp copy.
        openPage("web/index.html");
        assertEquals(5, games.getItemCount());
        assertEquals("1. Adams, Anna - Baker, Ben 1/2-1/2", games.getItem(0));
        assertEquals("3. Morphy, Paul - Duke Karl / Count Isouard 1-0", games.getItem(2));
        // List 2 is the files list, numbered, with each file's description.
        assertEquals("2. Rapid Cup 2024", ((List) all(List.class).get(2)).getItem(1));
    }

    // choosing a game and stepping through it

    @Test
    public void choosingAGameShowsItAndKeepsItsMove() throws Exception {
        // missing.pgn fails to load, and a step key with nothing loaded must not throw.
        open("file2load", "missing.pgn");
        key(canvas, KeyEvent.VK_RIGHT, 1); // nothing loaded: no step
        open("file2load", "first.pgn");
        String[] start = canvas.images.clone();
        List moves = (List) all(List.class).get(1);
        // With no game chosen the step changes nothing, which the later compare against start
        // confirms.
        key(canvas, KeyEvent.VK_RIGHT, 1); // no game chosen yet
        choose(games, 1);
        assertEquals("Club Championship, Example Chess Club, 2024.03.09, 2", label(0).getText());
        assertTrue(moves.getItem(0).startsWith("1.  e4 ") && moves.getItem(0).endsWith(" Nf6"));
        assertEquals(8, moves.getItemCount());
        assertTrue(out.toString().contains("status: Game 2 Selected."));
        // Choosing a game lists its moves but leaves the board at the start position.
        assertArrayEquals(start, canvas.images);

        // Arrow keys sent to the games list also step the board.
        key(games, KeyEvent.VK_RIGHT, 3);
        assertEquals("wp", piece("e5"));
        choose(games, 0);
        assertArrayEquals(start, canvas.images);
        // Going back to game 2 brings back the three plies already played in it, not the start
        // position.
        choose(games, 1);
        assertEquals("wp", piece("e5"));
        assertEquals("bn", piece("f6"));
    }

    @Test
    public void steppingOverEnPassantPromotionAndCastlingAndBack() throws Exception {
        open("file2load", "first.pgn");
        String[] start = canvas.images.clone();
        choose(games, 1);
        // Five plies reach the en-passant capture. The captured pawn is removed from d5, not from
        // the target square d6.
        key(canvas, KeyEvent.VK_RIGHT, 5); // 3. exd6 e.p.
        assertEquals("wp", piece("d6"));
        assertEquals("", piece("d5"));
        assertEquals("", piece("e5"));
        key(canvas, KeyEvent.VK_RIGHT, 4); // 5. cxd8=Q+
        // By piece's formula, index 3 is d8. The queen's image name is compared in full here.
        assertEquals("wqb.gif", canvas.images[3]);
        assertEquals("", piece("c7"));
        // Down jumps to the last ply, which here is castling on both sides.
        key(canvas, KeyEvent.VK_DOWN, 1); // 8. O-O O-O
        assertEquals("wk", piece("g1"));
        assertEquals("wr", piece("f1"));
        assertEquals("", piece("h1"));
        assertEquals("bk", piece("g8"));
        assertEquals("br", piece("f8"));
        assertEquals("", piece("e8"));

        // Keys sent to the applet itself also step the board.
        key(viewer.applet, KeyEvent.VK_LEFT, 1);
        assertEquals("bk", piece("e8"));
        assertEquals("br", piece("h8"));
        // Six more plies back, the white queen is still on d8. One step further undoes the
        // promotion and restores the captured black queen and the c7 pawn.
        key(canvas, KeyEvent.VK_LEFT, 6);
        assertEquals("wq", piece("d8"));
        key(canvas, KeyEvent.VK_LEFT, 1);
        assertEquals("bq", piece("d8"));
        assertEquals("wp", piece("c7"));
        key(canvas, KeyEvent.VK_LEFT, 4);
        assertEquals("bp", piece("d5"));
        assertEquals("wp", piece("e5"));
        assertEquals("", piece("d6"));
        // Up returns the board to the start position.
        key(canvas, KeyEvent.VK_UP, 1);
        assertArrayEquals(start, canvas.images);
    }

    @Test
    public void clickOnMovesListGoesToThatMove() throws Exception {
        open("file2load", "first.pgn");
        List moves = (List) all(List.class).get(1);
        choose(games, 2);
        // Row 11 holds move 12, so a row stands for one full move. Choosing it puts the board
        // after white's long castling.
        choose(moves, 11); // 12. O-O-O
        assertEquals("wk", piece("c1"));
        assertEquals("wr", piece("d1"));
        assertEquals("", piece("a1"));
        assertEquals("", piece("e1"));
        assertEquals(11, moves.getSelectedIndex());
        // One step back undoes the castling, so choosing the row put the board right after that
        // ply.
        key(moves, KeyEvent.VK_LEFT, 1);
        assertEquals("wk", piece("e1"));
        assertEquals("wr", piece("a1"));
    }

    @Test
    public void boardMenuFlipsAndHighlightsAndFollowsMouse() throws Exception {
        open("file2load", "first.pgn", "showrect", "yes", "followmouse", "yes");
        choose(games, 0);
        key(canvas, KeyEvent.VK_RIGHT, 1); // e2-e4 framed
        // With 32-pixel squares, these points are the top-left corners of e4 and e2, where the
        // last move's frame is drawn. (16,16) is the middle of the top-left square, used below to
        // see the flip.
        assertEquals(0x000000, pixel(4 * 32, 4 * 32));
        assertEquals(0x000000, pixel(4 * 32, 6 * 32));
        assertEquals(0x000000, pixel(16, 16));

        // pMenu is private, so reflection is used to reach the popup menu.
        Field field = CanvasAndy.class.getDeclaredField("pMenu");
        field.setAccessible(true);
        PopupMenu menu = (PopupMenu) field.get(canvas);
        // Item 0 flips the board. The middle of the top-left square changes colour, and e4's frame
        // now shows at the corner of column 3, row 3.
        send(new ActionEvent(menu.getItem(0), ActionEvent.ACTION_PERFORMED, "Flip"));
        assertEquals(0xffffff, pixel(16, 16));
        assertEquals(0x000000, pixel(3 * 32, 3 * 32));

        CheckboxMenuItem highlight = (CheckboxMenuItem) menu.getItem(1);
        highlight.setState(false);
        // setState fires no event, so the deselection is sent by hand, and that removes the frame.
        send(new ItemEvent(highlight, ItemEvent.ITEM_STATE_CHANGED, highlight.getLabel(), ItemEvent.DESELECTED));
        assertEquals(0xffffff, pixel(3 * 32, 3 * 32));

        // With followmouse, moving the pointer into a square frames that square: (105,105) lies in
        // the square whose corner is (96,96).
        send(new MouseEvent(canvas, MouseEvent.MOUSE_MOVED, System.currentTimeMillis(), 0, 3 * 32 + 9, 3 * 32 + 9, 0, false));
        assertEquals(0x000000, pixel(3 * 32, 3 * 32));
    }

    @Test
    public void oldGuiButtonsStepWithItsSquareSize() throws Exception {
        open("gui", "old", "file2load", "first.pgn", "squaresize", "40", "fgcolor", "800000");
        // squaresize 40 makes the board 8 * 40 = 320 pixels wide.
        assertEquals(320, canvas.getWidth());
        // fgcolor is a hex RGB value that becomes the applet's foreground.
        assertEquals(0x800000, viewer.applet.getForeground().getRGB() & 0xffffff);
        ArrayList<Component> buttons = all(Button.class); // |< < > >| Refresh
        choose(games, 0);
        send(new ActionEvent(buttons.get(2), ActionEvent.ACTION_PERFORMED, ">"));
        assertEquals("wp", piece("e4"));
        send(new ActionEvent(buttons.get(3), ActionEvent.ACTION_PERFORMED, ">|"));
        assertEquals("bn", piece("d7"));
        send(new ActionEvent(buttons.get(1), ActionEvent.ACTION_PERFORMED, "<"));
        // One step back from the end returns the knight from d7 to b8, so the game's last ply was
        // that knight move.
        assertEquals("bn", piece("b8"));
        send(new ActionEvent(buttons.get(0), ActionEvent.ACTION_PERFORMED, "|<"));
        assertEquals("wp", piece("e2"));
        // Label 0 shows the game details, joined by commas.
        assertEquals("Club Championship, Example Chess Club, 2024.03.02, 1", label(0).getText());
    }

    // comments, variations and marks

    @Test
    public void commentAndVariationShowInUpdateLabel() throws Exception {
        open("file2load", "first.pgn");
        choose(games, 3);
        key(canvas, KeyEvent.VK_RIGHT, 3);
        // Label 1 shows the comment attached to the ply just played.
        assertEquals("the most common move", label(1).getText());
        key(canvas, KeyEvent.VK_RIGHT, 1);
        // The next ply carries a variation, which is shown as its movetext.
        assertEquals("3. Bc4 Bc5", label(1).getText());
        key(canvas, KeyEvent.VK_RIGHT, 1);
        // A ply with neither a comment nor a variation clears the label.
        assertEquals("", label(1).getText());
        assertEquals("wb", piece("b5"));
    }

    @Test
    public void gameWithMarkIsRefused() throws Exception {
        open("file2load", "first.pgn");
        String[] start = canvas.images.clone();
        choose(games, 1);
        key(canvas, KeyEvent.VK_RIGHT, 3);
        // Game 4 is refused: the moves list is emptied and the board returns to the start
        // position.
        choose(games, 4);
        assertTrue(out.toString().contains("status: Game contains variations."));
        assertEquals(0, ((List) all(List.class).get(1)).getItemCount());
        assertArrayEquals(start, canvas.images);
        key(canvas, KeyEvent.VK_RIGHT, 2); // the previous game's moves are gone
        assertArrayEquals(start, canvas.images);
    }

    @Test
    public void movetextKeepsCommentsAndNestedVariationsByPly() {
        PgnGame g = new PgnGame();
        // Comments and variations, including a variation nested in another, are removed from the
        // moves and stored under the ply they follow. e4 is ply 1, e5 ply 2, Nf3 ply 3 and Nc6 ply
        // 4.
        g.setMoves("1. e4 {king's pawn} e5 (1... c5 2. Nf3 (2. c3) d6) 2. Nf3 {knight out} 2... Nc6 {develops} 3. Bb5 ");
        assertEquals("1. e4 e5 2. Nf3 2... Nc6 3. Bb5", g.getMoves().trim().replaceAll("\\s+", " "));
        assertEquals("king's pawn", g.getCommentAtMove(1));
        // The nested variation keeps its inner parentheses as text.
        assertEquals("1... c5 2. Nf3 (2. c3) d6", g.getVariationAtMove(2));
        assertEquals("knight out", g.getCommentAtMove(3));
        assertEquals("develops", g.getCommentAtMove(4));
        // A ply with nothing attached gives null.
        assertNull(g.getCommentAtMove(2));
        assertNull(g.getVariationAtMove(3));
    }

    @Test
    public void detailsAndScoreLeaveOutMissingTags() {
        PgnGame g = new PgnGame();
        g.setEvent("Open");
        g.setDate("2024.01.01");
        g.setRound("5");
        g.setPlayerWhite("Adams");
        g.setPlayerBlack("Baker");
        // Site is never set, so the details leave it out.
        assertEquals("Open, 2024.01.01, 5", g.getGameDetails());
        // With no result set, the result shows as *.
        assertEquals("*", g.getClearResult());
        assertEquals("Adams - Baker *", g.getGameScore());
    }

    // loading, files list, refresh and the watcher

    @Test
    public void compressedFilesLoad() throws Exception {
        byte[] pgn = Files.readAllBytes(new File(dir, "first.pgn").toPath());
        // The ZIP holds first.pgn as its only entry, which the loader's method 0 reads as the
        // first entry. The gzip file is for method 1.
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(dir, "first.zip")))) {
            zip.putNextEntry(new ZipEntry("first.pgn"));
            zip.write(pgn);
        }
        try (GZIPOutputStream gz = new GZIPOutputStream(new FileOutputStream(new File(dir, "first.pgn.gz")))) {
            gz.write(pgn);
        }
        // The zipmethod param becomes the loader's method.
        open("file2load", "first.zip", "zipmethod", "0");
        assertEquals(5, games.getItemCount());
        open("file2load", "first.pgn.gz", "zipmethod", "1");
        assertEquals(5, games.getItemCount());
        assertEquals("5. Adams, Anna - Clark, Carl 1-0", games.getItem(4));
    }

    @Test
    public void filesListLoadsTheChosenFile() throws Exception {
        // * separates both the file names and their descriptions.
        open("file2load", "first.pgn*second.pgn", "description", "One*Two");
        List files = (List) all(List.class).get(2);
        files.select(1);
        // An ActionEvent, as a double-click on the list sends, starts a new loader thread for the
        // chosen file, hence the second waitLoaded.
        send(new ActionEvent(files, ActionEvent.ACTION_PERFORMED, files.getItem(1)));
        waitLoaded();
        assertEquals(2, games.getItemCount());
        assertEquals("1. Davis, Dora - Evans, Eric 1-0", games.getItem(0));
    }

    @Test
    public void refreshReloadsAChangedFileKeepingGameAndMove() throws Exception {
        copy("first.pgn", "refresh.pgn");
        open("file2load", "refresh.pgn");
        // In the new GUI's button order, ImageButton2 number 4 is refresh.
        Component refresh = all(ImageButton2.class).get(4);
        choose(games, 1);
        key(canvas, KeyEvent.VK_RIGHT, 5);
        // With the file unchanged, refresh only reports it and starts no load.
        click(refresh, 5, 5);
        assertTrue(out.toString().contains("status: You already have the latest version of the PGN file."));
        // F11 checks whether the file is newer and puts the answer in label 1.
        key(canvas, KeyEvent.VK_F11, 1);
        assertEquals("The pgn file is up to date.", label(1).getText());

        changed("refresh.pgn");
        key(canvas, KeyEvent.VK_F11, 1);
        assertTrue(label(1).getText().startsWith("The pgn file has been updated."));
        // F12 clears the label.
        key(canvas, KeyEvent.VK_F12, 1);
        assertEquals("", label(1).getText());
        click(refresh, 5, 5);
        waitLoaded();
        // The reload adds the sixth game, and both the chosen game and its ply survive it: the
        // pawn is still on d6.
        assertEquals(6, games.getItemCount());
        assertEquals(1, games.getSelectedIndex());
        assertEquals("wp", piece("d6"));
        assertEquals("", piece("d5"));
    }

    @Test
    public void watcherReloadsAChangedFileAndAlwaysTryKeepsWatching() throws Exception {
        copy("first.pgn", "watch.pgn");
        open("file2load", "watch.pgn", "reloadtime", "1");
        changed("watch.pgn");
        // reloadtime 1 makes the watcher check every second, so the appended game appears once it
        // reloads.
        waitFor(() -> games.getItemCount() == 6);

        // late.pgn does not exist. Without alwaystry, the failed load makes the loader call
        // setThreadGoOn(false), and the watcher prints its exit line.
        open("file2load", "late.pgn", "reloadtime", "1");
        waitFor(() -> out.toString().contains("Out of Watcher..."));

        // With alwaystry, a failed load leaves the watcher running, so the file, created only
        // after 1.5 s, is still loaded.
        open("file2load", "late2.pgn", "reloadtime", "1", "alwaystry", "yes");
        Thread.sleep(1500);
        copy("first.pgn", "late2.pgn");
        waitFor(() -> games.getItemCount() == 5);
        // openPage reset out, so this checks only this page's output.
        assertFalse(out.toString().contains("Out of Watcher..."));
    }

    @Test
    public void alwaysReloadYesReloadsAndNeverHidesRefresh() throws Exception {
        open("file2load", "first.pgn", "alwaysreload", "yes");
        out.reset();
        // With alwaysreload yes, refresh loads even the unchanged file. The full-download status
        // appears, and the up-to-date message never does.
        click(all(ImageButton2.class).get(4), 5, 5);
        waitLoaded();
        assertTrue(out.toString().contains("status: 100% downloaded."));
        assertFalse(out.toString().contains("latest version"));

        open("file2load", "first.pgn", "alwaysreload", "never");
        // With never, the refresh button is hidden.
        assertFalse(all(ImageButton2.class).get(4).isVisible());
    }

    // the new GUI's image buttons and links

    @Test
    public void newGuiImageButtonsMoveTheBoard() throws Exception {
        open("file2load", "first.pgn");
        ArrayList<Component> buttons = all(ImageButton2.class); // start back next end refresh save
        choose(games, 0);
        // The new GUI's image buttons step on mouse clicks rather than on ActionEvents.
        click(buttons.get(2), 5, 5);
        assertEquals("wp", piece("e4"));
        click(buttons.get(3), 5, 5);
        assertEquals("bn", piece("d7"));
        click(buttons.get(1), 5, 5);
        assertEquals("bn", piece("b8"));
        click(buttons.get(0), 5, 5);
        assertEquals("wp", piece("e2"));
    }

    @Test
    public void saveAndHeaderLinkHandTheHostTheirUrls() throws Exception {
        open("file2load", "first.pgn*second.pgn");
        // Save, button 5, gives the host the current file's URL with target _blank. The host
        // prints the URL rather than opening it.
        click(all(ImageButton2.class).get(5), 5, 5);
        assertTrue(out.toString().contains("showDocument: " + new File(dir, "first.pgn").toURI().toURL() + " _blank"));
        // AUrlLabel number 1 is the header link, and its mouseClicked passes its URL to
        // showDocument.
        click(all(AUrlLabel.class).get(1), 5, 5);
        assertTrue(out.toString().contains("showDocument: http://chess-club.example/ _blank"));
    }

    // the custom GUI

    @Test
    public void customGuiMovesCanvasAndClocks() throws Exception {
        open("gui", "custom", "file2load", "first.pgn");
        MovesCanvas moves = (MovesCanvas) all(MovesCanvas.class).get(0);
        choose(games, 1);
        // In the custom GUI, labels 0 and 1 hold the two clocks of the chosen game.
        assertEquals("1:30:00", label(0).getText());
        assertEquals("1:05:20", label(1).getText());
        java.awt.FontMetrics fm = moves.getFontMetrics(moves.getFont());
        // The point lies just right of a move-number column as wide as "999. ", on the third row.
        // That is white's third move, ply 5.
        click(moves, fm.stringWidth("999. ") + 4, 2 * fm.getHeight() + 2); // 3. exd6
        assertEquals("wp", piece("d6"));
        assertEquals("", piece("d5"));
        // getSelectedMove counts plies from 1, so exd6 is ply 5.
        assertEquals(5, moves.getSelectedMove());
        key(moves, KeyEvent.VK_RIGHT, 1);
        assertEquals("bb", piece("f5"));
        assertEquals(6, moves.getSelectedMove());

        // The first game has no clock tags and is followed by EXTRA_GAME, which has them.
        Files.write(new File(dir, "noclock.pgn").toPath(), ("[Event \"Open\"][Site \"Club\"][Date \"2024.05.01\"][Round \"2\"]"
                + "[White \"Hill, Hal\"][Black \"Ives, Ida\"][Result \"*\"]\n1. d4 d5 *\n" + EXTRA_GAME).getBytes("ISO-8859-1"));
        open("gui", "custom", "file2load", "noclock.pgn");
        choose(games, 0); // no clocks of its own: none from the next game
        // Both labels stay null, so no clock text comes from the following game's tags.
        assertNull(label(0).getText());
        assertNull(label(1).getText());
    }
}
