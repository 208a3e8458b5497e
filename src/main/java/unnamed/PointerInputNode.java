/*
 * One node in a tree of pointer-input nodes, each wrapping a ChainNode and holding child nodes.
 * For each event, prepareChanges copies the pointers this node tracks into pointerHits with
 * positions in its own coordinates, builds a HitPathResult and may rewrite its move, enter or exit
 * type from hover state. dispatchPointerEvent then sends the Initial pass down the tree and the
 * Main pass back up, and cleanUpPointerInput sends the Final pass down and clears the per-event
 * state. Pointer ids, hover flags and the last HitPathResult persist between events, while
 * pointerHits and nodeCoordinator are reset after each cleanup. removePointer and resetChildren
 * act on the whole subtree.
 */
package unnamed;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;

public final class PointerInputNode extends ModifierNode {

    public final ChainNode node;
    /**
     * Coordinator of the last PointerInputModifierNode found in the chain by prepareChanges.
     * pointerHits is only filled while this is non-null, and both are cleared together, so the
     * dispatch methods read its size whenever hits exist.
     */
    public NodeCoordinator nodeCoordinator;
    /**
     * Result of the latest prepareChanges; it is kept after dispatch so the next move can be
     * compared with it.
     */
    public HitPathResult hitPathResult;
    /**
     * Ids of the pointers this node follows, held in items up to size.
     */
    public final PointerIdList pointerIds;
    /**
     * Per-event copies of the tracked pointers in local coordinates, keyed by pointer id.
     */
    public final PointerHitSet pointerHits;

    /**
     * isHovering is this event's hover verdict, wasHovering is the verdict of the previously
     * dispatched event, and hasExited says whether that event ended as an exit.
     */
    public boolean isHovering;
    public boolean wasHovering;
    public boolean hasExited;

    /**
     * Both pointer collections start with room for 2 entries. isHovering and hasExited start
     * true.
     */
    public PointerInputNode(ChainNode node) {
        this.node = node;
        PointerIdList ids = new PointerIdList();
        ids.items = new long[2];
        pointerIds = ids;
        pointerHits = new PointerHitSet(2);
        isHovering = true;
        hasExited = true;
    }

