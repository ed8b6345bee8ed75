/*
 * Runs the main menu and its sub-screens through the shared GameState fields. page picks what is
 * shown: -1 is the main list, 3 is the sound toggle, 4 and 5 are scrolling text, and 7 is
 * character select. dialog, when 0 to 4, puts a prompt over the page and takes all input first.
 * update() reads key presses and moves selections. It calls changeState, which clears pending keys
 * and turns a menu item into a page or a dialog. render() draws the page, then the soft-key
 * labels, then any dialog mask and prompt. refreshSelection and unloadSprites load and release the
 * same resource list.
 */
package com.bf.scene;

import com.engine.core.base.Engine;
import com.engine.graphics.util.ImageDrawer;
import com.bf.data.GameController;
import com.bf.data.SaveSlots;
import com.bf.config.GameConfig;
import com.bf.config.GameState;
import com.bf.midlet.BF_MIDlet;
import com.bf.ui.UiLayout;
import com.bf.ui.UiStrings;
import com.engine.core.base.res.Resources;
import com.engine.core.base.scene.Scene;
import com.lib.game.kit.device.Input;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

public final class MenuScreen extends Scene {
	/**
	 * render reads characterNames[0] up to characterNames[optionCount - 1], so that array needs at
	 * least this many entries.
	 */
	private int optionCount = 4; // 可选角色数.
	private int selected; // 当前选中的角色.
	private Vector items = new Vector();
	private int[] itemValues = { 0 };
	/**
	 * Set from GameConfig.soundEnabled when page 3 opens and flipped by the direction keys. It is
	 * written back to the config only when key 32768 is pressed.
	 */
	private boolean toggled; // 选中第一个选项时为 true.
	private int[] levelScores = new int[4];
	private int[] levelTimes = new int[4];
	private int[] levelBonuses = new int[4];
	private int[] levelLives = new int[4];
	private int[] levelStars = new int[4];
	private int[] levelKeys = new int[4];
	private int[] levelSpeeds = new int[4];
	private int[] levelHeights = new int[4];
	private int[] levelWidths = new int[4];
	private int[] levelOffsets = new int[4];
	private int[] levelTimers = new int[4];

	public MenuScreen() {
		// With no page and no dialog, update falls to the main-list branch.
		GameState.page = -1;
		GameState.dialog = -1;
	}

	public final void refreshSelection() {
		if (this.items.size() != this.itemValues.length) {
			this.items.removeAllElements();
			for (int i = 0; i < this.itemValues.length; i++)
				this.items.addElement(new Integer(this.itemValues[i]));

		}
		Resources.load(this.items);
		// The first highlighted item is 1 (continue) when a save exists, otherwise 0.
		if (GameController.getInstance().hasSave()) {
			GameState.selectedItem = 1; // 当前选项状态:继续游戏.
			return;
		}
		GameState.selectedItem = 0; // 当前选项状态:开始游戏.
	}

