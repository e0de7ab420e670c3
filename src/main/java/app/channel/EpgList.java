/*
 * A channel's programme guide. It finds the entry airing now by comparing the current zero-padded
 * HH:mm text with each entry's times.
 */
package app.channel;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class EpgList extends ArrayList<EpgEntry> {
	public int currentIndex;
	public boolean isSmilStream= false;
	public boolean loaded= false;

	/**
	 * Returns the first match; an end before the start wraps past midnight, so 23:30–00:30 matches
	 * 00:10. Returns the last index when nothing matches, and -1 when empty.
	 */
	public int getCurrentIndex() {
		if (size() > 0) {
			for (int i= 0; i < size(); i ++) {
				EpgEntry e= get(i);
				String start= e.startTime;
				String end= e.endTime;
				String timeString= new SimpleDateFormat("HH:mm").format(new Date());
				if (end.compareTo(start) >= 0) {
					if (timeString.compareTo(start) >=0 && timeString.compareTo(end) <=0)
						return i;
				} else {
					if (timeString.compareTo(end) <= 0 || timeString.compareTo(start) >= 0)
						return i;
				}
			}
		}
		return size() - 1;
	}

	public String getCurrentProgram() {
		int i= getCurrentIndex();
		if (i == -1)
			return "暂无节目信息";
		else 
			return get(i).programName;
	}

	public String getNextProgram() {
		int i= getCurrentIndex();
		if (i == -1 || i >= size() - 1)
			return "暂无节目信息";
		else 
			return get(++i).programName;
	}
}
