/*
 * Shows a splash screen that starts three background queries, saves the WebView user agent and
 * opens LoginScreen after one second. The menu query stores the menu JSON. The top-menu query
 * stores two title/url pairs and then sends messages 55 and 57. The album query registers folder
 * paths with CacheService. The queries are not awaited, so their results may arrive after this
 * screen has closed.
 */
package com.m7788.screen;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.webkit.WebSettings;
import android.webkit.WebView;

import com.imagemanager.util.CacheService;
import com.m7788.util.AppUtil;
import com.m7788.util.Constant;
import com.m7788.util.HttpService;
import com.tencent.stat.StatService;

import java.io.File;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class StartScreen extends Activity {
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.start_screen);		
		StatService.trackCustomEvent(StartScreen.this, "onCreate", "");
		
		MenuQueryAsyncTask menuTask = new MenuQueryAsyncTask();
		menuTask.execute();	
		
		TopMenuQueryAsyncTask topMenuTask = new TopMenuQueryAsyncTask();
		topMenuTask.execute();
		
		AlbumFolderQueryAsyncTask albumFolderTask = new AlbumFolderQueryAsyncTask();
		albumFolderTask.execute();
		
		// Only the user agent string of the layout's WebView is used; it is stored under the UA
		// record.
		WebView mWebView = (WebView) findViewById(R.id.ss_webview);
		WebSettings webSettings = mWebView.getSettings();
		String ua = webSettings.getUserAgentString();
		AppUtil.saveRecord(StartScreen.this, Constant.UA, ua);
		// LoginScreen opens after a fixed 1000 ms delay whether or not the three queries have
		// finished, and finish removes the splash from the back stack.
		new Handler().postDelayed(new Runnable() {
			public void run() {
				Intent intent = new Intent(StartScreen.this,LoginScreen.class);
				startActivity(intent);
				finish();
			}
		}, 1000);
	}
	@Override
	protected void onPause() {
		// Paired with StatService.onResume below, so StatService receives each pause and resume of
		// this screen.
		super.onPause();
		StatService.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	private class MenuQueryAsyncTask extends
			AsyncTask<Object, Object, Object> {

		@Override
		protected void onPostExecute(Object result) {				
			// Null or empty replies are ignored, so any menu saved earlier stays in place.
			if(result != null && result.toString().length()>0){
				 String json = result.toString();
				 json = AppUtil.UnicodeToGB2312(json);					
				 AppUtil.saveRecord(StartScreen.this, Constant.INDEX_MENU, json);
			 }
			super.onPostExecute(result);
		}

		@Override
		protected Object doInBackground(Object... params) {
			// getInstance is called with this context before the static query, and its return
			// value is not used.
			HttpService.getInstance(StartScreen.this);
			return HttpService.qryMenu();
		}
	}
	private class TopMenuQueryAsyncTask extends
		AsyncTask<Object, Object, Object> {
		
		@Override
		protected void onPostExecute(Object result) {				
			if(result != null && result.toString().length()>0){
				 String json = result.toString();
				 json = AppUtil.UnicodeToGB2312(json);
				 String title_1 ;
				 String url_1;
				 String title_2;
				 String url_2;
				 // All four keys must be present. A missing key throws before any record is saved,
				 // so the four records are only updated together, and messages 55 and 57 are sent
				 // only after a full save.
				 try {
					title_1 = new JSONObject(json).getString("title_1");
					url_1 = new JSONObject(json).getString("url_1");
					title_2 = new JSONObject(json).getString("title_2");
					url_2 = new JSONObject(json).getString("url_2");
					AppUtil.saveRecord(StartScreen.this, Constant.INDEX_TITLE_LEFT_TEXT, title_1);
					AppUtil.saveRecord(StartScreen.this, Constant.INDEX_TITLE_LEFT_URL, url_1);
					AppUtil.saveRecord(StartScreen.this, Constant.INDEX_TITLE_LEFT_TEXT2, title_2);
					AppUtil.saveRecord(StartScreen.this, Constant.INDEX_TITLE_LEFT_URL2, url_2);
					AppUtil.sendMesToActivity(StartScreen.this, 55, "");
					AppUtil.sendMesToActivity(StartScreen.this, 57, "");
				} catch (JSONException e) {
					e.printStackTrace();
				}					 
			 }
			super.onPostExecute(result);
		}		
		@Override
		protected Object doInBackground(Object... params) {
			HttpService.getInstance(StartScreen.this);
			return HttpService.get_top_Menu();
		}
	}
	private class AlbumFolderQueryAsyncTask extends
		AsyncTask<Object, Object, Object> {
		
		@Override
		protected void onPostExecute(Object result) {				
			if(result != null && result.toString().length()>0){
				 String json = result.toString();
				 json = AppUtil.UnicodeToGB2312(json);
				 // Subfolders of the fixed /mnt/emmc/dcim/ path are registered only when the
				 // server reply is non-empty, because this scan sits inside the reply check.
				 File file = new File("/mnt/emmc/dcim/");
				 if(file.exists()&& file.listFiles()!=null && file.listFiles().length>0){
					 for (File temp : file.listFiles()) {
						 if(temp.isDirectory()){
							 CacheService.addDcimFolder(temp.getAbsolutePath());
						 }
					 }
				 }
				 String ret;
				 JSONArray array1;
				 try {
					 // Both ret and arr are read before ret is checked, so a reply without arr
					 // adds no server paths even when ret is 1. Each arr element must be an object
					 // with a path string.
					 ret = new JSONObject(json).getString("ret");
					 array1 = new JSONObject(json).getJSONArray("arr");
					 if ("1".equals(ret)) {
						 for(int i=0 ;i<array1.length(); i++){
							 JSONObject oj =(JSONObject) array1.get(i);
							 String path = oj.getString("path");
							 CacheService.addDcimFolder(path);
						 }
					 }
				} catch (JSONException e) {
					e.printStackTrace();
				}					 
			 }
			super.onPostExecute(result);
		}		
		@Override
		protected Object doInBackground(Object... params) {
			HttpService.getInstance(StartScreen.this);
			return HttpService.get_AlbumScreen();
		}
	}
}
