/*
 * Wraps one Volley request queue for all calls the app makes to its REST API. Each public method
 * builds a URL from getBaseUrl, sends a JSON, string or image request, and on success turns the
 * response into session objects or hands it to a callback. Every JSON and string request takes its
 * headers from buildHeaders, so the device identifier and the current API token go out with it.
 * Many success paths also send LocalBroadcastManager intents so screens can refresh. Shared state
 * lives in UserSession, Person's current user and AppManager's config, and loadAppConfig must fill
 * the config before loadHomePage is called without a page id.
 */
package com.cymelin.comics.api;

import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.content.LocalBroadcastManager;
import android.widget.ImageView;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.BasicNetwork;
import com.android.volley.toolbox.DiskBasedCache;
import com.android.volley.toolbox.HurlStack;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.ImageRequest;
import com.android.volley.toolbox.JsonArrayRequest;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.StringRequest;
import com.cymelin.comics.AppManager;
import com.cymelin.comics.session.AnalyticsEvent;
import com.cymelin.comics.session.AppConfig;
import com.cymelin.comics.session.BlockedUser;
import com.cymelin.comics.session.Chapter;
import com.cymelin.comics.session.Comment;
import com.cymelin.comics.session.CommentHolder;
import com.cymelin.comics.session.DeviceInfo;
import com.cymelin.comics.session.LikeableItem;
import com.cymelin.comics.session.Page;
import com.cymelin.comics.session.PageComponent;
import com.cymelin.comics.session.Person;
import com.cymelin.comics.session.Series;
import com.cymelin.comics.session.UserSession;
import com.cymelin.comics.utils.ActionCallback;
import com.cymelin.comics.utils.BitmapCache;
import com.cymelin.comics.utils.DisplayUtils;
import com.cymelin.comics.utils.JsonUtils;
import com.cymelin.comics.utils.ResultCallback;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import logging.core.Logger;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * ApiClient
 *
 * Class for all network communication
 */
public class ApiClient {

    /**
     * Instance of ApiClient
     */
    private static ApiClient instance;

    /**
     * Request queue
     */
    private RequestQueue requestQueue;

    /**
     * Image loader
     */
    private ImageLoader imageLoader;

    /**
     * Private constructor so we can only have one instance of ApiClient
     */
    private ApiClient() {

        // Initialize Request Queue
        DiskBasedCache cache = new DiskBasedCache(AppManager.getAppContext().getCacheDir(), 16 * 1024 * 1024);
        // HurlStack performs the HTTP work through HttpURLConnection, and BasicNetwork adds
        // Volley's retry and response handling on top of it.
        BasicNetwork network = new BasicNetwork(new HurlStack());
        // The queue pairs a disk cache of 16 * 1024 * 1024 = 16,777,216 bytes in the app cache
        // directory with that network. This means AppManager.getAppContext() must already be
        // non-null when getInstance is first called.
        requestQueue = new RequestQueue(cache, network);
        // start() launches Volley's cache and network dispatcher threads. Without it, every
        // request added later would sit in the queue and never be sent.
        requestQueue.start();

        // Initialize Image Loader
        imageLoader = new ImageLoader(requestQueue, new BitmapCache(BitmapCache.getCacheSize(AppManager.getAppContext())));
    }

    /**
     * Get instance
     *
     * @return Instance of ApiClient
     */
    public static synchronized ApiClient getInstance() {
        // The instance is created lazily on first use. The method is synchronized, so two threads
        // cannot both see null and build two queues and two caches.
        if (instance == null) {
            instance = new ApiClient();
        }

        // All callers share this one instance, and so share one request queue, one disk cache and
        // one image loader.
        return instance;
    }

    /**
     * ID key for comment holder
     *
     * @param holder    Comment holder
     *
     * @return ID key
     */
    private String idKeyFor(CommentHolder holder) {
        // series_id is the fallback for any holder that is neither a Chapter nor a Person,
        // including Series itself.
        String key = "series_id";

        // Example: for a Chapter this returns chapter_id, which loadComments then uses as a query
        // key beside offset and limit.
        if (holder instanceof Chapter) {
            key = "chapter_id";
        } else if (holder instanceof Person) {
            key = "person_id";
        }

        return key;
    }

