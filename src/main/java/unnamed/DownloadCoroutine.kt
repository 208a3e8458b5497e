/*
 * Runs ten separate suspend bodies from one class, chosen by index: starting a text input session,
 * collecting a snapshot flow, bringing the cursor into view, walking a list, two ways of saving a
 * task's file into Downloads, running a recomposition loop, turning state reads into emitted
 * values, switching context, and scrolling along a stream of drag events. invoke calls p to build
 * a fresh instance bound to the receiver, then calls s on it to start. s is a state machine that
 * reads label to find where to resume. Before each suspension it stores the locals it will need
 * into scope, primary, secondary and target. Every resume point rethrows a failed result through
 * tv.throwOnFailure, and cleanup runs in catch blocks before the rethrow.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import android.content.ContentResolver
import android.content.Context
import android.database.Cursor
import android.net.Uri
import android.os.Environment
import android.view.View

import java.io.InputStream
import java.io.OutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLConnection
import java.util.ArrayList
import java.util.Arrays
import java.util.concurrent.ConcurrentHashMap

import java.security.MessageDigest
import java.security.SecureRandom
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.io.closeFinally
import kotlin.jvm.internal.FunctionBase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.job
import kotlinx.coroutines.launch
import tech.welvirix.thor.data.Addresses
import tech.welvirix.thor.data.Tasks

/**
 * Grouped coroutine bodies; [index] selects which suspend block runs.
 */
