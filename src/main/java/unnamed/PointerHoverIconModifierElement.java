/*
 * Element whose nodes always use the fixed pointer icon gg2.S: create builds an nc1 carrying it,
 * and update writes it onto an existing node only when that node's current icon differs according
 * to vl0.h.
 */
package unnamed;

public final class PointerHoverIconModifierElement extends ty0 {
    @Override
    public oy0 create() {
        o9 pointerIcon = gg2.S;
        return new nc1(pointerIcon, null);
    }

    @Override
    public void update(oy0 node) {
        // The cast assumes the node was built by create, so it is an nc1.
        ch0 pointerHoverIconModifierNode = (nc1) node;

        o9 pointerIcon = gg2.S;
        if (!vl0.h(pointerHoverIconModifierNode.w, pointerIcon)) {
            pointerHoverIconModifierNode.w = pointerIcon;
            // P0 runs only when x is set; a node with x false just stores the new icon and skips
            // that call.
            if (pointerHoverIconModifierNode.x) {
                pointerHoverIconModifierNode.P0();
            }
        }
    }

    @Override
    public int hashCode() {
        return (1008 * 31) + Boolean.hashCode(false);
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof PointerHoverIconModifierElement)) return false;
        o9 pointerIcon = gg2.S;
        return pointerIcon.equals(pointerIcon);
    }

    @Override
    public String toString() {
        return "PointerHoverIconModifierElement(icon=" + gg2.S + ", overrideDescendants=false)";
    }
}
