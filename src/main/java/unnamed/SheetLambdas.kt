package unnamed

import kotlinx.coroutines.CoroutineScope
import tech.welvirix.thor.Activity

// The menu and sheet bodies (J5-J10) are not written yet: each shows nothing so far.

/** The menu sheet's content. */
class b2(
    private val scope: CoroutineScope, private val model: xw1, private val navigator: id2, private val activity: Activity,
    private val pageState: jd2, private val showPages: MutableValue, private val showSettings: MutableValue,
    private val showBookmarks: MutableValue, private val running: MutableValue, private val message: MutableValue,
    private val bookmarked: MutableValue, private val editing: MutableValue, private val showDialog: MutableValue,
) : Function3<Any?, de0, Int, Unit> {
    override fun invoke(scope: Any?, c: de0, changed: Int) {}
}

/** Closes the downloads sheet (kind 0). */
class f2(private val model: xw1, private val kind: Int) : Function0<Any?> {
    override fun invoke(): Any? = model.setBusy(false)
}

/** The pages (kind 0) and bookmarks (kind 1) sheets' content. */
class g2(private val first: Any, private val navigator: id2, private val shown: MutableValue, private val kind: Int) :
    Function3<Any?, de0, Int, Unit> {
    override fun invoke(scope: Any?, c: de0, changed: Int) {}
}

/** The downloads (kind 1) and settings (kind 3) sheets' content. */
class rj1(private val kind: Int, private val first: Any, private val second: Any) : Function3<Any?, de0, Int, Unit> {
    override fun invoke(scope: Any?, c: de0, changed: Int) {}
}

/** The clear-data confirmation (kind 1). */
class s2(private val kind: Int, private val first: Any, private val second: Any) : Function0<Any?> {
    override fun invoke(): Any? = Unit
}
