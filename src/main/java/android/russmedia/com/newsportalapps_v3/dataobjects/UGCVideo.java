/*
 * Declares a class with no state and only an empty no-argument constructor.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

public class UGCVideo {

	public UGCVideo() {

	}
}
