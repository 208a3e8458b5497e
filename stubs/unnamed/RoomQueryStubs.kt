// Stand-ins: the smallest pieces that let the cases of RoomQueryContinuation (and alike) that the
// program never runs compile. They are library internals of another origin, not the program's own logic.
package unnamed

interface Registry {
    fun register(event: Event)
}

enum class Event { C, D, E }

enum class ServiceState { ShutDown }

enum class Phase { START }
