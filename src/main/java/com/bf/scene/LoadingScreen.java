/*
 * Shows a loading bar whose fill follows the shared BF_MIDlet.app.loading flag, then resets the
 * scene picked by loadStage once loading is over. advance() sets targetProgress. While loading, it
 * adds 9 plus Engine.random(2) every stepInterval milliseconds. When loading ends, it jumps
 * straight to maxProgress. render() moves displayedProgress toward that target a little each
 * frame. Only when the bar shows full and loading has ended does advance() reset the splash, title
 * or game scene.
 */
package com.bf.scene;

import com.engine.core.base.Engine;
import com.engine.core.base.res.Resources;
import com.engine.core.base.scene.Scene;
import com.bf.midlet.BF_MIDlet;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class LoadingScreen extends Scene {
	public static int loadStage; // 读取完成后进入的阶段.
	private int targetProgress = 0; // 目标读取百分比.
	private int displayedProgress = 0; // 当前显示的读取百分比.
	private int maxProgress = 100; // 最大读取百分比.
	private int stepInterval = 1500; // 进度递增间隔(毫秒).
	private long lastTick; // 上一次时间记录.
	private long now; // 当前时间记录.
	private Vector loadedItems = new Vector();
	private int[] loadQueue = new int[0];

	public LoadingScreen() {
		refreshQueue();
		loadStage = 0;
	}

	public final void render(Graphics graphics) {
		// The step size depends on the gap and on whether the target has reached max. For example,
		// with target 100 and display 73: +10 gives 83, then 93, then +5 gives 98, then +1 twice
		// gives 100. The step never exceeds the gap, so the display never passes the target. While
		// loading, the target is below max and the step is always 1.
		if (this.displayedProgress < this.targetProgress) {
			int i = this.targetProgress - this.displayedProgress;
			if ((i >= 10) && (this.targetProgress == this.maxProgress))
				this.displayedProgress += 10;
			else if ((i >= 5) && (this.targetProgress == this.maxProgress))
				this.displayedProgress += 5;
			else
				this.displayedProgress += 1;
		}

		graphics.setColor(140, 214, 251);
		// The width scales the percent by 100, not by maxProgress. With areaWidth 240 at 50%, the
		// bar is 111 pixels wide.
		graphics.fillRect(areaX + 11, areaY
				+ 131, (areaWidth - 18)
				* this.displayedProgress / 100, 19);
		graphics.setColor(196, 235, 236);
		graphics.drawRect(areaX + 10, areaY
				+ 130, areaWidth - 20, 20); // 绘制读取进度条.

		Engine.font.drawString(graphics, "读取中...", screenWidth / 2, areaY
				+ 160, 17);

		graphics.setColor(0, 255, 0);
		switch (loadStage) {
		case 1:
			break;
		case 2:
		case 3:
			Engine.text.drawWrapped(graphics, "", 5, screenHeight / 2, screenWidth - 10, screenHeight / 2 - 5, 1, 0);
			break;
		}
	}

	public final void reset() {
		this.targetProgress = 0;
		this.displayedProgress = 0;
		super.reset();
	}

	public final void update() {
	}

	public final void advance() {
		// This check runs before the target is raised below, so the handoff comes on a later
		// advance() than the one that ends loading.
		if (!BF_MIDlet.app.loading
				&& (this.displayedProgress == this.maxProgress)) {
			switch (loadStage) {
			case 1:
				BF_MIDlet.app.splashScreen.reset();
				break;
			case 2:
				BF_MIDlet.app.titleScene.reset();
				break;
			case 3:
				BF_MIDlet.app.scene.reset();
				break;
			}
		}
		if (!BF_MIDlet.app.loading) {
			this.targetProgress = this.maxProgress;
		} else if (this.targetProgress <= this.maxProgress - 10) {
			this.now = System.currentTimeMillis();
			// lastTick starts at 0, so the first call while loading steps at once.
			if (this.now - this.lastTick >= this.stepInterval) {
				this.lastTick = this.now;
				this.targetProgress += 9 + Engine.random(2);
			}
		}
	}

	public final void resume() {
	}

	/**
	 * Rebuilds loadedItems as Integer wrappers only when its size differs from loadQueue, then
	 * passes the list to Resources.load. An empty queue leaves an empty list.
	 */
	private void refreshQueue() { // 重置资源读取列表项.
		if (this.loadedItems.size() != this.loadQueue.length) {
			this.loadedItems.removeAllElements();
			for (int i = 0; i < this.loadQueue.length; i++)
				this.loadedItems.addElement(new Integer(this.loadQueue[i]));

		}
		Resources.load(this.loadedItems);
	}
}
