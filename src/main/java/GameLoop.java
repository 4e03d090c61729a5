/*
 * Runs a puzzle game as one state machine driven by a frame loop. run() repeats until state 21: it
 * turns the last key into state-specific actions, runs the current state's one-time setup or
 * per-frame update, repaints, and sleeps for the rest of frameDelay. The byte in state selects
 * both the key handling in run() and the drawing in paint(), and paint() draws nothing until
 * stateInitialized is set. Every transition sets nextState and drops into state 0 with the flag
 * cleared; the next update copies nextState into state, and the frame after that runs the new
 * state's setup. Key and pending-action setters called from other threads only store a value and
 * wake the loop through a shared lock, while progress and save slots go to the record store as the
 * board's byte data.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Random;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import javax.microedition.rms.RecordStore;

/**
 * run() is the whole frame loop; it returns only after state 21 ends the loop or an exception
 * escapes both outer catch blocks.
 */
public final class GameLoop implements Runnable {

    /**
     * Used to quit the application from the main menu's last row and again after the loop exits.
     */
    private final GameMidlet midlet;
    /**
     * Created in the constructor with this loop passed in; run() checks isShown() each frame, maps
     * key codes with getGameAction() and triggers repaints through it.
     */
    private GameView canvas;
    /**
     * Created once on the first run() call, before the loop, and handed to the BitmapFont
     * constructor at step 6 of the state 2 loading sequence.
     */
    public ResourceLoader resources; // resource loader used to access the resources system

    /**
     * Stays null until step 6 of the state 2 loading sequence; the splash and title-reveal drawing
     * in states 1 and 2 do not use it.
     */
    public BitmapFont font;

    /**
     * Created at step 8 of the state 2 loading sequence; it holds the puzzle, the option toggles
     * shown in state 10 and the statistics text, and is drawn and updated only in boardState.
     */
    private PuzzleScreen board;

    /**
     * Target length of one frame in milliseconds; it starts at the configured default and becomes
     * 200 once a key leaves the title screen.
     */
    private int frameDelay;
    /**
     * Time left in the current frame after the work is done; the loop waits only when this is
     * positive.
     */
    private int sleepTime;

    /**
     * Keeps a second run() call from replacing the resource loader.
     */
    private boolean started;
    /**
     * True when options or rules were opened from the pause menu, so Back there returns to the
     * pause menu (state 8) rather than the main menu (state 4); set by Back in the board and
     * cleared by any main-menu selection or by Back from the pause menu.
     */
    private boolean resumed;
    /**
     * True when the slot menu (state 16) was opened from the play menu, so Back goes to state 5
     * instead of the save/load menu (state 15).
     */
    private boolean continueMode;
    /**
     * Decides in state 16 whether a selected slot is written from the board or read into it; state
     * 15's first two rows set it and the play menu's third row clears it.
     */
    private boolean saveMode;
    /**
     * Set by state 18's setup from whether a progress record exists; when false the menu has no
     * Continue row and the selected row is shifted by one before dispatch.
     */
    private boolean hasSave;
    /**
     * Set when a row of state 18 is chosen and cleared by any main-menu selection; while true,
     * save and load use the single progress record, and the stats screen moves on to the next
     * stage instead of the play menu.
     */
    private boolean inProgress;

    /**
     * Taken at the top of each iteration so the sleep subtracts the time spent on input, update
     * and painting.
     */
    private long frameStartTime;

    /**
     * Monitor the loop waits on between frames; onKeyPressed and setPendingAction notify it, so
     * input ends the wait early instead of waiting out the whole frame.
     */
    private Object lock = new Object();

    // UI section
    protected Image splashImage = null;
    /**
     * Loaded when the splash reaches tick 35 and again by loadTitleAssets; drawn centered on title
     * screens and at the top of menu and text screens.
     */
    protected Image titleImage;

    /**
     * Holds the press-any-key image while the title screen shows, then loadTitleAssets replaces it
     * with the marker drawn beside the selected menu row and beside Play in the digit entry
     * screen.
     */
    private Image stampImage;

    /**
     * Loaded on entering the options screen and dropped again by resetState on every transition.
     */
    private Image onImage;

    /**
     * Same lifetime as onImage; drawn beside each option that is switched off.
     */
    private Image offImage;
    /**
     * Two animation frames; the map draws frame tick % 2, so the figure alternates on every loop
     * iteration.
     */
    private Image[] personImages;
    /**
     * One image per world; the map draws entries 0 through worldIndex, so earlier worlds stay
     * visible.
     */
    private Image[] mapImages;
    /**
     * One image per stage of the current world, filled by loadStage and cleared when the intro
     * ends.
     */
    private Image[] stageImages;
    /**
     * Chooses which maps are drawn, where the figure stands, which block of hint texts is shown
     * and, halved, which hundred-range a story puzzle comes from.
     */
    private int worldIndex;

    /**
     * -1 means no stage has been played yet; the stats screen increments it before the intro, so
     * the first intro shows stage 0.
     */
    private int levelIndex =-1;

    /**
     * Being final and set from a constant, this is a constant variable, which is what lets it
     * serve as a case label in both switches.
     */
    public final int boardState=14;


    /**
     * Counts frames spent in state 2; each value triggers at most one loading step, so the work is
     * spread over several frames with a repaint between them.
     */
    public int stepCounter;



   /**
    * 0 is the transitional state between screens and 21 ends the loop; all other values pick a
    * screen in paint() and in run().
    */
   private byte state;
    /**
     * Copied into state by the state 0 update; it is set only through resetState-based
     * transitions.
     */
    private byte nextState;

    /**
     * Cleared by resetState and set by each state's setup block; while false, paint() draws
     * nothing and onKeyPressed drops keys.
     */
    private boolean stateInitialized;

    /**
     * Selected row of the current menu; resetState leaves it alone, so the rules screen can still
     * read the row chosen in the rules list.
     */
    private int menuIndex;

    /**
     * Rows of the current menu, used both for drawing and for the wrap-around bound when moving
     * the selection.
     */
    private String[] menuItems;

    /**
     * Raw code of the latest key, 0 meaning none; it is cleared after each frame's handling, so if
     * two keys arrive within one frame, only the later one is handled.
     */
    private int lastKey;

    /**
     * Only ever cleared, and only while the board is shown.
     */
    private int pendingAction;

    /**
     * Select or back, translated from the game action after the per-state handling; it is reset to
     * 0 once the state switch has used it.
     */
    private int keyAction; 

    /**
     * Set to -1 or +1 by up and down on the scrolling screens; paint() turns it into a 20-pixel
     * jump and clears it.
     */
    private byte cursorDelta;
    /**
     * Scroll position in pixels for the text screens; drawScrollList advances it by one per paint
     * and returns it to 0 after the last line has passed.
     */
    private int scrollOffset;

    /**
     * Wrapped rules, help or statistics text for the scrolling screens, built once in each
     * screen's setup.
     */
    private String[] wrappedLines;

    /**
     * Height of the visible band of the title in state 2; each paint adds 3, revealing three more
     * pixel rows.
     */
    private int titleFrame =0;

    /**
     * Top of the splash clip in state 1; each paint moves it down by 3.
     */
    private int splashY=0;

    /**
     * Height of the splash clip; each paint removes 6, so the visible band closes toward its
     * middle and the image stops being drawn once this reaches 0.
     */
    private int splashHeight=GameConfig.screenHeight;

    /**
     * Incremented once per loop iteration after the wait; it times the splash, the blinking stamp,
     * the intro hints and the map animation, and keeps counting while the canvas is hidden.
     */
    private int tick =0;

