package zl.open.app.file.explorer.version.zl.Util;

import java.io.File;

public class Utilities {

	/**
	 * The extension with its dot, as IconFactory compares it: "a.JPG" gives ".JPG". A name
	 * without a dot gives "".
	 */
	public static String getFileExtension(File file) {
		String name = file.getName();
		int dot = name.lastIndexOf('.');
		return dot == -1 ? "" : name.substring(dot);
	}
}