    /**
     * Apply a default retry policy for this Volley Request
     *
     * @param request   Request
     */
    private void applyRetryPolicy(Request<?> request) {
        // The first attempt times out after 2500 ms, and up to 15 retries follow. With a
        // multiplier of 1, Volley adds the current timeout times 1 before each retry, so the
        // timeouts run 2500, 5000, 10000, 20000 ms and keep doubling.
        request.setRetryPolicy(new DefaultRetryPolicy(2500, 15, 1f));
    }

    /**
     * Build headers that have to be sent with every request
     *
     * @return Headers
     */
    private Map<String, String> buildHeaders() {

        // A new map is built on each call, so the header values reflect the session at that
        // moment.
        final Map<String, String> headers = new HashMap<>();

        // getHeaders overrides call this method when Volley performs the request, not when it is
        // queued. A request queued before login can therefore still go out with a token set
        // afterwards.
        headers.put("cymelin-mobile-device-identifier", AppManager.getInstance().deviceInfo.getAndroidId());
        // After UserSession.clear(), this carries whatever token the cleared session returns.
        // Logout captures its headers before clearing for this reason.
        headers.put("cymelin-api-token", UserSession.getInstance().getApiToken());

        return headers;
    }

    /**
     * Update person's Facebook ID
     *
     * @param facebookId  Facebook ID
     */
    public void updatePersonFacebookId(final String facebookId) {

        // The path is the same one updateProfile uses with PUT; only the body differs.
        final String url = getBaseUrl() + "person";

        JSONObject parameters = new JSONObject();
        // Only facebook_id is in the body, so no other profile field is sent.
        JsonUtils.putString(parameters, "facebook_id", facebookId);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT,
                url, parameters, new Response.Listener<JSONObject>() {
                    // The response body is not read here. The ProfileUpdate broadcast just tells
                    // listeners to refresh from their own sources.
                    @Override
                    public void onResponse(JSONObject response) {

                        Intent intent = new Intent("ProfileUpdate");
                        LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // On failure the error is only logged; there is no callback for this
                        // method.
                        Logger.exception(error);
                    }
                }) {

            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };

