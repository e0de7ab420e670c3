/*
 * Assembles the full channel list as categories, with a favourites category added at index 0.
 * Categories come from JSON (only while AppInitializer is not initialized), then from a text list
 * of "name,url" lines with ",#genre#" headers, then from .txt files in a storage folder.
 * nextChannelNumber hands out numbers in load order, and findPosition relies on this to map a
 * number back to a category and offset. Static fields hold the current selection and playback
 * flags for every instance; getCurrentCategory and getCurrentChannel pull the indices back into
 * range. The static file helpers write, delete and export the folder's lists.
 */
package app.channel;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.util.Base64;

import app.net.AppInitializer;
import app.net.NetUtils;

import com.player.activity.MyApplication;

import common.util.AppUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import setting.MySettings;

public class ChannelPlaylist extends ArrayList<ChannelCategory> {
	/**
	 * Folder under external storage named after the package; the constructor and all static file
	 * helpers use this same path.
	 */
	public static final String dataDir= Environment.getExternalStorageDirectory().getPath() + "/" + AppUtils.packageName();
	/**
	 * Reset by each constructor and filled with every loaded category name, including hidden ones,
	 * but not the favourites slot.
	 */
	public static ArrayList<String> categoryNames= new ArrayList<String>();
	public static boolean loaded= false;
	public static String lastSource= "";
	public static int categoryIndex= 0;
	public static int channelIndex= 0;
	public static int sourceIndex= 0;
	public static long timeshiftEndSeconds= 0;
	public static long timeshiftSeconds= 0;
	public static boolean isSeekable= false;
	public static boolean isTimeshift= false;
	public static boolean isLoading= false;
	public static String sourceQuery= "";
	/**
	 * Starts at 1 and grows by one for each text or file channel created. JSON categories bump it
	 * by their channel count while keeping their own JSON numbers.
	 */
	public int nextChannelNumber= 1;

