/*
 * Runs the Sudoku play screen over a shared Board. update drives a small state machine: state 0
 * copies the pending state, and state 1 loads images once and then advances the play clock. onKey
 * edits the board and records a one-step undo snapshot. paint draws the HUD, grid, cells, notes
 * and a timed popup, and draws nothing until the images have loaded. Settings are four booleans
 * that saveSettings and loadSettings store and read in the same fixed order, while the board
 * itself is serialized by Board through getBoardData and setBoardData.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

// Sudoku play screen: input, drawing, hints and settings.
// Cell states: 0 empty, 1 given, 2 entered by the player, 3 revealed by a hint.
public final class PuzzleScreen {
    /**
     * Owner loop; supplies the fonts, the next puzzle id, the record loader and the splash and
     * title images, and receives the switch away when a puzzle is solved.
     */
    private final GameLoop game;
    /**
     * Holds all puzzle state this screen reads and edits: values, solution, cell states, notes,
     * cursor, undo snapshot, empty-cell counter and clock fields.
     */
    private Board board;

    // Game settings (saved/restored)
    public boolean needsRestore;       // load a new puzzle when resources are loaded
    public boolean showMistakes;       // draw wrong values in the mistake style
    public boolean highlightSelection; // highlight cursor row and column in note mode
    /**
     * When true, a digit key that leaves no empty cells runs checkSolved and leaves the screen on
     * success.
     */
    public boolean autoCheck;          // auto-check solution
    /**
     * Not among the saved settings; only key 35 toggles it, and the constructor starts it at true.
     */
    private boolean showNotes;         // show note marks
    /**
     * Set only by checkSolved; reset and undo leave it unchanged.
     */
    public boolean solved;

    // State
    private byte pendingState;   // state to enter after init
    /**
     * 0 waits one update and then copies pendingState, which releaseResources sets to 1; 1 is
     * play, and onKey and the board drawing in paint act only in 1.
     */
    private byte state;

    // Resources
    private boolean resourcesLoaded;
    private Image topBar;
    private Image bottomBar;
    /**
     * Indexes 0 and 1 are the mode icon for entry and note mode; 2 to 4 sit on the bottom bar.
     */
    private Image[] icons = new Image[5]; // entry, mark, puzzle, left, time
    private Font font = Font.getFont(Font.FACE_SYSTEM, Font.STYLE_BOLD, Font.SIZE_SMALL);

    // Popup message box
    private Image[] popupImages;
    private int popupTop;
    /**
     * Side length of the popup frame tiles; the popup's size and tile counts below are built from
     * multiples of it.
     */
    private int popupBorder = 8;
    private int popupWidth = 70;
    /**
     * Computed once at construction; a width of 70 on a 176 pixel wide screen gives 53.
     */
    private int popupLeft = (GameConfig.screenWidth - popupWidth) / 2;
    /**
     * Recomputed on every paint from the line count of the current popup.
     */
    private int popupHeight;
    /**
     * Selects the line set in GameConfig.popupLines, which also sets the popup height.
     */
    private int popupIndex = 0;
    private boolean popupShown;
    /**
     * Wall-clock time of showPopup, compared in paint against board.currentMillis, which update
     * refreshes each tick.
     */
    private long popupStartTime;

    /**
     * Flipped by every drawCursor call, so the cursor outline alternates colour from frame to
     * frame.
     */
    private boolean cursorBlink = true;

    /**
     * These defaults are what loadSettings leaves in place when no settings record can be read.
     */
    public PuzzleScreen(GameLoop game) {
        this.game = game;
        this.autoCheck = true;
        this.highlightSelection = true;
        this.showMistakes = true;
        this.showNotes = true;
        this.board = new Board();
    }

    /**
     * Given (1) and hinted (3) cells are skipped, because paint shows their solution digit
     * whatever values holds.
     */
    public final void checkSolved() {
        boolean allCorrect = true;
        int row;
        for (row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                if (board.cellStates[row][col] != 1 &&
                    board.cellStates[row][col] != 3 &&
                    board.values[row][col] != board.solution[row][col]) {
                    allCorrect = false;
                    // This exits only the inner loop; later rows are still scanned, but allCorrect
                    // cannot become true again.
                    break;
                }
            }
        }

        // Correct values alone are not enough: emptyCells must also be 0, meaning no cell is in
        // state 0.
        if (allCorrect && board.emptyCells == 0) {
            this.solved = true;
        } else {
            this.solved = false;
        }
    }


    /**
     * Restarts the one-second display even if a popup is already showing, replacing its text.
     */
    private void showPopup(int index) {
        this.popupStartTime = System.currentTimeMillis();
        this.popupIndex = index;
        this.popupShown = true;
    }

    /**
     * Shows popup 0 when there is no snapshot to undo and popup 1 when there is.
     */
    public final void updateUndoPopup() {
        if (!board.hasPendingEdit) {
            this.showPopup(0);
        } else {
            this.showPopup(1);
        }
    }

    /**
     * Fills the cursor cell in a colour that shows the current mode, then outlines it; paint can
     * call this twice in one frame when the cursor is on a hinted cell.
     */
    private void drawCursor(Graphics graphics) {
        if (board.noteMode) {
            graphics.setColor(14721184);
        } else {
            graphics.setColor(10551200);
        }

        // The fill covers the whole cell, so it must happen before the cell's digit, which paint
        // draws later.
        graphics.fillRect(GameConfig.gridX + GameConfig.cellSize * board.cursorCol,
                     GameConfig.gridY + GameConfig.cellSize * board.cursorRow,
                     GameConfig.cellSize, GameConfig.cellSize);

        if (this.cursorBlink) {
            graphics.setColor(16711680);
        } else {
            graphics.setColor(0);
        }
        // Flipping here ties the blink rate to the paint rate, not to a timer.
        this.cursorBlink = !this.cursorBlink;

        graphics.drawRect(GameConfig.gridX + GameConfig.cellSize * board.cursorCol,
                     GameConfig.gridY + GameConfig.cellSize * board.cursorRow,
                     GameConfig.cellSize, GameConfig.cellSize);
    }

    /**
     * Only state 1 reacts to keys. Key codes 3 to 6 move the cursor, which is clamped to 0..8. 42
     * (the OK key) toggles note mode and 35 (the star key) toggles note display, with popup 2
     * when hiding and 3 when showing.
     */
    public final void onKey(int keyCode) {
        switch (this.state) {
            case 1:
                // Movement stops at the edges and never wraps; for example, key 5 on row 0 leaves
                // the row at 0.
                if (keyCode == 5) {
                    if (board.cursorRow > 0) {
                        --board.cursorRow;
                    }
                } else if (keyCode == 6) {
                    if (board.cursorRow < 8) {
                        ++board.cursorRow;
                    }
                } else if (keyCode == 4) {
                    if (board.cursorCol < 8) {
                        ++board.cursorCol;
                    }
                } else if (keyCode == 3) {
                    if (board.cursorCol > 0) {
                        --board.cursorCol;
                    }
                } else if (keyCode == 42) {
                    // Only the mode changes; no cell is edited and no undo snapshot is taken.
                    board.noteMode = !board.noteMode;
                } else if (keyCode == 35) {
                    this.showNotes = !this.showNotes;
                    if (!this.showNotes) {
                        this.showPopup(2);
                    } else {
                        this.showPopup(3);
                    }
                }

                // Key codes 48 to 57 are the characters '0' to '9'.
                if (keyCode >= 48 && keyCode <= 57) {
                    // Save undo state
                    board.previousRow = board.cursorRow;
                    board.previousCol = board.cursorCol;
                    board.previousValue = board.values[board.cursorRow][board.cursorCol];
                    board.previousNoteMode = board.noteMode;
                    board.previousState = board.cellStates[board.cursorRow][board.cursorCol];

                    for (int i = 0; i < 9; ++i) {
                        board.savedCandidates[i] = board.candidates[board.cursorRow][board.cursorCol][i];
                    }
                    // Only one step is kept: each digit key overwrites the snapshot, and undo
                    // clears the flag.
                    board.hasPendingEdit = true;

                    // Given cells are never changed by digit keys.
                    if (board.cellStates[board.cursorRow][board.cursorCol] != 1) {
                        if (keyCode == 48) { // '0' - delete
                            // Deleting an empty cell leaves the count alone; deleting an entered
                            // or hinted cell makes it empty again and adds one.
                            if (board.cellStates[board.cursorRow][board.cursorCol] != 0) {
                                ++board.emptyCells;
                            }
                            board.values[board.cursorRow][board.cursorCol] = 0;
                            board.cellStates[board.cursorRow][board.cursorCol] = 0;

                            for (int i = 0; i < 9; ++i) {
                                board.candidates[board.cursorRow][board.cursorCol][i] = 0;
                            }
                        } else if (board.noteMode) {
                            // Note mode
                            if (board.cellStates[board.cursorRow][board.cursorCol] == 0) {
                                // Notes change only on empty cells, so in note mode a digit on a
                                // filled cell does nothing. For key '5' (53) the index is 4 and
                                // the stored note is 5, so each note sits at its digit minus one.
                                int noteIndex = keyCode - 49; // digit - 1

                                // Pressing the same digit a second time clears the note again.
                                if (board.candidates[board.cursorRow][board.cursorCol][noteIndex] == keyCode - 48) {
                                    // Clear this note
                                    board.candidates[board.cursorRow][board.cursorCol][noteIndex] = 0;
                                } else {
                                    // Set this note
                                    board.candidates[board.cursorRow][board.cursorCol][noteIndex] = (byte) (keyCode - 48);
                                }
                            }
                        } else {
                            // Normal mode - enter digit
                            if (board.cellStates[board.cursorRow][board.cursorCol] == 0) {
                                // Only a cell leaving state 0 lowers the count; overwriting an
                                // entered digit keeps it the same.
                                --board.emptyCells;
                            }

                            board.values[board.cursorRow][board.cursorCol] = (byte) (keyCode - 48);

                            // A hinted cell stays in state 3, and paint keeps showing its solution
                            // digit even though values now holds the typed one.
                            if (board.cellStates[board.cursorRow][board.cursorCol] != 3) {
                                board.cellStates[board.cursorRow][board.cursorCol] = 2;
                            }
                        }
                    }

                    // Check for solution
                    if (this.autoCheck && board.emptyCells == 0) {
                        // Only digit keys reach this check, so a board finished by hint or reset
                        // is not detected here.
                        this.checkSolved();
                        if (this.solved) {
                            // The title assets are loaded before the game switches away through
                            // goToState17.
                            game.loadTitleAssets();
                            game.goToState17();
                        }
                    }
                }
                break;
        }
    }

    public final void paint(Graphics graphics) {
        // Nothing is drawn, not even the background, until update has loaded the images.
        if (!this.resourcesLoaded) {
            return;
        }

        graphics.setColor(16777215);
        graphics.fillRect(0, 0, GameConfig.screenWidth, GameConfig.screenHeight);
        // Places the bottom bar so that its lower edge meets the bottom of the screen.
        int barY = GameConfig.screenHeight - this.bottomBar.getHeight();

        if (this.topBar != null && this.bottomBar != null) {
            // Draw HUD
            graphics.drawImage(this.topBar, 0, 0, 0);
            // In MIDP Graphics, anchor 20 is TOP|LEFT, 24 is TOP|RIGHT and 17 is TOP|HCENTER.
            graphics.drawImage(this.bottomBar, 0, barY, 20);

            if (board.noteMode) {
                graphics.drawImage(this.icons[1], GameConfig.screenWidth - 3, 1, 24);
            } else {
                graphics.drawImage(this.icons[0], GameConfig.screenWidth - 3, 1, 24);
            }

            // The bottom icons and digits sit one pixel below the top edge of the bar.
            ++barY;
            graphics.drawImage(this.icons[2], 0, barY, 20);
            graphics.drawImage(this.icons[3], GameConfig.leftIconX, barY, 17);
            graphics.drawImage(this.icons[4], GameConfig.screenWidth - 2, barY, 24);

            // Draw puzzle number
            this.game.font.drawSmallNumber(board.getPuzzleNumber() / 100, 8, barY + 8, true, graphics);
            // The puzzle number is drawn as three digits, hundreds first; puzzle 257 appears as 2,
            // 5 and 7 at x 8, 13 and 18.
            this.game.font.drawSmallNumber(board.getPuzzleNumber() / 10 % 10, 13, barY + 8, true, graphics);
            this.game.font.drawSmallNumber(board.getPuzzleNumber() % 10, 18, barY + 8, true, graphics);

            // Draw remaining cells
            this.game.font.drawSmallNumber(board.emptyCells / 10, GameConfig.leftIconX - 5, barY + 8, true, graphics);
            // Two digits are enough for counts up to 81; 45 empty cells show as 4 and 5.
            this.game.font.drawSmallNumber(board.emptyCells % 10, GameConfig.leftIconX, barY + 8, true, graphics);

            // Draw time
            this.game.font.drawSmallNumber(board.elapsedSeconds / 60 / 100, GameConfig.screenWidth - 28, barY + 8, true, graphics);
            // Minutes use three digits and seconds two: 3725 seconds give 62 minutes, drawn as 0,
            // 6, 2, and 5 seconds, drawn as 0, 5.
            this.game.font.drawSmallNumber(board.elapsedSeconds / 60 / 10 % 10, GameConfig.screenWidth - 23, barY + 8, true, graphics);
            this.game.font.drawSmallNumber(board.elapsedSeconds / 60 % 10, GameConfig.screenWidth - 18, barY + 8, true, graphics);
            // -1 is drawn in the position where getStatsText puts the colon between minutes and
            // seconds.
            this.game.font.drawSmallNumber(-1, GameConfig.screenWidth - 13, barY + 8, true, graphics);
            this.game.font.drawSmallNumber(board.elapsedSeconds % 60 / 10, GameConfig.screenWidth - 10, barY + 8, true, graphics);
            this.game.font.drawSmallNumber(board.elapsedSeconds % 10, GameConfig.screenWidth - 5, barY + 8, true, graphics);
        }

        switch (this.state) {
            case 1:
                graphics.setColor(16777215);
                // Clearing only the grid area removes the previous frame's cursor and highlight.
                graphics.fillRect(GameConfig.gridX, GameConfig.gridY, GameConfig.gridWidth, GameConfig.gridHeight);
                graphics.setFont(this.font);

                // Highlight row/column
                if (this.highlightSelection && board.noteMode) {
                    // The cross highlight appears only in note mode, and the grid lines and digits
                    // drawn next go over it.
                    graphics.setColor(10526880);
                    graphics.fillRect(GameConfig.gridX, GameConfig.gridY + GameConfig.cellSize * board.cursorRow, GameConfig.gridWidth, GameConfig.cellSize);
                    graphics.fillRect(GameConfig.gridX + GameConfig.cellSize * board.cursorCol, GameConfig.gridY, GameConfig.cellSize, GameConfig.gridHeight);
                }

                // Draw grid
                for (int i = 0; i < 10; ++i) {
                    if (i % 3 == 0) {
                        graphics.setColor(0);
                    } else {
                        graphics.setColor(11184810);
                    }

                    graphics.drawLine(GameConfig.gridX, GameConfig.gridY + GameConfig.cellSize * i,
                                 GameConfig.gridX + GameConfig.gridWidth, GameConfig.gridY + GameConfig.cellSize * i);
                    graphics.drawLine(GameConfig.gridX + GameConfig.cellSize * i, GameConfig.gridY,
                                 GameConfig.gridX + GameConfig.cellSize * i, GameConfig.gridY + GameConfig.gridHeight);
                }

                // Draw cursor
                this.drawCursor(graphics);

                // List the notes of the selected cell along the left edge
                int noteLine = 0;
                // Notes are listed only for an empty cursor cell, in digit order; each listed note
                // moves the third argument on by numberSpacing + 2.
                if (board.cellStates[board.cursorRow][board.cursorCol] == 0) {
                    for (int n = 0; n < 9; ++n) {
                        if (board.candidates[board.cursorRow][board.cursorCol][n] != 0) {
                            this.game.font.drawNumber(board.candidates[board.cursorRow][board.cursorCol][n],
                                    3, (this.game.font.numberSpacing + 2) * noteLine++, 1, true, graphics);
                        }
                    }
                }

                // Draw cell contents
                for (int row = 0; row < 9; ++row) {
                    for (int col = 0; col < 9; ++col) {
                        // Given cells are drawn from solution in style 0, so values is never read
                        // for them.
                        if (board.cellStates[row][col] == 1) {
                            // Given digit
                            this.game.font.drawNumber(board.solution[row][col], 0,
                                GameConfig.gridX + GameConfig.valueOffsetX + GameConfig.cellSize * col,
                                GameConfig.gridY + GameConfig.valueOffsetY + GameConfig.cellSize * row, true, graphics);
                        } else if (board.cellStates[row][col] == 2) {
                            // An entered digit uses style 1 when it is right; when it is wrong it
                            // uses style 2 if showMistakes is on, and style 1 otherwise, so it
                            // looks like a correct entry.
                            if (board.values[row][col] == board.solution[row][col]) {
                                this.game.font.drawNumber(board.values[row][col], 1, GameConfig.gridX + GameConfig.valueOffsetX + GameConfig.cellSize * col, GameConfig.gridY + GameConfig.valueOffsetY + GameConfig.cellSize * row, true, graphics);
                            } else if (this.showMistakes) {
                                // values[row][col] is the user's wrong guess
                                this.game.font.drawNumber(board.values[row][col], 2, GameConfig.gridX + GameConfig.valueOffsetX + GameConfig.cellSize * col, GameConfig.gridY + GameConfig.valueOffsetY + GameConfig.cellSize * row, true, graphics);
                            } else {
                                this.game.font.drawNumber(board.values[row][col], 1, GameConfig.gridX + GameConfig.valueOffsetX + GameConfig.cellSize * col, GameConfig.gridY + GameConfig.valueOffsetY + GameConfig.cellSize * row, true, graphics);
                            }
                        } else {
                            if (this.showNotes) {
                                // Empty cell: draw up to six note marks in two rows
                                if (board.cellStates[row][col] == 0) {
                                    // Marks go three to a line, 5 pixels apart; the first line is
                                    // at y offset 2 and the second at 9.
                                    int markColumn = 0;
                                    int markOffsetY = 2;
                                    int markCount = 0;

                                    for (int n = 0; n < 9; ++n) {
                                        // The column resets after three drawn marks and moves to
                                        // the second line only once; with notes 1, 4, 5 and 8, the
                                        // 8 starts the second line at column 0.
                                        if (markColumn > 2) {
                                            markColumn = 0;
                                            markOffsetY = 9;
                                        }

                                        // markCount caps the marks at six, so a seventh or later
                                        // note is stored but not drawn.
                                        if (board.candidates[row][col][n] != 0 && ++markCount <= 6) {
                                            this.game.font.drawMark(board.candidates[row][col][n],
                                                GameConfig.gridX + 3 + GameConfig.cellSize * col + markColumn++ * 5,
                                                GameConfig.gridY + GameConfig.cellSize * row + markOffsetY, true, graphics);
                                        }
                                    }

                                    // Skips the hint branch; an empty cell with notes hidden falls
                                    // through and draws nothing, since its state is not 3.
                                    continue;
                                }
                            }

                            // Cell revealed by a hint
                            if (board.cellStates[row][col] == 3) {
                                // On the cursor cell the cursor colours are kept; other hinted
                                // cells get a solid fill inset by one pixel, so the grid lines
                                // stay visible.
                                if (board.cursorCol == col && board.cursorRow == row) {
                                    this.drawCursor(graphics);
                                } else {
                                    graphics.setColor(40960);
                                    graphics.fillRect(GameConfig.gridX + GameConfig.cellSize * col + 1, GameConfig.gridY + GameConfig.cellSize * row + 1, GameConfig.cellSize - 1, GameConfig.cellSize - 1);
                                }

                                // A hinted cell shows its solution digit, not values.
                                this.game.font.drawNumber(board.solution[row][col], 1, GameConfig.gridX + GameConfig.valueOffsetX + GameConfig.cellSize * col, GameConfig.gridY + GameConfig.valueOffsetY + GameConfig.cellSize * row, true, graphics);
                            }
                        }
                    }
                }

                if (this.popupShown) {
                    // The popup is still drawn on the frame where it expires and disappears from
                    // the next frame on.
                    if (board.currentMillis - this.popupStartTime > 1000L) {
                        this.popupShown = false;
                    }

                    // With a width of 70 and a border of 8 this gives 8, so the top and bottom
                    // edges get tiles 1 to 7 and the right edge sits at x offset 64.
                    int tilesX = this.popupWidth / this.popupBorder;
                    this.game.font.setFont(1);
                    // The height is the line count times the line height, plus one border on each
                    // side; 2 lines of 12 pixels give 40, so tilesY is 5.
                    this.popupHeight = GameConfig.popupLines[this.popupIndex].length * this.game.font.getLineHeight() + (this.popupBorder << 1);
                    int tilesY = this.popupHeight / this.popupBorder;
                    this.popupTop = (GameConfig.screenHeight - this.popupHeight) / 2;
                    graphics.setColor(255, 255, 255);
                    // The white fill starts one border in from the left and top and runs one
                    // border width past the tiled edges on the right and bottom.
                    graphics.fillRect(this.popupLeft + this.popupBorder, this.popupTop + this.popupBorder, this.popupWidth - this.popupBorder, this.popupHeight - this.popupBorder);

                    int tile;
                    for (tile = 1; tile < tilesX; ++tile) {
                        graphics.drawImage(this.popupImages[1], this.popupLeft + tile * this.popupBorder, this.popupTop, 20);
                        // Bottom tiles are placed half a border above the bottom edge of the
                        // popup.
                        graphics.drawImage(this.popupImages[5], this.popupLeft + tile * this.popupBorder, this.popupTop + this.popupHeight - this.popupBorder / 2, 20);
                    }

                    for (tile = 1; tile < tilesY; ++tile) {
                        graphics.drawImage(this.popupImages[3], this.popupLeft + tilesX * this.popupBorder, this.popupTop + tile * this.popupBorder, 20);
                        graphics.drawImage(this.popupImages[7], this.popupLeft, this.popupTop + tile * this.popupBorder, 20);
                    }

                    // The corners are drawn last, so they cover the ends of the edge tile runs.
                    graphics.drawImage(this.popupImages[0], this.popupLeft, this.popupTop, 20);
                    graphics.drawImage(this.popupImages[2], this.popupLeft + tilesX * this.popupBorder, this.popupTop, 20);
                    graphics.drawImage(this.popupImages[4], this.popupLeft + tilesX * this.popupBorder, this.popupTop + this.popupHeight - this.popupBorder / 2, 20);
                    graphics.drawImage(this.popupImages[6], this.popupLeft, this.popupTop + this.popupHeight - this.popupBorder / 2, 20);
                    // The text is centred vertically from its own line count, separately from
                    // popupTop.
                    this.game.drawCenteredLines(GameConfig.popupLines[this.popupIndex], 4, (GameConfig.screenHeight - GameConfig.popupLines[this.popupIndex].length * this.game.font.getLineHeight()) / 2, GameConfig.textWidth, GameConfig.textHeight, 1, graphics, 0, 0, 40);
                }
        }
    }

    // Fills every non-given, non-hinted cell with its solution digit
    public final void reset() {
        // Every cell that is not given or hinted becomes an entered digit equal to its solution,
        // so checkSolved would then succeed; solved itself is not set here.
        for (int row = 0; row < 9; ++row) {
            for (int col = 0; col < 9; ++col) {
                if (board.cellStates[row][col] != 1 && board.cellStates[row][col] != 3) {
                    board.cellStates[row][col] = 2;
                    board.values[row][col] = board.solution[row][col];
                }
            }
        }
        // No cell is left in state 0, so the counter is set to 0 directly instead of being
        // recounted.
        board.emptyCells = 0;
    }

    // Reveals a random empty cell
    public final void hint() {
        // Any exception thrown here is caught and ignored.
        try {
            // With no empty cells there is nothing to reveal.
            if (board.emptyCells < 1) {
                return;
            }
            // The array is sized from the counter, on the assumption that it matches the number of
            // state 0 cells.
            byte[][] emptyPositions = new byte[board.emptyCells][2];
            int count = 0;
            for (byte row = 0; row < 9; ++row) {
                for (byte col = 0; col < 9; ++col) {
                    if (board.cellStates[row][col] == 0) {
                        emptyPositions[count][0] = row;
                        emptyPositions[count][1] = col;
                        ++count;
                    }
                }
            }
            // The remainder of a negative int is negative, so abs keeps pick within 0..count-1;
            // with 5 empty cells and nextInt returning -13, pick is 3.
            int pick = count <= 0 ? 0 : Math.abs(board.random.nextInt() % count);
            // Only the state changes; values keeps its old content, and paint shows the solution
            // digit for state 3.
            board.cellStates[emptyPositions[pick][0]][emptyPositions[pick][1]] = 3;
            --board.emptyCells;
        } catch (Exception e) {
        }
    }

    // Sets each cell's notes to the digits not yet placed in its row, column and box
    public final void updateCandidates() {
        // Each cell's notes are rebuilt from scratch on every call.
        for (int row = 0; row < 9; ++row) {
            // Filled cells get notes too, although paint shows notes only for empty cells.
            for (int col = 0; col < 9; ++col) {
                for (int n = 0; n < 9; ++n) {
                    // Starts with all nine notes, then clears every digit that appears in a filled
                    // cell.
                    board.candidates[row][col][n] = (byte) (n + 1);
                }
                for (int k = 0; k < 9; ++k) {
                    // Any non-empty cell counts, and its solution digit is used, not values, so a
                    // wrong entered digit still removes the correct one. In the box test, for row
                    // 4, column 7 and k = 5 the cell is (3 + 1, 6 + 2), that is (4, 8); one pass
                    // of k covers the row, the column and the box together.
                    if (board.cellStates[row][k] != 0) {
                        board.candidates[row][col][board.solution[row][k] - 1] = 0;
                    }
                    if (board.cellStates[k][col] != 0) {
                        board.candidates[row][col][board.solution[k][col] - 1] = 0;
                    }
                    if (board.cellStates[row / 3 * 3 + k / 3][col / 3 * 3 + k % 3] != 0) {
                        board.candidates[row][col][board.solution[row / 3 * 3 + k / 3][col / 3 * 3 + k % 3] - 1] = 0;
                    }
                }
            }
        }
    }

    /**
     * Restores the single snapshot taken in onKey: cursor, note mode, cell state, value and notes.
     */
    public final void undo() {
        if (board.hasPendingEdit) {
            // Prints the current and previous value to standard output.
            System.out.println("data=" + board.values[board.cursorRow][board.cursorCol] + "    preData:" + board.previousValue);

            // The cursor is restored first because the player may have moved it since the edit,
            // and every step below reaches the edited cell through it.
            board.cursorRow = board.previousRow;
            board.cursorCol = board.previousCol;
            board.noteMode = board.previousNoteMode;

            // As in onKey, the count changes only when the cell's state flips between empty and
            // not empty. A hinted cell is not empty whatever its value.
            if (board.previousState != 0 && board.cellStates[board.cursorRow][board.cursorCol] == 0) {
                --board.emptyCells;
            }

            if (board.previousState == 0 && board.cellStates[board.cursorRow][board.cursorCol] != 0) {
                ++board.emptyCells;
            }

            // The state is written only after the count checks, which need the state the edit left
            // behind.
            board.cellStates[board.cursorRow][board.cursorCol] = board.previousState;

            // A delete clears both the value and the notes in either mode, so both are restored.
            board.values[board.cursorRow][board.cursorCol] = board.previousValue;
            for (int i = 0; i < 9; ++i) {
                board.candidates[board.cursorRow][board.cursorCol][i] = board.savedCandidates[i];
            }

            // Clearing the flag makes a second undo do nothing until another digit key is pressed.
            board.hasPendingEdit = false;
        }
    }

    /**
     * Returns to state 0 with pendingState 1, so the next update enters play, and the one after
     * that reloads the images and restarts the clock.
     */
    public final void releaseResources() {
        this.resourcesLoaded = false;
        this.state = 0;
        game.splashImage = null;
        game.titleImage = null;
        // Requests garbage collection after dropping the splash and title images.
        System.gc();
        this.pendingState = 1;
    }

    protected final void update() {
        switch (this.state) {
            case 0: // Init
                // This takes a whole tick, so images load no sooner than the second update after
                // releaseResources.
                this.state = this.pendingState;
                break;
            case 1: // MAIN_SCREEN
                if (!this.resourcesLoaded) {
                    // All loading happens in a single tick, which returns before the clock code
                    // below runs.
                    this.topBar = ResourceLoader.loadImage("top");
                    this.bottomBar = ResourceLoader.loadImage("bottom");
                    this.icons[0] = ResourceLoader.loadImage("entry");
                    this.icons[1] = ResourceLoader.loadImage("mark");
                    this.icons[2] = ResourceLoader.loadImage("puzzle");
                    this.icons[3] = ResourceLoader.loadImage("left");
                    this.icons[4] = ResourceLoader.loadImage("time");
                    if (this.needsRestore) {
                        // The board is replaced only when a new puzzle is requested; otherwise
                        // data set through setBoardData stays in place.
                        board.newPuzzle(this.game.nextPuzzleId);
                        this.needsRestore = false;
                    }

                    this.popupImages = new Image[8];
                    this.popupImages[0] = ResourceLoader.loadImage("popup_tl");
                    this.popupImages[1] = ResourceLoader.loadImage("popup_t");
                    this.popupImages[2] = ResourceLoader.loadImage("popup_tr");
                    this.popupImages[3] = ResourceLoader.loadImage("popup_r");
                    this.popupImages[4] = ResourceLoader.loadImage("popup_br");
                    this.popupImages[5] = ResourceLoader.loadImage("popup_b");
                    this.popupImages[6] = ResourceLoader.loadImage("popup_bl");
                    this.popupImages[7] = ResourceLoader.loadImage("popup_l");
                    // Restarting the clock after loading keeps the load time out of
                    // elapsedSeconds.
                    this.resetTimer();
                    this.resourcesLoaded = true;
                    return;
                }

                // Also the time base for popup expiry in paint. With baseSeconds 120 and 5500 ms
                // since startMillis, elapsedSeconds becomes 125.
                board.currentMillis = System.currentTimeMillis();
                // Update time
                board.elapsedSeconds = board.baseSeconds + (int) ((board.currentMillis - board.startMillis) / 1000L);
        }
    }

    /**
     * Folds the time so far into baseSeconds and restarts the wall clock, so elapsedSeconds
     * continues from its current value.
     */
    public final void resetTimer() {
        board.startMillis = System.currentTimeMillis();
        board.baseSeconds = board.elapsedSeconds;
    }

    /**
     * The byte layout is set by Board.toBytes, and setBoardData passes the same bytes back to
     * Board.load.
     */
    public final byte[] getBoardData() {
        return board.toBytes();
    }

    public final void setBoardData(byte[] saveData) {
        // No clock field is set here; update rebuilds elapsedSeconds from baseSeconds and
        // startMillis on each tick.
        board.load(saveData);
    }

    /**
     * The difficulty is the label at puzzle number / 100, so puzzles 200 to 299 use
     * menuLabels[2][2]; the time uses the same digits as the HUD, so 3725 seconds gives 062:05.
     */
    public final String getStatsText() {
        return "*Puzzle Completed!\n\nGame Statistics:\n---------------------\nPuzzle Number:\n" + board.getPuzzleNumber() +
                "\n\nDifficulty:\n" + GameConfig.menuLabels[2][board.getPuzzleNumber() / 100] +
                "\n\nTime used:\n" + (board.elapsedSeconds / 60 / 100) + (board.elapsedSeconds / 60 / 10 % 10) +
                (board.elapsedSeconds / 60 % 10) + ":" + (board.elapsedSeconds % 60 / 10) + (board.elapsedSeconds % 60 % 10) +
                "\n---------------------\n";
    }

    /**
     * Writes four booleans in a fixed order that loadSettings reads back; showNotes is not stored.
     */
    public final void saveSettings() {
        DataOutputStream output = null;

        try {
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            output = new DataOutputStream(bytes);
            // The music setting is a static field on MusicPlayer, not a field of this screen.
            output.writeBoolean(MusicPlayer.enabled);
            output.writeBoolean(this.showMistakes);
            output.writeBoolean(this.highlightSelection);
            output.writeBoolean(this.autoCheck);
            byte[] data = bytes.toByteArray();
            // Any failure is swallowed, so a failed save leaves no sign.
            ResourceLoader.saveRecord(GameConfig.settingsName, data);
        } catch (Exception e) {
        } finally {
            try {
                output.close();
            } catch (IOException e) {
            }
        }
    }

    /**
     * Reads the fields in the same order they were saved; if the record is missing or short, any
     * field not yet read keeps its current value.
     */
    public final void loadSettings() {
        DataInputStream input = null;

        try {
            input = new DataInputStream(new ByteArrayInputStream(this.game.resources.loadRecord(GameConfig.settingsName, 0)));
            MusicPlayer.enabled = input.readBoolean();
            this.showMistakes = input.readBoolean();
            this.highlightSelection = input.readBoolean();
            this.autoCheck = input.readBoolean();
        } catch (Exception e) {
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
            } catch (IOException e) {
            }
        }
    }
}
