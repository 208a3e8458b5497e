package unnamed

import kotlin.coroutines.Continuation

/** Starts the download task of a magnet link (kind 11). */
class LinkTask(private val url: String, completion: Continuation<Any?>?, private val kind: Int) :
    xy1(2, completion), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = (p(p2 as Continuation<Any?>, p1) as LinkTask).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> = LinkTask(url, completion, kind)

    override fun s(result: Any?): Any? {
        tv.c0(result)
        return Unit
    }
}

/** Starts the download task of a pns link. */
class PnsTask(private val url: String, completion: Continuation<Any?>?) : xy1(2, completion), Function2<Any?, Any?, Any?> {
    override fun invoke(p1: Any?, p2: Any?): Any? = (p(p2 as Continuation<Any?>, p1) as PnsTask).s(Unit)

    override fun p(completion: Continuation<Any?>, value: Any?): Continuation<Any?> = PnsTask(url, completion)

    override fun s(result: Any?): Any? {
        tv.c0(result)
        return Unit
    }
}
