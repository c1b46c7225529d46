/*
 * Shows a searchable list of videos fetched from the Dailymotion API and opens the chosen one in
 * VideoPlay. onCreateView wires the views, shows a progress dialog and, when connected, starts a
 * VideoTask with the default term. The search button restarts the task with the typed text. Each
 * task downloads and parses results off the main thread, then on the main thread swaps in a new
 * adapter and refreshes the arrayList field that item clicks read from.
 */
package net.pelnelia.wwe2kunlock;

import android.app.ListActivity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import net.pelnelia.wwe2kunlock.activity.HttpService;
import net.pelnelia.wwe2kunlock.activity.NetworkUtils;
import net.pelnelia.wwe2kunlock.activity.Post;
import net.pelnelia.wwe2kunlock.activity.PostFactory;
import net.pelnelia.wwe2kunlock.activity.VideoPlay;
import net.pelnelia.wwe2kunlock.adapters111.CustomAdapter;

public class VideoFragment extends Fragment {

	static final String TAG = "LinkedinList Activity";
	/**
	 * Static cached pool shared by every instance of this fragment, so several searches can run at
	 * once instead of queuing behind one another.
	 */
	private static ExecutorService FULL_TASK_EXECUTOR = Executors
			.newCachedThreadPool();
	ListView listView;
	int offset;
	ProgressDialog progressDialog;
	/**
	 * Mirrors the rows the adapter shows, in the same order, so a click position indexes straight
	 * into it.
	 */
	public ArrayList<Post> arrayList = new ArrayList<Post>();
	EditText editText;
	private Button seachBtn;
	private String seach = "video";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.videos_layout, null);
		listView = (ListView) v.findViewById(R.id.list);
		editText = (EditText)v.findViewById(R.id.seachEdit);
		seachBtn = (Button)v.findViewById(R.id.seachBtn);
		editText.clearFocus();
		progressDialog = ProgressDialog.show(this.getActivity(),
				"",
				getString(R.string.chargement) + "...", true);
		// The dialog can also be closed by touching outside it, which matters when no connection
		// means no task runs to dismiss it.
		progressDialog.setCanceledOnTouchOutside(true);
		NetworkUtils networkUtils = new NetworkUtils();
		if (networkUtils.isConnected(this.getActivity())) {
			new VideoTask(seach).executeOnExecutor(FULL_TASK_EXECUTOR);
		}
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> parent, final View view,
						int position, long id) {
					// The post's link holds the video id; rows with a null or blank id do nothing.
					String videoID = arrayList.get(position).getLink();
					if (videoID != null && !videoID.trim().equals("")) {
						Intent intent = new Intent(getActivity(), VideoPlay.class);
						Bundle bundle = new Bundle();
						bundle.putString("videoID", videoID);
						intent.putExtras(bundle);
						startActivity(intent);
					}
				}
			});

		seachBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onSeach(v);
			}
		});
		return v;
	}
	
	public void onSeach(View v) {
		progressDialog.show();
		seach = editText.getText().toString();
		// Only an exactly empty field falls back to "video"; a field of spaces is sent as typed.
		if (seach.equals("")) {
			new VideoTask("video").executeOnExecutor(FULL_TASK_EXECUTOR);
		} else {
			new VideoTask(seach).executeOnExecutor(FULL_TASK_EXECUTOR);
		}
	}

	@Override
	public void onPause() {
		super.onPause();

	}

	public class VideoTask extends AsyncTask<Object, Void, ArrayList<Post>> {
		public VideoTask(String param) {
			this.param = param;
		}

		String param;
		ListActivity activity;

		@Override
		protected ArrayList<Post> doInBackground(Object... params) {
			String result = null;
			// This local list shadows the fragment's field, so the background thread never touches
			// the list the UI reads.
			ArrayList<Post> arrayList = new ArrayList<Post>();
			try {
				// The query's search term is the fixed one followed by param.
				String baseSeartUrl = "https://api.dailymotion.com/videos?fields=duration,id%2Cthumbnail_360_url%2Ctitle%2C&languages=en&search=WWE+2K+guide+"
						+ URLEncoder.encode(param, "UTF-8") + "&sort=relevance&limit=30";
				result = HttpService.get(baseSeartUrl);
				PostFactory postFactory = new PostFactory();
				arrayList = postFactory.createPost(result);

			} catch (Exception e) {
				e.printStackTrace();
				// Any failure in fetching or parsing yields an empty list, which clears the
				// screen.
				arrayList = new ArrayList<Post>();
			}

			return arrayList;
		}

		@Override
		protected void onPostExecute(ArrayList<Post> result) {
			// Once the fragment is detached, getActivity returns null, so results are dropped and
			// nothing is touched.
			if (getActivity() == null) {
				return;
			}
			CustomAdapter customAdapter = new CustomAdapter(getActivity().getBaseContext(),
					getActivity(), result);
			listView.setAdapter(customAdapter);
			arrayList.clear();
			arrayList.addAll(result);
			progressDialog.dismiss();
		}

	}



}
