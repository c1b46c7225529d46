/*
 * Turns a videos answer into Posts in the order of its array. A body that is not JSON, or that has
 * no list array, throws JSONException, and an empty array gives an empty list.
 */
package net.pelnelia.wwe2kunlock.activity;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PostFactory {

	/** Reads the videos of the API's answer, from its "list" array. */
	public ArrayList<Post> createPost(String result) throws JSONException {
		JSONArray list = new JSONObject(result).getJSONArray("list");
		ArrayList<Post> posts = new ArrayList<Post>();
		for (int i = 0; i < list.length(); i++) {
			JSONObject video = list.getJSONObject(i);
			// A missing id or thumbnail stays null, while a missing title becomes the empty string
			// and a missing duration becomes 0.
			posts.add(new Post(video.optString("id", null), video.optString("title"),
					video.optString("thumbnail_360_url", null), video.optInt("duration")));
		}
		return posts;
	}
}
