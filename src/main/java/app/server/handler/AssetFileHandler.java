/*
 * Serves one bundled app asset as the body of each HTTP request it handles. The constructor fixes
 * the asset path, and every call to onRequest re-reads that asset from the application's
 * AssetManager as UTF-8 text. It then sends the text with a content type guessed from the path's
 * file name.
 */
package app.server.handler;

import com.koushikdutta.async.http.server.AsyncHttpServerRequest;
import com.koushikdutta.async.http.server.AsyncHttpServerResponse;
import com.koushikdutta.async.http.server.HttpServerRequestCallback;

import com.player.activity.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;

public class AssetFileHandler implements HttpServerRequestCallback {
    public String assetPath;

    public AssetFileHandler(String assetPath) {
        this.assetPath = assetPath;
    }

    @Override
    public void onRequest(AsyncHttpServerRequest request, AsyncHttpServerResponse response) {
        String jsfile = assetPath;
        StringBuffer strBuffer = new StringBuffer();
        InputStream is;
        try {
            is = MyApplication.instance.getAssets().open(jsfile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line ;

            while((line = reader.readLine()) != null) {
                // readLine drops line terminators, so appending '\n' turns CRLF endings into LF
                // and gives the body a trailing newline even when the file lacks one.
                strBuffer.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e1) {
            // After a failed open or read, the response is still sent, carrying whatever text was
            // gathered so far, which may be empty.
            e1.printStackTrace();
        }
        String data = strBuffer.toString();
        // content type taken from the asset's name
        String mimeType = URLConnection.guessContentTypeFromName(jsfile);
        // A path whose name gives no known type is sent as UTF-8 HTML.
        if (mimeType==null)mimeType="text/html; charset=utf-8";
        response.send(mimeType, data);
    }
}
