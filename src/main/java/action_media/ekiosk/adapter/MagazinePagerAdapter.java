/*
 * Adapts a ViewPager, creating one MagazineItem page per magazine in its private copy of the list.
 * Existing pages survive notifyDataSetChanged because getItemPosition reports their current index.
 * A color change from any page calls notifyDataSetChanged, which makes the pager ask
 * getItemPosition for every page again.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.R;
import action_media.ekiosk.view.MagazineView;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.viewpager.widget.PagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class MagazinePagerAdapter extends PagerAdapter{

	private List<MagazineView> magazinesList = new ArrayList<>();
    private View.OnClickListener listener;


	/**
	 * Copies the given list so the caller's later changes do not reach the pager; null becomes an
	 * empty list.
	 */
	public void setMagazinesList(List<MagazineView> magazinesList) {
        if(magazinesList == null)
            this.magazinesList = new ArrayList<>();
        else
		    this.magazinesList = new ArrayList<>(magazinesList);
		notifyDataSetChanged();
	}

	@Override
	public int getItemPosition(Object object) {
        // Matching uses List.indexOf and so MagazineView.equals; a magazine no longer in the list
        // gets POSITION_NONE and the pager destroys that page.
        MagazineItem item = (MagazineItem) object;
        int index = magazinesList.indexOf(item.getMagazine());
        if(index != -1)
            return index;
        else
            return POSITION_NONE; // removed
    }

    public MagazineView getItem(int position) {
        return magazinesList.get(position);
    }

	@Override
	public int getCount() {
		return magazinesList.size();
	}

	@Override
	public Object instantiateItem(ViewGroup container, final int position) 
	{
        MagazineItem item = (MagazineItem) LayoutInflater.from(container.getContext()).inflate(R.layout.fragment_magazine_view, container, false);
        // The tag keeps the position at creation, e.g. MagazineItem-3, even if the list later
        // shifts.
        item.setTag("MagazineItem-" + position);
        item.setMagazine(magazinesList.get(position));

        item.setOnMagazineColorChangedListener(new MagazineItem.OnMagazineColorChangedListener() {
            @Override
            public void onMagazineColorChanged(MagazineView magazine) {
                MagazinePagerAdapter.this.notifyDataSetChanged();
            }
        });

        item.setOnClickListener(listener);

        container.addView(item);
        return item;
	}

    public void setOnClickListener(View.OnClickListener listener) {
        this.listener = listener;
    }

	@Override
	public void destroyItem(ViewGroup container, int position, Object layout) 
	{
		container.removeView((LinearLayout) layout);
	}

	@Override
	public boolean isViewFromObject(View view, Object layout)
	{
		return view == layout;
	}
}
