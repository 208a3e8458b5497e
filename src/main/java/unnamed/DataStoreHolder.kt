/*
 * Holds a store state in a MutableStateFlow and merges incoming states into it atomically. The
 * no-argument constructor starts from StoreStates and the sized one starts from an int array.
 */
package unnamed

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update

class DataStoreHolder {

    val state: MutableStateFlow<Any?>

    constructor() {
        state = MutableStateFlow<Any?>(StoreStates)
    }

    constructor(size: Int) {
        state = MutableStateFlow<Any?>(IntArray(size))
    }

    suspend fun emitValue(p: FlowCollector<Any?>) {
        // A StateFlow collect never completes, so this suspends until it is cancelled.
        state.collect(p)
    }

    fun getState(): StoreState = state.value as StoreState

    fun mergeState(newState: StoreState) {
        // update reruns this lambda if another thread changes the value first. Unset and
        // StoreStates take the new state, and Pending keeps the old one. With version 3 held, a
        // new version 5 wins, while another version 3 keeps the old state.
        state.update { value ->
            when (val old = value as StoreState) {
                is Unset -> newState
                StoreStates -> newState
                // Only a state with a newer version replaces the held one.
                is Versioned -> if (newState.version > old.version) newState else old
                is Pending -> old
                is IntBoundDispatcher -> error(
                    "This is a bug in DataStore. Please file a bug at: " +
                            "https://issuetracker.google.com/issues/new?component=907884&template=1466542"
                )
            }
        }
    }
}
