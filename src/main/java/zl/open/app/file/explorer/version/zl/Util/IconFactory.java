/*
 * Maps a file to one of five icons loaded once from the app's resources. Directories get the
 * folder icon, and other files are sorted by extension into picture, media, package or generic
 * icons. One shared instance holds the drawables, so callers receive the same Drawable objects
 * each time.
 */
package zl.open.app.file.explorer.version.zl.Util;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import com.free.hot.top.best.gphone.assitant.R;

import java.io.File;

public class IconFactory {
    private final Drawable musicIcon;
    private final Drawable pictureIcon;
    private final Drawable folderIcon;
    private final Drawable fileIcon;
    private final Drawable apkIcon;

    private static IconFactory instance;

    /**
     * Creates the instance lazily on the first call, and later calls ignore their context
     * argument.
     */
    public static IconFactory getInstance(Context context) {
        if (instance == null) {
            instance = new IconFactory(context);
        }
        return instance;
    }

    private IconFactory(Context context) {
        Resources res = context.getResources();
        fileIcon = res.getDrawable(R.drawable.file);
        pictureIcon = res.getDrawable(R.drawable.picture);
        musicIcon = res.getDrawable(R.drawable.music);
        folderIcon = res.getDrawable(R.drawable.folder);
        apkIcon = res.getDrawable(R.drawable.market);
    }

    public Drawable getFileIcon(File file) {
        Drawable icon;
        // A null file yields a null icon, not the generic file icon.
        if (file == null) {
            icon = null;
        } else if (file.isDirectory()) {
            icon = getFolderIcon();
        } else {
            icon = getIconFromExt(Utilities.getFileExtension(file));
        }
        return icon;

    }

    public Drawable getFolderIcon() {
        return folderIcon;
    }

    public Drawable getIconFromExt(String ext) {
        Drawable icon;
        // Matching ignores case and expects the leading dot, so ".JPG" gives the picture icon
        // while "jpg" falls through to the generic file icon.
        if (ext.equalsIgnoreCase(".jpg") || ext.equalsIgnoreCase(".gif")
                || ext.equalsIgnoreCase(".png")
                || ext.equalsIgnoreCase(".bmp")) {
            icon = pictureIcon;
        } else if (ext.equalsIgnoreCase(".mp3") || ext.equalsIgnoreCase(".ogg")
                || ext.equalsIgnoreCase(".wav")
                || ext.equalsIgnoreCase(".3gp")
                || ext.equalsIgnoreCase(".mp4")) {
            icon = musicIcon;
        } else if (ext.equalsIgnoreCase(".apk")) {
            icon = apkIcon;
        } else {
            icon = fileIcon;
        }
        return icon;
    }
}
