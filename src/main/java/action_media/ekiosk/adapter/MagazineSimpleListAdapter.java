/*
 * Backs a ListView with one row per magazine, showing the friendly name built from its month, date
 * and number.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.R;
import action_media.ekiosk.util.common.TextUtils;
import action_media.ekiosk.view.MagazineView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class MagazineSimpleListAdapter extends BaseAdapter {

	private List<MagazineView> magazineViewList = new ArrayList<>();

	/**
	 * Appends without calling notifyDataSetChanged, so the caller must notify; a null list throws
	 * from addAll.
	 */
	public void add(List<MagazineView> list) {
		magazineViewList.addAll(list);
	}

	/**
	 * Copies the list so the caller's later changes are not seen; null yields an empty list.
	 */
	public void setMagazinesList(List<MagazineView> magazinesList) {
        if(magazinesList == null)
            magazineViewList = new ArrayList<>();
        else
		    magazineViewList = new ArrayList<>(magazinesList);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return magazineViewList.size();
	}

	@Override
	public Object getItem(int position) {
		return magazineViewList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
				
		// A row is inflated only when the ListView offers no recycled view; a recycled row just
		// gets new text.
		if(convertView == null)
		{
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_magazine_simple_list_row, parent, false);
		}
			
		MagazineView magazineView = magazineViewList.get(position);
	
		TextView rowName = (TextView)convertView.findViewById(R.id.rowName);
		rowName.setText(TextUtils.getMagazineFriendlyName(magazineView.getMonthFrom(), magazineView.getDate(), magazineView.getNumber()));		
			
		return convertView;
	}
}
