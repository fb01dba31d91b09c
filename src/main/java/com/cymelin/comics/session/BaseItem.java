/*
 * Serializable base carrying the string id shared by the model items.
 */
package com.cymelin.comics.session;

import java.io.Serializable;

public class BaseItem implements Serializable {
    public String id = "";
}
