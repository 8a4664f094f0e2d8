import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Form;
import javax.microedition.lcdui.Gauge;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.midlet.MIDlet;

/**
* This is the MIDlet portion of <i>Jacado Jump</i> game.
* Major UI forms and other game components are instantiated in it.
* Handling the view-controller interaction also takes place in this class.
*/
public class JacadoJump extends MIDlet implements CommandListener {

    Display display;
    Displayable current;
    private Form loadingForm;
    Form menuForm;
    Form helpForm;
    Form aboutForm;
    Form playForm;
    SplashCanvas splash;
    GameCanvas board;
    private Thread loaderThread;
    Gauge progress;
    boolean gameNeedsReset;
    Command helpCommand;
    Command newCommand;
    Command okCommand;
    Command exitCommand;
    Command aboutCommand;
    Command backCommand;
    Command playCommand;

    /**
     * Read once, when the instance is created. If the descriptor has no MIDlet-Version attribute,
     * getAppProperty returns null and the text becomes "version null".
     */
    final String versionText = "version " + getAppProperty("MIDlet-Version");

    // As defined in the Manifest file
    final String appName = getAppProperty("MIDlet-Name");

    // The image to be used on the splash screen
    final String splashPath = "/JacadoJumpSplash.png";

    final String description = getAppProperty("MIDlet-Description");

    // The copy that will appear in the About form
    final String aboutText =
        appName + "\nversion " + getAppProperty("MIDlet-Version") + "\n" +
        "Copyright 2002 Example Games, Ltd.\n" +
        "All rights reserved.\n" +
        "Developed by " +
        getAppProperty("MIDlet-Vendor") + "\n" +
        getAppProperty("MIDlet-Info-URL") + "\n" +
        "Software is provided \"AS IS\" without warranty of any kind. " +
        "In no event, shall we be liable for any claim, damages or " +
        "other liability.";

    // The copy that will appear in the Help form
    final String helpText = "Use Number keys to navigate between the cells " +
        "('2' to move up, '8' to move down, " +
        "'4' to move left, '6' to move right; " +
        "'1', '3', '7', and '9' do move diagonally). " +
        "Press '5' Number key to select a ball for jumping. " +
        "It will become marked by a frame. " +
        "Use the Navigation keys to select an empty destination cell. " +
        "Press '5' key once more to make the jump. If the move is allowed " +
        "the selected ball will jump to the empty cell behind the white ball " +
        "and will eliminate it. " +
        "The objective of this game is to eliminate all the white balls " +
        "and to return the black ball to the central cell.";

    /**
    * A generic <code>CommandListener</code> for MIDlet.
    * All the <code>Command</code>s are routed to this
    * one <code>CommandListener</code> in MIDlet.
    *
    * @param command A <code>Command</code> instance.
    * @param displayable An instance of <code>Displayable</code>
    * representing the currently shown on display component.
    */
    public void commandAction(Command command, Displayable displayable) {
        // Commands are matched by identity, so each one must be the single instance created by the
        // loader thread and attached to the forms.
        if (command == helpCommand) {
            current = helpForm;
            display.setCurrent(current);
        } else if (command == aboutCommand) {
            current = aboutForm;
            display.setCurrent(current);
        } else if (command == newCommand) {
            // New always starts a fresh board, even in the middle of a game.
            board.reset();
            current = board;
            display.setCurrent(current);
        } else if (command == playCommand) {
            // Play resumes the board as it was left. It resets only on the first entry after
            // loading, or after a finished game.
            if (gameNeedsReset || board.gameOver) {
                board.reset();
                gameNeedsReset = false;
            }
            current = board;
            display.setCurrent(current);
        } else if (command == okCommand) {
            current = menuForm;
            display.setCurrent(current);
        } else if (command == backCommand) {
            // Back from the board leads to the menu. Back from any other screen, such as the
            // message form shown at game end, returns to the board.
            if (displayable == board) {
                current = menuForm;
            } else {
                current = board;
            }
            display.setCurrent(current);
        } else if (command == exitCommand) {
            quit();
        }
    } // public void commandAction(...) {

    /**
    * Destroys the MIDlet and notifies the system that it has ended.
    */
    public void quit() {
        // destroyApp is called before notifyDestroyed because the system does not call it once the
        // MIDlet has announced its own end.
        destroyApp(true);
        notifyDestroyed();
    } // public void quit() {

