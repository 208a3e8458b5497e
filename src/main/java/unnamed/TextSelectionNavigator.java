/*
 * Moves a text cursor or selection through a field value, using the text layout for lines and
 * paragraph direction and an offset map between transformed and original offsets. cursorPosition
 * packs a range with its start in the high 32 bits and its end in the low 32 bits. It starts as
 * the value's selection and is changed by setSelection and extendSelection. The shared CachedX
 * holder keeps a horizontal position across vertical moves: moveCursorByLines fills it, and the
 * horizontal, word and line moves clear it. The line and step helpers return null when there is no
 * layout.
 */
package unnamed;

import java.util.List;

public final class TextSelectionNavigator {

    public final AnnotatedText text;
    public final long selection;
    public final TextLayoutResult layout;
    public final OffsetMap offsetMapping;

    public final CachedX cachedX;
    public long cursorPosition;
    public final AnnotatedText originalText;
    public final FieldValue initialSelection;
    public final LayoutResult layoutResult;

    /**
     * layout may be null; every layout-based helper then yields null or falls back.
     */
    public TextSelectionNavigator(FieldValue value, OffsetMap mapping, LayoutResult layout,
                                  CachedX cache) {
        this.text = value.text;
        this.selection = value.selection;
        this.layout = layout != null ? layout.layout : null;
        this.offsetMapping = mapping;
        this.cachedX = cache;
        this.cursorPosition = this.selection;
        this.originalText = this.text;
        this.initialSelection = value;
        this.layoutResult = layout;
    }


    /**
     * A collapsed cursor asks the block for a single handle and returns null if the block gives
     * none. A real selection instead yields an empty TextSpan plus a SelectionSpan collapsed at
     * the selection's larger end.
     */
    public List getSelectionPath(SuspendFunction1 block) {
        List list;
        if (TextRangeUtils.isCollapsed(this.cursorPosition)) {
            SelectionHandle handle = (SelectionHandle) block.invoke(this);
            list = handle != null ? Collections2.listOf(handle) : null;
        } else {

            list = Collections2.listOf(new SelectionHandle[]{new TextSpan("", 0), new
                    SelectionSpan(TextRangeUtils.maxOffset(this.cursorPosition),
                    TextRangeUtils.maxOffset(this.cursorPosition))});
        }
        return list;

    }


    /**
     * The smaller end is mapped to original text to find its line, and that line's offsetAt(line,
     * true) is mapped back to transformed offsets.
     */
    public java.lang.Integer getStartOffset() {
        Integer offset = null;
        if (this.layout != null) {
            LineIndex lines = this.layout.lines;
            int transformedOffset = TextRangeUtils.minOffset(cursorPosition);
            int lineIndex = lines.lineOf(this.offsetMapping
                    .toOriginal(transformedOffset));
            int lineOffset = lines.offsetAt(lineIndex, true);
            offset = this.offsetMapping.toTransformed(lineOffset);
        }
        return offset;
    }

    /**
     * The larger end's line is found in original text, and the line's end offset is returned in
     * transformed offsets.
     */
    public java.lang.Integer getEndOffset() {
        Integer offset = null;
        if (this.layout != null) {
            int transformedOffset = TextRangeUtils.maxOffset(cursorPosition);
            offset = this.offsetMapping
                    .toTransformed(this.layout.getLineEndOffset(
                            this.layout.lines.lineOf(this.offsetMapping
                                    .toOriginal(transformedOffset))));
        }
        return offset;
    }

    public java.lang.Integer getForwardOffset() {
        Integer offset = null;
        if (this.layout != null) {
            int index = getCursorIndex();
            // steps forward until a line range ends after the cursor
            while (true) {
                // Each index is clamped to the last character, so a cursor sitting at the text's
                // end still queries the final line. Reaching the text length returns that length
                // unmapped.
                if (index < this.text.value.length()) {
                    int clampedIndex = (index <= (this.originalText.value.length() -
                            1)) ? index : (this.originalText.value.length() - 1);
                    long range = layout.getLineRangePacked(clampedIndex);
                    int end = (int) (range & 0xffffffffL);
                    if (end > index) {
                        offset = this.offsetMapping.toTransformed(end);
                        break;
                    } else {
                        index++;
                    }
                } else {
                    offset = this.text.value.length();
                    break;
                }
            }

        }
        return offset;
    }

