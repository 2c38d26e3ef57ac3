import javax.microedition.lcdui.Font;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class TextItem extends UiComponent {
    public String text;
    public String[] lines;

    public int backgroundColor2;

    /** the font used in this TextItem */
    public Font font2;

    public int textHeight; // the height of the text
    public int textWidth; // the max width of the text

    private int lineSpacing = 5; // the number of pixels from the bottom of one
    // line to the start of the next

    private int firstLine; // the index of the first line to draw
    private int lastLine; // the index of the last line drawn

    private Image image;
    private int imageGap;
    public ScrollBar callback;

    public int alignment = 0; // 0 = left aligned, 1 = centered

    public TextItem(String text) {
        this.text = text;
        this.backgroundColor2 = 0x00ffffff;
    }

    public String getText() {
        return text;
    }

    public void setText(String label) {
        this.text = label;
        this.laidOut = false;
    }

    public void paintAt(int left, int top, int width, Graphics g) {
        paintItem(left, top, width, g);
    }

    public boolean paintItem(int left, int top, int width, Graphics g) {
        if (this.text == null)
            return false;

        // Layout runs lazily on the first paint and again after setText or setImage clear laidOut.
        if (!this.laidOut) {
            layout(width);
            laidOut = true;
        }

        int oldPrimaryColor = g.getColor();
        Font oldFont = g.getFont();
        // The lines are drawn in font2, the font they were wrapped and measured with.
        g.setFont(font2);
        int lineHeight = font2.getHeight() + lineSpacing;

        if (selected) {
            g.setColor(backgroundColor);
            g.drawRoundRect(left, top, width - 1, this.prefHeight, 5, 5);
            g.setColor(this.foregroundColor);
        }

        // draw each line of this text
        for (int i = firstLine; i < lines.length; i++) {
            String line = lines[i];
            // Each line's y is taken from top, which grows by lineHeight after each line.
            int y = top + 3;
            int x = left;
            int anchor = Graphics.TOP | Graphics.LEFT;

            if (selected == true) {
                g.setColor(backgroundColor);
                // draw the image (if any)
                if (alignment == 1) {
                    // The image is drawn only beside the first line, but every line is indented by
                    // imageGap.
                    if (image != null && i == firstLine)
                        g.drawImage(image, x
                                + (this.prefWidth - this.textWidth) / 2 + 0, y,
                                anchor);

                    // draw the text
                    g.setColor(foregroundColor);
                    g
                            .drawString(line, x
                                    + (this.prefWidth - this.textWidth) / 2 + imageGap
                                    + 0, y, anchor);
                } else if (alignment == 0) {
                    // draw the image (if any)
                    if (image != null && i == firstLine)
                        g.drawImage(image, x, y, anchor);

                    // draw the text
                    g.setColor(foregroundColor);
                    g.drawString(line, x + imageGap, y, anchor);
                }
            } else {
                // An alignment other than 0 or 1 draws nothing, yet top still advances.
                if (alignment == 0) {
                    // draw the image (if any)
                    if (image != null && i == firstLine)
                        g.drawImage(image, x, y, anchor);

                    // draw the text
                    g.setColor(foregroundColor);
                    g.drawString(line, x + imageGap, y, anchor);
                } else if (alignment == 1) {
                    if (image != null && i == firstLine)
                        g.drawImage(image, x
                                + (this.prefWidth - this.textWidth) / 2, y,
                                anchor);

                    // draw the text
                    g.setColor(foregroundColor);
                    g.drawString(line, x
                            + (this.prefWidth - this.textWidth) / 2 + imageGap,
                            y, anchor);
                }
            }

            top += lineHeight;
            lastLine = i; // the last line drawn so far
        }
        // Restores the caller's colour and font so drawing after this item is not affected.
        g.setColor(oldPrimaryColor);
        g.setFont(oldFont);

        if (callback != null) {
        }
        return false;
    }

    public void layout(int width) {
        if (this.image != null) {
            try {
                // The gap is the image width plus 2 pixels; a 16-pixel image moves the text 18
                // pixels right and narrows the wrap width by the same amount.
                imageGap = this.image.getWidth() + 2;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (this.text != null && this.font2 == null)
            this.font2 = ScreenCanvas.font;

        // With no text, lines is not rebuilt; paintItem returns before using it.
        if (this.text == null) {
            this.textHeight = 0;
            this.textWidth = 0;
            return;
        }

        // wrap this text
        String[] wrappedText = wrap(this.text, font2, width
                - imageGap);

        int fontHeight = font2.getHeight();
        // Each line takes font height plus spacing, minus one spacing because none follows the
        // last line; 3 lines of a 12-pixel font with spacing 5 give 3 * 17 - 5 = 46.
        this.textHeight = wrappedText.length
                * (fontHeight + this.lineSpacing) - this.lineSpacing;

        int height = this.topGap + this.bottomGap + this.topSpace
                + this.bottomSpace;
        this.prefHeight = this.textHeight + height;

        // find the widest wrapped line
        int newWidth = 0;
        for (int i = 0; i < wrappedText.length; i++) {
            String textLine = wrappedText[i];
            int lineWidth = font2.stringWidth(textLine);
            if (lineWidth > newWidth)
                newWidth = lineWidth;
        }
        // textWidth includes the image gap, so centring places image and text together as one
        // block.
        this.textWidth = newWidth + imageGap;

        int configWidth = this.extraOffset + this.rowGap + this.padding
                + this.extraSpace;
        // The preferred width is the full layout width, not the measured text width.
        this.prefWidth = width;
        this.lines = wrappedText;
        this.laidOut = true;
    }

    public static String[] wrap(String text, Font font, int width) {
        // With no usable width the text is returned as a single unwrapped line.
        if (width <= 0) {
            return new String[] { text };
        }

        /* see if the given text contains any newline characters */
        boolean hasNewLine = text.indexOf('\n') != -1 ? true : false;

        int textWidth = font.stringWidth(text);
        // Text that fits and has no newline needs no splitting.
        if (textWidth <= width && hasNewLine == false) {
            return new String[] { text };
        }

        CommandList lines = new CommandList();
        if (hasNewLine == false) {
            /* there no new lines, just use normal wrapping algorithm */
            wrapLine(text, font, textWidth, width, lines, true);
        } else {
            /* wrap each line individually */
            char[] chars = text.toCharArray();
            int start = 0;
            char ch = ' ';
            /*
             * now wrap each line but add the new lines to the total as well
             */
            for (int i = 0; i < chars.length; i++) {
                ch = chars[i];
                // The last character also ends a segment, so text with no closing newline still
                // has its tail wrapped.
                if (ch == '\n' || (i == chars.length - 1)) {
                    String line = null;
                    if (i == chars.length - 1)
                        line = new String(chars, start, (i + 1) - start);
                    else
                        line = new String(chars, start, i - start);
                    int lineLength = font.stringWidth(line);
                    if (lineLength <= width)
                        lines.add(line);
                    else
                        wrapLine(line, font, lineLength, width, lines, true);
                    start = i + 1;
                }
            }

            // A text ending in a newline gets an extra empty line.
            if (ch == '\n') {
                lines.add("");
            }
        }

        return (String[]) lines.toArray(new String[lines.size()]);
    }

    /**
     * Wrap a line of text.
     * 
     * @param line
     *            the text line to be wrapped
     * @param font
     *            the Font object that defines the font used to render the text
     * @param textWidth
     *            the number of pixels wide when rendered using the provided
     *            font.
     * @param width
     *            the number of pixels that can fit on each line.
     * @param lines
     *            the list to add each line to.
     * @param wordWrap
     *            if true, the text is wrapped at word boundaries (spaces),
     *            otherwise it is broken at the nearest preceding space or
     *            bracket.
     */
    public static void wrapLine(String line, Font font, int textWidth,
            int width, CommandList lines, boolean wordWrap) {
        char[] chars = line.toCharArray();
        int start = 0;
        int lastSpace = -1;
        int lastSpaceWidth = 0;
        int lineWidth = 0;
        int copy_width = 0;

        for (int i = 0; i < chars.length; i++) {
            char ch = chars[i];
            lineWidth += font.charWidth(ch);

            if (ch == '\n') {
                lines.add(new String(chars, start, i - start));
                lastSpace = -1;
                start = i + 1;
                lineWidth = 0;
                i = start;
            } else {
                // A break is taken once the running width reaches the limit, not only when it goes
                // past it; i > 0 keeps at least one character on a line.
                if (lineWidth >= width && i > 0) {
                    // ok, we hit the end of the line at a non-space character
                    // (the current one), wrap.
                    if (wordWrap) {
                        // No space or tab since the line started, so the word is cut at the
                        // current position instead of at a word boundary.
                        if (lastSpace == -1) {
                            // the word is more than fits, so we chop it.
                            i--;
                            lines.add(new String(chars, start, i - start));
                            start = i;
                            lineWidth = 0;
                        } else {
                            // wrap just before the last space.
                            lineWidth -= lastSpaceWidth;
                            lines.add(new String(chars, start, lastSpace
                                    - start));
                            start = lastSpace + 1;
                            lastSpace = -1;
                        }

                    } else {
                        // search back for a space or bracket to break at
                        if (lastSpace == -1) {
                            i--;
                            int prevI = i;
                            boolean foundEnd = false;
                            while (foundEnd == false) {
                                // The search stops at index 1; with no break point found, the line
                                // is cut where the limit was hit.
                                if (i > 1) {
                                    // Searching back, a space or bracket starts the next line,
                                    // because start is set to i, not i + 1.
                                    if (chars[i] == ' ' || chars[i] == '('
                                            || chars[i] == ')') { // break at
                                        // a space
                                        // or at
                                        // brackets
                                        lines.add(new String(chars, start, i
                                                - start));
                                        start = i;
                                        lineWidth = 0;
                                        foundEnd = true;
                                        break;
                                    } else {
                                        i--;
                                    }
                                } else {
                                    // no break point found, chop at the
                                    // original position
                                    lines.add(new String(chars, start, prevI
                                            - start));
                                    start = prevI;
                                    lineWidth = 0;
                                    i = prevI;
                                    foundEnd = true;
                                    break;
                                }
                            }
                        } else {
                            // wrap just before the last space.
                            lineWidth -= lastSpaceWidth;
                            lines.add(new String(chars, start, lastSpace
                                    - start));
                            start = lastSpace + 1;
                            lastSpace = -1;
                        }
                    }

                } else if (ch == ' ' || ch == '\t') {
                    lastSpace = i;
                    // Remember the running width up to and including this space, to carry the rest
                    // of the line over after a wrap there.
                    lastSpaceWidth = lineWidth;
                }
            }

        }

        // now add the last line.
        lines.add(new String(chars, start, chars.length - start));
    }

    public void setImage(Image image) {
        this.image = image;
        this.laidOut = false;
        // imageGap depends on the image, so layout must be redone.
        update();
    }

}
