package unnamed;

import java.util.List;

/**
 * Keyboard-style cursor moves over a text field value. Ranges are packed longs with the start, or
 * anchor, in the high 32 bits and the end in the low 32 bits.
 */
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

    public TextSelectionNavigator(FieldValue value, OffsetMap mapping, LayoutResult layout,
                                  CachedX cache) {
        this.text = value.text;
        this.selection = value.selection;
        this.layout = layout != null ? layout.layout : null;
        this.offsetMapping = mapping;
        this.cachedX = cache;
        // Starts as the incoming selection, and each move replaces it.
        this.cursorPosition = this.selection;
        // text and originalText are the same object, so length checks against either agree.
        this.originalText = this.text;
        this.initialSelection = value;
        this.layoutResult = layout;
    }


    public List getSelectionPath(SuspendFunction1 block) {
        List list;
        // A collapsed cursor asks the block for a handle, and a null handle gives a null list.
        // Otherwise a fixed two-element list is returned at the range's larger offset.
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
     * Returns null when there is no layout. The offset is mapped to the original text for the line
     * lookup and mapped back for the result.
     */
    public java.lang.Integer getStartOffset() {
        Integer offset = null;
        if (this.layout != null) {
            LineIndex lines = this.layout.lines;
            int originalOffset = TextRangeUtils.minOffset(cursorPosition);
            int lineIndex = lines.lineOf(this.offsetMapping
                    .toOriginal(originalOffset));
            int offset1 = lines.offsetAt(lineIndex, true);
            offset = this.offsetMapping.toTransformed(offset1);
        }
        return offset;
    }

    public java.lang.Integer getEndOffset() {
        Integer offset = null;
        if (this.layout != null) {
            int originalOffset = TextRangeUtils.maxOffset(cursorPosition);
            offset = this.offsetMapping
                    .toTransformed(this.layout.getLineEndOffset(
                            this.layout.lines.lineOf(this.offsetMapping
                                    .toOriginal(originalOffset))));
        }
        return offset;
    }

    public java.lang.Integer getForwardOffset() {
        Integer offset = null;
        if (this.layout != null) {
            // Starts from the cursor end. Reaching the text length returns that length.
            int index13 = getCursorIndex();
            // steps forward until a line range ends after the cursor
            while (true) {
                if (index13 < this.text.value.length()) {
                    // Clamped to the last character so the line lookup always gets a valid index.
                    int index133 = (index13 <= (this.originalText.value.length() -
                            1)) ? index13 : (this.originalText.value.length() - 1);
                    long range123 = layout.getLineRangePacked(index133);
                    // The line range's end is in the low 32 bits.
                    int end1 = (int) (range123 & 0xffffffffL);
                    if (end1 > index13) {
                        offset = (int) this.offsetMapping.toTransformed(end1);
                        break;
                    } else {
                        index13++;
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
            // Reaching 0 returns 0 without a lookup.
            int index1 = getCursorIndex();
            // steps back until a line range starts before the cursor
            while (true) {
                if (index1 > 0) {
                    int index = (index1 <= (this.originalText.value.length() -
                            1)) ? index1 : (this.originalText.value.length() - 1);
                    long range = layout.getLineRangePacked(index);
                    // The line range's start is in the high 32 bits.
                    int start = (int) (range >> 32);
                    if (start < index1) {
                        offset = (int) this.offsetMapping.toTransformed(start);
                        break;
                    } else {
                        index1--;
                    }
                } else {
                    offset = 0;
                    break;
                }
            }

        }
        return offset;
    }

    /**
     * With no layout the comparison is null against Rtl, so the result is true.
     */
    public boolean isLtr() {
        return (this.layout != null ?
                this.layout.getParagraphDirection(getCursorIndex()) : null) !=
                ResolvedDirection.Rtl;
    }


    public int moveCursorByLines(TextLayoutResult layout, int lines) {
        int index = getCursorIndex();

        // x is cached on the first vertical move, so repeated moves keep the same column. Every
        // horizontal or word move clears it.
        if (this.cachedX.x == null) {
            this.cachedX.x = layout.getCursorRect(index).x;
        }
        LineIndex lines1 = layout.lines;
        int currentLine = lines1.lineOf(index);
        int targetLine = currentLine + lines;
        // Moving above the first line gives 0, and moving below the last line gives the text
        // length.
        if (targetLine < 0) {
            return 0;
        }
        if (targetLine >= lines1.count) {
            return this.originalText.value.length();
        }

        // The probe lies just below the target line's top, inside that line.
        float y = lines1.lineTop(targetLine) + 1.0f;
        Number x = this.cachedX.x;

        float xPos = x.floatValue();
        // When the cached x lies past the target line's end edge for its direction, the result
        // snaps to that line's offset from offsetAt(targetLine, true).
        return ((isLtr() && xPos >= layout.getCursorRight(targetLine)) || (!isLtr() &&
                xPos <= layout.getCursorLeft(targetLine))) ?
                lines1.offsetAt(targetLine, true) : (int) this.offsetMapping.toTransformed(
                lines1.findOffset(((long) Float.floatToRawIntBits(x.floatValue())) << 32 |
                        (Float.floatToRawIntBits(y) & 4294967295L)));
    }

    public int findOffsetForLine(LayoutResult layoutResult, int lineOffset) {
        LayoutCoordinates coordinates = layoutResult.coordinates;
        TextLayoutResult textLayoutResult = layoutResult.layout;

        Rect it;
        if (coordinates != null) {
            LayoutCoordinates it2 = layoutResult.parentCoordinates;

            if (it2 != null) {
                it = it2.localPositionOf(coordinates, true);
            } else {
                it = null;
            }
            if (it == null) {
                it = Rect.EMPTY;
            }
        } else {

            it = Rect.EMPTY;
        }
        long range = this.initialSelection.selection;
        OffsetMap offsetMapping = this.offsetMapping;

        Rect originalRect = textLayoutResult
                .getCursorRect(offsetMapping.toOriginal((int) (range &
                        0xffffffffL)));
        float x = originalRect.x;
        // moves by the bounds' height for each requested line
        float y = Float.intBitsToFloat((int) (it.getSize() & 0xffffffffL)) * lineOffset + originalRect.y;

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
        String str8 = text.value;
        String str7 = text.value;
        if (str8.length() > 0) {
            int end1 = WordBreaks.nextWordEnd(str7, TextRangeUtils
                    .minOffset(cursorPosition));
            // When the search did not move, and the cursor is not at the text end, it searches
            // again one character on, so the cursor always advances.
            if (end1 == TextRangeUtils.minOffset(cursorPosition) && end1 !=
                    str7.length()) {
                int i = TextRangeUtils.minOffset(cursorPosition) + 1;
                end1 = WordBreaks.nextWordEnd(str7, i);
            }
            setSelection(end1, end1);
        }
    }

    public void moveRight() {
        this.cachedX.x = null;
        AnnotatedText originalText = this.originalText;
        if (originalText.value.length() > 0) {
            long range = cursorPosition;
            int index8 = TextNavigation.findNextBreak(originalText.value,
                    (int) (range & 0xffffffffL));
            if (index8 != -1) {
                setSelection(index8, index8);
            }

        }
    }

    public void moveToPreviousWord() {
        this.cachedX.x = null;
        AnnotatedText text = this.originalText;
        String str6 = text.value;
        String str5 = text.value;
        if (str6.length() > 0) {
            int start = WordBreaks.prevWordStart(str5,
                    TextRangeUtils.maxOffset(cursorPosition));
            // Same idea backwards: a search that did not move is retried one character earlier
            // unless the cursor is at 0.
            if (start == TextRangeUtils.maxOffset(cursorPosition) && start != 0) {
                int i = TextRangeUtils.maxOffset(cursorPosition) - 1;
                start = WordBreaks.prevWordStart(str5, i);
            }
            setSelection(start, start);
        }
    }

    public void moveLeftOrRight() {
        this.cachedX.x = null;
        AnnotatedText originalText = this.originalText;
        if (originalText.value.length() > 0) {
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
            if (endOffset != null) {
                int offset = endOffset.intValue();
                setSelection(offset, offset);
            }
        }
    }

    public void extendSelection() {
        if (this.originalText.value.length() > 0) {
            // Keeps the anchor of the initial selection and takes the end from the current cursor.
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
        // Uses the range's end, in the low 32 bits, mapped to the original text.
        return offsetMapping.toOriginal((int) (range & 0xffffffffL));
    }
}
