/*
 * Runs an image search for a keyword, pulls one picture address, its source page and a description
 * out of the raw response text, then downloads and decodes the picture off the UI thread and shows
 * it. startPreview wires the activity's views and starts a LoadimageTask; Next starts a fresh
 * task, and Save hands the keyword and start offset to the activity. State passes through the
 * activity's Intent extras (keyword, start offset, description, source page, picture address,
 * error message) and through the image view's tag, which carries the bitmap from the worker thread
 * to onPostExecute. A shared volatile cancel flag, cleared by each new task and raised by
 * cancel(), stops the copy and read loops and loadImg at their checks. HttpGetHelper followed by
 * read is a separate byte-by-byte download path.
 */
package com.m41m41.search;

import android.app.Activity;
import android.content.Intent;
import android.database.CursorJoiner.Result;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.config.Config;
import com.m41m41.tattoos6.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLDecoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.ByteArrayBuffer;
import org.apache.http.util.EntityUtils;

public class GoogleImageSearchParser {
	public final static String LOG_TAG = "ImageSearchParser";
	public final static String INTENT_STR_SEQUENCE = "SEQUENCE";
	public final static String INTENT_STR_KEYWORD = "keyword";
	public final static String INTENT_STR_GROUP_NAME = "group_name";
	public final static String INTENT_STR_GROUP_ID = "group_id";
	public final static String INTENT_STR_LIST_URL = "list_url";
	/**
	 * Keys of Intent extras: the task writes them and onPostExecute and the Save button read them;
	 * KEY_STARTNUMBER always holds a decimal string, because doInBackground parses it.
	 */
	public final static String KEY_STARTNUMBER = "Key_start_number";
	public final static String KEY_SEQUENCE = "Key_random";
	public final static String KEY_error_message = "Key_error_message";
	public final static String KEY_SOURCE_URL = "Key_source_url";
	public final static String KEY_DESCRIPTION = "Key_discription";
	public final static String KEY_SOURCE_PAGE = "Key_source_page";
	
    /**
     * Set by HttpGetHelper and used by read, so read must come after a successful HttpGetHelper
     * call, or bis and baf are still null.
     */
    URL uri;
    URLConnection uconnection;
    InputStream bis;
    ByteArrayBuffer baf;
    /**
     * Volatile because cancel() writes it on the UI thread while a task's worker thread reads it.
     */
    private volatile boolean cancel=false;
    
    /**
     * Only the most recently started task; Next overwrites it, so cancel() reaches that task
     * alone.
     */
    private AsyncTask<Activity, Integer, Result> downloadtask;
    
    /**
     * getInputStream is what actually connects, so a connect timeout or a non-success response
     * surfaces there as an IOException; buffersize only sets the buffer's starting capacity, since
     * ByteArrayBuffer grows as bytes are appended.
     */
    public void HttpGetHelper(String url, int buffersize) throws IOException {
    	uri = new URL(url);
		uconnection = uri.openConnection();
		uconnection.setRequestProperty("User-agent", "Mozilla/4.0");
		uconnection.setUseCaches(true);//set use cache
    	uconnection.setConnectTimeout(5000);//set timeout
		
    	Log.i(LOG_TAG, String.format("step_0.02 ok"));
		
		bis = uconnection.getInputStream();
		Log.i(LOG_TAG, String.format("step_0.03 ok"));
		baf = new ByteArrayBuffer(buffersize);
	}
    
