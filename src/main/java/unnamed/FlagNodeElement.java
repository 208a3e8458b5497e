/*
 * Element carrying a flag and an hd0 target: create builds a new zu holding both, and update
 * copies both onto an existing zu, so a node ends up with the same pair either way.
 */
package unnamed;

public final class FlagNodeElement extends ty0 {
    public final boolean flag;
    public final hd0 target;

    public FlagNodeElement(hd0 target,
               boolean flag) {
        this.flag = flag;
        this.target = target;
    }

    @Override
    public oy0 create() {
        zu node = new zu();
        node.v = flag;
        node.w = target;
        return node;
    }

    @Override
    public void update(oy0 node) {
        // The cast assumes update only receives zu nodes, like the ones create returns.
        zu flagNode = (zu) node;
        flagNode.v = flag;
        flagNode.w = target;
    }

    @Override
    public int hashCode() {
        // Combines the flag and the target's hash with the usual 31 multiplier, so both fields
        // feed the result.
        int result = Boolean.hashCode(flag);
        result = 31 * result + target.hashCode();
        return result;
    }

    @Override
    public boolean equals(Object other) {
        if (this == other) return true;
        if (!(other instanceof FlagNodeElement)) return false;
        FlagNodeElement otherElement = (FlagNodeElement) other;
        if (this.flag != otherElement.flag) return false;
        if (this.target != otherElement.target) return false;
        return true;
    }
}