    /**
     * Width of one digit box in the puzzle ID screen, also used to lay out the gaps between the
     * boxes.
     */
    private int cellWidth = 30;

    private int cellHeight = 33;
    /**
     * The three digits of the puzzle ID being typed; the first is limited to 0 to 2, so the ID is
     * at most 299.
     */
    private int[] digits = {0, 0, 0};
    /**
     * Set, together with board.needsRestore, just before the board is entered for a new puzzle.
     */
    int nextPuzzleId;

    /**
     * Which of the three digit boxes is selected; left and right wrap around.
     */
    private int digitIndex = 0;

    /**
     * Loaded on entering the ID screen and released by resetState on leaving it.
     */
    private Image inputBoxImage;

    /**
     * 0 while the stage hints are shown; a key after tick 30 raises it to 1, which ends the intro.
     */
    private int introPhase;

    /**
     * Entry 0 is the ok button and entry 1 the back button, as loaded by loadTitleAssets; the
     * bottom bar indexes it through GameConfig.bottomBarSlots.
     */
    private Image[] buttonImages;

    /**
     * Row of GameConfig.bottomBarSlots to draw; 0 or any value past the table's end draws no bar.
     */
    private int bottomBarIndex = 0;

    /**
     * Three wrapped hint paragraphs for the current stage, built by loadStage and cleared when the
     * intro ends.
     */
    private String[][] stageHints;
    /**
     * Points at the configured slot label array itself, so labels written by loadSlotInfo change
     * that shared array and stay there.
     */
    private String[] saveSlots;
    /**
     * One flag per save slot, rebuilt on each visit to the slot menu; a load is only performed for
     * a flagged slot.
     */
    private boolean[] slotFilled;

    /**
     * Starts in state 1 with nothing initialized and makes the canvas current; the loop itself
     * starts only when run() is called.
     */
    public GameLoop(final GameMidlet gameMidlet) {

        midlet = gameMidlet;

        frameDelay = GameConfig.defaultFrameDelay;
        canvas = new GameView(this);
        state = 1;
        GameMidlet.display.setCurrent(canvas);
    }

    /**
     * Advances the scroll by one pixel per call and returns the new position for the caller to
     * store. Lines start below the window's bottom edge and move up; anchor, top and align do not
     * affect the result, as the window's top is fixed at 36.
     */
    private int drawScrollList(final String[] text, final int anchor, final int top, final int width, final int height, final int align, final Graphics graphics, int scrollPos) {
       // Resets to 0 once the text has scrolled fully past; with a 20-pixel line, 10 lines and a
       // height of 200, the reset happens at a position of 200 + 8 * 20 = 360.
       if(scrollPos - text.length*font.getLineHeight()+font.getLineHeight()+font.getLineHeight()-height>=0){
          scrollPos=0;
        }
        else  {
          scrollPos++;
        }
        // y of the first line: 36 + height - lineHeight - scrollPos, so at position 0 the first
        // line sits just below the visible band and only comes into view as the position grows.
        int yPos=(36+height)-font.getLineHeight()-scrollPos;
        int visibleBottom=(36+height)-font.getLineHeight();
        for(int i=0;i<text.length;i++){
        // No clip is set, so a line is drawn only when its y lies strictly between the top at 36
        // and the bottom edge; lines half inside are skipped rather than cut.
        if(yPos>36 && yPos<visibleBottom){
                   // Centres within the text width with a 4-pixel margin; a 60-pixel line in a
                   // width of 160 starts at 4 + 50 = 54.
                   final int xPos = (4+(width-font.stringWidth(text[i]))/2);


         font.drawString(text[i],xPos, yPos, false, graphics);

        }
         yPos+=font.getLineHeight();
        }
        return scrollPos;
    }



    /**
     * Draws every line centred from top downward inside a clip at x = 3 that is width + 2 wide and
     * height tall, so lines past the height are cut off; it always returns 0.
     */
    public final int drawCenteredLines(final String[] text, final int anchor, final int top, final int width, final int height, final int align, final Graphics graphics, int start, int stop,int maxLines) {
        // initial location of y axis

        int yAxis = top;
         // The caller's clip is saved here and restored at the end, so later drawing such as the
         // bottom bar is not limited to this box.
         int cx=graphics.getClipX();
         int cy=graphics.getClipY();
         int cw=graphics.getClipWidth();
         int ch=graphics.getClipHeight();

         graphics.setClip(3, top, width+2, height);
        for (int i = 0; i < text.length; ++i) {
            // Measure the string width for aligning the x axis
            final int xPos = (4+(width-font.stringWidth(text[i]))/2);


         font.drawString(text[i],xPos, yAxis, true, graphics);
         yAxis+=font.getLineHeight();
        }
        graphics.setClip(cx, cy, cw, ch);
        return 0;
    }


