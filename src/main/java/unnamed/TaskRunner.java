/*
 * Runs one of 25 unrelated actions, chosen by the caseId fixed at construction, reading its two
 * inputs from payload and extra. invoke() casts those two objects to the types the chosen case
 * expects, so a mismatch ends in a ClassCastException. Most cases return Unit, but some return a
 * value: true, a SearchResult, a LongBox, a Map2 or a PackedRange. The actions span Android
 * intents, clearing browser data, scheduling downloads by URL scheme, slot-table searches, packed
 * hash-map iteration, list compaction and placing a text cursor. Any caseId outside 0 to 24 falls
 * to the default, which steps a WebView back.
 */
package unnamed;

import android.app.ActivityOptions;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Parcelable;
import android.util.Log;
import android.view.textclassifier.TextClassification;
import android.webkit.WebView;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ConcurrentHashMap;

import kotlin.Unit;
import kotlin.jvm.functions.Function0;
import kotlin.jvm.functions.Function1;
import kotlinx.coroutines.CoroutineScope;
import kotlinx.coroutines.Job;
import okio.Path;

import tech.welvirix.thor.Activity;

import threads.thor.R;

public final class TaskRunner implements Function0<Object> {


    public final int caseId;
    public final Object payload;
    public final Object extra;

    public TaskRunner(int caseId, Object payload, Object extra) {
        this.caseId = caseId;
        this.payload = payload;
        this.extra = extra;
    }


