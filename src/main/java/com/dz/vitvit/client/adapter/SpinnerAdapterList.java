/*
 * Supplies spinner rows from a list of strings, using the same layout_spinner view for both the
 * closed spinner and its dropdown, and can report whether the list is empty.
 */
package com.dz.vitvit.client.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.dz.vitvit.client.R;

import java.util.ArrayList;
import java.util.List;

public class SpinnerAdapterList extends ArrayAdapter<String>{

	private List<String> list = new ArrayList<String>();

	public SpinnerAdapterList(Context context, ArrayList<String> list) {
		// The resource id 0 is never inflated, because both view methods are overridden to go
		// through initView.
		super(context, 0, list);
		this.list = list;
	}
	
	/**
	 * Checks the same list object that was handed to the superclass.
	 */
	public boolean checkEmpty() {
		if(list.isEmpty())
			return true;
		return false;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		return initView(position, convertView, parent);
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		return initView(position, convertView, parent);
	}

	private View initView(int position, View convertView, ViewGroup parent){
		// Only a null convertView is inflated; a recycled row is reused, and its text is always
		// rebound so it shows the item at this position.
		if (convertView == null){
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.layout_spinner, parent, false);
		}
		TextView textViewName = (TextView) convertView.findViewById(R.id.custom_spinner_text);
		String currentItem = getItem(position);

		textViewName.setText(currentItem);
		return convertView;
	}
}
