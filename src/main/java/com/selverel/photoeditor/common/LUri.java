package com.selverel.photoeditor.common;

import android.content.res.AssetManager;

import com.selverel.utils.AppKeys;

import java.io.File;
import java.io.IOException;

/**
 * LUri is meant to be a simple Uri object, which lets an application list files
 * from either the assets ("asset://") or the file system given a folder path.
 */
public class LUri {

	String folderPath;
	AssetManager assetManager;

	public LUri(String folderPath) {
		this(folderPath, AppKeys.getContext().getAssets());
	}

	public LUri(String folderPath, AssetManager assets) {
		this.folderPath = folderPath;
		this.assetManager = assets;
	}

	/**
	 * Returns a list of file names. Returns
	 * null if no files are found - or its a file
	 */
	public String[] list() throws IOException {
		String[] ret = null;
		if (isAsset()) {
			ret = assetManager.list(getPath());
		} else {
			File file = new File(getPath());
			ret = file.list();
		}

		if (ret != null && ret.length == 0)
			ret = null;

		return ret;
	}

	/**
	 * Returns filepath w/o protocol specifier.
	 */
	public String getPath() {
		return isAsset() ? folderPath.substring("asset://".length()) :
				folderPath.startsWith("file://") ? folderPath.substring("file://".length()) :
						folderPath;
	}

	public boolean isAsset() {
		return folderPath.startsWith("asset://");
	}
}
