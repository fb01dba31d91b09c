package com.cymelin.comics.utils;

/**
 * Called once with the result of a load.
 */
public interface ResultCallback<T> {
    void onResult(T result);
}
