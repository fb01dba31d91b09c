/*
 * Tabs of the profile nav bar; PersonActivity swaps its list adapter for every mode except NoMode.
 */
package com.cymelin.comics.activities.person;

public enum NavMode {
    NoMode,
    CollectionsMode,
    InfoMode,
    CommentsMode
}
