/*
 * Builds a radial menu screen: a center button sits mid-screen, and each child item in the
 * screen's JSON becomes a button placed on a circle of diameter menuSize around it. onCreateView
 * reads sizes and image names and creates the center button. onResume then calls parseScreenData
 * once, which creates the item buttons with ids from 4000 upward at 1x1 size. Tapping the center
 * button runs animateMenu, which slides and fades every item button between the center and its
 * ring spot and flips the shared isClosed flag. menuButtonPressed does the same toggle without
 * animation, and tapping an item button loads the screen it points to.
 */
package com.renvavik;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONObject;

public class CR_animated_circlemenu extends BT_fragment {
	
    private float defaultTriangleHypotenuse;
    private float minBounceOfTriangleHypotenuse;
    private float maxBounceOfTriangleHypotenuse;
    private float maxTriangleHypotenuse;

    private RelativeLayout theContainer;
    private ImageButton centerButton;
    /**
     * Set true only after parseScreenData finds a childItems array and adds every button without
     * an exception. onCreateView resets it, so a newly created view gets its buttons again.
     */
    private boolean didLoadData;
    /**
     * Open/closed toggle that animateMenu and menuButtonPressed both read and flip. It starts
     * false while the item buttons start collapsed at 1x1, so the first tap of the center button
     * expands them.
     */
    private boolean isClosed;
    /**
     * Diameter of the button ring; each item button is offset from the shared center point by
     * menuSize/2.
     */
    private float menuSize;
    /**
     * Side length of every square button, the center button included.
     */
    private float buttonSize;
    private String centerButtonImageName;
    private String centerButtonBackgroundImageName;
    private String buttonImageNameFormat;
    private float centerButtonSize;
    private int buttonCount;
    private TextView buttonLabel;
    private ChildItemAdapter childItemAdapter;
    /**
     * Subtracted, along with a further 20, from the vertically centered top margin in every
     * placement, so all buttons share one center point.
     */
    private int navBarHeight;
    private int screenWidth;
    private int screenHeight;
    private ArrayList<BT_item> menuItems;
    private boolean isInitialLoad=true;
    private boolean isOpening;
    private boolean isInProcessing;
    private ArrayList<View>theButtons;
    /**
     * Count of item buttons actually added by parseScreenData. The animation and toggle loops
     * visit ids 4000 to 4000+numberOfItems-1.
     */
    private int numberOfItems;
    private View thisScreensView;
    private boolean shouldRecoverToNormalStatusWhenViewWillAppear;

    /**
     * Downloaded screen JSON read by downloadScreenDataHandler; an empty value there takes the
     * error path.
     */
    private String JSONData="";

    // Parses downloaded screen data, or shows an error when nothing was downloaded.
    Handler downloadScreenDataHandler=new Handler(){
        @Override
        public void handleMessage(Message msg){
            if (JSONData.length()<1){
                // parseScreenData hides the progress indicator itself, so only the error path
                // needs this call.
                hideProgress();
                showAlert(getString(R.string.errorTitle),getString(R.string.errorDownloadingData));
            }else{
                parseScreenData(JSONData);
            }
        }
    };
	