    /**
    * Called when the MIDlet starts. Instantiates a <code>Display</code>
    * object and sets up the current <code>Displayable</code>.
    * Makes sure <code>Commands</code> are prepared prior to
    * the first use.
    */
    public void startApp() {
        // A null display means a first start, or a start after destroyApp cleared everything, so
        // all screens are built again. Otherwise this is a resume from pause.
        if (display == null) {
            display = Display.getDisplay(this);
            loadingForm = new Form("Loading...");
            current = loadingForm;
            // The maximum of 5 matches the five setValue steps made by the loader thread.
            progress = new Gauge("Please wait", false, 5, 0);
            loadingForm.append(progress);

            progress.setValue(0);
            display.setCurrent(loadingForm);

            // The screens are built off the event thread so startApp returns at once and the
            // loading gauge can be drawn while they are created.
            loaderThread = new Thread() {
                public void run() {
                    try {
                        exitCommand = new Command("Exit", Command.EXIT, 5);
                        okCommand = new Command("OK", Command.OK, 4);
                        aboutCommand = new Command("About", Command.HELP, 5);
                        helpCommand = new Command("Help", Command.HELP, 5);
                        newCommand = new Command("New", Command.OK, 4);
                        backCommand = new Command("Back", Command.BACK, 2);
                        playCommand = new Command("Play", Command.OK, 4);

                        // A new GameCanvas starts with every cell at zero, so the first Play must
                        // run reset.
                        gameNeedsReset = true;

                        progress.setValue(1);

                        menuForm = new Form(appName);
                        menuForm.append(description);
                        menuForm.addCommand(playCommand);
                        menuForm.addCommand(exitCommand);
                        menuForm.addCommand(helpCommand);
                        menuForm.addCommand(aboutCommand);
                        menuForm.setCommandListener(JacadoJump.this);

                        progress.setValue(2);

                        playForm = new Form(appName);
                        playForm.addCommand(newCommand);
                        playForm.addCommand(backCommand);
                        playForm.setCommandListener(JacadoJump.this);

                        // The board keeps the form created just above, with New and Back, and
                        // shows its end-of-game message on it.
                        board = new GameCanvas(display, playForm);
                        board.addCommand(newCommand);
                        board.addCommand(backCommand);
                        board.setCommandListener(JacadoJump.this);

                        progress.setValue(3);

                        aboutForm = new Form("About");
                        aboutForm.append(aboutText);
                        aboutForm.addCommand(okCommand);
                        aboutForm.setCommandListener(JacadoJump.this);

                        // This assignment replaces only the field. The board still holds the
                        // earlier form.
                        playForm = new Form(appName);
                        playForm.addCommand(okCommand);
                        playForm.setCommandListener(JacadoJump.this);

                        progress.setValue(4);

                        helpForm = new Form("Help");
                        helpForm.append(helpText);
                        helpForm.addCommand(okCommand);
                        helpForm.setCommandListener(JacadoJump.this);

                        progress.setValue(5);

                        // The menu is made current before the splash appears, so pausing during
                        // the splash resumes to the menu.
                        current = menuForm;

                        // the splash shows itself and gives way to the menu
                        // upon a key or pointer press or after 3 sec
                        splash = new SplashCanvas(JacadoJump.this);
                    } catch (Exception e) {
                        // Any failure while loading is only printed, and the loading form stays on
                        // screen.
                        e.printStackTrace();
                    }
                }
            }; // loaderThread = new Thread() {...}

            loaderThread.start();
        } // if (display == null) {...}
        else {
            // Shows the screen that pauseApp recorded.
            display.setCurrent(current);
        }
    } // public void startApp() {

    /**
    * Called when the MIDlet is paused.
    * Remembers the shown <code>Displayable</code> unless the menu is current.
    */
    public void pauseApp() {
        // The menu is kept as the resume target. Otherwise the screen on display (board, help,
        // about or message) is recorded.
        if (current != menuForm) {
            current = display.getCurrent();
        }
    } // public void pauseApp() {