    public java.lang.Integer getBackwardOffset() {
        Integer offset = null;
        if (this.layout != null) {
            int cursor = getCursorIndex();
            // steps back until a line range starts before the cursor
            while (true) {
                // Walking back to 0 returns 0 unmapped; otherwise the first line start found below
                // the cursor is mapped to transformed offsets.
                if (cursor > 0) {
                    int index = (cursor <= (this.originalText.value.length() -
                            1)) ? cursor : (this.originalText.value.length() - 1);
                    long range = layout.getLineRangePacked(index);
                    int start = (int) (range >> 32);
                    if (start < cursor) {
                        offset = this.offsetMapping.toTransformed(start);
                        break;
                    } else {
                        cursor--;
                    }
                } else {
                    offset = 0;
                    break;
                }
            }

        }
        return offset;
    }

    public boolean isLtr() {
        // Without a layout the comparison is null != Rtl, so the text counts as left-to-right.
        return (this.layout != null ?
                this.layout.getParagraphDirection(getCursorIndex()) : null) !=
                ResolvedDirection.Rtl;
    }


    public int moveCursorByLines(TextLayoutResult layout, int lines) {
        int index = getCursorIndex();

        // The x is captured only on the first vertical move after a reset, so repeated line moves
        // keep aiming at the same column. This method returns an offset without changing
        // cursorPosition.
        if (this.cachedX.x == null) {
            this.cachedX.x = layout.getCursorRect(index).x;
        }
        LineIndex layoutLines = layout.lines;
        int currentLine = layoutLines.lineOf(index);
        int targetLine = currentLine + lines;
        // A target before the first line gives 0, and a target past the last line gives the text
        // length.
        if (targetLine < 0) {
            return 0;
        }
        if (targetLine >= layoutLines.count) {
            return this.originalText.value.length();
        }

        // The probe lies just below the target line's top, inside that line.
        float y = layoutLines.lineTop(targetLine) + 1.0f;
        Number x = this.cachedX.x;

        float xPos = x.floatValue();
        // When the cached x lies beyond the target line's right edge (left-to-right text) or left
        // edge (right-to-left text), offsetAt(targetLine, true) is used instead of a hit test at
        // (x, y).
        return ((isLtr() && xPos >= layout.getCursorRight(targetLine)) || (!isLtr() &&
                xPos <= layout.getCursorLeft(targetLine))) ?
                layoutLines.offsetAt(targetLine, true) : this.offsetMapping.toTransformed(
                layoutLines.findOffset(((long) Float.floatToRawIntBits(x.floatValue())) << 32 |
                        (Float.floatToRawIntBits(y) & 4294967295L)));
    }

    public int findOffsetByPages(LayoutResult layoutResult, int pageCount) {
        LayoutCoordinates coordinates = layoutResult.coordinates;
        TextLayoutResult textLayoutResult = layoutResult.layout;

        Rect visibleBounds;
        // With no coordinates, no parent or no bounds, the empty rect is used, giving a height of
        // zero and so no vertical move.
        if (coordinates != null) {
            LayoutCoordinates parentCoordinates = layoutResult.parentCoordinates;

            if (parentCoordinates != null) {
                visibleBounds = parentCoordinates.localPositionOf(coordinates, true);
            } else {
                visibleBounds = null;
            }
            if (visibleBounds == null) {
                visibleBounds = Rect.EMPTY;
            }
        } else {

            visibleBounds = Rect.EMPTY;
        }
        // The start point is the end of the initial selection, not the current cursorPosition.
        long range = this.initialSelection.selection;
        OffsetMap offsetMapping = this.offsetMapping;

        Rect originalRect = textLayoutResult
                .getCursorRect(offsetMapping.toOriginal((int) (range &
                        0xffffffffL)));
        float x = originalRect.x;
        // moves by the bounds' height for each requested page
        float y = Float.intBitsToFloat((int) (visibleBounds.getSize() & 0xffffffffL)) * pageCount + originalRect.y;

        return offsetMapping
                .toTransformed(textLayoutResult.lines.findOffset(((long) Float
                        .floatToRawIntBits(x)) << 32 | (Float.floatToRawIntBits(y) & 4294967295L)));
    }