    @Override
    public boolean prepareChanges(PointerHitSet hits, CoordinateSpace coordinator, PointerEventInfo point, boolean requirePrecise) {
        // The superclass result feeds the skip test at the end: a move can only be skipped when it
        // reported no change.
        boolean changed = super.prepareChanges(hits, coordinator, point, requirePrecise);
        ChainNode current = node;
        // Walks the node's chain depth-first through delegates whose kindSet has bit 0x10,
        // recording the coordinator of each PointerInputModifierNode, so the last one visited
        // wins. A delegating node with one such delegate is followed directly. With several, all
        // of them go onto fan and are taken back one at a time, and the walk ends when
        // NodeUtils.popOrNull gives null.
        if (current.isAttached) {
            NodeChain fan = null;
            while (current != null) {
                if (current instanceof PointerInputModifierNode) {
                    nodeCoordinator = NodeUtils.requireCoordinator((PointerInputModifierNode) current, 16);
                } else if ((current.kindSet & 0x10) != 0 &&
                        (current instanceof DelegatingNode)) {
                    ChainNode child = ((DelegatingNode) current).delegate;
                    int branches = 0;
                    while (child != null) {
                        if ((child.kindSet & 0x10) != 0) {
                            branches++;
                            if (branches == 1) {
                                current = child;
                            } else {
                                // fan is made only when a node has two or more matching delegates;
                                // the first of them, already moved into current, is put on it
                                // before the second.
                                if (fan == null) {
                                    fan = new NodeChain(new ChainNode[16]);
                                }
                                if (current != null) {
                                    fan.add(current);
                                    current = null;
                                }
                                fan.add(child);
                            }
                        }
                        child = child.next;
                    }
                    if (branches == 1) continue;
                }
                current = NodeUtils.popOrNull(fan);
            }

            if (nodeCoordinator != null) {
                PointerIdList ids = this.pointerIds;
                PointerHitSet childHits = this.pointerHits;
                int hitSize = hits.size();
                for (int i = 0; i < hitSize; i++) {
                    long id = hits.keyAt(i);
                    PointerInputChange pointer = (PointerInputChange) hits.valueAt(i);
                    // Pointers missing from pointerIds are ignored, and so are pointers failing
                    // the position test below.
                    if (ids.contains(id)) {
                        long previousPosition = pointer.previousPosition;
                        ArrayList historical = pointer.historical;
                        long currentPosition = pointer.position;

                        // both packed positions must hold finite x and y values
                        if (((previousPosition & 0x7fffffff7fffffffL) + 36028792732385279L & 0x8000000080000000L) == 0L
                                && ((currentPosition & 0x7fffffff7fffffffL) + 36028792732385279L & 0x8000000080000000L) == 0L) {
                            // A null history counts as empty, and history samples failing the same
                            // position test are dropped rather than converted.
                            List history = historical == null ? EmptyItemList.INSTANCE : historical;
                            ArrayList<HitPoint> localHistory = new ArrayList<>(history.size());
                            for (Object item : history) {
                                HitPoint hit = (HitPoint) item;
                                long samplePosition = hit.position;
                                if (((samplePosition & 0x7fffffff7fffffffL) + 36028792732385279L & 0x8000000080000000L) == 0L) {
                                    localHistory.add(new HitPoint(
                                            hit.uptime,
                                            nodeCoordinator.localPositionOf(coordinator, samplePosition),
                                            hit.pressure, hit.scrollDelta, hit.originalPosition
                                    ));
                                }
                            }

                            // A copy of the change whose current, previous and historical
                            // positions are mapped from the event's coordinate space into this
                            // node's; every other field is carried over unchanged.
                            PointerInputChange nextChange = new PointerInputChange(
                                    pointer.id,
                                    pointer.uptime,
                                    nodeCoordinator.localPositionOf(coordinator, currentPosition),
                                    pointer.pressed,
                                    pointer.pressure,
                                    pointer.previousUptime,
                                    nodeCoordinator.localPositionOf(coordinator, previousPosition),
                                    pointer.previousPressed,
                                    pointer.type,
                                    localHistory,
                                    pointer.scrollDelta,
                                    pointer.scaleValue,
                                    pointer.panOffset,
                                    pointer.originalPosition
                            );
                            // origin points at the first change in the copy chain: an existing
                            // origin is carried over, otherwise the incoming pointer becomes it,
                            // so copies made at every depth share one source.
                            nextChange.origin = pointer.origin != null ? pointer.origin : pointer;
                            if (pointer.origin != null) {
                                nextChange.origin = pointer.origin;
                            }

                            childHits.put(id, nextChange);
                        }
                    }
                }

                // When no tracked pointer made it into pointerHits, the node forgets all ids and
                // children and returns true.
                if (childHits.size() == 0) {
                    ids.size = 0;
                    this.children.clear();
                    return true;
                }

                // Drops tracked ids that are absent from this event's hits. The loop runs
                // backwards so that shifting later entries left never skips an entry not yet
                // checked. Example: ids [3, 7, 9] and hit keys [3, 9]; index 2 keeps 9, index 1
                // misses 7 and shifts 9 into slot 1, which leaves [3, 9] with size 2.
                for (int index = ids.size - 1; index > -1; index--) {
                    long trackedId = ((long[]) ids.items)[index];
                    // compact removed entries before searching the keys
                    if (hits.garbage) {
                        int total = hits.count;
                        long[] idArray = hits.keys;
                        Object[] values = hits.values;
                        int write = 0;
                        for (int read = 0; read < total; read++) {
                            Object value = values[read];
                            if (value != Sentinels.DELETED) {
                                if (read != write) {
                                    idArray[write] = idArray[read];
                                    values[write] = value;
                                    values[read] = null;
                                }
                                write += 1;
                            }
                        }
                        hits.garbage = false;
                        hits.count = write;
                    }

                    // binarySearch reads keys up to count, which the compaction above makes dense.
                    // That compaction runs at most once per call, because garbage is then false.
                    if (ArraySearch.binarySearch(hits.keys, hits.count, trackedId) < 0) {
                        int limit = ids.size;
                        if (index < limit) {
                            int pos = index;
                            limit -= 1;
                            while (pos < limit) {
                                long[] idItems = (long[]) ids.items;
                                idItems[pos] = idItems[pos + 1];
                                pos++;
                            }
                            ids.size -= 1;
                        }
                    }
                }

                // Changes are gathered in pointerHits' index order, and the stable test below
                // pairs them with the previous result's changes in that order.
                ArrayList<PointerInputChange> collected = new ArrayList<>(childHits.size());
                int finalSize = childHits.size();

                for (int i = 0; i < finalSize; i++) {
                    collected.add((PointerInputChange) childHits.valueAt(i));
                }

                HitPathResult result = new HitPathResult(collected, point);
                int pointCount = collected.size();
                PointerInputChange enterExitChange = null;

                // Only the first change whose id point.issuesEnterExit accepts drives the hover
                // logic below.
                for (int i = 0; i < pointCount; i++) {
                    PointerInputChange entry = collected.get(i);
                    if (point.issuesEnterExit(entry.id)) {
                        enterExitChange = entry;
                        break;
                    }
                }

                // event types: 3 move, 4 enter, 5 exit
                if (enterExitChange != null) {
                    boolean pressedNow = enterExitChange.pressed;
                    // Without requirePrecise the pointer never counts as hovering. With it, bounds
                    // are checked only when the node is not hovering and the pointer is or was
                    // pressed; otherwise isHovering keeps its value.
                    if (!requirePrecise) {
                        isHovering = false;
                    } else {
                        boolean shouldCheckBounds = !isHovering && (pressedNow || enterExitChange.previousPressed);
                        if (shouldCheckBounds) {
                            // size packs width and height as ints in the high and low 32 bits,
                            // while position packs x and y as float bits. Edges count as inside:
                            // with size 100×50, (100, 50) hovers and (120, 10) does not.
                            long bounds = nodeCoordinator.size;
                            float px = (int) (bounds >> 32);
                            float py = (int) (bounds & 0xffffffffL);
                            long position = enterExitChange.position;
                            float cx = Float.intBitsToFloat((int) (position >> 32));
                            float cy = Float.intBitsToFloat((int) (position & 0xffffffffL));

                            isHovering = !(cy > py ||
                                    cy < 0.0f ||
                                    cx > px ||
                                    cx < 0.0f);
                        }
                    }

                    // Example: with wasHovering false and isHovering true, type 3 becomes 4. When
                    // hover is unchanged, an enter that arrives while still inside and not exited
                    // becomes a move, and an exit that arrives while hovering and pressed becomes
                    // a move.
                    if (isHovering != wasHovering) {
                        if (result.type == 3 ||
                                result.type == 4 ||
                                result.type == 5) {
                            result.type = isHovering ? 4 : 5;
                        }
                    } else if (result.type == 4 &&
                            wasHovering && !hasExited) {
                        result.type = 3;
                    } else if (result.type == 5 &&
                            isHovering && pressedNow) {
                        result.type = 3;
                    }
                }

                // a move whose positions all match the previous event needs no dispatch
                boolean stable = false;
                // Only a move with no change from the superclass can be skipped. It counts as
                // stable when the previous result has as many changes and each position matches in
                // order. For example, previous [(1,1)] against current [(1,1)] gives stable true
                // and a return of false.
                if (!changed && result.type == 3) {
                    HitPathResult previous = hitPathResult;
                    if (previous != null) {
                        List previousChanges = previous.changes;
                        List currentChanges = result.changes;
                        if (previousChanges.size() == currentChanges.size()) {
                            stable = true;
                            int size = currentChanges.size();
                            for (int i = 0; i < size; i++) {
                                PointerInputChange before = (PointerInputChange) previousChanges.get(i);
                                PointerInputChange after = (PointerInputChange) currentChanges.get(i);
                                if (!Equality.equal(before.position, after.position)) {
                                    stable = false;
                                    break;
                                }
                            }
                        }
                    }
                }

                // Stored even when the event is skipped, so dispatch and cleanup read this event's
                // result.
                hitPathResult = result;
                return !stable;
            }
        }
        // A detached node, or a chain yielding no coordinator, still reports true.
        return true;
    }

