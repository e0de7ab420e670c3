/*
 * Builds a named group of channels from JSON, with an optional password. Channels that share a
 * name are merged, and those the settings mark as favoured are recorded.
 */
package app.channel;

import android.content.Context;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

import setting.MySettings;

public class ChannelCategory {
	public String password= "";
	public String categoryName;
	public ArrayList<Channel> channels= new ArrayList<Channel>();
	public ArrayList<Channel> favoriteChannels= new ArrayList<Channel>();

	public ChannelCategory() {

	}

	public ChannelCategory(Context c, JSONObject j) {

		MySettings settings= new MySettings(c);
		categoryName= j.optString("category_name");
		password= j.optString("psw");
		JSONArray arrayChannel= j.optJSONArray("channels");
		for (int k= 0; k < arrayChannel.length(); k ++) {
			Channel channel = new Channel(arrayChannel.optJSONObject(k));
			channel.group= categoryName;

			// A channel whose name matches an earlier one is not added; its URLs are appended to
			// the earlier one's. Favoured status therefore comes from the first occurrence only.
			int index= -1;
			for (int n= 0; n < channels.size(); n ++) {
				if (channels.get(n).name.equals(channel.name)) {
					index= n;
					break;
				}
			}

			if (index == -1) {
				channels.add(channel);
				if (settings.isChannelFavored(channel)) {
					favoriteChannels.add(channel);
					channel.favored = true;
				}
			} else {
				ArrayList<String> allUrls= channels.get(index).urls;
				allUrls.addAll(channel.urls);
			}
		}
	}
}
