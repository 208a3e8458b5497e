package unnamed;

import java.util.List;

/**
 * Holds a list of components, with EMPTY built from y50.h. toString passes the list to nt0.a with
 * "\n\t" and 56.
 */
public final class TextContextMenuData {
    public static final TextContextMenuData EMPTY = new TextContextMenuData(y50.h);
    public final List components;

    public TextContextMenuData(List components) {
        this.components = components;
    }

    @Override
    public final String toString() {
        return "TextContextMenuData(components=" + nt0.a(this.components, "\n\t", null, 56) + ")";
    }
}
