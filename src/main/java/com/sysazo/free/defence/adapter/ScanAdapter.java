/*
 * Binds each AppVO in the list to a row inflated from scan_activity_cell, showing its icon, name,
 * path, date and size, plus a result label coloured by whether it matches the "safe" string.
 */
package com.sysazo.free.defence.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.free.hot.top.best.gphone.assitant.R;
import com.sysazo.free.defence.vo.AppVO;

import java.util.List;

public class ScanAdapter extends AdapterDefaultMode<AppVO>{

	public ScanAdapter(Context context, List<AppVO> data) {
		super(context, data);
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		AppVO vo = data.get(position);
		// A recycled row view is reused as is; a new row is inflated only when the list passes no
		// view, and every field is then overwritten so no stale values from a previous item
		// remain.
		if(convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
			convertView = inflater.inflate(R.layout.scan_activity_cell,null);
		}
		TextView icon=(TextView)convertView.findViewById(R.id.icon);
        icon.setBackgroundDrawable(vo.icon);
		TextView appName=(TextView)convertView.findViewById(R.id.appName);
		appName.setText(vo.appName);
		TextView packageName=(TextView)convertView.findViewById(R.id.packageName);
		packageName.setText(vo.packageName);
		TextView appTime=(TextView)convertView.findViewById(R.id.appTime);
		appTime.setText(vo.appTime);
		TextView result=(TextView)convertView.findViewById(R.id.result);
		// Green only for an exact match with the localized safe string; any other text is red.
		// vo.result must be non-null, since equals is called on it.
		if(vo.result.equals(context.getResources().getString(R.string.safe))) {
			result.setTextColor(Color.GREEN);
		} else {
			result.setTextColor(Color.RED);
		}
		result.setText(vo.result);
		TextView appSize=(TextView)convertView.findViewById(R.id.appSize);
		appSize.setText(vo.appSize);
		return convertView;
	}

}
