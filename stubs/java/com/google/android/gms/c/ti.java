/*
 * Stand-in for the Play services JSON token of this name (not served by any registry): the kinds
 * of Gson's JsonToken.
 */
package com.google.android.gms.c;

public enum ti {
    BEGIN_ARRAY, END_ARRAY, BEGIN_OBJECT, END_OBJECT, NAME, STRING, NUMBER, BOOLEAN, NULL, END_DOCUMENT
}
