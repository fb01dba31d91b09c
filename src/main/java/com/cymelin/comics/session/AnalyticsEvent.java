/*
 * Plain holder for an event's name, category, label and extra JSON properties.
 */
package com.cymelin.comics.session;

import org.json.JSONObject;

public class AnalyticsEvent {

    public String name = "";
    public String category = "";
    public String label = "";
    public JSONObject properties = new JSONObject();

}
