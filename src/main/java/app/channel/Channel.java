/*
 * Holds one channel's number, name, group, stream URLs and programme guide. It is built either
 * empty or from a JSON object, and written back to JSON without the guide.
 */
package app.channel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Channel {
	public boolean favored = false;
	public String number;
	public String name;
	public String group;
	public ArrayList<String> urls = new ArrayList<String>();
	public EpgList epg= new EpgList();
	
	public Channel() {
		
		
	}
	
	/**
	 * Each URL entry is trimmed and split on '#' into several URLs, with empty pieces dropped. Any
	 * rtsp URL ending in .smil marks the guide as a SMIL stream. An empty epg array yields one
	 * placeholder entry with empty times. Any exception sets number to "-1" and an error name;
	 * this includes a missing channel_urls or epg array, since optJSONArray then gives null. URLs
	 * or entries added before the exception stay in place.
	 */
	public Channel(JSONObject j) {

		try {
			number= j.optString("channel_number");
			name= j.optString("channel_name");
			JSONArray urlArray = j.optJSONArray("channel_urls");
			for (int i = 0; i < urlArray.length(); i++) {
				String s= urlArray.optString(i).trim();
				if (s.startsWith("rtsp") && s.endsWith(".smil"))
					epg.isSmilStream= true;
				if (s.contains("#")) {
					
					for (String ss: s.split("#")) {
						if (!ss.trim().isEmpty())
							urls.add(ss.trim());
					}
				} else {
					urls.add(s.trim());
				}
			}
				
			JSONArray epgArray =j.optJSONArray("epg");
			if (epgArray.length() == 0) {
				epg.add(new EpgEntry("", "", "暂无节目信息"));
			}else {
				String timeString= new SimpleDateFormat("HH:mm").format(new Date());
				for (int i= 0; i < epgArray.length(); i ++) {
					JSONObject jo= epgArray.optJSONObject(i);
					String start= jo.optString("startTime");
					String end= jo.optString("endTime");
					String name= jo.optString("program");
						
					EpgEntry e= new EpgEntry(start, end, name);
					epg.add(e);
				}
			}
			epg.loaded= true;

		} catch (Exception e) {
			e.printStackTrace();
			number= "-1";
			name= "初始化错误";
		}
	}

	/**
	 * Writes only number, name and URLs, and returns null if org.json rejects a value.
	 */
	public JSONObject toJson() {
		try {
			JSONObject j= new JSONObject();
			j.put("channel_number", number);
			j.put("channel_name", name);
			JSONArray array= new JSONArray();
			for (String url: urls)
				array.put(url);
			j.put("channel_urls", array);
			return j;
		} catch (JSONException e) {
			e.printStackTrace();
		}
		return null;
	}
}
