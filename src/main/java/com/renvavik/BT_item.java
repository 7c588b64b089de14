/*
 * Holds one configuration item's id, type, nickname and index, together with the JSON it was built
 * from, from which screens read their further settings. The fields start as "", 0 and an empty
 * JSONObject, so the getters return no null unless a setter was given one.
 */
package com.renvavik;

import org.json.JSONObject;

/**
 * One item of the configuration: a screen, a menu item or a question, with its JSON.
 */
public class BT_item {

	private String itemId = "";
	private String itemType = "";
	private String itemNickname = "";
	private int itemIndex = 0;
	private JSONObject jsonObject = new JSONObject();

	public String getItemId(){
		return itemId;
	}
	public void setItemId(String itemId){
		this.itemId = itemId;
	}
	public String getItemType(){
		return itemType;
	}
	public void setItemType(String itemType){
		this.itemType = itemType;
	}
	public String getItemNickname(){
		return itemNickname;
	}
	public void setItemNickname(String itemNickname){
		this.itemNickname = itemNickname;
	}
	public int getItemIndex(){
		return itemIndex;
	}
	public JSONObject getJsonObject(){
		return jsonObject;
	}
	public void setJsonObject(JSONObject jsonObject){
		this.jsonObject = jsonObject;
	}
}
