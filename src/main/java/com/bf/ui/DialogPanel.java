/*
 * Shows a timed message in a framed box. showText arms the panel. draw is then called repeatedly:
 * it widens the frame through the frameSteps insets, brings the text into view once the last step
 * is reached, and hides the panel when displayTime has passed since showText. drawFrame builds the
 * box from one corner image, mirrored and rotated into all four corners, plus tiled edge images.
 * The static instance refers to whichever panel was constructed last.
 */
package com.bf.ui;

import com.bf.game.world.view.Stage;
import com.engine.core.base.Engine;
import com.engine.core.base.scene.Scene;
import com.engine.graphics.util.ImageDrawer;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.lcdui.game.Sprite;

public final class DialogPanel {
  /**
   * Each constructor call reassigns this, so it refers to the most recently created panel.
   */
  public static DialogPanel instance = new DialogPanel();
  /**
   * Each row is {horizontal inset, vertical inset} for one animation step. Step 0 draws no frame,
   * and the final {0, 0} row is the full-size box.
   */
  private int[][] frameSteps;
  /**
   * Together with borderWidth, this is how far a point may lie beyond the view before isOutsideY
   * and isOutsideX report it as outside.
   */
  private int borderHeight;
  /**
   * This is compared against the time elapsed in Engine.now since showText, so the frame animation
   * counts toward it.
   */
  private int displayTime;
  /**
   * showText sets this to the screen height, which pushes the text below the visible area until
   * the frame animation finishes.
   */
  private int textOffsetY;
  private int[] frameColor;
  private long lastFrameTime;
  private int borderWidth;
  private int stepIndex;
  private int frameIndex;
  private boolean visible;
  private String text;
  private long startTime;

  public DialogPanel() {
    this.borderWidth = 32;
    this.borderHeight = 32;
    this.frameColor = new int[4];
    this.displayTime = 1500;
    this.text = "";
    this.textOffsetY = 0;
    this.frameIndex = 0;
    this.frameSteps = new int[][]{{50, 6}, {30, 4}, {10, 2}, {0, 0}};
    this.stepIndex = 0;
    instance = this;
  }

  /**
   * Returns true when x is more than borderWidth left of 0 or right of Stage.viewWidth; with the
   * default 32, x = -32 is inside and x = -33 is outside.
   */
  public final boolean isOutsideX(
      int x)
   {
    return !(Stage.viewWidth + this.borderWidth >= x
        && x >= -this.borderWidth);
  }

  /**
   * Same test on the vertical axis, using Stage.viewHeight and borderHeight.
   */
  public final boolean isOutsideY(
      int y)
   {
    return !(Stage.viewHeight + this.borderHeight >= y
        && y >= -this.borderHeight);
  }

  public final void draw(Graphics graphics, Image corner, Image edge, int[] fillColor) {
    if(!this.visible) {
      return;
    }

    // The frame is inset by the current step's pair on both sides; step 1 {30, 4} makes it 60
    // narrower and 8 shorter. Its full height is the font height times (pageInfo(4)[3] + 1).
    if(this.stepIndex != 0) {
      this.drawFrame(graphics, corner, new Image[]{edge}, Scene.areaX + 10 + this.frameSteps[this.stepIndex][0], Scene.areaY + Scene.areaHeight / 3 + this.frameSteps[this.stepIndex][1], Scene.areaWidth - 20 - (this.frameSteps[this.stepIndex][0] << 1), Engine.font.getHeight(graphics) * (Engine.text.pageInfo(4)[3] + 1) - (this.frameSteps[this.stepIndex][1] << 1), new int[]{0}, fillColor);
    }

    int edgeWidth = edge.getWidth();
    // The text is drawn before the step advances, so resetting the offset below first takes effect
    // on the next call.
    Engine.text.drawWrapped(graphics, this.text, Scene.areaX + 10 + edgeWidth, Scene.areaY + Scene.areaHeight / 3 + Engine.font.getHeight(graphics) / 2 + this.textOffsetY, Scene.areaWidth - 20 - (edgeWidth << 1), Engine.font.getHeight(graphics) * 10, UiLayout.titleColor, UiLayout.titleOutline, 1, 4);
    if(this.stepIndex < this.frameSteps.length - 1) {
      // This advances one step on every call where Engine.now has not fallen behind lastFrameTime,
      // so the steps play over successive draws.
      if(Engine.now - this.lastFrameTime >= 0) {
        this.lastFrameTime = Engine.now;
        ++this.stepIndex;
      }
    }
    else {
      this.textOffsetY = 0;
    }

    if(Engine.now - this.startTime >= this.displayTime) {
      this.visible = false;
      this.text = "";
    }
  }