	public final void update() {
		// The dialog is checked before the page, so while one is open the page never sees keys.
		switch (GameState.dialog) {
		case 0:
			if (Scene.isKeyPressed(32768)) {
				// changeState(0) checks hasSave again and goes to page 7 if no save remains. The
				// next line then clears any dialog it set.
				GameController.getInstance().deleteSave();
				changeState(0);
				GameState.dialog = -1;
			} else {
				if (Scene.isKeyPressed(65536)) {
					GameState.dialog = -1;
					return;
				}
			}
			return;
		case 1:
			if (Scene.isKeyPressed(32768)) {
				GameState.dialog = 4;
				return;
			}
			if (Scene.isKeyPressed(65536)) {
				GameState.dialog = -1;
				return;
			}
			return;
		case 2:
			if (Scene.isKeyPressed(32768)) {
				// In order: choose the character, start a new game, prepare and enter scene 0,
				// then create the save.
				if (this.selected != -1) {
					SaveSlots.getInstance().selectCharacter(this.selected);
					SaveSlots.getInstance().initNewGame();

					BF_MIDlet.app.prepareGame();

					BF_MIDlet.app.scene.enterScene(0);
					GameState.dialog = -1;
					GameController.getInstance().createSave();
				}
			} else {
				if (Scene.isKeyPressed(65536)) {
					GameState.dialog = -1;
					return;
				}
			}
			return;
		case 3:
			// Leaving character select returns to the main list at page -1.
			if (Scene.isKeyPressed(32768)) {
				changeState(-1);
				GameState.dialog = -1;
			} else {
				if (Scene.isKeyPressed(65536)) {
					GameState.dialog = -1;
					return;
				}
			}
			return;
		// This dialog stays open until one of the two keys is pressed. There is no plain close.
		case 4:
			if (Scene.isKeyPressed(32768)) {
				BF_MIDlet.app.openMoreGames();
				return;
			}
			if (Scene.isKeyPressed(65536)) {
				BF_MIDlet.app.quit();
				return;
			}
			return;
		default: {
			// Pages 0, 1, 2 and 6 ignore input. Page -1 and any page not listed fall through to
			// the main-list keys below.
			switch (GameState.page) {
			case 0:
				return;
			case 1:
				return;
			case 2:
				return;
			case 3:
				if (Scene.isKeyPressed(32768)) {
					if (this.toggled)
						GameConfig.soundEnabled = true;
					else
						GameConfig.soundEnabled = false;
					changeState(-1);
					return;
				}
				if (Scene.isKeyPressed(65536)) {
					changeState(-1);
					return;
				}
				// There are only two options, so any of the four direction keys just flips the
				// choice.
				if ((Scene.isKeyPressed(1024)) || (Scene.isKeyPressed(4)) || (Scene.isKeyPressed(2048)) || (Scene.isKeyPressed(256))) {
					this.toggled = !this.toggled;
					return;
				}
				return;
			case 4:
			case 5:
				if ((Scene.isKeyPressed(1024)) || (Scene.isKeyPressed(4))) {
					Engine.text.scroll(0, -1);
				} else if ((Scene.isKeyPressed(2048)) || (Scene.isKeyPressed(256))) {
					Engine.text.scroll(0, 1);
				} else {
					if (Scene.isKeyPressed(65536)) {
						changeState(-1);
						return;
					}
				}
				return;
			case 6:
				return;
			case 7:
				if (Scene.isKeyPressed(32768)) {
					GameState.dialog = 2;
					return;
				}
				if (Scene.isKeyPressed(65536)) {
					GameState.dialog = 3;
					return;
				}
				// The choice wraps. With optionCount 4, moving back from 0 gives 3, and moving
				// forward from 3 gives 0.
				if ((Scene.isKeyPressed(1024)) || (Scene.isKeyPressed(4))) {
					this.selected -= 1;
					if (this.selected < 0)
						this.selected = this.optionCount - 1;
				} else if ((Scene.isKeyPressed(2048)) || (Scene.isKeyPressed(256))) {
					this.selected += 1;
					if (this.selected >= this.optionCount)
						this.selected = 0;
				}
				return;
			}

			if ((Scene.isKeyPressed(4096)) || (Scene.isKeyPressed(16))) {
				cycleMenuItem(-1);
				return;
			}

			if ((Scene.isKeyPressed(8192)) || (Scene.isKeyPressed(64))) {
				cycleMenuItem(1);
				return;
			}

			if ((Scene.isKeyPressed(16384)) || (Scene.isKeyPressed(32))) {
				// The index of the highlighted item doubles as the state code that changeState
				// maps to a page.
				changeState(GameState.selectedItem);
				return;
			}
		}
		}
	}

	public final void advance() {
	}

	public final void resume() {
	}

