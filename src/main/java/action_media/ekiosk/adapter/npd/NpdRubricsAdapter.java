/*
 * Lists rubrics as rows, each followed by a divider, then one search-hint row, plus an update row
 * appended at the end while the catalog reports pending updates or a document update runs. The
 * constructor registers the adapter with the NpdCatalog singleton both as a model update listener
 * and as a document-update listener, and release undoes both registrations. Rows are Cells pairing
 * a ViewType with an optional object. The ViewType ordinal serves as RecyclerView's view type and
 * is mapped back to the enum when holders are created. Only rubric rows are bound with data; the
 * update row's holder reacts to catalog callbacks itself.
 */
package action_media.ekiosk.adapter.npd;

import action_media.ekiosk.R;
import action_media.ekiosk.adapter.DividerViewHolder;
import action_media.ekiosk.helper.NpdHelper;
import action_media.ekiosk.model.npd.NpdCatalog;
import action_media.ekiosk.model.npd.NpdDocument;
import action_media.ekiosk.model.npd.NpdNode;
import action_media.ekiosk.model.npd.NpdRubric;
import action_media.ekiosk.model.updatable.UpdatableModel;
import action_media.ekiosk.object.Const;

import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

public class NpdRubricsAdapter extends RecyclerView.Adapter implements UpdatableModel.OnUpdateListener<UpdatableModel>, NpdHelper.NpdUpdateListener {

	/**
	 * Filled by casting each given NpdNode, so every node passed in must be an NpdRubric or the
	 * constructor throws ClassCastException.
	 */
	private List<NpdRubric> rubricList = new ArrayList<>();
	private List<Cell> cells = new ArrayList<>();
	/**
	 * A single shared instance. Cell does not override equals, so contains and remove work by
	 * identity, and every add is guarded by contains, which keeps at most one update row.
	 */
	private Cell updateCell = new Cell(ViewType.UPDATE);
	private NpdRubricsAdapter.NpdRubricListener listener;
	/**
	 * The update holder registers itself with the catalog when created, so the latest one is kept
	 * here for release to unregister.
	 */
	private NpdUpdateViewHolder updateHolder;

	public NpdRubricsAdapter(List<NpdNode> rubrics, NpdRubricListener listener) {
		NpdCatalog.getInstance().addListener(this);
		NpdCatalog.getInstance().addDocumentUpdateListener(this);
		for (NpdNode node : rubrics) {
			this.rubricList.add((NpdRubric) node);
		}
		this.listener = listener;
		buildList();
	}

	private void buildList() {
		// For example, two rubrics give R1, divider, R2, divider, search hint, and a sixth update
		// cell when hasUpdates(true) is true.
		for (NpdRubric rubric : rubricList) {
		    // Rubrics:
            cells.add(new Cell(ViewType.RUBRIC, rubric));
            // Divider:
            cells.add(new Cell(ViewType.DIVIDER));
		}
        cells.add(new Cell(ViewType.SEARCH_HINT));
        if (NpdCatalog.getInstance().hasUpdates(true) && !cells.contains(updateCell)) {
			cells.add(updateCell);
		}
	}

	/**
	 * Takes this adapter and its update cell off the catalog singleton, once the screen's views are
	 * gone; the next view of the screen makes a new adapter.
	 */
	public void release() {
		NpdCatalog.getInstance().removeListener(this);
		NpdCatalog.getInstance().removeDocumentUpdateListener(this);
		NpdCatalog.getInstance().removeDocumentUpdateListener(updateHolder);
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// viewType is the ordinal returned by getItemViewType, so it indexes straight into
		// values().
		ViewType type = ViewType.values()[viewType];
		switch (type) {
		case RUBRIC:
			return (new NpdRubricViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_npd_doc, parent, false)));
		case SEARCH_HINT:
			return (new NpdSearchHintViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_npd_doc_search_hint, parent, false)));
		case UPDATE:
			// The assignment keeps the new holder for release while also returning it.
			return (updateHolder = new NpdUpdateViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_npd_update_cell, parent, false)));
		case DIVIDER:
			return DividerViewHolder.getViewHolder(parent.getContext(), parent);
		default: return null;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// Only rubric rows carry data. Dividers and the search hint are static, and the update
		// holder updates itself from catalog callbacks.
		ViewType type = cells.get(position).viewType;
		switch (type) {
		case RUBRIC:
			((NpdRubricViewHolder) holder).setRubric((NpdRubric) cells.get(position).object, listener);
			break;

		default:
			break;
		}
	}

	@Override
	public int getItemCount() {
		return cells.size();
	}

	@Override
	public int getItemViewType(int pos) {
        return cells.get(pos).viewType.ordinal();
	}

	@Override
	public void onUpdateSuccessful(UpdatableModel updateableModel) {
		// The update cell is always appended last, so its index is cells.size() - 1 right after
		// adding it.
		if (!((NpdCatalog) updateableModel).getItems().isEmpty() && !cells.contains(updateCell)) {
			cells.add(updateCell);
			notifyItemInserted(cells.size() - 1);
		}
	}

	@Override
	public void onUpdateStarted(UpdatableModel updatableModel) {

	}

	@Override
	public void onStart() {
		// A document update has begun, so the update row is added if it is missing and its holder
		// can show progress.
		if (!cells.contains(updateCell)) {
			cells.add(updateCell);
			notifyItemInserted(cells.size() - 1);
		}
	}

	@Override
	public void onProgress(NpdDocument doc) {
		// Covers progress arriving while the update row is absent, for example if it was removed
		// by onUpdated's delayed removal.
		if (!cells.contains(updateCell)) {
			cells.add(updateCell);
			notifyItemInserted(cells.size() - 1);
		}
	}

	@Override
	public void onUpdated() {
		// Update over, wait a bit and remove the updateCell
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				cells.remove(updateCell);
				notifyItemRemoved(cells.size());
			}
		}, 1000);
	}

	@Override
	public void onUpdateFailed(UpdatableModel updatableModel, Const.ToastMessage toastMessage) {

	}

	public interface NpdRubricListener {
		public void onClick(NpdRubric rubric);
	}

	/**
	 * The ordinal doubles as the RecyclerView view type id.
	 */
	private enum ViewType {
		RUBRIC, DIVIDER, SEARCH_HINT, UPDATE
	}

    /**
     * object holds the rubric for RUBRIC cells and stays null for the other types.
     */
    private class Cell {
        private ViewType viewType;
        private Object object;

        public Cell(ViewType viewType, Object object) {
            this.viewType = viewType;
            this.object = object;
        }
        public Cell(ViewType viewType) {
            this.viewType = viewType;
        }
    }

    private class NpdSearchHintViewHolder extends RecyclerView.ViewHolder {

		public NpdSearchHintViewHolder(View itemView) {
			super(itemView);
		}
	}

    private class NpdRubricViewHolder extends RecyclerView.ViewHolder {

		private TextView npdRubricTextView;
		private View itemView;

		public NpdRubricViewHolder(View itemView) {
			super(itemView);
			this.itemView = itemView;
			npdRubricTextView = (TextView) itemView.findViewById(R.id.npd_rubric_text);
		}

		/**
		 * The click listener is set on every bind so a recycled row reports its current rubric.
		 */
		public void setRubric(final NpdRubric rubric, final NpdRubricListener listener) {
			npdRubricTextView.setText(rubric.getTitle());
			itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					listener.onClick(rubric);
				}
			});
		}

	}


}
