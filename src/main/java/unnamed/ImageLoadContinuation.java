/*
 * Continuation bound to a k80 loader: s saves the resumed result, sets the sign bit of label and
 * calls loader.e with null arguments, 0L and this, so the loader resumes.
 */
package unnamed;

import android.content.ContentResolver;
import android.net.Uri;

public final class ImageLoadContinuation extends yu {
    public ContentResolver resolver;
    public long offset;
    public Object result;
    public int label;
    public Uri uri;
    public final k80 loader;

    public ImageLoadContinuation(k80 loader, yu completion) {
        super(completion);
        this.loader = loader;
    }

    @Override
    public final Object s(Object result) {
        this.result = result;
        this.label |= Integer.MIN_VALUE;
        return this.loader.e(null, null, 0L, this);
    }
}
