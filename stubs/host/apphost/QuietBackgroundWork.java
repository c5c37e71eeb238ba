/*
 * Part of the host program (not a test): on a phone each start of the app is a new process, so
 * nothing of an earlier run is still working. In this one test JVM the analytics library's worker
 * threads of earlier starts live on and may still be preparing an event (which reads the phone's
 * Bluetooth adapter) while the next start creates its Application, which reads the adapter too:
 * the two then wait on each other. Before each start this waits, a few seconds at most, until
 * those leftover workers are idle. Registered in
 * src/test/resources/META-INF/services/org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin.
 */
package apphost;

import org.robolectric.pluginapi.TestEnvironmentLifecyclePlugin;

public class QuietBackgroundWork implements TestEnvironmentLifecyclePlugin {

    private static final String WORKER = "com.mixpanel.android.AnalyticsWorker";

    @Override
    public void onSetupApplicationState() {
        long end = System.currentTimeMillis() + 5000;
        int quiet = 0;
        while (quiet < 3 && System.currentTimeMillis() < end) {
            quiet = busy() ? 0 : quiet + 1;
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return;
            }
        }
    }

    private static boolean busy() {
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (WORKER.equals(t.getName())) {
                Thread.State s = t.getState();
                if (s == Thread.State.RUNNABLE || s == Thread.State.BLOCKED) {
                    return true;
                }
            }
        }
        return false;
    }
}
