/*
 * Groups one page's history, settings and page object with a lastUsed value starting at zero.
 */
package unnamed;

public final class PageSession {
    public final History history = new History();
    public long lastUsed = 0L;
    public Settings settings;
    public Page page;
}
