/*
 * runAll hands each of the first j entries of items' h array to f7.l, along with bounds wrapped in
 * o2.
 */
package unnamed

class TaskGroup {
    val items: c11 = c11(arrayOfNulls<kk>(16))
    suspend fun runAll(bounds: ni1) {
        val jobs: Array<kk?> = this.items.h
        val size: Int = this.items.j
        var i = 0
        while (i < size) {
            val job: kk = jobs[i] as kk
            f7.l(job, o2(9, bounds))
            i++
        }
    }
}
