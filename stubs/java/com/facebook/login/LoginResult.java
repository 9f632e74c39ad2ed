// Stand-in for the Facebook SDK (see com.facebook.AccessToken): the app reads nothing from it.
package com.facebook.login;

public class LoginResult {
}
