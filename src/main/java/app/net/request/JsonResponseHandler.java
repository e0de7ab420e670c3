/*
 * Parses the previous step's String result into a JSONObject and finishes with it; a JSONException
 * escapes transform.
 */
package app.net.request;

import app.net.future.ConvertingFuture;

import org.json.JSONException;
import org.json.JSONObject;

public final class JsonResponseHandler extends ConvertingFuture {

    public JsonResponseHandler(Placeholder placeholder){
    }

    @Override
    public final void transform(Object result) throws JSONException {
        finish(null, new JSONObject((String)result));
    }
}
