/*
 * Holds one attachment's bitmap, integer size and type, and name. All four are set in the
 * constructor, and only size can change afterwards, through setSize.
 */
package android.russmedia.com.newsportalapps_v3.dataobjects;

import android.graphics.Bitmap;

public class UGCAttachment {

	private Bitmap bmp;
	private int size;
	private int type;
	private String name;

	public UGCAttachment(Bitmap bmp, int size, int type, String name) {
		this.bmp = bmp;
		this.size = size;
		this.type = type;
		this.name = name;
	}

	public Bitmap getBmp() {
		return bmp;
	}

	public int getSize() {
		return size;
	}

	public String getName() {
		return name;
	}

	public int getType() {
		return type;
	}

	public void setSize(int size) {
		this.size = size;
	}
}
