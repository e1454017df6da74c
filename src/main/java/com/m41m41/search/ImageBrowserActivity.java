/*
 * Shows one image-search preview full screen, with a banner ad, a progress dialog and a menu to
 * share, save or open the image's source page. onCreate builds the static parser and calls
 * startPreview, and the dialog's cancel listener and the back key both reach that same static
 * instance to cancel it. The menu actions read the image's details from extras on the launching
 * Intent, and saving takes the Bitmap stored as the ImageView's tag. refreshAD lets only every
 * third call load a new ad.
 */
package com.m41m41.search;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.config.Config;
import com.google.ads.AdRequest;
import com.google.ads.AdSize;
import com.google.ads.AdView;
import com.m41m41.tattoos6.R;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLDecoder;

public class ImageBrowserActivity extends Activity {

	public static final int DIALOG_WAIT_DOWNLOAD = 5;
	/**
	 * Static so the anonymous cancel listener and onKeyDown can reach the parser that onCreate
	 * created; each new instance of this activity replaces it.
	 */
	public static GoogleImageSearchParser parser;
	/**
	 * Static, so the count of refreshAD calls is shared by every instance of this activity.
	 */
	static int RefreshControl=0;
	private AdView adView;
	
	private void addAdview(){
		adView = new AdView(this,AdSize.BANNER,"YOUR_AD_UNIT_ID");

		  //Initiate a generic request to load it with an ad
		  AdRequest adRequest = new AdRequest();
		  // The layout must contain previewADLayer, or the cast result is null and addView fails.
		  RelativeLayout l=(RelativeLayout)findViewById(R.id.previewADLayer);
		  adView.loadAd(adRequest);
		  
		  l.addView(adView);
		
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	     // Full-screen flags and the no-title feature are set before setContentView, because
	     // requestWindowFeature must run before any content is added.
	     getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
	       WindowManager.LayoutParams.FLAG_FULLSCREEN);
	     requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.img_preview);
		addAdview();
		parser=new GoogleImageSearchParser();
		parser.startPreview(this);
	}