    @Override
    public void cleanUpAfterDispatch(@NonNull PointerEventInfo point) {
        super.cleanUpAfterDispatch(point);
        // Nothing happens until prepareChanges has produced a result.
        final HitPathResult stored = hitPathResult;
        if (stored == null) {
            return;
        }
        // The current hover verdict becomes the previous one before isHovering is reset below.
        wasHovering = isHovering;
        List storedChanges = stored.changes;
        int size = storedChanges.size();
        for (int i = 0; i < size; i++) {
            PointerInputChange change = (PointerInputChange) storedChanges.get(i);
            // An id stays tracked if its pointer is pressed, or if point issues enter and exit for
            // it and the node is hovering; every other id in the result is dropped.
            if (change.pressed || point.issuesEnterExit(change.id)) {
                if (change.pressed || isHovering) {
                    continue;
                }
            }
            pointerIds.remove(change.id);
        }
        isHovering = false;
        // hasExited records whether the dispatched event ended as an exit (type 5); prepareChanges
        // reads it to decide whether a later enter turns into a move.
        hasExited = stored.type == 5;
    }

    @Override
    public String toString() {
        return "Node(modifierNode=" + node + ", children=" + this.children + ", pointerIds=" + pointerIds + ")";
    }

    public void resetChildren() {
        NodeChain children = this.children;
        int length = children.size;
        Object[] array = children.content;
        // Children are reset before this node, so the deepest nodes get onCancelPointerInput
        // first.
        for (int i = 0; i < length; i++) {
            PointerInputNode child = (PointerInputNode) array[i];
            child.resetChildren();
        }
        ChainNode current = this.node;
        NodeChain fan = null;
        // Same delegate walk as in prepareChanges, calling onCancelPointerInput on each
        // PointerInputModifierNode it meets.
        while (current != null) {
            if (current instanceof PointerInputModifierNode) {
                ((PointerInputModifierNode) current).onCancelPointerInput();
            } else if ((current.kindSet & 0x10) != 0 &&
                    (current instanceof DelegatingNode)) {
                ChainNode child = ((DelegatingNode) current).delegate;
                int branches = 0;
                while (child != null) {
                    if ((child.kindSet & 0x10) != 0) {
                        branches++;
                        if (branches == 1) {
                            current = child;
                        } else {
                            if (fan == null) {
                                fan = new NodeChain(new ChainNode[16]);
                            }
                            if (current != null) {
                                fan.add(current);
                                current = null;
                            }
                            fan.add(child);
                        }
                    }
                    child = child.next;
                }
                if (branches == 1) continue;
            }
            current = NodeUtils.popOrNull(fan);
        }
    }

