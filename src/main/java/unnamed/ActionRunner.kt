/*
 * Runs one of six suspendable bodies chosen by kind, each written as a state machine over label.
 * invoke asks p for a fresh copy bound to the caller's continuation, which carries over kind,
 * first, second, argument and receiver, and then starts that copy with s(Unit). Each pass of s
 * enters the branch that label names and rethrows any failure carried by o through
 * tv.throwOnFailure. It sets label before every suspending call, and returns COROUTINE_SUSPENDED
 * to pause or Unit when done. receiver carries input for some kinds and, for others, keeps values
 * that must survive a suspension.
 */
@file:Suppress("UNCHECKED_CAST")

package unnamed

import android.content.Context
import android.view.textclassifier.TextClassifier
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.intrinsics.startCoroutineUninterceptedOrReturn
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import tech.welvirix.thor.data.Tasks

class ActionRunner : SuspendLambdaBase, Function2<Any?, Any?, Any?> {
    /**
     * Resume point of s. 0 starts a body, and each suspending call sets the next value first, so
     * the resumed pass skips work already done. A value the active branch does not expect throws
     * an illegal-state error.
     */
    var label: Int = 0
    /**
     * Selects the body in invoke, p and s. Only the constructors set it, and p passes it unchanged
     * into each copy.
     */
    val kind: Int
    val first: Any?
    val second: Any?
    val argument: Long
    /**
     * Mutable slot with several roles. For kinds 1 and 2 p stores the invoke receiver here; it
     * holds the state for kind 4 and the first string for kind 3; for kinds 0 and 5 it keeps a
     * value saved across a suspension and read back when s resumes.
     */
    var receiver: Any? = null

    /**
     * Builds kind 4. state is kept in receiver, which p reads back when it makes the copy that
     * actually runs.
     */
    constructor(state: f12, argument: Long, target: j12, event: e12, completion: Continuation<Any?>?) : super(2, completion) {
        kind = 4
        receiver = state
        this.argument = argument
        first = target
        second = event
    }

    /**
     * Builds kind 1. receiver stays null until p stores the TextClassifier passed to invoke.
     */
    constructor(argument: Long, completion: Continuation<Any?>?, classifier: vb1, text: CharSequence) : super(2, completion) {
        kind = 1
        first = classifier
        second = text
        this.argument = argument
    }

    /**
     * Takes kind explicitly. p uses it for kinds 0, 2 and 5.
     */
    constructor(first: Any?, argument: Long, second: Any?, completion: Continuation<Any?>?, kind: Int) : super(2, completion) {
        this.kind = kind
        this.first = first
        this.argument = argument
        this.second = second
    }

    /**
     * Builds kind 3. The three strings later fill the text fields of the stored Task, with text
     * kept in receiver.
     */
    constructor(text: String, firstText: String, secondText: String, argument: Long, completion: Continuation<Any?>?) : super(2, completion) {
        kind = 3
        receiver = text
        first = firstText
        second = secondText
        this.argument = argument
    }

    /**
     * Casts p1 to the receiver type the kind expects and p2 to the caller's continuation, so a
     * wrong argument type fails with ClassCastException before any work starts. A kind outside 0
     * to 4 takes the else branch, which serves kind 5.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val unit = Unit
        return when (kind) {
            0 -> {
                val scope = p1 as CoroutineScope
                (p(p2 as Continuation<Any?>, scope) as ActionRunner).s(unit)
            }
            1 -> {
                val classifier = p1 as TextClassifier
                (p(p2 as Continuation<Any?>, classifier) as ActionRunner).s(unit)
            }
            2 -> {
                val dragScope = p1 as zo1
                (p(p2 as Continuation<Any?>, dragScope) as ActionRunner).s(unit)
            }
            3 -> {
                val scope = p1 as CoroutineScope
                (p(p2 as Continuation<Any?>, scope) as ActionRunner).s(unit)
            }
            4 -> {
                val scope = p1 as CoroutineScope
                (p(p2 as Continuation<Any?>, scope) as ActionRunner).s(unit)
            }
            else -> {
                val scope = p1 as CoroutineScope
                (p(p2 as Continuation<Any?>, scope) as ActionRunner).s(unit)
            }
        }
    }

    /**
     * Makes the running copy. Only kinds 1 and 2 keep value, in receiver; the other kinds ignore
     * it and run from the constructor data alone.
     */
    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> {
        return when (kind) {
            0 -> ActionRunner(first as Job, argument, second as MutableInteractionSource, completion, 0)
            1 -> {
                val runner = ActionRunner(argument, completion, first as vb1, second as CharSequence)
                runner.receiver = value
                runner
            }
            2 -> {
                val runner = ActionRunner(first as bp1, argument, second as Ref.FloatRef, completion, 2)
                runner.receiver = value
                runner
            }
            3 -> ActionRunner(receiver as String, first as String, second as String, argument, completion)
            4 -> ActionRunner(receiver as f12, argument, first as j12, second as e12, completion)
            else -> ActionRunner(first as MutableValue, argument, second as MutableInteractionSource?, completion, 5)
        }
    }

