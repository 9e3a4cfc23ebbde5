/*
 * Runs the update row. Its start button asks the catalog to update pending documents, and catalog
 * callbacks switch the row into progress mode, advance a percentage bar and hide the cancel button
 * when the update is done. In its constructor it registers itself as a document-update listener on
 * the NpdCatalog singleton and reads the pending document list, whose size is the denominator for
 * progress. isUpdating records whether the progress UI is showing, so a progress callback that
 * comes without a start still switches the row into progress mode. Cancel tells the catalog to
 * stop and restores the start button.
 */
package action_media.ekiosk.adapter.npd;

import action_media.ekiosk.R;
import action_media.ekiosk.helper.NpdHelper;
import action_media.ekiosk.model.npd.NpdCatalog;
import action_media.ekiosk.model.npd.NpdDocument;

import android.animation.ArgbEvaluator;
import android.animation.ObjectAnimator;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.List;

public class NpdUpdateViewHolder extends RecyclerView.ViewHolder implements NpdHelper.NpdUpdateListener {
    private boolean isUpdating = false;
    /**
     * Keeps the colour animation to a single run per holder.
     */
    private boolean textChangedToWhite = false; // Did I already changed the text to white for readability ?

    private TextView progressText;
    private ProgressBar updateProgress;
    private ViewGroup progressGroup;
    private Button startUpdatingButton;
    private Button cancelUpdatingButton;

    private NpdCatalog catalog = NpdCatalog.getInstance();
    /**
     * Read once in the constructor; its size is the denominator in onProgress.
     */
    private List<NpdDocument> docsToUpdate;

    public NpdUpdateViewHolder(View itemView) {
        super(itemView);
        // Register to retrieve updates
        catalog.addDocumentUpdateListener(this);
        progressText = (TextView) itemView.findViewById(R.id.update_cell_progress_bar_text);
        updateProgress = (ProgressBar) itemView.findViewById(R.id.update_cell_progress_bar);
        progressGroup = (ViewGroup) itemView.findViewById(R.id.update_cell_progress_group);
        startUpdatingButton = (Button) itemView.findViewById(R.id.update_cell_start_download);
        cancelUpdatingButton = (Button) itemView.findViewById(R.id.update_cell_stop_download);
        // The row starts with only the start button visible; startUpdating swaps in the progress
        // group and the cancel button.
        cancelUpdatingButton.setVisibility(View.GONE);
        progressGroup.setVisibility(View.GONE);

        startUpdatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                catalog.updatePendingDocuments();
            }
        });

        cancelUpdatingButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelUpdating();
            }
        });

        docsToUpdate = catalog.getItems();
        // With nothing pending, the whole row is hidden from the start.
        if (docsToUpdate.isEmpty()) {
            itemView.setVisibility(View.GONE);
        }

        // A maximum of 100 lets the computed percentage be passed to setProgress as is.
        updateProgress.setMax(100);
    }

    private void startUpdating() {
        isUpdating = true;
        updateProgress.setProgress(0);
        progressText.setText("0%");
        progressGroup.setVisibility(View.VISIBLE);
        cancelUpdatingButton.setVisibility(View.VISIBLE);
        startUpdatingButton.setVisibility(View.GONE);

    }

    private void cancelUpdating() {
        catalog.cancelDocumentsUpdate();
        isUpdating = false;
        progressGroup.setVisibility(View.GONE);
        startUpdatingButton.setVisibility(View.VISIBLE);
        cancelUpdatingButton.setVisibility(View.GONE);
    }

    @Override
    public void onStart() {
        startUpdating();
    }

    @Override
    public void onProgress(NpdDocument doc) {
        if (!isUpdating) {
            startUpdating();
        }
        // Integer casts truncate. For example, 3 of 4 updated gives 75.0 and "75%", while 2 of 3
        // gives 66.67 and "66%".
        double percentage = (double) catalog.getUpdatedDocs().size() / docsToUpdate.size() * 100.00;
        updateProgress.setProgress((int) percentage);
        progressText.setText(String.valueOf((int) percentage) + "%");

        // ArgbEvaluator interpolates each colour channel, so the text fades from black to white
        // over 200 ms instead of stepping through unrelated int values.
        ObjectAnimator colorAnim = ObjectAnimator.ofInt(progressText, "textColor", Color.BLACK, Color.WHITE);
        colorAnim.setDuration(200);
        colorAnim.setEvaluator(new ArgbEvaluator());
        // Fires on the first progress at or above 50 percent, for example 2 of 4 documents, and
        // never again for this holder.
        if ((int) percentage >= 50 && !textChangedToWhite) {
            colorAnim.start();
            textChangedToWhite = true;
        }
    }

    @Override
    public void onUpdated() {
        // Only the cancel button is hidden; the bar and text keep their last values and isUpdating
        // stays true.
        cancelUpdatingButton.setVisibility(View.GONE);
    }
}
