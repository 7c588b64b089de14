package com.renvavik;

import android.app.AlertDialog;
import android.app.Fragment;
import android.app.ProgressDialog;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The base of every screen: its configuration, progress and alert dialogs, and the loading of
 * other screens.
 */
public class BT_fragment extends Fragment {

	public String fragmentName = "";
	public BT_item screenData;
	public String screenItemId = "";
	private ProgressDialog progressBox = null;

	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// the screens add their own items to the options menu
		setHasOptionsMenu(true);
		// re-created by the system (after a rotation, say): the item comes back from the arguments
		if(screenData == null){
			JSONObject theJson;
			try{
				// JSON that does not parse gives an empty item, whose id and type are then "".
				theJson = new JSONObject(getArguments().getString("screenJson"));
			}catch(JSONException e){
				theJson = new JSONObject();
			}
			screenData = BT_application.getItemFromJson(theJson);
			screenItemId = screenData.getItemId();
			fragmentName = screenData.getItemType();
		}
	}

	public void showProgress(String theTitle, String theMessage){
		// Any box already shown is dismissed first, so at most one is open and this field holds
		// it.
		hideProgress();
		// true makes the progress indeterminate.
		progressBox = ProgressDialog.show(getActivity(), theTitle, theMessage, true);
	}

	public void hideProgress(){
		if(progressBox != null){
			progressBox.dismiss();
			progressBox = null;
		}
	}

	/**
	 * The OK button has no listener, so it only closes the alert.
	 */
	public void showAlert(String theTitle, String theMessage){
		new AlertDialog.Builder(getActivity())
			.setTitle(theTitle)
			.setMessage(theMessage)
			.setPositiveButton("OK", null)
			.show();
	}

	// opens the screen on top of this one; Back returns here
	public void loadScreenObject(BT_item theMenuItem, BT_item theScreen){
		// Needs this fragment to be attached to a BT_activity_host, which the cast below requires.
		BT_debugger.showIt(fragmentName + ":loadScreenObject itemId: \"" + theScreen.getItemId() + "\" itemType: \"" + theScreen.getItemType() + "\"");
		((BT_activity_host) getActivity()).showScreen(theScreen, true);
	}
}
