// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): a result handed to the listener on the main thread.
package io.fotoapparat.result;

import android.os.Handler;

public class PendingResult<T> {

    private final T result;
    private final Handler handler;

    PendingResult(T result, Handler handler) {
        this.result = result;
        this.handler = handler;
    }

    public void whenDone(final WhenDoneListener<T> listener) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                listener.whenDone(result);
            }
        });
    }
}
