package app

import java.lang.reflect.Method
import org.koin.core.context.stopKoin
import org.robolectric.DefaultTestLifecycle
import org.robolectric.RobolectricTestRunner
import org.robolectric.TestLifecycle

/**
 * Robolectric creates AppController (which starts Koin) before each test and terminates it after:
 * Koin stops once the application is gone, so the next test's AppController can start it again.
 */
class AppTestRunner(testClass: Class<*>) : RobolectricTestRunner(testClass) {
    override fun getTestLifecycleClass(): Class<out TestLifecycle> = StopKoin::class.java

    class StopKoin : DefaultTestLifecycle() {
        override fun afterTest(method: Method) {
            super.afterTest(method)
            stopKoin()
        }
    }
}