    @Override
    public final Object invoke() {
        // Every throwable, checked ones included, leaves invoke() unwrapped through sneakyThrow.
        try {
            Object unit = Unit.INSTANCE;

            Object second = extra;

            Object first = payload;


            switch (caseId) {

                case 0: {
                    PageState pageState = (PageState) first;
                    Context context = (Activity) second;

                    // shares the current link, leaving this app out of the chooser
                    String url = pageState.url();
                    // A null or empty URL skips the share entirely and the case still returns
                    // Unit.
                    if (url != null && url.length() != 0) {
                        try {
                            // The app's own Activity is also listed in EXCLUDE_COMPONENTS on the
                            // chooser, on top of the EXCLUDE_SELF extra on the inner intent.
                            ComponentName[] excluded = {new ComponentName(context, Activity.class)};
                            Intent intent = new Intent("android.intent.action.SEND");
                            intent.putExtra("android.intent.extra.SUBJECT", context.getString(R.string.share_link));
                            intent.putExtra("android.intent.extra.TEXT", url);
                            intent.setType("text/plain");
                            intent.putExtra("android.provider.extra.EXCLUDE_SELF", true);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            Intent chooser = Intent.createChooser(intent, context.getString(R.string.share));
                            chooser.putExtra("android.intent.extra.EXCLUDE_COMPONENTS", (Parcelable[]) excluded);
                            context.startActivity(chooser);
                        } catch (Throwable e) {
                            // Any failure while building or starting the chooser is only logged,
                            // so it never reaches the outer catch.
                            Log.e("Activity", e.getLocalizedMessage(), e);
                        }
                    }
                    return unit;
                }
                case 1: {
                    PageState pageState = (PageState) first;
                    BrowserViewModel model = (BrowserViewModel) second;

                    // clears browsing data, cancels pending tasks and empties the cache directory
                    pageState.webView.clearHistory();
                    pageState.webView.clearCache(true);
                    pageState.webView.clearFormData();
                    Repository appDatabase = DownloadUtils.database;
                    // The jobs map is shared through the download database's tracker; removing
                    // keys while iterating a ConcurrentHashMap key set does not throw, because its
                    // iterators are weakly consistent.
                    ConcurrentHashMap tasks = ((JobRegistry) appDatabase.tracker).jobs;
                    for (Iterator iterator = tasks.keySet().iterator(); iterator.hasNext(); ) {
                        String key = (String) iterator.next();
                        Job handle = (Job) tasks.remove(key);
                        // remove returns null when another thread took the key first, so jobs
                        // already gone are skipped.
                        if (handle != null) {
                            try {
                                handle.cancel(null);
                            } catch (Throwable e) {
                                // A failing cancel is printed, and the loop goes on with the next
                                // job.
                                e.printStackTrace();
                            }
                        }
                    }
                    Coroutines.launch(Scopes.viewModelScope(model), null, new ClearDataBlock(2, null, 3), 3);
                    Repository database = DownloadUtils.database;
                    String cachePath = ((Context) database.store).getCacheDir().getAbsolutePath();
                    // The whole cache directory tree of the store's context is deleted; false is
                    // passed to deleteRecursively as is.
                    DownloadUtils.deleteRecursively(Path.get(new File(cachePath)), false);
                    return unit;
                }
                case 2: {
                    ResultHolder resultHolder = (ResultHolder) first;
                    Function0 task = (Function0) second;

                    // The task runs synchronously here, and anything it throws propagates to the
                    // outer catch.
                    resultHolder.result = task.invoke();
                    return unit;
                }
                case 3: {
                    Receiver receiver = (Receiver) first;

                    receiver.accept(second);
                    return unit;
                }
                case 4: {
                    Slot slot = (Slot) first;
                    Function0 task = (Function0) second;

                    slot.task = task;

                    return unit;
                }
                case 5: {
                    TextLayoutState layoutState = (TextLayoutState) first;
                    LayoutScope scope = (LayoutScope) second;

                    layoutState.layout = layoutState.measurer.measure(scope.density.toPx(),
                            scope.getLayoutDirection(), scope);

                    return unit;
                }
                case 6: {
                    FieldValue last = (FieldValue) first;
                    MutableValue currentState = (MutableValue) second;

                    // Only the selection range and the composition are compared, so an identical
                    // selection and composition cause no state write even if the text differs.
                    if (!TextRangeUtils.equalsRange(last.selection, ((FieldValue) currentState.getValue()).selection) ||
                            !Equality.same(last.composition,
                                    ((FieldValue) currentState.getValue()).composition)) {
                        currentState.setValue(last);
                    }
                    return unit;
                }
                case 7: {
                    CoroutineScope scopeHolder = (CoroutineScope) first;
                    Pointer block = (Pointer) second;

                    Coroutines.launch(scopeHolder, null, new PointerBlock(block, null, 0), 3);
                    // This case returns true instead of Unit after launching the pointer block.
                    return true;
                }
                case 8: {
                    Function1 block = (Function1) first;
                    Bookmark bookmark = (Bookmark) second;

                    block.invoke(bookmark);
                    return unit;
                }
                case 9: {

                    Owner owner = (Owner) first;

                    // Scans the slot table group by group for the given object, either as a group
                    // mark or as a nested slot entry, where a ScopeRef whose owner is that object
                    // also counts as a match. The first match records the group and, for nested
                    // hits, the slot index.
                    ComposerState cs = owner.state;
                    NestedRange range = null;
                    SlotTable slots = cs.table;
                    SlotReader reader = slots.openReader();
                    try {
                        int group = 0;
                        // finds the group or nested slot that holds the scope
                        outer:
                        while (group < slots.size) {
                            if (reader.hasMark(group)) {
                                Object mark = reader.groupMark(group);
                                ScopeRef markRef = mark instanceof ScopeRef ? (ScopeRef) mark : null;
                                if (mark == second || (markRef != null ? markRef.owner : null) == second) {
                                    range = new NestedRange(group, null);
                                    break;
                                }
                            }
                            // Groups take five ints each; entry start*5+4 holds where the next
                            // group's slots begin. The last group instead runs to slotsSize. For
                            // example, an anchor of 10 and a next value of 13 give nspan 3, so k
                            // covers 0 to 2.
                            int[] groups = reader.groups;
                            int anchor = SlotGroups.nestedStart(groups, group);
                            int start = group + 1;
                            int nspan = ((start < reader.groupsSize) ? groups[start * 5 + 4] :
                                    reader.slotsSize) - anchor;
                            for (int k = 0; k < nspan; k++) {
                                Object ag = reader.nestedRef(group, k);
                                ScopeRef agRef = ag instanceof ScopeRef ? (ScopeRef) ag : null;
                                if (ag == second || (agRef != null ? agRef.owner : null) == second) {
                                    range = new NestedRange(group, k);
                                    break outer;
                                }
                            }

                            group++;
                        }
                    } finally {
                        // The reader is closed even when a lookup throws, before the second reader
                        // opens.
                        reader.close();
                    }

                    List chain;
                    if (range != null) {
                        int root = range.root;
                        Integer slot = range.scopeSlot;
                        SlotReader rangeReader = slots.openReader();
                        ArrayList collected;
                        try {
                            // Scopes are gathered from the matched root group and optional slot,
                            // then the composer's own list is appended after them.
                            collected = SlotScopes.collectRange(rangeReader, root, slot);
                        } finally {
                            rangeReader.close();
                        }
                        chain = ListOps.plus(collected, cs.toList());
                    } else {
                        // When nothing matched, the result carries an empty chain but still the
                        // composer's key.
                        chain = Lists.EMPTY;
                    }
                    return new SearchResult(chain, cs.key);
                }

                case 10: {
                    Mapper mapper = (Mapper) first;
                    Function0 task = (Function0) second;
                    // The coordinates are fetched from the task on each run, mapped, and boxed as
                    // a long.
                    LayoutCoordinates coordinates = (LayoutCoordinates) task.invoke();

                    long value = Numbers.toLong(mapper
                            .map(coordinates));
                    return new LongBox(value);

                }
                case 11: {


                    Mediator mediator = (Mediator) first;
                    Message message = (Message) second;

                    // The message is offered to the channel; whether offer accepted it is not
                    // checked.
                    mediator.channel.offer(message);
                    return unit;

                }
                case 12: {
                    ResultHolder resultHolder = (ResultHolder) first;
                    Source source = (Source) second;

                    // Reads the source as UTF-8 text and stores it in the holder.
                    resultHolder.result = Decoder.decode(source, java.nio.charset.StandardCharsets.UTF_8);
                    return unit;
                }
                case 13: {
                    Function1 block = (Function1) first;
                    Update update = (Update) second;

                    block.invoke(update);
                    return unit;

                }
                case 14: {
                    Left left = (Left) first;
                    Right right = (Right) second;

                    // The result pairs left and right with an empty collection between them.
                    return new Map2(left, Collections3.EMPTY, right);
                }
                case 15: {
                    Canceller canceller = (Canceller) first;
                    Function0 timeoutSource = (Function0) second;
                    // The job is cancelled before the timeout source is invoked.
                    canceller.job.cancel();
                    timeoutSource.invoke();
                    return unit;
                }
                case 16: {
                    Guard guard = (Guard) first;
                    Function0 callback = (Function0) second;
                    Counter counter = (Counter) guard.counter;

                    // The callback fires only if the counter reads zero at this moment; otherwise
                    // nothing runs.
                    if (counter.get() == 0) {
                        callback.invoke();
                    }
                    return unit;
                }
                case 17: {
                    SlotMap map = (SlotMap) first;
                    Sink action = (Sink) second;


                    // Each long in keys packs eight one-byte slot tags, and a tag below 128 marks
                    // a filled slot whose value sits at vals[i * 8 + z]. When keys holds fewer
                    // than two longs, cap is negative and nothing is visited.
                    Object[] vals = map.values;
                    long[] meta = map.keys;
                    int cap = meta.length - 2;
                    int i;
                    long m;
                    if (cap >= 0) {
                        i = 0;
                        while (true) {
                            m = meta[i];
                            int slots;

                            // visits the occupied slots of each metadata group
                            if ((~m << 7 & m & 0x8080808080808080L) != -9187201950435737472L) {
                                // slots is 8 for every group before cap and 7 at i == cap, because
                                // ~(i - cap) >>> 31 is 0 for negative i - cap and 1 at zero. For
                                // example, cap 3 visits groups 0 to 2 with 8 slots each and group
                                // 3 with 7.
                                slots = 8 - (~(i - cap) >>> 31);
                                for (int z = 0; z < slots; z++) {
                                    if ((0xffL & m) < 128L) {
                                        action.visit(vals[(i << 3) + z]);
                                    }
                                    m >>= 8;
                                }
                                if (slots != 8) return unit;
                            }
                            if (i == cap) return unit;
                            i++;
                        }
                    }

                    return unit;

                }
                case 18: {

                    Function0 source1 = (Function0) first;
                    Function0 source2 = (Function0) second;

                    source1.invoke();
                    source2.invoke();

                    return unit;
                }
                case 19: {
                    Token token = (Token) first;
                    Subscriptions subscriptions = (Subscriptions) second;


                    // Nothing happens when the token equals the subscriptions' own token, which
                    // also leaves the handle undetached.
                    if (!Equality.same(token, subscriptions.token)) {
                        ArrayList entries = subscriptions.entries;


                        int kept = entries.size();

                        int last = kept - 1;
                        // This is a two-index compaction: entries whose key is not the token move
                        // down to write, so the first write entries are the kept ones in their
                        // original order. For example, keys [a, t, b, t] with token t leave a at
                        // 0, b at 1 and write at 2.
                        int i = 0, write = 0;

                        // removes the entries of this token, keeping the order of the rest
                        if (last >= 0) {
                            while (true) {
                                Object e = entries.get(i);
                                if (!Equality.same(((Entry) e).key, token)) {
                                    if (write != i) entries.set(write, e);

                                    write++;
                                }
                                if (i == last) break;
                                i++;
                            }
                            kept = write;
                        } else {
                            kept = i;
                        }
                        // The leftover tail, from kept to the end, is removed from the last index
                        // down so nothing shifts. When no entry matched, kept equals the size and
                        // this block is skipped.
                        if (kept < entries.size() && kept <= (entries.size() - 1)) {
                            for (int j = entries.size() - 1; ; j--) {
                                entries.remove(j);
                                if (j == kept) break;
                            }
                        }
                        // The handle's sink is told to detach even when no entries were removed.
                        Handle handle = subscriptions.handle;
                        if (handle != null) {
                            Sink sink = handle.sink;
                            if (sink != null) sink.onDetach(handle, null);
                        }
                    }
                    return unit;

                }
                case 20: {
                    LongStack stack = (LongStack) first;
                    LongSink action = (LongSink) second;
                    // This pops the stack's last element and passes it on as a long, so the stack
                    // must not be empty.
                    action.accept(((Number) stack.remove(stack.size() - 1)).longValue());
                    return unit;
                }

                case 21: {
                    Task request = (Task) first;
                    BrowserViewModel model = (BrowserViewModel) second;

                    // A finished task is opened in the view model's scope; an unfinished one is
                    // scheduled as a download worker.
                    boolean completed = request.getFinished();
                    long id = request.getId();
                    if (completed) {
                        Coroutines.launch(Scopes.viewModelScope(model),
                                null, new OpenTaskBlock(request, null, 0), 3);

                    } else {

                        String uri = request.getUri();
                        String scheme = (String) new UrlScheme(uri).scheme.getValue();

                        String workId = null;
                        if (scheme != null) {
                            // picks the worker kind by URL scheme
                            switch (scheme) {
                                case "http":
                                case "https": {
                                    Repository appDatabase = DownloadUtils.database;
                                    workId = ((JobRegistry) appDatabase.tracker).schedule(new DownloadWorker(
                                            (Context) appDatabase.store, id, 0));
                                    break;

                                }
                                case "magnet": {

                                    Repository appDatabase = DownloadUtils.database;
                                    workId = ((JobRegistry) appDatabase.tracker).schedule(new DownloadWorker(
                                            (Context) appDatabase.store, id, 1));
                                    break;

                                }
                                case "pns": {
                                    Repository appDatabase = DownloadUtils.database;
                                    workId = ((JobRegistry) appDatabase.tracker).schedule(new DownloadWorker(
                                            (Context) appDatabase.store, id, 2));
                                    break;

                                }
                                default:
                                    break;
                            }
                        }

                        // A work id is saved against the task only when a worker was actually
                        // scheduled.
                        if (workId != null) {
                            Coroutines.launch(Scopes.viewModelScope(model), null,
                                    new SaveWorkBlock(request, workId, null, 13), 3);

                        }
                    }


                    return unit;


                }

                case 22: {
                    Context context = (Context) first;
                    TextClassification textClassification = (TextClassification) second;

                    String text = textClassification.getText();
                    // The same text always gives the same request code, so FLAG_UPDATE_CURRENT
                    // updates the existing PendingIntent instead of creating a new one. Null text
                    // uses request code 0.
                    int requestCode = text != null ? text.hashCode() : 0;
                    PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode,
                            textClassification.getIntent(),
                            PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        try {
                            // On API 34 and later the intent is sent with basic activity options,
                            // and a CanceledException is only logged. On older versions that
                            // exception reaches the outer catch.
                            pendingIntent.send(ActivityOptionsUtil.wrap(
                                    ActivityOptions.makeBasic()).toBundle());
                        } catch (PendingIntent.CanceledException e) {
                            Log.e("TextClassification", "error sending pendingIntent: " +
                                    pendingIntent + " error: " + e);
                        }
                    } else {
                        pendingIntent.send();
                    }
                    return unit;
                }

                case 23: {
                    TextFieldState textFieldState = (TextFieldState) first;
                    MutableValue state = (MutableValue) second;

                    long size = ((Dimension) state.getValue()).packed;
                    PackedRange rr = textFieldState.getSelection();
                    // unspecified position unless a center can be computed
                    long pp = 9205357640488583168L;
                    if (rr != null) {
                        long rp = rr.packed;
                        AnnotatedText text = textFieldState.getText();
                        if (text != null && text.value.length() != 0) {
                            Direction direction = (Direction) textFieldState.focusState.getValue();
                            int rs;
                            if (direction == null) {
                                rs = -1;
                            } else {
                                // The field's direction is mapped through ORDINALS to a small case
                                // number; a null direction becomes -1, and no position is computed
                                // for it.
                                rs = DirectionMappings.ORDINALS[direction.ordinal()];
                            }
                            if (rs != -1) {
                                long bound;
                                // Cases 1 and 2 take the selection start from the high 32 bits,
                                // and case 3 takes the end from the low 32 bits. Any other value
                                // goes to noWhenBranchMatched.
                                if (rs != 1 && rs != 2) {
                                    if (rs != 3) {
                                        Failures.noWhenBranchMatched();
                                        return null;
                                    }
                                    bound = textFieldState.getValue().selection & 0xffffffffL;
                                } else {
                                    bound = textFieldState.getValue().selection >> 32;
                                }
                                int off = (int) bound;
                                FieldLayoutHolder layoutHolder = textFieldState.layoutHolder;
                                if (layoutHolder != null) {
                                    LayoutResult lr = layoutHolder.getResult();
                                    if (lr != null) {
                                        FieldLayoutHolder holder = textFieldState.layoutHolder;
                                        if (holder != null) {
                                            AnnotatedText ta = holder.delegate.text;
                                            if (ta != null) {
                                                // The offset is mapped back to original text and
                                                // clamped into 0 to the layout text's length before
                                                // the line lookup.
                                                int clamped = Coerce.clampInt(textFieldState.mapper.toOriginal(off), 0,
                                                        ta.value.length());
                                                float xf = Float.intBitsToFloat(
                                                        (int) (lr.getPacked(rp) >> 32));
                                                TextLayoutResult layoute = lr.layout;
                                                LineIndex lines1 = layoute.lines;
                                                int line = lines1.lineOf(clamped);
                                                float left = layoute.getCursorLeft(line);
                                                float right = layoute.getCursorRight(line);
                                                // The x read from the high 32 bits of the packed
                                                // range is clamped into the line's span between the
                                                // cursor-left and cursor-right values.
                                                float x = Coerce.clampFloat(xf, Math.min(left, right),
                                                        Math.max(left, right));
                                                // A position is kept only if size is zero or
                                                // clamping moved x by no more than half the width
                                                // stored in size's high 32 bits, using integer
                                                // division. For example, with width 40, an xf of 110
                                                // clamped to 100 moves 10, which is at most 20, so
                                                // it is kept.
                                                if (Dimension.equal(size, 0L) ||
                                                        !(Math.abs(xf - x) > (((int) (size >> 32)) / 2))) {
                                                    float lineStart = lines1.lineStart(line);
                                                    // y is the midpoint between the line's start value
                                                    // and its top value.
                                                    float y = (lines1.lineTop(line) - lineStart) / 2.0f + lineStart;
                                                    long xb = ((long) (Float.floatToRawIntBits(x))) << 32;
                                                    long yb = Float.floatToRawIntBits(y);
                                                    // x goes in the high 32 bits and y in the low 32
                                                    // bits, both as raw float bits.
                                                    pp = xb | (yb & 4294967295L);
                                                }
                                            }
                                        }
                                    }
                                }
                            }
                        }
                    }
                    return new PackedRange(pp);

                }
                case 24: {
                    CoroutineScope scopeHolder = (CoroutineScope) first;

                    Function1 block = (Function1) second;
                    // The block is launched in the given scope, and the case returns at once.
                    Coroutines.launch(scopeHolder, null, new ActionBlock(block, null, 15), 1);
                    return unit;
                }
                default: {
                    WebView webView = (WebView) first;
                    Function0 task = (Function0) second;

                    // goBack runs only when a WebView is given, but the task runs either way.
                    if (webView != null) {
                        webView.goBack();
                    }
                    task.invoke();
                    return unit;

                }
            }
        } catch (Throwable thrown) {
            // Writing throw keeps the compiler satisfied that the catch ends, although sneakyThrow
            // itself already throws.
            throw sneakyThrow(thrown);
        }
    }

    // rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased at runtime, so the original throwable leaves unchanged; the
        // declared RuntimeException result is never returned.
        throw (T) thrown;
    }
}
