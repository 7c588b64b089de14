/*
 * Shows a form screen as a list whose rows each pair a label with a text field, built from the
 * child items in the screen's JSON, taken from a cache file, a download or the app's
 * configuration. Typed text goes into one shared JSON object keyed by each row's field name, and
 * the adapter reads that object back whenever it draws a row. The options menu refreshes the data,
 * saves that object to a private file under a name kept in a preference list, opens a saved one,
 * or posts the values URL-encoded to the screen's script URL. onCreateView must run before
 * onStart, because it sets the cache name, data URL, value map and list that loading relies on.
 * Downloads and posts run on worker threads and report back through Handlers.
 */
package com.renvavik;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.ProtocolException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Calendar;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A BT_fragment screen; it listens to its list's scrolling only to log whether the list is
 * flinging.
 */
public class CR_easyForms extends BT_fragment implements AbsListView.OnScrollListener{

	public static final BT_item tmpItem = null;   	

	/**
	 * Set at the end of onCreateView; onResume restores a selection only once this is true.
	 */
	private boolean didCreate=false;
	/**
	 * Becomes true only when parseScreenData finds a childItems array. onStart loads rows only
	 * while it is false, so rows load once for each view.
	 */
	private boolean didLoadData=false;
	/**
	 * Written by the download thread and read by downloadScreenDataHandler after the worker posts
	 * its message. An empty value means the download gave nothing.
	 */
	private String JSONData = "";
	private DownloadScreenDataWorker downloadScreenDataWorker;

	/**
	 * Data source of the adapter; parseScreenData clears and refills it.
	 */
	private ArrayList<BT_item> childItems=null;
	private ArrayList<Drawable>childItemIcons=null;
	private ChildItemAdapter childItemAdapter;
	private ListView myListView=null;

	/**
	 * Row to restore in onResume; -1 means no row.
	 */
	private int selectedIndex=-1;
	/**
	 * Cache file for downloaded screen data, item id plus "_screenData.txt". It is also handed to
	 * the download worker.
	 */
	private String saveAsFileName="";
	
	private TextView headerLabel=null;
	private String showHeaderLabel="";
	private String headerHeight="";
	private String headerText="";
	private String headerFontSize="";
	private String showSaveButton="";
	private String showOpenButton="";
	private String showSubmitButton="";
	private String scriptURL="";
	private String textHeight="";
	private String dataURL="";
	private String listBackgroundColor="";
	private String listTitleFontColor="";
	private String listDescriptionFontColor="";
	private String listRowSeparatorColor="";
	/**
	 * Stored in pixels once onCreateView converts any value above zero.
	 */
	private int listRowHeight=0;
	private int listTitleFontSize=0;
	private int listDescriptionFontSize=0;
	private String imageFileName="";
	private String imageURL="";
	
	/**
	 * Maps each row's fieldName to its current text. parseScreenData fills it with defaults, each
	 * row's TextWatcher updates it, loadFormDataFromCache replaces it whole, and save and submit
	 * read it.
	 */
	private JSONObject fieldNamesAndValues = null;
	/**
	 * Filled by retrieveSavedFileNames from the preference list; the Open dialog shows it and uses
	 * it to pick a file.
	 */
	private String[]savedFileNames;
	
	// holds the result of the image loading thread in getImage
	public static Drawable ret=null; 
	/**
	 * Written by the POST thread and returned by performPost once that thread has been joined.
	 */
	private String response = "";
	
	
	/************************************************************************************
	 * only creation stuff goes in this method, data is loaded in onStart
	 ************************************************************************************/
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		BT_debugger.showIt(this.fragmentName+":onCreateView JSON itemId: \""+screenData.getItemId()+"\" itemType: \""+screenData.getItemType()+"\" itemNickname: \""+screenData.getItemNickname()+"\"");

		// the view or layout used for this screen
		View thisScreensView = inflater.inflate(R.layout.cr_easy_form,container, false);
		
		// get references to the screen's objects
		headerLabel = (TextView)thisScreensView.findViewById(R.id.headerView);
		
