/*
 * Runs a 5x5 jumping-ball game on a MIDP Canvas, with one black ball and eight white balls on the
 * inner 3x3 square. A ball moves by jumping over a white neighbour into an empty cell, which
 * removes that white ball. The constructor sizes the cells from the canvas height and centres the
 * board, and reset lays out the start position. keyPressed moves a cursor, selects a ball and
 * calls isJumpValid and performJump to apply a move; paint draws the grid, balls, cursor dot and
 * selection frame into an off-screen image. performJump decides the outcome, and keyPressed then
 * shows its message on the form passed to the constructor.
 */
import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
* Component of <i>Jacado Jump</i> game.
* The actual game board itself and the logic sit here.
*/
public class GameCanvas extends Canvas {

    /**
     * Loops use this size, but reset and performJump also hard-code 2 as the centre index and 4 as
     * the last index, so changing the size means changing those too.
     */
    final int boardSize = 5;
    int boardWidth;
    int boardHeight;
    int canvasWidth;
    int canvasHeight;
    /**
     * Derived from the canvas height alone, so the board is a square that fills the height and is
     * centred horizontally.
     */
    int cellSize;
    int cellStep;
    /**
     * The frame and the balls are inset by 1 and 2 pixels respectively, so they fit inside a cell
     * without covering its grid lines.
     */
    int ballSize;
    int squareSize;

    int cursorX;
    int cursorY;
    /**
     * Cell indices of the cursor, kept within 0..4 by keyPressed; cursorX and cursorY above are
     * the pixel position of its dot, recomputed on every paint.
     */
    int cursorCol;
    int cursorRow;

    /**
     * selected keeps the chosen ball together with its cell value at selection time, which
     * performJump writes into the landing cell; hasSelection tells paint to draw the frame.
     */
    Position selected;
    Position target;
    boolean hasSelection;

    /**
     * These values can serve as switch case labels in drawCells because final int fields
     * initialised with constants are constant expressions.
     */
    final int emptyValue = 0;
    final int blackValue = 1;
    final int whiteValue = 2;

    /**
     * Indexed as cells[column][row] everywhere, so the first index is horizontal.
     */
    int[][] cells;

    boolean gameOver;
    /**
     * Set by performJump at the same moment gameOver becomes true, and shown by keyPressed.
     */
    String message;

    private Graphics bufferGraphics;
    /**
     * Sized to the whole canvas, so paint can compose a full frame before anything reaches the
     * screen.
     */
    private Image buffer;

    // the "frame"(+grid) in the center of the canvas
    int originX;
    /**
     * Top-left pixel of the grid; for example, a 240x182 canvas gives cellSize 36, a 180-pixel
     * board, originX 30 and originY 1.
     */
    int originY;

    private Display display;
    private Form messageForm;

    GameCanvas(Display display, Form form) {
        this.display = display;
        messageForm = form;

        canvasWidth = getWidth();
        canvasHeight = getHeight();
        // Integer division drops the remainder, e.g. 182 / 5 = 36, which leaves a 2-pixel margin
        // split around the board.
        cellSize = canvasHeight / boardSize;
        System.out.println("cellWidth = " + cellSize);
        cellStep = cellSize;
        boardHeight = cellSize * boardSize;
        boardWidth = cellSize * boardSize;
        squareSize = cellSize - 2;
        ballSize = cellSize - 4;
        cells = new int[boardSize][boardSize];
        buffer = Image.createImage(canvasWidth, canvasHeight);
        bufferGraphics = buffer.getGraphics();

        originX = (canvasWidth - boardWidth) / 2;
        originY = (canvasHeight - boardHeight) / 2;
    } // GameCanvas(Display display, Form form) {


