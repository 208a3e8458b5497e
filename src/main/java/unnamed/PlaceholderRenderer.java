package unnamed;

/**
 * Shared instance built with (0, 0, 3). draw uses only the target and bounds: it draws a box and
 * flushes at once.
 */
public final class PlaceholderRenderer extends RendererBase {
    public static final PlaceholderRenderer instance;

    static {
        instance = new PlaceholderRenderer(0, 0, 3);
    }


    public PlaceholderRenderer(int bounds, int padding, int paddingIcon) {
        super(bounds, padding, paddingIcon);
    }

    @Override
    public void draw(MeasureScope scope, Bounds bounds, DrawTarget target, Constraints constraints, RenderState state) {
        Placeholders.drawBox(target, bounds, 0);
        target.flush();
    }

}
