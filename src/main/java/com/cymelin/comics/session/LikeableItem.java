/*
 * Base for items carrying a Likes state alongside their id.
 */
package com.cymelin.comics.session;

public class LikeableItem extends BaseItem {
    public Likes likes = new Likes();
}