class DownloadCoroutine : SuspendLambdaBase, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of s. 0 means not started, and each suspension first sets the step to continue
     * from. A value a body does not expect ends in the illegal-state error.
     */
    @JvmField
    var label: Int = 0

    /**
     * Selects the body in invoke, p and s. It is fixed per instance, and p passes it to the copy
     * it builds.
     */
    @JvmField
    val index: Int

    /**
     * Receiver stored by p for most bodies. It is later reused to carry a local across a
     * suspension, such as the job in body 6 or the last emitted value in body 7.
     */
    @JvmField
    var scope: Any? = null

    /**
     * Input from some constructors, and also a spill slot: the iterator in body 3, the Uri in
     * bodies 4 and 5, the observer handle in body 6, the manager in body 7 and the event ref in
     * the scroll body.
     */
    @JvmField
    var primary: Any? = null

    /**
     * Input or spill slot: the result list in body 3 (which also gets its receiver here), the
     * resolver in body 4, the output stream in body 5 and the channel in body 7.
     */
    @JvmField
    var secondary: Any? = null

    /**
     * Input from the constructors; body 7 receives its collector here from p.
     */
    @JvmField
    var target: Any? = null

    /**
     * Set only by the constructors and never reassigned; holds the last input, such as the worker
     * in bodies 4 and 5 or the reader in body 7.
     */
    @JvmField
    val captured: Any?

    constructor(
        first: Any?,
        second: Any?,
        third: Any?,
        fourth: Any?,
        fifth: Any?,
        completion: Continuation<Any?>?,
        index: Int
    ) : super(2, completion) {
        // Five-input form used by bodies 1 and 2, the only form that fills scope from an argument;
        // p for these bodies ignores its value argument.
        this.index = index
        scope = first
        primary = second
        secondary = third
        target = fourth
        captured = fifth
    }

    constructor(
        first: Any?,
        function: FunctionBase<*>?,
        second: Any?,
        third: Any?,
        completion: Continuation<Any?>?,
        index: Int
    ) : super(2, completion) {
        // Four-input form used by bodies 0 and 8, whose second input must be a FunctionBase; scope
        // stays null until p stores the receiver there.
        this.index = index
        primary = first
        secondary = function
        target = second
        captured = third
    }

    constructor(first: Any?, second: Any?, completion: Continuation<Any?>?, index: Int) : super(2, completion) {
        // Two-input form used by bodies 3, 4 and 5, with the inputs in target and captured.
        this.index = index
        target = first
        captured = second
    }

    constructor(first: Any?, second: Any?, third: Any?, completion: Continuation<Any?>?, index: Int) : super(2, completion) {
        // Three-input form used by body 6 and the scroll body.
        this.index = index
        secondary = first
        target = second
        captured = third
    }

    constructor(reader: StateReader?, completion: Continuation<Any?>?) : super(2, completion) {
        // Form for body 7 only, so the index is fixed here rather than passed in.
        index = 7
        captured = reader
    }

    /**
     * Starts a body with receiver p1 and continuation p2: p builds the running instance, and s
     * runs it from label 0 with Unit as the first result.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val index = this.index
        val suspended = COROUTINE_SUSPENDED
        val unit = Unit
        when (index) {
            0 -> {
                val coroutineScope = p1 as CoroutineScope?
                (p(p2 as Continuation<Any?>, coroutineScope) as DownloadCoroutine).s(unit)
                // Body 0 can only suspend or throw, so the suspended marker is returned in place
                // of s's result.
                return suspended
            }

            1 -> {
                val coroutineScope = p1 as CoroutineScope?
                return (p(p2 as Continuation<Any?>, coroutineScope) as DownloadCoroutine).s(unit)
            }

            2 -> {
                val coroutineScope = p1 as CoroutineScope?
                return (p(p2 as Continuation<Any?>, coroutineScope) as DownloadCoroutine).s(unit)
            }

            // Body 3's receiver is passed on untyped; p keeps it in secondary.
            3 -> return (p(p2 as Continuation<Any?>, p1) as DownloadCoroutine).s(unit)

            4 -> {
                val coroutineScope = p1 as CoroutineScope?
                return (p(p2 as Continuation<Any?>, coroutineScope) as DownloadCoroutine).s(unit)
            }

            5 -> {
                val coroutineScope = p1 as CoroutineScope?
                return (p(p2 as Continuation<Any?>, coroutineScope) as DownloadCoroutine).s(unit)
            }

            6 -> {
                val coroutineScope = p1 as CoroutineScope?
                return (p(p2 as Continuation<Any?>, coroutineScope) as DownloadCoroutine).s(unit)
            }

            7 -> {
                val collector = p1 as Collector?
                (p(p2 as Continuation<Any?>, collector) as DownloadCoroutine).s(unit)
                // Body 7 loops until something throws, so suspension is its only normal outcome
                // here.
                return suspended
            }

            8 -> {
                val coroutineScope = p1 as CoroutineScope?
                return (p(p2 as Continuation<Any?>, coroutineScope) as DownloadCoroutine).s(unit)
            }

            else -> {
                // Any index other than 0 to 8 runs the scroll body.
                val scrollScope = p1 as ScrollScope?
                return (p(p2 as Continuation<Any?>, scrollScope) as DownloadCoroutine).s(unit)
            }
        }
    }

    /**
     * Builds the instance that actually runs. The inputs are copied into a new object with the
     * given completion, and value goes into the field that body reads its receiver from.
     */
    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> {
        val index = this.index
        when (index) {
            0 -> {
                val coroutine = DownloadCoroutine(
                    primary as InputHost?,
                    secondary as Callback?,
                    target as SessionRef?,
                    captured as InputOwner?,
                    completion,
                    0
                )
                coroutine.scope = value
                return coroutine
            }

            // Bodies 1 and 2 take no receiver, so value is dropped.
            1 -> return DownloadCoroutine(
                scope as LayoutState?,
                primary as SnapshotSource?,
                secondary as FieldState?,
                target as FieldSelection?,
                captured as FieldHandler?,
                completion,
                1
            )

            2 -> return DownloadCoroutine(
                scope as ViewRequester?,
                primary as FieldValue?,
                secondary as LayoutState?,
                target as LayoutHolder?,
                captured as OffsetMap?,
                completion,
                2
            )

            3 -> {
                // state 0 of s reads this value from secondary and returns it when the list has no
                // more elements.
                val coroutine = DownloadCoroutine(target as List<*>?, captured as ArrayList<*>?, completion, 3)
                coroutine.secondary = value
                return coroutine
            }

            4 -> {
                val coroutine = DownloadCoroutine(target as Repository?, captured as DownloadWorker?, completion, 4)
                coroutine.scope = value
                return coroutine
            }

            5 -> {
                val coroutine = DownloadCoroutine(target as Tasks?, captured as DownloadWorker?, completion, 5)
                coroutine.scope = value
                return coroutine
            }

            6 -> {
                val coroutine = DownloadCoroutine(
                    secondary as ComposeRunner?,
                    target as RunnerBlock?,
                    captured as FrameClock?,
                    completion,
                    6
                )
                coroutine.scope = value
                return coroutine
            }

            7 -> {
                // Body 7 gets its collector as the receiver, stored in target.
                val coroutine = DownloadCoroutine(captured as StateReader?, completion)
                coroutine.target = value
                return coroutine
            }

            8 -> {
                val coroutine = DownloadCoroutine(
                    primary as ContextElement?,
                    secondary as StateTarget?,
                    target as ActionHandler?,
                    captured as ResultTarget?,
                    completion,
                    8
                )
                coroutine.scope = value
                return coroutine
            }

            else -> {
                val coroutine = DownloadCoroutine(
                    secondary as ScrollController?,
                    target as Axis?,
                    captured as Ref?,
                    completion,
                    9
                )
                coroutine.scope = value
                return coroutine
            }
        }
    }

    /**
     * Resumes the body chosen by index from the step saved in label; result is the value or
     * failure of the last suspension, or Unit on a fresh start.
     */
    override fun s(result: Any?): Any? {
        val index = this.index
        when (index) {
            0 -> {
                val holder = target as SessionRef
                val host = primary as InputHost
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        // Body 0 has only labels 0 and 1; any other value reaches this error.
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // startInput is never expected to return a value: resuming at label 1 always
                    // throws, and the catch clears holder.session before the throw leaves.
                    try {
                        tv.throwOnFailure(result)
                        throw KotlinNothingValueException()
                    } catch (t: Throwable) {
                        holder.session = null
                        throw t
                    }
                }
                // On a fresh start, a failure passed in as the first result is rethrown before any
                // setup.
                tv.throwOnFailure(result)
                val coroutineScope = scope as CoroutineScope
                val view: View = host.view
                val inputManager = ResolverHolder(view)
                val session = InputSession(host.view, SessionCallbacks(captured as InputOwner), inputManager)
                // The extra input job is launched into the receiver scope only when
                // ClockOffset.enabled is set.
                if (ClockOffset.enabled) {
                    coroutineScope.launch(block = InputLambda(holder, inputManager, null, 6) as suspend CoroutineScope.() -> Unit)
                }
                val listener = secondary as Callback?
                listener?.invoke(session)
                holder.session = session
                try {
                    label = 1
                    // label is set to 1 before the call, so any later resume lands on the cleanup
                    // branch; a synchronous throw here also clears holder.session.
                    host.startInput(session, this)
                    return suspended
                } catch (t: Throwable) {
                    holder.session = null
                    throw t
                }
            }

            1 -> {
                val layoutState = scope as LayoutState
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    try {
                        tv.throwOnFailure(result)
                    } catch (t: Throwable) {
                        Cleanup.release(layoutState)
                        throw t
                    }
                } else {
                    tv.throwOnFailure(result)
                    // If collect finishes without suspending, control falls through to the release
                    // below; otherwise the release runs when s resumes at label 1. On failure the
                    // release runs in the catch, so layoutState is released on every exit.
                    try {
                        val source = primary as SnapshotSource
                        val flow = Flows.snapshotFlow(SourceLambda(source, 12))
                        val collector = CollectLambda(
                            layoutState,
                            secondary as FieldState,
                            target as FieldSelection,
                            captured as FieldHandler,
                            1
                        )
                        label = 1
                        if (flow.collect(collector, this) === suspended) {
                            return suspended
                        }
                    } catch (t: Throwable) {
                        Cleanup.release(layoutState)
                        throw t
                    }
                }
                Cleanup.release(layoutState)
                return Unit
            }

            2 -> {
                val unit = Unit
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    tv.throwOnFailure(result)
                } else {
                    tv.throwOnFailure(result)
                    val requester = scope as ViewRequester
                    val fieldValue = primary as FieldValue
                    val params = (secondary as LayoutState).params
                    val layout = (target as LayoutHolder).layout
                    val offsets = captured as OffsetMap
                    label = 1
                    // Cursor position is the end of the selection, mapped through offsets into the
                    // transformed text.
                    var offset = offsets.toTransformed(Ranges.end(fieldValue.selection))
                    val rect: Bounds
                    // For text of length 5 and offset 5, the offset is past the last character, so
                    // it drops to 4 and the box of the last character is used. Offset 0 in empty
                    // text takes the default-size box.
                    if (offset < layout.input.text.value.length) {
                        rect = layout.cursorRect(offset)
                    } else if (offset != 0) {
                        offset--
                        rect = layout.cursorRect(offset)
                    } else {
                        // no text yet: a one pixel wide box of the default line height
                        val size = TextMeasure.defaultSize(params.style, params.density, params.fontLoader)
                        // The height comes from the low 32 bits of the packed default size, read
                        // as an integer.
                        rect = Bounds(0.0f, 0.0f, 1.0f, (size and 0xffffffffL).toInt().toFloat())
                    }
                    val outcome = requester.bringIntoView(rect, this)
                    // The outcome is either the suspended marker or a finished value; only the
                    // marker leaves s here.
                    if ((if (outcome !== suspended) unit else outcome) === suspended) {
                        return suspended
                    }
                }
                return unit
            }

            3 -> {
                val state = label
                val list: MutableList<Any?>
                val iterator: Iterator<*>
                val outcome: Any?
                if (state != 0) {
                    if (state != 1) {
                        if (state != 2) {
                            ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                            return null
                        }
                        iterator = primary as Iterator<*>
                        @Suppress("UNCHECKED_CAST")
                        list = secondary as MutableList<Any?>
                        tv.throwOnFailure(result)
                        outcome = result
                    } else {
                        outcome = scope
                        iterator = primary as Iterator<*>
                        @Suppress("UNCHECKED_CAST")
                        list = secondary as MutableList<Any?>
                        tv.throwOnFailure(result)
                        // At label 1, a true result appends Marker(1, null) to the list before the
                        // move to label 2.
                        if (result as Boolean) {
                            list.add(Marker(1, null))
                            secondary = list
                            primary = iterator
                            scope = null
                            label = 2
                            throw NullPointerException()
                        }
                    }
                } else {
                    tv.throwOnFailure(result)
                    outcome = secondary
                    val items: Iterable<*> = target as List<*>
                    @Suppress("UNCHECKED_CAST")
                    list = captured as ArrayList<Any?>
                    iterator = items.iterator()
                }
                // When the iterator is exhausted the saved value is returned; for an empty list
                // this is the receiver from p.
                if (!iterator.hasNext()) {
                    return outcome
                }
                if (iterator.next() == null) {
                    secondary = list
                    primary = iterator
                    scope = outcome
                    label = 1
                    throw NullPointerException()
                }
                throw KotlinNothingValueException()
                return null
            }

            4 -> {
                val unit = Unit
                val services = target as Repository
                val worker = captured as DownloadWorker
                val taskId = worker.taskId
                val coroutineScope = scope as CoroutineScope?
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val record: Any?
                if (state != 0) {
                    if (state != 1) {
                        if (state == 2) {
                            // Label 2 means finish was awaited; if it failed, the written file is
                            // deleted before the rethrow.
                            val resolver = secondary as ContentResolver
                            val uri = primary as Uri
                            try {
                                tv.throwOnFailure(result)
                                return unit
                            } catch (t: Throwable) {
                                resolver.delete(uri, null, null)
                                throw t
                            }
                        }
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    tv.throwOnFailure(result)
                    record = result
                } else {
                    tv.throwOnFailure(result)
                    scope = coroutineScope
                    label = 1
                    // Step one loads the task record by the worker's task id. label is set first
                    // so that a suspended lookup resumes at label 1 with the record as result.
                    record = suspend { (services.data as Tasks).task(taskId) }.startCoroutineUninterceptedOrReturn(this)
                    if (record === suspended) {
                        return suspended
                    }
                }
                val task = record as Task
                val url = URL(task.uri)
                val repository = DownloadUtils.database
                // Creates a new entry in the Downloads directory for the task's MIME type and
                // name; a null Uri stops with an illegal-state error before anything is written.
                val uri = repository.createDownload(task.mimeType, task.name, Environment.DIRECTORY_DOWNLOADS)
                if (uri == null) {
                    ThrowHelpers.throwIllegalState("Required value was null.")
                    return null
                }
                val resolver = (worker.context as Context).contentResolver
                // any failure removes the partly written download
                try {
                    val stream: OutputStream? = resolver.openOutputStream(uri)
                    try {
                        // A null stream throws inside both try blocks, so the outer catch still
                        // deletes the new entry.
                        if (stream == null) {
                            throw IllegalStateException("Required value was null.")
                        }
                        val connection: URLConnection = url.openConnection()
                        val httpConnection: HttpURLConnection = connection as HttpURLConnection
                        // Redirects are followed for this connection alone; the process-wide
                        // default of other connections is left as it is.
                        httpConnection.instanceFollowRedirects = true
                        // Each read may wait up to 30000 milliseconds before timing out.
                        httpConnection.readTimeout = 30000
                        httpConnection.connect()
                        // Only a 2xx answer is the file: a redirect that was not followed (to
                        // another protocol) fails instead of being saved as the file.
                        check(httpConnection.responseCode / 100 == 2) { "HTTP " + httpConnection.responseCode }
                        val inputStream: InputStream = httpConnection.getInputStream()
                        try {
                            val size = task.size
                            // Copies in chunks of up to 32767 bytes; a read of 0 or less ends the
                            // loop, which covers the -1 returned at end of stream.
                            val buffer = ByteArray(32767)
                            var total = 0L
                            var lastPercent = 0
                            while (true) {
                                val read = inputStream.read(buffer)
                                if (read <= 0) {
                                    break
                                }
                                stream.write(buffer, 0, read)
                                total += read.toLong()
                                if (size > 0L) {
                                    // Whole percent of task.size: for example, 250 of 1000 bytes
                                    // gives 25. A progress job is launched only when the percent
                                    // grows past the last one reported, and a size of 0 or less
                                    // reports nothing.
                                    val percent = (total * 100.0f / size).toInt()
                                    if (percent > lastPercent) {
                                        // Cancellation of the scope is checked only at these
                                        // percent steps, where ensureActive throws and the catches
                                        // delete the partial file.
                                        coroutineScope!!.ensureActive()
                                        coroutineScope.launch { TaskWaiter(services, worker, percent)() }
                                        lastPercent = percent
                                    }
                                }
                            }
                        } catch (t: Throwable) {
                            // closeFinally closes the input while keeping t as the failure, with
                            // any close error attached, and t is then rethrown.
                            inputStream.closeFinally(t)
                            throw t
                        }
                        inputStream.close()
                    } catch (t: Throwable) {
                        stream.closeFinally(t)
                        throw t
                    }
                    stream!!.close()
                    val location = uri.toString()
                    // Before awaiting finish, the Uri and resolver move into primary and
                    // secondary, so a failed resume at label 2 can still delete the file.
                    scope = null
                    primary = uri
                    secondary = resolver
                    label = 2
                    val finished = suspend { (services.data as Tasks).finish(taskId, location) }
                        .startCoroutineUninterceptedOrReturn(this)
                    if (finished === suspended) {
                        return suspended
                    }
                    // If finish completed without suspending, the body ends here.
                    return unit
                } catch (t: Throwable) {
                    resolver.delete(uri, null, null)
                    throw t
                }
            }

            5 -> {
                val tasks = target as Tasks
                val worker = captured as DownloadWorker
                val taskId = worker.taskId
                val coroutineScope = scope as CoroutineScope?
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val output: OutputStream?
                val uri: Uri
                // Label 2 resumes after the download call. A failure closes the stream before the
                // rethrow; success falls through to the close and finish below.
                if (state == 2) {
                    output = secondary as OutputStream?
                    uri = primary as Uri
                    try {
                        tv.throwOnFailure(result)
                    } catch (t: Throwable) {
                        output.closeFinally(t)
                        throw t
                    }
                } else {
                    val record: Any?
                    if (state == 0) {
                        tv.throwOnFailure(result)
                        scope = coroutineScope
                        label = 1
                        record = suspend { tasks.task(taskId) }.startCoroutineUninterceptedOrReturn(this)
                        if (record === suspended) {
                            return suspended
                        }
                    } else if (state == 1) {
                        tv.throwOnFailure(result)
                        record = result
                    } else if (state == 3) {
                        // Label 3 means finish was awaited, so the body is complete.
                        tv.throwOnFailure(result)
                        return Unit
                    } else {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    val task = record as Task
                    val url = task.uri
                    val services = DownloadUtils.database
                    val addresses = services.marks as Addresses

                    // random seed, hashed and clamped into an Ed25519 scalar
                    val seed = ByteArray(32)
                    SecureRandom().nextBytes(seed)
                    val digest: MessageDigest = MessageDigest.getInstance("SHA-512")
                    digest.update(seed, 0, 32)
                    val hash = digest.digest()
                    // Standard scalar clamping: clears the three low bits of byte 0, clears the
                    // top bit of byte 31 and sets the bit below it.
                    hash[0] = (hash[0].toInt() and 0xf8).toByte()
                    hash[31] = ((hash[31].toInt() and 0x7f) or 0x40).toByte()
                    val base = CurveOps.BASE

                    // scalar split into signed 4-bit digits
                    val digits = ByteArray(64)
                    for (i in 0 until 32) {
                        // Each byte yields two nibbles, low first; for example, 0x3A gives 10 then
                        // 3.
                        val j = i * 2
                        digits[j] = (hash[i].toInt() and 0xf).toByte()
                        digits[j + 1] = ((hash[i].toInt() and 0xff) shr 4 and 0xf).toByte()
                    }
                    var carry = 0
                    // Recentres each digit into -8..7 and carries the excess into the next digit.
                    // For example, 10 with no carry gives carry (10+8)>>4 = 1 and digit 10-16 =
                    // -6, while 7 gives carry 0 and stays 7.
                    for (i in 0 until 63) {
                        val digit = (digits[i] + carry.toByte()).toByte()
                        digits[i] = digit
                        carry = (digit + 8) shr 4
                        digits[i] = (digit - (carry shl 4).toByte()).toByte()
                    }
                    // The top digit absorbs the final carry without being recentred.
                    digits[63] = (digits[63] + carry.toByte()).toByte()

                    // fixed-base scalar multiplication: odd digits, times 16, then even digits
                    val sum = PartialPoint(CurveOps.NEUTRAL, 0)
                    val sumT = sum.t
                    val sumPoint = sum.point
                    val temp = PartialPoint()
                    val tempT = temp.t
                    val tempPoint = temp.point
                    for (i in 1 until 64 step 2) {
                        val selected = Point(base)
                        // select fills selected from base for table row i/2 and the signed digit
                        // digits[i]; temp is then filled from the running sum, and CurveOps.add
                        // combines them into sum.
                        CurveOps.select(selected, i / 2, digits[i])
                        val tempX = tempPoint.x
                        val sumX = sumPoint.x
                        val sumZ = sumPoint.z
                        val sumY = sumPoint.y
                        CommonOps.mul(tempX, sumX, sumT)
                        CommonOps.mul(tempPoint.y, sumY, sumZ)
                        CommonOps.mul(tempPoint.z, sumZ, sumT)
                        CommonOps.mul(tempT, sumPoint.x, sumY)
                        CurveOps.add(sum, temp, selected)
                    }
                    val doubled = Point()
                    // Four convert-and-double rounds multiply the odd-digit sum by 16, so the even
                    // digits added next land at their own weight.
                    PointConversions.toProjective(doubled, sum)
                    CurveOps.doublePoint(doubled, sum)
                    PointConversions.toProjective(doubled, sum)
                    CurveOps.doublePoint(doubled, sum)
                    PointConversions.toProjective(doubled, sum)
                    CurveOps.doublePoint(doubled, sum)
                    PointConversions.toProjective(doubled, sum)
                    CurveOps.doublePoint(doubled, sum)
                    for (i in 0 until 64 step 2) {
                        val selected = Point(base)
                        CurveOps.select(selected, i / 2, digits[i])
                        val tempX = tempPoint.x
                        val sumX = sumPoint.x
                        val sumZ = sumPoint.z
                        val sumY = sumPoint.y
                        CommonOps.mul(tempX, sumX, sumT)
                        CommonOps.mul(tempPoint.y, sumY, sumZ)
                        CommonOps.mul(tempPoint.z, sumZ, sumT)
                        CommonOps.mul(tempT, sumPoint.x, sumY)
                        CurveOps.add(sum, temp, selected)
                    }
                    val publicPoint = Point()
                    PointConversions.toProjective(publicPoint, sum)

                    // the result must lie on the curve
                    val xx = LongArray(10)
                    CommonOps.square(xx, publicPoint.x)
                    val yy = LongArray(10)
                    CommonOps.square(yy, publicPoint.y)
                    val zz = LongArray(10)
                    CommonOps.square(zz, publicPoint.z)
                    val zzzz = LongArray(10)
                    CommonOps.square(zzzz, zz)
                    val left = LongArray(10)
                    // Checks (y²−x²)·z² = d·x²·y² + z⁴, the curve equation in projective form, by
                    // comparing the encoded bytes of both sides; a mismatch stops the body.
                    CommonOps.sub(left, yy, xx)
                    CommonOps.mul(left, left, zz)
                    val right = LongArray(10)
                    CommonOps.mul(right, xx, yy)
                    CommonOps.mul(right, right, Constants.D)
                    CommonOps.add(right, right, zzzz)
                    CommonOps.reduce(right, right)
                    if (!Arrays.equals(CommonOps.toBytes(left), CommonOps.toBytes(right))) {
                        ThrowHelpers.throwIllegalState("arithmetic error in scalar multiplication")
                        return null
                    }
                    val publicKey = publicPoint.toBytes()
                    KeyPair(Bytes(Arrays.copyOf(publicKey, 32)), Arrays.copyOf(seed, 32))

                    val client = ResolverHolder()
                    // The client is given the addresses from the shared database as its first
                    // value and an empty concurrent map as its second.
                    client.first = addresses
                    client.second = ConcurrentHashMap<Any, Any>()
                    val mimeType = task.mimeType
                    val name = task.name
                    val repository = DownloadUtils.database
                    val created = repository.createDownload(mimeType, name, Environment.DIRECTORY_DOWNLOADS)
                    if (created == null) {
                        ThrowHelpers.throwIllegalState("Required value was null.")
                        return null
                    }
                    uri = created
                    val resolver: ContentResolver? = (worker.context as Context).contentResolver
                    if (resolver == null) {
                        ThrowHelpers.throwIllegalState("Required value was null.")
                        return null
                    }
                    // resume after the bytes already on disk
                    val cursor: Cursor? = resolver.query(uri, null, null, null, null)
                    val offset: Long
                    if (cursor != null) {
                        cursor.moveToFirst()
                        // The stored size column "_size" becomes the resume offset; without a
                        // cursor the download starts at 0.
                        offset = cursor.getLong(cursor.getColumnIndex("_size"))
                        cursor.close()
                    } else {
                        offset = 0L
                    }
                    // Mode "wa" opens the file for writing in append mode, so new bytes follow
                    // those already stored at the offset.
                    output = resolver.openOutputStream(uri, "wa")
                    try {
                        if (output == null) {
                            throw IllegalStateException("Required value was null.")
                        }
                        val sink = OutputSink(output)
                        val callback = DownloadLambda(coroutineScope, tasks, worker, 12)
                        // The Uri and stream are saved before suspending, so a resume at label 2
                        // can close the stream.
                        scope = null
                        primary = uri
                        secondary = output
                        label = 2
                        // The client writes the task's url into sink starting at offset and
                        // reports through the callback, which holds the scope, tasks and worker;
                        // this instance is its continuation.
                        val outcome = client.download(sink, url, offset, callback, this)
                        if (outcome === suspended) {
                            return suspended
                        }
                    } catch (t: Throwable) {
                        output.closeFinally(t)
                        throw t
                    }
                }
                // Both the direct and the resumed path close the stream here before finish is
                // recorded under label 3.
                output.closeFinally(null)
                val location = uri.toString()
                scope = null
                primary = null
                secondary = null
                label = 3
                if (suspend { tasks.finish(taskId, location) }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                    return suspended
                }
                return Unit
            }

            6 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val job: Job
                val handle: ObserverHandle
                if (state == 0) {
                    tv.throwOnFailure(result)
                    job = (scope as CoroutineScope).coroutineContext.job
                    val runner = secondary as ComposeRunner
                    // Under the runner's lock, a stored close cause is rethrown, a state at or
                    // below ShuttingDown fails, and a runner that already holds a job fails. Only
                    // then is this job recorded.
                    synchronized(runner.lock) {
                        val cause = runner.closeCause
                        if (cause != null) {
                            throw cause
                        }
                        if ((runner.state.getValue() as RunnerState).compareTo(RunnerState.ShuttingDown) <= 0) {
                            throw IllegalStateException("Recomposer shut down")
                        }
                        if (runner.runnerJob != null) {
                            throw IllegalStateException("Recomposer already running")
                        }
                        runner.runnerJob = job
                        // deriveState must return null at this point; a non-null value calls
                        // ComposeErrors.runtimeError.
                        if (runner.deriveState() != null) {
                            ComposeErrors.runtimeError("called outside of runRecomposeAndApplyChanges")
                        }
                    }
                    val observer = ObserverLambda(17, secondary as ComposeRunner)
                    // The global snapshot is advanced before the observer is added to the apply
                    // observers under the snapshot lock.
                    Snapshots.advanceGlobal(Snapshots.emptyAction)
                    synchronized(Snapshots.lock) {
                        Snapshots.applyObservers = Snapshots.applyObservers + observer
                    }
                    handle = ObserverHandle(observer)
                    val info = (secondary as ComposeRunner).info
                    // register this runner in the shared ordered set
                    var running: AtomicRef
                    var current: LinkedSet
                    var updated: LinkedSet
                    do {
                        running = ComposeRunner.RUNNING
                        current = running.getValue() as LinkedSet
                        val end = CurveOps.END
                        val links = current.links
                        // If info is already present, updated is current, so the loop ends without
                        // a write.
                        if (links.containsKey(info)) {
                            updated = current
                        } else if (current.isEmpty()) {
                            val added = links.added(info, Links(end, end))
                            updated = LinkedSet(info, info, added)
                        } else {
                            // Otherwise the old last entry's next link points to info, and info is
                            // appended with last before it and END after it.
                            val last = current.last
                            val lastLinks = links.get(last)!! as Links
                            val added = links.added(last, Links(lastLinks.previous, info)).added(info, Links(last, end))
                            updated = LinkedSet(current.first, info, added)
                        }
                    } while (current !== updated && !running.compareAndSet(current, updated))
                } else {
                    if (state != 1) {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    handle = primary as ObserverHandle
                    job = scope as Job
                }
                try {
                    if (state == 0) {
                        val runner = secondary as ComposeRunner
                        val list = synchronized(runner.lock) {
                            runner.compositions()
                        }
                        val size = list.size
                        // Every slot that holds a ScopeEntry with an owner is invalidated before
                        // the runner block starts.
                        for (i in 0 until size) {
                            for (slot in (list.get(i) as CompositionState).table.slots) {
                                val entry = if (slot is ScopeEntry) slot else null
                                if (entry != null) {
                                    val owner = entry.owner
                                    if (owner != null) {
                                        owner.invalidate(entry, null)
                                    }
                                }
                            }
                        }
                        // The runner block runs in a child coroutineScope with the frame clock;
                        // job and handle are saved first for the resume at label 1.
                        val block = RunnerLambda(target as RunnerBlock, captured as FrameClock, null, 21)
                        scope = job
                        primary = handle
                        label = 1
                        val outcome = CoroutineOps.coroutineScope(this, block)
                        if (outcome === suspended) {
                            return suspended
                        }
                    } else {
                        tv.throwOnFailure(result)
                    }
                } catch (t: Throwable) {
                    // The failure path undoes the setup in the same order as normal completion:
                    // dispose the observer, free the job slot, check deriveState, and remove this
                    // runner from the running set.
                    handle.dispose()
                    val runner = secondary as ComposeRunner
                    synchronized(runner.lock) {
                        // Compared by identity, so a job recorded by a different run is left in
                        // place.
                        if (runner.runnerJob === job) {
                            runner.runnerJob = null
                        }
                        if (runner.deriveState() != null) {
                            ComposeErrors.runtimeError("called outside of runRecomposeAndApplyChanges")
                        }
                    }
                    RunnerInfo.removeRunning((secondary as ComposeRunner).info)
                    throw t
                }
                handle.dispose()
                val runner = secondary as ComposeRunner
                synchronized(runner.lock) {
                    if (runner.runnerJob === job) {
                        runner.runnerJob = null
                    }
                    if (runner.deriveState() != null) {
                        ComposeErrors.runtimeError("called outside of runRecomposeAndApplyChanges")
                    }
                }
                RunnerInfo.removeRunning((secondary as ComposeRunner).info)
                return Unit
            }

            7 -> {
                val reader = captured as StateReader
                val suspended = COROUTINE_SUSPENDED
                val state = label
                val collector: Collector
                val manager: ObserverManager
                val channel: SignalChannel
                var current: Any? = null
                if (state != 0) {
                    if (state != 1 && state != 2 && state != 3) {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    current = scope
                    channel = secondary as SignalChannel
                    manager = primary as ObserverManager
                    collector = target as Collector
                } else {
                    tv.throwOnFailure(result)
                    collector = target as Collector
                    // A fresh manager and channel serve this collection only; both are saved in
                    // fields before every suspension.
                    manager = ObserverManager(5, false)
                    manager.observer = ObserverImpl()
                    channel = CommonOps.channel(1, 6, null)
                }
                try {
                    if (state == 0) {
                        // The first value is read through manager with the channel and reader, and
                        // it is emitted at once.
                        current = manager.read(channel, reader)
                        target = collector
                        primary = manager
                        secondary = channel
                        scope = current
                        label = 1
                        if (collector.emit(current, this) === suspended) {
                            return suspended
                        }
                    } else {
                        tv.throwOnFailure(result)
                    }
                    // Resuming from label 1 or 3, after an emit, goes on to wait for a signal.
                    // Resuming from label 2 already has one and goes straight to re-reading.
                    if (state != 2) {
                        target = collector
                        primary = manager
                        secondary = channel
                        scope = current
                        label = 2
                        if (channel.receive(this) === suspended) {
                            return suspended
                        }
                    }
                    // emit again whenever a change signal yields a different value
                    while (true) {
                        val next = manager.read(channel, reader)
                        // Values equal to the last emitted one are skipped; for example, reads of
                        // 3, 3, 4 emit 3 and then 4.
                        if (next != current) {
                            target = collector
                            primary = manager
                            secondary = channel
                            // scope holds next while its emit is pending, so a resume at label 3
                            // takes it as the current value.
                            scope = next
                            label = 3
                            if (collector.emit(next, this) === suspended) {
                                return suspended
                            }
                            current = next
                        }
                        target = collector
                        primary = manager
                        secondary = channel
                        scope = current
                        label = 2
                        if (channel.receive(this) === suspended) {
                            return suspended
                        }
                    }
                } catch (t: Throwable) {
                    // The loop ends only by a throw, such as cancellation. The observer is cleared
                    // of the channel, stopped and disposed, and manager.observer is set to null.
                    val observer = manager.observer as Observer?
                    if (observer != null) {
                        observer.clear(channel)
                        observer.stop()
                    }
                    val observer1 = manager.observer as Observer?
                    if (observer1 == null) {
                        Preconditions.fail("Called dispose on a manager that has been disposed of")
                    }
                    observer1!!.dispose()
                    manager.observer = null
                    throw t
                }
            }

            8 -> {
                val suspended = COROUTINE_SUSPENDED
                val state = label
                if (state != 0) {
                    if (state != 1) {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    tv.throwOnFailure(result)
                } else {
                    tv.throwOnFailure(result)
                    val coroutineScope = scope as CoroutineScope
                    val element = primary as ContextElement
                    val block = ScopeLambda(
                        coroutineScope,
                        secondary as StateTarget,
                        target as ActionHandler,
                        captured as ResultTarget,
                        null
                    )
                    label = 1
                    // Runs ScopeLambda under withContext(element); both direct and resumed
                    // completion return Unit.
                    if (CoroutineOps.withContext(element, block, this) === suspended) {
                        return suspended
                    }
                }
                return Unit
            }

            else -> {
                val axis = target as Axis
                val eventRef = captured as Ref
                val controller = secondary as ScrollController
                val suspended = COROUTINE_SUSPENDED
                val state = label
                var awaited: Any?
                var ref: Ref
                val scrollScope: ScrollScope
                if (state != 0) {
                    if (state != 1) {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    ref = primary as Ref
                    scrollScope = scope as ScrollScope
                    tv.throwOnFailure(result)
                    awaited = result
                } else {
                    tv.throwOnFailure(result)
                    scrollScope = scope as ScrollScope
                    // The first event's delta is constrained to axis and scrolled through
                    // scrollScope, reversed if the controller's axis needs it, and the constrained
                    // result is dispatched.
                    val amount = axis.valueOf(axis.constrain((eventRef.value as DragEvent).delta))
                    val controllerAxis = controller.axis
                    controllerAxis.dispatchScroll(
                        controllerAxis.constrain(
                            scrollScope.scrollBy(1, controllerAxis.reverseIfNeeded(controllerAxis.offsetOf(amount)))
                        )
                    )
                    // A last event ends the drag without waiting for more events.
                    if ((eventRef.value as DragEvent).last) {
                        return Unit
                    }
                    val events = controller.events
                    scope = scrollScope
                    primary = eventRef
                    label = 1
                    // Waits for the next event in a child scope; scrollScope and eventRef are
                    // saved first so a resume at label 1 can continue.
                    awaited = CoroutineOps.coroutineScope(this, AwaitLambda(events, null, 3))
                    if (awaited === suspended) {
                        return suspended
                    }
                    ref = eventRef
                }
                while (true) {
                    // ref is eventRef, so the awaited event replaces the current one.
                    ref.value = awaited
                    val event = eventRef.value as DragEvent
                    // The packed delta's high 32 bits feed the first tracker and its low 32 bits
                    // the second, both read as float bits and stamped with the event time.
                    val tracker = controller.tracker
                    val time = event.time
                    val delta = event.delta
                    (tracker.first as Tracker).add(Float.fromBits((delta shr 32).toInt()), time)
                    (tracker.second as Tracker).add(Float.fromBits((delta and 0xffffffffL).toInt()), time)
                    // fold in an event that is already queued
                    val next = ScrollController.poll(controller.events)
                    // A queued event is tracked in the same way and merged into eventRef with
                    // plus, so one scroll step covers both events.
                    if (next != null) {
                        val nextTracker = controller.tracker
                        val nextTime = next.time
                        val nextDelta = next.delta
                        (nextTracker.first as Tracker).add(Float.fromBits((nextDelta shr 32).toInt()), nextTime)
                        (nextTracker.second as Tracker).add(Float.fromBits((nextDelta and 0xffffffffL).toInt()), nextTime)
                        eventRef.value = (eventRef.value as DragEvent).plus(next)
                    }
                    val amount = axis.valueOf(axis.constrain((eventRef.value as DragEvent).delta))
                    val controllerAxis = controller.axis
                    controllerAxis.dispatchScroll(
                        controllerAxis.constrain(
                            scrollScope.scrollBy(1, controllerAxis.reverseIfNeeded(controllerAxis.offsetOf(amount)))
                        )
                    )
                    if ((eventRef.value as DragEvent).last) {
                        return Unit
                    }
                    val events = controller.events
                    scope = scrollScope
                    primary = eventRef
                    label = 1
                    awaited = CoroutineOps.coroutineScope(this, AwaitLambda(events, null, 3))
                    if (awaited === suspended) {
                        // On suspension the loop is left and s returns the marker; the resume
                        // continues at label 1 with the awaited event.
                        break
                    }
                    ref = eventRef
                }
                return suspended
            }
        }
    }
}
