// Stand-in for the Pushwoosh 5.x SDK (not served by any registry): the outcome handed to a Callback,
// either the data or the exception that stopped the call.
package com.pushwoosh.function;

public class Result<T, E extends Exception> {

    private final T data;

    private final E exception;

    private Result(T data, E exception) {
        this.data = data;
        this.exception = exception;
    }

    public static <T, E extends Exception> Result<T, E> fromData(T data) {
        return new Result<>(data, null);
    }

    public static <T, E extends Exception> Result<T, E> fromException(E exception) {
        return new Result<>(null, exception);
    }

    public boolean isSuccess() {
        return exception == null;
    }

    public T getData() {
        return data;
    }

    public E getException() {
        return exception;
    }
}