        requestQueue.add(request);
    }

    /**
     * Load Home Page components
     *
     * @param pageId    ID of the page to load, if unspecified, load the default homepage
     */
    public void loadHomePage(String pageId, final ResultCallback<ArrayList<PageComponent>> callback) {

        // If a page identifier is not specified, get the default
        if (pageId == null) {
            // This reads the config that loadAppConfig stores. That call must have completed
            // first, or the config or its basePageId may not be set.
            pageId = AppManager.getInstance().config.basePageId;
        }

        // Example: with pageId "home" the URL is the base URL followed by pages/home.
        final String url = getBaseUrl() + "pages/" + pageId;

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // The components are read from the page_components array of the response
                        // object.
                        final JSONArray components = JsonUtils.getArray(response, "page_components");

                        // If the array is missing, the callback is never called, so the caller
                        // gets neither a result nor an error.
                        if (components != null) {
                            final ArrayList<PageComponent> pageComponents = new ArrayList<>();
                            for (int i = 0; i < components.length(); i++) {
                                final JSONObject componentJson = JsonUtils.getObjectAt(components, i);

                                // Null entries in the array are skipped, so the list can be
                                // shorter than the JSON array but keeps the server's order.
                                if (componentJson != null) {
                                    final PageComponent pageComponent = PageComponent.fromJson(componentJson);
                                    pageComponents.add(pageComponent);
                                }
                            }
                            callback.onResult(pageComponents);
                        }
                    }
                }, new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // Errors are only logged and the callback is not called.
                        Logger.error("onErrorResponse: getHomeTiers" + error);
                    }
                }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };

        // Page loads get the longer retry policy, unlike most write requests below.
        applyRetryPolicy(request);

        requestQueue.add(request);
    }

    /**
     * Load series
     *
     * @param seriesId  ID of the series to load
     */
    public void loadSeries(String seriesId, final ResultCallback<Series> callback) {
        // The names given to buildIncludes select extra related data to fetch with the series. The
        // resulting string is appended directly after the series id with no separator added here.
        final String extraProperties = DisplayUtils.buildIncludes(new String[]{"chapters", "series_credits", "chapters_credits"});

        final String url = getBaseUrl() + "series/" + seriesId + extraProperties;

        // The passed callback receives a new Series built from the response; no existing Series
        // object is updated.
        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final Series series = Series.fromJson(response);
                callback.onResult(series);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("onErrorResponse: getSeries" + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };

        applyRetryPolicy(request);

        requestQueue.add(request);
    }

    /**
     * Load chapter panels
     *
     * @param chapter   Chapter
     */
    public void loadChapterPanels(final Chapter chapter, final ResultCallback<Chapter> callback) {

        // This endpoint returns a bare JSON array, which is why a JsonArrayRequest is used instead
        // of a JsonObjectRequest.
        final String url = getBaseUrl() + "chapters/" + chapter.id + "/rows";

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                url, (JSONArray) null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                final ArrayList<Page> pages = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    // Each array element describes one Page, and null elements are left out.
                    final JSONObject panelsJson = JsonUtils.getObjectAt(response, i);

                    if (panelsJson != null) {
                        final Page page = Page.fromJson(panelsJson);
                        pages.add(page);
                    }
                }

                // The passed Chapter is changed in place: any earlier pages list is replaced. The
                // callback gets the same object back, not a copy.
                chapter.pages = pages;
                callback.onResult(chapter);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error, chapter.pages is left as it was and the callback is not called.
                Logger.error("onErrorResponse: getChapterPanels" + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {

                return buildHeaders();
            }
        };

        applyRetryPolicy(request);

        requestQueue.add(request);
    }

    /**
     * Push device info to API
     *
     * @param callback  Callback
     */
    public void pushDeviceInfo(final ActionCallback callback) {

        // The same Android id serves both as the URL path segment and, through buildHeaders, as
        // the device identifier header.
        final DeviceInfo deviceInfo = AppManager.getInstance().deviceInfo;

        final String url = getBaseUrl() + "mobile_devices/" + deviceInfo.getAndroidId();
        // Only the base URL is logged, which shows which environment getBaseUrl picked.
        Logger.debug("API: " + getBaseUrl());
        // PUT sends deviceInfo.toJson() as the body, so the server record for this device is
        // written with the current values.
        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.PUT,
                url, deviceInfo.toJson(), new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The callback runs before the DeviceInfoPushed broadcast, so code in the callback
                // runs before any broadcast receiver sees the event.
                callback.onComplete();
                Intent intent = new Intent("DeviceInfoPushed");
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("onErrorResponse: pushDeviceInfo" + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };

        applyRetryPolicy(request);

        requestQueue.add(request);
    }

    /**
     * Load app configuration for current device
     */
    public void loadAppConfig(final ActionCallback callback) {

        final DeviceInfo deviceInfo = AppManager.getInstance().deviceInfo;

        // The config is looked up by this device's Android id.
        final String url = getBaseUrl() + "mobile_configs/" + deviceInfo.getAndroidId();

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.GET,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The whole AppConfig is replaced, not merged. Code that reads AppManager's
                // config, such as loadHomePage, sees the new values from here on.
                AppManager.getInstance().config = AppConfig.fromJson(response);
                // Volley delivers responses on the main thread, so the callback and the
                // ConfigLoaded broadcast run there, in that order.
                callback.onComplete();
                Intent intent = new Intent("ConfigLoaded");
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("onErrorResponse: getConfig" + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };

        applyRetryPolicy(request);

        requestQueue.add(request);
    }

    /**
     * Login
     *
     * @param username      Username
     * @param password      Password
     * @param callback      Callback when success
     * @param failCallback  Callback when fail
     */
    public void login(final String username, final String password, final ActionCallback callback, final ActionCallback failCallback) {
        // If there is already a user logged in, clear their info
        logout();

        // logout() has already cleared the session and queued its DELETE. Volley runs requests on
        // several network threads, so it is not certain which of the two reaches the server first.
        final String url = getBaseUrl() + "login";
        JSONObject parameters = new JSONObject();
        JsonUtils.putString(parameters, "username", username);
        // The credentials travel as a JSON body over POST and never in the URL.
        JsonUtils.putString(parameters, "password", password);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The session is updated from the response before the Person is built, so the
                // token and other session fields are in place when listeners react.
                UserSession.getInstance().updateFromJson(response);
                final Person currentUser = Person.fromJson(response);
                Person.setCurrentUser(currentUser);
                // The username stored is the one the user typed, not a value read from the
                // response.
                UserSession.getInstance().setUserName(username);
                // This copies the token the session now reports into the token field, so both hold
                // the value from this login.
                UserSession.getInstance().token = UserSession.getInstance().getApiToken();
                callback.onComplete();
                Intent intent = new Intent("ProfileUpdate");
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Any failure, whether network or rejected credentials, reaches failCallback the
                // same way, with no error detail passed on.
                failCallback.onComplete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Fetch profile, must be logged in
     */
    public void fetchProfile() {

        // The includes ask for user and person data together, which both updateFromJson and
        // Person.fromJson below read from the one response.
        final String userProperties = DisplayUtils.buildIncludes(new String[]{"user", "person"});

        // This is the same login path that login POSTs to and logout DELETEs. GET here reads the
        // profile for the token sent in the headers.
        final String url = getBaseUrl() + "login" + userProperties;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // Same update order as login, but the username and token fields are left
                // untouched.
                UserSession.getInstance().updateFromJson(response);
                final Person currentUser = Person.fromJson(response);
                Person.setCurrentUser(currentUser);
                Intent intent = new Intent("ProfileUpdate");
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On failure nothing in the session changes and no one is notified.
                Logger.error("onErrorResponse: login" + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };

        requestQueue.add(request);
    }

    /**
     * Register new user
     *
     * @param username      Username
     * @param email         Email
     * @param password      Password
     * @param callback      Callback
     * @param failCallback  Callback
     */
    public void register(final String username, final String email, final String password, final ActionCallback callback, final ActionCallback failCallback) {

        final String url = getBaseUrl() + "registration";
        JSONObject parameters = new JSONObject();
        JsonUtils.putString(parameters, "nickname", username);
        JsonUtils.putString(parameters, "email", email);
        JsonUtils.putString(parameters, "password", password);
        // Person.getCurrentUser() must return a non-null Person before register is called, or this
        // line throws a NullPointerException.
        JsonUtils.putString(parameters, "avatar_file_name", Person.getCurrentUser().avatarFileName);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A successful registration fills the session and current user just as login does.
                // No separate login call is needed afterwards.
                UserSession.getInstance().updateFromJson(response);
                final Person currentUser = Person.fromJson(response);
                Person.setCurrentUser(currentUser);
                callback.onComplete();
                Intent intent = new Intent("ProfileUpdate");
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // This default stays when the error has no network response, for example on a
                // timeout.
                String data = "no error information";
                if (error.networkResponse != null && error.networkResponse.data != null) {
                    try {
                        // The server's error body is decoded as UTF-8 only for the debug log.
                        data = new String(error.networkResponse.data, "UTF-8");
                    } catch (UnsupportedEncodingException e1) {
                        Logger.exception(e1);
                    }
                }
                Logger.debug("onErrorResponse: register: " + data);
                // failCallback runs after logging, whatever the kind of error.
                failCallback.onComplete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Update profile
     *
     * @param username      Username
     * @param bio           Bio
     * @param callback      Callback
     */
    public void updateProfile(final String username, final String bio, final ActionCallback callback) {

        final String url = getBaseUrl() + "person";

        JSONObject parameters = new JSONObject();

        // Only one field is sent per call: when username is non-null, bio is ignored even if it is
        // also set. When both are null, an empty object is sent.
        if (username != null) {
            JsonUtils.putString(parameters, "nickname", username);
        } else if (bio != null) {
            JsonUtils.putString(parameters, "bio", bio);
        }

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.PUT,
                url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response replaces the current user with a new Person, so references held to
                // the old Person object keep the old values.
                final Person currentUser = Person.fromJson(response);
                Person.setCurrentUser(currentUser);
                callback.onComplete();

                Intent intent = new Intent("ProfileUpdate");
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Errors are logged and the callback is not called.
                Logger.exception(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };

        requestQueue.add(request);
    }

    /**
     * Send analytics events to API
     *
     * @param events    Events to send
     */
    public void trackActions(ArrayList<AnalyticsEvent> events) {

        // All events go in one POST, so a batch is sent or lost as a whole.
        final String url = getBaseUrl() + "trackings/";

        final JSONArray eventsJson = new JSONArray();

        // Put the events into our array
        for (AnalyticsEvent event : events) {
            final JSONObject eventJson = new JSONObject();
            // Each event's name becomes the key and its label the value, next to the
            // tracked_action category and a metadata object built from its properties.
            JsonUtils.putString(eventJson, event.name, event.label);
            JsonUtils.putString(eventJson, "tracked_action", event.category);
            JsonUtils.putObject(eventJson, "metadata", event.properties);

            eventsJson.put(eventJson);
        }

        // Add the array to a base object
        final JSONObject parameters = new JSONObject();
        // An empty events list still sends a request, with an empty trackings array.
        JsonUtils.putObject(parameters, "trackings", eventsJson);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                Logger.debug("Tracked actions");
            }
        }, new Response.ErrorListener() {
            // Failures are dropped silently; the events are not kept or retried here.
            @Override
            public void onErrorResponse(VolleyError error) { }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Validate an in-app purchase
     *
     * @param receipt   Receipt details
     */
    public void validatePurchase(final JSONObject receipt) {

        // The receipt object is sent unchanged as the request body.
        final String url = getBaseUrl() + "android_receipts";

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url, receipt, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The response updates the session, so the token balance the server returns
                // becomes visible before the two broadcasts go out.
                UserSession.getInstance().updateFromJson(response);
                Intent intent = new Intent("ProfileUpdate");
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
                // TokenBalanceUpdated goes out in addition to ProfileUpdate, so balance-only
                // listeners also hear about the purchase.
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(new Intent("TokenBalanceUpdated"));
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("validatePurchase: " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };

        requestQueue.add(request);
    }

    /**
     * Load collected series for Person
     *
     * @param person    Person
     */
    public void loadCollectedSeries(final Person person, final ResultCallback<ArrayList<Series>> callback) {

        // The person id is part of the query string of this GET URL.
        final String url = getBaseUrl() + "collected_series?person_id=" + person.id;

        JSONObject parameters = new JSONObject();
        JsonUtils.putString(parameters, "person_id", person.id);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final ArrayList<Series> seriesList = new ArrayList<>();

                // If the key is absent, the callback still runs, with an empty list.
                if (response.has("collected_series")) {

                    final JSONArray seriesJson = JsonUtils.getArray(response, "collected_series");

                    // Add each series result to our list
                    for (int i = 0; i < seriesJson.length(); i++) {
                        // Each array element is turned into a Series in server order.
                        final Series series = Series.fromJson(JsonUtils.getObjectAt(seriesJson, i));
                        seriesList.add(series);
                    }
                }

                callback.onResult(seriesList);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.exception(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Flag comment
     *
     * @param comment   Comment
     */
    public void flagComment(final Comment comment, final ActionCallback callback) {

        // The flag action is a POST to a sub-path of the comment.
        final String url = getBaseUrl() + "comments/" + comment.id + "/flag";

        // A StringRequest does not parse the body as JSON, so an empty or non-JSON reply still
        // counts as success.
        StringRequest request = new StringRequest(
                Request.Method.POST,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // Only success calls the callback; errors are ignored.
                callback.onComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Delete Comment
     *
     * @param comment   Comment
     */
    public void deleteComment(final Comment comment, final ActionCallback callback) {

        // DELETE on the comment's own path removes it.
        final String url = getBaseUrl() + "comments/" + comment.id;

        StringRequest request = new StringRequest(
                Request.Method.DELETE,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                callback.onComplete();
                Intent intent = new Intent("CommentsUpdated");
                // comment.parent is the holder that loadComments stored on each comment it built,
                // so listeners know which list to reload.
                intent.putExtra("CommentableThing", comment.parent);
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) { }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Block person
     *
     * @param comment   Comment whose author is blocked
     */
    public void blockPerson(final Comment comment, final ActionCallback callback) {

        final String url = getBaseUrl() + "user/blocked_people";

        JSONObject parameters = new JSONObject();
        // The author's person id, not the comment id, is what gets blocked.
        JsonUtils.putString(parameters, "person_id", comment.author.id);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onComplete();
                Intent intent = new Intent("CommentsUpdated");
                // The same CommentsUpdated broadcast as deleteComment is sent, so the list can
                // drop the blocked author's comments after a reload.
                intent.putExtra("CommentableThing", comment.parent);
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("blockPerson: " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Unblock person
     *
     * @param user  BlockedUser
     */
    public void unblockPerson(final BlockedUser user) {

        // The id used here is the BlockedUser's id as loaded by loadBlockedPeople.
        final String url = getBaseUrl() + "user/blocked_people/" + user.id;

        StringRequest request = new StringRequest(
                Request.Method.DELETE,
                url, new Response.Listener<String>() {
            @Override
            public void onResponse(String response) {
                // PersonUnblocked carries no extras; receivers have to reload the list themselves.
                Intent intent = new Intent("PersonUnblocked");
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("unblockPerson: " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Reset password
     *
     * @param email     Email
     */
    public void resetPassword(final String email, final ActionCallback callback, final ActionCallback failCallback) {

        final String url = getBaseUrl() + "password_reset";

        JSONObject parameters = new JSONObject();
        // Only the email is sent; the server's response body is not read.
        JsonUtils.putString(parameters, "email", email);

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                callback.onComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("resetPassword: " + error);
                // On error, the failure is logged and failCallback is called, so the caller always
                // hears back one way or the other.
                failCallback.onComplete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Get comments for a series / chapter / person
     *
     * @param commentableThing  Series / chapter / person
     * @param offset            Offset for paging
     * @param limit             Limit
     * @param callback          Callback
     */
    public void loadComments(final CommentHolder commentableThing, final int offset, final int limit, final ResultCallback<ArrayList<Comment>> callback) {

        final String url = getBaseUrl() + "comments";

        Map<String, String> params = new HashMap<>();
        // Numbers become strings through concatenation. Example: offset 20 and limit 10 give "20"
        // and "10".
        params.put("offset", offset + "");
        params.put("limit", limit + "");
        // Example: a Chapter with id "42" adds chapter_id = 42. With offset 20 and limit 10, the
        // query carries those three pairs in whatever order the HashMap yields.
        params.put(idKeyFor(commentableThing), commentableThing.id);

        final String fullURL = url + DisplayUtils.buildQueryString(params);

        // This request gets Volley's default retry policy, not the one from applyRetryPolicy.
        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                fullURL, (JSONArray) null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                final ArrayList<Comment> comments = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {
                    final JSONObject commentJson = JsonUtils.getObjectAt(response, i);

                    if (commentJson != null) {
                        final Comment comment = Comment.fromJson(commentJson);
                        // Each comment keeps a link to the holder it was loaded for. deleteComment
                        // and blockPerson later broadcast that link.
                        comment.parent = commentableThing;
                        comments.add(comment);
                    }
                }
                // The callback runs even when the page is empty, which lets callers detect the end
                // of paging.
                callback.onResult(comments);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("onErrorResponse: loadComments " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };

        requestQueue.add(request);
    }

    /**
     * Post a comment
     *
     * @param content           Content of comment
     * @param commentableThing  Series / chapter / person
     * @param callback          Callback
     */
    public void postComment(final String content, final CommentHolder commentableThing, final ActionCallback callback) {

        String url = getBaseUrl();

        // The path segment follows the holder's type. Example: a Chapter with id "42" posts to the
        // base URL plus chapters/42/comments.
        if (commentableThing instanceof Series) {
            url += "series/";
        } else if (commentableThing instanceof Chapter) {
            url += "chapters/";
        } else if (commentableThing instanceof Person) {
            url += "people/";
        }

        // A holder that is none of the three types gets no type segment, only its id and
        // /comments.
        url += commentableThing.id + "/comments";

        JSONObject parameters = new JSONObject();
        JsonUtils.putString(parameters, "content", content);

        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST,
                url, parameters, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The created comment in the response is not parsed. Callers that want it must
                // call loadComments again.
                callback.onComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("postComment " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Like item
     *
     * @param like  Whether to like or unlike
     * @param item  Item
     */
    public void likeItem(final boolean like, final LikeableItem item) {
        String url = getBaseUrl();

        // Comment is a valid target here, unlike in postComment.
        if (item instanceof Series) {
            url += "series/";
        } else if (item instanceof Chapter) {
            url += "chapters/";
        } else if (item instanceof Person) {
            url += "people/";
        } else if (item instanceof Comment) {
            url += "comments/";
        } else {
            // An unknown likeable type is only logged, and no request is sent.
            Logger.debug("like(): unknown likeable");
            return;
        }

        // Example: unliking Series "7" sends DELETE to the base URL plus series/7/like, and liking
        // it sends POST to the same URL.
        url += item.id + "/like";

        int method = Request.Method.POST;
        if (!like) {
            method = Request.Method.DELETE;
        }

        JsonObjectRequest request = new JsonObjectRequest(method,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // The same debug message is logged for both like and unlike; errors are ignored
                // and no callback exists.
                Logger.debug("liked!");
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Load blocked users for current user
     *
     * @param callback  Callback
     */
    public void loadBlockedPeople(final ResultCallback<ArrayList<BlockedUser>> callback) {

        // The same path is POSTed to by blockPerson and extended with an id by unblockPerson.
        final String url = getBaseUrl() + "user/blocked_people";

        JsonArrayRequest request = new JsonArrayRequest(Request.Method.GET,
                url, (JSONArray) null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {

                final ArrayList<BlockedUser> blockedUsers = new ArrayList<>();
                for (int i = 0; i < response.length(); i++) {

                    // Every element of the array is handed to BlockedUser.fromJson in order.
                    blockedUsers.add(BlockedUser.fromJson(JsonUtils.getObjectAt(response, i)));
                }
                callback.onResult(blockedUsers);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // On error only the log records it; the callback is not called.
                Logger.error("getBlockedPeople: " + error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };

        requestQueue.add(request);
    }

    /**
     * Load a person
     *
     * @param person    Empty instance of person with valid ID
     */
    public void loadPerson(final Person person, final ResultCallback<Person> callback) {
        // The credited_on include asks for the person's credits along with the profile.
        final String userProperties = DisplayUtils.buildIncludes(new String[]{"credited_on"});

        final String url = getBaseUrl() + "people/" + person.id + userProperties;

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.GET,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                // A new Person is returned, and the passed person supplies only its id.
                final Person p = Person.fromJson(response);
                callback.onResult(p);
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.exception(error);
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };
        requestQueue.add(request);
    }

    /**
     * Logout
     */
    public void logout() {

        // Logout uses the same login path as login and fetchProfile, and DELETE selects the
        // sign-out action.
        final String url = getBaseUrl() + "login";
        final Map<String, String> headers = buildHeaders();

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.DELETE,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {
            // The server's reply is ignored either way, because the local session is already
            // cleared.
            @Override
            public void onResponse(JSONObject response) {
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return headers;
            }
        };
        // The session is cleared right away, without waiting for the server. The DELETE request's
        // headers were built above, so it still carries the token it signs out.
        UserSession.getInstance().clear();

        // The request is queued only after the session is cleared, and its headers were fixed
        // earlier.
        requestQueue.add(request);

    }

    /**
     * Load image
     *
     * @param url URL
     */
    public void loadImage(String url, final ResultCallback<Bitmap> callback) {

        // An empty URL makes this a no-op with no callback. A null URL throws here, so callers
        // must pass a non-null string.
        if (!url.isEmpty()) {
            // A maximum width and height of 0 mean Volley does not scale the image down. It is
            // decoded at full size as ARGB_8888, four bytes per pixel.
            ImageRequest request = new ImageRequest(url,
                    new Response.Listener<Bitmap>() {
                        @Override
                        public void onResponse(Bitmap response) {
                            // No auth headers are set on this request, and errors are ignored
                            // without calling back.
                            callback.onResult(response);
                        }
                    }, 0, 0, ImageView.ScaleType.CENTER,
                    Bitmap.Config.ARGB_8888, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError error) {
                }
            }
            );
            requestQueue.add(request);
        }
    }

    /**
     * Get base URL for API
     *
     * @return Base URL for current environment
     */
    public String getBaseUrl() {

        String baseUrl;

        // The check runs on each call, so attaching a debugger mid-session switches later requests
        // to the sandbox URL.
        if (AppManager.isDebuggerAttached()) {
            baseUrl = "https://sandbox.comics-app.example/api/v1/";
        } else {
            baseUrl = "https://comics-app.example/api/v1/";
        }

        // The "cymelin.api.base" system property, when set, points the app at another server.
        return System.getProperty("cymelin.api.base", baseUrl);
    }

    /**
     * Get ImageLoader
     *
     * @return ImageLoader
     */
    public ImageLoader getImageLoader() {

        // The loader shares the requestQueue above and keeps decoded bitmaps in the in-memory
        // BitmapCache sized at construction.
        return imageLoader;
    }

    /**
     * Buy series
     *
     * @param series    Series for which to buy
     * @param chapter   Chapter to mark as unlocked along with the series
     */
    public void buySeries(final Series series, final Chapter chapter, final ActionCallback callback) {

        // Unlocking happens at series level. The server's response carries the updated token
        // balance.
        final String url = getBaseUrl() + "series/" + series.id + "/unlock";

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final JSONObject responseSeries = JsonUtils.getObject(response, "unlocked_series");

                if (responseSeries != null) {
                    final JSONObject responseSeriesUser = JsonUtils.getObject(responseSeries, "unlocked_for_user");

                    // The balance is updated only when both nested objects and the tokens key are
                    // present. Otherwise tokenCount keeps its old value and no balance broadcast
                    // is sent.
                    if (responseSeriesUser != null && responseSeriesUser.has("tokens")) {
                        final int tokenCount = JsonUtils.getInt(responseSeriesUser, "tokens");
                        UserSession.getInstance().tokenCount = tokenCount;
                        LocalBroadcastManager.getInstance(AppManager.getAppContext())
                                .sendBroadcast(new Intent("TokenBalanceUpdated"));
                    }
                }

                // The passed chapter is unlocked even if it is not in series.chapters, but only
                // chapters in that list get a ChapterUnlockSuccess broadcast.
                chapter.locked = false;

                // Update all chapters from this series, so that they are unlocked
                for (Chapter updatedChapter : series.chapters) {
                    updatedChapter.locked = false;

                    Intent intent = new Intent("ChapterUnlockSuccess");
                    // The Chapter object itself travels as an intent extra, so each receiver gets
                    // the unlocked chapter.
                    intent.putExtra("Chapter", updatedChapter);
                    LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);
                }

                // The callback runs after all broadcasts, so listeners have been told before the
                // caller continues.
                callback.onComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("buySeries: " + error.getMessage());
                // The callback also runs on failure, so completion alone does not tell the caller
                // the unlock succeeded. The chapters stay locked in that case.
                callback.onComplete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };

        requestQueue.add(request);
    }

    /**
     * Buy chapter
     *
     * @param chapter   Chapter which was locked and needs to be bought
     */
    public void buyChapter(final Chapter chapter, final ActionCallback callback) {

        // Same flow as buySeries, but only this one chapter is unlocked.
        final String url = getBaseUrl() + "chapters/" + chapter.id + "/unlock";

        JsonObjectRequest request = new JsonObjectRequest(
                Request.Method.POST,
                url, (JSONObject) null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                final JSONObject responseChapter = JsonUtils.getObject(response, "unlocked_chapter");

                if (responseChapter != null) {
                    final JSONObject responseChapterUser = JsonUtils.getObject(responseChapter, "unlocked_for_user");

                    if (responseChapterUser != null && responseChapterUser.has("tokens")) {
                        // The server's token count replaces the local balance instead of being
                        // subtracted from it.
                        final int tokenCount = JsonUtils.getInt(responseChapterUser, "tokens");
                        UserSession.getInstance().tokenCount = tokenCount;
                        LocalBroadcastManager.getInstance(AppManager.getAppContext())
                                .sendBroadcast(new Intent("TokenBalanceUpdated"));
                    }
                }

                // The lock flag is cleared only on success, after any balance update.
                chapter.locked = false;

                Intent intent = new Intent("ChapterUnlockSuccess");
                intent.putExtra("Chapter", chapter);
                LocalBroadcastManager.getInstance(AppManager.getAppContext()).sendBroadcast(intent);

                callback.onComplete();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                Logger.error("buyChapter: " + error.getMessage());
                // As in buySeries, the callback runs on error too, and chapter.locked is left as
                // it was.
                callback.onComplete();
            }
        }) {
            @Override
            public Map<String, String> getHeaders() {
                return buildHeaders();
            }
        };

        requestQueue.add(request);
    }
}
