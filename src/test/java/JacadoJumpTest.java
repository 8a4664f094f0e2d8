/*
 * Boots the MIDlet in MicroEmulator's headless host and checks its screens and game rules from
 * outside, the way a phone user would. start() launches the suite and keeps the running JacadoJump
 * and the host's display access, which every test shares. Screen changes happen asynchronously, so
 * the helpers poll the current Displayable (waitFor, message) before asserting. Tests move between
 * screens with command(), which fires a soft key through the host, and play games with play(),
 * which steers the board's cursor with key presses and presses 5 twice per jump. The jump lists
 * below are scripted games whose outcomes the end-of-game tests rely on.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.StringItem;

import org.junit.Before;
import org.junit.Test;
import org.microemu.DisplayAccess;
import org.microemu.MIDletAccess;
import org.microemu.MIDletBridge;
import org.microemu.app.Headless;

/**
* Starts <i>Jacado Jump</i> in MicroEmulator's headless host, from the suite's own manifest,
* and drives it as a user does: soft keys through the host and key presses on the board.
*/
public class JacadoJumpTest {

    /**
     * Expected starting board, indexed [column][row] like the board's cells: 0 is an empty cell, 2
     * a white ball and 1 the black ball, so the centre [2][2] holds the black ball inside a ring
     * of whites. For example, LAYOUT[1] is column 1, whose rows 1 to 3 hold white balls.
     */
    static final int[][] LAYOUT = {
        {0, 0, 0, 0, 0}, {0, 2, 2, 2, 0}, {0, 2, 1, 2, 0}, {0, 2, 2, 2, 0}, {0, 0, 0, 0, 0}
    };
    // Jumps as {column, row, column, row}.
    static final int[][] WIN = {
        {1, 2, 3, 0}, {2, 2, 2, 4}, {2, 4, 0, 2}, {0, 2, 2, 0},
        {2, 0, 4, 2}, {3, 3, 3, 1}, {3, 0, 3, 2}, {4, 2, 2, 2}
    };
    /**
     * Eight jumps, diagonal ones included, that leave the board lost with the message about
     * returning the black ball to the central cell.
     */
    static final int[][] LOSS_OFF_CENTRE = {
        {1, 2, 1, 0}, {2, 1, 4, 1}, {2, 2, 0, 4}, {3, 3, 3, 1},
        {4, 1, 2, 1}, {1, 0, 3, 2}, {3, 2, 1, 4}, {0, 4, 2, 4}
    };
    /**
     * Four jumps after which no ball has a legal jump left, so the board reports that no moves
     * remain.
     */
    static final int[][] LOSS_NO_MOVES = {{1, 2, 1, 0}, {2, 1, 4, 1}, {2, 3, 0, 3}, {3, 2, 3, 4}};
    // Balls still touch, but every jump would land off the board or on a ball.
    static final int[][] LOSS_BLOCKED = {{1, 2, 1, 0}, {2, 2, 4, 0}, {2, 3, 4, 3}};

    /**
     * Set again for each test by start(); every helper reads its screens and fields.
     */
    JacadoJump midlet;
    /**
     * The host's display access; soft keys and key presses sent through it reach the screen on
     * show, as a device's would.
     */
    DisplayAccess host;

    @Before
    public void start() throws Exception {
        // Keeps AWT from opening any window, so the emulator runs without a screen.
        System.setProperty("java.awt.headless", "true");
        // Reads the suite's attributes from its manifest, loads the MIDlet class with the system
        // class loader so the test sees the same class, and keeps record stores in memory so no
        // test sees another's saved data.
        Headless.main(new String[] {"--propertiesjad", "src/main/resources/META-INF/MANIFEST.MF",
            "--appclassloader", "system", "--rms", "memory", "JacadoJump"});
        midlet = (JacadoJump) MIDletBridge.getCurrentMIDlet();
        host = MIDletBridge.getMIDletAccess(midlet).getDisplayAccess();
        // The MIDlet builds its splash after it starts, so this polls every 25 ms for up to 200
        // rounds (about 5 s) before waiting for the splash to show.
        for (int i = 0; i < 200 && midlet.splash == null; i++) {
            Thread.sleep(25);
        }
        waitFor(midlet.splash);
    } // public void start() throws Exception {

    void waitFor(Displayable expected) throws InterruptedException {
        // Polls at most 80 times 25 ms, about 2 s, then asserts, so a screen that never shows
        // fails here rather than in a later step.
        for (int i = 0; i < 80 && midlet.display.getCurrent() != expected; i++) {
            Thread.sleep(25);
        }
        assertSame(expected, midlet.display.getCurrent());
    } // void waitFor(Displayable expected) throws InterruptedException {