	public ChannelPlaylist(Context c) {
		JSONArray initList= AppInitializer.listOfChannels;
		String initData= AppInitializer.channelList;

		categoryNames= new ArrayList<String>();
		ChannelCategory favoriteHead= new ChannelCategory();
		favoriteHead.categoryName= "我的收藏";
		// Added first so it sits at index 0, where favoured channels from every source are
		// collected.
		add(favoriteHead);

		if (!AppInitializer.initialized) {
			if (initList != null) {
				try {
					for (int k= 0; k < initList.length(); k ++) {
						JSONObject j= initList.optJSONObject(k);
						ChannelCategory categoryInit= new ChannelCategory(MyApplication.instance, j);
						// Moves the counter past this category's channels so that text and file
						// channels number after them.
						nextChannelNumber += categoryInit.channels.size();
						add(categoryInit);
						categoryNames.add(categoryInit.categoryName);
						//添加该分类下所有收藏频道到“我的收藏”
						get(0).channels.addAll(categoryInit.favoriteChannels);
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}

		//逐行解析文本格式的频道数据
		String[] lines= initData.replace("\r\n", "\n").split("\n");

		// A line ending in ",#genre#" opens a category. Any other line with a comma adds to the
		// most recently added category, which before any header is the last JSON category or the
		// favourites head.
		for (String line: lines) {
			if (line.trim().endsWith(",#genre#")) {
				//添加分类
				ChannelCategory httpCategory= new ChannelCategory();
				// The mark is the text before the first comma, so "News_123,#genre#" gives mark
				// "News_123".
				String categoryMark= line.trim().split(",")[0];
				if (categoryMark.contains("_")) {
					httpCategory.categoryName= categoryMark.split("_", -1)[0];
					// Only the second piece is the password, so "a_b_c" gives name "a" and
					// password "b", and "a_" gives name "a" and no password.
					httpCategory.password= categoryMark.split("_", -1)[1];
				} else {
					httpCategory.categoryName= categoryMark;
					httpCategory.password= "";
				}
				categoryNames.add(httpCategory.categoryName);
				add(httpCategory);
			} else {
				if (line.contains(",")) {
					String name= line.trim().split(",")[0].trim();
					int index= line.trim().indexOf(",");
					int insertIndex= -1;
					for (int k= 0; k < get(size() - 1).channels.size(); k ++) {
						if (get(size() - 1).channels.get(k).name.equals(name)) {
							insertIndex= k;
							break;
						}
					}
					// A repeated name within the same category only appends URLs, so the first
					// line's channel keeps its number.
					if (insertIndex > -1) {
						//已有相同频道
						Channel thisChannel= get(size() - 1).channels.get(insertIndex);
						String url= line.trim().substring(index + 1);
						if (url.contains("#")) {
							String[] urlArray= url.split("#");
							for (String s: urlArray) 
								thisChannel.urls.add(s);
						} else 
							thisChannel.urls.add(url);
					} else {
						// A new name gets the next number; if favoured, it also joins its
						// category's favourites and slot 0.
						Channel http= new Channel();
						http.number= "" + nextChannelNumber;
						http.name= name;
						String url= line.trim().substring(index + 1);
						if (url.contains("#")) {
							String[] urlArray= url.split("#");
							for (String s: urlArray) 
								http.urls.add(s);
						} else 
							http.urls.add(url);
						http.group= get(size() - 1).categoryName;
						get(size() - 1).channels.add(http);
						if (MySettings.get().isChannelFavored(http)) {
							get(size() - 1).favoriteChannels.add(http);
							http.favored= true;
							get(0).channels.add(http);
						}
						nextChannelNumber = nextChannelNumber + 1;
					}
				} 
			}
		}
		//hide category
		try {
			// Removes hidden categories loaded so far, matched by name, after text parsing. File
			// categories are checked one by one further down.
			for (Iterator<ChannelCategory> it= iterator(); it.hasNext();) {
				if (MySettings.get().isCategoryHide(it.next().categoryName))
					it.remove();
			}
		} catch (Exception e) {

		}

		try {
			File folder =new File(dataDir);
			// Creates the folder when missing, so an empty folder lists as zero files.
			if(!folder.exists()){folder.mkdirs();}

			File[] files= folder.listFiles();
			if (files == null) {
				return;
			}

			ArrayList<File> fileList= new ArrayList<File>();
			for (File f: files) 
				if (f.isFile() && f.getName().endsWith(".txt"))
					fileList.add(f);

			// Files named "N#name.txt" come first, in ascending integer N, and files without '#'
			// follow. Two files without '#' compare equal and keep their listing order. A prefix
			// that is not an integer throws, and the outer catch ends loading there.
			Collections.sort(fileList, new Comparator<File>() {
				public int compare(File f1, File f2) {
					if (!f1.getName().contains("#"))
						return f2.getName().contains("#") ? 1 : 0;
					else if (!f2.getName().contains("#"))
						return -1;
					else
						return Integer.compare(Integer.parseInt(f1.getName().split("#")[0]), Integer.parseInt(f2.getName().split("#")[0]));
				}
			});

			for (File f: fileList) {
				ChannelCategory category= new ChannelCategory();
				String fileName= f.getName();
				if (!fileName.endsWith(".txt"))
					continue;
				// The "N#" prefix only sets order and is dropped, so "2#Sports_abc.txt" becomes
				// "Sports_abc.txt".
				if (fileName.contains("#"))
					fileName= fileName.split("#")[1];

				// The '_' must be neither first nor last in the base name, otherwise all of it becomes
				// the category name.
				if (fileName.contains("_") && (fileName.indexOf("_") > 0 && fileName.indexOf("_") < fileName.lastIndexOf(".") -1)) {
					// "Sports_abc.txt" gives name "Sports" and password "abc". "a_b_c.txt" gives
					// name "a" and password "b".
					category.categoryName= fileName.split("_")[0];
					String fn= fileName.substring(0, fileName.lastIndexOf("."));
					category.password= fn.split("_")[1];
				} else {
					category.categoryName= fileName.substring(0, fileName.lastIndexOf("."));
					category.password= "";
				}

				// Recorded before the hide check, so hidden file categories still appear in
				// categoryNames.
				categoryNames.add(category.categoryName);

				if (MySettings.get().isCategoryHide(category.categoryName))
					continue;

				try {
					FileReader reader = new FileReader(f);
					BufferedReader br = new BufferedReader(reader);
					String line="";

					// Two parallel lists keep names in first-seen order with their URLs, so
					// repeated names within one file merge into one channel.
					ArrayList<String> channelNames= new ArrayList<String>();
					ArrayList<ArrayList<String>> urlList= new ArrayList<ArrayList<String>>();
					while ((line = br.readLine()) !=  null) {
						// Lines containing "#genre#" are skipped, so every channel in a file goes
						// into this single category.
						if (line.contains(",") && !line.contains("#genre#")) {
							String name= line.substring(0, line.indexOf(",")).trim();
							String url= line.substring(line.indexOf(",") + 1);
							ArrayList<String> urls= new ArrayList<String>();
							if (url.contains("#")) {
								String[] urlArray= url.split("#");
								for (String u: urlArray)
									urls.add(u);
							} else 
								urls.add(url);
							if (!channelNames.contains(name)) {
								//新频道
								channelNames.add(name);
								urlList.add(urls);
							} else {
								ArrayList<String> oldUrls= urlList.get(channelNames.indexOf(name));
								oldUrls.addAll(urls);
							}
						}
					}

					// Numbers are given only after the whole file is read, consecutively in
					// first-seen order.
					for (int k= 0; k < channelNames.size(); k ++) {
						Channel channel= new Channel();
						channel.group= category.categoryName;
						channel.number=  "" + nextChannelNumber;
						channel.name= channelNames.get(k);
						channel.urls= urlList.get(k);
						if (MySettings.get().isChannelFavored(channel)) {
							category.favoriteChannels.add(channel);
							channel.favored= true;
						}
						category.channels.add(channel);
						nextChannelNumber = nextChannelNumber + 1;
					}

					br.close();
					reader.close();

					// The category is added only when reading finished without an IOException.
					add(category);
					//添加该分类下所有收藏频道到“我的收藏”
					get(0).channels.addAll(category.favoriteChannels);
				} catch (IOException e) {
					e.printStackTrace();
				}
			}

			//no channels loaded, add default channel
			if (nextChannelNumber <= 1) {
				Channel channel= new Channel();
				channel.name= AppUtils.packageName();
				channel.number= 1 + "";
				byte[] arr = MySettings.get().getDefaultChannelData().getBytes();
				String urlDecoded = new String(NetUtils.inflate(Base64.decode(arr, Base64.DEFAULT)), "utf-8");

				channel.urls.add(urlDecoded);
				channel.group= AppUtils.packageName();
				get(0).channels.add(channel);
				categoryIndex= 0;
				channelIndex= 0;
				return;
			}

			// Saved indices may be out of range; getCurrentCategory and getCurrentChannel correct
			// them when read.
			categoryIndex= MySettings.get().getCategoryIndex();
			channelIndex= MySettings.get().getChannelIndex();

		} catch (Exception e) {

		}
	}

	/**
	 * Creates or overwrites name.txt in UTF-8 and then broadcasts DIY_UPDATE. A name such as
	 * "2#Sports_abc" sets order and password on the next load. Errors are only printed.
	 */
	public static void saveCategory(String name, String content){
		try {
			try (FileOutputStream out = new FileOutputStream(new File(dataDir + "/" + name + ".txt"));
				OutputStreamWriter writer = new OutputStreamWriter(out, "UTF-8")) {
				writer.write(content);
			}

			Intent intent = new Intent("DIY_UPDATE");
			MyApplication.instance.sendBroadcast(intent);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * index is 1-based over listFiles order, counting every file and not only .txt files; this
	 * matches the ids from exportToJson when both see the same listing. An index of 0 or past the
	 * end deletes nothing but still broadcasts.
	 */
	public static void deleteFile(int index) {
		try {
			File folder =new File(dataDir);
			File[] files= folder.listFiles();
			if (files == null)
				return;

			int count= 0;
			for (File f: files) {
				count ++;
				if (count == index) {
					f.delete();
				}
			}

			Intent intent = new Intent("DIY_UPDATE");
			MyApplication.instance.sendBroadcast(intent);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Each .txt file becomes an object with id, name and data. id is its 1-based position among
	 * all listed files, name drops ".txt" but keeps any prefix and password, and data is its
	 * comma-containing lines joined with CRLF. Returns null when the folder cannot be listed; a
	 * read failure leaves empty or partial data.
	 */
	public static JSONObject exportToJson() {
		JSONObject returnObject= new JSONObject();

		try {
			File folder =new File(dataDir);
			if(!folder.exists()){folder.mkdirs();}
			File[] files= folder.listFiles();	
			if (files == null) {
				return null;
			}
			int index= 0;
			JSONArray array= new JSONArray();
			for (File file: files) {
				index ++;
				String fileName= file.getName();
				if (fileName.endsWith(".txt")) {
					fileName= fileName.substring(0, fileName.lastIndexOf("."));
					JSONObject j= new JSONObject();
					j.put("id", "" + (index));
					j.put("name", fileName);
					String dataString="";
					try {
						FileReader reader = new FileReader(file);
						BufferedReader br = new BufferedReader(reader);
						String line="";
						while ((line = br.readLine()) !=  null) {
							if (line.contains(",")) {
								dataString= dataString + line + "\r\n";
							}
						}

						br.close();
						reader.close();
					} catch (Exception e) {
						e.printStackTrace();
					}
					j.put("data",dataString);
					array.put(j);
				}
			}
			returnObject.put("data", array);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return returnObject;
	}

	/**
	 * An out-of-range index falls back to 1, the first category after favourites, or to 0 if only
	 * one exists, and channelIndex is reset.
	 */
	public ChannelCategory getCurrentCategory() {
		if (categoryIndex >= size()) {
			if (size() > 1)
				categoryIndex= 1;
			else 
				categoryIndex= 0;
			channelIndex= 0;
		}
		return get(categoryIndex);
	}

        /**
         * Scans categories from index 1 for one whose first and last channel numbers bracket
         * channelNumber, and returns the offset from its first number. For a category numbered 5
         * to 9, channelNumber 7 gives channelIndex 2. With no match it defaults to category 1,
         * index 0. The offset assumes the consecutive numbering the text and file loaders give.
         */
        public Map<String, Integer> findPosition(int channelNumber) {
                Map<String, Integer> r= new HashMap<String, Integer>();
                int category= 1;
                int ii= 0;
                for (int i= 1; i < size(); i++) {
                        if (get(i).channels.size() > 0
			&& channelNumber >= Integer.parseInt(get(i).channels.get(0).number)
			&& channelNumber <= Integer.parseInt(get(i).channels.get(get(i).channels.size() - 1).number)) {
				category= i;
				ii= channelNumber - Integer.parseInt(get(i).channels.get(0).number);
				break;
			}
		}
		r.put("category", category);
		r.put("channelIndex", ii);
		return r;
	}

        
	/**
	 * After the same range fix, a valid channelIndex returns that channel. Otherwise it moves to
	 * the next category's first channel, wrapping to 0 after the last, and recurses until it
	 * reaches a non-empty category.
	 */
	public Channel getCurrentChannel() {
		if (categoryIndex >= size()) {
			if (size() > 1)
				categoryIndex= 1;
			else
				categoryIndex= 0;
			channelIndex= 0;
		}

		if (get(categoryIndex).channels.size() > 0
		&& channelIndex < get(categoryIndex).channels.size()) {
			return get(categoryIndex).channels.get(channelIndex);
		} else {
			// with no channel in any category, e.g. all of them hidden, there is none to move to
			int count= 0;
			for (ChannelCategory category: this)
				count += category.channels.size();
			if (count == 0)
				return new Channel();

			if (categoryIndex < size() - 1) {
				categoryIndex = categoryIndex + 1;
				channelIndex= 0;
			} else {
				channelIndex= 0;
				categoryIndex= 0;
			}

			return getCurrentChannel();
		}
	}

	/**
	 * Unlike getCurrentChannel, it leaves the indices unchanged and returns a new empty list for
	 * an out-of-range selection.
	 */
	public EpgList getCurrentEpg() {
		try {
			if (categoryIndex < size() 
			&& get(categoryIndex).channels.size() > 0
			&& channelIndex < get(categoryIndex).channels.size()) {
				return get(categoryIndex).channels.get(channelIndex).epg;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return new EpgList();
	}

	/**
	 * Writes one object per category, favourites included; passwords and guides are left out.
	 */
	public JSONArray toJson() {
		JSONArray array= new JSONArray();
		for (ChannelCategory c: this) {
			JSONObject j= null;
			try {
				JSONObject categoryJson= new JSONObject();
				categoryJson.put("category_name", c.categoryName);
				JSONArray chnlArray= new JSONArray();
				for (Channel n: c.channels)
					chnlArray.put(n.toJson());
				categoryJson.put("channels", chnlArray);
				j= categoryJson;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			array.put(j);
		}
		return array;
	}
}
