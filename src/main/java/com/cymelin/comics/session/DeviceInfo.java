/*
 * Gathers facts about the installed app and the device from the Android platform and packs them
 * into a JSON object. Each getter queries the system again through the application context from
 * AppManager, so nothing is cached and values reflect the moment of the call. toJson calls each
 * getter once and pairs each value with a fixed snake_case key.
 */
package com.cymelin.comics.session;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import java.io.Serializable;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONObject;

import com.cymelin.comics.AppManager;
import com.cymelin.comics.utils.JsonUtils;

public class DeviceInfo implements Serializable {

    public static String getPackageName2() {
        return AppManager.getAppContext().getPackageName();
    }

    /**
     * Reads the ANDROID_ID secure setting through the app's content resolver.
     */
    public String getAndroidId() {
        return Settings.Secure.getString(AppManager.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public String getAppVersion() {
        // Falls back to 1.0 when the package manager cannot find this app's own package.
        String version = "1.0";
        try {
            PackageInfo pInfo = AppManager.getAppContext().getPackageManager().getPackageInfo(getPackageName2(), 0);
            version = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return version;
    }

    public String getAppBuildNumber() {
        String version = "1";
        try {
            PackageInfo pInfo = AppManager.getAppContext().getPackageManager().getPackageInfo(getPackageName2(), 0);
            // versionCode is an int, turned into a string by concatenation, so 42 becomes "42";
            // the fallback is "1".
            version = pInfo.versionCode + "";
        } catch (PackageManager.NameNotFoundException ignored) {

        }
        return version;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE + "";
    }

    public String getOsName() {
        return "Android";
    }

    public String getManufacturer() {
        return Build.MANUFACTURER;
    }

    public String getModel() {
        return Build.MODEL;
    }

    /**
     * Build.DEVICE holds the device's code name, which differs from the model name returned above.
     */
    public String getModelIdentifier() {
        return Build.DEVICE;
    }

    public String getCellularProvider() {
        TelephonyManager manager = (TelephonyManager) AppManager.getAppContext().getSystemService(Context.TELEPHONY_SERVICE);
        // Returns the registered network operator's name, which may be empty without a cellular
        // network.
        return manager.getNetworkOperatorName();
    }

    public String getTimeZone() {
        // Returns the default zone's ID string, such as Europe/Paris.
        return TimeZone.getDefault().getID();
    }

    public String getCountryCode() {
        return Locale.getDefault().getCountry();
    }

    public String getLocale() {
        // Language and country joined by an underscore, such as en_US.
        return Locale.getDefault().toString();
    }

    public JSONObject toJson() {
        JSONObject result = new JSONObject();

        // All values are stored as strings, including the numeric build number.
        JsonUtils.putString(result, "identifier", getAndroidId());
        JsonUtils.putString(result, "app_name", getPackageName2());
        JsonUtils.putString(result, "app_version", getAppVersion());
        JsonUtils.putString(result, "app_build_number", getAppBuildNumber());
        JsonUtils.putString(result, "os_name", getOsName());
        JsonUtils.putString(result, "os_version", getOsVersion());
        JsonUtils.putString(result, "manufacturer", getManufacturer());
        JsonUtils.putString(result, "model", getModel());
        JsonUtils.putString(result, "model_identifier", getModelIdentifier());
        JsonUtils.putString(result, "cellular_provider", getCellularProvider());
        JsonUtils.putString(result, "time_zone", getTimeZone());
        JsonUtils.putString(result, "country_code", getCountryCode());
        JsonUtils.putString(result, "locale", getLocale());

        return result;
    }
}
