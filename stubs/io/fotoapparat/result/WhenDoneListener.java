// Stand-in for Fotoapparat (io.fotoapparat, not served by any registry): receives a result once it is ready.
package io.fotoapparat.result;

public interface WhenDoneListener<T> {
    void whenDone(T result);
}
