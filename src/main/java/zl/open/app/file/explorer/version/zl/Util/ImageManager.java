package zl.open.app.file.explorer.version.zl.Util;

import android.content.Context;

/**
 * One per process, shared by the screens that show app icons.
 */
public class ImageManager {

	private static ImageManager instance;

	public static ImageManager getInstance(Context context) {
		if (instance == null) {
			instance = new ImageManager();
		}
		return instance;
	}
}
