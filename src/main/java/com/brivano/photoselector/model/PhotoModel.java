package com.brivano.photoselector.model;

import java.io.Serializable;

/**
 * One picture of a picker grid: a file path (or "addImg" for the add tile), a colour's number,
 * stock and PNG bytes, and its checked / add-tile flags.
 */
public class PhotoModel implements Serializable {

	private String originalPath;
	private String colorNumber;
	private String colorCount;
	private boolean checked;
	private boolean add;
	private byte[] setPic;

	public String getOriginalPath() {
		return originalPath;
	}

	public void setOriginalPath(String originalPath) {
		this.originalPath = originalPath;
	}

	public String getColorNumber() {
		return colorNumber;
	}

	public void setColorNumber(String colorNumber) {
		this.colorNumber = colorNumber;
	}

	public String getColorCount() {
		return colorCount;
	}

	public void setColorCount(String colorCount) {
		this.colorCount = colorCount;
	}

	public boolean isChecked() {
		return checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public boolean isAdd() {
		return add;
	}

	public void setAdd(boolean add) {
		this.add = add;
	}

	public byte[] getSetPic() {
		return setPic;
	}

	public void setSetPic(byte[] setPic) {
		this.setPic = setPic;
	}
}
