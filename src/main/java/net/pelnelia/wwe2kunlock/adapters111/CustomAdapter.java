/*
 * Fills the video list with one row per Post, reusing rows that the list recycles, and shows each
 * post's title and its duration as minutes:seconds. Each thumbnail is downloaded on a new
 * background thread, and the decoded bitmap is handed back through the activity's UI thread. The
 * URL stored as the image view's tag ties each download to the post that the row currently shows,
 * so a late bitmap for a reused row is dropped.
 */
package net.pelnelia.wwe2kunlock.adapters111;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import net.pelnelia.wwe2kunlock.R;
import net.pelnelia.wwe2kunlock.activity.Post;

/** One video_post row a video: title, duration and the thumbnail fetched off the UI thread. */
public class CustomAdapter extends BaseAdapter {

	private final Context context;
	private final Activity activity;
	private final ArrayList<Post> posts;

	public CustomAdapter(Context context, Activity activity, ArrayList<Post> posts) {
		this.context = context;
		this.activity = activity;
		this.posts = posts;
	}

	@Override
	public int getCount() {
		return posts.size();
	}

	@Override
	public Object getItem(int position) {
		return posts.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View row = convertView;
		// Inflates only when no recycled row is offered; attachToRoot is false because the
		// ListView adds the row itself.
		if (row == null) {
			row = LayoutInflater.from(context).inflate(R.layout.video_post, parent, false);
		}
		Post post = posts.get(position);
		((TextView) row.findViewById(R.id.username)).setText(post.getTitle());
		int seconds = post.getDuration();
		((TextView) row.findViewById(R.id.message)).setText(String.format("%d:%02d",
				seconds / 60, seconds % 60));
		final ImageView avatar = (ImageView) row.findViewById(R.id.avatar);
		final String url = post.getThumbnail();
		// Clears the previous post's picture, so a recycled row shows nothing until its own
		// thumbnail arrives.
		avatar.setImageDrawable(null);
		// A recycled row keeps only the thumbnail of the post that it shows last.
		avatar.setTag(url);
		if (url != null) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						InputStream in = new URL(url).openStream();
						final Bitmap bitmap = BitmapFactory.decodeStream(in);
						in.close();
						activity.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								if (url.equals(avatar.getTag())) {
									avatar.setImageBitmap(bitmap);
								}
							}
						});
					} catch (Exception e) {
						// A failed download or decode is only printed, and the row keeps its empty
						// image.
						e.printStackTrace();
					}
				}
			}).start();
		}
		return row;
	}
}
