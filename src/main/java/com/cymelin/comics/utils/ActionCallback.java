package com.cymelin.comics.utils;

/**
 * Called once when an action has finished.
 */
public interface ActionCallback {
    /**
     * Carries no result. Callers pass one callback per outcome.
     */
    void onComplete();
}
