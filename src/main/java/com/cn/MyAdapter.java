/*
 * Binds a list of installed packages to rows showing each app's label, icon, APK file size and APK
 * last-modified date, and reorders that same list in place by name, size or date. The constructor
 * keeps the caller's list by reference, so each sort method rearranges the caller's list, and the
 * caller must call notifyDataSetChanged or re-set the adapter to redraw. getView finds each
 * package's APK through getSourceFile, which gives null when the file is missing; formatSize and
 * formatDate then print UNKNOWN.
 */
package com.cn;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;

import java.io.File;
import java.text.Collator;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

public class MyAdapter extends BaseAdapter
{
	public Context context;
	public List<PackageInfo> data;
	/**
	 * One collator is shared by every adapter, so name sorting follows the default locale's
	 * collation rather than raw char codes.
	 */
	public final static Collator sCollator = Collator.getInstance();

	public MyAdapter(Context context, List<PackageInfo> data)
	{
		super();
		this.context = context;
		this.data = data;
	}

	@Override
	public int getCount()
	{
		return data.size();
	}

	@Override
	public Object getItem(int position)
	{
		return data.get(position);
	}

	@Override
	public long getItemId(int position)
	{
		// The row id is just the position, so ids shift whenever the list is re-sorted or
		// filtered.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		final PackageInfo packageinfo = data.get(position);
		final ApplicationInfo applicationInfo = packageinfo.applicationInfo;
		File file = getSourceFile(applicationInfo);
		View view;
		// A recycled row is reused when the list offers one; only a null convertView inflates a
		// fresh showapp layout.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.showapp, null);
		}
		else
		{
			view = convertView;
		}
		/* 应用名称 */
		TextView appName = (TextView) view.findViewById(R.id.appName);
		appName.setText(packageinfo.applicationInfo.loadLabel(context.getPackageManager()).toString());
		/* 图标 */
		ImageView imageView = (ImageView) view.findViewById(R.id.imageView);
		imageView.setImageDrawable(packageinfo.applicationInfo.loadIcon(context.getPackageManager()));
		/* 文件大小 */
		TextView appSize = (TextView) view.findViewById(R.id.appSize);
		appSize.setText(formatSize(file));
		/* 文件日期 */
		TextView appDate = (TextView) view.findViewById(R.id.appDate);
		appDate.setText(formatDate(file));

		return view;
	}

	public void sortByDate()
	{
		Collections.sort(data, new Comparator<PackageInfo>()
		{
			@Override
			public int compare(PackageInfo object1, PackageInfo object2)
			{
				// The result stays -1 if reading either file throws; otherwise the comparison is
				// ascending, so the oldest APK comes first.
				int result = -1;
				try
				{
					File fo1 = new File(object1.applicationInfo.sourceDir);
					File fo2 = new File(object2.applicationInfo.sourceDir);
					result = new Long(fo1.lastModified()).compareTo(new Long(fo2.lastModified()));
				}
				catch (Exception e)
				{
					Log.i("出现了异常", "在265行");
				}
				return result;
			}
		});
	}

	public void sortBySize()
	{
		Collections.sort(data, new Comparator<PackageInfo>()
		{
			@Override
			public int compare(PackageInfo object1, PackageInfo object2)
			{
				int result = -1;
				try
				{
					File fo1 = new File(object1.applicationInfo.sourceDir);
					File fo2 = new File(object2.applicationInfo.sourceDir);
					// Comparing fo2 before fo1 gives descending order, so a 5 MB APK sorts ahead
					// of a 200 KB one; a missing file reports length 0 and sinks to the end.
					result = new Long(fo2.length()).compareTo(new Long(fo1.length()));
				}
				catch (Exception e)
				{
				}
				return result;
			}
		});
	}

	public void sortByName()
	{
		Collections.sort(data, new Comparator<PackageInfo>()
		{
			@Override
			public int compare(PackageInfo object1, PackageInfo object2)
			{
				int result = -1;
				try
				{
					// Both labels are loaded from the package manager on every comparison, so
					// sorting n apps costs about n log n label lookups.
					result = sCollator.compare(object1.applicationInfo.loadLabel(context.getPackageManager()).toString(), object2.applicationInfo.loadLabel(context.getPackageManager()).toString());
				}
				catch (Exception e)
				{
				}
				return result;
			}
		});

	}

	// 获取文件大小
	private String formatSize(File file)
	{
		String size = "";
		if (file != null)
		{
			// Shifting right by 10 truncates bytes to whole kilobytes, so 1,572,864 bytes gives
			// 1536.
			size = String.valueOf(file.length() >> 10);
			// At 1024 KB or more the value switches to megabytes: 1536 / 1024.0 = 1.5, printed
			// "1.50M"; below that, 800 prints "800KB".
			if (Integer.parseInt(size) >= 1024)
			{

				double msize = Integer.parseInt(size) / 1024.0;
				Log.i("mize", String.valueOf(msize));
				size = format(msize) + "M";
			}
			else
				size += "KB";
		}
		else
			size = "UNKNOWN";
		return size;
	}

	public String format(double count)
	{
		// The pattern always prints two fraction digits and at least one integer digit, so 0.5
		// becomes "0.50".
		NumberFormat nf = new DecimalFormat("0.00");
		return nf.format(count);
	}

	// 获取文件日期
	private String formatDate(File file)
	{
		String date = "";
		if (file != null)
		{
			long lastModifiedTime = file.lastModified();
			Date d = new Date(lastModifiedTime);
			// Formats in the device's default time zone as year-month-day, with the month and day
			// zero-padded.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			date = sdf.format(d);
		}
		else
			date = "UNKNOWN";
		return date;
	}

	private File getSourceFile(ApplicationInfo applicationInfo)
	{
		String path = applicationInfo.sourceDir;
		File file = new File(path);
		// Returns null rather than the File when sourceDir does not exist; the two format methods
		// turn that into UNKNOWN.
		return file.exists() ? file : null;
	}

}