    /**
    * Called before the MIDlet is ended.
    * In this method the destroyed components' references are set to null
    * for them to be garbage collected and free the memory.
    *
    * @param unconditional Ignored in this case. The extinction is always
    * unconditional.
    */
    public void destroyApp(boolean unconditional) {
        // Kill off some settings -- recreate on reinitialize.
        display = null;
        // With display null, the next startApp rebuilds every screen and command.
        current = null;
        helpForm = null;
        aboutForm = null;
        menuForm = null;
        loadingForm = null;
        progress = null;
        helpCommand = null;
        playCommand = null;
        okCommand = null;
        exitCommand = null;
        backCommand = null;
        newCommand = null;
        aboutCommand = null;
        board = null;
        // A splash still on show must not dismiss itself later to the released screens.
        if (splash != null) {
            splash.timer.cancel();
        }
        splash = null;
        loaderThread = null;
    } // public void destroyApp(...) {


    /**
    * The splash screen that appears for 3 sec before the menu shows up.
    * Any keypress or pointer press dismisses it earlier. The image is
    * centered in the Canvas, the name of the MIDlet is at the top and
    * the version is at the bottom of the screen.
    */

    static class SplashCanvas extends Canvas {
        /**
         * This timer is cancelled on dismissal, which also drops the pending DismissTask.
         */
        private Timer timer;
        private Image splashImage;
        private int canvasWidth;
        private int canvasHeight;
        private int centerX;
        private int titleHeight;
        private int imageHeight;
        private Font titleFont;
        private Font versionFont;
        private final JacadoJump owner;

        SplashCanvas(JacadoJump owner) {
            this.owner = owner;
            timer = new Timer();
            // The size is captured once, and paint uses these values rather than the current size.
            canvasWidth = getWidth();
            canvasHeight = getHeight();
            titleFont = Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);
            versionFont = Font.getFont(
                Font.FACE_SYSTEM, Font.STYLE_PLAIN, Font.SIZE_SMALL);
            try {
                // The leading slash resolves the path from the root of the JAR.
                splashImage = Image.createImage(owner.splashPath);
            } catch (IOException e) {
                e.printStackTrace();
            }
            centerX = getWidth() / 2;
            titleHeight = titleFont.getHeight();
            imageHeight = splashImage.getHeight();
            // The canvas shows itself, and the timer starts only in showNotify.
            owner.display.setCurrent(this);
        } // SplashCanvas(...) {

        protected void showNotify() {
            // Schedules one dismissal 3000 ms after the canvas becomes visible.
            timer.schedule(new DismissTask(this), 3000);
        } // protected void showNotify() {

        protected void keyPressed(int keyCode) {
            dismiss();
        } // protected void keyPressed(int keyCode) {

        protected void pointerPressed(int x, int y) {
            dismiss();
        } // protected void pointerPressed(...) {


        protected void paint(Graphics g) {
            g.setColor(0xFF, 0xFF, 0xFF);
            g.fillRect(0, 0, canvasWidth, canvasHeight);
            g.setColor(0x00, 0x00, 0x00);

            g.setFont(titleFont);
            g.drawString(
                owner.appName, centerX, 0,
                Graphics.HCENTER | Graphics.TOP
            );

            g.drawImage(
                splashImage, centerX, (canvasHeight / 2),
                Graphics.HCENTER | Graphics.VCENTER
            );

            g.setFont(versionFont);
            g.drawString(
                owner.versionText, centerX, canvasHeight,
                Graphics.HCENTER | Graphics.BOTTOM
            );
        } // protected void paint(Graphics g) {


        private void dismiss() {
            // Cancel comes first so a dismissal by key or pointer is not repeated by the timer.
            // dismiss can run on the timer thread or the event thread.
            timer.cancel();
            // current is updated too, so a later pause and resume returns to the menu.
            owner.current = owner.menuForm;
            owner.display.setCurrent(owner.current);
        } // private void dismiss() {


        /**
         * This is static, so the task reaches the canvas only through the reference it is given.
         */
        private static class DismissTask extends TimerTask {
            private final SplashCanvas canvas;

            private DismissTask(SplashCanvas canvas) {
                this.canvas = canvas;
            } // private DismissTask(SplashCanvas canvas) {

            public void run() {
                canvas.dismiss();
            } // public void run() {

        } // private static class DismissTask extends TimerTask {

    } // static class SplashCanvas extends Canvas {

} // public class JacadoJump extends MIDlet implements CommandListener {
