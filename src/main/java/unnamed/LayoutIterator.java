package unnamed;

/**
 * c and j each build an int range around a text offset through d. c reaches forward by pageHeight
 * and j reaches backward by it. pageHeight is the rounded difference of fields d and b of node's
 * bounds. Both read layoutResult for line numbers and positions, and they use getLineEdgeIndex to
 * turn a line back into an offset. Both node and layoutResult must be set before either is called;
 * a null one is named to vl0.J and then an exception is thrown.
 */
public final class LayoutIterator extends y0 {
    public static LayoutIterator instance;
    public static final uj1 RTL = uj1.Rtl;
    public static final uj1 LTR = uj1.Ltr;
    public c42 layoutResult;
    public iq1 node;

    @Override
    public final int[] c(int offset) {

        // Empty text, or an offset at or past the end, gives no range.
        if (e().length() <= 0 || offset >= e().length()) {
            return null;
        }
        int pageHeight;
        try {
            iq1 currentNode = this.node;
            if (currentNode == null) {
                vl0.J("node");
                throw null;
            }
            ni1 containerBounds = currentNode.g();
            // Rounded to an int. For example, bounds fields 10.4 and 310.9 give 301, because 300.5
            // rounds up.
            pageHeight = Math.round(containerBounds.d - containerBounds.b);
        } catch (IllegalStateException e) {
            return null;
        }
        // Negative offsets are clamped to 0.
        if (offset <= 0) {
            offset = 0;
        }
        c42 result = this.layoutResult;
        if (result == null) {
            vl0.J("layoutResult");
            throw null;
        }
        int startLine = result.b.d(offset);
        c42 result2 = this.layoutResult;
        if (result2 == null) {
            vl0.J("layoutResult");
            throw null;
        }
        float targetTop = result2.b.f(startLine) + pageHeight;
        c42 result3 = this.layoutResult;
        if (result3 == null) {
            vl0.J("layoutResult");
            throw null;
        }
        rz0 paragraph = result3.b;
        float lastLineTop = paragraph.f(paragraph.f - 1);
        c42 result4 = this.layoutResult;
        int endLine;
        // When targetTop lies before the top of line paragraph.f - 1, endLine comes from
        // e(targetTop). Otherwise it is paragraph.f itself, which the code also treats as one past
        // the last line index.
        if (targetTop < lastLineTop) {
            if (result4 == null) {
                vl0.J("layoutResult");
                throw null;
            }
            endLine = result4.b.e(targetTop);
        } else {
            if (result4 == null) {
                vl0.J("layoutResult");
                throw null;
            }
            endLine = result4.b.f;
        }
        // The range ends one past the edge that getLineEdgeIndex gives for the line before
        // endLine, read with LTR.
        return d(offset, getLineEdgeIndex(endLine - 1, LTR) + 1);
    }

    @Override
    public final int[] j(int offset) {

        // Empty text, or an offset of 0 or below, gives no range.
        if (e().length() <= 0 || offset <= 0) {
            return null;
        }
        int pageHeight;
        try {
            iq1 currentNode = this.node;
            if (currentNode == null) {
                vl0.J("node");
                throw null;
            }
            ni1 containerBounds = currentNode.g();
            pageHeight = Math.round(containerBounds.d - containerBounds.b);
        } catch (IllegalStateException e) {
            return null;
        }
        int length = e().length();
        // Offsets past the end are clamped to the text length.
        if (length <= offset) {
            offset = length;
        }
        c42 result = this.layoutResult;
        if (result == null) {
            vl0.J("layoutResult");
            throw null;
        }
        int endLine = result.b.d(offset);
        c42 result2 = this.layoutResult;
        if (result2 == null) {
            vl0.J("layoutResult");
            throw null;
        }
        float targetTop = result2.b.f(endLine) - pageHeight;
        int startLine;
        // A targetTop at or above 0 is not looked up, and startLine becomes 0.
        if (targetTop > 0.0f) {
            c42 result3 = this.layoutResult;
            if (result3 == null) {
                vl0.J("layoutResult");
                throw null;
            }
            startLine = result3.b.e(targetTop);
        } else {
            startLine = 0;
        }
        // When the offset is the text end and startLine is above endLine, the range starts one
        // line later. The edge is read with RTL.
        return d(getLineEdgeIndex(offset == e().length() && startLine < endLine ? startLine + 1 : startLine, RTL), offset);
    }

    public final int getLineEdgeIndex(int line, uj1 direction) {
        c42 result = this.layoutResult;
        if (result == null) {
            vl0.J("layoutResult");
            throw null;
        }
        int lineStart = result.f(line);
        c42 result2 = this.layoutResult;
        if (result2 == null) {
            vl0.J("layoutResult");
            throw null;
        }
        uj1 lineDirection = result2.g(lineStart);
        c42 result3 = this.layoutResult;
        // A mismatched direction returns the same value already read as lineStart. A matching one
        // returns one less than paragraph c(line, false). c always asks with LTR and j always asks
        // with RTL.
        if (direction != lineDirection) {
            if (result3 == null) {
                vl0.J("layoutResult");
                throw null;
            }
            return result3.f(line);
        }
        if (result3 == null) {
            vl0.J("layoutResult");
            throw null;
        }
        return result3.b.c(line, false) - 1;
    }
}
