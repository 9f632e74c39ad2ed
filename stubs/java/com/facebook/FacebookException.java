// Stand-in for the Facebook SDK (see AccessToken).
package com.facebook;

public class FacebookException extends RuntimeException {
}