	public final void render(Graphics graphics) {
		switch (GameState.page) {
		case 0:
		case 1:
		case 2:
		case 6:
			break;
		case 3:
			Engine.font.drawString(graphics, UiStrings.mainMenuItems[3], Scene.screenWidth / 2, Scene.areaY + 10,
					17, UiLayout.titleColor, UiLayout.titleOutline);

			if (this.toggled) { // 绘制选择.
				Engine.font.drawString(graphics, "> " + UiStrings.onOffOptions[0] + " <", Scene.screenWidth / 2, Scene.areaY + 110, 17, UiLayout.titleColor, UiLayout.titleOutline);
				Engine.font.drawString(graphics, UiStrings.onOffOptions[1], Scene.screenWidth / 2, Scene.areaY + 150, 17,
						UiLayout.titleColor, UiLayout.titleOutline);
			} else {
				Engine.font.drawString(graphics, UiStrings.onOffOptions[0], Scene.screenWidth / 2, Scene.areaY + 110, 17, UiLayout.titleColor, UiLayout.titleOutline);
				Engine.font.drawString(graphics, "> " + UiStrings.onOffOptions[1] + " <", Scene.screenWidth / 2, Scene.areaY + 150, 17, UiLayout.titleColor, UiLayout.titleOutline);
			}
			break;

		case 4: // 导航键帮助.
			Engine.font.drawString(graphics, UiStrings.mainMenuItems[4], Scene.screenWidth / 2, Scene.areaY + 10, 17, UiLayout.titleColor, UiLayout.titleOutline);

			Engine.text.drawWrapped(
					graphics,
					"导航键上/数字键2为上方向,导航键左/数字键4为左方向,导航键右/数字键6为右方向,导航键下/数字键8为下方向,导航键中/数字键5为释放泡泡.游戏中:右软键为菜单,数字键1,3,7为道具快捷键.",
					Scene.areaX + 37, Scene.areaY + 95, 165, 130, UiLayout.textColor,
					UiLayout.textOutline, 2, 0);
			break;
		case 5: // 版权声明.
			Engine.font.drawString(graphics, UiStrings.mainMenuItems[5], Scene.screenWidth / 2, Scene.areaY + 10, 17, UiLayout.titleColor, UiLayout.titleOutline);
			Engine.text.drawWrapped(
					graphics,
					"开发商:示例工作室*客服电话:4000000000*"
							+ "客服邮箱:service@support.example**"
							+ "示例工作室为<<极乐泡泡大作战2>>游戏的软件著作权人,"
							+ "在中国大陆从事本游戏的商业运营,同时负责处理本游戏运营的相关客户服务及技术支持.",
					Scene.areaX + 37, Scene.areaY + 95, 165, 130, UiLayout.textColor, UiLayout.textOutline, 2, 0);
			break;
		case 7: // 角色选择界面.
			Engine.font.drawString(graphics, "[  角色选择  ]", Scene.screenWidth / 2, Scene.areaY + 10, 17, UiLayout.titleColor, UiLayout.titleOutline);
			graphics.setColor(255, 255, 255);
			for (int i = 0; i < this.optionCount; i++) {
				String str = UiStrings.characterNames[i];
				if (this.selected == i)
					str = "> " + str + " <";
				Engine.font.drawString(graphics, str, Scene.screenWidth / 2, Scene.areaY
						+ 70 + i * 40, 17, UiLayout.textColor, UiLayout.textOutline);
			}
			break;

		default:
			// On the main list, the current item label is drawn in the highlight colours only for
			// item 2.
			ImageDrawer.drawImage(graphics, Resources.images[0], Scene.screenWidth / 2, Scene.screenHeight / 2, 3);
			if (GameState.selectedItem == 2) {
				Engine.font.drawString(graphics, UiStrings.mainMenuItems[GameState.selectedItem], Scene.screenWidth / 2 - 3, Scene.screenHeight / 2
						+ 108 - (Engine.font.getHeight(graphics)) / 2, 17, UiLayout.highlightColor, UiLayout.highlightOutline);
			} else {
				Engine.font.drawString(graphics, UiStrings.mainMenuItems[GameState.selectedItem], Scene.screenWidth / 2 - 3, Scene.screenHeight / 2
						+ 108 - (Engine.font.getHeight(graphics)) / 2, 17, UiLayout.titleColor, UiLayout.titleOutline);
			}
			if (GameController.getInstance().isGameCleared()) {
				Engine.text.drawWrapped(graphics, "游戏已经成功通关,将随机进入关卡游戏!",
						1, 1, Scene.screenWidth - 2, UiLayout.textColor, UiLayout.textOutline, 0, 0);
			}
			break;
		}

		// Pages 3 and 7 draw the left label and then fall through to draw the right one. Pages 4
		// and 5 draw only the right one.
		switch (GameState.page) {
		case 3:
		case 7:
			Engine.font.drawString(graphics, UiStrings.okBackButtons[0], 5, Scene.screenHeight - 5, 36);
		case 4:
		case 5:
			Engine.font.drawString(graphics, UiStrings.okBackButtons[1], Scene.screenWidth - 5, Scene.screenHeight - 5, 40);
			break;
		}

		// The mask is drawn before the prompt text so the text sits on top of it.
		switch (GameState.dialog) {
		case 0:
		case 1:
		case 2:
		case 3:
		case 4:
			Engine.drawMask(graphics);
			break;
		}

		switch (GameState.dialog) {
		case 0:
		case 1:
		case 2:
		case 3:
			Engine.font.drawString(graphics, UiStrings.confirmPrompts[GameState.dialog], Scene.screenWidth / 2, Scene.areaY
					+ 130, 17, UiLayout.titleColor, UiLayout.titleOutline);
			break;
		case 4:
			// Dialog 4 shows an image with its own button labels instead of the yes/no pair below.
			ImageDrawer.drawImage(graphics, ScreenAssets.promptImage, Scene.screenWidth / 2, Scene.screenHeight / 2, 3);
			Engine.font.drawString(graphics, UiStrings.confirmButtons[0], 5, Scene.screenHeight - 5, 36, UiLayout.promptColor, UiLayout.promptOutline);
			Engine.font.drawString(graphics, UiStrings.confirmButtons[1], Scene.screenWidth - 5, Scene.screenHeight - 5, 40, UiLayout.promptColor, UiLayout.promptOutline);
			break;
		}

		switch (GameState.dialog) {
		case 0:
		case 1:
		case 2:
		case 3:
			Engine.font.drawString(graphics, UiStrings.yesNoButtons[0], 5, Scene.screenHeight - 5, 36);
			Engine.font.drawString(graphics, UiStrings.yesNoButtons[1], Scene.screenWidth - 5, Scene.screenHeight - 5, 40);
			break;
		}
	}

