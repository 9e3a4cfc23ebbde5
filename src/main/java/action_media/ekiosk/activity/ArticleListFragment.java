/*
 * Loads one magazine's article list as JSON on a background task and shows the titles in a
 * ListView. newInstance stores the ids and name in the fragment arguments, and onCreateView
 * inflates the layout and calls renderContent. renderContent reads those arguments, sets the
 * title, builds the request URL and starts getAsyncContent. The task parses the JSON into the
 * articles field off the main thread, then fills the list field and the adapter in onPostExecute.
 * A row tap opens ArticlesPagerFragment for that row's Id.
 */
package action_media.ekiosk.activity;

import action_media.ekiosk.R;
import action_media.ekiosk.adapter.SimpleListAdapter;
import action_media.ekiosk.model.common.SimpleRowModel;
import action_media.ekiosk.util.common.NetUtils;
import action_media.ekiosk.util.logging.Log;
import action_media.ekiosk.view.ArticleInfoView;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class ArticleListFragment extends BaseFragment {
	
	public static final String ARGUMENT_PRESS_ID = "press-id";
	public static final String ARGUMENT_MAGAZINE_ID = "magazine-id";
	public static final String ARGUMENT_MAGAZINE_NAME = "magazine-name";
	private static final String TAG = "Http Connection";
	private int pressId;
	private int magazineId;
	private String magazineName;
	
	private Activity activity;
	private List<ArticleInfoView> articles;
	public ListView listView = null;
	List<SimpleRowModel> list = null;
	
    /**
     * The values are read back in renderContent under the same key constants, so the keys must
     * stay in step.
     */
    public static ArticleListFragment newInstance(int pressId, int magazineId, String magazineName) {
    	Bundle arguments = new Bundle();
		arguments.putInt(ARGUMENT_PRESS_ID, pressId);
		arguments.putInt(ARGUMENT_MAGAZINE_ID, magazineId);
		arguments.putString(ARGUMENT_MAGAZINE_NAME, magazineName);
		
        ArticleListFragment f = new ArticleListFragment();
        f.setArguments(arguments);
        return f;
    }
    
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.activity_article_list, container, false);
		
		listView = (ListView) v.findViewById(R.id.articleListView);
		activity = getActivity();
		
		// Runs after listView and activity are set, because the task's onPostExecute uses both.
		renderContent();
		
		return v;
	}
	
	protected void renderContent() {
		Bundle arguments = getArguments();
		if (arguments != null) {
			pressId = arguments.getInt(ARGUMENT_PRESS_ID);
			magazineId = arguments.getInt(ARGUMENT_MAGAZINE_ID);
			// If no name was stored, the title falls back to this default; with no arguments at
			// all, the ids stay 0.
			magazineName = arguments.getString(ARGUMENT_MAGAZINE_NAME, "Статьи");
		}
		
		setTitle(magazineName);

		// For example, pressId 3 and magazineId 7 give
		// ".../press_id=3/magazine_id=7/sortasc=SortIndex".
		String sURL = String.format("https://content.kiosk.example/?mobile/json/articlesinfo/press_id=%1$d/magazine_id=%2$d/sortasc=SortIndex",
				pressId, magazineId);
		new getAsyncContent().execute(sURL);
	}
	
	////////////////////////////getAsyncContent////////////////////////////
	public class getAsyncContent extends AsyncTask<String, Void, Integer> {
		
		@Override
		protected Integer doInBackground(String... params) {
			String json = NetUtils.getJsonRowFromUrl(params[0]);
			
			try {
				articles = ArticleInfoView.fromRawJSON(json);
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			// 1 tells onPostExecute that a parsed list is available; otherwise 0.
			return (articles != null) ? 1 : 0;
		}

		@Override
		protected void onPostExecute(Integer result) {
			if (result == 1) {
				list = new ArrayList<SimpleRowModel>();
				for (ArticleInfoView article : articles) {
					SimpleRowModel articleRow = new SimpleRowModel();
					articleRow.Id = article.Id;
					// Titles may hold HTML markup, so fromHtml turns them into plain text for the
					// row.
					articleRow.Name = Html.fromHtml(article.Title).toString();
					list.add(articleRow);
				}
				
				SimpleListAdapter dataAdapter = new  SimpleListAdapter(activity, list, null);
				listView.setAdapter(dataAdapter);
				listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view,	int position, long id) {
						// The click position indexes list, whose rows follow the order of
						// articles.
						setCurrentFragment(ArticlesPagerFragment.newInstance(pressId, list.get(position).Id, magazineName));
					}
				});
			} else {
				// On failure no adapter is set, so the list stays empty.
				Log.e(TAG, "Failed to fetch data!");
			}
		}
	}
}
