package app.server.handler;

import b.d.a.g0.o.f;

import com.player.activity.MyApplication;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URLConnection;

public class AssetFileHandler implements f {
    public String assetPath;

    public AssetFileHandler(String assetPath) {
        this.assetPath = assetPath;
    }

    @Override
    public void a(b.d.a.g0.o.b_2 request, b.d.a.g0.o.c_2 response) {
        String jsfile = assetPath;
        StringBuffer strBuffer = new StringBuffer();
        InputStream is;
        try {
            is = MyApplication.instance.getAssets().open(jsfile);
            BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
            String line ;

            while((line = reader.readLine()) != null) {
                strBuffer.append(line).append('\n');
            }
            reader.close();
        } catch (IOException e1) {
            e1.printStackTrace();
        }
        String data = strBuffer.toString();
        b.d.a.g0.o.d_2 resp = (b.d.a.g0.o.d_2) response;
        // content type taken from the asset's name
        String mimeType = URLConnection.guessContentTypeFromName(jsfile);
        if (mimeType==null)mimeType="text/html; charset=utf-8";
        resp.a(mimeType, data);
    }
}
