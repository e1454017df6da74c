/*
 * Main screen: shows a tiled background, a banner ad and a list of hot searches, and starts image
 * searches in ImageBrowserActivity. onCreate shows eight "..." rows and a waiting dialog, then
 * runs LoadHotSearchListTask, which writes list_hot_search and the status extra on this class and
 * later replaces the rows. startSearch is the single entry point for searches, used both by that
 * task's row clicks and by the custom-search dialog. The options menu also shares a store link to
 * this app and opens About and change-log dialogs.
 */
package com.m41m41.search;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.CursorJoiner;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.config.Config;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.m41m41.tattoos6.R;

import java.net.URLEncoder;
import java.util.ArrayList;

public class activity extends Activity {
	/**
	 * The same id is passed to showDialog here and to removeDialog in LoadHotSearchListTask; it
	 * has to differ from DIALOG_ABOUT_APP and DIALOG_CHANGE_LOG.
	 */
	public final int DIALOG_WAIT_LIST_READY = 5;
	/**
	 * The Intent extra key under which LoadHotSearchListTask records STR_FAIL or STR_SUCESS.
	 */
	public final String KEY_NET_STATUS="KEY_NET_status";

	public final String STR_FAIL = "fail";
	public final String STR_SUCESS = "sucess";
	
	
	public String[] list_hot_search;
	private AdView adView;

	public String STR_SHARE_SUBJECT="";
	public String STR_SHARE_INTRODUCION="";
	private void addAdview(){
		adView = new AdView(this,AdSize.BANNER,"YOUR_AD_UNIT_ID");

		  //Initiate a generic request to load it with an ad
		  AdRequest adRequest = new AdRequest();
		  RelativeLayout l=(RelativeLayout)findViewById(R.id.adLayer);
		  adView.loadAd(adRequest);
		  l.addView(adView);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		STR_SHARE_SUBJECT="Share--"+getString(R.string.app_name);
		// With an app name "X" the subject becomes "Share--X" and the text "android app:X" plus a
		// line with the store URL followed by this package name.
		STR_SHARE_INTRODUCION="android app:"+getString(R.string.app_name)+"\n"+
		LoadHotSearchListTask.app_url+getPackageName();
		
		setTitle(getString(R.string.app_name) );
		setContentView(R.layout.hot_picture_keyword);
		addAdview();

		 ListView listView=( ListView) findViewById(R.id.ListView01);
		 Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.bg);
		 // 根据Bitmap对象创建  
		 BitmapDrawable bd= new BitmapDrawable(bitmap);  
		    // 设置平铺  
		    bd.setTileModeXY(Shader.TileMode.REPEAT,Shader.TileMode.REPEAT);  
		    //设置抗抖动  
		    bd.setDither(true);  
		 listView.setBackgroundDrawable(bd); 

		ListView list1 = (ListView) findViewById(R.id.ListView01);
		// Eight "..." rows fill the list until the task's onPostExecute sets the real adapter.
		String[] stmp = new String[8];
		for (int i = 0; i < stmp.length; i++) {
			stmp[i] = "...";
		}
		list1.setAdapter(new ArrayAdapter(this, android.R.layout.simple_list_item_1, stmp));

		// The dialog is shown before the task starts, so onPostExecute always has a dialog to
		// remove.
		showDialog(DIALOG_WAIT_LIST_READY);
		// Kept in a static field so the dialog's cancel listener can cancel the running task.
		taskHandle=new LoadHotSearchListTask(this).execute(this);
		super.onCreate(savedInstanceState);
	}
	public @Override boolean onCreateOptionsMenu(Menu m) {
    	getMenuInflater().inflate(R.menu.main_menu, m);
		return true;
	}

	public @Override boolean onOptionsItemSelected(MenuItem item) {

		switch (item.getItemId()) {
		case R.id.search:
			LayoutInflater m=LayoutInflater.from(this);
			final View textEntryView = m.inflate(R.layout.search_dialog, null);
	
			new AlertDialog.Builder(this)
			.setTitle(R.string.custom_search)
			.setView(textEntryView)
			
			.setPositiveButton(R.string.custom_search_start,
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					TextView v=(TextView)textEntryView.findViewById(R.id.keyword_edit);
					// Searches typed by hand are always sequential.
					startSearch(v.getText().toString(), true);
				}
			})
			.create().show();
			  
			break;
		case R.id.share:
			
            Intent it=new Intent(Intent.ACTION_SEND);
            it.putExtra(Intent.EXTRA_TEXT, STR_SHARE_INTRODUCION);
            it.putExtra(Intent.EXTRA_SUBJECT, STR_SHARE_SUBJECT);
            it.setType("text/plain");
        startActivity(Intent.createChooser(it, "Choose share format"));
			break;
		case R.id.about:
			showDialog(DIALOG_ABOUT_APP);
			break;
		}
		return false;
	}

     public void startSearch(String Keyword,boolean sequence)
      {
		
		Intent intent = new Intent(this, ImageBrowserActivity.class);
		// The keyword is URL-encoded, for example "rose tattoo" becomes "rose+tattoo";
		// ImageBrowserActivity decodes it again for display.
		intent.putExtra(GoogleImageSearchParser.INTENT_STR_KEYWORD,URLEncoder.encode(Keyword));
		// Key_random is set only for sequential searches; for random ones the extra is left out.
		if(sequence)intent.putExtra(GoogleImageSearchParser.KEY_SEQUENCE,GoogleImageSearchParser.INTENT_STR_SEQUENCE);
		startActivity(intent);
      }

	public ArrayList<String> list_hot_search_keyword;
	public static AsyncTask<Activity, Integer, CursorJoiner.Result> taskHandle;

	public final static int DIALOG_ABOUT_APP = 2;
	public final static int DIALOG_CHANGE_LOG = 4;

	protected Dialog onCreateDialog(int id) {
		Dialog dialog = null;
		AlertDialog.Builder builder;
		ProgressDialog progressDialog;
		switch (id) {
		case DIALOG_WAIT_LIST_READY:
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage("start...");
			progressDialog.setIndeterminate(true);
			progressDialog.setCancelable(true);
			progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface arg0) {
					// Once cancelled, AsyncTask skips onPostExecute, so the list keeps its "..."
					// rows.
					taskHandle.cancel(true);
				}
				
			});
			dialog = progressDialog;
			break;
		case DIALOG_ABOUT_APP:
			builder = new AlertDialog.Builder(this);
			builder.setIcon(R.drawable.icon);
			builder.setTitle(R.string.about);
			builder.setMessage(R.string.app_intro);
			builder.setPositiveButton(R.string.about_changelog, new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					// The About dialog's positive button opens the change-log dialog, built in the
					// case below.
					showDialog(DIALOG_CHANGE_LOG);
				}
			});
			builder.setNegativeButton(R.string.about_close,
					new DialogInterface.OnClickListener() {
						// An empty handler: the button just closes the dialog.
						public void onClick(DialogInterface dialog, int which) {

						}
					});

			dialog = builder.create();
			break;

		case DIALOG_CHANGE_LOG:
			builder = new AlertDialog.Builder(this);
			builder.setTitle(R.string.about_changelog);
			builder.setMessage(Config.changelog);

			dialog = builder.create();
			break;

		}
		// Ids with no case return null.
		return dialog;
	}


}