    /**
     * Resumes the body for kind at the step in label. o is the result of the call that last
     * suspended, and the locals are rebuilt from the fields on every pass.
     */
    override fun s(o: Any?): Any? {
        var unit: Any? = Unit
        val suspended = COROUTINE_SUSPENDED
        when (kind) {
            0 -> {
                // Waits for the job, then emits a press followed by its release
                val source = second as MutableInteractionSource
                val step = label
                val release: PressRelease
                // Step 2 means the press was already emitted. The matching release was saved in
                // receiver before suspending and is read back here.
                if (step == 2) {
                    release = receiver as PressRelease
                    tv.throwOnFailure(o)
                } else {
                    if (step == 0) {
                        tv.throwOnFailure(o)
                        val job = first as Job
                        label = 1
                        // The join is started with this runner as its continuation. If it
                        // completes at once, the press is emitted in the same pass without
                        // suspending.
                        if (suspend { job.join() }.startCoroutineUninterceptedOrReturn(this) === suspended) {
                            return suspended
                        }
                    } else if (step == 1) {
                        tv.throwOnFailure(o)
                    } else if (step == 3) {
                        tv.throwOnFailure(o)
                        return unit
                    } else {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    val press = Press(argument)
                    release = PressRelease(press)
                    // Saved because the release must wrap this same press instance, and locals do
                    // not survive the suspension at source.a.
                    receiver = release
                    label = 2
                    if (source.a(press, this) === suspended) {
                        return suspended
                    }
                }
                // Cleared before the last suspension, so receiver no longer holds the release once
                // it is emitted.
                receiver = null
                label = 3
                if (source.a(release, this) !== suspended) {
                    return unit
                }
                return suspended
            }
            1 -> {
                val step = label
                // Single-call shape: step 0 makes the one call with label 1, step 1 only checks
                // its result, and the body returns Unit once that call finishes.
                if (step != 0) {
                    if (step == 1) {
                        tv.throwOnFailure(o)
                    } else {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    tv.throwOnFailure(o)
                    val classifier = receiver as TextClassifier
                    val owner = first as vb1
                    val text = second as CharSequence
                    label = 1
                    // argument passes through unchanged. This runner is the continuation, so a
                    // suspended vb1.a resumes s with label 1.
                    if (vb1.a(owner, text, argument, classifier, this) === suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            2 -> {
                val owner = first as bp1
                val step = label
                if (step != 0) {
                    if (step == 1) {
                        tv.throwOnFailure(o)
                    } else {
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        unit = null
                    }
                } else {
                    tv.throwOnFailure(o)
                    val dragScope = receiver as zo1
                    // target comes from owner.g(argument). ref is the Ref.FloatRef given at
                    // construction, so the block built next and the creator of this runner share
                    // one mutable float.
                    val target = owner.g(argument)
                    val ref = second as Ref.FloatRef
                    val block = c2(ref, owner, dragScope, 3)
                    label = 1
                    if (uv1.a(0.0f, target, 0.0f, gg2.J(0.0f, 0.0f, null, 7), block, this) === suspended) {
                        unit = suspended
                    }
                }
                return unit
            }
            3 -> {
                // Stores a new task, schedules its work and saves the work id
                val step = label
                // Holds the inserted row's id, either straight from the insert or, after a
                // suspension, from o on the step 1 resume.
                val result: Any?
                if (step != 0) {
                    if (step != 1) {
                        if (step == 2) {
                            tv.throwOnFailure(o)
                            return unit
                        }
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    tv.throwOnFailure(o)
                    result = o
                } else {
                    tv.throwOnFailure(o)
                    val repository = DownloadUtils.database
                    // The three strings are read from receiver, first and second, which the kind 3
                    // constructor filled and p copied into this runner.
                    val task = Task(
                        0L, 0L, receiver as String, first as String, second as String, argument,
                        null, true, false, 0.0f
                    )
                    label = 1
                    val dao = (repository.data as Tasks).getTaskDao()
                    val database = dao.db
                    // tv.performSuspending runs the insert against the task database. Its result, converted to
                    // Long, is the task id used below.
                    result = suspend { tv.performSuspending(InsertQuery(dao, task, null, 1), database, false, true) }.startCoroutineUninterceptedOrReturn(this)
                    if (result === suspended) {
                        return suspended
                    }
                }
                // Both paths reach here with the insert result. Reading it as Number lets any
                // boxed integral type convert to the Long id.
                val taskId = (result as Number).toLong()
                val repository = DownloadUtils.database
                // Scheduling waits for the insert, so the DownloadWorker gets the id of the stored
                // row. The returned work id is then saved against that task.
                val workId = (repository.tracker as JobRegistry).schedule(
                    DownloadWorker(repository.store as Context, taskId, 0)
                )
                // With label 2, the resume after setWork returns Unit without scheduling again.
                label = 2
                val stored = suspend { (repository.data as Tasks).setWork(taskId, workId) }
                if (stored.startCoroutineUninterceptedOrReturn(this) !== suspended) {
                    return unit
                }
                return suspended
            }
            4 -> {
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        if (step == 2) {
                            tv.throwOnFailure(o)
                            return unit
                        }
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    tv.throwOnFailure(o)
                } else {
                    tv.throwOnFailure(o)
                    // When x is null the first step is skipped, and control goes straight to
                    // target.a with label 2.
                    val x = (receiver as f12).x
                    if (x != null) {
                        label = 1
                        // z22 gets this runner as its continuation and is started with s(Unit), so
                        // its completion resumes this runner at label 1.
                        if (z22(x.n, this, 0).s(unit) === suspended) {
                            return suspended
                        }
                    }
                }
                val target = first as j12
                val event = second as e12
                label = 2
                if (target.a(event, this) !== suspended) {
                    return unit
                }
                return suspended
            }
            else -> {
                // Cancels the pending press if any, then emits a new press and keeps it in the state
                val source = second as MutableInteractionSource?
                val state = first as MutableValue
                val step = label
                if (step != 0) {
                    if (step != 1) {
                        if (step == 2) {
                            // Step 2 resumes after the new press was emitted. Only then is it
                            // stored as the current press, read back from receiver.
                            val press = receiver as Press
                            tv.throwOnFailure(o)
                            state.setValue(press)
                            return unit
                        }
                        ThrowHelpers.throwIllegalState("call to 'resume' before 'invoke' with coroutine")
                        return null
                    }
                    // Step 1 resumes after the cancel was emitted. The state saved in receiver is
                    // cleared before the new press is made.
                    val pendingState = receiver as MutableValue
                    tv.throwOnFailure(o)
                    pendingState.setValue(null)
                } else {
                    tv.throwOnFailure(o)
                    // Example: with a press already stored and a non-null source, the body emits
                    // PressCancel for it, clears the state, then emits a new Press(argument) and
                    // stores it, suspending up to twice.
                    val current = state.getValue() as Press?
                    if (current != null) {
                        val cancel = PressCancel(current)
                        // With a null source nothing is emitted and the state is updated directly,
                        // so the body finishes in one pass.
                        if (source != null) {
                            receiver = state
                            label = 1
                            if (source.a(cancel, this) === suspended) {
                                return suspended
                            }
                        }
                        state.setValue(null)
                    }
                }
                val press = Press(argument)
                if (source != null) {
                    receiver = press
                    label = 2
                    if (source.a(press, this) === suspended) {
                        return suspended
                    }
                }
                // Reached in the same pass only when source is null or source.a returned without
                // suspending.
                state.setValue(press)
                return unit
            }
        }
    }
}