    void toMenu() throws InterruptedException {
        // A key pressed on the splash skips its timer; the menu must then show within waitFor's 2
        // s.
        host.keyPressed(Canvas.KEY_NUM0);
        waitFor(midlet.menuForm);
    } // void toMenu() throws InterruptedException {

    // A soft key: the host hands the command to the listener of the screen on show.
    void command(Command command, Displayable next) throws InterruptedException {
        host.commandAction(command, midlet.display.getCurrent());
        waitFor(next);
    } // void command(Command command, Displayable next) throws InterruptedException {

    void press(int... keyCodes) {
        for (int keyCode : keyCodes) {
            midlet.board.keyPressed(keyCode);
        }
    } // void press(int... keyCodes) {

    void play(int[][] jumps) {
        GameCanvas board = midlet.board;
        for (int[] jump : jumps) {
            // An ended game ignores the keys.
            assertFalse(board.gameOver);
            // Runs twice per jump: i = 0 moves to the start cell and i = 2 to the landing cell,
            // each time column first and then row, using the game-action key codes the canvas maps
            // for its directions. After each cell, 5 either selects the ball or makes the jump.
            for (int i = 0; i < 4; i += 2) {
                while (board.cursorCol != jump[i]) {
                    press(board.getKeyCode(board.cursorCol < jump[i] ? Canvas.RIGHT : Canvas.LEFT));
                }
                while (board.cursorRow != jump[i + 1]) {
                    press(board.getKeyCode(board.cursorRow < jump[i + 1] ? Canvas.DOWN : Canvas.UP));
                }
                press(Canvas.KEY_NUM5);
            }
        }
    } // void play(int[][] jumps) {

    // The board shows its end-of-game message on a form of its own.
    Form message() throws InterruptedException {
        // Waits for any Form rather than a given one, because the board builds the message form
        // itself.
        for (int i = 0; i < 80 && !(midlet.display.getCurrent() instanceof Form); i++) {
            Thread.sleep(25);
        }
        return (Form) midlet.display.getCurrent();
    } // Form message() throws InterruptedException {

    static String text(Form form) {
        // Every text screen here holds a single StringItem; any other shape fails the test.
        assertEquals(1, form.size());
        return ((StringItem) form.get(0)).getText();
    } // static String text(Form form) {

    void assertLayout() {
        assertArrayEquals(LAYOUT, midlet.board.cells);
        // A fresh board also puts the cursor back on the centre cell, 2,2.
        assertEquals(2, midlet.board.cursorCol);
        assertEquals(2, midlet.board.cursorRow);
        assertFalse(midlet.board.gameOver);
    } // void assertLayout() {

    @Test
    public void startShowsSplashThenMenuAfterThreeSeconds() throws Exception {
        assertEquals(5, midlet.progress.getValue());
        assertEquals("Jacado Jump", midlet.appName);
        assertEquals("version 1.0.0", midlet.versionText);
        // At 2.5 s the splash must still be on show; the waitFor after it allows up to 2 s more,
        // so the menu must appear between 2.5 and 4.5 s.
        Thread.sleep(2500);
        assertSame(midlet.splash, midlet.display.getCurrent());
        waitFor(midlet.menuForm);
        assertEquals("Jacado Jump", midlet.menuForm.getTitle());
        assertEquals("Remove the white balls by jumping, end in the centre", text(midlet.menuForm));
    } // public void startShowsSplashThenMenuAfterThreeSeconds() throws Exception {

    @Test
    public void helpShowsTextAndOkReturnsToMenu() throws Exception {
        toMenu();
        command(midlet.helpCommand, midlet.helpForm);
        assertTrue(text(midlet.helpForm).startsWith("Use Number keys to navigate"));
        command(midlet.okCommand, midlet.menuForm);
    } // public void helpShowsTextAndOkReturnsToMenu() throws Exception {

    @Test
    public void aboutShowsManifestAttributesAndOkReturnsToMenu() throws Exception {
        toMenu();
        command(midlet.aboutCommand, midlet.aboutForm);
        assertTrue(text(midlet.aboutForm).startsWith("Jacado Jump\nversion 1.0.0\n"
            + "Copyright 2002 Example Games, Ltd.\nAll rights reserved.\n"
            + "Developed by Example Games, Ltd.\nhttp://www.example.com/jacadojump\n"));
        command(midlet.okCommand, midlet.menuForm);
    } // public void aboutShowsManifestAttributesAndOkReturnsToMenu() throws Exception {

