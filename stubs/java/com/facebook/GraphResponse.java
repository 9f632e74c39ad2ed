// Stand-in for the Facebook SDK (see AccessToken): the app reads nothing from it.
package com.facebook;

public class GraphResponse {
}