	/**
	 * Wraps the index within 0 to 6 and skips item 1 when there is no save. For example, with no
	 * save, +1 from 0 passes 1 and lands on 2, and -1 from 2 lands on 0.
	 */
	private void cycleMenuItem(int step) {
		do {
			GameState.selectedItem += step;
			if (GameState.selectedItem > 6)
				GameState.selectedItem = 0;
			if (GameState.selectedItem < 0)
				GameState.selectedItem = 6;
		} while ((GameState.selectedItem == 1) && (!GameController.getInstance().hasSave())); // 无存档时跳过继续游戏项.
	}

	/**
	 * Clearing Input.keys first stops the key that caused this change from being read again on the
	 * next update.
	 */
	public final void changeState(int state) {
		Input.keys.clear();
		switch (state) {
		case 0:
			// With a save, starting a new game first asks through dialog 0. Without one, it goes
			// straight to character select.
			if (GameController.getInstance().hasSave()) {
				state = -1;
				GameState.dialog = 0;
			} else {
				state = 7;
			}
			break;
		case 1:// 继续游戏.
			// Continuing loads the game and leaves the menu at page 0, which ignores input.
			state = 0;

			BF_MIDlet.app.prepareGame();

			BF_MIDlet.app.scene.enterScene(0);
			break;
		case 2:
			BF_MIDlet.app.openMoreGames();
			break;
		case 3:
			this.toggled = GameConfig.soundEnabled;
			break;
		case 6:
			// Item 6 opens dialog 1 and no page.
			state = -1;
			GameState.dialog = 1;
			break;
		}

		// Every state not replaced above, such as 2, 4, 5 or 7, becomes the page as given.
		GameState.page = state;
	}

	public final void unloadSprites() {
		// Releases the list that refreshSelection loaded.
		Resources.unload(this.items);
	}

	public final void reset() {
		super.reset();
	}

	public final void hide() {
		super.hide();
	}

	protected final void setSize(int width, int height) {
		super.setSize(width, height);
	}
}