	/**
	 * Builds a new client for each call, with a 15-second connect timeout and a desktop browser
	 * user agent; EntityUtils.toString decodes the body with the entity's charset, or ISO-8859-1
	 * when none is given.
	 */
	private String ApacheHttpGet(String url) throws IOException, ClientProtocolException{
		DefaultHttpClient httpclient = new DefaultHttpClient();
		// Set timeout for 15 seconds
		HttpConnectionParams.setConnectionTimeout(httpclient.getParams(), 15*1000);
		HttpProtocolParams.setUserAgent(httpclient.getParams(), "Mozilla/5.0 (Windows; U; Windows NT 5.1; zh-CN; rv:1.9.1.2)");
		
		HttpGet httpget = new HttpGet(url);
		
		String respstr;
		// Anything other than 200 gives the word "error", which the caller checks for without
		// regard to case; the client is shut down on both paths, and before an I/O error goes on.
		try {
			HttpResponse response = httpclient.execute(httpget);
			if (response.getStatusLine().getStatusCode() == 200) {
			    Log.i(LOG_TAG, String.format("step_url_get ok"));
			    respstr = EntityUtils.toString(response.getEntity());
				httpclient.getConnectionManager().shutdown();
			} else {
				// response.getStatusLine() != HttpStatus.OK
				httpclient.getConnectionManager().shutdown();
				respstr = "error";
			}
		} catch (IOException e) {
			httpclient.getConnectionManager().shutdown();
			throw e;
		}
		return respstr;
	}
	
	/**
	 * Reads one byte per call and checks the cancel flag before each append; on cancel it closes
	 * the stream and returns the emptied buffer. The same buffer object is cleared and refilled on
	 * every call, so a caller holding an earlier result sees it change.
	 */
	public ByteArrayBuffer read() throws IOException{
    	int current = 0;
        baf.clear();
        Log.i(LOG_TAG, String.format("step_0.1 ok"));
        while((current = bis.read()) != -1){ 
        	if (cancel) {
        		bis.close();
        		baf.clear();        		
        		return baf;
        	}
        	baf.append((byte)current);
        }
        Log.i(LOG_TAG, String.format("step_0.2 ok"));
        return baf;
    }
    
    public void cancel() {
    	cancel = true;
    	if (downloadtask != null)
    		downloadtask.cancel(true);
    }
    
