@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package unnamed

import androidx.room.RoomDatabase
import kotlin.coroutines.Continuation
import kotlin.coroutines.EmptyCoroutineContext

/**
 * Static members that the decompiled bodies share under one name; each stands on its own.
 */
object tv {
    /**
     * Rethrows the exception of a failed resumption (Result.throwOnFailure).
     */
    @JvmStatic
    fun throwOnFailure(result: Any?) {
        if (result is Result.Failure) {
            throw result.exception
        }
    }

    /**
     * Room's performSuspending: runs a DAO body (a suspend lambda over the connection, which reads
     * or writes straight through) on the database's connection.
     */
    @JvmStatic
    suspend fun performSuspending(block: Any?, db: RoomDatabase, readOnly: Boolean, inTransaction: Boolean): Any? =
        androidx.room.util.performSuspending(db, readOnly, inTransaction) { connection -> run(block, connection) }

    /**
     * Room's performBlocking, for the same DAO bodies; refuses the main thread.
     */
    @JvmStatic
    fun performBlocking(block: Any?, db: RoomDatabase, readOnly: Boolean, inTransaction: Boolean): Any? =
        androidx.room.util.performBlocking(db, readOnly, inTransaction) { connection -> run(block, connection) }

    private fun run(block: Any?, connection: Any?): Any? =
        (block as (Any?, Any?) -> Any?).invoke(connection, Continuation<Any?>(EmptyCoroutineContext) {})

    /**
     * The tonal palette of the system's dynamic colours (before role-named colour resources exist).
     */
    @JvmStatic
    fun dynamicTonalPalette(context: android.content.Context): TonalPalette = TonalPalette()

    /**
     * The HTTP auth dialog: the host and realm asking, user name and password fields, and buttons
     * that proceed with them or cancel; either closes it.
     */
    @JvmStatic
    fun HttpAuthDialog(request: HttpAuthRequest, onDismiss: Function0<*>, c: Composer, flags: Int) {
        c.startReplaceGroup(-4)
        c.column {
            c.text(request.host + " " + request.realm)
            val user = c.node { android.widget.EditText(it).apply { setHint(threads.thor.R.string.user_name) } }
            val password = c.node { android.widget.EditText(it).apply { setHint(threads.thor.R.string.password) } }
            c.button(c.context.getString(android.R.string.ok)) {
                request.handler.proceed(user.text.toString(), password.text.toString())
                onDismiss.invoke()
            }
            c.button(c.context.getString(android.R.string.cancel)) {
                request.handler.cancel()
                onDismiss.invoke()
            }
        }
        c.endGroup(false)
    }
}
