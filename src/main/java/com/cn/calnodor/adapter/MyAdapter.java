/*
 * Feeds a ListView with one row per AppVO, showing its name, icon and its code, data, cache and
 * total sizes as B, KB, MB or GB text. The adapter keeps the caller's list itself, not a copy.
 * sortByName and sortBySize therefore reorder that same list in place, and the caller must then
 * call notifyDataSetChanged to redraw the rows.
 */
package com.cn.calnodor.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cn.calnodor.vo.AppVO;
import com.free.hot.top.best.gphone.assitant.R;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class MyAdapter extends BaseAdapter {

    /* 公用的Collator */
    public static final Collator sCollator = Collator.getInstance();

    Context context;
    List<AppVO> data;

    public MyAdapter(Context context, List<AppVO> data) {
        this.context = context;
        // Stored by reference, so rows the caller adds or removes show up here after
        // notifyDataSetChanged.
        this.data = data;
    }

    @Override
    public int getCount() {
        return this.data.size();
    }

    @Override
    public Object getItem(int position) {
        return this.data.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is only the position, so a row's id changes whenever the list is re-sorted.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AppVO app = this.data.get(position);
        View view = convertView;
        // A recycled row view is reused as it is; a new cell is inflated, with no parent, only
        // when none is passed in.
        if (view == null) {
            LayoutInflater inflater = (LayoutInflater) this.context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = inflater.inflate(R.layout.cell, null);
        }
        TextView codeSize = (TextView) view.findViewById(R.id.codeSize);
        codeSize.setText(formatFileSize(app.codeSize));
        TextView dataSize = (TextView) view.findViewById(R.id.dataSize);
        dataSize.setText(formatFileSize(app.dataSize));
        TextView cacheSize = (TextView) view.findViewById(R.id.cacheSize);
        cacheSize.setText(formatFileSize(app.cacheSize));

        ImageView icon = (ImageView) view.findViewById(R.id.icon);
        icon.setImageDrawable(app.icon);

        TextView appName = (TextView) view.findViewById(R.id.appName);
        appName.setText(app.appName);

        TextView totalSize = (TextView) view.findViewById(R.id.totalSize);
        totalSize.setText(formatFileSize(app.totalSize));

        return view;
    }

    /**
     * Divides by the largest unit the size reaches and keeps two decimals by cutting the text, not
     * rounding. For example, 1536 gives 1.5, so the point sits at index 1; "1.5" plus "000" is
     * "1.5000", and its first four characters make "1.50KB".
     */
    public static String formatFileSize(long fileSize) {//转换文件大小
        String fileSizeString = null;
        
        int sub_string;//保留小数点
        if (fileSize >= 1024 * 1024 * 1024) {
            sub_string=String.valueOf(fileSize / (1024f * 1024f * 1024f)).indexOf(".");
            // The appended "000" makes sure at least two digits follow the point, so the substring
            // end never runs past the text.
            fileSizeString  =  String.valueOf(fileSize / (1024f * 1024f * 1024f)+"000").substring(0, sub_string+3)+"GB";
        }else if (fileSize >= 1024 * 1024) {
            sub_string=String.valueOf(fileSize / (1024f * 1024f)).indexOf(".");
            fileSizeString  =  String.valueOf(fileSize / (1024f * 1024f)+"000").substring(0, sub_string+3)+"MB";
        } else if (fileSize >= 1024) {
            sub_string=String.valueOf(fileSize / 1024f ).indexOf(".");
            fileSizeString  =  String.valueOf(fileSize / 1024f +"000").substring(0, sub_string+3)+"KB";
        } else if (fileSize < 1024) {
            // This branch also takes negative sizes, printed as bytes.
            fileSizeString = Long.toString(fileSize)+"B";
        }
        return fileSizeString;
    }
    
    public void sortByName() {
        Collections.sort(this.data, new Comparator<AppVO>() {
            @Override
            public int compare(AppVO object1, AppVO object2) {
                // Starts at -1, so if the compare throws, object1 is ordered first.
                int i = -1;
                try {
                    // The Collator orders names by the default locale's rules. A null name, left by
                    // a failed label lookup, sorts as an empty one.
                    i = MyAdapter.sCollator.compare(object1.appName == null ? "" : object1.appName,
                            object2.appName == null ? "" : object2.appName);
                } catch (Exception e) {
                }
                return i;
            }
        });
    }
    
    
    /**
     * Orders rows by code size only, smallest first, with equal sizes returning 0; data and cache
     * sizes play no part.
     */
    public void sortBySize() {
        Collections.sort(this.data, new Comparator<AppVO>() {

            @Override
            public int compare(AppVO lhs, AppVO rhs) {
                return lhs.codeSize > rhs.codeSize ? 1 : (lhs.codeSize < rhs.codeSize ? -1 : 0);
            }
        });
    }
}