    public boolean cleanUpPointerInput(@NonNull PointerEventInfo point) {
        boolean dispatched = false;
        // The Final pass is sent only if this event left hits here and both the node and its
        // coordinator's tree node are attached.
        if (pointerHits.size() != 0) {
            if (this.node.isAttached) {
                NodeCoordinator coordinator = node.coordinator;
                boolean treeAttached = false;
                if (coordinator != null) {
                    TreeNode treeNode = coordinator.treeNode;
                    if (treeNode != null) {
                        treeAttached = treeNode.isAttached();
                    }
                }
                if (treeAttached) {
                    HitPathResult result = hitPathResult;
                    long boundsSize = nodeCoordinator.size;

                    // The Final pass goes to this node's modifiers before the children's, using
                    // the same delegate walk as prepareChanges.
                    ChainNode next = node;
                    NodeChain fan = null;
                    while (next != null) {
                        if (next instanceof PointerInputModifierNode) {
                            ((PointerInputModifierNode) next).onPointerEvent(result, PassStage.Final, boundsSize);
                        } else if ((next.kindSet & 0x10) != 0 &&
                                (next instanceof DelegatingNode)) {
                            ChainNode child = ((DelegatingNode) next).delegate;
                            int branches = 0;
                            while (child != null) {
                                if ((child.kindSet & 0x10) != 0) {
                                    branches++;
                                    if (branches == 1) {
                                        next = child;
                                    } else {
                                        if (fan == null) {
                                            fan = new NodeChain(new ChainNode[16]);
                                        }
                                        if (next != null) {
                                            fan.add(next);
                                            next = null;
                                        }
                                        fan.add(child);
                                    }
                                }
                                child = child.next;
                            }
                            if (branches == 1) continue;
                        }
                        next = NodeUtils.popOrNull(fan);
                    }

                    if (node.isAttached) {
                        NodeChain children = this.children;
                        int size = children.size;
                        Object[] data = children.content;
                        for (int i = 0; i < size; i++) {
                            PointerInputNode child = (PointerInputNode) data[i];
                            // The children's return values are ignored, so dispatched reflects
                            // only this node.
                            child.cleanUpPointerInput(point);
                        }
                    }
                    dispatched = true;
                }
            }
        }
        // Runs whether or not the Final pass was sent, and only after the children have cleaned
        // up.
        cleanUpAfterDispatch(point);
        PointerHitSet hits = pointerHits;
        int size = hits.count;
        Object[] values = hits.values;
        // Values are nulled up to count to drop references to this event's changes; keys stay as
        // they are, since a count of 0 hides them.
        for (int i = 0; i < size; i++) {
            values[i] = null;
        }
        hits.count = 0;
        hits.garbage = false;
        nodeCoordinator = null;
        return dispatched;
    }

