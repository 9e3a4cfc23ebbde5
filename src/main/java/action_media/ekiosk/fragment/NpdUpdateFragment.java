/*
 * Offers to update the catalog's pending documents now or later. Both buttons leave the screen
 * through the activity's back handling. Only the update button then starts the pending-document
 * update. This fragment's own back handling postpones the catalog update before doing the usual
 * back handling.
 */
package action_media.ekiosk.fragment;

import action_media.ekiosk.R;
import action_media.ekiosk.activity.BaseFragment;
import action_media.ekiosk.model.npd.NpdCatalog;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class NpdUpdateFragment extends BaseFragment implements View.OnClickListener {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.npd_update_fragment, container, false);
        view.findViewById(R.id.npd_update_btn).setOnClickListener(this);
        view.findViewById(R.id.npd_update_later_btn).setOnClickListener(this);
        setTitle(getString(R.string.title_update));
        return view;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The screen is left first, and only then does the update of pending documents start.
            case R.id.npd_update_btn:
                getActivity().onBackPressed();
                NpdCatalog.getInstance().updatePendingDocuments();
                break;
            case R.id.npd_update_later_btn:
                getActivity().onBackPressed();
                break;
            default:
        }
    }

    @Override
    public boolean onBackPressed() {
        // The update is postponed before the back press is passed on to the usual back handling.
        NpdCatalog.getInstance().postponeUpdate();
        return super.onBackPressed();
    }
}
