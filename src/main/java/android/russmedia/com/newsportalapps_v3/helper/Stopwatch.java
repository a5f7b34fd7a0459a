/*
 * Measures wall-clock time between start and stop; while it is running, the getters measure up to
 * the current moment instead of the stop time.
 */
package android.russmedia.com.newsportalapps_v3.helper;

public class Stopwatch {
    private long startTime = 0;
    private long stopTime = 0;
    private boolean running = false;

    public void start() {
        this.startTime = System.currentTimeMillis();
        this.running = true;
    }

    public void stop() {
        this.stopTime = System.currentTimeMillis();
        this.running = false;
    }

    public long getElapsedTimeMSec(){
        long elapsed;
        if (running) {
            elapsed = ((System.currentTimeMillis() - startTime));
        } else {
            // After stop, every call returns the same fixed interval until start is called again.
            elapsed = (stopTime - startTime);
        }
        return elapsed;
    }

    public long getElapsedTimeSecs() {
        long elapsed;
        if (running) {
            elapsed = ((System.currentTimeMillis() - startTime) / 1000);
        } else {
            // Integer division truncates, so 1999 ms yields 1 second.
            elapsed = ((stopTime - startTime) / 1000);
        }
        return elapsed;
    }
}