//显示下载的提示框
	@Override
	protected Dialog onCreateDialog(int id) {
	    Dialog dialog;
	    switch(id) {
	    case DIALOG_WAIT_DOWNLOAD:
	        ProgressDialog progressDialog = new ProgressDialog(this);
	        String keyword=getIntent().getStringExtra(GoogleImageSearchParser.INTENT_STR_KEYWORD);
	        // The keyword arrives URL-encoded; for example "rose+tattoo" is decoded and shown as
	        // "rose tattoo ...". The "keyword" extra must be present, since decode reads its
	        // length.
	        keyword=URLDecoder.decode(keyword)+" ...";
	        progressDialog.setMessage(keyword);
	        progressDialog.setIndeterminate(true);
	        progressDialog.setCancelable(true);
	        progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener(){
				public void onCancel(DialogInterface dialog) {
					// Cancelling the dialog also cancels the parser's work, not only the spinner.
					ImageBrowserActivity.parser.cancel();
				}
	        	});
	        dialog = progressDialog;
	        break;
	    default:
	        dialog = null;
	    }
	    return dialog;
	}
	
	//按返回键时，使返回键可以去掉进度条
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
	if (keyCode == KeyEvent.KEYCODE_BACK) {
		RelativeLayout progress=(RelativeLayout) findViewById(R.id.RelativeLayout01);
		// Only a visible progress layer triggers the cancel; in either case the key still goes to
		// super, so the default back handling goes on.
		if(progress.isShown()){
			parser.cancel();
			progress.setVisibility(View.INVISIBLE);
		}
	}
		
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		String sourceUrl=this.getIntent().getStringExtra(GoogleImageSearchParser.KEY_SOURCE_URL);
		String keyword=this.getIntent().getStringExtra(GoogleImageSearchParser.INTENT_STR_KEYWORD);
		keyword=URLDecoder.decode(keyword);
		String start_number=this.getIntent().getStringExtra(GoogleImageSearchParser.KEY_STARTNUMBER);
		String sourcePage=this.getIntent().getStringExtra(GoogleImageSearchParser.KEY_SOURCE_PAGE);
		// Without a source URL or source page there is no picture to act on, so a toast asks the
		// user to go on and no menu action runs.
		if((sourceUrl==null) || (sourcePage==null)){
			Toast.makeText(this,"No picture!\nclick next",Toast.LENGTH_LONG).show();
			return false;
		}
		switch (item.getItemId()) {
		case R.id.share_link:
            Intent it=new Intent(Intent.ACTION_SEND);
            
            // For the keyword "rose tattoo" the share text starts "picture of rose tattoo", then
            // the image URL and the source page on their own lines.
            String subject="picture of "+ keyword;
            it.putExtra(Intent.EXTRA_SUBJECT, subject);
            it.putExtra(Intent.EXTRA_TEXT,subject+"\nURL:\n"+sourceUrl+"\n"+
            		"source page:\n"+sourcePage);
            it.setType("text/plain");
        startActivity(Intent.createChooser(it, "Choose share format"));
			break;
		case R.id.save:
			savePicture(keyword,start_number);
			break;
		case R.id.openbrowser:
			Intent i=new Intent(ImageBrowserActivity.this,BrowserActivity.class);
			i.putExtra(GoogleImageSearchParser.INTENT_STR_KEYWORD,keyword);
		    // The browser gets the source page as the Intent data and the decoded keyword as an
		    // extra.
		    i.setData(Uri.parse(sourcePage));
		    startActivity(i);
			break;

		}
		return false;
	}
	public void savePicture(String keyword,String start_number) {
		ImageView imgView=(ImageView) findViewById(R.id.img_View);
		if(imgView!=null){
			// The Bitmap is read from the view's tag rather than from its drawable; with no tag
			// the method returns and shows nothing.
			Bitmap bp=(Bitmap)imgView.getTag();
			if(bp==null) return;
			
			File dirFile=new File(Environment.getExternalStorageDirectory() +"/"+ Config.save_path);
			boolean bFile = dirFile.exists();
			if(!bFile){
				// A failed mkdir only shows a toast; the write below is still tried and then fails
				// into the "can not save" toast.
				if(!dirFile.mkdir()){
					Toast.makeText(this, "can not create dir:\n"+dirFile.getAbsolutePath(), Toast.LENGTH_SHORT).show();
				}
			}
			String strTime=String.valueOf(System.currentTimeMillis());
			// The name joins the decoded keyword, the start number and the current time, for
			// example "rose tattoo_3_1700.jpg", so repeated saves of one image don't overwrite
			// each other; a slash in the keyword becomes "_", so the file stays in the folder.
			File f=new File(Environment.getExternalStorageDirectory() +"/"+ Config.save_path +"/" + keyword.replace('/', '_') +"_"+ start_number +"_"+ strTime +".jpg");
			try {
				FileOutputStream fileOS=new FileOutputStream(f);
				// Quality 100 gives the least JPEG compression; both exception types fall through
				// to the failure toast below.
				bp.compress(Bitmap.CompressFormat.JPEG, 100, fileOS);
				fileOS.close();
				Toast.makeText(this, "save ok\n"+f.getAbsolutePath(), Toast.LENGTH_LONG).show();
				return;
			} catch (FileNotFoundException e) {
			} catch (IOException e) {
			}
			Toast.makeText(this, "can not save to:\n"+f.getAbsolutePath(), Toast.LENGTH_LONG).show();
			
		}
	}
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
    	getMenuInflater().inflate(R.menu.picture_save_menu, menu);
		return true;
	}
	
	public void refreshAD(String keyword){
		// Calls 1 and 2 only count; call 3 loads a fresh ad and resets the counter to 0, so one ad
		// request is made per three calls.
		RefreshControl ++;
		if(RefreshControl>2){
		  AdRequest adRequest = new AdRequest();
		  // A null or empty keyword still loads an ad, just without targeting.
		  if((keyword!=null) && (keyword.length()>0)){
			  adRequest.addKeyword(keyword);
		  }
		  adView.loadAd(adRequest);
		  RefreshControl=0;
		}
	}
}
