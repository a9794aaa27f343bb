/*
 * A Robolectric runner. Once per JVM, its companion init sets the system properties the app reads
 * for the JVM name and its two hosts. For each test, it swaps in a lifecycle that stops Koin after
 * Robolectric's own teardown.
 */
package app

import java.lang.reflect.Method
import java.net.InetAddress
import java.net.ServerSocket
import org.koin.core.context.stopKoin
import org.robolectric.DefaultTestLifecycle
import org.robolectric.RobolectricTestRunner
import org.robolectric.TestLifecycle

/**
 * The host's part for the app under Robolectric:
 * - the JVM is named as Android's, so Retrofit hands its callbacks to the main looper as on a phone;
 * - the app's two hosts point at the stand-in server's port on this machine (see [startStandIn]);
 * - Robolectric creates AppController (which starts Koin) before each test and terminates it after:
 *   Koin stops once the application is gone, so the next test's AppController can start it again.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun getTestLifecycleClass(): Class<out TestLifecycle> = StopKoin::class.java

    class StopKoin : DefaultTestLifecycle() {
        override fun afterTest(method: Method) {
            super.afterTest(method)
            // stopKoin comes after super.afterTest, so the application finishes terminating while
            // Koin is still available.
            stopKoin()
        }
    }

    companion object {
        init {
            System.setProperty("java.vm.name", "Dalvik")
            // Port 0 makes the OS pick a free loopback port; the socket is closed at once so
            // StandInServer can bind that port.
            val port = ServerSocket(0, 0, InetAddress.getLoopbackAddress()).use { it.localPort }
            System.setProperty("standin.port", port.toString())
            // The radio URL ends with a slash and the account URL does not.
            System.setProperty("radio.api.url", "http://127.0.0.1:$port/")
            System.setProperty("account.api.url", "http://127.0.0.1:$port")
        }
    }
}
