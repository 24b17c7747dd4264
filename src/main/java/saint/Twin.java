/*
 * MIDlet entry point: the constructor stores itself in the static instance, startApp shows the
 * game screen, pauseApp forwards to it, and destroyApp clears the display before notifying.
 */
package saint;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;

public class Twin extends MIDlet {

    private Display        display = null;
    private GameScreen    screen  = null;

    static Twin instance = null;    

    public Twin() {
        display = null;
        instance = this;
    }

    public void destroyApp(boolean unconditional) {
        display.setCurrent(null);
        notifyDestroyed();
    }

    public void pauseApp() {
    	screen.onPause();
    }

    public void startApp() {
        // The screen is created only on the first start, so a resume keeps the same screen.
        if( screen == null ) {
            screen = new GameScreen();
        }

        display = Display.getDisplay(instance);

    display.setCurrent( screen );
    }
}
