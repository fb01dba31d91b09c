/*
 * Process-wide login state held in a lazily created singleton. The user id, name, email and API
 * token live in ChapterStore under fixed keys, while token and tokenCount are plain fields.
 * updateFromJson copies fields from a server response, and isLoggedIn derives the logged-in state
 * from the stored user fields. clear blanks every stored key and broadcasts ProfileUpdate so that
 * open screens refresh their buttons.
 */
package com.cymelin.comics.session;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import java.io.Serializable;

import org.json.JSONObject;

import com.cymelin.comics.AppManager;
import com.cymelin.comics.utils.ChapterStore;
import com.cymelin.comics.utils.JsonUtils;

public class UserSession implements Serializable {
    private static final String api_token_key = "api_token_key";
    private static final String user_id_key = "user_id_key";
    private static final String user_name_key = "user_name_key";
    private static final String user_email_key = "user_email_key";
    /**
     * The keys that clear() blanks; a newly stored key must be added here to be cleared on logout.
     */
    private static final String[] preferenceKeys = new String[] {api_token_key, user_id_key, user_name_key, user_email_key};

    private static UserSession instance = null;

    /**
     * Created on first call and shared by every caller after that.
     */
    public static UserSession getInstance() {
        if (instance == null) instance = new UserSession();
        return instance;
    }

    ////////////////////////////////////////////////////////////////////////////////

    public String token = "";
    public int tokenCount = 0;

    ////////////////////////////////////////////////////////////////////////////////

    public void clear() {
        for (String key : preferenceKeys) {
            // Writes empty strings rather than removing keys, so the getters return empty values
            // afterwards and isLoggedIn reports logged out.
            ChapterStore.put(key, "");
        }

        token = "";
        tokenCount = 0;
        Person.getCurrentUser().clear();

        // Each BaseActivity listens for this action and re-runs updateRegisterButton.
        Intent intent = new Intent("ProfileUpdate");
        LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void updateFromJson(JSONObject jsonObject) {
        // The token may arrive nested under "login", at the top level, or both.
        JSONObject loginObject = JsonUtils.getObject(jsonObject, "login");

        if (loginObject != null) {
            String api_token = JsonUtils.getString(loginObject, "api_token");

            if (api_token != null && !api_token.isEmpty()) {
                saveApiToken(api_token);
            }
        }

        // The top-level api_token is checked after the nested one, so when both are non-empty the
        // top-level value is the one kept.
        String api_token = JsonUtils.getString(jsonObject, "api_token");

         if (api_token != null && !api_token.isEmpty()) {
            saveApiToken(api_token);
        }

        JSONObject userObject = JsonUtils.getObject(jsonObject, "user");

        // User fields are overwritten only when non-empty, so a response that omits one keeps the
        // stored value.
        if (userObject != null) {
            String user_id = JsonUtils.getString(userObject, "id");
            if (!user_id.isEmpty()) setUserId(user_id);

            String user_name = JsonUtils.getString(userObject, "username");
            if (!user_name.isEmpty()) setUserName(user_name);

            String user_email = JsonUtils.getString(userObject, "email");
            if (!user_email.isEmpty()) setUserEmail(user_email);

            // Changes only when the key is present; otherwise the previous count stays.
            if (userObject.has("tokens")) {
                tokenCount = JsonUtils.getInt(userObject, "tokens");
            }
        }
    }

    ////////////////////////////////////////////////////////////////////////////////

    private void saveApiToken(String token) {
        ChapterStore.put(api_token_key, token);
    }

    public String getApiToken() {
        return ChapterStore.get(api_token_key);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void setUserId(String id) {
        ChapterStore.put(user_id_key, id);
    }

    public String getUserId() {
        return ChapterStore.get(user_id_key);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void setUserName(String name) {
        ChapterStore.put(user_name_key, name);
    }

    public String getUserName() {
        return ChapterStore.get(user_name_key);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public void setUserEmail(String email) {
        ChapterStore.put(user_email_key, email);
    }

    public String getUserEmail() {
        return ChapterStore.get(user_email_key);
    }

    ////////////////////////////////////////////////////////////////////////////////

    public boolean isLoggedIn() {
        // The API token takes no part in this test. All three user fields must be non-empty, and
        // clear() blanks each of them.
        return !getUserId().isEmpty() && !getUserName().isEmpty()
            && !getUserEmail().isEmpty();
    }
}