	   // Builds the center button from the screen's configuration
	   @Override
	   public View onCreateView(LayoutInflater inflater,
	         ViewGroup container, Bundle savedInstanceState) {
      // Kept so that animateMenu, menuButtonPressed and parseScreenData can look up the container
      // later.
      thisScreensView = inflater.inflate(R.layout.cr_screen_animated_circlemenu,
            container, false);
      isClosed=false;
      didLoadData=false;
      menuItems=new ArrayList<BT_item>();
      theButtons=new ArrayList<View>();
      // Small-device values are read first, with defaults of 300 and 75. On large devices the
      // block below overwrites all four values from the large keys, which use the same defaults.
      menuSize=Float.parseFloat(BT_strings.getJsonPropertyValue(screenData.getJsonObject(),"smallMenuSize","300"));
      buttonSize=Float.parseFloat(BT_strings.getJsonPropertyValue(screenData.getJsonObject(),"smallButtonSize","75"));
      centerButtonImageName=BT_strings.getJsonPropertyValue(screenData.getJsonObject(),"smallCenterButtonImage","cr_center_button.png");
      centerButtonBackgroundImageName=BT_strings.getJsonPropertyValue(screenData.getJsonObject(),"smallCenterButtonBackground","cr_center_background.png");
      if (renvavik_appDelegate.rootApp.getRootDevice().getIsLargeDevice()){
    	  menuSize=Float.parseFloat(BT_strings.getJsonPropertyValue(screenData.getJsonObject(),"largeMenuSize","300"));
          buttonSize=Float.parseFloat(BT_strings.getJsonPropertyValue(screenData.getJsonObject(),"largeButtonSize","75"));	
          centerButtonImageName=BT_strings.getJsonPropertyValue(screenData.getJsonObject(),"largeCenterButtonImage","cr_center_button.png");
          centerButtonBackgroundImageName=BT_strings.getJsonPropertyValue(screenData.getJsonObject(),"largeCenterButtonBackground","cr_center_background.png");
      }
      
      
      // The display size sets the shared center point. For a 720x1280 screen with buttonSize 75
      // and navBarHeight 0, the center button gets left margin 360-37 = 323 and top margin
      // 1205/2-20 = 582.
      Display display = getActivity().getWindowManager().getDefaultDisplay(); 
      screenWidth= display.getWidth();
      screenHeight= display.getHeight();
      
      // The same lp instance sizes and places both this button and the background image, so the
      // image sits directly under the button.
      Button centerButton=new Button(getActivity());
      RelativeLayout.LayoutParams lp=new RelativeLayout.LayoutParams((int)buttonSize,(int)buttonSize);
      lp.addRule(RelativeLayout.ALIGN_LEFT);
      lp.addRule(RelativeLayout.ALIGN_TOP);
      lp.setMargins((screenWidth/2)-(int)(buttonSize/2),((int)((screenHeight-(int)buttonSize)/2)) -navBarHeight-20,0,0);
      centerButton.setLayoutParams(lp);
      ImageView centerBtnBackground=(ImageView) thisScreensView.findViewById(R.id.centerBtnBckgrnd);
      centerBtnBackground.setImageDrawable(BT_fileManager.getDrawableByName(centerButtonBackgroundImageName)); 
      centerBtnBackground.setLayoutParams(lp);
      theContainer=(RelativeLayout) thisScreensView.findViewById(R.id.containerView);
      centerButton.setBackgroundDrawable(BT_fileManager.getDrawableByName(centerButtonImageName));
      theContainer.addView(centerButton);
      //initialize the center button
      centerButton.setOnClickListener(new View.OnClickListener(){
          @Override         
          public void onClick(final View button) {
        	  animateMenu();
          } 
      });
                    
      return thisScreensView;
   }

    /** Called when the Activity is made visible; parses the configured screen data. */ 
    @Override  
    public void onResume() {
        super.onResume();                
        // Passing an empty string makes parseScreenData read "childItems" from the screen's own
        // configuration. This runs once for each view, so a second resume adds no second set of
        // buttons.
        if (!didLoadData){
            parseScreenData("");
        }
    }	
	
