/*
 * Acts as the MIDlet entry point and exposes itself and the main GameCanvas through static fields
 * that other classes read. The first startApp builds the canvas and shows it. pauseApp records
 * whatever screen is current, so a later startApp shows that screen again instead of building a
 * second canvas.
 */
import javax.microedition.lcdui.Display;
import javax.microedition.lcdui.Displayable;
import javax.microedition.midlet.MIDlet;

public class Normal extends MIDlet {

    /**
     *  实例变量。
     */
    public static Normal instance;
    public Displayable savedDisplayable = null;

    /**
     * 主画布。
     */
    public static GameCanvas mainScreen;

    public Normal() {
        instance = this;
    }

    /**
     *  起始事件。
     */
    public void startApp() {
        System.out.println("aa");
        // savedDisplayable is set only by pauseApp, so this branch runs on resume.
        if (savedDisplayable != null) {
            Display.getDisplay(this).setCurrent(savedDisplayable);
        } else {
            instance = this;
            mainScreen = new GameCanvas(); // 初始化主画布。
            Display.getDisplay(this).setCurrent(mainScreen); // 显示画布。

        }
    }

    /**
     *  暂停事件。
     */
    public void pauseApp() {
        savedDisplayable = Display.getDisplay(this).getCurrent();
    }

    /**
     *  退出事件。
     *
     * @param unconditional 是否无条件退出。
     */
    public void destroyApp(boolean unconditional) {
        // instance is cleared after notifyDestroyed, so any code that reads Normal.instance from
        // then on gets null.
        instance.notifyDestroyed();
        instance = null;
    }
}