    public void reset() {
        gameOver = false;
        // Puts the cursor on the centre cell, where the black ball starts.
        cursorCol = 2;
        cursorRow = 2;
        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                // Produces the start layout: the 16 outer-ring cells empty, the 8 inner cells
                // around the centre white, and the centre black.
                if (i == 2 && j == 2) {
                    cells[i][j] = blackValue;
                } else if (i == 0 || j == 0 || i == 4 || j == 4) {
                    cells[i][j] = emptyValue;
                } else {
                    cells[i][j] = whiteValue;
                }
            }
        }
        repaint();
    } // public void reset() {


    public void paint(Graphics g) {
        // The whole buffer is wiped first because it keeps the previous frame's pixels.
        bufferGraphics.setColor(255, 255, 255);
        bufferGraphics.fillRect(0, 0, getWidth(), getHeight());

        drawGrid(bufferGraphics);

        drawCells(bufferGraphics);

        // The dot is black on empty cells and outlined white balls, but white on the filled black
        // ball so that it stays visible there.
        if (cells[cursorCol][cursorRow] == emptyValue || 
                cells[cursorCol][cursorRow] == whiteValue) {
            bufferGraphics.setColor(0, 0, 0);
        } else {
            bufferGraphics.setColor(255, 255, 255);
        }
        // Centres the 3x3 dot in the cell: with originX 30, cellSize 36 and column 2, 30 + 72 + 18
        // - 1 = 119, so the dot covers 119..121 around pixel 120.
        cursorX = originX + (cursorCol * cellSize) + cellSize / 2 - 1;
        cursorY = originY + (cursorRow * cellSize) + cellSize / 2 - 1;
        bufferGraphics.fillRect(cursorX, cursorY, 3, 3);

        if (hasSelection) {
            bufferGraphics.setColor(160, 0, 0);
            int x = originX + (selected.column * cellSize) + 1;
            int y = originY + (selected.row * cellSize) + 1;
            bufferGraphics.drawRect(x, y, squareSize, squareSize);
        }
        // Copies the finished frame to the screen in one step, so the partly drawn buffer is never
        // shown.
        g.drawImage(buffer, 0, 0, Graphics.TOP | Graphics.LEFT);
    } // public void paint(Graphics g) {


    public void drawGrid(Graphics g) {
        // Draws the four border lines first; the loop below adds only the interior lines.
        g.setColor(160, 0, 0);
        g.drawLine(
            originX + 0, originY + 0, originX + 0, originY + boardHeight
        );
        g.drawLine(
            originX + boardWidth, originY + 0,
            originX + boardWidth, originY + boardHeight
        );
        g.drawLine(
            originX + 0, originY + 0,
            originX + boardWidth, originY + 0
        );
        g.drawLine(
            originX + 0,        originY + boardHeight,
            originX + boardWidth, originY + boardHeight
        );
        // i runs from 1 to 4 because the lines at 0 and 5 are the border already drawn.
        for (int i = 1; i < boardSize; i++) {
            g.drawLine(
                originX + (i * cellSize), originY + 0,
                originX + (i * cellSize), originY + boardHeight
            );
            g.drawLine(
                originX + 0,           originY + (i * cellSize),
                originX + boardWidth, originY + (i * cellSize)
            );
        }
    } // public void drawGrid(Graphics g) {


    public void drawCells(Graphics g) {
        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                switch (cells[i][j]) {
                case emptyValue:
                    g.setColor(255, 255, 255);
                    g.fillRect(
                        originX + (i * cellSize) + 1, originY + (j * cellSize) + 1,
                        squareSize, squareSize
                    );
                    break;
                case blackValue:
                    g.setColor(0, 0, 160);
                    // Filled shapes cover width pixels while outlined ones cover width + 1, so
                    // ballSize + 1 gives the black ball the same footprint as a white ball's
                    // outline.
                    g.fillRoundRect(
                        originX + (i * cellSize) + 2, originY + (j * cellSize) + 2,
                        ballSize + 1, ballSize + 1, 20, 20
                    );
                    break;
                case whiteValue:
                    g.setColor(0, 0, 160);
                    g.drawRoundRect(
                        originX + (i * cellSize) + 2, originY + (j * cellSize) + 2,
                        ballSize, ballSize, 20, 20
                    );
                    break;
                default:
                    // never happens
                    break;
                }
            }
        }
    } // public void drawCells(Graphics g) {


    /**
     * Accepts a move of exactly two cells along a row, column or diagonal whose midpoint holds a
     * white ball; the emptiness of the target and the presence of a ball at the source are ensured
     * by keyPressed, not checked here.
     */
    private boolean isJumpValid(Position source, Position target) {
    boolean valid = false;

        int deltaColumn;
        int deltaRow;

        deltaColumn = source.column - target.column;
        deltaRow = source.row - target.row;

        // For example, source (2,2) and target (0,0) give deltas 2 and 2, so cells[1][1] must be
        // white. Because both ends lie on the board, the midpoint index is always in range.
        if ((deltaColumn == 0 && deltaRow == 2 &&
                cells[source.column][source.row - 1] == whiteValue) ||
            (deltaColumn == 0 && deltaRow == -2 &&
                cells[source.column][source.row +1] == whiteValue) ||
            (deltaColumn == 2 && deltaRow == 0 &&
                cells[source.column - 1][source.row] == whiteValue) ||
            (deltaColumn == -2 && deltaRow == 0 &&
                cells[source.column + 1][source.row] == whiteValue) ||
            (deltaColumn == 2 && deltaRow == 2 &&
                cells[source.column - 1][source.row - 1] == whiteValue) ||
            (deltaColumn == 2 && deltaRow == -2 &&
                cells[source.column - 1][source.row + 1] == whiteValue) ||
            (deltaColumn == -2 && deltaRow == 2 &&
                cells[source.column + 1][source.row - 1] == whiteValue) ||
            (deltaColumn == -2 && deltaRow == -2 &&
                cells[source.column + 1][source.row + 1] == whiteValue)) {
            valid = true;
        }
    return valid;
    } // private boolean isJumpValid(Position source, Position target) {


    private void performJump(Position source, Position dest) {
        // Halving the two-cell distance gives a step of -1, 0 or 1 per axis, which points at the
        // jumped cell.
        int deltaColumn = (dest.column - source.column) / 2;
        int deltaRow = (dest.row - source.row) / 2;
        int jumpCount = 0;
        int whiteCells = 0;

        cells[source.column][source.row] = emptyValue;
        cells[source.column + deltaColumn][source.row + deltaRow] = emptyValue;
        // The ball's value comes from the Position captured at selection, so clearing the source
        // first does not lose it; a white ball can jump as well as the black one.
        cells[dest.column][dest.row] = source.value;

        for (int i = 0; i < boardSize; i++) {
            for (int j = 0; j < boardSize; j++) {
                if (cells[i][j] ==  whiteValue) {
                    whiteCells++;
                }
            }
        }

        // No whites left ends the game, and it is a win only if the black ball sits on the centre
        // cell.
        if (whiteCells == 0 && cells[2][2] == blackValue) {
            gameOver = true;
            message = "Congratulations!\nYou did it!!!";
        } else if (whiteCells == 0 && cells[2][2] != blackValue) {
            gameOver = true;
            message = "The game is over.\nSorry, you lost...\n" +
                "The objective of the game is not only to eliminate " +
                "the white balls but also to return the black ball " +
                "to the central cell.";
        } else { // counts the jumps every ball can make and finds out whether zero
            // A jump needs a white neighbour and an empty cell behind it, in any of the eight
            // directions. Only when no ball has one is the game declared lost.
            for (int i = 0; i < boardSize; i++) { // horizontal dimension
                for (int j = 0; j < boardSize; j++) { // vertical dimension
                    // Only occupied cells can jump, and this includes the black ball.
                    if (cells[i][j] == emptyValue) {
                        continue;
                    }
                    // Neighbours or landing cells outside the board raise an index exception, which
                    // is swallowed so that side adds nothing.
                    try {
                        if (cells[i - 1][j - 1] == whiteValue &&
                                cells[i - 2][j - 2] == emptyValue) {
                            jumpCount++;
                        }
                    } catch (ArrayIndexOutOfBoundsException aioobe) {}
                    try {
                        if (cells[i - 1][j] == whiteValue &&
                                cells[i - 2][j] == emptyValue) {
                            jumpCount++;
                        }
                    } catch (ArrayIndexOutOfBoundsException aioobe) {}
                    try {
                        if (cells[i - 1][j + 1] == whiteValue &&
                                cells[i - 2][j + 2] == emptyValue) {
                            jumpCount++;
                        }
                    } catch (ArrayIndexOutOfBoundsException aioobe) {}
                    try {
                        if (cells[i][j - 1] == whiteValue &&
                                cells[i][j - 2] == emptyValue) {
                            jumpCount++;
                        }
                    } catch (ArrayIndexOutOfBoundsException aioobe) {}
                    try {
                        if (cells[i][j + 1] == whiteValue &&
                                cells[i][j + 2] == emptyValue) {
                            jumpCount++;
                        }
                    } catch (ArrayIndexOutOfBoundsException aioobe) {}
                    try {
                        if (cells[i + 1][j - 1] == whiteValue &&
                                cells[i + 2][j - 2] == emptyValue) {
                            jumpCount++;
                        }
                    } catch (ArrayIndexOutOfBoundsException aioobe) {}
                    try {
                        if (cells[i + 1][j] == whiteValue &&
                                cells[i + 2][j] == emptyValue) {
                            jumpCount++;
                        }
                    } catch (ArrayIndexOutOfBoundsException aioobe) {}
                    try {
                        if (cells[i + 1][j + 1] == whiteValue &&
                                cells[i + 2][j + 2] == emptyValue) {
                            jumpCount++;
                        }
                    } catch (ArrayIndexOutOfBoundsException aioobe) {}
                }
            }
            // jumpCount totals the jump options of all balls, so a single available jump anywhere
            // keeps the game going.
            if (jumpCount == 0) { // no ball can jump
                gameOver = true;
                message = "The game is over.\nSorry, you lost...\n" +
                    "There are no more available moves...";
            }
        }
    } // private void performJump(Position source, Position dest) {


    protected void keyPressed(int keyCode) {
        if (!gameOver) {
            // The horizontal and vertical keys are handled in two separate if-chains, and the
            // numeric diagonal keys are compared with the raw key code instead of a game action.
            if (getGameAction(keyCode) == Canvas.RIGHT) {
                // The limits use the cursor cell, so keys pressed faster than the board is
                // painted still stop at the edge.
                if (cursorCol < boardSize-1) {
                    cursorCol++;
                }
            } else if (getGameAction(keyCode) == Canvas.LEFT) {
                if (cursorCol > 0) {
                    cursorCol--;
                }
            }
            if (getGameAction(keyCode) == Canvas.UP) {
                if (cursorRow > 0) {
                    cursorRow--;
                }
            } else if (getGameAction(keyCode) == Canvas.DOWN) {
                if (cursorRow < boardSize-1) {
                    cursorRow++;
                }
            } else if (KEY_NUM1 == keyCode) {
                if (cursorRow > 0 && cursorCol > 0) {
                    cursorRow--;
                    cursorCol--;
                }
            } else if (KEY_NUM3 == keyCode) {
                if (cursorRow > 0 && cursorCol < boardSize-1) {
                    cursorRow--;
                    cursorCol++;
                }
            } else if (KEY_NUM7 == keyCode) {
                if (cursorRow < boardSize-1 && cursorCol > 0) {
                    cursorRow++;
                    cursorCol--;
                }
            } else if (KEY_NUM9 == keyCode) {
                if (cursorRow < boardSize-1 && cursorCol < boardSize-1) {
                    cursorRow++;
                    cursorCol++;
                }
            } else if (KEY_NUM5 == keyCode) {
                    // Pressing 5 on an empty cell tries the pending jump, and pressing it on any
                    // ball selects that ball, replacing any earlier selection.
                    if (cells[cursorCol][cursorRow] == emptyValue) {
                        target = new Position(
                            cursorCol, cursorRow, cells[cursorCol][cursorRow]);
                        if (selected != null) {
                            if (isJumpValid(selected,target)) {
                                performJump(selected, target);
                                repaint();
                                // serviceRepaints blocks until the new board is painted, so the
                                // final position is drawn before a game-over form can replace the
                                // canvas.
                                serviceRepaints();
                            }
                        }
                        // The selection is dropped whether or not the jump was allowed, so a
                        // rejected move means choosing a ball again.
                        selected = null;
                        hasSelection = false;
                    } else {
                        selected = new Position(
                            cursorCol, cursorRow, cells[cursorCol][cursorRow]);
                        hasSelection = true;
                    }
            } // else if (KEY_NUM5 == keyCode) {...}
            if (gameOver) {
                try {
                    // A short pause keeps the final board in view before the message appears.
                    Thread.sleep(500);
                } catch (InterruptedException ie) {
                }
                // The form is reused for every game, so the previous message is removed before the
                // new one is appended.
                if (messageForm.size() > 0) {
                    messageForm.delete(0);
                }
                messageForm.append(message);
                // After this the canvas ignores keys, because the outer check skips everything
                // until reset clears gameOver.
                display.setCurrent(messageForm);
            } else {
                repaint();
            }
        } // if (!gameOver) {
    } // protected void keyPressed(int keyCode) {

} // public class GameCanvas extends Canvas {
