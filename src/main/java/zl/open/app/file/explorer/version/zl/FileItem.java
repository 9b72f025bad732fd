package zl.open.app.file.explorer.version.zl;

import java.io.File;

public class FileItem {
	public File file;
	public boolean isChecked;
}
