package zl.open.app.file.explorer.version.zl.view;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;
import com.task.killer.utils.StringUtils;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

public class DetailDialog extends Dialog {

    File mFile;

    private TextView textViewName;
    private TextView textViewLocation;
    private TextView textViewSize;
    private TextView textViewModified;
    private TextView textViewReadable;
    private TextView textViewWritable;
    private TextView textViewHidden;

    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    public DetailDialog(Context context, File file) {
        super(context);
        mFile = file;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before views are looked up, and views bound before
        // initContentData writes to them.
        setContentView(R.layout.detaildialog);

        bindContentView();

        initContentData();
    }

    private void bindContentView() {
        textViewName = (TextView) findViewById(R.id.fileName);
        textViewLocation = (TextView) findViewById(R.id.fileLocation);
        textViewSize = (TextView) findViewById(R.id.fileSize);
        textViewModified = (TextView) findViewById(R.id.fileModified);
        textViewReadable = (TextView) findViewById(R.id.fileReadble);
        textViewWritable = (TextView) findViewById(R.id.fileWriteble);
        textViewHidden = (TextView) findViewById(R.id.fileHidden);
    }

    private void initContentData() {
        textViewName.setText(mFile.getName());
        textViewLocation.setText(mFile.getAbsolutePath());
        textViewModified.setText(formatter.format(new Date(mFile.lastModified())));
        textViewReadable.setText(""+mFile.canRead());
        textViewWritable.setText("" + mFile.canWrite());
        textViewHidden.setText("" + mFile.isHidden());

        // Plain files show their length directly, while directories are summed by walking their
        // contents on a background thread, so a large folder does not hold up the screen.
        if (!mFile.isDirectory()) {
            textViewSize.setText(StringUtils.formatSize(mFile.length()));
        } else {
            new Thread() {
                public void run() {
                    try {
                        getFileSize(mFile,textViewSize);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }.start();
        }
    }

    // Sums the directory size recursively, updating the size view as it goes.
    private long getFileSize(File f,TextView textView) throws Exception{
        long size = 0;
        File flist[] = f.listFiles();
        // An unreadable path makes listFiles return null, which counts as zero. An empty directory
        // never enters the loop, so the size view keeps its layout text.
        if (flist == null) {
            return size;
        }
        for (int i = 0; i < flist.length; i++) {
            if (flist[i].isDirectory()) {
                size = size + getFileSize(flist[i],textView);
            } else {
                size = size + flist[i].length();
            }
            // Shows the running subtotal after each entry so the view updates during the walk. The
            // top-level call's return value is unused. The walk runs off the UI thread, so the
            // text is posted to the view.
            final String text = StringUtils.formatSize(size);
            textViewSize.post(new Runnable() {
                public void run() {
                    textViewSize.setText(text);
                }
            });
        }
        return size;
    }
}
