/*
 * Backs a ListView that shows the Name of each SimpleRowModel and, when an allowed-id list is
 * given, colors allowed rows dark and the rest light gray.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.R;
import action_media.ekiosk.model.common.SimpleRowModel;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

public class SimpleListAdapter extends BaseAdapter {

	private List<SimpleRowModel> list;
	private List<Integer> allowedList;
	private LayoutInflater inflater;
	
	/**
	 * Both lists are kept by reference, so changes to them show once the caller notifies the
	 * adapter.
	 */
	public SimpleListAdapter(Context context, List<SimpleRowModel> list, List<Integer> allowedList) {
		this.list = list;
		this.allowedList = allowedList;
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
	
	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		if(convertView == null)
		{
			convertView = inflater.inflate(R.layout.fragment_simple_list_row, parent, false);
		}
			

		SimpleRowModel simpleRowModel = getSimpleRowModel(position);
	
		TextView rowName = (TextView)convertView.findViewById(R.id.rowName);
		rowName.setText(simpleRowModel.Name);
		
		
		// With a null allowedList the text color is never set, so rows keep the layout's color;
		// with a list every row is recolored, so recycled views carry no stale color. Example:
		// allowedList [3, 7] makes row Id 7 #2E333C and Id 5 #DDDDDD.
		if(allowedList != null) {
			if(allowedList.contains(simpleRowModel.Id))
				rowName.setTextColor(Color.parseColor("#2E333C"));
			else
				rowName.setTextColor(Color.parseColor("#DDDDDD"));
		}

		return convertView;
	}
	
	private SimpleRowModel getSimpleRowModel(int position){ 
		return (SimpleRowModel)getItem(position); 
    }
}