    public final void paint(final Graphics graphics) {
        // Any exception while drawing is swallowed, so a missing image leaves part of the frame
        // blank instead of stopping the display thread.
        try{    // nothing to draw until the current state is initialized

         // Since resetState clears the flag, the frames between a transition and the new state's
         // setup draw nothing.
         if (!stateInitialized) {
                return;
         }
         switch (state) {
            case 1:
              // Draw logo
              {
                  try {
                      Image icon = splashImage;
                      if (icon != null) {
                          // Anchor 6 is LEFT with VCENTER, so the image's left edge sits at iconX,
                          // which centres it horizontally, and its vertical middle is at half the
                          // screen height.
                          final int iconX = (GameConfig.screenWidth - icon.getWidth()) / 2;
                          final int iconY = GameConfig.screenHeight / 2;
                           graphics.setColor(0xffffff);
                          graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);


                           // The clip is changed before it is used: after 10 paints its top is at
                           // 30 and its height is screenHeight - 60, so the visible band closes
                           // evenly toward the centre.
                           graphics.setClip(0,splashY+=3, GameConfig.screenWidth,splashHeight-=6);
                          // Once the band has closed, only the white fill remains until run()
                          // switches to state 2 at tick 36.
                          if(splashHeight>0){
                          graphics.drawImage(icon, iconX, iconY, 6);
                           }
                      }
                  } catch (Exception ignored) {
                  }
              } break;
            case 2:
                drawBackground(graphics);
                fillBackground(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, graphics);
               // Draw title
                if (titleImage != null) {
                    // reveal the title three pixel rows per frame
                    graphics.setClip((GameConfig.screenWidth - titleImage.getWidth()) / 2, (GameConfig.screenHeight - titleImage.getHeight()) / 2, titleImage.getWidth(), titleFrame+=3);
                    graphics.drawImage(titleImage, (GameConfig.screenWidth - titleImage.getWidth()) / 2, (GameConfig.screenHeight - titleImage.getHeight()) / 2, 20);
                }
                // The clip is widened back to the full screen so the stamp and the bottom bar are
                // not cut by the title's reveal band.
                graphics.setClip(0,0, GameConfig.screenWidth,GameConfig.screenHeight);

                // Draw bitmap stamp
                if (stampImage != null) {
                    // With TOP|LEFT anchoring, the y of screenHeight minus the image height puts
                    // the stamp flush with the bottom edge.
                    graphics.drawImage(stampImage, (GameConfig.screenWidth - stampImage.getWidth()) / 2, GameConfig.screenHeight - stampImage.getHeight(), 20);
                }
                break;
            case 3:
                drawBackground(graphics);
                fillBackground(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, graphics);
                // Draw title
                if (titleImage != null) {
                    graphics.drawImage(titleImage, (GameConfig.screenWidth - titleImage.getWidth()) / 2, (GameConfig.screenHeight - titleImage.getHeight()) / 2, 20);
                }

                // blink the press-any-key stamp, hidden every fifth tick
                if (tick % 5 != 0) {
                    if (stampImage != null) {
                        graphics.drawImage(stampImage, (GameConfig.screenWidth - stampImage.getWidth()) / 2, GameConfig.screenHeight - stampImage.getHeight(), 20);
                    }
                }
                break;
            // All plain menu screens share drawMenu; only the options screen (state 10) adds
            // on/off markers.
            case 4:
            case 5:
            case 6:
            case 8:
            case 9:
            case 11:
            case 15:
            case 16:
            case 18:
                drawBackground(graphics);
                drawMenu(graphics);
                break;
             case 7:
                 drawBackground(graphics);
                 drawTitleBackground(graphics);
                 // just labels
                 String title = "Enter";
                 // Splits the width left over after three boxes into four equal gaps; with a width
                 // of 240 and 30-pixel cells the gap is 37, so the boxes start at 37, 104 and 171.
                 int startX = (GameConfig.screenWidth - (cellWidth * 3)) / 4;
                 font.drawString(title, (GameConfig.screenWidth - font.stringWidth(title)) / 2, titleImage.getHeight(), true, graphics);

                 String subtitle = "Puzzle ID";
                 font.drawString(subtitle, (GameConfig.screenWidth - font.stringWidth(subtitle)) / 2, titleImage.getHeight() + font.getLineHeight() - 7, true, graphics);

                 String text = "Play";
                 font.drawString(text, (GameConfig.screenWidth - font.stringWidth(text)) / 2, GameConfig.screenHeight - font.getLineHeight(), true, graphics);
                 // The marker is placed just left of the centred "Play" text, the same way
                 // drawMenu marks a selected row.
                 graphics.drawImage(stampImage, (GameConfig.screenWidth-font.stringWidth(text))/2-stampImage.getWidth(), GameConfig.screenHeight-font.getLineHeight(), 0);

                 String range = "(000 - 299)";
                 font.drawString(range, (GameConfig.screenWidth - font.stringWidth(range)) / 2, GameConfig.screenHeight - (font.getLineHeight() << 1) - 5, true, graphics);
                 graphics.setColor(0xA0A0FF);

                 // render digits
                 for (int i = 0; i < digits.length; i++) {

                     // Fills the selected box with the colour set just before the loop, behind the
                     // box image drawn next.
                     if (digitIndex == i) {
                         graphics.fillRect(startX * (i + 1) + (cellWidth * i), GameConfig.digitRowY - 10, cellWidth, cellHeight);
                     }
                     graphics.drawImage(inputBoxImage, startX * (i + 1) + (i * cellWidth), GameConfig.digitRowY - 10, 20);

                     // The digit is drawn 10 pixels into its box and 8 pixels below the box's top
                     // edge.
                     font.drawString(digits[i] + "", startX * (i + 1) + (i * cellWidth) + 10, GameConfig.digitRowY + 8 - 10, true, graphics);
                 }
                 break;
            case 10:
                drawBackground(graphics);
                drawToggleMenu(graphics);
                break;

            case 12:
            case 13:
            case 17:
                drawBackground(graphics);
                drawTitleBackground(graphics);

                // A key step moves the text by 20 pixels on top of the one-pixel step
                // drawScrollList adds; the result may also trigger its reset to 0 at the end of
                // the text.
                scrollOffset += cursorDelta * 20;
                cursorDelta = 0;
                // The returned position is stored so the scroll continues from it on the next
                // paint.
                scrollOffset = drawScrollList(wrappedLines, 4, 36, GameConfig.textWidth, GameConfig.textHeight, 1, graphics, scrollOffset);
                break;

            case boardState:

                // The board draws the whole frame itself, with no shared background.
                board.paint(graphics);
                break;
            case 19:
                graphics.drawImage(splashImage, 0, 0, 20);
            // Maps 0 through worldIndex are drawn, so each world reached stays on the map.
            for(int i=0; i<=worldIndex;i++){
                graphics.drawImage(mapImages[i],GameConfig.mapPositions[i][0],GameConfig.mapPositions[i][1]+2,20);
            }
                // The figure stands at the position configured for the current world and switches
                // frames on each tick.
                graphics.drawImage(personImages[tick%2],GameConfig.personPositions[worldIndex][0],GameConfig.personPositions[worldIndex][1]+2,20);

                break;
            // Intro Stages
                case 20:
                // With introPhase 0, the hints show in turns: the first for ticks 0 to 10, the
                // second alone for 11 to 20, the third alone for 21 to 30, and all three together
                // after tick 30.
                graphics.drawImage(splashImage,0,0,20);
                if(introPhase==0) {
                    font.setFont(0);
                    if (tick <= 10 || tick > 30) {
                        drawCenteredLines(stageHints[0], 4, 30, GameConfig.textWidth, 40, 1, graphics, 0, 0,40);
                    }
                    if ((tick > 10&&tick<=20)||tick>30) {
                        drawCenteredLines(stageHints[1], 4, 85, GameConfig.textWidth, GameConfig.textHeight, 1, graphics, 0, 0,40);
                    }
                    if (tick>20) {
                        drawCenteredLines(stageHints[2], 4, 140, GameConfig.textWidth, GameConfig.textHeight, 1, graphics, 0, 0,40);
                    }
                }
                if(introPhase==1) {
                    System.out.println("In the code of counter SECOND fo drawstage ::::::::::::::::::::::::::");
                    // The clip grows by 4 rows for every tick past 30, revealing the stage image
                    // from its top edge.
                    graphics.setClip(GameConfig.stagePositions[worldIndex][levelIndex][0],GameConfig.stagePositions[worldIndex][levelIndex][1]+2, stageImages[levelIndex].getWidth(),(tick-30)<<2);
                    graphics.drawImage(stageImages[levelIndex],  GameConfig.stagePositions[worldIndex][levelIndex][0], GameConfig.stagePositions[worldIndex][levelIndex][1]+2, 20);
                }

                break;
        }

         // Drawn after every screen; a slot row's two entries pick the left and right button
         // images, and a negative entry leaves that side empty.
         if(bottomBarIndex > 0 && bottomBarIndex < GameConfig.bottomBarSlots.length)
         {
             final int barHeight = 25; final int barY = GameConfig.screenHeight - barHeight;
             final int left = GameConfig.bottomBarSlots[bottomBarIndex][0]; final int right = GameConfig.bottomBarSlots[bottomBarIndex][1];
              // draw left at x=0 anchored to LEFT|TOP so it's placed at the left edge
              // draw right at x=screenWidth anchored to RIGHT|TOP so it's right-aligned
              graphics.setClip(0, barY, GameConfig.screenWidth, barHeight);
              // LEFT|TOP anchoring at x = 0 and RIGHT|TOP at the screen width put the buttons in
              // the two bottom corners, inside the clip set for the bar.
              if(left >= 0) graphics.drawImage(buttonImages[left], 0, barY, Graphics.LEFT | Graphics.TOP);
              if(right >= 0) graphics.drawImage(buttonImages[right], GameConfig.screenWidth, barY, Graphics.RIGHT | Graphics.TOP);
              } }
         catch (Exception ignored) { }
     }

    /**
     * Always covers the full screen, so a screen's own drawing starts on a fresh frame.
     */
    private final void drawBackground(final Graphics graphics) {
                fillBackground(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, graphics);
    }

    /**
     * Sets the clip from the origin with the given size, then paints: the splash screen always
     * shows white with the splash image, and the other states show the splash on white, or a plain
     * grey fill when splashImage has been released, as after leaving the map or the intro.
     */
    private void fillBackground(final int x, final int y, final int width, final int height, final Graphics graphics) {


        graphics.setClip(0,0,width,height);
        switch (state) {
            case 1:
                graphics.setColor(0xffffff);
                graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                if (splashImage != null) {
                    graphics.drawImage(splashImage, (GameConfig.screenWidth - splashImage.getWidth()) / 2, GameConfig.screenHeight / 2, 6);
                }
                break;
            default:
                if (splashImage != null) {
                    graphics.setColor(0xffffff);
                    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                    graphics.drawImage(splashImage, (GameConfig.screenWidth - splashImage.getWidth()) / 2, GameConfig.screenHeight / 2, 6);
                } else {
                    graphics.setColor(0x999988);
                    graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
                }
                break;
        }
    }

    /**
     * Clears the screen, then puts the title image centred along the top edge.
     */
    private final void drawTitleBackground(final Graphics graphics) {
        fillBackground(0, 0, GameConfig.screenWidth, GameConfig.screenHeight, graphics);

        if (titleImage != null) {
            graphics.drawImage(titleImage, (GameConfig.screenWidth - titleImage.getWidth()) / 2, 0, 20);
        }
    }

     /**
      * Gives a value from min to max - 1, because the remainder's magnitude is below the range;
      * with 100 and 200 the result lies in 100 to 199. A new Random is created on every call.
      */
     private static int randomRange(final int min, final int max) {
        return (min + Math.abs(new Random().nextInt() % (max - min)));
    }

    /**
     * Draws the menu, then an on or off image right after each row's text; rows must line up with
     * the four toggles in the order the options key handler flips them, so menuItems may hold at
     * most four rows.
     */
    private final void drawToggleMenu(Graphics graphics) {
        drawMenu(graphics);

        int itemHeight = font.getLineHeight();

        // Centres the block of rows vertically using the line height, though rows are 22 pixels
        // apart; for a 320-pixel screen, 4 rows and a 20-pixel line it gives (320 - 80 - 10) / 2 +
        // 10 = 125.
        int startY = (GameConfig.screenHeight - (menuItems.length * itemHeight) - 10) / 2 + 10;
        boolean[] toggles = new boolean[]{MusicPlayer.enabled, board.showMistakes, board.highlightSelection, board.autoCheck};

        for (int i = 0; i < menuItems.length; i++) {
            if (toggles[i]) {
                // (screenWidth + textWidth) / 2 is the right edge of the centred label, so the
                // marker follows the text directly.
                graphics.drawImage(onImage, (GameConfig.screenWidth + font.stringWidth(menuItems[i])) / 2, startY, 0);
            } else {
                graphics.drawImage(offImage, (GameConfig.screenWidth + font.stringWidth(menuItems[i])) / 2, startY, 0);
            }
            startY += 22;
        }
    }

    /**
     * Each goToStateN helper only stores its target and enters state 0 through resetState; the new
     * screen is set up on a later frame, so a key handler can still change nextState in the same
     * frame.
     */
    private final void goToState5() {
        nextState = 5;
        resetState();
    }

    private final void goToState19() {
        nextState = 19;
        resetState();
    }

    private final void goToState10() {
        nextState = 10;
        resetState();
    }

    private final void goToState14() {
        nextState = 14;
        resetState();
    }

    private void goToState4() {
        nextState = 4;
        resetState();
    }

    private void goToState8() {
        nextState = 8;
        resetState();
    }

    /**
     * The only public transition helper; inside this class it is called when the board reports a
     * solved puzzle.
     */
    public final void goToState17() {
          nextState = 17;
        resetState();
    }

    private final void goToState11() {
        nextState = 11;
        resetState();
    }

    private final void goToState15() {
        nextState = 15;
        resetState();
    }

    private final void goToState16() {
        nextState = 16;
        resetState();
    }

    /**
     * Draws the title background and then the rows, centred with 22 pixels between them; the
     * selected row gets the stamp image just to the left of its text.
     */
    private final void drawMenu(Graphics graphics) {

        drawTitleBackground(graphics);

        if (menuItems == null) {
            return;
        }

        int itemHeight = font.getLineHeight();

        int startY = (GameConfig.screenHeight - (menuItems.length * itemHeight) - 10) / 2 + 10;

        for (int i = 0; i < menuItems.length; i++) {
            if (menuIndex == i) {
                // The stamp's right edge meets the text's left edge, as its x is the text's start
                // minus the stamp width.
                graphics.drawImage(stampImage, (((GameConfig.screenWidth - font.stringWidth(menuItems[i])) / 2) - (stampImage.getWidth())), startY, 0);
            }

            font.drawString(menuItems[i], (GameConfig.screenWidth - font.stringWidth(menuItems[i])) / 2, startY, true, graphics);

            startY += 22;
        }
    }

    /**
     * Reloads the title, splash, marker and button images and hides the bottom bar until the next
     * setup chooses one, then starts music track 0. It is called when the title screen is left and
     * when the board is paused, because the menus draw these images; it always returns true.
     */
    public final boolean loadTitleAssets() {

        boolean success = true;

        titleImage = ResourceLoader.loadImage("title1");
        splashImage = ResourceLoader.loadImage("splash");
        stampImage = ResourceLoader.loadImage("stamp");
        buttonImages = new Image[2];
        buttonImages[0] = ResourceLoader.loadImage("ok");
        buttonImages[1] = ResourceLoader.loadImage("back");
        bottomBarIndex = 0;

        MusicPlayer.play(0,-1);
       return success;
    }


     /**
      * Loads the intro images and hint texts of the given stage.
      * @return resources availability
      */
    private boolean loadStage(int world) {
        splashImage = ResourceLoader.loadImage("stage" + world + "/1");
        stageImages = new Image[GameConfig.stagesPerWorld];
for (int i = 0; i < GameConfig.stagesPerWorld; i++) {
    stageImages[i] = ResourceLoader.loadImage("stage" + world + "/" + (i + 2));

}
    // The old hint arrays are released before the garbage collector runs and the new text is
    // wrapped.
    stageHints=null;
        stageHints=new String[3][];
        System.gc();
            // The hint texts form blocks of 15 per world and 3 per stage; world 1, stage 2 uses
            // texts 15 + 6 = 21, 22 and 23. The fields are used here, not the parameter.
            stageHints[0] = font.wrapText(GameConfig.stageHintText[worldIndex*5*3+levelIndex*3], GameConfig.textWidth-10, 0);
            stageHints[1] = font.wrapText(GameConfig.stageHintText[worldIndex*5*3+levelIndex*3+1], GameConfig.textWidth-10, 0);
            stageHints[2] = font.wrapText(GameConfig.stageHintText[worldIndex*5*3+levelIndex*3+2], GameConfig.textWidth-10, 0);
        // Restarting the tick and the phase makes the hint timing in paint() and the key skipping
        // in run() begin from the first paragraph.
        tick=0;
            introPhase=0;

        return true;
    }

    /**
     * Drops the map screen's images before the board is shown; the arrays themselves must already
     * exist, which state 19's setup ensures before any key can reach this call.
     */
    private void releaseMapImages() {

        splashImage=null;
        for(int i=0;i< GameConfig.worldCount;i++) {
            mapImages[i]=null;
        }
        personImages[0]=null;
        personImages[1]=null;
        System.gc();

}
    /**
     * Enters the transitional state, so paint and input stop until the next setup, and drops the
     * images only the ID and options screens use.
     */
    private void resetState() {
        state = 0;
        stateInitialized = false;
        inputBoxImage=null;
        offImage=null;
        onImage=null;
       System.gc();
    }


    /**
     * Record IDs start at 1, so slot index is stored as record index + 1. When the store is too
     * short, empty records pad it first: with 1 record and index 3, records 2 and 3 are added
     * empty and the data becomes record 4.
     */
    private void saveSlot(final int index) {
        try {
            byte[] data = board.getBoardData();

            RecordStore slot = null;
            try {
                // Opened with creation allowed, so the first save creates the store.
                slot = RecordStore.openRecordStore(GameConfig.saveStoreName, true);
                int count;
                if ((count = slot.getNumRecords()) <= index) {
                    for (int i = count; i < index; i++) {
                        slot.addRecord(null, 0, 0);
                    }
                    slot.addRecord(data, 0, data.length);
                } else {
                    slot.setRecord(index + 1, data, 0, data.length);
                }
            } catch (Exception ignored) {

            } finally {
                // If opening failed, closing the null reference throws as well and is caught here,
                // so nothing is saved and the caller sees no error.
                try {
                    slot.closeRecordStore();
                } catch (Exception ignored) {
                }
            }
        } catch (Exception ignored) {
        }
    }


    /**
     * Writes world, level, the board data's length and the board data, in that order, as one
     * progress record; with 100 bytes of board data the record is 112 bytes. loadProgress reads
     * the fields back in the same order.
     */
    private void saveProgress() {
        DataOutputStream dout = null;
        try {
            ByteArrayOutputStream bos = new ByteArrayOutputStream();
            dout = new DataOutputStream(bos);
            dout.writeInt(worldIndex);
            dout.writeInt(levelIndex);
            byte[] boardData = board.getBoardData();
            dout.writeInt(boardData.length);
            dout.write(boardData);
            byte[] data = bos.toByteArray();
            ResourceLoader.saveRecord(GameConfig.progressName, data);
        } catch (Exception ignored) {
        } finally {
            try {
                dout.close();
            } catch (IOException ignored) {
            }
        }
    }


    /**
     * When no record exists, data is null and the stream constructor throws. din stays null, and
     * the failed close in finally is ignored too, so the board is left unchanged.
     */
    private void loadProgress() {
        DataInputStream din = null;
        try {
            // Progress is kept as record 0 of its store, the same record state 18 checks to decide
            // whether Continue is offered.
            byte[] data = ResourceLoader.loadRecord(GameConfig.progressName, 0);
            din = new DataInputStream(new ByteArrayInputStream(data));

            worldIndex = din.readInt();
            levelIndex = din.readInt();
            int boardLen = din.readInt();
            byte[] boardData = new byte[boardLen];
            din.readFully(boardData);
             // If the data is cut short, reading fails after world and level have already been
             // replaced, but before the board is changed.
             board.setBoardData(boardData);
        } catch (Exception ignored) {
        } finally {
            try {
                din.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * Rebuilds the slot labels and filled flags from the save store each time the slot menu opens;
     * a slot whose read fails keeps its configured label and stays unfilled.
     */
    private void loadSlotInfo() {
        slotFilled = new boolean[GameConfig.saveSlotCount];
        // Labels are written into this shared array, so a slot once shown as filled keeps its text
        // there until it is overwritten.
        saveSlots = GameConfig.menuLabels[8];

        for (int i = 0; i < GameConfig.saveSlotCount; i++) {

            try {
                byte[] header = ResourceLoader.loadRecord(GameConfig.saveStoreName, i);
                // A missing record or an empty padding record written by saveSlot counts as an
                // empty slot.
                if (header != null && header.length != 0) {
                    DataInputStream dataInputStream = new DataInputStream(new ByteArrayInputStream(header));
                    // The first two ints of the board data that saveSlot stores are read here as
                    // the puzzle ID and the elapsed seconds.
                    int puzzleId = dataInputStream.readInt();
                    int elapsedSeconds = dataInputStream.readInt();

                    dataInputStream.close();

                    // Builds the slot label as the three-digit puzzle id followed by minutes and
                    // seconds; for example puzzleId 7 and elapsedSeconds 125 give "|007{002:05".
                    // The '|' and '{' characters are passed to the bitmap font unchanged.
                    saveSlots[i] = "|" + puzzleId / 100 + puzzleId / 10 % 10 + puzzleId % 10 + '{' + elapsedSeconds / 60 / 100 + elapsedSeconds / 60 / 10 % 10 + elapsedSeconds / 60 % 10 + ":" + elapsedSeconds % 60 / 10 + elapsedSeconds % 60 % 10;

                    // mark that slot is filled.
                    slotFilled[i] = true;
                } else {
                    slotFilled[i] = false;
                }
            } catch (Exception ex) {
                System.out.println("error in loadgame" + ex);
            }

        }
    }




    /**
     * Called by the canvas on key events; only the code is stored, and the loop handles it on its
     * next pass. Keys pressed while a screen is not yet set up are dropped.
     */
    public final void onKeyPressed(final int keyCode) {
        if (!stateInitialized) {
            return;
        }
          System.out.println("gameState:"+state);
         lastKey = keyCode;

        System.out.println("lastKeyPressed :"+lastKey);

        synchronized (lock) {
            // Waking the loop makes the key take effect without waiting out the rest of the frame,
            // but it also shortens the frame, so tick advances sooner.
            lock.notifyAll();
        }
    }

    /**
     * Stores the value and wakes the loop; run() only clears it, and only while the board is
     * shown.
     */
    public final void setPendingAction(final int pending) {
        this.pendingAction = pending;

        synchronized (lock) {
            lock.notifyAll();
        }
    }

    public final void run() {
        try {
            // The loader must exist before state 2 creates the font, and the flag keeps a second
            // call to run() from replacing it.
            if (!started) {
                resources = new ResourceLoader();

               started = true;
            }

            try {
                while (true) {
                    // Reaching state 21 leaves the loop, after which the application quits.
                    if (state == 21) {
                        break;
                    }

                    frameStartTime = System.currentTimeMillis();
                    // While the canvas is hidden, input, updates and repaints stop, but the loop
                    // still sleeps and tick still advances.
                    if (canvas.isShown()) {
                        try {
                            // game process section
                            if (lastKey != 0) {
                                // The canvas translates the raw code; the handlers below compare
                                // against these action values: 5 and 6 move vertically, 3 and 4
                                // sideways, 48 to 57 are digits, 1 and 42 select and 2 goes back.
                                final int gameAction = canvas.getGameAction(lastKey);
                                // key process section
                                switch (state) {
                                    // Any key on the title screen leads to the main menu and slows
                                    // frames to 200 milliseconds.
                                    case 3:
                                        this.loadTitleAssets();
                                        goToState4();
                                        frameDelay = 200;
                                        break;
                                    case 4:
                                    case 5:
                                    case 6:
                                    case 8:
                                    case 9:
                                    case 10:
                                    case 11:
                                    case 15:
                                    case 16:
                                    case 18:
                                        // The selection wraps around: with 6 rows, up from row 0
                                        // goes to row 5 and down from row 5 goes to row 0.
                                        if (gameAction == 5) {
                                            menuIndex = menuIndex == 0 ? menuItems.length - 1 : menuIndex - 1;
                                        } else if (gameAction == 6) {
                                            menuIndex = (menuIndex + 1) % menuItems.length;
                                        }
                                        break;

                                    case 7:
                                        if (gameAction == 3) {
                                            if (digitIndex == 0) {
                                                digitIndex = digits.length - 1;
                                            } else {
                                                digitIndex = digitIndex - 1;
                                            }
                                        } else if (gameAction == 4) {
                                            digitIndex = (digitIndex + 1) % digits.length;
                                        } else {

                                            // Subtracting 48 gives the digit value from 0 to 9.
                                            if (gameAction >= 48 && gameAction <= 57) {
                                                // the first digit may be at most 2 (IDs 000 - 299)
                                                if (digitIndex == 0) {
                                                    // The first box accepts only 0 to 2, so pressing 7
                                                    // there is ignored, which keeps IDs within 000 to
                                                    // 299.
                                                    if (gameAction - 48 <= 2) {
                                                        digits[digitIndex] = gameAction - 48;
                                                    }
                                                } else {
                                                    digits[digitIndex] = gameAction - 48;
                                                }
                                            }
                                        }
                                        break;

                                    case 12:
                                    case 13:
                                    case 17:
                                        //accept vertical cursor step of 1 per event
                                        if (gameAction == 5) {
                                            cursorDelta = -1;
                                        } else if (gameAction == 6) {
                                            cursorDelta = 1;
                                        }
                                        break;

                                    case boardState:
                                        // The board receives every action, including select and
                                        // back, which the fallback below still turns into undo or
                                        // pause.
                                        board.onKey(gameAction);
                                        break;


                                    case 19:
                                    {
                                        // Any key on the map starts the board; the transition
                                        // comes first, so paint() stops using the map images
                                        // before they are released.
                                        goToState14();
                                        releaseMapImages();
                                    }
                                    break;

                                    case 20:
                                        // Each key skips to the next 10-tick boundary: tick 5
                                        // becomes 10, tick 15 becomes 20 and tick 25 becomes 30. A
                                        // key at exactly 10, 20 or 30 changes nothing, because the
                                        // boundary tests are strict.
                                        if (tick < 10) {
                                          tick = 10;
                                        }
                                        if(tick>10&&tick<20)
                                        {
                                            tick=20;
                                        }
                                        if(tick>20&&tick<30)
                                        {
                                            tick=30;
                                        }

                                        // Only after tick passes 30, with all three hints shown,
                                        // does a key end the hint phase.
                                        if (tick > 30) {
                                            introPhase++;
                                            tick = 30;
                                        }
                                        // When the intro ends, the game moves to the map and
                                        // frees the stage assets that are no longer drawn.
                                        if (introPhase == 1) {
                                            goToState19();
                                            splashImage=null;
                                            for(int i=0;i<GameConfig.stagesPerWorld;i++) {
                                               stageImages[i]=null;
                                            }
                                            stageHints[0]=null;
                                            stageHints[1]=null;
                                            stageHints[2]=null;

                                            System.gc();

                                        }

                                    break;
                                }

                                // fall back key consuming
                                if (gameAction == 1 || gameAction == 42) {
                                    if (state == boardState && gameAction == 42) {
                                     } else {
                                        keyAction = GameConfig.actionSelect;
                                    }
                                } else if (gameAction == 2) {
                                    keyAction = GameConfig.actionBack;
                                }

                                if (keyAction != 0) {
                                    switch (state) {
                                        case 4:
                                            if (keyAction == GameConfig.actionSelect) {
                                                inProgress = false;
                                                // No game is paused here, so options and help go
                                                // back to the main menu.
                                                resumed = false;
                                                // Main menu rows: 0 opens the story menu (state 18),
                                                // 1 the play menu, 2 options, 3 the rules list, 4
                                                // the help text (state 13), and 5 stores the board
                                                // settings and quits.
                                                switch (menuIndex) {
                                                    case 0:
                                                        nextState = 18;
                                                        resetState();
                                                        break;
                                                    case 1:
                                                        goToState5();
                                                        break;
                                                    case 2:
                                                        goToState10();

                                                        break;
                                                    case 3:
                                                        goToState11();
                                                        break;
                                                    case 4:
                                                        nextState = 13;
                                                        resetState();
                                                        break;
                                                    case 5:
                                                        board.saveSettings();
                                                        midlet.quitApp();

                                                        break;
                                                    default:
                                                        break;
                                                }
                                            }
                                            break;
                                        case 5:
                                            if (keyAction == GameConfig.actionSelect) {
                                                // Play menu rows: 0 opens the hundred-range list
                                                // (state 6), 1 the ID entry screen (state 7), and 2
                                                // the slot menu in load mode with Back leading back
                                                // here.
                                                switch (menuIndex) {
                                                    case 0:
                                                        nextState = 6;
                                                        resetState();
                                                        break;
                                                    case 1:
                                                        nextState = 7;
                                                        resetState();
                                                        break;
                                                    case 2:
                                                        saveMode = false;
                                                        goToState16();
                                                        continueMode = true;

                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (keyAction == GameConfig.actionBack) {
                                                goToState4();
                                            }
                                            break;
                                        case 6:
                                            if (keyAction == GameConfig.actionSelect) {
                                                // Row i picks an ID from 100 * i to 100 * i + 99, so
                                                // row 2 gives 200 to 299.
                                                nextPuzzleId = randomRange(menuIndex * 100, (menuIndex + 1) * 100);

                                                // needsRestore is set with nextPuzzleId each time a
                                                // new puzzle is chosen before the board is entered.
                                                board.needsRestore = true;
                                                goToState14();
                                            } else if (keyAction == GameConfig.actionBack) {
                                                goToState5();
                                            }
                                            break;
                                        case 7:
                                            if (keyAction == GameConfig.actionSelect) {
                                                // The three digits form the ID, so 2, 0 and 7 give
                                                // 207.
                                                nextPuzzleId = digits[0] * 100 + digits[1] * 10 + digits[2];
                                                board.needsRestore = true;
                                                goToState14();

                                            } else if (keyAction == GameConfig.actionBack) {
                                                goToState5();
                                            }
                                            break;

                                        case 8:
                                            if (keyAction == GameConfig.actionSelect) {
                                                // Pause menu rows: 0 opens the board actions (state
                                                // 9), 1 save/load, 2 options, 3 the rules list, and
                                                // 4 returns to the main menu, writing progress first
                                                // when in story mode.
                                                switch (menuIndex) {
                                                    case 0:
                                                        nextState = 9;
                                                        resetState();

                                                        break;
                                                    case 1:

                                                        goToState15();
                                                        break;
                                                    case 2:
                                                        goToState10();
                                                        break;
                                                    case 3:
                                                        goToState11();
                                                        break;
                                                    case 4:
                                                        if (inProgress) {
                                                            saveProgress();
                                                        }
                                                        goToState4();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (keyAction == GameConfig.actionBack) {

                                                // Back from the pause menu resumes the board, so
                                                // options or rules opened later return to the main
                                                // menu unless the board is paused again.
                                                resumed = false;

                                                goToState14();
                                            }
                                            break;
                                        case 9:

                                            if (keyAction == GameConfig.actionSelect) {
                                                // The transition is queued first; the chosen board
                                                // action still runs in this frame, and a solved
                                                // check can replace the target with the stats
                                                // screen.
                                                goToState14();
                                                switch (menuIndex) {
                                                    case 0:
                                                        board.updateCandidates();
                                                        break;
                                                    case 1:
                                                    {
                                                        board.hint();
                                                        break;
                                                    }
                                                    case 2:


                                                    {  board.checkSolved();
                                                        if (board.solved) {
                                                            goToState17();
                                                        }
                                                        break;
                                                    }
                                                    case 3:
                                                        board.reset();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (keyAction == GameConfig.actionBack) {
                                                goToState8();
                                            }
                                            break;

                                        case 10:

                                            if (keyAction == GameConfig.actionSelect) {
                                                switch (menuIndex) {
                                                    case 0:
                                                        // The flag is flipped, then passed to setEnabled so
                                                        // the player follows the new value.
                                                        MusicPlayer.enabled = !MusicPlayer.enabled;
                                                        MusicPlayer.setEnabled(MusicPlayer.enabled);
                                                        break;
                                                    case 1:
                                                        board.showMistakes = !board.showMistakes;
                                                        break;
                                                    case 2:
                                                        board.highlightSelection = !board.highlightSelection;
                                                        break;
                                                    case 3:
                                                        board.autoCheck = !board.autoCheck;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (keyAction == GameConfig.actionBack) {
                                                // The options and rules screens return to whichever
                                                // menu opened them, as recorded in resumed.
                                                if (resumed) {
                                                    goToState8();
                                                } else {
                                                    goToState4();
                                                }
                                            }
                                            break;

                                        case 11:

                                            if (keyAction == GameConfig.actionSelect) {
                                                // In-game rules
                                                nextState = 12;
                                                resetState();
                                            } else if (keyAction == GameConfig.actionBack) {
                                                if (resumed) {
                                                    goToState8();
                                                } else {
                                                    goToState4();
                                                }
                                            }
                                            break;
                                        case 12:

                                            // Back from a rules text returns to the rules list,
                                            // where the same row is still stored in menuIndex.
                                            if (keyAction == GameConfig.actionBack) {
                                                goToState11();
                                            }
                                            break;

                                        case 13:
                                            if (keyAction == GameConfig.actionBack) {
                                                goToState4();
                                            }

                                            break;

                                        case boardState:
                                            // Select on the board performs an undo; Back pauses,
                                            // reloading the title images the pause menu draws.
                                            if (keyAction == GameConfig.actionSelect) {
                                                board.updateUndoPopup();
                                                board.undo();
                                            } else if (keyAction == GameConfig.actionBack) {
                                                resumed = true;
                                                loadTitleAssets();
                                                goToState8();
                                            }
                                            break;

                                        case 15: // Save / Load menu
                                            if (keyAction == GameConfig.actionSelect) {
                                                // Row 0 chooses save and row 1 load; any other row
                                                // keeps the previous mode.
                                                switch (menuIndex) {
                                                    case 0:
                                                        saveMode = true;
                                                        break;
                                                    case 1:
                                                        saveMode = false;
                                                        break;
                                                    default:
                                                        break;
                                                }
                                                // In story mode the single progress record is used:
                                                // saving returns to the board and loading shows the
                                                // map; otherwise the slot menu opens with Back
                                                // leading here.
                                                if (inProgress) {
                                                    if (saveMode) {
                                                        saveProgress();
                                                        goToState14();
                                                    } else {
                                                        loadProgress();
                                                        goToState19();
                                                    }
                                                } else {
                                                    continueMode = false;
                                                    goToState16();
                                                }

                                            } else if (keyAction == GameConfig.actionBack) {
                                                goToState8();
                                            }
                                            break;

                                        case 16: // save slot menu
                                            if (keyAction == GameConfig.actionSelect) {
                                                // A load from an empty slot is ignored and the menu
                                                // stays open.
                                                if (saveMode) {
                                                    saveSlot(menuIndex);
                                                    goToState14();
                                                } else {
                                                    if (slotFilled[menuIndex]) {
                                                        board.setBoardData(ResourceLoader.loadRecord(GameConfig.saveStoreName, menuIndex));
                                                        goToState14();
                                                    }
                                                }
                                            } else if (keyAction == GameConfig.actionBack) {
                                                if (continueMode) {
                                                    goToState5();
                                                } else {
                                                    goToState15();
                                                }
                                            }
                                            break;
                                        case 18: // Continue / New Game menu
                                            if (keyAction == GameConfig.actionSelect) {
                                                inProgress = true;
                                                // Without a progress record the menu lacks Continue,
                                                // so the pre-increment moves row 0 to the New Game
                                                // case; menuIndex itself also changes.
                                                switch (hasSave ? menuIndex : ++menuIndex) {
                                                    case 0: // Continue
                                                        loadProgress();
                                                        goToState19();
                                                        break;
                                                    case 1:
                                                        // New Game: start before the first level of the first world with a random puzzle
                                                        levelIndex =-1;
                                                        worldIndex = 0;
                                                        nextPuzzleId = randomRange(0, 100);
                                                        board.needsRestore = true;
                                                        goToState19();
                                                        break;
                                                    default:
                                                        break;
                                                }
                                            } else if (keyAction == GameConfig.actionBack) {
                                                goToState4();
                                            }
                                            break;
                                        case 17: {
                                            if (keyAction == GameConfig.actionSelect) {
                                                if (inProgress) {
                                                        // Each pair of worlds shares a hundred-range: worlds
                                                        // 0 and 1 use IDs 0 to 99, and worlds 2 and 3 use
                                                        // 100 to 199.
                                                        int select = worldIndex / 2;
                                                        nextPuzzleId = randomRange(select * 100, (select + 1) * 100);
                                                        board.needsRestore = true;
                                                        // Moves to the next stage, or to stage 0 of the next
                                                        // world after a world's last stage; at the last
                                                        // stage of the last world both stay unchanged, and
                                                        // that stage's intro is shown again.
                                                        if (levelIndex < GameConfig.stagesPerWorld - 1) {
                                                            levelIndex++;
                                                        } else {
                                                            if(worldIndex < GameConfig.worldCount - 1) {
                                                                worldIndex++;
                                                                levelIndex =0;
                                                            }
                                                        }
                                                    // The stage intro (state 20) comes before the map
                                                    // each time a story stage is finished.
                                                    nextState = 20;
                                                    resetState();
                                                } else {
                                                    // Outside story mode, select returns to the play
                                                    // menu; Back has no effect on this screen.
                                                    goToState5();
                                                }
                                            }
                                        }
                                        break;
                                        default:
                                            break;
                                    }
                                    // Cleared so the next frame's handling starts with no action.
                                    keyAction = 0;
                                }
                                lastKey = 0;
                            }

                            // pending action processing code path
                            if (pendingAction != 0 && state == boardState) {
                                pendingAction = 0;
                            }

                            // The local copy hides the field, so an update that assigns this.state
                            // directly, as the splash and loading steps do, takes effect on the
                            // next frame.
                            final int state = this.state;
                            switch (state) {
                                case 0:
                                    // stateInitialized is still false, so the new state's setup
                                    // block runs on the following frame and each transition takes
                                    // two frames.
                                    this.state = nextState;
                                    break;
                                 case 1:
                                    // The first frame loads the splash image; later frames wait
                                    // for tick 35 to load the title and splash images, and from
                                    // tick 36 the state moves to 2 directly, without the state 0
                                    // step.
                                    if (!stateInitialized) {
                                        splashImage = ResourceLoader.loadImage("indo");

                                        this.stateInitialized = true;

                                    } else {
                                        if (tick == 35) {
                                            titleImage = ResourceLoader.loadImage("sudokuquest_title");
                                            splashImage = ResourceLoader.loadImage("splash");
                                        }
                                        if (tick >=  36) {
                                            this.state = 2;
                                        }
                                    }
                                    break;
                                case 2:
                                 {
                                    boolean adv = false;
                                    // Loading is spread one step per frame: step 6 builds the
                                    // font, step 8 the board, steps 12 and 13 each load the board
                                    // settings, and the other listed steps do nothing.
                                    switch (++stepCounter) {
                                        case 1:
                                        case 2:
                                        case 3:
                                        case 4:
                                        case 5:

                                        case 7:

                                        case 9:
                                        case 10:
                                        case 11:

                                        case 14:
                                            break;
                                        case 6:

                                            font = new BitmapFont(resources);
                                            break;
                                        case 8:
                                            board = new PuzzleScreen(this);
                                            break;
                                        case 12:
                                        case 13:
                                            board.loadSettings();
                                            break;
                                        default:
                                            // Any count past the listed steps, first reached at
                                            // 15, loads the press-any-key image and shows the
                                            // title screen.
                                            adv = true;
                                            break;
                                    }
                                    if (adv) {
                                        stampImage = ResourceLoader.loadImage("pressanykey");

                                        this.state = 3;
                                    }
                                }
                                break;
                                case 4:
                                    // Each menu setup picks its label set, uses font 0, selects
                                    // the first row and chooses its bottom bar slot.
                                    if (!stateInitialized) {
                                        menuItems = GameConfig.menuLabels[0];

                                        font.setFont(0);
                                        menuIndex = 0;
                                        bottomBarIndex = 1;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 5:
                                    if (!stateInitialized) {
                                        menuItems = GameConfig.menuLabels[1];

                                        font.setFont(0);
                                        menuIndex = 0;
                                        bottomBarIndex = 2;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 6:
                                    if (!stateInitialized) {
                                        menuItems = GameConfig.menuLabels[2];

                                        font.setFont(0);
                                        menuIndex = 0;
                                        bottomBarIndex = 2;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 7:
                                    if (!stateInitialized) {
                                        // The digits and the selected box are kept from earlier
                                        // visits, so the last ID typed is shown again.
                                        inputBoxImage = ResourceLoader.loadImage("inputbox");

                                        bottomBarIndex = 2;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 8:
                                    if (!stateInitialized) {
                                        menuItems = GameConfig.menuLabels[3];

                                        font.setFont(0);
                                        menuIndex = 0;
                                        bottomBarIndex = 2;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 9:
                                    if (!stateInitialized) {
                                        menuItems = GameConfig.menuLabels[5];

                                        font.setFont(0);
                                        menuIndex = 0;
                                        bottomBarIndex = 2;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 10:
                                    if (!stateInitialized) {
                                        menuItems = GameConfig.menuLabels[4];

                                        offImage = ResourceLoader.loadImage("off");
                                        onImage = ResourceLoader.loadImage("on");
                                        menuIndex = 0;
                                        bottomBarIndex = 2;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 11:
                                    if (!stateInitialized) {
                                        menuItems = GameConfig.menuLabels[6];

                                        font.setFont(0);
                                        menuIndex = 0;
                                        bottomBarIndex = 2;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 12:
                                    if (!stateInitialized) {
                                        // reset scroll and compute wrapped lines for rules
                                        scrollOffset = 0;
                                        // menuIndex still holds the row chosen in the rules list,
                                        // because resetState does not touch it; row i shows help
                                        // text i, while the help screen uses entry 4.
                                        wrappedLines = font.wrapText(GameConfig.helpTexts[menuIndex], GameConfig.textWidth, 1);
                                        font.setFont(1);
                                        bottomBarIndex = 3;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 13:
                                    if (!stateInitialized) {
                                        // reset scroll and compute wrapped lines for Help
                                        scrollOffset = 0;
                                        wrappedLines = font.wrapText(GameConfig.helpTexts[4], GameConfig.textWidth, 1);
                                        font.setFont(1);
                                        bottomBarIndex = 3;
                                        stateInitialized = true;
                                    }
                                    break;
                                case boardState:
                                    // Setup calls the board's releaseResources once; every later
                                    // frame runs board.update, and the bottom bar is hidden on
                                    // each frame here.
                                    if (!stateInitialized) {
                                        board.releaseResources();
                                        stateInitialized = true;
                                    } else {
                                        board.update();
                                    }
                                    bottomBarIndex = 0;
                                    break;
                                case 15:
                                    if (!stateInitialized) {
                                        menuItems = GameConfig.menuLabels[7];

                                        font.setFont(0);
                                        menuIndex = 0;
                                        bottomBarIndex = 2;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 16:
                                    if (!stateInitialized) {
                                        // The labels must be built before they become the menu
                                        // rows, since empty slots keep their configured text.
                                        this.loadSlotInfo();

                                        this.menuItems = saveSlots;
                                        font.setFont(1);

                                        menuIndex = 0;
                                        bottomBarIndex = 2;
                                        stateInitialized = true;
                                    }
                                    break;

                                case 17:
                                    if (!stateInitialized) {
                                        // initialize stats scroller
                                        scrollOffset = 0;
                                        // The board's statistics text is wrapped once and then
                                        // scrolled like the rules and help texts.
                                        String stats = board.getStatsText();
                                        wrappedLines = font.wrapText(stats, GameConfig.textWidth, 1);
                                        font.setFont(1);

                                        bottomBarIndex = 1;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 18:
                                    if (!stateInitialized) {
                                        // The presence of the progress record chooses between the
                                        // two story label sets, which must match the row shift
                                        // done on select.
                                        if (ResourceLoader.loadRecord(GameConfig.progressName, 0) == null) {
                                            menuItems = GameConfig.menuLabels[9];

                                            hasSave = false;
                                        } else {
                                            menuItems = GameConfig.menuLabels[10];

                                            hasSave = true;
                                        }

                                        font.setFont(0);
                                        menuIndex = 0;
                                        bottomBarIndex = 2;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 19:
                                    if (!stateInitialized) {
                                        splashImage = ResourceLoader.loadImage("splash");

                                        personImages = new Image[2];
                                        mapImages = new Image[GameConfig.worldCount];
                                        // All world maps are loaded, though paint() shows only
                                        // those up to worldIndex.
                                        for (int i = 0; i < GameConfig.worldCount; i++) {
                                            mapImages[i] = ResourceLoader.loadImage("map/" + i);
                                        }

                                        personImages[0] = ResourceLoader.loadImage("map/person1");
                                        personImages[1] = ResourceLoader.loadImage("map/person2");
                                        bottomBarIndex = 0;
                                        stateInitialized = true;
                                    }
                                    break;
                                case 20:
                                    if (!stateInitialized) {
                                        // Stage folders are numbered from 1, so world 0 uses
                                        // folder 1.
                                        loadStage(worldIndex + 1);
                                        bottomBarIndex = 0;
                                        stateInitialized = true;
                                    }
                                    break;

                            }

                        } catch (final Exception exception) {
                        }

                        // serviceRepaints waits for the pending paint to finish, so drawing and
                        // the next update do not overlap.
                        canvas.repaint();
                        canvas.serviceRepaints();
                    }

                    synchronized (lock) {
                        try {
                            // With a 200-millisecond frame and 70 milliseconds of work, the loop
                            // waits 130 milliseconds, unless a key or pending action wakes it
                            // sooner.
                            sleepTime = frameDelay - (int) (System.currentTimeMillis() - frameStartTime);

                            if (sleepTime > 0) {
                                lock.wait(sleepTime);
                            }

                            // Counted after every wait, short or full, so frequent input makes
                            // tick advance faster.
                            tick++;
                        } catch (final Exception ex) {
                        }
                    }
                }

                // Reached only after state 21 ends the loop.
                midlet.quitApp();
            } catch (final Exception ex) {

            }
        } catch (final Exception ex) {

        }

    }


    /**
     * Called when the application is paused; only acts while the board is shown.
     */
    public final void pauseGame() {
        // Only the board screen calls resetTimer; pausing on any other screen does nothing.
        if (state == boardState) {
            board.resetTimer();

        }

    }
}