    public boolean dispatchPointerEvent(@NonNull PointerEventInfo point, boolean isMainPass) {
        boolean dispatched = false;
        // Same attachment test as in cleanUpPointerInput.
        if (pointerHits.size() != 0 && node.isAttached) {
            NodeCoordinator coordinator = node.coordinator;
            boolean treeAttached = false;
            if (coordinator != null) {
                TreeNode treeNode = coordinator.treeNode;
                if (treeNode != null) {
                    treeAttached = treeNode.isAttached();
                }
            }
            if (treeAttached) {
                HitPathResult result = hitPathResult;

                long boundsSize = nodeCoordinator.size;

                // Initial pass: this node's modifiers are called before any child's, so it runs
                // top-down.
                ChainNode current = node;
                NodeChain fan = null;
                while (current != null) {
                    if (current instanceof PointerInputModifierNode) {
                        ((PointerInputModifierNode) current).onPointerEvent(result, PassStage.Initial, boundsSize);
                    } else if ((current.kindSet & 0x10) != 0 &&
                            (current instanceof DelegatingNode)) {
                        ChainNode child = ((DelegatingNode) current).delegate;
                        int branches = 0;
                        while (child != null) {
                            if ((child.kindSet & 0x10) != 0) {
                                branches++;
                                if (branches == 1) {
                                    current = child;
                                } else {
                                    if (fan == null) {
                                        fan = new NodeChain(new ChainNode[16]);
                                    }
                                    if (current != null) {
                                        fan.add(current);
                                        current = null;
                                    }
                                    fan.add(child);
                                }
                            }
                            child = child.next;
                        }
                        if (branches == 1) continue;
                    }
                    current = NodeUtils.popOrNull(fan);
                }

                // Attachment is checked again after the Initial pass and again before the Main
                // pass, so a node no longer attached skips the remaining steps.
                if (node.isAttached) {
                    NodeChain children = this.children;
                    int size = children.size;
                    Object[] data = children.content;
                    for (int i = 0; i < size; i++) {
                        PointerInputNode child = (PointerInputNode) data[i];
                        child.dispatchPointerEvent(point, isMainPass);
                    }
                }

                // Main pass: it runs after all children have handled theirs, so it goes bottom-up.
                if (node.isAttached) {
                    ChainNode next = node;
                    NodeChain mainFan = null;
                    while (next != null) {
                        if (next instanceof PointerInputModifierNode) {
                            ((PointerInputModifierNode) next).onPointerEvent(result, PassStage.Main, boundsSize);
                        } else if ((next.kindSet & 0x10) != 0 &&
                                (next instanceof DelegatingNode)) {
                            ChainNode child = ((DelegatingNode) next).delegate;
                            int branches = 0;
                            while (child != null) {
                                if ((child.kindSet & 0x10) != 0) {
                                    branches++;
                                    if (branches == 1) {
                                        next = child;
                                    } else {
                                        if (mainFan == null) {
                                            mainFan = new NodeChain(new ChainNode[16]);
                                        }
                                        if (next != null) {
                                            mainFan.add(next);
                                            next = null;
                                        }
                                        mainFan.add(child);
                                    }
                                }
                                child = child.next;
                            }
                            if (branches == 1) continue;
                        }
                        next = NodeUtils.popOrNull(mainFan);
                    }
                }

                // true once the Initial pass was sent, even if the node was detached before the
                // Main pass.
                dispatched = true;
            }
        }
        return dispatched;
    }

    public void removePointer(long pointerId, @NonNull NodeList pass) {
        // The id is kept at nodes listed in pass and dropped from the ids and hits of all others;
        // the call always recurses into every child, whatever happened here.
        if (pointerIds.contains(pointerId)) {
            if (pass.indexOf(this) < 0) {
                pointerIds.remove(pointerId);
                pointerHits.remove(pointerId);
            }
        }
        NodeChain children = this.children;
        int size = children.size;
        Object[] data = children.content;
        for (int i = 0; i < size; i++) {
            PointerInputNode child = (PointerInputNode) data[i];
            child.removePointer(pointerId, pass);
        }
    }

}
