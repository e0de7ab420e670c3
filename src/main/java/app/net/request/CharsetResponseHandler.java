/*
 * Decodes a finished BufferList result into a String and publishes it with setValue; it decodes
 * with the owning RequestTask's charset when that is set, otherwise with the charset named at
 * construction.
 */
package app.net.request;

import app.net.BufferList;
import app.net.future.ConvertingFuture;

import java.nio.charset.Charset;

public final class CharsetResponseHandler extends ConvertingFuture {
    public final RequestTask owner;
    public final String charsetName;

    public CharsetResponseHandler(RequestTask owner, String charsetName){
        super();
        this.owner = owner;
        this.charsetName = charsetName;
    }

    @Override
    public final void transform(Object result){
        BufferList response = (BufferList)result;
        // The owner's charset wins over the name, and when both are null readString receives null.
        Charset charset = owner.charset != null ? owner.charset : (charsetName != null ? Charset.forName(charsetName) : null);
        setValue(response.readString(charset));
    }
}