	/**
	 * Must run on the UI thread, since it touches views and calls execute; the Intent must carry a
	 * URL-encoded keyword, which is decoded with the platform default charset for the title.
	 */
	public void startPreview(final Activity acti) {       
        
        RelativeLayout waiting = (RelativeLayout)acti.findViewById(R.id.RelativeLayout01);
        
        TextView tex = (TextView)acti.findViewById(R.id.TextView01);
        final String keyword_encode = acti.getIntent().getStringExtra(INTENT_STR_KEYWORD);
        final String keyword = URLDecoder.decode(keyword_encode);
        tex.setText(keyword + " ...");

        TextView description = (TextView)acti.findViewById(R.id.TextView02);
        // Scales the current size, so every call grows it by another 10%: 20 px becomes 22 px,
        // then 24.2 px.
        description.setTextSize(TypedValue.COMPLEX_UNIT_PX, description.getTextSize()*1.1f);
        
        waiting.setVisibility(View.VISIBLE);
        
        // Resets the offset, so the first task tries offsets 0, 1 and 2 in sequence mode.
        acti.getIntent().putExtra(KEY_STARTNUMBER,"0");
        downloadtask = new LoadimageTask().execute(acti);

        ImageView imgView = (ImageView) acti.findViewById(R.id.img_View);
        imgView.setOnClickListener( new OnClickListener() {  
        	@Override  
        	public void onClick(View v) {  
        		// no action on image click
        	}   
        
        });
        
        
        ImageButton NextButton = (ImageButton) acti.findViewById(R.id.ImageButtonNext);
        NextButton.setVisibility(View.INVISIBLE);
        NextButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				RelativeLayout rl = (RelativeLayout)acti.findViewById(R.id.RelativeLayout01);
				// The waiting layout stays visible until onPostExecute hides it, so presses during
				// a load are dropped.
				if (rl.isShown()) {
					// if RelativeLayout is still shown, avoid fast button press
					return;
				}
				rl.setVisibility(View.VISIBLE);
				
				ImageButton butnNext = (ImageButton) acti.findViewById(R.id.ImageButtonNext);
		        butnNext.setVisibility(View.INVISIBLE);
		        
		        downloadtask = new LoadimageTask().execute(acti);
		        
		        ((ImageBrowserActivity)acti).refreshAD(keyword);
			}
        });
        
        ImageButton SaveButton = (ImageButton) acti.findViewById(R.id.ImageButtonSave);
        SaveButton.setOnClickListener(new OnClickListener(){
			public void onClick(View v) {
				String keyword = acti.getIntent().getStringExtra(INTENT_STR_KEYWORD);
				keyword = URLDecoder.decode(keyword);
				// doInBackground has already advanced the offset after a load, so after a
				// first-try success at "0" this passes "1".
				String start_number = acti.getIntent().getStringExtra(KEY_STARTNUMBER);
				
				((ImageBrowserActivity)acti).savePicture(keyword,start_number);
			}
        });        
    }
	
	
	/**
	 * Result is the imported CursorJoiner.Result, and doInBackground always returns null; the
	 * outcome travels through the image view's tag and the Intent extras instead.
	 */
	public class LoadimageTask extends AsyncTask<Activity, Integer, Result>{
		ImageView img;
		/**
		 * Set in doInBackground; onPostExecute depends on them being set there.
		 */
		Activity act;
		private final static int IO_BUFFER_SIZE = 4 * 1024;
		
		public LoadimageTask() {
			super();
			// Clears the flag left by an earlier cancel before this task starts; cancel() raises it
			// again, and copy, read and loadImg stop at their next check.
			cancel = false;
		}

		/**
		 * On cancel it returns with part of the data written, and it leaves flushing to the
		 * caller.
		 */
		private final void copy(InputStream in, OutputStream out) throws IOException {
			byte[] b = new byte[IO_BUFFER_SIZE];
			int read;
			while ((read = in.read(b)) != -1) {
				if (cancel) {
					return;
				}
				out.write(b, 0, read);
			}
		}

		/**
		 * Buffers the whole body in memory before decoding; returns null on a malformed address,
		 * an I/O error or bytes that do not decode. After a cancel the partial bytes are still
		 * handed to decodeByteArray.
		 */
		private final Bitmap getRemotePic(String uri) {
			Bitmap bm = null;
			try {
				URL url = new URL(uri);
				URLConnection connection = url.openConnection();
				connection.setRequestProperty("User-agent", "Mozilla/4.0");
				connection.setUseCaches(true);//set use cache
			    connection.setConnectTimeout(2000);//set timeout
			    
				BufferedInputStream in = new BufferedInputStream(url
						.openStream(), IO_BUFFER_SIZE);
				final ByteArrayOutputStream dataStream = new ByteArrayOutputStream();
				final BufferedOutputStream out = new BufferedOutputStream(
						dataStream, IO_BUFFER_SIZE);
				if (in == null) {
					return null;
				}
				try {
					this.copy(in, out);
				} finally {
					in.close();
				}
				// BufferedOutputStream holds up to 4096 bytes; without this flush the last chunk
				// would be missing from dataStream.
				out.flush();
				final byte[] data = dataStream.toByteArray();
				bm = BitmapFactory.decodeByteArray(data, 0,
						data.length);
			} catch (MalformedURLException e) {
				Log.e(LOG_TAG,"getRemotePic Error!" + uri,e);
			} catch (IOException e) {
				Log.e(LOG_TAG,"getRemotePic Error!" + uri,e);
			}
			if (bm == null)
				Log.e(LOG_TAG,"getRemotePic Error!" + uri);
			else
				Log.d(LOG_TAG,"getRemotePic OK:" + uri);
			return bm;
		}
		
		/**
		 * Query is SEARCH_URL + keyword, still encoded as stored, + optional
		 * "&imgtype=photo&imgsz=m" + "&start=n". In sequence mode with offset "2" the URL ends
		 * "q=<keyword>&start=2"; in random mode a draw of 137 gives
		 * "...&imgtype=photo&imgsz=m&start=137". Returns true only when a bitmap is decoded.
		 */
		private boolean loadImg(String start_number) {
			String keyword = act.getIntent().getStringExtra(INTENT_STR_KEYWORD);
	    	String url = new StringBuilder(Config.SEARCH_URL).append(keyword).toString();
	    	String number = start_number;
			// Without a KEY_SEQUENCE extra the passed offset is ignored in favour of a random one,
			// yet doInBackground still advances the stored offset.
			if (act.getIntent().getStringExtra(KEY_SEQUENCE) == null) {
	    		number = String.valueOf((int)(Math.random() * Config.MAX_Search_range));
	    		url = new StringBuilder(url).append("&imgtype=")
	    									.append(Config.IMAGE_TYPE)
	    									.append("&imgsz=m")
	    									.toString();
			}
			Log.i(LOG_TAG,String.format("number=%s",number));
			
			url = new StringBuilder(url).append("&start=").append(number).toString();
			
	    	try {
	    		Log.i(LOG_TAG, String.format("step_0.01 ok"));
				String allString = ApacheHttpGet(url);
				if (allString.compareToIgnoreCase("error") == 0) {
					return false;
				}
				
				if (cancel)
					return false;
				
				// Regex for the literal text "],["; the pieces are only counted, and fewer than
				// four means fewer than three separators.
				String splitstr = "\\],\\[";
				String[] strarray = allString.split(splitstr);
				
				if (strarray.length < 4)
					return false;
				
				// This split runs on the whole response, not on its first group, so field 0 holds
				// the url= pieces and field 6 the description; the check for at least 25 fields
				// keeps index 6 inside the array.
				String[] pic_property_array = allString.split(",");
				if (pic_property_array.length < 25)
				{
					return false;
				}
				
				String[] pic_address_array = pic_property_array[0].split("url=");
				String pic_address;
				String pic_address_source_page;
				
				if (pic_address_array != null && pic_address_array.length >= 3 ) {
					int endindex = pic_address_array[1].indexOf("\\u0026imgref");
					int endindex2 = pic_address_array[2].indexOf("\\u0026usg=");
					
					if ( endindex != -1 && endindex2 != -1 ) {
						pic_address = pic_address_array[1].substring(0, endindex);
						// unescape "\/" to "/"
						pic_address = pic_address.replaceAll("\\\\/", "/");
						
						pic_address_source_page = pic_address_array[2].substring(0, endindex2);
						// unescape "\/" and "\u0026"
						pic_address_source_page = pic_address_source_page.replaceAll("\\\\/", "/");
						pic_address_source_page = pic_address_source_page.replaceAll("\\\\u0026", "&");
						
					} else {
						return false;
					}
				} else {
					return false;
				}
			
		    	String description;
		    	String seperator="\"";
		    	// Removes every double quote from field 6; the replacements below match the
		    	// escaped text as it appears in the response: the escaped <b> and </b> tags and
		    	// the \x26 entity forms.
		    	description = pic_property_array[6].replaceAll(seperator, "");
		    	
		    	description = description.replaceAll("\\\\u003Cb\\\\u003E", "");
		    	description = description.replaceAll("\\\\u003C\\\\/b\\\\u003E", "");
		       	description = description.replaceAll("\\\\x26gt;", "");
		       	description = description.replaceAll("\\\\x26middot;", ".");
		       	description = description.replaceAll("\\\\x26amp;", "&");
		       	description = description.replaceAll("\\\\x26#39;", "'");  // single quote '
		       	
		       	// Stored before the download, so a failed download still leaves this result's
		       	// description and source page in the extras; onPostExecute shows them only when a
		       	// bitmap arrived.
		       	act.getIntent().putExtra(KEY_DESCRIPTION,description);
		       	act.getIntent().putExtra(KEY_SOURCE_PAGE,pic_address_source_page);
		    	
		    	Log.i(LOG_TAG, String.format("step_1 ok"));
		    	
		    	Bitmap bmp = getRemotePic(pic_address);  //download and decode image
		    	
		    	if (bmp != null) {
		    		int width = bmp.getWidth();
		    		Log.i(LOG_TAG,String.format("width=%d,number=%s",width, number ));
		    		// The tag hands the bitmap to onPostExecute, which reads it on the UI thread.
		    		img.setTag(bmp);
		    		act.getIntent().putExtra(KEY_SOURCE_URL,pic_address);
		    		return true;
		    	}
		    	else {
		    		act.getIntent().putExtra(KEY_SOURCE_URL,"");
		    		return false;
		    	}
			} catch (IOException e) {
				// Only this path stores a message; other failures leave an earlier message or
				// null, which the toast shows as "error:null".
				act.getIntent().putExtra(KEY_error_message,e.getLocalizedMessage());
				act.getIntent().putExtra(KEY_SOURCE_URL,"");
				return false;
			}
		}
		
		@Override
		protected Result doInBackground(Activity... param) {
			// Makes up to three attempts, adding one to the offset modulo 1000 after each failure
			// that was not a cancel, then once more at the end. Start "0" with success first time
			// leaves "1"; three failures try 0, 1, 2 and leave "4". A cancel break leaves retry at
			// 0 or above, so the old bitmap is kept.
			act = param[0];
			img = (ImageView) param[0].findViewById(R.id.img_View);
			
						
			int retry = 3;
			String start_number = act.getIntent().getStringExtra(KEY_STARTNUMBER);

			while (retry-- > 0) {						
				System.gc();
				if (loadImg(start_number))
					break;
				if (cancel)
					break;
				Log.i(LOG_TAG, "retry");
				// Throws NumberFormatException if the extra is not a decimal integer; startPreview
				// stores "0" before the first task.
				int startnum = Integer.parseInt(start_number);
				start_number = String.valueOf((startnum+1)%1000);
				act.getIntent().putExtra(KEY_STARTNUMBER,start_number);
			}
			// Every attempt failed: drop the bitmap of an earlier load, so that onPostExecute shows
			// the error instead of the old picture.
			if (retry < 0)
				img.setTag(null);

			int startnum = Integer.parseInt(start_number);
			start_number = String.valueOf((startnum+1)%1000);
			act.getIntent().putExtra(KEY_STARTNUMBER,start_number);

			return null;
		}
	    
		@Override
		protected void onPostExecute(Result result) {
			
			RelativeLayout waiting = (RelativeLayout)act.findViewById(R.id.RelativeLayout01);
			// Hiding this layout also frees Next, whose handler ignores presses while it is shown;
			// Next becomes visible again whether the load succeeded or failed.
			waiting.setVisibility(View.INVISIBLE);
			
			Bitmap bp = (Bitmap) img.getTag();
			if (bp == null) {
				String error_msg = act.getIntent().getStringExtra(KEY_error_message);
				Toast.makeText(act, 
                        "retry later\n"+"error:"+error_msg,
                        Toast.LENGTH_LONG).show();
			} else {
				final TextView description = (TextView)act.findViewById(R.id.TextView02);
				if (description != null) {
					final String discription = act.getIntent().getStringExtra(KEY_DESCRIPTION);
					if (discription != null) {
						description.setText(discription);
						
						final String sourcepage = act.getIntent().getStringExtra(KEY_SOURCE_PAGE);
						
						if (sourcepage != null && sourcepage.length() != 0) {
							description.setOnClickListener( new OnClickListener() {  
					        	@Override  
					        	public void onClick(View v) {
					        		
					        		// Opens the result's source page with the description passed
					        		// as the keyword extra.
					        		Intent i = new Intent(act,BrowserActivity.class);
					        		i.putExtra(INTENT_STR_KEYWORD, discription);
					        		i.setData(Uri.parse(sourcepage));
					        		act.startActivity(i);	
					        	}   
							});
						}
					} else {
						// With no description, the old click target and text are cleared so they
						// do not stay on the new picture.
						description.setOnClickListener(null);
						description.setText("");
					}
				}
				
				img.setImageBitmap(bp);
				System.gc();
				
			}
			
			ImageButton NextButton = (ImageButton) act.findViewById(R.id.ImageButtonNext);
	        NextButton.setVisibility(View.VISIBLE);
			
			super.onPostExecute(result);
		}
		
		/**
		 * AsyncTask calls onCancelled instead of onPostExecute, so after a cancel the waiting
		 * layout stays up and Next stays hidden.
		 */
		@Override
		protected void onCancelled() {
			// Keeps the shared flag raised, as cancel() has already done.
			cancel = true;
		}
	    
	}
}
