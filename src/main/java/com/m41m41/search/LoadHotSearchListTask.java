/*
 * Turns the flat Config.metaData table into three parallel arrays and uses them to fill the
 * hot-search list on the activity class. The constructor splits the table, doInBackground hands
 * the display strings to the activity and marks success in its Intent, and onPostExecute removes
 * the waiting dialog and fills the ListView. A click on a row uses the same position to pick that
 * row's option and link, so the three arrays must stay in step. read and decodeURL fetch a URL
 * into a byte buffer and turn it into a UTF-8 string.
 */
package com.m41m41.search;

import android.app.Activity;
import android.content.Intent;
import android.database.CursorJoiner;
import android.net.Uri;
import android.os.AsyncTask;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import com.config.Config;
import com.m41m41.tattoos6.R;

import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EncodingUtils;

public class LoadHotSearchListTask extends AsyncTask<Activity, Integer, CursorJoiner.Result> {
	public final String[] hotStrings = new String[Config.metaData.length / 3];
	public final String[] stringToLink = new String[Config.metaData.length / 3];
	public final String[] searchOption = new String[Config.metaData.length / 3];
	private final activity activity;

	public LoadHotSearchListTask(activity activity) {
		this.activity = activity;

		// metaData is laid out as triples: search option, display string, link/keyword
		for (int i = 0; i < Config.metaData.length; i += 3) {
			this.searchOption[i / 3] = Config.metaData[i];
			this.hotStrings[i / 3] = Config.metaData[i + 1];
			this.stringToLink[i / 3] = Config.metaData[i + 2];
		}
	}

	public String[] getHotStrings() {
		return hotStrings;
	}

	@Override
	protected CursorJoiner.Result doInBackground(Activity... params) {
		// No network work happens here; the built-in table is published and the status extra set
		// to success, which onPostExecute checks.
		activity.list_hot_search = this.getHotStrings();
		activity.getIntent().putExtra(activity.KEY_NET_STATUS, activity.STR_SUCESS);
		return null;
	}

	@Override
	protected void onPostExecute(CursorJoiner.Result result) {

		// removeDialog dismisses the dialog and also drops the cached one, so a later showDialog
		// builds it anew.
		activity.removeDialog(activity.DIALOG_WAIT_LIST_READY);
		String sucess = activity.getIntent().getStringExtra(activity.KEY_NET_STATUS);
		// The status extra is compared with STR_FAIL; any other value, such as STR_SUCESS, goes on
		// to fill the list.
		if (sucess.compareTo(activity.STR_FAIL) == 0) {
			Toast.makeText(this.activity, refresh_err, Toast.LENGTH_LONG).show();
		} else if (activity.list_hot_search != null && activity.list_hot_search.length != 0) {
			ListView list1 = (ListView) activity.findViewById(R.id.ListView01);
			list1.setAdapter(new ArrayAdapter(activity, android.R.layout.simple_list_item_1, activity.list_hot_search));
			list1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// "url" opens the link in BrowserActivity; "ran" and "seq" search for the link
					// text, differing only in the sequence flag. Any other option does nothing.
					if (searchOption[position].compareTo(Config.URL) == 0) {
						Intent i = new Intent(activity, BrowserActivity.class);
						i.putExtra(GoogleImageSearchParser.INTENT_STR_KEYWORD, hotStrings[position]);
						i.setData(Uri.parse(stringToLink[position]));
						activity.startActivity(i);
					} else if (searchOption[position].compareTo(Config.RAN) == 0) {
						activity.startSearch(stringToLink[position], false);
					} else if (searchOption[position].compareTo(Config.SEQ) == 0) {
						activity.startSearch(stringToLink[position], true);
					}
				}
			});
		}

		super.onPostExecute(result);
	}
	public static final String app_url = "https://play.google.com/store/apps/details?id=";

	private ByteArrayBuffer baf;
	InputStream bis;
	URLConnection uconnection;
	URL uri;

	private String last_adress = "";

	public ByteArrayBuffer read(String adress, int bufferSize) throws IOException {
		// A repeat of the last address, exactly as written, returns the buffer already read and
		// opens no connection.
		if (!adress.equals(last_adress)) {
			uri = new URL(adress);
			uconnection = uri.openConnection();
			uconnection.setUseCaches(true);
			bis = uconnection.getInputStream();
			// bufferSize is only the starting capacity; the buffer grows as bytes are appended one
			// at a time until read returns -1 at end of stream.
			baf = new ByteArrayBuffer(bufferSize);

			baf.clear();
			try {
				while (true) {

					int current = bis.read();

					if (current == -1) {
						break;
					}
					baf.append((byte) current);
				}
			} finally {
				bis.close();
			}
			last_adress = adress;
		}

		return baf;

	}

	public String decodeURL(ByteArrayBuffer baf) {
		// The bytes are taken as UTF-8, whatever charset the server sent.
		return EncodingUtils.getString(baf.toByteArray(), "UTF-8");
	}

	private static final String refresh_err = "Refresh error,please retry";

}
