/*
 * Builds two suspend lambdas with a cz1 receiver. The first obtains a value from g02.a and passes
 * it, with its five arguments, to a30.g. The second launches a reset job, may launch onPress,
 * waits through g02.i and calls onTap only on a non-null result.
 */
package unnamed

fun firstDownGesture(
    provider: f3,
    token: d2,
    uuid: i2,
    requester: ou0,
    sameProvider: m
): suspend cz1.() -> Unit = {
    val down = g02.a(this, false, kc1.Initial)
    a30.g(this, down, provider, token, uuid, requester, sameProvider)
}

fun gw.tapAndPressGesture(
    onPress: t22,
    onTap: p2,
    pressScope: re1
): suspend cz1.() -> Unit {
    val scope = this
    return {
        val resetJob = ny.C(scope, null, a02(pressScope, null, 0), 1)
        val down = g02.a(this)
        down.a()
        // The press callback is only launched when it differs from the default one
        if (onPress !== g02.a) {
            g02.f(scope, resetJob, g(onPress, pressScope, down, null, 28))
        }
        val up = g02.i(this, kc1.Main)
        // On null, the job is launched with flag 0 and onTap is skipped. Otherwise flag 1 is used
        // and onTap receives up.c.
        if (up == null) {
            g02.f(scope, resetJob, zz1(pressScope, null, 0))
        } else {
            up.a()
            g02.f(scope, resetJob, zz1(pressScope, null, 1))
            onTap.j(k41(up.c))
        }
    }
}
