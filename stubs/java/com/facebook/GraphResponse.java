// Stands in for the Facebook SDK's GraphResponse: handed to a Graph request's callback, with the
// error when the request failed, else null.
package com.facebook;

public class GraphResponse {
    private final FacebookRequestError error;

    GraphResponse(FacebookRequestError error) {
        this.error = error;
    }

    public FacebookRequestError getError() {
        return error;
    }
}