    @Test
    public void playResetsFirstResumesLaterAndStartsFreshAfterAGame() throws Exception {
        toMenu();
        command(midlet.playCommand, midlet.board);
        assertLayout();
        // One jump, so that resuming can be told apart from a reset: WIN[0] empties [1][2] and
        // moves that white ball to [3][0].
        play(new int[][] {WIN[0]});
        command(midlet.backCommand, midlet.menuForm);
        command(midlet.playCommand, midlet.board);
        assertEquals(2, midlet.board.cells[3][0]);
        assertEquals(0, midlet.board.cells[1][2]);

        // New clears the jump made above; after the loss, Back leaves the message for the board,
        // and since the game has ended the next Play gives a fresh layout rather than the lost
        // board.
        command(midlet.newCommand, midlet.board);
        play(LOSS_NO_MOVES);
        message();
        command(midlet.backCommand, midlet.board);
        command(midlet.backCommand, midlet.menuForm);
        command(midlet.playCommand, midlet.board);
        assertLayout();
    } // public void playResetsFirstResumesLaterAndStartsFreshAfterAGame() throws Exception {

    @Test
    public void cursorMovesAndStopsAtTheEdges() throws Exception {
        toMenu();
        command(midlet.playCommand, midlet.board);
        GameCanvas board = midlet.board;
        int right = board.getKeyCode(Canvas.RIGHT);
        int left = board.getKeyCode(Canvas.LEFT);
        int up = board.getKeyCode(Canvas.UP);
        int down = board.getKeyCode(Canvas.DOWN);
        // Each row lists key codes followed by the expected column and row, starting from 2,2.
        // Orthogonal moves stop at the edge: three rights from 2,2 reach 4,2. A diagonal key moves
        // only when both axes can move: from 0,0 key 3 (up and right) and key 7 (down and left)
        // leave the cursor at 0,0, and from 0,1 key 9 pressed four times gives 1,2, 2,3, 3,4 and
        // then stays at 3,4.
        int[][] steps = {
            {right, right, right, 4, 2}, {down, down, down, 4, 4}, {left, left, left, left, left, 0, 4},
            {up, up, up, up, up, 0, 0}, {Canvas.KEY_NUM9, 1, 1}, {Canvas.KEY_NUM1, Canvas.KEY_NUM1, 0, 0},
            {Canvas.KEY_NUM3, Canvas.KEY_NUM7, 0, 0}, {down, Canvas.KEY_NUM3, Canvas.KEY_NUM3, 1, 0},
            {Canvas.KEY_NUM7, Canvas.KEY_NUM7, 0, 1},
            {Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM9, Canvas.KEY_NUM9, 3, 4},
            {Canvas.KEY_NUM3, Canvas.KEY_NUM3, 4, 3}
        };
        for (int[] step : steps) {
            for (int i = 0; i < step.length - 2; i++) {
                press(step[i]);
            }
            assertEquals(step[step.length - 2] + "," + step[step.length - 1],
                board.cursorCol + "," + board.cursorRow);
        }
        // Moving the cursor never changes a cell.
        assertArrayEquals(LAYOUT, board.cells);
    } // public void cursorMovesAndStopsAtTheEdges() throws Exception {

    @Test
    public void fiveSelectsABallAndJumpsOverAWhiteBall() throws Exception {
        toMenu();
        command(midlet.playCommand, midlet.board);
        GameCanvas board = midlet.board;
        // The cursor starts on the centre, so one LEFT puts it on the white ball at 1,2, and 5
        // selects it.
        press(board.getKeyCode(Canvas.LEFT), Canvas.KEY_NUM5);
        assertTrue(board.hasSelection);
        // One cell away is no jump: the selection is cleared and no cell changes.
        press(board.getKeyCode(Canvas.LEFT), Canvas.KEY_NUM5);
        assertFalse(board.hasSelection);
        assertArrayEquals(LAYOUT, board.cells);

        play(new int[][] {WIN[0]});
        assertFalse(board.hasSelection);
        assertEquals(0, board.cells[1][2]);
        assertEquals(0, board.cells[2][1]);
        assertEquals(2, board.cells[3][0]);
    } // public void fiveSelectsABallAndJumpsOverAWhiteBall() throws Exception {

