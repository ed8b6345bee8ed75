/*
 * Owns the canvas and every screen, and runs each loading job on a new thread. startApp builds
 * everything only on its first call and starts job 1; later calls only show the canvas again and
 * restart it. Each switch between menu and game first unloads the other screen's sprites. It then
 * sets LoadingScreen.loadStage, raises loading and starts a thread, whose run picks the job from
 * that stage and lowers loading when it ends.
 */
package com.bf.midlet;

import com.bf.audio.AudioManager;
import com.bf.scene.GameScene;
import com.bf.scene.LoadingScreen;
import com.bf.scene.MenuScreen;
import com.bf.scene.ScreenAssets;
import com.bf.scene.SplashScreen;
import com.engine.core.base.scene.SceneCanvas;

import javax.microedition.lcdui.Display;
import javax.microedition.midlet.MIDlet;
import javax.microedition.midlet.MIDletStateChangeException;
import javax.microedition.io.ConnectionNotFoundException;

/**
 * 极乐泡泡大作战2 的 MIDlet: 读取画面, 闪屏, 主菜单, 游戏.
 */
public final class BF_MIDlet extends MIDlet implements Runnable {

    /** 正在运行的 MIDlet */
    public static BF_MIDlet app;

    public GameScene scene;
    public MenuScreen titleScene;
    public SplashScreen splashScreen;
    public LoadingScreen loadingScreen;
    /** 读取线程正在读取 LoadingScreen.loadStage 的资源 */
    public volatile boolean loading;
    /** 音乐正在播放 */
    public boolean musicOn;

    private SceneCanvas canvas;

    public BF_MIDlet() {
        // Other classes reach the scene and the screens through this static handle, for example
        // Block and Box through app.scene.
        app = this;
    }

    protected void startApp() throws MIDletStateChangeException {
        // canvas is null only before the first start, so resuming does not rebuild the screens or
        // reload resources.
        if (this.canvas == null) {
            this.canvas = new SceneCanvas();
            this.loadingScreen = new LoadingScreen();
            this.splashScreen = new SplashScreen();
            this.titleScene = new MenuScreen();
            this.scene = new GameScene();
            load(1);
        }
        Display.getDisplay(this).setCurrent(this.canvas);
        this.canvas.start();
    }

    protected void pauseApp() {
        this.scene.pauseGame();
    }

    protected void destroyApp(boolean unconditional) {
        this.canvas.stop();
        AudioManager.getInstance().getMusic().stop();
    }

    /** 放掉主菜单的图片, 在读取画面后面准备关卡 */
    public void prepareGame() {
        this.titleScene.unloadSprites();
        load(3);
    }

    /** 放掉游戏的图片, 经读取画面回到主菜单 */
    public void showTitle() {
        this.scene.unloadSprites();
        load(2);
    }

    /** 读取下一关 */
    public void onLevelComplete() {
        load(3);
    }

    /** 打开描述文件中的更多游戏网址(MIDlet-Info-URL), 然后退出 */
    public void openMoreGames() {
        // The address comes from the descriptor attribute; if it is absent, the app just quits.
        String url = getAppProperty("MIDlet-Info-URL");
        if (url != null) {
            try {
                platformRequest(url);
            } catch (ConnectionNotFoundException e) {
                // 手机打不开网址: 直接退出
            }
        }
        quit();
    }

    public void quit() {
        // The canvas and music are stopped before notifyDestroyed tells the platform the MIDlet
        // has ended.
        destroyApp(true);
        notifyDestroyed();
    }

    /** 显示读取画面, 在读取线程中读取 stage 阶段的资源 */
    private void load(int stage) {
        // loadStage is set before the thread starts so run reads the right job: 1 loads screen
        // assets, 2 refreshes the title screen, 3 sets up a level.
        LoadingScreen.loadStage = stage;
        // loading stays true until run finishes, and the loading screen is reset so it starts
        // again from the beginning.
        this.loading = true;
        this.loadingScreen.reset();
        new Thread(this).start();
    }

    public void run() {
        switch (LoadingScreen.loadStage) {
            case 1:
                ScreenAssets.load();
                break;
            case 2:
                this.titleScene.refreshSelection();
                break;
            case 3:
                this.scene.initLevel();
                break;
        }
        // This is cleared only after the job returns, and volatile makes the change visible to
        // other threads.
        this.loading = false;
    }
}
