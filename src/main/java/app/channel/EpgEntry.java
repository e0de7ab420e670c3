/*
 * One guide entry: a programme name with start and end time strings.
 */
package app.channel;

public class EpgEntry {
	public String startTime;
	public String endTime;
	public String programName;

	public EpgEntry(String st, String en, String name) {
		startTime= st;
		endTime= en;
		programName= name;
	}

}
