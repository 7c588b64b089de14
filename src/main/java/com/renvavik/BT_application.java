/*
 * Parses the configuration JSON once into an ordered list of screen items, with the first entry as
 * the home screen, and answers lookups by id or by nickname. It also holds the shared device
 * object and the screen marked as current, which other code reads through the getters and changes
 * through setCurrentScreenData.
 */
package com.renvavik;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The app's configuration: its screens, read from the text of BT_config.txt, the home screen
 * first.
 */
public class BT_application {

	private ArrayList<BT_item> screens = new ArrayList<BT_item>();
	private BT_device rootDevice = new BT_device();
	private BT_item currentScreenData = null;

	public BT_application(String configurationText){
		try{
			// A parse failure is logged and keeps whatever screens were added before it, so an
			// unreadable configuration leaves no home screen and getHomeScreenData returns null.
			JSONArray items = new JSONObject(configurationText).getJSONArray("BT_screens");
			for(int i = 0; i < items.length(); i++){
				screens.add(getItemFromJson(items.getJSONObject(i)));
			}
		}catch(Exception e){
			BT_debugger.showIt("BT_application: EXCEPTION reading the configuration: " + e.toString());
		}
	}

	// a screen's item from its JSON
	public static BT_item getItemFromJson(JSONObject tmpJson){
		BT_item tmpItem = new BT_item();
		// Missing keys become "", so these three getters do not hand back null for items built
		// here.
		tmpItem.setItemId(tmpJson.optString("itemId", ""));
		tmpItem.setItemType(tmpJson.optString("itemType", ""));
		tmpItem.setItemNickname(tmpJson.optString("itemNickname", ""));
		tmpItem.setJsonObject(tmpJson);
		return tmpItem;
	}

	public BT_device getRootDevice(){
		return rootDevice;
	}

	public BT_item getHomeScreenData(){
		return screens.size() > 0 ? screens.get(0) : null;
	}

	/**
	 * A linear scan returns the first match, so with duplicate ids or nicknames the earlier screen
	 * wins, and no match gives null.
	 */
	public BT_item getScreenDataByItemId(String itemId){
		for(BT_item theScreen : screens){
			if(theScreen.getItemId().equals(itemId)){
				return theScreen;
			}
		}
		return null;
	}

	public BT_item getScreenDataByItemNickname(String itemNickname){
		for(BT_item theScreen : screens){
			if(theScreen.getItemNickname().equals(itemNickname)){
				return theScreen;
			}
		}
		return null;
	}

	public BT_item getCurrentScreenData(){
		return currentScreenData;
	}

	public void setCurrentScreenData(BT_item theScreen){
		this.currentScreenData = theScreen;
	}
}