		// Header text from the screen's JSON; it is shown unless showHeaderLabel is "0".
		String headerText = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "headerText", "");
		
		// show or hide the header label
		if(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "showHeaderLabel", "1").equalsIgnoreCase("0")){
			// INVISIBLE hides the label but keeps its space in the layout.
			headerLabel.setVisibility(View.INVISIBLE);
		}else{
			headerLabel.setText(headerText);
		}

		// Each new view starts with an empty value map; parseScreenData then puts each row's
		// default into it.
		fieldNamesAndValues = new JSONObject();

		childItems = new ArrayList<BT_item>();
		childItemIcons =new ArrayList<Drawable>();

		// file name used to cache the downloaded screen data
		dataURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "dataURL", "");
		// For an item id of "abc" the cache file is "abc_screenData.txt".
		saveAsFileName = screenData.getItemId()+"_screenData.txt";
		// Without a data URL any old cache is removed, so onStart falls back to the
		// configuration's child items.
		if(dataURL.length()<1){
			// no data URL so we delete any old cached data...
			BT_fileManager.deleteFile(saveAsFileName);
		}

		// Style values with defaults; an empty value leaves the matching color unset in the
		// adapter.
		listBackgroundColor = BT_strings.getStyleValueForScreen(screenData, "listRowBackgroundColor", "clear");
		listTitleFontColor = BT_strings.getStyleValueForScreen(screenData, "listTitleFontColor", "#000000");
		listDescriptionFontColor = BT_strings.getStyleValueForScreen(screenData, "listDescriptionFontColor", "#000000");
		listRowSeparatorColor = BT_strings.getStyleValueForScreen(screenData, "listRowSeparatorColor", "#999999");

		// Large devices read the "LargeDevice" font size keys and others the "SmallDevice" keys.
		// Integer.parseInt throws NumberFormatException for a value that is not a whole number.
		if(renvavik_appDelegate.rootApp.getRootDevice().getIsLargeDevice()){
			listTitleFontSize =Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listTitleFontSizeLargeDevice", "8"));
			listDescriptionFontSize =Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listDescriptionFontSizeLargeDevice", "18"));
			imageFileName = BT_strings.getStyleValueForScreen(screenData, "imageFileName", "");
			imageURL = BT_strings.getStyleValueForScreen(screenData, "imageURL", "");

		}else{
			listTitleFontSize =Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listTitleFontSizeSmallDevice", "8"));
			listDescriptionFontSize =Integer.parseInt(BT_strings.getStyleValueForScreen(screenData, "listDescriptionFontSizeSmallDevice", "18"));
			imageFileName = BT_strings.getStyleValueForScreen(screenData, "imageFileName", "");
			imageURL = BT_strings.getStyleValueForScreen(screenData, "imageURL", "");
		}
		
		// Only values above zero are converted from device units to pixels; zero stays as "not
		// set".
		if(listRowHeight>0){
			listRowHeight = BT_viewUtilities.convertToPixels(listRowHeight);
		}
		if(listTitleFontSize>0){
			listTitleFontSize = BT_viewUtilities.convertToPixels(listTitleFontSize);
		}
		if(listDescriptionFontSize>0){
			listDescriptionFontSize = BT_viewUtilities.convertToPixels(listDescriptionFontSize);
		}
		
		// The adapter is attached before any data exists; getCount returns 0 until parseScreenData
		// fills childItems.
		myListView = (android.widget.ListView)thisScreensView.findViewById(R.id.listView);
		myListView.setOnScrollListener(this);
		myListView.setVerticalScrollBarEnabled(false);
		myListView.setHorizontalScrollBarEnabled(false);
		myListView.setFastScrollEnabled(false);
		myListView.setSmoothScrollbarEnabled(false);
		childItemAdapter = new ChildItemAdapter();
		myListView.setAdapter(childItemAdapter);
		if(listBackgroundColor.length()>0){
			// The cache color hint matches the background so the list keeps that color while it
			// scrolls.
			myListView.setCacheColorHint(BT_color.getColorFromHexString(listBackgroundColor));
			myListView.setBackgroundColor(BT_color.getColorFromHexString(listBackgroundColor));
		}
		if(listRowSeparatorColor.length()>0){
			// Rows are split by a one-pixel divider; with no separator color the divider uses
			// "clear".
			ColorDrawable dividerColor = new ColorDrawable(BT_color.getColorFromHexString(listRowSeparatorColor));
			myListView.setDivider(dividerColor);
			myListView.setDividerHeight(1);
		}else{
			ColorDrawable dividerColor = new ColorDrawable(BT_color.getColorFromHexString("clear"));
			myListView.setDivider(dividerColor);
			myListView.setDividerHeight(1);
		}

		this.didCreate = true;
		// A new view has no rows yet, so the flag is reset to make onStart load them.
		this.didLoadData = false;

		return thisScreensView;		
	}

	/************************************************************************************
	 * loads the screen data from cache, from the data URL or from the configuration
	 ************************************************************************************/
	@Override
	public void onStart() {
		BT_debugger.showIt(this.fragmentName+":onStart");
		super.onStart();

		// Rebuilt when missing so that parseScreenData has an adapter to attach.
		if(this.childItemAdapter==null){
			this.childItemAdapter = new ChildItemAdapter();
		}

		// The cache file name always includes the item id, so this check passes whenever the view
		// was created. Cached data is used first, then the download, then the configuration. The
		// rows load once for each view, so values typed before another activity came up stay.
		if(saveAsFileName.length()>1 && !didLoadData){
			if(BT_fileManager.doesCachedFileExist(saveAsFileName)){
				BT_debugger.showIt(this.fragmentName+":onStart using cached screen data");
				// Cached text goes through the same parser as downloaded text.
				String parseData = BT_fileManager.readTextFileFromCache(saveAsFileName);
				parseScreenData(parseData);
			}else{
				if(dataURL.length()>1){
					BT_debugger.showIt(this.fragmentName+":onStart downloading screen data from URL");	
					// The download runs on a worker thread; rows appear once its handler parses
					// the result.
					refreshScreenData();
				}else{
					BT_debugger.showIt(this.fragmentName+":onStart using data from app's configuration file");
					// An empty string tells parseScreenData to read the childItems of the screen's
					// configuration.
					parseScreenData("");
				}				
			}
		}
	}

	/************************************************************************************
	 * restores the previously selected row
	 ************************************************************************************/
	@Override
	public void onResume() {
		super.onResume();
		BT_debugger.showIt(this.fragmentName+":onResume");

		// Restores the row only after the view exists and rows are loaded, and only when a row was
		// selected.
		if(this.didCreate && this.didLoadData && selectedIndex>-1 && myListView!=null && myListView.getAdapter().getCount()>=selectedIndex){
			myListView.requestFocusFromTouch();
			myListView.setSelection(selectedIndex);
			// The top offset is the row index times listRowHeight, which is in pixels when set.
			myListView.setSelectionFromTop(selectedIndex, selectedIndex*listRowHeight);
		}
	}

	
	
	@Override
	public void onPause() {
		super.onPause();
		BT_debugger.showIt(this.fragmentName+":onPause");
	}

	/************************************************************************************
	 * stops and waits for the download worker
	 ************************************************************************************/
	@Override
	public void onStop() {
		super.onStop();
		BT_debugger.showIt(this.fragmentName+":onStop");

		if(downloadScreenDataWorker!=null){
			// run never reads the flag, so the join below waits until the download and its message
			// are done.
			downloadScreenDataWorker.setThreadRunning(false);
			boolean retry = true;
			// The join is retried if it is interrupted, so onStop does not return before the
			// worker's run method has ended.
			while(retry){
				try{
					downloadScreenDataWorker.join();
					retry = false;
				} catch (Exception e) {
				}
			}
		}
	}	
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		BT_debugger.showIt(this.fragmentName+":onDestroy");
	}	
	
	/**
	 * Required by the listener; scrolling needs no work here.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		BT_debugger.showIt(this.fragmentName+":onScrollStateChanged");
		
		// Only logs; a fling and every other state lead to the same behavior.
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:			
			BT_debugger.showIt(this.fragmentName+":onScrollStateChanged IS flinging");
			break;

		default:
			BT_debugger.showIt(this.fragmentName+":onScrollStateChanged NOT flinging");
			break;
		}
	}

	/********************************************************************************
	 * Adapter code 
	 ********************************************************************************/
	private class ChildItemAdapter extends BaseAdapter {

        /**
         * Both chevrons are loaded for each row. label and textField point at the views of the row
         * built most recently, and the rest of getView styles them.
         */
        Drawable chevron_detailsDrawable=null;
        Drawable chevron_arrowDrawable=null;
        TextView label=null;
        EditText textField =null;

		public int getCount() {
			// One row per child item; an empty list shows no rows.
			return childItems.size();
		}
		public Object getItem(int position) {
			// A position equal to the size, one past the end, gives null instead of an index
			// error.
			return (position==childItems.size())?null:childItems.get(position);
		}
		public long getItemId(int position) {
			// Same guard as getItem: one past the end gives -1; other positions give the item's
			// own index.
			return (position==childItems.size())?-1:childItems.get(position).getItemIndex();
		}
		/**
		 * rowView starts as null and convertView is not used, so every call inflates and wires a
		 * new row. Each row gets its own TextWatcher bound to its field name.
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
	        View rowView = null;
	        BT_item tmpItem = childItems.get(position);
	     		
			String titleText = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "titleText", "");
			
			if(rowView==null){
	            chevron_detailsDrawable = BT_fileManager.getDrawableByName("bt_chevron_details.png");
	            chevron_arrowDrawable = BT_fileManager.getDrawableByName("bt_chevron_arrow.png");
	        	
				LayoutInflater inflater = (LayoutInflater) renvavik_appDelegate.getApplication().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
				rowView = inflater.inflate(R.layout.cr_easy_form_row, parent, false);
				label = (TextView)rowView.findViewById(R.id.label);	
				textField = (EditText)rowView.findViewById(R.id.textField);

				// Captured as final so the watcher below writes to this row's key.
				final String fieldName = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "fieldName", "");

				// puts the typed text into fieldNamesAndValues under this row's field name
				textField.addTextChangedListener(new TextWatcher(){
					@Override
					public void beforeTextChanged(CharSequence s, int start, int count, int after) {
					}
					@Override
					public void onTextChanged(CharSequence s, int start, int before, int count) {
					}
					@Override
					public void afterTextChanged(Editable s) {
						

                        try {
							// Each edit overwrites the key, so the map holds the latest text. Rows
							// that share a fieldName share one value.
							fieldNamesAndValues.put(fieldName, s);
						} catch (JSONException e) {
							e.printStackTrace();
						}
						
					}
				});
			}
			// The tag keeps the item behind the row for code that has only the view.
			rowView.setTag(tmpItem);					

			// colors
	 		if(listBackgroundColor.length()>0){
				rowView.setBackgroundColor(BT_color.getColorFromHexString(listBackgroundColor));
	 		}
	 		if(listTitleFontColor.length()>0){
				label.setTextColor(BT_color.getColorFromHexString(listTitleFontColor));
		 	}
			
	 		// The description color is used for the text field's text.
	 		if(listDescriptionFontColor.length()>0 && textField!=null){
				textField.setTextColor(BT_color.getColorFromHexString(listDescriptionFontColor));
	 		}
	 		 	
			// fonts and sizes
			if(listTitleFontSize>0){
				// The screen-wide size applies first. A row's titleFontSize replaces it, and on
				// large devices titleFontSizeLarge replaces that. With "14" and "20", a large
				// device shows 20 and a small one 14. Row sizes are used only when a screen size
				// above zero exists.
				label.setTextSize(listTitleFontSize);
				
				String titleFontSize = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "titleFontSize", "");
				String titleFontSizeLarge = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "titleFontSizeLarge", "");

				if(titleFontSize.length()>0){
					label.setTextSize(Integer.parseInt(titleFontSize));
				}
				if(renvavik_appDelegate.rootApp.getRootDevice().getIsLargeDevice() && titleFontSizeLarge.length()>0){
					label.setTextSize(Integer.parseInt(titleFontSizeLarge));
				}				
			}
			label.setText(titleText);

			String hideField = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "hideField", "0");
			// Only the field is hidden; the label stays, and INVISIBLE keeps the field's space in
			// the row.
			if(hideField.equalsIgnoreCase("1")){
				textField.setVisibility(View.INVISIBLE);
			}			
			// Row heights are raw integers passed as pixels to the layout params, with no unit
			// conversion; "60" gives a 60-pixel row. A large device uses cellHeightIpad and others
			// cellHeightIphone.
			String cellHeightIpad = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "cellHeightIpad", "");
			String cellHeightIphone = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "cellHeightIphone", "");

			if(renvavik_appDelegate.rootApp.getRootDevice().getIsLargeDevice()){
				
				if(cellHeightIpad.length()>0){
					int cellHeight = Integer.parseInt(cellHeightIpad);
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, cellHeight);
					RelativeLayout containerView = (RelativeLayout)rowView.findViewById(R.id.containerView);
					containerView.setLayoutParams(lp);
				}
			}else{
				if(cellHeightIphone.length()>0){
					int cellHeight = Integer.parseInt(cellHeightIphone);
					AbsListView.LayoutParams lp = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, cellHeight);
					RelativeLayout containerView = (RelativeLayout)rowView.findViewById(R.id.containerView);
					containerView.setLayoutParams(lp);
				}				
			}	
			
	        // The watcher was attached before this setText, so showing the stored value fires it
	        // once and writes the same text back. Rows rebuilt after scrolling show what was
	        // typed.
	        String fieldName = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "fieldName", "");
	        String fieldValue = BT_strings.getJsonPropertyValue(fieldNamesAndValues, fieldName, "");
	        textField.setText(fieldValue);
	        
	 		return rowView;
		}
    }	
	
	/************************************************************************************
	 * parses the child items from the given JSON, or from the screen's configuration
	 * when the string is empty
	 ************************************************************************************/
	public void parseScreenData(String theJSONString) {

		BT_debugger.showIt(this.fragmentName+":parseScreenData "+theJSONString);
		
		try
		{
			// Items are cleared first, so if parsing fails the list holds only the items added
			// before the failure.
			childItems.clear();
			
			JSONArray jsonArray = null;
			
			if(theJSONString.length()<1){

				// Configuration data holds childItems on the screen's own JSON object; without it
				// the array stays null.
				jsonArray = screenData.getJsonObject().has("childItems")?screenData.getJsonObject().getJSONArray("childItems"):null;
			}else{
				// Downloaded or cached text must be a JSON object whose childItems member is the
				// array of rows.
				JSONObject jsonObj = new JSONObject(theJSONString);
				jsonArray = jsonObj.has("childItems")?jsonObj.getJSONArray("childItems"):null;
			}

			if(jsonArray!=null){

				for(int i=0;i<jsonArray.length();i++){

					JSONObject tmpJson = jsonArray.getJSONObject(i);
					BT_item tmpItem = new BT_item();
					// itemId and itemType are copied only when present. The whole JSON is kept
					// because getView reads each row's settings from it.
					if(tmpJson.has("itemId")){
						tmpItem.setItemId(tmpJson.getString("itemId"));
					}
					if(tmpJson.has("itemType")){
						tmpItem.setItemType(tmpJson.getString("itemType"));
					}

					tmpItem.setJsonObject(tmpJson);	
					childItems.add(tmpItem);
				}
				// Only a found array marks data as loaded; with no array onStart tries again on
				// its next call.
				didLoadData = true;
			}else{
				BT_debugger.showIt(this.fragmentName+":parseScreenData NO CHILD ITEMS?");
			}
		}catch(Exception e){
			BT_debugger.showIt(this.fragmentName+":parseScreenData EXCEPTION "+e.toString());
		}

		
		/*****************************************************************************************
		 * this loops through the rows and grabs their fieldNames and default values!		
		 *****************************************************************************************/
		for (int i = 0; i < childItems.size(); i++) {
			// Every listed field gets its default, so a refresh replaces typed text. Duplicate
			// fieldNames keep the last row's default.
			BT_item tmpItem = childItems.get(i);
	        String fieldName = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "fieldName", "");
	        String defaultValue = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "defaultValue", "");

	        try {
	            fieldNamesAndValues.put(fieldName, defaultValue);
	        } catch (JSONException e) {
	            e.printStackTrace();
	        }			
		}
		
		// only set table data source if you have something to show :)
		if(childItems.size()>0){
			// The adapter is attached again so the list rereads the new items.
			myListView.setAdapter(childItemAdapter);
		}
		
		myListView.invalidate();
		// Closes the progress shown by refreshScreenData; it is also called on paths that showed
		// none.
		hideProgress();
	}
	
	/********************************************************************************************************
	 * downloads the screen data to cache in a worker thread
	 *******************************************************************************************************/	
	public void refreshScreenData(){
		BT_debugger.showIt(this.fragmentName+":refreshScreenData");

		// The progress is shown before the URL check, so it is also shown when no download starts.
		showProgress(null, null);
		if(dataURL.length()>1){
			// A new worker on each refresh; onStop joins only the most recent one.
			downloadScreenDataWorker = new DownloadScreenDataWorker();
			downloadScreenDataWorker.setDownloadURL(dataURL);
			downloadScreenDataWorker.setSaveAsFileName(saveAsFileName);
			downloadScreenDataWorker.setThreadRunning(true);
			downloadScreenDataWorker.start();
		}else{
			BT_debugger.showIt(this.fragmentName+":refreshScreenData NO DATA URL for this screen? Not downloading.");
		}
	}	
	
	/********************************************************************************************************
	 * threads and worker code
	 *******************************************************************************************************/
	public class DownloadScreenDataWorker extends Thread{
		boolean threadRunning=false;
		String downloadURL="";
		String saveAsFileName="";

		void setThreadRunning(boolean bolRunning){
			this.threadRunning=bolRunning;
		}
		void setDownloadURL(String theURL){
			this.downloadURL=theURL;
		}
		void setSaveAsFileName(String theFileName){
			this.saveAsFileName=theFileName;
		}
		
		@Override
		public void run() {
			renvavik_appDelegate.rootApp.setCurrentScreenData(screenData);
			String useURL = dataURL;
			// fill in the variables in the URL like [itemId]
			useURL = BT_strings.mergeBTVariablesInString(useURL);
			
			BT_debugger.showIt(CR_easyForms.this.fragmentName+": downloading screen data from "+useURL);

			BT_downloader objDownloader = new BT_downloader(useURL);
			// The downloader gets the cache file name along with the URL.
			objDownloader.setSaveAsFileName(saveAsFileName);
			// downloadTextData runs on this worker thread; its result goes to the shared field
			// that the handler reads.
			JSONData = objDownloader.downloadTextData();

			this.setThreadRunning(false);

			// The Handler was made with the fragment, on the thread that built it, so parsing and
			// list updates happen there and not on this worker.
			downloadScreenDataHandler.sendMessage(downloadScreenDataHandler.obtainMessage());
		}
	}

	/********************************************************************************************************
	 * handlers
	 *******************************************************************************************************/
	Handler downloadScreenDataHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// An empty result ends the progress and shows an error; otherwise parseScreenData
			// loads the rows and hides the progress.
			if(JSONData.length()<1){
				hideProgress();
				showAlert(getString(R.string.errorTitle), getString(R.string.errorDownloadingData));
			}else{
				parseScreenData(JSONData);
			}
		}
	};

	// shows the error text of a submission that failed, while the screen is still shown
	Handler postFailedHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The POST thread can finish after the fragment leaves its activity; getString and the
			// alert need it attached, so the error is dropped then.
			if(isAdded()){
				showAlert(getString(R.string.errorTitle), (String) msg.obj);
			}
		}
	};

	/********************************************************************************************************
	 * writes and reads text files in the app's private storage, used for the saved form data
	 *******************************************************************************************************/
	private void writeToFile(String data, String fileName) {
		try {
			// Mode 0 is private mode. An existing file with the same name is replaced. A "/" in the
			// name is written as %2F, so the file stays in the app's folder.
			OutputStreamWriter outputStreamWriter = new OutputStreamWriter(getActivity().openFileOutput(fileName.replace("/", "%2F"), 0));
			// The whole text is written in one call; nothing is added after it.
			outputStreamWriter.write(data);
			outputStreamWriter.close();
		}
		catch (IOException e) {
			BT_debugger.showIt(this.fragmentName+": File write failed: " + e.toString());
		} 
	}

	/**
	 * Reads the file line by line and joins the lines with no separators, which keeps one-line
	 * JSON whole. A missing or unreadable file gives "".
	 */
	private String readFromFile(String fileName) {
		String ret = "";
		try {
			// Names get the same "/" to "%2F" change as writeToFile, so both reach the same file.
			InputStream inputStream = getActivity().openFileInput(fileName.replace("/", "%2F"));
			if ( inputStream != null ) {
				InputStreamReader inputStreamReader = new InputStreamReader(inputStream);
				BufferedReader bufferedReader = new BufferedReader(inputStreamReader);
				String receiveString = "";
				StringBuilder stringBuilder = new StringBuilder();
				while ( (receiveString = bufferedReader.readLine()) != null ) {
					stringBuilder.append(receiveString);
				}
				inputStream.close();
				ret = stringBuilder.toString();
			}
		}
		catch (FileNotFoundException e) {
			BT_debugger.showIt(this.fragmentName+": File not found: " + e.toString());
		} catch (IOException e) {
			BT_debugger.showIt(this.fragmentName+": Can not read file: " + e.toString());
		}
		return ret;
	}	
	
	/********************************************************************************************************
	 * get an image from a URL, the cache or the app's resources, loaded in a thread
	 *******************************************************************************************************/
	public Drawable getImage(final String imageLocation){
		BT_debugger.showIt(this.fragmentName+": getImage");
		// The image loads on a new thread that this method then joins, so the caller still waits.
		// The result passes through the static ret field, which all instances share.
		Thread getImageThread = new Thread(new Runnable() {
            public void run() {
                // load the image
                if(!imageLocation.substring(0, 4).equalsIgnoreCase("http")){
    				ret=BT_fileManager.getDrawableByName(imageLocation);
    			}else{
    				// see if it's already in the cache
    				String tmpCachedFileName = BT_strings.getSaveAsFileNameFromURL(imageLocation);
    				// A cached copy is found by the file name derived from the URL.
    				if(BT_fileManager.doesCachedFileExist(tmpCachedFileName)){
        				Bitmap b=BT_fileManager.getBitmapFromCache(tmpCachedFileName);
        				ret=new BitmapDrawable(b);
    				}else{
    					try{
	    					// Not cached: the image is fetched and decoded from the URL. Any
	    					// failure is only logged.
	    					Bitmap b=BitmapFactory.decodeStream((InputStream) new URL(imageLocation).getContent());
	    					ret=new BitmapDrawable(b);
    					}catch(Exception je){
	    					BT_debugger.showIt(fragmentName+": An exception occurred trying to get an image from a URL: "+je.toString());
    					}	        				            	
    				}
    			}
            }
        });
        getImageThread.start();

        try {
            getImageThread.join();
            return ret;
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        
        return null;
	}
	
	public void retrieveSavedFileNames(){
		// loads the names of the saved forms from the preferences into the savedFileNames array
		BT_debugger.showIt(this.fragmentName+": retrieveSavedFileNames");
		// Each screen keeps its own list under "savedFiles_" plus its item id.
		String savedFiles = BT_strings.getPrefString("savedFiles_"+screenData.getItemId());
		BT_debugger.showIt(this.fragmentName+": savedFiles="+savedFiles);
		// Names are stored in one preference string joined by two commas. An empty preference
		// gives no names.
		savedFileNames = savedFiles.length()>0 ? savedFiles.split(",,") : new String[0];		
	}
	
	public void saveFormDataToCache(String fileName){
		// writes the form data as JSON to a file named after the given name and this screen's id
		String s = fileName+"_"+screenData.getItemId();
		String formDataAsString = fieldNamesAndValues.toString();
		BT_debugger.showIt(this.fragmentName+": saving string to file:"+formDataAsString);
		writeToFile(formDataAsString, s);
	}

	public void loadFormDataFromCache(String fileName){
		// reads the form data saved under the given name and this screen's id
		String dataAsJsonString = readFromFile(fileName+"_"+screenData.getItemId());

		JSONObject dataAsJson = null;
		try {
			dataAsJson = new JSONObject(dataAsJsonString);
		} catch (JSONException e) {
			e.printStackTrace();
		}
		if(dataAsJson==null){
			return;
		}
		BT_debugger.showIt(this.fragmentName+": loading form data:"+dataAsJson.toString());
		// Replaces the whole map. The watchers read the field on each edit, so they write into the
		// new object; fields absent from the file show "" when redrawn.
		fieldNamesAndValues = dataAsJson;
	}	
	
	public String removeLastTwoChars(String data){
		// Strings of two characters or fewer are returned as they are. "A,,B,," becomes "A,,B".
		if(data.length()>2){
			data = data.substring(0, (data.length()-2));	
		}

		BT_debugger.showIt(this.fragmentName+": removeLastTwoChars:"+data);
		return data;
	}
	
	private String urlEncode(String value){
		try {
			// UTF-8 is a charset every Java platform supports, so the fallback to the raw value is
			// not expected to run.
			return URLEncoder.encode(value, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			return value;
		}
	}
	
	public void submitButtonPressed(){
		BT_debugger.showIt(this.fragmentName+": submitButtonPressed");
		// 	   PUT ALL YOUR FIELD DATA INTO ONE BIG GULP LIKE BELOW
	    // 		EXAMPLE: string field1=someVal&field2=someVal2&field3=someVal3
		String encodedString="";
		// Read at each press, so the URL always comes from the current screen JSON.
		String scriptURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "scriptURL", "");
		int counter=0;
		for (int i = 0; i < childItems.size(); i++) {
			BT_item tmpItem = childItems.get(i);
	        String fieldName = BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(), "fieldName", "");
	        String fieldValue = BT_strings.getJsonPropertyValue(fieldNamesAndValues, fieldName, "");
	        // Fields with an empty name or value are left out, and counter decides whether "&"
	        // goes first. With name "Jo Ann" and an empty age the body is "name=Jo+Ann". Rows
	        // sharing a fieldName send it twice.
	        if(fieldName.length()>0 && fieldValue.length()>0){
	        	if(counter==0){
	        		encodedString = urlEncode(fieldName)+"="+urlEncode(fieldValue);
	        	}else{
	        		encodedString += "&"+urlEncode(fieldName)+"="+urlEncode(fieldValue);
	        	}
		        counter++;
	        }
		}
		
		BT_debugger.showIt(this.fragmentName+": posting data:\n"+encodedString+"\n to:"+scriptURL);

		// performPost waits for the request, so it runs off the UI thread
		final String postData = encodedString;
		// The response returned by performPost is not used here; failures reach the user through
		// postFailedHandler. performPost joins its own thread, so this thread waits for the
		// request.
		new Thread(new Runnable() {
			public void run() {
				performPost(postData,scriptURL);
			}
		}).start();
	}
	
	public void saveButtonPressed(){
		BT_debugger.showIt(this.fragmentName+": save button pressed");
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        LayoutInflater inflater = getActivity().getLayoutInflater();
        
        Calendar calendar = Calendar.getInstance();
        int Year = calendar.get(Calendar.YEAR);
        // Calendar.MONTH counts from 0, so the month part of the default name is one less than the
        // calendar month.
        int Month = calendar.get(Calendar.MONTH);
        int Day= calendar.get(Calendar.DAY_OF_MONTH);
        String defaultFileName = Month+"-"+Day+"-"+Year;
        View saveDialog = inflater.inflate(R.layout.cr_easy_forms_save_dialog, null);
        // The dialog's text field, prefilled with the month-day-year default name.
        final EditText saveAsFileName = (EditText) saveDialog.findViewById(R.id.saveAsFileName);
        saveAsFileName.setText(defaultFileName);
        builder.setView(saveDialog)
        	
	    	// Add the buttons
	    	.setPositiveButton("Save", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
	    			
	    			BT_debugger.showIt(fragmentName+": save pressed");
	    			
	    			// first write the form data to cache and make sure it gets saved along side it's file name
	    			String fileName = saveAsFileName.getText().toString();
	    			BT_debugger.showIt(fragmentName+": file name to use:"+fileName);
	    			
	    			// Saved under the typed name first, before the list is checked.
	    			saveFormDataToCache(fileName);
	    			// make sure that when we save to cache it's also being added to the list
	    			retrieveSavedFileNames();
	    			// with all the saved file names re-do the prefs only if it's not a name that already exists
	    			String savedFiles="";
	    			
	    			boolean addName = true;
	    			// Rebuilds the list text by adding ",," after each non-empty stored name.
	    			for (int i=0;i<savedFileNames.length;i++){
	    				String thisName = savedFileNames[i];
	    				BT_debugger.showIt(fragmentName+": thisName:"+thisName);
	    				if(thisName.length()>0){
	    					savedFiles += thisName+",,";
	    				}
	    				// The duplicate check ignores case, so saving "Form" when "form" is listed
	    				// writes the data to that listed file and does not add a second entry.
	    				if(thisName.equalsIgnoreCase(fileName)){
	    					saveFormDataToCache(thisName);
	    					addName=false;
	    				}
	    			}
	    			// Drops the final ",,". From stored "A,,B" with "C" typed, the loop gives
	    			// "A,,B,," and this gives "A,,B"; then "C" is added to make "A,,B,,C". Typing
	    			// "b" instead writes both "b" and "B" files and keeps "A,,B".
	    			savedFiles = removeLastTwoChars(savedFiles);
	    			// if this is a new name add it after the separator (two commas)
	    			if(addName){
	    				// A name that itself contains ",," reads back later as two names.
	    				savedFiles += (savedFiles.length()>0?",,":"")+fileName;
	    			}
	    			// save back to prefs
	    			BT_strings.setPrefString("savedFiles_"+screenData.getItemId(), savedFiles);
	    		}
	    	})
	    	.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int id) {
		    		BT_debugger.showIt(fragmentName+": cancel pressed");
	    		}
	    	});    	
	   // Create the AlertDialog object and show it
	   builder.create();
	   builder.show();
	}
	
	public void openButtonPressed(){
		BT_debugger.showIt(this.fragmentName+": openButtonPressed");
	    // fetch the names of the saved forms from the preferences
	    retrieveSavedFileNames();
	    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
	    builder.setTitle("Open File");
	    // Names appear as stored in the preference; with none, the dialog shows only its title.
	    builder.setItems(savedFileNames, new DialogInterface.OnClickListener() {
	        public void onClick(DialogInterface dialog, int which) {	
	        	// The 'which' argument contains the index position
	        	String fileName = savedFileNames[which];
				// The chosen name maps to the file name plus this screen's item id, as in
				// saveFormDataToCache.
				loadFormDataFromCache(fileName);
				// Redraws the rows, which read their text from the map just loaded.
				childItemAdapter.notifyDataSetChanged();
	        }
	    });
	    builder.create();
	    builder.show();
	}		
	
	/**
	 * Runs the POST on a worker thread and then joins it, so the caller blocks until the request
	 * ends. The result is the response body, one line per "\n", or the text of the exception that
	 * ended the request, which is also shown in an alert.
	 */
	public String performPost(final String encodedData,final String theURL) {
		Thread performPostThread = new Thread(new Runnable() {
            public void run() {
        		OutputStreamWriter out = null;
        		BufferedReader in = null;
        		try {
        			BT_debugger.showIt(fragmentName+": posting to:"+theURL);
        			BT_debugger.showIt(fragmentName+": data: "+encodedData);

        			// Send our POST variables to the URL
        			URL url = new URL(theURL);
        			// The cast works for http and https URLs, since the https connection is a
        			// subclass of HttpURLConnection.
        			HttpURLConnection urlC = (HttpURLConnection) url.openConnection();
        			urlC.setRequestMethod("POST");
        			urlC.setDoOutput(true);
        			urlC.setDoInput(true);
        			urlC.setUseCaches (false);
        			urlC.setAllowUserInteraction(false);
        			// Matches the body that submitButtonPressed builds with URLEncoder.
        			urlC.setRequestProperty("Content-Type","application/x-www-form-urlencoded");
        			DataOutputStream dataout = new DataOutputStream(urlC.getOutputStream());

        			// Send request
        			dataout.writeBytes(encodedData);
        			dataout.close();

        			// Get the response
        			in = new BufferedReader(new InputStreamReader(urlC.getInputStream()),8096);
        			String line;
        			StringBuilder sb = new StringBuilder();
        			BT_debugger.showIt(fragmentName+": the response=");
        			while ((line = in.readLine()) != null) {
        				BT_debugger.showIt(line);
        				// Each line is stored with a trailing "\n", so a one-line body ends in a
        				// newline.
        				sb.append(line + "\n");
        			}
        			response = sb.toString();
        			in.close();
        			urlC.disconnect();

        		} catch(ProtocolException pe){
        			// ProtocolException is an IOException, so it must be caught first here. Both
        			// paths send the exception text to postFailedHandler as the message object.
        			response = pe.toString();
        			postFailedHandler.sendMessage(postFailedHandler.obtainMessage(0, response));

        		}catch (IOException e) {
        			response = e.toString();
        			postFailedHandler.sendMessage(postFailedHandler.obtainMessage(0, response));
        		} finally {
        			try {
        				if (out != null) {
        					out.close();
        				}
        			} catch (IOException e) {
        				response = e.toString();
        			}
        			try {
        				if (in != null) {
        					in.close();
        				}
        			} catch (IOException e) {
        				response = e.toString();
        			}
        		}
            }
        });
        performPostThread.start();

        try {
            // If the join is interrupted, the method returns whatever response holds at that
            // moment.
            performPostThread.join();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
		return response;
	}

	
	/************************************************************************************
	 * options menu
	 ************************************************************************************/
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater){
		BT_debugger.showIt(this.fragmentName+":onCreateOptionsMenu JSON itemId: \""+this.screenItemId+"\"");

		// Refresh is offered only when the screen has a data URL.
		if(dataURL.length()>1){
			MenuItem menuItem = menu.add(Menu.NONE, 1, 0, getString(R.string.refreshScreenData));
			menuItem.setIcon(BT_fileManager.getDrawableByName("bt_refresh.png"));
			menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);    		
		}
		
		// Save, Open and Submit show unless their setting is something other than "1"; ids 2 to 4
		// match the cases in onOptionsItemSelected.
		if(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "showSaveButton", "1").equalsIgnoreCase("1")){    		
        	MenuItem menuItem = menu.add(Menu.NONE, 2, 0, "Save");
        	menuItem.setIcon(BT_fileManager.getDrawableByName("cr_save.png"));
        	menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);    		
		}
		if(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "showOpenButton", "1").equalsIgnoreCase("1")){    		
        	MenuItem menuItem = menu.add(Menu.NONE, 3, 0, "Open");
        	menuItem.setIcon(BT_fileManager.getDrawableByName("cr_open.png"));
        	menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);    		
		}
		if(BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "showSubmitButton", "1").equalsIgnoreCase("1")){    		
        	MenuItem menuItem = menu.add(Menu.NONE, 4, 0, "Submit");
        	menuItem.setIcon(BT_fileManager.getDrawableByName("cr_submit.png"));
        	menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM);    		
		}
		
    	super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean returnValue=false;
		BT_debugger.showIt(this.fragmentName+":onOptionsItemSelected JSON itemId: \""+this.screenItemId+"\" Selected Item's Id: "+item.getItemId());
		
		// Ids 1 to 4 are the items added in onCreateOptionsMenu; each one is handled here and
		// returns true.
		switch (item.getItemId()) {
			case 1:
				returnValue=true;
				refreshScreenData();
			break;
			case 3:
				returnValue=true;
				BT_debugger.showIt(this.fragmentName+": open button pressed");
				openButtonPressed();
				break;
			case 2:
				returnValue=true;
				saveButtonPressed();
				break;	   		
			case 4:
				returnValue=true;
				submitButtonPressed();
				break;
			default:
				break;
		}
		if(!returnValue){
			// Any other id goes to the superclass to handle.
			returnValue = super.onOptionsItemSelected(item);
		}
		return returnValue;
	}
}
