package game;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

import unnamed.MainCanvas;

/**
 * The MIDlet the device starts: it makes the one MainCanvas and shows it.
 */
public class CMIDlet extends MIDlet {
    public static CMIDlet instance;
    public static MainCanvas canvas;

    public CMIDlet() {
        instance = this;
    }

    protected void startApp() {
        // startApp runs again after every pause, so the canvas is made only once and play resumes
        // on the same one.
        if (canvas == null) {
            canvas = new MainCanvas();
        }
        Display.getDisplay(this).setCurrent(canvas);
    }

    protected void pauseApp() {
    }

    public void destroyApp(boolean unconditional) {
        MainCanvas.running = false;
        notifyDestroyed();
    }
}