    @Test
    public void theBlackBallJumpsInEveryDirection() throws Exception {
        toMenu();
        command(midlet.playCommand, midlet.board);
        GameCanvas board = midlet.board;
        // Visits the eight cells two steps from the centre, diagonals included, and starts each
        // try on a fresh board. The jumped cell is the midpoint: for 0,4 it is (0+2)/2, (4+2)/2 =
        // 1,3.
        for (int col = 0; col < 5; col += 2) {
            for (int row = 0; row < 5; row += 2) {
                if (col == 2 && row == 2) {
                    continue;
                }
                command(midlet.newCommand, board);
                play(new int[][] {{2, 2, col, row}});
                assertEquals(1, board.cells[col][row]);
                assertEquals(0, board.cells[(col + 2) / 2][(row + 2) / 2]);
                // The way back is no jump: the cell between is empty now.
                play(new int[][] {{col, row, 2, 2}});
                assertEquals(1, board.cells[col][row]);
                assertEquals(0, board.cells[2][2]);
            }
        }
    } // public void theBlackBallJumpsInEveryDirection() throws Exception {

    @Test
    public void endOfGameShowsOnlyTheLatestMessageAndTheBoardIgnoresKeys() throws Exception {
        toMenu();
        command(midlet.playCommand, midlet.board);
        GameCanvas board = midlet.board;
        // WIN's final jump {4,2,2,2} leaves the cursor on row 2, so the UP pressed after Back
        // would change the row if the ended board still took keys.
        play(WIN);
        Form message = message();
        assertEquals("Congratulations!\nYou did it!!!", text(message));
        command(midlet.backCommand, board);
        press(board.getKeyCode(Canvas.UP), Canvas.KEY_NUM5);
        assertEquals(2, board.cursorRow);
        assertFalse(board.hasSelection);

        command(midlet.newCommand, board);
        play(LOSS_NO_MOVES);
        // The second end of game reuses the same form and replaces its text, so only the latest
        // message shows.
        assertSame(message, message());
        assertTrue(text(message).endsWith("There are no more available moves..."));

        command(midlet.newCommand, board);
        // A loss reached while balls still sit next to each other gives the same no-moves message
        // as LOSS_NO_MOVES.
        play(LOSS_BLOCKED);
        assertTrue(text(message()).endsWith("There are no more available moves..."));
    } // public void endOfGameShowsOnlyTheLatestMessageAndTheBoardIgnoresKeys() throws Exception {

    @Test
    public void newStartsAFreshBoardMidGameAndAfterALoss() throws Exception {
        toMenu();
        command(midlet.playCommand, midlet.board);
        play(new int[][] {WIN[0]});
        command(midlet.newCommand, midlet.board);
        assertLayout();

        play(LOSS_OFF_CENTRE);
        // All eight jumps run while the game is still on, so the loss is reported only after the
        // last one.
        assertTrue(text(message()).endsWith("return the black ball to the central cell."));
        command(midlet.newCommand, midlet.board);
        assertLayout();
    } // public void newStartsAFreshBoardMidGameAndAfterALoss() throws Exception {

    @Test
    public void backFromTheBoardShowsTheMenu() throws Exception {
        toMenu();
        command(midlet.playCommand, midlet.board);
        command(midlet.backCommand, midlet.menuForm);
    } // public void backFromTheBoardShowsTheMenu() throws Exception {

    @Test
    public void resumeShowsTheScreenShownAtPause() throws Exception {
        MIDletAccess access = MIDletBridge.getMIDletAccess(midlet);
        // Paused during the splash, it resumes to the menu.
        access.pauseApp();
        access.startApp();
        waitFor(midlet.menuForm);

        // Paused on the message that the board put on show, it resumes to that message.
        command(midlet.playCommand, midlet.board);
        play(LOSS_NO_MOVES);
        Form message = message();
        access.pauseApp();
        // The help screen is put on show while paused, so the message that appears after startApp
        // must come from what the MIDlet kept at pause, not from the display's current screen.
        midlet.display.setCurrent(midlet.helpForm);
        waitFor(midlet.helpForm);
        access.startApp();
        waitFor(message);
    } // public void resumeShowsTheScreenShownAtPause() throws Exception {

    @Test
    public void exitEndsTheMidlet() throws Exception {
        toMenu();
        // Exit is fired straight at the menu form, with no waitFor after it, since the display is
        // gone once the MIDlet has ended.
        host.commandAction(midlet.exitCommand, midlet.menuForm);
        // Once exit has run, the host no longer reports this MIDlet as current, and the display
        // field has been set to null.
        assertNotSame(midlet, MIDletBridge.getCurrentMIDlet());
        assertNull(midlet.display);
    } // public void exitEndsTheMidlet() throws Exception {

} // public class JacadoJumpTest {
