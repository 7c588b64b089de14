package com.renvavik;

import android.app.Activity;
import android.app.FragmentTransaction;
import android.os.Bundle;

/**
 * The launcher activity: shows the home screen, and each screen as the fragment of the class
 * named by its itemType.
 */
public class BT_activity_host extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Only on a first start. After a rotation the fragment manager restores the shown screens,
		// and showing home here would replace the restored screen.
		if(savedInstanceState == null){
			showScreen(renvavik_appDelegate.rootApp.getHomeScreenData(), false);
		}
	}

	public void showScreen(BT_item theScreen, boolean addToBackStack){
		BT_fragment theFragment;
		try{
			// The class is looked up by item type in this package, so an itemType must name a
			// BT_fragment subclass with a public no-argument constructor. Any other type is logged
			// and the screen stays as it was.
			theFragment = (BT_fragment) Class.forName("com.renvavik." + theScreen.getItemType()).newInstance();
		}catch(Exception e){
			BT_debugger.showIt("BT_activity_host: EXCEPTION creating a screen of type \"" + theScreen.getItemType() + "\": " + e.toString());
			return;
		}
		theFragment.screenData = theScreen;
		theFragment.screenItemId = theScreen.getItemId();
		theFragment.fragmentName = theScreen.getItemType();
		// the screen's JSON, from which BT_fragment gets its item back when the system re-creates it
		Bundle theArguments = new Bundle();
		theArguments.putString("screenJson", theScreen.getJsonObject().toString());
		theFragment.setArguments(theArguments);
		FragmentTransaction theTransaction = getFragmentManager().beginTransaction().replace(android.R.id.content, theFragment);
		// Only screens opened from another screen go on the back stack, so Back from the home
		// screen leaves the app.
		if(addToBackStack){
			theTransaction.addToBackStack(null);
		}
		theTransaction.commit();
	}

	// Back returns to the screen before, and leaves the app from the home screen
	@Override
	public void onBackPressed(){
		if(getFragmentManager().getBackStackEntryCount() > 0){
			getFragmentManager().popBackStack();
		}else{
			super.onBackPressed();
		}
	}
}
