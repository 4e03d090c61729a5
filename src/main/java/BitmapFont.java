/*
 * Draws text and digits from horizontal or vertical strip images by clipping the Graphics to one
 * cell and shifting the strip so that cell lands at the target position. Text uses two strip
 * fonts, large and small, each paired with a glyph offset table and a glyph width table. setFont
 * selects the active pair and caches the line height, and drawString, stringWidth and wrapText all
 * read that current state. wrapText calls setFont itself, so the chosen font stays active for
 * later drawing. Each draw method saves the caller's clip and restores it afterwards.
 */
import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public final class BitmapFont {
    private final ResourceLoader loader;
    private Image fontImage;
    private Image[] fontImages;
    private int lineHeight;
    /**
     * Four copies of the same digit strip, one for each tint row below; drawNumber picks one by
     * imageIndex.
     */
    private Image[] numberImages = new Image[4];
    private Image smallNumberImage;
    private Image markImage;
    private int smallNumberWidth = 5;
    private int smallNumberHeight = 7;
    public int numberSpacing = 6;
    private int numberHeight = 7;

    /**
     * One tint row per numberImages entry, passed to TintedImageBuilder in the same order.
     */
    private byte[][] numberTints = new byte[][] {
        {0, 0, -128, 0},
        {0, 16, 16, 16},
        {0, -16, 80, 80},
        {0, -1, -1, -1},
    };

    // Glyph tables are indexed by (character - 32)
    private int[][] glyphWidths;
    private int[][] glyphOffsets;
    private int[] currentWidths;
    private int[] currentOffsets;

    /**
     * For the small font, glyph i starts at this x offset in the strip image and is as wide as
     * entry i of the width table.
     */
    private int[] smallGlyphOffsets = new int[] { 0, 3, 6, 11, 18, 24, 31, 38, 41, 45, 49, 56, 61, 64, 68, 71, 75, 82, 87, 94, 100, 106, 113, 120, 126, 134, 141, 144, 147, 152, 157, 162, 168, 177, 185, 192, 198, 205, 211, 218, 225, 232, 237, 243, 249, 255, 264, 271, 279, 286, 293, 300, 306, 313, 320, 328, 339, 346, 353, 361, 365, 369, 373, 378, 385, 389, 396, 402, 408, 414, 420, 424, 430, 436, 439, 444, 450, 453, 462, 468, 474, 480, 486, 492, 498, 504, 511, 519, 529, 535, 542, 549, 558};
    private int[] smallGlyphWidths = new int[] { 3, 3, 5, 7, 6, 7, 7, 3, 4, 4, 7, 5, 3, 4, 3, 4, 7, 5, 7, 6, 6, 7, 7, 6, 8, 7, 3, 3, 5, 5, 5, 6, 9, 8, 7, 6, 7, 6, 7, 7, 7, 5, 6, 6, 6, 9, 7, 8, 7, 7, 7, 6, 7, 7, 8, 11, 7, 7, 8, 4, 4, 4, 5, 7, 4, 7, 6, 6, 6, 6, 4, 6, 6, 3, 5, 6, 3, 9, 6, 6, 6, 6, 6, 6, 6, 7, 8, 10, 6, 7, 7, 9, 11 };

    private int[] largeGlyphOffsets = new int[] { 0, 5, 11, 20, 30, 39, 52, 66, 73, 80, 86, 94, 104, 111, 120, 125, 135, 145, 153, 164, 174, 185, 195, 205, 216, 227, 238, 243, 247, 255, 266, 274, 282, 291, 305, 318, 332, 346, 361, 373, 387, 399, 408, 419, 430, 441, 456, 470, 485, 498, 510, 523, 535, 548, 560, 573, 590, 602, 612, 626, 632, 640, 646, 655, 666, 672, 682, 691, 701, 711, 721, 727, 737, 745, 750, 757, 767, 771, 785, 795, 805, 814, 823, 832, 841, 849, 858, 866, 880, 889, 898, 909, 918 };
    private int[] largeGlyphWidths = new int[] { 5, 6, 9, 10, 9, 13, 14, 7, 7, 6, 8, 10, 7, 9, 5, 10, 10, 8, 11, 10, 11, 10, 10, 11, 11, 11, 5, 4, 8, 11, 8, 8, 9, 14, 13, 14, 14, 15, 12, 14, 12, 9, 11, 11, 11, 15, 14, 15, 13, 12, 13, 12, 13, 12, 13, 17, 12, 10, 14, 6, 8, 6, 9, 11, 6, 10, 9, 10, 10, 10, 6, 10, 8, 5, 7, 10, 4, 14, 10, 10, 9, 9, 9, 9, 8, 9, 8, 14, 9, 9, 11, 9, 9 };

    /**
     * Starts at -1 so that the constructor's setFont(0) is not skipped by the same-index check,
     * which is what first sets lineHeight.
     */
    private int fontIndex;

    public BitmapFont(ResourceLoader resourceLoader) {
        this.loader = resourceLoader;
        this.fontImages = new Image[2];
        this.fontImages[0] = ResourceLoader.loadImage("asianlargefont");
        this.fontImages[1] = ResourceLoader.loadImage("asiansmallfont");
        this.fontImage = this.fontImages[0];
        this.glyphOffsets = new int[2][];
        this.glyphWidths = new int[2][];
        this.glyphWidths[0] = this.largeGlyphWidths;
        this.glyphWidths[1] = this.smallGlyphWidths;
        this.glyphOffsets[0] = this.largeGlyphOffsets;
        this.glyphOffsets[1] = this.smallGlyphOffsets;
        this.currentWidths = this.glyphWidths[0];
        this.currentOffsets = this.glyphOffsets[0];

        for (int j = 0; j < this.numberImages.length; ++j) {
            this.numberImages[j] = new TintedImageBuilder("/normalnumber.png", this.numberTints[j], 1).build();
        }

        this.smallNumberImage = ResourceLoader.loadImage("smallnumber");
        this.markImage = ResourceLoader.loadImage("marknumber");
        this.fontIndex = -1;
        this.setFont(0);
    }

    /**
     * Cells in the small-number strip are smallNumberWidth pixels apart, so digit 3 draws the
     * strip at x - 15 and columns 15 to 19 show through the clip.
     */
    public final void drawSmallNumber(int digit, int x, int y, boolean clipped, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        // -1 selects the cell at index 10 and shows only its first 3 columns.
        if (digit == -1) {
            g.setClip(x, y, this.smallNumberWidth - 2, this.smallNumberHeight);
            g.drawImage(this.smallNumberImage, x - 10 * 5, y, 20);
        } else {
            g.setClip(x, y, this.smallNumberWidth, this.smallNumberHeight);
            g.drawImage(this.smallNumberImage, x - this.smallNumberWidth * digit, y, 20);
        }

        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void drawMark(int digit, int x, int y, boolean clipped, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(x, y, 3, 7);
        // Mark cells are 3 pixels wide, so cell 2 draws the image at x - 6.
        g.drawImage(this.markImage, x - digit * 3, y, 20);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * The digit strip is vertical: digit 4 draws the image at y - 28, so rows 28 to 34 fall inside
     * the 7-pixel clip.
     */
    public final void drawNumber(int digit, int imageIndex, int x, int y, boolean clipped, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();
        g.setClip(x, y, this.numberSpacing, this.numberHeight);
        g.drawImage(this.numberImages[imageIndex], x, y - this.numberHeight * digit, 20);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    public final void setFont(int fontIndex) {
        // Skipping an unchanged index avoids re-reading the image height on every wrapText call.
        if (this.fontIndex == fontIndex) {
            return;
        }

        this.fontIndex = fontIndex;
        this.fontImage = this.fontImages[this.fontIndex];
        this.lineHeight = this.fontImage.getHeight();
        this.currentWidths = this.glyphWidths[this.fontIndex];
        this.currentOffsets = this.glyphOffsets[this.fontIndex];
    }

    /**
     * Glyphs are laid out left to right from xPos, each advancing x by its table width, and each
     * drawn by clipping to its own cell; characters below 32 or past the table's end index out of
     * range.
     */
    public final void drawString(String text, int xPos, int yPos, boolean clipped, Graphics g) {
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        int length = text.length();
        int x = xPos;
        for (int i = 0; i < length; i++) {
           // For example, '!' (33) gives index 1, which in the large font has offset 5 and width
           // 6.
           int glyph = text.charAt(i) - 32;
           int offset = this.currentOffsets[glyph];
           int width = this.currentWidths[glyph];
           // When clipping, only glyphs lying fully inside the current clip are drawn
           if (!clipped || clipped && x >= clipX && x + width <= clipX + clipWidth && yPos >= clipY && yPos + this.lineHeight <= clipY + clipHeight) {
              g.setClip(x, yPos, width, this.lineHeight);
              g.drawImage(this.fontImage, x - offset, yPos, 20);
           }

           // x advances even for skipped glyphs, so later glyphs keep their positions.
           x += width;
        }

        // Each glyph sets its own clip, so the caller's clip is put back in both modes.
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /**
     * Sums current-font widths with the same indexing as drawString, so the result matches the
     * advance drawString would make.
     */
    public final int stringWidth(String text) {
        int width = 0;
        int length = text.length();

        for (int i = 0; i < length; i++) {
           width += this.currentWidths[text.charAt(i) - 32];
        }

        return width;
    }

    public final int getLineHeight() {
        return this.lineHeight;
    }

    /**
     * Returns the lines trimmed, or null when no line was produced, as for an empty string.
     */
    public final String[] wrapText(String text, int maxWidth, int fontIndex) {
        this.setFont(fontIndex);
        Vector lines = new Vector();
        StringBuffer buffer = new StringBuffer();
        // Holds an absolute index into text, not into buffer; 0 doubles as no space seen, so a
        // space at text index 0 is never used as a break.
        int lastSpaceIndex = 0;
        int index = 0;
        int lineWidth = 0;
        int endIndex = 0;

        while(index < text.length()) {
            // The width check happens before the next character is read, so at this point the
            // buffer already holds the character that pushed the width to maxWidth or beyond.
            if (lineWidth >= maxWidth) {
                // Break at the last space if there is one, otherwise before the overflowing character
                if (lastSpaceIndex > 0) {
                    // The buffer starts at text index (index - buffer.length()), so this gives the
                    // space's position within the buffer; with "ab cd" buffered, index 5 and the
                    // space at 2, endIndex is 2, the line is "ab" and reading resumes at 3.
                    endIndex = buffer.length() - index + lastSpaceIndex;
                    lines.addElement(buffer.toString().substring(0, endIndex).trim());
                    index = lastSpaceIndex + 1;
                } else {
                    // Stepping back one character and dropping it from the line makes that
                    // character start the next line.
                    --index;
                    endIndex = buffer.length() - 1;
                    lines.addElement(buffer.toString().substring(0, endIndex).trim());
                }

                buffer.delete(0, buffer.length());
                lastSpaceIndex = 0;
                lineWidth = 0;
            } else {
                char ch;
                // A newline ends the line without being added to it, even when the width limit has
                // not been reached.
                if ((ch = text.charAt(index)) == '\n') {
                    lines.addElement(buffer.toString().trim());
                    buffer.delete(0, buffer.length());
                    lastSpaceIndex = 0;
                    lineWidth = 0;
                } else {
                    buffer.append(ch);
                    lineWidth += this.currentWidths[ch - 32];
                    if (ch == ' ') {
                        lastSpaceIndex = index;
                    }
                }

                ++index;
            }
        }

        // Adds the remaining text that never reached maxWidth.
        if (buffer.length() > 0) {
            lines.addElement(buffer.toString().trim());
        }

        String[] result = null;
        if (lines.size() > 0) {
            result = new String[lines.size()];
            lines.copyInto(result);
        }

        return result;
    }
}