	/**
	 * Runs a 1000 ms animation for each item button and then flips isClosed. Item i sits at 270 +
	 * i*360/n degrees, because (i+1)*360/n plus 270-360/n reduces to that. With n = 4 and menuSize
	 * 300 the offsets are (0,-150), (150,0), (0,150) and (-150,0), so item 0 is straight above the
	 * center, since screen y grows downward.
	 */
	public void animateMenu(){
		fragmentName=": animateMenu" + " - numberOfItems:"+ numberOfItems;
		  BT_debugger.showIt(fragmentName);
	   for (int i=0;i<numberOfItems;i++){
		   final int buttonCount=i;
		  Double degree=(i+1.0)*360.0/numberOfItems;
		  Double baseDegree=270.0-(360.0/numberOfItems);
		  Double degreeToUse=degree+baseDegree;
		  Double radian=(degreeToUse*Math.PI)/180;
		  int buttonX=(int) (((menuSize/2)*Math.cos(radian)));
		  int buttonY=(int) (((menuSize/2)*Math.sin(radian)));
		  // With isClosed true the offsets are negated, so the translation below runs from the
		  // ring spot back to the center instead of from the center out.
		  if (isClosed){
			  buttonX=-buttonX;
			  buttonY=-buttonY;
			  BT_debugger.showIt(fragmentName + ": opening menu");
			  BT_debugger.showIt(fragmentName +": buttonX="+buttonX + " buttonY="+buttonY);
		  }else{
			  BT_debugger.showIt(fragmentName + ": closing menu");
			  BT_debugger.showIt(fragmentName +": buttonX="+buttonX + " buttonY="+buttonY);
		  }
		  // The translation is a delta from the button's final layout position, which
		  // onAnimationStart sets, and it always ends at zero offset.
		  Animation translate=new TranslateAnimation(-buttonX, 0, -buttonY, 0);
		  translate.setDuration(1000);
		  theContainer=(RelativeLayout) thisScreensView.findViewById(R.id.containerView);
		  // dump container's possible children.
		  int childcount = theContainer.getChildCount();
		  // Logs the id and class of each child of the container on every pass and changes
		  // nothing.
		  for (int j = 0 ; j < childcount ; j++){
				View thisView=theContainer.getChildAt(j);
				BT_debugger.showIt(fragmentName + ": thisView:"+ thisView.getId() + "; class=" + thisView.getClass());
				}   		  
		  // Matches the id given in parseScreenData: 4000 plus the item's index.
		  final int tmpID=i+4000;
		  
			final Button thisButton=(Button) theContainer.findViewById(tmpID);
				// The listener reads isClosed when it fires. That happens after this method has
				// flipped the flag at its end, so here true means the buttons are expanding.
				translate.setAnimationListener(new Animation.AnimationListener(){
		        	@Override
		        	public void onAnimationStart(Animation animation) {  
		        		  // Recomputes the un-negated ring offset. When expanding, the button gets
		        		  // full size at its ring spot; when collapsing, it gets full size at the
		        		  // center for the slide inward.
		        		  Double degree=(buttonCount+1.0)*360.0/numberOfItems;
		        		  Double baseDegree=270.0-(360.0/numberOfItems);
		        		  Double degreeToUse=degree+baseDegree;
		        		  Double radian=(degreeToUse*Math.PI)/180;
		        		  int buttonX=(int) (((menuSize/2)*Math.cos(radian)));
		        		  int buttonY=(int) (((menuSize/2)*Math.sin(radian)));
		        		  if (!isClosed){
		        			  buttonX=0;
		        			  buttonY=0;
		    			  }
		        		  RelativeLayout.LayoutParams thelp=new RelativeLayout.LayoutParams((int) buttonSize,(int) buttonSize);
		        		  thelp.setMargins(((int)(screenWidth-(int)buttonSize)/2)+buttonX,((int)((screenHeight-(int)buttonSize)/2)-navBarHeight-20)+buttonY,0,0);	
		        		  BT_debugger.showIt(fragmentName + ": animating to:"+ thelp.topMargin +"," +thelp.bottomMargin+","+thelp.leftMargin+","+thelp.rightMargin);
	        			  thisButton.setLayoutParams(thelp);
		        		}
		        	
		        	@Override
		        	public void onAnimationRepeat(Animation animation) {
		        		
		        		}
		        	
		        	@Override
		        	public void onAnimationEnd(Animation animation) {
		        		// After expanding, the background is made fully opaque. After collapsing,
		        		// the button shrinks back to 1x1 with zero margins, at the container's
		        		// top-left.
		        		if (isClosed){
			        		thisButton.getBackground().setAlpha(255);
		        		}else{
		        			RelativeLayout.LayoutParams thelp=new RelativeLayout.LayoutParams(1,1);
		        			thisButton.setLayoutParams(thelp);
		        		}	
		        	}});    
				// Before the flip, true means the menu is collapsing, so the translation is paired
				// with a fade from opaque to transparent. The else branch fades in while
				// expanding. AnimationSet(true) makes both parts share one interpolator.
				if (isClosed){
					  AlphaAnimation animation1 = new AlphaAnimation(1.0f, 0.0f );
					  animation1.setDuration(1000);
					  animation1.setStartOffset(0);
					  AnimationSet animations = new AnimationSet( true );
					  animations.addAnimation(translate);
					  animations.addAnimation(animation1);
					  BT_debugger.showIt(fragmentName + ": starting close animation...");
					  // A button missing from the container is logged and skipped instead of
					  // animated.
					  if (thisButton!=null)
						  thisButton.startAnimation(animations);
					  else
						  BT_debugger.showIt(fragmentName + ": button is null");
				}else{
					  AlphaAnimation animation1 = new AlphaAnimation(0.0f, 1.0f );
					  animation1.setDuration(1000);
					  animation1.setStartOffset(0);
					  AnimationSet animations = new AnimationSet( true );
					  animations.addAnimation(translate);
					  animations.addAnimation(animation1);
					  BT_debugger.showIt(fragmentName + ": starting close animation...");
				  if (thisButton!=null)
					  thisButton.startAnimation(animations);
				  else
					  BT_debugger.showIt(fragmentName + ": button is null");
				}			

	   }
												
		  // Flipped only after every animation has been started; this is the state the listeners
		  // see.
		  if (isClosed){
			  isClosed=false;
		  }else{
			  isClosed=true;
		  }	  		
	}
	
	
	/**
	 * The same toggle as animateMenu, without animation. With isClosed false, each button is
	 * sized, placed at its ring spot and shown. With isClosed true, it is placed at the center and
	 * hidden. Every id 4000+i below numberOfItems must exist in the container, because tmpButton
	 * is used without a null check.
	 */
	public void menuButtonPressed(){
		
		fragmentName=": menuButtonPressed";
		BT_debugger.showIt(": menuButtonPressed");
		
		ViewGroup theContainer=(ViewGroup) thisScreensView.findViewById(R.id.containerView);
		for (int i=0;i<numberOfItems;i++){
		  int buttonX=0;
		  int buttonY=0;
			if (!isClosed){
			  Double degree=(i+1.0)*360.0/numberOfItems;
			  Double baseDegree=270.0-(360.0/numberOfItems);
			  Double degreeToUse=degree+baseDegree;
			  Double radian=(degreeToUse*Math.PI)/180;
			  buttonX=(int) (((menuSize/2)*Math.cos(radian)));
			  buttonY=(int) (((menuSize/2)*Math.sin(radian)));
			}
			final int tmpID=i+4000;
			Button tmpButton=(Button) theContainer.findViewById(tmpID);
			  RelativeLayout.LayoutParams thelp=new RelativeLayout.LayoutParams((int) buttonSize,(int) buttonSize);
			  thelp.setMargins(((int)(screenWidth-(int)buttonSize)/2)+buttonX,((int)((screenHeight-(int)buttonSize)/2)-navBarHeight-20)+buttonY,0,0);	
			  if (isClosed){
				  tmpButton.setVisibility(View.INVISIBLE);
			  }else{
				  tmpButton.setVisibility(View.VISIBLE);
			  }
			  tmpButton.setLayoutParams(thelp);
		}	
		
		  if (isClosed){
			  isClosed=false;
		  }else{
			  isClosed=true;
		  }
	}
	
