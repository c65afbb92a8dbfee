/*
 * Stand-in for a phone or watch (device stand-in, not project code): starts the built flavour's
 * MainActivity under Robolectric, plays a script into it and writes screenshots and a state log
 * under target/device/<flavour>/. Not part of the Surefire run; started from the README:
 *
 *   MAVEN_OPTS=--add-opens=java.base/java.io=ALL-UNNAMED mvn -B -Dflavor=<flavour> test-compile \
 *     exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.dalmefen.retrogames.device.DeviceMain \
 *     -Dexec.arguments=<flavour>,<script>,<qualifiers>
 *
 * e.g. flappyBird,stubs/device/flappyBird.txt,w454dp-h454dp-round-watch or
 * omok,stubs/device/omok.txt,w411dp-h891dp. The arguments reach DeviceRun as system properties.
 * The add-opens lets Robolectric close the asset descriptors that music is read through. The run
 * ends the JVM itself, because Robolectric's main thread never ends and exec:java would wait for it.
 */
package com.dalmefen.retrogames.device

import org.junit.runner.JUnitCore

object DeviceMain {
    @JvmStatic
    fun main(args: Array<String>) {
        require(args.size == 3) { "Arguments: <flavour> <script> <qualifiers>" }
        System.setProperty("device.flavor", args[0])
        System.setProperty("device.script", args[1])
        System.setProperty("device.qualifiers", args[2])
        // As in the Surefire run: the android-all jar is instrumented here, not fetched.
        if (System.getProperty("robolectric.usePreinstrumentedJars") == null) {
            System.setProperty("robolectric.usePreinstrumentedJars", "false")
        }
        val result = JUnitCore.runClasses(DeviceRun::class.java)
        result.failures.forEach { System.err.println(it.trace) }
        System.exit(if (result.wasSuccessful()) 0 else 1)
    }
}
