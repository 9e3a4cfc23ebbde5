package action_media.ekiosk.adapter.npd;

import action_media.ekiosk.model.npd.NpdDocumentInfoModel;
import action_media.ekiosk.model.npd.NpdHyperLinkTargetModel;

import android.view.View;
import android.view.ViewGroup;

import androidx.viewpager.widget.PagerAdapter;

/**
 * Pages of one NPD document, one page per part. The subclass makes the page views in
 * instantiateItem (the view is the page's key object) and loads part position + 1 into each.
 */
public abstract class NpdPagerAdapter extends PagerAdapter {

    private final NpdDocumentInfoModel documentInfo;

    /**
     * @param target       the document (module, document id, anchor) the pages show
     * @param documentInfo the document's info; null when it could not be read, and the document
     *                     is then shown as one part
     */
    public NpdPagerAdapter(NpdHyperLinkTargetModel target, NpdDocumentInfoModel documentInfo) {
        this.documentInfo = documentInfo;
    }

    @Override
    public int getCount() {
        return documentInfo != null && documentInfo.Parts != null ? documentInfo.Parts : 1;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
