/*
 * Plain stand-in for the Facebook SDK's login result (sign-in service, not rebuilt here): its
 * access token carries the user id.
 */
package com.facebook.login;

public class LoginResult {

    public static class AccessToken {
        private final String userId;

        AccessToken(String userId) {
            this.userId = userId;
        }

        public String getUserId() {
            return userId;
        }
    }

    private final AccessToken token;

    public LoginResult(String userId) {
        token = new AccessToken(userId);
    }

    public AccessToken getAccessToken() {
        return token;
    }
}