	// Check for, and parse if needed, screen-level JSON data.
	public void parseScreenData(String theJSONString){
		BT_debugger.showIt(fragmentName+":parseScreenData");
		try{
			// Only menuItems is cleared. Buttons already in the container stay, and each call adds
			// a new set with the same ids, which is why onResume calls this only while didLoadData
			// is false.
			menuItems.clear();

			JSONArray items=null;

			
			// An empty argument selects the screen's own childItems; any other text is parsed as a
			// JSON object. Malformed text lands in the catch below with no buttons added, and a
			// missing childItems key leaves items null.
			if (theJSONString.length()<1){
				// We didn't get any data to parse, so we must be using the original data.
				BT_debugger.showIt(fragmentName + ": using current configuration data");
				if (( screenData.getJsonObject()).has("childItems")){
					BT_debugger.showIt(fragmentName +": childItems found");
					items = screenData.getJsonObject().getJSONArray("childItems");
					BT_debugger.showIt(fragmentName +": number of childItems = " + items.length() );			
				}

			}else{			
				JSONObject raw = new JSONObject(theJSONString);
				if ((raw).has("childItems")){
					items = raw.getJSONArray("childItems");
				}
			} //if (theJSONString.length() < 1)			


			
			if (theContainer==null){
				BT_debugger.showIt(fragmentName + ": theContainer is null - resetting");

			theContainer=(RelativeLayout) thisScreensView.findViewById(R.id.containerView);

			}
			
    	  // Reset before the loop and raised only after each button is added, so after an
    	  // exception partway it still equals the number of buttons placed.
    	  numberOfItems=0;
    	  BT_debugger.showIt(fragmentName + ": items:" + (items!=null ? items.length() : 0));
    	  if (items!=null){
    			  for (int i=0;i<items.length();i++){
    				  
    				   BT_debugger.showIt(fragmentName + ": item #" + i);  				   
	    			  JSONObject tmpJson=items.getJSONObject(i);
	    			  BT_item tmpItem=new BT_item();
	    			  // Set the item's itemId
	            		if (tmpJson.has("itemId")){
	  	            		  tmpItem.setItemId(tmpJson.getString("itemId"));
		  	              }
	            		// Set the item's type
	              if (tmpJson.has("itemType")){
	            		  tmpItem.setItemType(tmpJson.getString("itemType"));
	              }
	    			  tmpItem.setJsonObject(tmpJson);
	    			  menuItems.add(tmpItem);
	    			  
	    				// Then build a view for this item
	    				Button theNewButton=new Button(getActivity());
	    				// Each button starts at 1x1 with its margins already at its ring spot. The
	    				// angle uses items.length(), which equals numberOfItems once the loop
	    				// completes.
	    				RelativeLayout.LayoutParams thelp=new RelativeLayout.LayoutParams(1,1);
	    				
	    				Double degree=(i+1.0)*360.0/items.length();
	    				Double baseDegree=270.0-(360.0/items.length());
	    				Double radian=((degree+baseDegree)*Math.PI)/180;
	    				int buttonX=(int) (((menuSize/2)*Math.cos(radian)));
	    				int buttonY=(int) (((menuSize/2)*Math.sin(radian)));
	    				
	    				BT_debugger.showIt(fragmentName + ": button #" + i + " will have margins of:"+ buttonX + ", " +buttonY);
	    				  thelp.setMargins(((int)(screenWidth-(int)buttonSize)/2)+buttonX,((int)((screenHeight-(int)buttonSize)/2)-navBarHeight-20)+buttonY,0,0);
	    				  
		    			  
		        		String theButtonImg="";
		        		 // background image
		        		  
		        		  int randomButton=(int) (Math.random()*10)+1;
		        		  // Math.random() returns a value in [0,1), so randomButton is 1 to 10.
		        		  // For example, 0.37 gives (int)3.7+1 = 4 and the name cr_button4.png.
		        		  // The clamps hold that range.
		        		  if (randomButton<1) randomButton=1;
		        		  if (randomButton>10) randomButton=10;
		        		  String randomButtonName="cr_button"+randomButton+".png";
		        		  // The random name is only a fallback for an item with no large or small
		        		  // image name for this device.
		        		  if (renvavik_appDelegate.rootApp.getRootDevice().getIsLargeDevice()){
		        			  theButtonImg=BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(),"largeImageName",randomButtonName);
		            		}else{
		            			theButtonImg=BT_strings.getJsonPropertyValue(tmpItem.getJsonObject()  ,"smallImageName",randomButtonName);
		            		}
		        		  BT_debugger.showIt(fragmentName + ": adding button with image:" +theButtonImg);
		        			  theNewButton.setBackgroundDrawable(BT_fileManager.getDrawableByName(theButtonImg));
                          BT_debugger.showIt(fragmentName + ": image found");
		          		  theNewButton.setLayoutParams(thelp);
							// Ids start at 4000 so animateMenu and menuButtonPressed can find each
							// button from its index alone.
							final int buttonID=i+4000;
							BT_debugger.showIt(fragmentName+ ": buttonID="+buttonID);
							theNewButton.setId(buttonID);							
							theNewButton.setOnClickListener(new View.OnClickListener(){
					            @Override         
					            public void onClick(View arg0) {
					            	BT_debugger.showIt(fragmentName + ": button #"+ buttonID + " pressed");
				            		String loadScreenWithItemId=BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(),"loadScreenWithItemId","");
				            		String loadScreenWithNickname=BT_strings.getJsonPropertyValue(tmpItem.getJsonObject(),"loadScreenWithNickname","");
				            		// The value none, in any letter case, makes the tap do
				            		// nothing.
				            		if (!loadScreenWithItemId.equalsIgnoreCase("none")){		    						
				            			// Lookup order: an itemId longer than one character, then
				            			// a nickname longer than one character, then an inline
				            			// loadScreenObject. A one-character value counts as unset.
				            			BT_item tapScreenLoadObject=null;
				            			// Prefer the itemId when one is set
		        						if ((loadScreenWithItemId.length() > 1) && (!loadScreenWithItemId.equalsIgnoreCase("none"))){
		        							// Load the screen by itemId
		        							BT_debugger.showIt(fragmentName +":handleItemTap loads screen with itemId: \"" + loadScreenWithItemId +"\"");
		        							tapScreenLoadObject= renvavik_appDelegate.rootApp.getScreenDataByItemId(loadScreenWithItemId);
		        						}else{
		        							if (loadScreenWithNickname.length() > 1){
		        								BT_debugger.showIt(fragmentName +":handleItemTap loads screen with nickname: \"" + loadScreenWithNickname +"\"");
		        								tapScreenLoadObject= renvavik_appDelegate.rootApp.getScreenDataByItemNickname(loadScreenWithNickname);
		        							}else{
		        								
									        	  try {
									        		  JSONObject obj= tmpItem.getJsonObject();
									        		  if (obj.has("loadScreenObject")) {
									    				// This button is configured to load a screen                    				
									                    // Read the screen-object
									        			  BT_debugger.showIt(fragmentName +":handleItemTap button loads screen object configured with JSON object.");

									        			  // Copies itemId, itemNickname and itemType from the
									        			  // inline object when present, and keeps the object
									        			  // itself as the item's JSON.
									        			  JSONObject tmpLoadScreen=obj.getJSONObject("loadScreenObject");
									        			  tapScreenLoadObject=new BT_item();
									        			  if (tmpLoadScreen.has("itemId")){
										        			  tapScreenLoadObject.setItemId(tmpLoadScreen.getString("itemId"));
									        			  }
									        			  if (tmpLoadScreen.has("itemNickname")){
										        			  tapScreenLoadObject.setItemNickname(tmpLoadScreen.getString("itemNickname"));
									        			  }		        			
									        			  if (tmpLoadScreen.has("itemType")){
										        			  tapScreenLoadObject.setItemType(tmpLoadScreen.getString("itemType"));
									        			  }
									        			  if (obj.has("loadScreenObject")){
										        			  tapScreenLoadObject.setJsonObject(tmpLoadScreen);
		            									}
		    											} // obj.has(loadScreenObject)						        		  
									        	  	} catch (Exception e) {
								    					BT_debugger.showIt(fragmentName +":handleItemTap EXCEPTION reading screen-object for item: " + e.toString());
									        	  	} // try - catch
		        							} // if loadScreenWithNickname.length() > 1
		        						} // If (loadScreenWithItemId.length() > 1 && (!loadScreenWithItemId.equalsIgnoreCase("none")) )
					        		    		                    			
		        						// null here means no lookup matched and no inline object
		        						// was read, so the user sees an error alert instead.
		        						if (tapScreenLoadObject!=null){
			        						loadScreenObject(null,tapScreenLoadObject);
		        						}else{
		    					            BT_debugger.showIt(fragmentName+":handleItemTap ERROR. No screen is connected to this item?");
		        				            // Show the error alert
		        				            String errTitle=renvavik_appDelegate.getApplication().getString(R.string.errorTitle);
		        				            String errMsg=renvavik_appDelegate.getApplication().getString(R.string.errorNoScreenConnected);
		    						        showAlert(errTitle,errMsg);		        							
		        						}
						        		   	} // If (!loadScreenWithItemId.equalsIgnoreCase("none"))
					        		                       	
					            } // on click
							}); // theNewButton.setOnClickListener...
							  theContainer.addView(theNewButton);
							numberOfItems++;
					    	  BT_debugger.showIt(fragmentName + ": numberOfItems updated to:" + numberOfItems);

              } // for loop
    			  // Reached only when childItems existed and every button was added.
    			  didLoadData=true;

		  
    	  }else{
    		  BT_debugger.showIt(fragmentName+":parseScreenData NO CHILD ITEMS?");
    	  }
		} catch (Exception e) {
			BT_debugger.showIt(fragmentName +":parseScreenData EXCEPTION " + e.toString());
		}
		// Runs on every path through the method, including the exception path and the no-items
		// path.
		hideProgress(); 
	} // parseScreenData	

	
	/**
	 * Only shows the progress indicator; nothing here fetches data or fills JSONData.
	 */
	public void refreshScreenData(){
		  BT_debugger.showIt(fragmentName +":refreshScreenData");
		showProgress(null,null);
	}

    /**
     * Scales by 10^places, rounds half up to a long, then scales back: round(3.14159, 2) gives
     * 314.159, then 314, then 3.14. Negative places throw. For 19 or more places the factor
     * narrows to Long.MAX_VALUE.
     */
    public static double round(double value, int places) {
        if (places < 0)
            throw new IllegalArgumentException();

        long factor = (long) Math.pow(10, places);
        value = value * factor;
        long tmp = Math.round(value);
        return (double) tmp / factor;
    }

	
   // Adapter for the menu's child items.

	private class ChildItemAdapter extends BaseAdapter {

	      /**
	       * Returns menuItems.size(); logging is its only other effect.
	       */
	      public int getCount() {
	    	  BT_debugger.showIt(fragmentName + ":ChildItemAdapter getCount=" + menuItems.size());
	    	  if ((menuItems.size()>0)&&(isInitialLoad)){
	    		  for (int i=0;i<menuItems.size();i++){
	    		  }
	    	  }
	         return menuItems.size();
	     }

	       /**
	        * A position equal to the list size yields null; any other out-of-range position throws
	        * from ArrayList.get.
	        */
	       public Object getItem(int pos) {
	    	  BT_debugger.showIt(fragmentName + ":ChildItemAdapter getItem");
	         if (pos == menuItems.size()) {
	            return null;
	         } else {
	            return menuItems.get(pos);
	         }
	      }

	       /**
	        * Returns -1 for the one-past-end position; otherwise it returns the item's own index
	        * rather than the position.
	        */
	       public long getItemId(int pos) {
	         if (pos == menuItems.size()) {
	            return -1;
	         } else {
	            return menuItems.get(pos).getItemIndex();
	         }
	      }

	       /**
	        * Reuses convertView when one is given and otherwise inflates the cell layout. The row
	        * is tagged with its BT_item and returned without further binding.
	        */
	       public View getView(final int position, View convertView, ViewGroup parent) {
	          View rowView = convertView;
	        BT_debugger.showIt(fragmentName + ":getView");
	        BT_item tmpItem=menuItems.get(position);

	  		BT_strings.getJsonPropertyValue(tmpItem.getJsonObject()  ,"titleText","");
          
	          if (rowView == null) {
	            // Get a new instance of the row layout view    	  
	        	  LayoutInflater inflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	        	  rowView = inflater.inflate(R.layout.cr_animated_button_cell, null);
	          }
        	  
	          rowView.setTag(tmpItem);

	        return rowView;
	      } //getView
	  	
	   } //ChildItemAdapter 	

		
} //CR_animated_circlemenu
