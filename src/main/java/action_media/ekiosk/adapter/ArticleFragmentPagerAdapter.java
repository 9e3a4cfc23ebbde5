/*
 * Supplies a ViewPager with one ArticlePageFragment per article, built on demand in getItem from
 * the adapter's own list; as a state pager adapter it may destroy off-screen fragments and later
 * recreate them through getItem.
 */
package action_media.ekiosk.adapter;

import action_media.ekiosk.view.ArticleInfoView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class ArticleFragmentPagerAdapter extends FragmentStatePagerAdapter {

    private List<ArticleInfoView> articles;

    public ArticleFragmentPagerAdapter(FragmentManager fm, List<ArticleInfoView> articles) {
        super(fm);
        // Copies the list, so later changes to the caller's list never alter the page count.
        this.articles = new ArrayList<>(articles);
    }

    @Override
    public Fragment getItem(int position) {
        return ArticlePageFragment.getFragment(articles.get(position));
    }

    @Override
    public int getCount() {
        return articles.size();
    }
}