    public void moveLeft() {
        this.cachedX.x = null;
        AnnotatedText originalText = this.originalText;
        if (originalText.value.length() > 0) {
            // Left is the next character in right-to-left text and the previous one in
            // left-to-right text.
            if (!isLtr()) {
                moveRight();
            } else {
                // A result of -1 from findPrevBreak leaves the cursor where it is.
                this.cachedX.x = null;
                if (this.originalText.value.length() > 0) {
                    long range = cursorPosition;

                    int index = TextNavigation.findPrevBreak(originalText.value, (int) (range & 0xffffffffL));
                    if (index != -1) {
                        setSelection(index, index);
                    }
                }
            }
        }
    }

    public void moveToNextWord() {
        this.cachedX.x = null;
        AnnotatedText text = this.originalText;
        String value = text.value;
        if (value.length() > 0) {
            int end = WordBreaks.nextWordEnd(value, TextRangeUtils
                    .minOffset(cursorPosition));
            // When the search returns the cursor itself and the text has not ended, it is repeated
            // one character later so the cursor still advances.
            if (end == TextRangeUtils.minOffset(cursorPosition) && end !=
                    value.length()) {
                int i = TextRangeUtils.minOffset(cursorPosition) + 1;
                end = WordBreaks.nextWordEnd(value, i);
            }
            setSelection(end, end);
        }
    }

    public void moveRight() {
        this.cachedX.x = null;
        AnnotatedText originalText = this.originalText;
        if (originalText.value.length() > 0) {
            long range = cursorPosition;
            int index = TextNavigation.findNextBreak(originalText.value,
                    (int) (range & 0xffffffffL));
            // A result of -1 from findNextBreak leaves the cursor unchanged.
            if (index != -1) {
                setSelection(index, index);
            }

        }
    }

    public void moveToPreviousWord() {
        this.cachedX.x = null;
        AnnotatedText text = this.originalText;
        String value = text.value;
        if (value.length() > 0) {
            int start = WordBreaks.prevWordStart(value,
                    TextRangeUtils.maxOffset(cursorPosition));
            // At a word start that is not 0, the search restarts one character earlier, so the
            // cursor moves to the previous word.
            if (start == TextRangeUtils.maxOffset(cursorPosition) && start != 0) {
                int i = TextRangeUtils.maxOffset(cursorPosition) - 1;
                start = WordBreaks.prevWordStart(value, i);
            }
            setSelection(start, start);
        }
    }

    public void moveLeftOrRight() {
        this.cachedX.x = null;
        AnnotatedText originalText = this.originalText;
        if (originalText.value.length() > 0) {
            // This is the same logic as moveLeft: the previous break in left-to-right text,
            // otherwise moveRight.
            if (isLtr()) {
                this.cachedX.x = null;
                if (this.originalText.value.length() > 0) {
                    long range = cursorPosition;
                    int index = TextNavigation.findPrevBreak(originalText.value,
                            (int) (range & 0xffffffffL));
                    if (index != -1) {
                        setSelection(index, index);
                    }
                }
            } else {
                moveRight();
            }
        }
    }

    public void moveToStartOfLine() {
        this.cachedX.x = null;
        if (this.originalText.value.length() > 0) {
            Integer startOffset = getStartOffset();
            // A null offset, which means there is no layout, leaves the cursor unchanged.
            if (startOffset != null) {
                int offset = startOffset.intValue();
                setSelection(offset, offset);
            }
        }
    }

    public void moveToEndOfLine() {
        this.cachedX.x = null;
        if (this.originalText.value.length() > 0) {
            Integer endOffset = getEndOffset();
            // As in moveToStartOfLine, a missing layout leaves the cursor unchanged.
            if (endOffset != null) {
                int offset = endOffset.intValue();
                setSelection(offset, offset);
            }
        }
    }

    public void extendSelection() {
        if (this.originalText.value.length() > 0) {
            // The anchor is the start of the initial selection and the end is the current cursor
            // end. For example, an initial 5..5 with the cursor moved to 9 becomes 5..9.
            int anchor = (int) (selection >> 32);
            long range = cursorPosition;
            int end = (int) (range & 0xffffffffL);
            this.cursorPosition = WordBreaks.packRange(anchor, end);
        }
    }

    public void setSelection(int start, int end) {
        this.cursorPosition = WordBreaks.packRange(start, end);
    }

    public int getCursorIndex() {
        long range = cursorPosition;
        // The cursor's end, taken from the low 32 bits, is converted to an original-text offset.
        return offsetMapping.toOriginal((int) (range & 0xffffffffL));
    }
}
