package com.galrolin.caisse.utils.WS;

/**
 * A call that could not be made or read (network, malformed url or body), or, for the grid
 * calls of GenericItemsWS, a refused one. The message is never null; when the server was not
 * reached the response has status 0 and no body, so callers take their failure branch.
 */
public class WSException extends Exception {

    private WSResponse response;

    public WSException(String message, Throwable cause) {
        super(message != null ? message : cause.getClass().getSimpleName(), cause);
        this.response = new WSResponse(0, null);
    }

    public WSException(String message, WSResponse response) {
        super(message);
        this.response = response;
    }

    public WSResponse getResponse() {
        return response;
    }
}
