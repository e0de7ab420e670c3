package app.net.request;

/**
 * Carries no state; JsonResponseHandler takes one and ignores it.
 */
public class Placeholder {
    //simply a place holder type used in JsonResponseHandler
}
