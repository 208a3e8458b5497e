/*
 * Reports read progress as a whole percentage after each chunk its LiteReaderStream superclass
 * loads.
 */
package tech.welvirix.lite;

import java.io.IOException;

import tech.welvirix.core.Progress;

public final class LiteProgressStream extends LiteReaderStream {
    private final Progress progress;

    private final long size;
    private int lastPercent = 0;

    public LiteProgressStream(LiteReader liteReader,
                              Progress progress) {
        super(liteReader);
        this.progress = progress;

        size = liteReader.getSize();

    }


    @Override
    void loadNextData() throws IOException {
        super.loadNextData();
        if (buffer != null) {
            if (size > 0) {
                // pos and buffer come from the superclass; with size 1000 and pos 333 this gives
                // 33, and only a rise is reported, so 0 never is.
                int percent = (int) ((((float) pos) * 100.0f) / ((float) size));
                if (lastPercent < percent) {
                    lastPercent = percent;
                    progress.setProgress(percent);
                }
            }
        }
    }
}