  public final void showText(String message) {
    // An empty message is ignored, and any message already showing keeps its text and timer.
    if(!message.equals("")) {
      this.visible = true;
      this.text = message;
      this.startTime = Engine.now;
      // 文本越长，显示时间越久
      if(this.text.length() < 10) {
        this.displayTime = 1500;
      }
      else {
        // Each character past ten adds 25, so a 30-character message lasts 1500 + 20 * 25 = 2000.
        this.displayTime = 1500 + (this.text.length() - 10) * 25;
      }

      // Restarting at step 0 replays the frame animation even if a message was already showing.
      this.stepIndex = 0;
      this.textOffsetY = Scene.screenHeight;
    }
  }

  // 先画四个角，再沿边平铺边框图片
  public final void drawFrame(Graphics graphics, Image corner, Image[] edges, int x, int y, int width, int height, int[] edgeOffsets, int[] fillColor) {
    // fillColor may be null to skip the fill. edgeOffsets needs one entry per edge image. Anchors
    // 20, 24, 36 and 40 are the MIDP TOP|LEFT, TOP|RIGHT, BOTTOM|LEFT and BOTTOM|RIGHT
    // combinations. Any other edge count draws only the corners and the fill.
    int cornerWidth = corner.getWidth();
    int cornerHeight = corner.getHeight();
    if(fillColor != null) {
      graphics.setColor(fillColor[0], fillColor[1], fillColor[2]);
      // The fill covers only the area inside the corners, so the corner images are not painted
      // over.
      graphics.fillRect(x + cornerWidth, y + cornerHeight, width - (cornerWidth << 1), height - (cornerHeight << 1));
    }

    ImageDrawer.drawImage(graphics, corner, x, y, 20);
    ImageDrawer.drawImage(graphics, corner, x + width, y, 24, Sprite.TRANS_MIRROR);
    ImageDrawer.drawImage(graphics, corner, x, y + height, 36, Sprite.TRANS_MIRROR_ROT180);
    ImageDrawer.drawImage(graphics, corner, x + width, y + height, 40, Sprite.TRANS_ROT180);
    int count;
    // With a single image, the top and bottom edges use it rotated a quarter turn, so its height
    // is the tile step along x.
    if(edges.length == 1) {
      graphics.setClip(x + cornerWidth, y, width - (cornerWidth << 1), height);
      // One extra tile covers the remainder, and the clip trims the overflow; a 100-pixel span
      // with 16-pixel tiles draws 100 / 16 + 1 = 7 tiles.
      count = (width - (cornerWidth << 1)) / edges[0].getHeight() + 1;
      int i = 0;
      while(i < count) {
        ImageDrawer.drawImage(graphics, edges[0], x + cornerWidth + i * edges[0].getHeight(), y + edgeOffsets[0], 20, Sprite.TRANS_ROT90);
        ImageDrawer.drawImage(graphics, edges[0], x + cornerWidth + i * edges[0].getHeight(), y + height - edgeOffsets[0], 36, Sprite.TRANS_ROT270);
        ++i;
      }

      graphics.setClip(x, y + cornerHeight, width, height - (cornerHeight << 1));
      count = (height - (cornerHeight << 1)) / edges[0].getHeight() + 1;
      int j = 0;
      while(j < count) {
        ImageDrawer.drawImage(graphics, edges[0], x + edgeOffsets[0], y + cornerHeight + j * edges[0].getHeight(), 20);
        ImageDrawer.drawImage(graphics, edges[0], x + width - edgeOffsets[0], y + cornerHeight + j * edges[0].getHeight(), 24, Sprite.TRANS_MIRROR);
        ++j;
      }
    }
    else if(edges.length == 2) {
      // With two images, edges[0] tiles the top and bottom unrotated and edges[1] tiles the sides,
      // each with its own offset.
      graphics.setClip(x + cornerWidth, y, width - (cornerWidth << 1), height);
      count = (width - (cornerWidth << 1)) / edges[0].getWidth() + 1;
      int i = 0;
      while(i < count) {
        ImageDrawer.drawImage(graphics, edges[0], x + cornerWidth + i * edges[0].getWidth(), y + edgeOffsets[0], 20);
        ImageDrawer.drawImage(graphics, edges[0], x + cornerWidth + i * edges[0].getWidth(), y + height - edgeOffsets[0], 36, Sprite.TRANS_MIRROR_ROT180);
        ++i;
      }

      graphics.setClip(x, y + cornerHeight, width, height - (cornerHeight << 1));
      count = (height - (cornerHeight << 1)) / edges[1].getHeight() + 1;
      int j = 0;
      while(j < count) {
        ImageDrawer.drawImage(graphics, edges[1], x + edgeOffsets[1], y + cornerHeight + j * edges[1].getHeight(), 20);
        ImageDrawer.drawImage(graphics, edges[1], x + width - edgeOffsets[1], y + cornerHeight + j * edges[1].getHeight(), 24, Sprite.TRANS_MIRROR);
        ++j;
      }
    }

    // Resets the clip to the whole screen instead of restoring whatever clip the caller had set.
    graphics.setClip(0, 0, Scene.screenWidth, Scene.screenHeight);
  }
}
