/*
 * Runs a multiple-choice quiz screen whose settings come from this screen's JSON. onCreateView
 * reads the settings and wires up to 20 answer buttons. onResume then loads the question items
 * once, from a cached file, a downloaded URL, a bundled asset or the screen's own childItems, and
 * parseScreenData hands them to startQuiz. Each question shows its answers shuffled across the
 * buttons. answerClick scores a tap and posts mDelayTask, which after quizQuestionDelay seconds
 * shows an explanation dialog or the next question, until endQuiz prints the results. The first
 * four buttons are then reused as Try Again, Continue or Show Reward, Quit and Share.
 * currentQuestion, allowNext and quizIsComplete are the shared state that decides what a tap
 * means.
 */
package com.renvavik;

import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class NAD_advanced_quiz extends BT_fragment {

	/**
	 * Set to true once onCreateView has built the view.
	 */
	public boolean didCreate = false;
	
	/**
	 * Text written by DownloadScreenDataWorker on its own thread and read by
	 * downloadScreenDataHandler after the worker's message arrives; an empty value there is
	 * treated as a failed download.
	 */
	private String JSONData = "";
	private DownloadScreenDataWorker downloadScreenDataWorker;
	/**
	 * Questions in the order they are asked, indexed by currentQuestion. It holds every parsed
	 * item unless startQuiz shuffles and trims it.
	 */
	private ArrayList<BT_item> childItems = null;
	/**
	 * Parallel to idArray: buttonArray[i] is the view with id idArray[i], so every loop over
	 * idArray.length can index this array.
	 */
	public Button[] buttonArray = null;
	/**
	 * Guards onResume so the questions load only once per created view; onCreateView clears it.
	 */
	private boolean didInit = false;
	private boolean didFinishOnce = false;
	/**
	 * Whether the current question shows an image; the fade calls read it to decide whether the
	 * image view takes part.
	 */
	private boolean isThereAnImage;
	
	// Behavior + Variables
	private String dataURL = "";
	/**
	 * Cache file name for downloaded question data, built from the screen's item id in
	 * onCreateView.
	 */
	private String saveAsFileName = "";
	/**
	 * 0 means ask every item; parseScreenData caps any larger value at the number of items found.
	 */
	private int quizNumberOfQuestions = 0;
	/**
	 * Seconds between an answer and the next question; answerClick and syncDelay replace any value
	 * above 10 with 2.
	 */
	private int quizQuestionDelay = 0;
	private boolean quizRandomizeQuestions = false;
	private int quizPointsPerAnswer = 0;
	/**
	 * Sum of quizPointsPerAnswer over correct answers, compared with quizRewardIfPointsOver at the
	 * end.
	 */
	public int totalScore;
	public String questionTextAlignment = "";
	public String answerTextAlignment = "";
	private boolean quizShowCorrectAnswers = false;
	private boolean quizShowIncorrectAnswers = false;
	private String quizFinishScreenItemId = "";
	private String quizFinishScreenNickname = "";
	private String quizRewardScreenNickname = "";
	private String quizRewardScreenItemId = "";
	/**
	 * Score needed, inclusive, for the reward screen to be offered.
	 */
	private int quizRewardIfPointsOver = 0;
	private String quizSoundEffectFileNameCorrect = "";
	private String quizSoundEffectFileNameIncorrect = "";
	private String quizSoundEffectFileNameFinished = "";
	private String quizSoundEffectFileNameReward = "";
	private String sendResultsToURL = "";
	private int quizImageCornerRadius = 0;
	private String quizFontColorQuestions = "";
	private String quizFontColorAnswers = "";
	private String topBarBackgroundColor = "";
	private String quizQuestionBackgroundColor = "";
	private String quizButtonColorAnswers = "";
	private String quizButtonColorCorrect = "";
	private String quizButtonColorIncorrect = "";
	private int quizTopBarFontSizeSmallDevice = 0;
	private int quizQuestionFontSizeSmallDevice = 0;
	private int quizButtonFontSizeSmallDevice = 0;
	private int quizTopBarFontSizeLargeDevice = 0;
	private int quizQuestionFontSizeLargeDevice = 0;
	private int quizButtonFontSizeLargeDevice = 0;
	private int quizQuestionFontSize = 0;
	private int quizAnswerFontSize = 0;
	private boolean quizShowScore = true;
	private String quizFontColorScore = "";
	private boolean showQuestionNumber = true;
	private boolean quizShowTimer = true;
	private String quizFontColorTimer = "";
	private String quizFontColorQuestionNumber = "";
	private boolean enableResetTimer = false;
	/**
	 * Percentage that numberRight over quizNumberOfQuestions must reach or exceed for "Passed",
	 * when enablePassingScore is on.
	 */
	public double passing_mark = 0;
	private boolean enableEmail = false;
	public String emailSubject = "";
	public String emailMessage = "";
		
	public String appendedString = "";
	
	private boolean enableShareViaAndy = false;
	private String andyText = "";
	private String andyURL ="";
	
	private boolean enableFB = false;
	public String fbText = "";
	public String fbLocalImageName = "";
	public String fbImageURL = "";
	public String fbURL = "";
	
	private boolean enableTwitter = false;
	public String twtText = "";
	public String twtImage = "";
	public String twtImageURL = "";
	public String twtURL = "";
	
	private boolean enableEmailDev = false;
	public String devEmailAddress = "";
	/**
	 * Number of visible answer buttons for the current question, and so the number of answer texts
	 * read. It must not exceed the 20 buttons.
	 */
	private int numberOfAnswerBoxes = 0;
	private boolean enableExplanationScreen = false;
	public String explanationScreenTransitionType = "";
	public String explanationScreenNickname = "";
	public String explanationScreenItemId = "";
	public String explanationText = "";
	/**
	 * True when one answer count from the screen settings applies to all questions; false makes
	 * showNextQuestion read each question's own count.
	 */
	public boolean globalNumberOfAnswers = true;
	/**
	 * Result text built by endQuiz, shown in the question view and reused by shareScore.
	 */
	private String results = "";
	private boolean enableWrongAnswerExplanation = false;
	/**
	 * Outcome of the latest tap; mDelayTask reads it to decide whether a wrong-answer-only
	 * explanation is due.
	 */
	boolean isCorrect = true;
	private boolean enablePassingScore = false;
	public String navBarTitleText;
	
	public MediaPlayer soundPlayerCorrect;
	public MediaPlayer soundPlayerIncorrect;
	public MediaPlayer soundPlayerFinished;
	public MediaPlayer soundPlayerReward;
	
	private boolean disableScrollBar = true;
	private boolean disableVerticalScrollBar;
	
	/**
	 * Time in milliseconds the timer counts from; null until startQuiz first runs, which onResume
	 * checks before restarting the timer.
	 */
	public Long startTime;
	/**
	 * Index into childItems of the question on screen; endQuiz sets it back to 0.
	 */
	public int currentQuestion;
	/**
	 * 1 while a tap is accepted as an answer, 0 from the moment an answer is taken until the next
	 * question is shown.
	 */
	public int allowNext;
	/**
	 * 1 once endQuiz has run, which turns the answer buttons into the finish menu; startQuiz sets
	 * it back to 0.
	 */
	public int quizIsComplete;
	public int numberRight;
	public int numberWrong;
	/**
	 * Count of consecutive correct answers, held at 10 at most and reset to 0 by a wrong answer.
	 */
	public int numberStreak;
	public int totalSeconds;
	
	public String quizResultMessage;
	
	/**
	 * Every parsed question item, kept whole so startQuiz can shuffle it and take a fresh subset
	 * on each Try Again.
	 */
	public ArrayList<BT_item> questionPool;
	public RelativeLayout mainView;
	public ImageView questionImageView;
	public TextView questionTextView;
	public TextView txtTimer;
	public ScrollView scrollView;
	public RelativeLayout btnPanel;
	public RelativeLayout questionPanel;
	public TextView txtScore;
	public RelativeLayout topBox;
	public TextView questionNumberLabel;
	
	/**
	 * These 20 ids set the hard upper limit on answer boxes. Loops below assume buttonArray has
	 * exactly this length.
	 */
	private static final int idArray[] = { R.id.answer_1_Button,R.id.answer_2_Button,R.id.answer_3_Button,R.id.answer_4_Button,
			R.id.answer_5_Button,R.id.answer_6_Button,R.id.answer_7_Button,R.id.answer_8_Button,R.id.answer_9_Button,
			R.id.answer_10_Button,R.id.answer_11_Button,R.id.answer_12_Button,R.id.answer_13_Button,R.id.answer_14_Button,
			R.id.answer_15_Button,R.id.answer_16_Button,R.id.answer_17_Button,R.id.answer_18_Button,R.id.answer_19_Button,
			R.id.answer_20_Button
	};
	
	// ############################################################
	// ###################### ON CREATE ###########################
	// ############################################################

	@Override
	public View onCreateView(LayoutInflater inflater,
			ViewGroup container, Bundle savedInstanceState) {
		// Reads the settings first, because the colors, font sizes and answer-count mode applied
		// below all come from the fields getBTVariables fills.
		String method_name = "onCreateView";

		BT_debugger.showIt(fragmentName + ":" + method_name +
				" JSON itemId: \"" + screenData.getItemId() + "\"" +
				" itemType: \"" + screenData.getItemType() + "\"" +
				" itemNickname: \"" + screenData.getItemNickname() + "\"");

		View thisScreensView = inflater.inflate(R.layout.nad_advanced_quiz,
				container, false);

		getBTVariables();
		childItems = new ArrayList<BT_item>();
	
	
		// For an item id of "abc" this gives "abc_screenData.txt", the name the downloader writes
		// to and onResume looks for.
		saveAsFileName = screenData.getItemId() + "_" + "screenData.txt";
		
		// Without a dataURL the questions come from the screen's own JSON. Any cached file under
		// this name is removed because onResume checks the cache first and would otherwise parse
		// it instead.
		if (dataURL.length() < 1) {
			BT_fileManager.deleteFile(saveAsFileName);
		}
		
		scrollView = (ScrollView) thisScreensView.findViewById(R.id.scrollView);
		
		// **** QUESTIONS ****
		questionImageView = (ImageView) thisScreensView.findViewById(R.id.questionImage);
		questionImageView.setVisibility(View.GONE);
		questionTextView = (TextView) thisScreensView.findViewById(R.id.questionText);
		txtTimer = (TextView) thisScreensView.findViewById(R.id.timerView);
		txtScore = (TextView) thisScreensView.findViewById(R.id.scoreView);
		// topBox color
		topBox = (RelativeLayout) thisScreensView.findViewById(R.id.topView);
		questionNumberLabel = (TextView) thisScreensView.findViewById(R.id.questionNumberLabel);
		// question text color
		questionTextView.setTextColor(BT_color.getColorFromHexString(quizFontColorQuestions));
		txtTimer.setTextColor(BT_color.getColorFromHexString(quizFontColorTimer));
		txtScore.setTextColor(BT_color.getColorFromHexString(quizFontColorScore));
		questionNumberLabel.setTextColor(BT_color.getColorFromHexString(quizFontColorQuestionNumber));
		topBox.setBackgroundColor(BT_color.getColorFromHexString(topBarBackgroundColor));
		// question text background
		questionTextView.setBackgroundColor(BT_color.getColorFromHexString(quizQuestionBackgroundColor));
		questionTextView.setTextColor(BT_color.getColorFromHexString(quizFontColorQuestions));
		questionTextView.setText("Question Text");
	
	
		// prevent main panel and stuff from showing
		btnPanel = (RelativeLayout) thisScreensView.findViewById(R.id.answerView);
		// The quiz views stay hidden until parseScreenData and startQuiz fill them, so placeholder
		// text such as "Question Text" is never seen.
		topBox.setVisibility(View.INVISIBLE);
		btnPanel.setVisibility(View.INVISIBLE);
		questionImageView.setVisibility(View.INVISIBLE);
		questionTextView.setVisibility(View.INVISIBLE);
		
		
		BT_debugger.showIt("idArray.length : " + idArray.length);
 
		// One slot per id, 20 in all. The answer buttons are found once here and only shown,
		// hidden or relabelled afterwards.
		buttonArray = new Button[idArray.length];

 
		for (int i = 0; i < idArray.length; i++) {
    		// Each of the 20 ids must exist in the nad_advanced_quiz layout; a missing view comes
    		// back null and the next call on it throws.
    		buttonArray[i] = (Button) thisScreensView.findViewById(idArray[i]);
    		
    		// Every button shares answerClick, which decides from quizIsComplete whether the tap
    		// is an answer or a finish-menu choice.
    		buttonArray[i].setOnClickListener(new View.OnClickListener() {				
    			@Override
				public void onClick(View v) {
    				answerClick(v);
				}
			});
    			
    		// setup correct colors on answer buttons
    		buttonArray[i].setTextColor(BT_color.getColorFromHexString(quizFontColorAnswers));
    		buttonArray[i].setBackgroundColor(BT_color.getColorFromHexString(quizButtonColorAnswers));
    		
    		// setTextSize takes scaled-pixel units, so the configured numbers, for example the
    		// defaults 18 small and 20 large, are sp values.
    		if(renvavik_appDelegate.rootApp.getRootDevice().getIsLargeDevice()){
        		buttonArray[i].setTextSize(quizButtonFontSizeLargeDevice);
    		} else {
    			buttonArray[i].setTextSize(quizButtonFontSizeSmallDevice);
    		}
		}
		
		if(renvavik_appDelegate.rootApp.getRootDevice().getIsLargeDevice()){
    		questionTextView.setTextSize(quizQuestionFontSizeLargeDevice);
    		txtTimer.setTextSize(quizTopBarFontSizeLargeDevice);
    		txtScore.setTextSize(quizTopBarFontSizeLargeDevice);
    		questionNumberLabel.setTextSize(quizTopBarFontSizeLargeDevice);
		} else {
			questionTextView.setTextSize(quizQuestionFontSizeSmallDevice);
    		txtTimer.setTextSize(quizTopBarFontSizeSmallDevice);
    		txtScore.setTextSize(quizTopBarFontSizeSmallDevice);
    		questionNumberLabel.setTextSize(quizTopBarFontSizeSmallDevice);
		}
		
		// A positive screen-level count fixes the number of buttons for all questions; 0, the
		// default, makes showNextQuestion read "number_of_answers" from each question with 4 as
		// fallback.
		if (numberOfAnswerBoxes > 0) {
			globalNumberOfAnswers = true;
		} else {
			globalNumberOfAnswers = false;
		}
		
		if (disableScrollBar == true) {
			scrollView.setVerticalScrollBarEnabled(false);
		}
		
		// The players are prepared here so a tap can play a sound at once; onPause releases them
		// and onResume prepares them again.
		setupQuizSounds();
				
		didCreate = true;
		// Cleared so the next onResume loads questions into this freshly inflated view.
		didInit = false;
		return thisScreensView;
	} // onCreateView
	
	
	/**
	 * Fills every setting field from the screen JSON with a default for each missing key.
	 * Integer.parseInt and Double.parseDouble throw on a non-numeric value, and that exception
	 * leaves onCreateView.
	 */
	private void getBTVariables() {	
		
	
		dataURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "dataURL", "");
	
		// "0" marks the answer count as unset, which onCreateView turns into per-question counts.
		numberOfAnswerBoxes = Integer.parseInt((BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "number_of_answers", "0")));

	
		// "0" means use all items; parseScreenData replaces it with the item count.
		quizNumberOfQuestions = Integer.parseInt((BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "number_of_questions", "0")));

		
		quizQuestionDelay = Integer.parseInt((BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "delay_between_questions", "2")));
		
		
		if (BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "randomize_question_order", "1").equals("1")) {
			quizRandomizeQuestions = true;
		} else {
			quizRandomizeQuestions = false;
		}

		// This is the value startQuiz uses: only the exact string "1" turns shuffling on, and a
		// missing key gives false.
		quizRandomizeQuestions = getBTBool("randomize_question_order", "0"); 
		
		
		quizPointsPerAnswer = Integer.parseInt((BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "points_per", "1")));

		// Both alignments read "text_just", so questions and answers always align alike; in
		// startQuiz only "left" gives left alignment and any other value centers.
		questionTextAlignment = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "text_just", "");
		answerTextAlignment = BT_strings.getJsonPropertyValue(screenData.getJsonObject(), "text_just", "");

		quizShowCorrectAnswers = getBTBool("show_correct_answers", "0"); 
	
		quizShowIncorrectAnswers = getBTBool("show_incorrect_answers", "0"); 
		
	
		quizFinishScreenNickname = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "finished_screen_nickname", "");

		quizFinishScreenItemId = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "finishedScreenId", "");

		quizRewardScreenNickname = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "reward_screen_nickname", "");

		quizRewardScreenItemId = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "reward_screen_nicknameID", "");

	
		// With the key absent the threshold is Integer.MAX_VALUE, a score the quiz cannot reach in
		// practice, so no reward is offered.
		quizRewardIfPointsOver = Integer.parseInt((BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "show_reward", String.valueOf(Integer.MAX_VALUE))));

		quizSoundEffectFileNameCorrect = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "correct_sound", "");

		quizSoundEffectFileNameIncorrect = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "incorrect_sound", "");

		quizSoundEffectFileNameFinished = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "sound_effect_finished", "");
		
		quizSoundEffectFileNameReward = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "sound_effect_reward", "");
		
		quizFontColorQuestions = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "font_color_question", "#000000");
		
		quizFontColorAnswers =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "font_color_answers", "#000000");

		quizQuestionBackgroundColor =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "question_background_color", "#FFFFFF");
		
		quizButtonColorAnswers =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "button_color_answers", "#FFFFFF");
		
		quizButtonColorCorrect =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "button_color_correct", "#00FF00");
		
		quizButtonColorIncorrect =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "button_color_incorrect", "#FF0000");

		quizTopBarFontSizeSmallDevice =  Integer.parseInt( BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "font_size_topbar_small", "14"));

		quizQuestionFontSizeSmallDevice =  Integer.parseInt( BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "font_size_questions_small", "25"));
		
		quizButtonFontSizeSmallDevice =  Integer.parseInt( BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "font_size_answers_small", "18"));
		
		quizTopBarFontSizeLargeDevice =  Integer.parseInt( BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "font_size_topbar_large", "20"));

		quizQuestionFontSizeLargeDevice =  Integer.parseInt( BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "font_size_questions_large", "30"));
		
		quizButtonFontSizeLargeDevice =  Integer.parseInt( BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "font_size_answers_large", "20"));
		
		topBarBackgroundColor =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "topBar_backg_color", "#FFFFFF");

		quizShowScore = getBTBool("show_score_box", "1");
		
		quizFontColorScore =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "font_color_score", "#000000");
		
		quizFontColorQuestionNumber =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "font_color_question_number", "#000000");

		quizShowTimer = getBTBool("show_timer", "1");
		
		showQuestionNumber = getBTBool("show_questionNumber", "1");
		
		quizFontColorTimer =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "font_color_timer", "#000000");		
		
		enableResetTimer = getBTBool("reset_timer", "0");
		
		// Read as a percentage, so "90" means nine correct answers out of ten.
		passing_mark =  Double.parseDouble(BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "passing_score", "90"));			
		
		// getBTBool only accepts "1" as true. Defaults such as "false" never match, so each key
		// read this way is false when absent.
		enableEmail = getBTBool("share_via_email", "false");

		emailSubject =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "emailScoreSubject", "");

		emailMessage =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "emailScoreMessage", "");
		
		enableFB = getBTBool("share_via_tmFB", "false");
		
		fbText = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "tmFBText", "");
		
		fbLocalImageName =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "tmFBImageName", "");
		
		fbImageURL =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "tmFBImageURL", "");
		
		fbURL =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "tmFBURL", "");
		
		// share via Andy
		enableShareViaAndy = getBTBool("enableShareViaAndy", "false");
		
		andyText = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "andyText", "");
		
		andyURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "andyURL", "");
		
		// twitter
		enableTwitter = getBTBool("share_via_tmTWT", "false");
		
		twtText = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "tmTWTText", "");
		
		twtImage = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "tmTWTImageName", "");
		
		twtImageURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "tmTWTImageURL", "");
		
		twtURL = BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "tmTWTURL", "");

		explanationScreenTransitionType =  BT_strings.getJsonPropertyValue(screenData.getJsonObject()
				, "exp_transition_type", "");

		// When on, a question's explanation alert appears only after a wrong answer instead of
		// after every answer.
		enableWrongAnswerExplanation = getBTBool("enableWrongAnswerExplanation", "false");
		
		enablePassingScore = getBTBool("enablePassingScore", "false");
		
		// A "1" here hides the scroll view's vertical scroll bar in onCreateView.
		disableScrollBar = getBTBool("disable_vert_scroll_bar", "false");
		
		// logs the loaded values
		checkBTVars();

	}
		
	
	/**
	 * Writes every loaded setting to the debug log, one line each, so a wrong configuration value
	 * can be spotted there.
	 */
	private void checkBTVars() {

		BT_debugger.showIt("Quiz number of answer boxes: " + numberOfAnswerBoxes);
		BT_debugger.showIt("Quiz number of questions : " + quizNumberOfQuestions);
		BT_debugger.showIt("Quiz Question Delay : " + quizQuestionDelay);
		BT_debugger.showIt("Quiz Randomize questions : " + quizRandomizeQuestions);
		BT_debugger.showIt("Points Per Answer : " + quizPointsPerAnswer);
		BT_debugger.showIt("Question Text Alignment : " + questionTextAlignment);
		BT_debugger.showIt("Show Correct Answers : " + quizShowCorrectAnswers);
		BT_debugger.showIt("Show Incorrect Answers : " + quizShowIncorrectAnswers);
		BT_debugger.showIt("Finished Screen Nickname : " + quizFinishScreenNickname);
		BT_debugger.showIt("Finished Screen Item ID : " + quizFinishScreenItemId);
		BT_debugger.showIt("Reward Screen Nickname : " + quizRewardScreenNickname);
		BT_debugger.showIt("Reward Screen Item ID " + quizRewardScreenItemId);
		BT_debugger.showIt("Reward if points over : " + quizRewardIfPointsOver);
		BT_debugger.showIt("Sound Effect Correct : " + quizSoundEffectFileNameCorrect);
		BT_debugger.showIt("Sound Effect Incorrect : " + quizSoundEffectFileNameIncorrect);
		BT_debugger.showIt("Sound Effect Finished : " + quizSoundEffectFileNameFinished);
		BT_debugger.showIt("Sound Effect Reward : " + quizSoundEffectFileNameReward);
		BT_debugger.showIt("Font Color Question : " + quizFontColorQuestions);
		BT_debugger.showIt("Font Color Answers : " + quizFontColorAnswers);
		BT_debugger.showIt("Background Color : " + quizQuestionBackgroundColor);
		BT_debugger.showIt("Botton Color Answers : " + quizButtonColorAnswers);
		BT_debugger.showIt("Button color correct : " + quizButtonColorCorrect);
		BT_debugger.showIt("Button color incorrect : " + quizButtonColorIncorrect);
		BT_debugger.showIt("Font Size top bar small: " + quizTopBarFontSizeSmallDevice);
		BT_debugger.showIt("Font Size Question Small : " + quizQuestionFontSizeSmallDevice);
		BT_debugger.showIt("Font Size Answer Btn Small : " + quizButtonFontSizeSmallDevice);
		BT_debugger.showIt("Font Size Top Bar large : " + quizTopBarFontSizeLargeDevice);
		BT_debugger.showIt("Font Size Question Large : " + quizQuestionFontSizeLargeDevice);
		BT_debugger.showIt("Font Size Answer Btn Large : " + quizButtonFontSizeLargeDevice);
		BT_debugger.showIt("Top Bar Background Color : " + topBarBackgroundColor);
		BT_debugger.showIt("Show Score Box : " + quizShowScore);
		BT_debugger.showIt("Font Color Score : " + quizFontColorScore);
		BT_debugger.showIt("Font Color timer : " + quizFontColorTimer);
		BT_debugger.showIt("Font Color Question Number : " + quizFontColorQuestionNumber);
		BT_debugger.showIt("Enable Reset Timer : " + enableResetTimer);
		BT_debugger.showIt("Passing Mark Percent : " + passing_mark);
		BT_debugger.showIt("Enable Email : " + enableEmail);
		BT_debugger.showIt("Email Subject : " + emailSubject);
		BT_debugger.showIt("Email Message : " + emailMessage);
		BT_debugger.showIt("Enable Facebook : " + enableFB);
		BT_debugger.showIt("Facebook text : " + fbText);
		BT_debugger.showIt("Facebook local image name : " + fbLocalImageName);
		BT_debugger.showIt("Facebook image url : " + fbImageURL);
		BT_debugger.showIt("Facebook URL : " + fbURL);
		BT_debugger.showIt("Enable Twitter Sharing : " + enableTwitter);
		BT_debugger.showIt("Twitter Text : " + twtText);
		BT_debugger.showIt("Twitter Image : " + twtImage);
		BT_debugger.showIt("Twitter Image URL : " + twtImageURL);
		BT_debugger.showIt("Twitter URL : " + twtURL);	
		BT_debugger.showIt("Explanation Screen Transition Type : " + explanationScreenTransitionType);
		BT_debugger.showIt("Enable Passing Score : " + enablePassingScore);
		BT_debugger.showIt("Show question number : " + showQuestionNumber);

	
	}
	

	// ############################################################
	// ###################### ON START ############################
	// ############################################################
	
	
	@Override
	public void onStart() {
		// Nothing quiz-specific happens here; loading waits for onResume.
		super.onStart();
		return;	
	}

	// ############################################################
	// ###################### ON RESUME ###########################
	// ############################################################
	
	@Override
	public void onResume() {	
		// Runs after onCreateView and after every return to the screen. It loads the questions the
		// first time and later only restores what onPause and onStop took away.
		BT_debugger.showIt(fragmentName + ":onResume");
		super.onResume();
		
		// onPause released the sound players, so they are loaded again.
		if (soundPlayerCorrect == null && soundPlayerIncorrect == null && soundPlayerFinished == null && soundPlayerReward == null) {
			setupQuizSounds();
		}
		
		// The questions load once for each view. Back from another activity the quiz goes on where
		// it was, and the timer and answer delay that onStop removed are posted again.
		if (didInit) {
			// startTime is null while the questions are still downloading, and quizIsComplete is 1
			// on the finish menu; in both cases there is no running timer to restore.
			if (startTime != null && quizIsComplete < 1) {
				// startTime is unchanged, so the restarted timer also counts the time spent away
				// from the screen.
				updateTimeHandler.removeCallbacks(mUpdateTimeTask);
				updateTimeHandler.postDelayed(mUpdateTimeTask, 100);
				// allowNext of 0 means an answer is waiting for its delayed move on. When the
				// explanation dialog is open, its Continue button moves on instead, so no delay is
				// posted.
				if (allowNext < 1 && getFragmentManager().findFragmentByTag("explanation alert") == null) {
					syncDelay();
				}
			}
			return;
		}
		// Set before loading so that a resume during a slow download does not start a second load.
		didInit = true;
		
		// The name always carries the 15-character "_screenData.txt" suffix, so this test passes
		// and the cache is checked first.
		if (saveAsFileName.length() > 1) {
			if (BT_fileManager.doesCachedFileExist(saveAsFileName)) {
				// then use the file
				String parseData = BT_fileManager.readTextFileFromCache(saveAsFileName);
				parseScreenData(parseData);
			} else {
				if (dataURL.length() > 1) {
					// A value starting with "htt" is fetched over the network; any other value
					// names a file in the BT_Docs assets. If that file is missing nothing is
					// parsed and the quiz views stay hidden.
					if (dataURL.substring(0, 3).equals("htt")) {
						// then the data comes from a URL
						refreshScreenData();	
					} else {
						// read the data from the BT_Docs assets
						if (BT_fileManager.doesProjectAssetExist("BT_Docs", dataURL)) {
							String parseData = BT_fileManager.readTextFileFromAssets("BT_Docs", dataURL);
							parseScreenData(parseData);
						}						
					}
				} else {
					// use the child items from the screen's own JSON
					parseScreenData("");
				}
				
			}		
		}		
	}
	
	/**
	 * Sound players hold native resources, so they are released whenever the screen leaves the
	 * foreground.
	 */
	@Override
	public void onPause() {
		
		super.onPause();
		killQuizSounds();
	}
	
	
	/**
	 * Stops background work for this screen: it waits for any running download, then removes the
	 * pending timer tick and delayed next question so neither fires while stopped.
	 */
	@Override
	public void onStop(){
		
		super.onStop();
		boolean retry = true;
		
		// join blocks this thread until the worker's run returns; an interrupted join is caught
		// and the join repeated until it succeeds.
		if(downloadScreenDataWorker!=null){
			downloadScreenDataWorker.setThreadRunning(false);
			while(retry){
				try {       
					downloadScreenDataWorker.join(); 
					retry=false; 
				} catch (Exception e) {       
					// we will try it again and again...
				}	
			}
		}
		
		if (updateTimeHandler != null) {
			updateTimeHandler.removeCallbacks(mUpdateTimeTask);
		}
		
		if (delayHandler != null) {
			delayHandler.removeCallbacks(mDelayTask);
		}
		
		killQuizSounds();
		
	}
	
	
	/**
	 * Same rule as getBTBool but read from one question's JSON: only "1" is true.
	 */
	private boolean getChildBool(BT_item nQuestion, String jsonKey, String defaultValue) {
		boolean tempBool = false;

		
		if (BT_strings.getJsonPropertyValue(nQuestion.getJsonObject(), jsonKey, defaultValue).equals("1")){
			tempBool = true;
		}
		
		return tempBool;
	}
	
	/**
	 * Returns true only when the screen's value, or the default when absent, is exactly "1".
	 */
	private boolean getBTBool(String jsonKey, String defaultValue) {
		boolean tempBool = false;
	
		if (BT_strings.getJsonPropertyValue(screenData.getJsonObject(), jsonKey, defaultValue).equals("1")){
			tempBool = true;
		}
		
		return tempBool;
	}
	
	
	// ############################################################
	// ##################### SCREEN DATA ##########################
	// ############################################################
	
	public void parseScreenData(String theJSONString) {
		
	
		// An empty string means read childItems from the screen's own JSON; otherwise the string
		// must be a JSON object with a "childItems" array. If no array is found, the error alert
		// is shown and the quiz never starts.
		BT_debugger.showIt(fragmentName + ":" + "parseScreenData");
		
		JSONArray items = null;
		
		// Hidden while the lists are rebuilt; startQuiz and showNextQuestion make them visible
		// again.
		txtTimer.setVisibility(View.INVISIBLE);
		txtScore.setVisibility(View.INVISIBLE);
		questionTextView.setVisibility(View.INVISIBLE);
		btnPanel.setVisibility(View.INVISIBLE);
		
		// Both lists start empty on each parse, so a reparse never adds to questions from an
		// earlier load.
		this.questionPool = new ArrayList<BT_item>();
		this.childItems = new ArrayList<BT_item>();

		if (theJSONString.length() < 1) {
			// then we most likely have an empty string	

			// check if it resides in childItems
			if (screenData.getJsonObject().has("childItems")) {

				try {
					items = screenData.getJsonObject().getJSONArray("childItems");						
				} catch (JSONException e) {

					e.printStackTrace();
				}	
			}	

		} else {					

			// On a parse error raw stays null and items stays null, which leads to the error alert
			// below.
			JSONObject raw = null;
			try {
					raw = new JSONObject(theJSONString);
			} catch (JSONException e1) {

				e1.printStackTrace();
			}

			if (raw != null && raw.has("childItems")) {
								
				try {
					items = raw.getJSONArray("childItems");
					
				} catch (JSONException e) {

					e.printStackTrace();
				}
			}

		}


		if (items != null) {
			
			
			for (int i = 0; i < items.length(); i++) {

				JSONObject tmpJson = null;
				try {

					tmpJson = items.getJSONObject(i);
				} catch (JSONException e) {
					e.printStackTrace();
				}
				BT_item tmpItem = new BT_item();
				if (tmpJson.has("itemId")) {
					try {
						tmpItem.setItemId(tmpJson.getString("itemId"));
					} catch (JSONException e) {

						e.printStackTrace();
					}
				}

				if (tmpJson.has("itemType")) {

					try {
						tmpItem.setItemType(tmpJson.getString("itemType"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}				
				
				
				// The whole item JSON is kept because showNextQuestion reads question text,
				// answers, image and explanation keys from it.
				tmpItem.setJsonObject(tmpJson);
				
				// Each item goes into both lists: childItems is the play order when not shuffling,
				// questionPool the source startQuiz shuffles from.
				childItems.add(tmpItem);
				questionPool.add(tmpItem);

			}
			

			// Examples: with 10 items, a setting of 0 or 15 becomes 10 and a setting of 5 stays 5.
			// childItems always holds at least this many entries, which showNextQuestion relies
			// on.
			if (quizNumberOfQuestions < 1) {
				quizNumberOfQuestions = childItems.size();
			} else {
				if (childItems.size() <= quizNumberOfQuestions) {
					quizNumberOfQuestions = childItems.size();
				}
			}
			
			BT_debugger.showIt("number of questions : " + quizNumberOfQuestions);

			hideProgress();		
			startQuiz();	

		} else {

			BT_debugger.showIt(fragmentName + ":" + "parseScreenData" + " NO CHILD ITEMS?");
			hideProgress();
			
			// childItems was emptied above and nothing was added on this path, so the alert shows
			// whenever no item array was found.
			if (childItems.size() < 1) {
				showAlert(getString(R.string.errorTitle), getString(R.string.errorItems));
			}
		}		
		
	} // end parseScreenData()
	
	/**
	 * Shows the progress indicator and starts a worker thread; the parse happens later on the main
	 * thread when downloadScreenDataHandler gets the worker's message.
	 */
	public void refreshScreenData() {
	
		showProgress(null, null);
		
		txtTimer.setVisibility(View.INVISIBLE);
		txtScore.setVisibility(View.INVISIBLE);
	    questionTextView.setVisibility(View.INVISIBLE);
	    btnPanel.setVisibility(View.INVISIBLE);
		
		if (dataURL.length() > 1) {

			// start a background thread to download JSON data from a URL
			downloadScreenDataWorker = new DownloadScreenDataWorker();
			downloadScreenDataWorker.setDownloadURL(dataURL);
			downloadScreenDataWorker.setSaveAsFileName(saveAsFileName);
			downloadScreenDataWorker.setThreadRunning(true);
			downloadScreenDataWorker.start();
			
		}
	}

	// ############################################################
	// ######################## DATA WORKERS ######################
	// ############################################################
	
	Handler downloadScreenDataHandler = new Handler() {
		
		// The handler was created on the fragment's thread, the main thread, so this runs there
		// and may touch views. JSONData was set by the worker just before the message was sent.
		@Override
		public void handleMessage(Message msg) {
			if (JSONData.length() < 1) {
				// there was an error 
				hideProgress();
				showAlert(getString(R.string.errorTitle), getString(R.string.errorDownloadingData));		
			} else {
	
				// to keep things cleaner lets do the actual creating (calling new on objects) in the main thread
				parseScreenData(JSONData);
			}
		}		
	};
	
	
	// background worker to download screen data json file from screenData.dataURL 
	
	public class DownloadScreenDataWorker extends Thread {
		// module level vars
		boolean threadRunning = false;
		/**
		 * Stored through the setters before start. run reads the fragment's dataURL and this
		 * saveAsFileName.
		 */
		String downloadURL = "";
		String saveAsFileName = "";
		
		// setters
		void setThreadRunning(boolean bolRunning) {
			threadRunning = bolRunning;
		}
		
		void setDownloadURL(String theURL) {
			downloadURL = theURL;
		}
		
		void setSaveAsFileName(String theFileName) {
			saveAsFileName = theFileName;
		}
		
		/**
		 * Runs off the main thread. The downloader saves the text under saveAsFileName, so
		 * onResume for a later view of this screen finds it in the cache.
		 */
		@Override
		public void run() {
			renvavik_appDelegate.rootApp.setCurrentScreenData(screenData);
			
			// BT variables in the URL are merged after the current screen is registered on the
			// line above.
			String useURL = BT_strings.mergeBTVariablesInString(dataURL);

			BT_debugger.showIt(fragmentName + ": downloading screen data from " + useURL);
		
			BT_downloader objDownloader = new BT_downloader(useURL);
			objDownloader.setSaveAsFileName(saveAsFileName);
			JSONData = objDownloader.downloadTextData();
			 
			
			setThreadRunning(false);	
			// Whatever the download returned, the message is sent, so the main thread either
			// parses the data or shows the download error.
			downloadScreenDataHandler.sendMessage(downloadScreenDataHandler.obtainMessage());
		}
	}
	
	
	/**
	 * Resets all counters and the display, so it serves both the first start and the Try Again
	 * button on the finish menu.
	 */
	public void startQuiz() {
				
		BT_debugger.showIt(fragmentName + ":" + "startQuiz");

		numberRight = 0;
		numberWrong = 0;
		numberStreak = 0;
		totalSeconds = 0;
		totalScore = 0;
		currentQuestion = 0;
		// allowNext 1 lets the first tap count as an answer; quizIsComplete 0 takes the buttons
		// out of finish-menu mode.
		allowNext = 1;
		quizIsComplete = 0;

		// Populate initial display
		questionTextView.setText("");	
		
		if (questionTextAlignment.contentEquals("left")) {
			questionTextView.setGravity(Gravity.LEFT);
		} else {
			questionTextView.setGravity(Gravity.CENTER);
		}
		
		if (answerTextAlignment.contentEquals("left")) {
			for (int i = 0; i < idArray.length; i++) {
	     		buttonArray[i].setGravity(Gravity.LEFT);
			}
		} else {
			for (int i = 0; i < idArray.length; i++) {
	     		buttonArray[i].setGravity(Gravity.CENTER);
			}
		}
		
		questionNumberLabel.setText("");
		txtScore.setText("0");
		txtTimer.setText("");
		

		// first see if the topBar stuff should be visible, if not skip all and make gone.
		if (!(quizShowScore || quizShowTimer || showQuestionNumber)) {
			topBox.setVisibility(View.GONE);
		} else {
			
		// Show appropraite optioins
			
			// Check to see if the timer box should be visible
			
			if (quizShowTimer) {
				txtTimer.setVisibility(View.VISIBLE);
			} else {
				txtTimer.setVisibility(View.GONE);
			}
		
			if (quizShowScore) {
				txtScore.setVisibility(View.VISIBLE);
			} else {
				txtScore.setVisibility(View.GONE);
			}
		
			if (showQuestionNumber) {
				questionNumberLabel.setVisibility(View.VISIBLE);
			} else {
				questionNumberLabel.setVisibility(View.GONE);
			}
			
			topBox.setVisibility(View.VISIBLE);
		}
		
		// endQuiz hides buttons 3 to 19 and relabels the first ones, so all are cleared and shown
		// here; showNextQuestion then hides those past the answer count.
		for (int i = 0; i < idArray.length; i++) {
     		buttonArray[i].setText("");
     		buttonArray[i].setVisibility(View.VISIBLE);
		}

	
		// Each start reshuffles the whole pool and keeps the first quizNumberOfQuestions, so Try
		// Again can ask a different subset. Without shuffling, childItems keeps the file order
		// from parseScreenData.
		if ((questionPool.size() > 0) && (quizRandomizeQuestions == true)) {
					
			Collections.shuffle(questionPool);
			
			childItems = new ArrayList<BT_item>();
		
			for (int i = 0; i < questionPool.size(); i++) {
				if(i < quizNumberOfQuestions) {					
					BT_item thisQuestion = questionPool.get(i);
					childItems.add(thisQuestion);
				}
			}	
		} else {
			BT_debugger.showIt("Pool is not being shuffled.");
		}
		
		// The timer counts from here unless enableResetTimer restarts it for each question.
		startTime = System.currentTimeMillis();

		// Removing before posting keeps a single 100 ms tick chain; a second chain would tick
		// twice as often.
		updateTimeHandler.removeCallbacks(mUpdateTimeTask);
		updateTimeHandler.postDelayed(mUpdateTimeTask, 100);	
		showNextQuestion();	
	}
	
	/**
	 * Called by startQuiz, by mDelayTask and by the explanation dialog's Continue button. It shows
	 * childItems[currentQuestion], or calls endQuiz once currentQuestion reaches
	 * quizNumberOfQuestions.
	 */
	public void showNextQuestion() {

		BT_debugger.showIt(fragmentName + ":" + "showNextQuestion Question Number: " + (currentQuestion + 1));
		
		// erase any Old Images
		questionImageView.setImageDrawable(BT_fileManager.getDrawableByName("bt_blank.png"));
		
		BT_debugger.showIt("after show question image()");
		
		
		// return default BG color
		for (int i = 0; i < idArray.length; i++) {
			buttonArray[i].setBackgroundColor(BT_color.getColorFromHexString(quizButtonColorAnswers));
		}
		
		if (enableResetTimer == true) {
		// reset timer upon showing question
			updateTimeHandler.removeCallbacks(mUpdateTimeTask);
			startTime = System.currentTimeMillis();
			updateTimeHandler.removeCallbacks(mUpdateTimeTask);
			updateTimeHandler.postDelayed(mUpdateTimeTask, 100);			
		}
		
		// For the third of ten questions this reads "3 of 10".
		questionNumberLabel.setText((currentQuestion + 1) + " of " + quizNumberOfQuestions);
		
		BT_debugger.showIt("childItems.size() : " + childItems.size());
		BT_debugger.showIt("currentQuestion : " + currentQuestion);
	
		// check if there is a next question to show
		if (currentQuestion < quizNumberOfQuestions) {
			
			BT_item nextQuestion = childItems.get(currentQuestion);

			// Per-question counts default to 4 when the question omits "number_of_answers".
			if (globalNumberOfAnswers == false) {
				// show the number of answers specified for this question. 
				numberOfAnswerBoxes = Integer.parseInt(BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject()
				, "number_of_answers", "4"));
			}
			
			BT_debugger.showIt("Quiz number of answer boxes: " + numberOfAnswerBoxes);
			
			BT_debugger.showIt("CurrentQuestion : " + currentQuestion);
			
			// Only the first numberOfAnswerBoxes buttons stay visible, so a 3-answer question
			// shows buttons 0 to 2.
			for (int i = 0; i < idArray.length; i++) {
				if (i < numberOfAnswerBoxes) {
					buttonArray[i].setVisibility(View.VISIBLE);
				} else {
					buttonArray[i].setVisibility(View.GONE);
				}
			}
			
			String questionText = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "questionText", "");
			
			questionTextView.setText(questionText);
			
		
			// if is ImageIncluded		
			if (BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "isImageIncluded", "0").equals("1")) {
				isThereAnImage = true;
			} else {
				isThereAnImage = false;
			}
		
			// if isImageIncluded show the picture
			if (isThereAnImage == true) {
				getQuestionImage(nextQuestion);
			} else {
				questionImageView.setVisibility(View.GONE);
			}
			// question exp_screen_enable for the explanation screen
			enableExplanationScreen = getChildBool(nextQuestion, "exp_screen_enable", "0");

			// if that is enabled then get the explanationtext, nickname, item ID
			
			if (enableExplanationScreen == true) {
				explanationText = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject()
						, "exp_screen_text", "");
				explanationScreenNickname = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject()
						, "exp_screen_nickname", "");
				explanationScreenItemId = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject()
						, "expScreenNicknameId", "");
			}
			
			BT_debugger.showIt("enableExplanationScreen : " + enableExplanationScreen);
			
			// arraylist		
			BT_debugger.showIt("arraylist");
			
			// The answers are the wrong texts "incorrectText1" to "incorrectText(N-1)" plus the
			// correct text, N in all. For N = 4 that is incorrectText1..3 and correctAnswerText,
			// which fills exactly the four visible buttons after shuffling. A missing key gives an
			// empty button.
			ArrayList<String> answers = new ArrayList<String>();
			
			for (int i = 0; i < numberOfAnswerBoxes - 1; i++) {
				String boxName = "incorrectText" + (i + 1);
				answers.add(BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject()
						, boxName, ""));
			}
		
			// add to end of list
			answers.add(BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject()
					, "correctAnswerText", ""));

		
			// randomize the arraylist
			Collections.shuffle(answers);
		
			for (int i = 0; i < numberOfAnswerBoxes; i++) {
	         	
	         	// answerClick scores by comparing this text with correctAnswerText, so a wrong
	         	// answer with the same text as the correct one also counts as correct.
	         	buttonArray[i].setText(answers.get(i));
			}
			
			// The panel and text fade in over one second each time a question appears.
			fadeButtonPanelIn(btnPanel);		
			fadeQuestionTextIn(questionTextView);
			if (isThereAnImage == true) {
				fadeImageIn(questionImageView);
			}
		} else {

			BT_debugger.showIt("quiz is over");
			// the quiz is over
		
			questionImageView.setVisibility(View.INVISIBLE);
			questionNumberLabel.setText("");
			
			// Reached when currentQuestion equals quizNumberOfQuestions, that is, after the last
			// answer's delay.
			endQuiz();
		}
		// allow the user to select an answer again
		
		allowNext = 1;
	}
	
	/**
	 * Picks a local drawable or a URL by device size and sets it on questionImageView, leaving the
	 * view invisible so fadeImageIn reveals it with the question.
	 */
	public void getQuestionImage(BT_item nextQuestion) {

		// Default for small devices
		String tmpImageFileName = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "ImageNameIphoneLandscape", "");
		String tmpImageURL = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "imageURLSmallDevice", "");

		
		// On large devices the large-device keys replace both values, even when those keys are
		// empty.
		if(renvavik_appDelegate.rootApp.getRootDevice().getIsLargeDevice()){
			tmpImageFileName = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "ImageNameIpadLandscape", "");
			tmpImageURL = BT_strings.getJsonPropertyValue(nextQuestion.getJsonObject(), "imageURLLargeDevice", "");
		}
		
		
		
		if ((tmpImageFileName.length() <= 1) && (tmpImageURL.length() <= 1)) {
			BT_debugger.showIt(fragmentName + ":" + "showNextQuestion. Question number " + (currentQuestion + 1) + " does not use an image");

		} else {
			
			
			// A local file name takes precedence over the URL when both are given.
			if (tmpImageFileName.length() > 1) {
				// use a local image name from the /drawables directory				
				
				BT_debugger.showIt(fragmentName + ":" + "showNextQuestion. Setting image from /drawables directory: \"" + tmpImageFileName + "\"");

				Drawable d = BT_fileManager.getDrawableByName(tmpImageFileName);
				
				if (quizImageCornerRadius > 0) {
					// The cast needs a BitmapDrawable; rounding applies only for a positive corner
					// radius.
					Bitmap b = ((BitmapDrawable)d).getBitmap();
					b = BT_viewUtilities.getRoundedImage(b, quizImageCornerRadius);
					d = new BitmapDrawable(b);
				}

				questionImageView.setImageDrawable(d);	
				questionImageView.setVisibility(View.INVISIBLE);
				
			} else if (tmpImageURL.length() > 1) {
				
				// download the image from the URL
				
				String useImageName = BT_strings.getSaveAsFileNameFromURL(tmpImageURL);
				if (BT_fileManager.doesCachedFileExist(useImageName)) {
					// use cached image
					BT_debugger.showIt(fragmentName + ":" + "showNextQuestion. Using cached image previously downloaded from: \"" + tmpImageURL + "\"");
					Drawable d = BT_fileManager.getDrawableFromCache(useImageName);
					
					if (quizImageCornerRadius > 0) {
						Bitmap b = ((BitmapDrawable)d).getBitmap();
						b = BT_viewUtilities.getRoundedImage(b, quizImageCornerRadius);
						d = new BitmapDrawable(b);
					}
					
					questionImageView.setImageDrawable(d);
					questionImageView.setVisibility(View.INVISIBLE);
				} else {
					
					BT_debugger.showIt(fragmentName + ":" + "showNextQuestion. Downloading image from: \"" + tmpImageURL + "\"");
					
					// not found in cache, so need to download it, off the UI thread; the image is
					// shown when it arrives, if its question is still the current one
					final BT_downloader objDownloader = new BT_downloader(tmpImageURL);
					objDownloader.setSaveAsFileName(useImageName);
					// Captured so a late download is dropped if the player has already moved to
					// another question; otherwise an old image could appear on a new question.
					final int forQuestion = currentQuestion;
					new Thread(new Runnable() {
						public void run() {
							final Drawable downloaded = objDownloader.downloadDrawable();
							// The view is changed through post because views may only be touched
							// on the main thread, not the download thread.
							questionImageView.post(new Runnable() {
								public void run() {
									if (forQuestion != currentQuestion) {
										return;
									}
									Drawable d = downloaded;
									
									if (quizImageCornerRadius > 0) {
										Bitmap b = ((BitmapDrawable)d).getBitmap();
										b = BT_viewUtilities.getRoundedImage(b, quizImageCornerRadius);
										d = new BitmapDrawable(b);
									}
									
									questionImageView.setImageDrawable(d);
								}
							});
						}
					}).start();
					questionImageView.setVisibility(View.INVISIBLE);
				}
			}
		}
	}
	
//	 timer	
	
	// Updates the timer label
	
	Handler updateTimeHandler = new Handler() {

		// Example: 125,000 ms elapsed gives s = 125, mins = 2, then s = 5, displayed as "2:05".
		@Override
		public void handleMessage(Message msg) {

			int s = (int) (((System.currentTimeMillis() - startTime)/(1000)));
			int mins = s/(60);
			s %= 60;
			
			if (quizShowTimer == true) {
				if (s < 10) {
					txtTimer.setText(mins+":0"+s);
				} else {
		
				txtTimer.setText(mins+":"+s);
				}
			} else {
				// then timer is hidden
				txtTimer.setText("");
			}

			// Each tick queues the next one 100 ms later, so the timer runs until some code
			// removes mUpdateTimeTask.
			updateTimeHandler.removeCallbacks(mUpdateTimeTask);
			updateTimeHandler.postDelayed(mUpdateTimeTask, 100);
		}
	};
	
	// Keeps the timer ticking in the background updating the time every tenth of a second

	private Runnable mUpdateTimeTask = new Runnable() {
		// Sends a message to updateTimeHandler, whose handleMessage redraws the label and reposts
		// this runnable.
		public void run() {

			updateTimeHandler.sendMessage(updateTimeHandler.obtainMessage());	
		 }
	};
	
	// Delay Runnable thread	
	Handler delayHandler = new Handler() {

		// Only the removal below happens here.
		@Override
		public void handleMessage(Message msg) {
					
			delayHandler.removeCallbacks(mUpdateTimeTask);
			
		}
	};
	
	// Delay Runnable
	
	private Runnable mDelayTask = new Runnable() {
		// Runs quizQuestionDelay seconds after an answer. Cases: explanation on with text and
		// wrong-answer-only mode shows the alert after a wrong answer and moves on after a right
		// one. Explanation on with text otherwise always shows the alert. Explanation off or text
		// empty moves straight on.
		public void run() {
			
			// sendMessage delivers to updateTimeHandler whichever handler the message came from,
			// so this redraws the timer and restarts its tick chain; endQuiz removes such a
			// message (what 0) so the timer stays stopped.
			updateTimeHandler.sendMessage(delayHandler.obtainMessage());
			
			if (enableExplanationScreen == true) {
				
				BT_debugger.showIt("Calling showExplanationScreen");
				
				if (explanationText.length() > 0) {
					if (enableWrongAnswerExplanation == true) {
						if (isCorrect == false) {
							BT_debugger.showIt("Calling simple explanation alert");
							showSimpleAlert();
						} else {
							showNextQuestion();
						}
					} else {
						BT_debugger.showIt("Calling simple explanation alert");
						showSimpleAlert();
					}	
				} else {
					showNextQuestion();
				}
				
			} else {
				showNextQuestion();
			}
		}
	};
	
	
	/**
	 * While quizIsComplete is 0, a tap is scored as an answer. Afterwards the first four buttons
	 * act as Try Again, Continue or Show Reward, Quit and Share. allowNext stops a second tap from
	 * counting while the delay runs.
	 */
	public void answerClick (View v) {

		BT_debugger.showIt(fragmentName + ":" + "answerClick");

		// The listener from onCreateView is only set on answer buttons, so the view is always a
		// Button.
		Button clickedButton = (Button) v;
		String selectedAnswer = (clickedButton.getText().toString());
		// This runs before the quizIsComplete check. On the finish menu, currentQuestion is 0, so
		// it reads the first item, or an empty one when there are no questions, and the result is
		// never used.
		BT_item tmpQuestion = currentQuestion < childItems.size() ? childItems.get(currentQuestion) : new BT_item();
		String correctAnswer = BT_strings.getJsonPropertyValue(tmpQuestion.getJsonObject(), "correctAnswerText", "");
		isCorrect = false;
		
		if (selectedAnswer.equals(correctAnswer)) {
			isCorrect = true;
		}
		
		if (quizIsComplete < 1) {
		
			BT_debugger.showIt(fragmentName + ":" + "answerClick" + " The selected answer was: \"" + selectedAnswer + "\"");
		
			if (allowNext > 0) {
			
				if ((currentQuestion > -1) && (childItems.size() > 0)) {
												
					// Cleared at once so taps during the delay and fades are ignored;
					// showNextQuestion sets it back to 1.
					allowNext = 0;
	
					// Only the visible buttons are checked, those below numberOfAnswerBoxes.
					if (quizShowCorrectAnswers == true) {
						for (int i = 0; i < numberOfAnswerBoxes; i++) {
							BT_debugger.showIt("ButtonArray : " + i + " : " + buttonArray[i].getText());
							BT_debugger.showIt("Correct Answer : " + correctAnswer);
							if (correctAnswer.equals(buttonArray[i].getText())) {

								buttonArray[i].setBackgroundColor(BT_color.getColorFromHexString(quizButtonColorCorrect));
							}
						}
					}
					
					if (quizShowIncorrectAnswers == true) {
					
						if (!selectedAnswer.equals(correctAnswer)) {
							for (int i = 0; i < numberOfAnswerBoxes; i++) {
								if (selectedAnswer.equals(buttonArray[i].getText())) {
									buttonArray[i].setBackgroundColor(BT_color.getColorFromHexString(quizButtonColorIncorrect));
								}
							}
						}
					}
				
					if (selectedAnswer.equals(correctAnswer)) {
					
						numberRight += 1;
						numberStreak += 1;
																													
						// The streak is held at 10, so long runs never count higher.
						if (numberStreak >= 10) {
							numberStreak = 10;
						}

						totalScore += quizPointsPerAnswer;
						
						txtScore.setText("" + totalScore);

						if (soundPlayerCorrect != null) {
							soundPlayerCorrect.start();
						}
					
					} else {
					
						if (soundPlayerIncorrect != null) {
							soundPlayerIncorrect.start();
						}

						numberWrong += 1;
						numberStreak = 0;
					}

					// Advanced before the delay so the delayed showNextQuestion shows the next
					// item, or ends the quiz after the last one.
					currentQuestion += 1;                                 

					// An over-large delay is replaced for good: a setting of 15 becomes 2 seconds
					// from here on.
					if (quizQuestionDelay > 10) {
						quizQuestionDelay = 2;
					}
					
					// Removing first keeps at most one pending move to the next question.
					delayHandler.removeCallbacks(mDelayTask);
					delayHandler.postDelayed(mDelayTask, quizQuestionDelay * 1000);
					
					// Each fade-out waits quizQuestionDelay seconds before its one-second fade,
					// the same moment mDelayTask moves on.
					fadeButtonPanelOut(btnPanel);
					fadeQuestionTextOut(questionTextView);
					if (isThereAnImage == true) {
						fadeImageOut(questionImageView);
					}
					

				} else {
				showAlert("Quiz Not Started", "Try using the refresh button on the devices menu?");
				}
			}
		} else {
			
			// Buttons 0 to 3 carry the labels endQuiz gave them; any other button does nothing on
			// the finish menu.
			if (clickedButton == buttonArray[0]) {
				startQuiz();
			}

			if (clickedButton == buttonArray[1]) {
				//if there is a reward and they've scored enough then goto reward
				BT_item nextScreenObject = null;
				
				// Same test endQuiz uses for the "Show Reward" label, so the label matches where
				// the tap leads. A reward needs a non-empty id, while the finish screen needs an
				// id longer than one character.
				if ((quizRewardScreenItemId.length() > 0) && (totalScore >= quizRewardIfPointsOver)) {
					// then we have a reward
					BT_debugger.showIt(fragmentName + ":" + "answerClick" + " creating reward screen with itemId: " + quizRewardScreenItemId);
					nextScreenObject = renvavik_appDelegate.rootApp.getScreenDataByItemId(quizRewardScreenItemId);
				} else if (quizFinishScreenItemId.length() > 1) {
			
					BT_debugger.showIt(fragmentName + ":" + "answerClick" + " creating finished screen with itemId: " + quizFinishScreenItemId);
					nextScreenObject = renvavik_appDelegate.rootApp.getScreenDataByItemId(quizFinishScreenItemId);
				} else {
					BT_debugger.showIt("continue button clicked. sending user to root");
					nextScreenObject = renvavik_appDelegate.rootApp.getHomeScreenData();
				}
				// If the item id matches no screen, the user is sent back instead.
				if (nextScreenObject != null) {
					loadScreenObject(null, nextScreenObject);
				} else {
					getActivity().onBackPressed();
				}

			}
			
			if (clickedButton == buttonArray[2]) {
				getActivity().onBackPressed();
			}
			
			if (clickedButton == buttonArray[3]) {
				shareScore();
			}
		}
	}	




	/**
	 * The text goes in the arguments and the quiz is set as target, so a recreated dialog still
	 * has both. onResume looks for the "explanation alert" tag to know the dialog is pending.
	 */
	public void showSimpleAlert() {
		DialogFragment alertFragment = new showAlertDialog();
		Bundle args = new Bundle();
		args.putString("explanationText", explanationText);
		alertFragment.setArguments(args);
		alertFragment.setTargetFragment(this, 0);
		alertFragment.show(getFragmentManager(), "explanation alert");
	}
	
	
	/**
	 * Opens the screen whose item id came from the current question's "expScreenNicknameId".
	 */
	public void showBigAlert() {
		BT_item nextScreenObject = null;
		nextScreenObject = renvavik_appDelegate.rootApp.getScreenDataByItemId(explanationScreenItemId);
		loadScreenObject(null, nextScreenObject);	
	}
	

	/**
	 * Restarts the delayed move to the next question with the same clamp as answerClick, so after
	 * a return to the screen the full delay runs again.
	 */
	public synchronized void syncDelay() {
		
		if (quizQuestionDelay > 10) {
			quizQuestionDelay = 2;
		}
		
		delayHandler.removeCallbacks(mDelayTask);
		delayHandler.postDelayed(mDelayTask, quizQuestionDelay * 1000);
		
		
	}
	
	/**
	 * Runs the same three fade-outs answerClick starts after an answer.
	 */
	public synchronized void fadeOut() {
		
		fadeButtonPanelOut(btnPanel);
		fadeQuestionTextOut(questionTextView); 
		if (isThereAnImage == true) {
			fadeImageOut(questionImageView);
		}
	}
	
	
	
	
	// SOUND EFFECTS 
	
	public void setupQuizSounds() {


		// Each of the four sounds loads only when its name is longer than one character and the
		// file exists under the BT_Audio assets. A failure is logged and leaves that player null,
		// so it is skipped at play time.
		BT_debugger.showIt(fragmentName + ":" + "setupQuizSounds");
		
		if ((quizSoundEffectFileNameCorrect.length() > 1) && (BT_fileManager.doesProjectAssetExist("BT_Audio", quizSoundEffectFileNameCorrect))) {
			
			try {
				AssetFileDescriptor afd = renvavik_appDelegate.getApplication().getAssets().openFd("BT_Audio/" + quizSoundEffectFileNameCorrect);
				soundPlayerCorrect = new MediaPlayer();
				soundPlayerCorrect.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				// MediaPlayer allows the caller to close the descriptor as soon as setDataSource
				// returns.
				afd.close();
				// Preparation runs in the background, so onCreateView and onResume do not wait for
				// it.
				soundPlayerCorrect.prepareAsync();

			} catch (Exception e) {
				BT_debugger.showIt(fragmentName + ":EXCEPTION setting up soundPlayerCorrect. Message: " + e.toString());
				
			}
		}
		
		if ((quizSoundEffectFileNameIncorrect.length() > 1) && (BT_fileManager.doesProjectAssetExist("BT_Audio", quizSoundEffectFileNameIncorrect))) {
			
			try {
				AssetFileDescriptor afd = renvavik_appDelegate.getApplication().getAssets().openFd("BT_Audio/" + quizSoundEffectFileNameIncorrect);
				soundPlayerIncorrect = new MediaPlayer();
				soundPlayerIncorrect.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				soundPlayerIncorrect.prepareAsync();

			} catch (Exception e) {
				BT_debugger.showIt(fragmentName + ":EXCEPTION setting up soundPlayerIncorrect. Message: " + e.toString());

			}
		}
		
		if ((quizSoundEffectFileNameFinished.length() > 1) && (BT_fileManager.doesProjectAssetExist("BT_Audio", quizSoundEffectFileNameFinished))) {
			
			try {
				AssetFileDescriptor afd = renvavik_appDelegate.getApplication().getAssets().openFd("BT_Audio/" + quizSoundEffectFileNameFinished);
				soundPlayerFinished = new MediaPlayer();
				soundPlayerFinished.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				soundPlayerFinished.prepareAsync();

			} catch (Exception e) {
				BT_debugger.showIt(fragmentName + ":EXCEPTION setting up quizSoundEffectFileNameFinished. Message: " + e.toString());
			}
		}
		
		if ((quizSoundEffectFileNameReward.length() > 1) && (BT_fileManager.doesProjectAssetExist("BT_Audio", quizSoundEffectFileNameReward))) {
			
			try {
				AssetFileDescriptor afd = renvavik_appDelegate.getApplication().getAssets().openFd("BT_Audio/" + quizSoundEffectFileNameReward);
				soundPlayerReward = new MediaPlayer();
				soundPlayerReward.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
				afd.close();
				soundPlayerReward.prepareAsync();
			} catch (Exception e) {
				BT_debugger.showIt(fragmentName + ":EXCEPTION setting up quizSoundEffectFileNameReward. Message: " + e.toString());
			};	
		}	
	}

	
	// Destroy the Audio Sound Files
	
	public void killQuizSounds() {

		// Stops and releases each existing player and sets it to null. The null makes later plays
		// a no-op and lets onResume know to reload them.
		BT_debugger.showIt(fragmentName + ":" + "killQuizSounds");
		
		if (soundPlayerCorrect != null) {
			if (soundPlayerCorrect.isPlaying()) {
				soundPlayerCorrect.stop();
			}
			
			soundPlayerCorrect.release();
			soundPlayerCorrect = null;
		}
		
		if (soundPlayerIncorrect != null) {
			if (soundPlayerIncorrect.isPlaying()) {
				soundPlayerIncorrect.stop();
			}
			
			soundPlayerIncorrect.release();
			soundPlayerIncorrect = null;
		}
		
		
		if (soundPlayerFinished != null) {
			if (soundPlayerFinished.isPlaying()) {
				soundPlayerFinished.stop();
			}
			
			soundPlayerFinished.release();
			soundPlayerFinished = null;
		}
		
		if (soundPlayerReward != null) {
			if (soundPlayerReward.isPlaying()) {
				soundPlayerReward.stop();
			}
			
			soundPlayerReward.release();
			soundPlayerReward = null;
		}
	}
	
	
	// FADE METHODS 1.0 seconds
	
	public void fadeImageIn(ImageView theImageView) {

		// The view is shown and animated from alpha 0 to 1 over one second, so the image appears
		// gradually; any exception is ignored.
		BT_debugger.showIt(fragmentName + ":" + "fadeImageIn");
		
		// Fade in the question image
		
		try {
			theImageView.setVisibility(View.INVISIBLE);

			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(1000);
			theImageView.startAnimation(animation);
		
			theImageView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			
		}
	}
	
	public void fadeImageOut(ImageView theImageView) {

		// Keeps the image fully shown for quizQuestionDelay seconds, then fades it out over one
		// second.
		BT_debugger.showIt(fragmentName + ":" + "fadeImageOut");
		
		// Fade out the question image
		try {
			theImageView.setVisibility(View.VISIBLE);

			Animation animation = new AlphaAnimation(1.0f, 0.0f);
			animation.setDuration(1000);
			animation.setStartOffset(quizQuestionDelay * 1000);
		
			theImageView.startAnimation(animation);
			theImageView.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
			
		}
	}
	
	public void fadeButtonPanelIn(RelativeLayout relativeLayout) {

		// Same one-second fade-in as fadeImageIn, applied to the answer panel.
		BT_debugger.showIt(fragmentName + ":" + "fade Button Panel In");
		
		try {
			// Fade in the answer buttons
			relativeLayout.setVisibility(View.INVISIBLE);

			Animation animation = new AlphaAnimation(0.0f, 1.0f);
			animation.setDuration(1000);
			relativeLayout.startAnimation(animation);
			relativeLayout.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			
		}
	}
	
	public void fadeButtonPanelOut(RelativeLayout relativeLayout) {

		// Same delayed fade-out as fadeImageOut, applied to the answer panel.
		BT_debugger.showIt(fragmentName + ":" + "fade Button Panel Out");
		
	try {
		// Fade out the answer buttons
		relativeLayout.setVisibility(View.VISIBLE);

		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(1000);
		animation.setStartOffset(quizQuestionDelay * 1000);
		relativeLayout.startAnimation(animation);
		relativeLayout.setVisibility(View.INVISIBLE);
	} catch (Exception e) {
		
	}
}

public void fadeQuestionTextIn(TextView textView) {

	// One-second fade-in for the question text, also used to reveal the results text in endQuiz.
	BT_debugger.showIt(fragmentName + ":" + "fade Question Text In");
	
	try {
		// Fade in the question text
		textView.setVisibility(View.INVISIBLE);
		
		Animation animation = new AlphaAnimation(0.0f, 1.0f);
		animation.setDuration(1000);
		textView.startAnimation(animation);
		textView.setVisibility(View.VISIBLE);
		} catch (Exception e) {
			
		}
		}

public void fadeQuestionTextOut(TextView textView) {

	// Delayed one-second fade-out for the question text after an answer.
	BT_debugger.showIt(fragmentName + ":" + "fade Question Text Out");
	
	try {
		// Fade out the question text
		textView.setVisibility(View.VISIBLE);
	
		Animation animation = new AlphaAnimation(1.0f, 0.0f);
		animation.setDuration(1000);
		animation.setStartOffset(quizQuestionDelay * 1000);
		textView.startAnimation(animation);
		textView.setVisibility(View.INVISIBLE);
		} catch (Exception e) {
		}
	}

public void changeCorrectBackgroundColor (Button button){
	
	// Animates the button's "backgroundColor" property from the answer color to the correct color
	// over 1.2 seconds.
	ValueAnimator colorAnimation = ObjectAnimator.ofInt(button, "backgroundColor", BT_color.getColorFromHexString(quizButtonColorAnswers), BT_color.getColorFromHexString(quizButtonColorCorrect));
	colorAnimation.setDuration(1200);
	colorAnimation.start();
}

public void changeIncorrectBackgroundColor (Button button) {
	
	// Animates the button's "backgroundColor" property from the answer color to the incorrect
	// color over 1.2 seconds.
	ValueAnimator colorAnimation = ObjectAnimator.ofInt(button, "backgroundColor", BT_color.getColorFromHexString(quizButtonColorAnswers), BT_color.getColorFromHexString(quizButtonColorIncorrect));
	colorAnimation.setDuration(1200);
	colorAnimation.start();
}

	
	// END OF THE QUIZ: show the results and the finishing options
		
		public void endQuiz() {
				
			// Stops the timer, writes the results into the question view and relabels the first
			// buttons as the finish menu. From here answerClick treats taps as menu choices.
			BT_debugger.showIt(fragmentName + ":" + "endQuiz");
			
			quizIsComplete = 1;
			currentQuestion = 0;
			questionTextView.setText("");
			txtScore.setText("Quiz Complete");

		
			updateTimeHandler.removeCallbacks(mUpdateTimeTask);
			// a tick message that mDelayTask queued would post the timer again
			updateTimeHandler.removeMessages(0);
			
			int s = (int) (((System.currentTimeMillis() - startTime)/(1000)));
			int mins = s/(60);
			s %= 60;
			String tmpTime = "";
			if (s < 10) {
				tmpTime = mins + ":0" + s;
			} else {	
				tmpTime = mins + ":" + s;
			}

			// Holds only the seconds left after whole minutes: for 125 s it is 5.
			totalSeconds = s;

			results = "\nAnswers: " + numberRight + " / " + quizNumberOfQuestions;

			results += "\nPoints: " + (totalScore);
			results += "\nElapsed Time: " + (tmpTime);
			
			if(enablePassingScore) {
				// Example: 7 right of 8 gives 87.5, shown as "87.50"; with the default passing
				// mark of 90 that reads "Failed". String.format uses the device locale, so the
				// decimal separator can be a comma.
				Double tempPercent = (double) numberRight / quizNumberOfQuestions * 100;
				
				String tempPer = String.format("%.2f", tempPercent);
				
				results += "\nPercent: " + (tempPer);
				
				if(tempPercent >= passing_mark){
					results += "\nResult: Passed";
				} else {
					results += "\nResult: Failed";
				}
			}
			
			results += "\n";
			questionTextView.setText(results);
			
			// Alternate labels
			buttonArray[0].setVisibility(View.VISIBLE);
			buttonArray[0].setText("Try Again");
		
			BT_debugger.showIt("quizRewardScreenItemId : " + quizRewardScreenItemId);
			BT_debugger.showIt("totalScore : " + totalScore);
			BT_debugger.showIt("quizRewardIfPointsOver : " + quizRewardIfPointsOver);
			
			buttonArray[1].setVisibility(View.VISIBLE);
			
			// The reward needs a reward screen id and a score at or above the threshold; otherwise
			// the button reads "Continue" and the finished sound plays.
			if ((quizRewardScreenItemId.length() > 0) && (totalScore >= quizRewardIfPointsOver)) {
				// then we have a reward that you earned

				buttonArray[1].setText("Show Reward");
						
				if (soundPlayerReward != null) {
					soundPlayerReward.start();
				}

			} else {

				buttonArray[1].setText("Continue");


				if (soundPlayerFinished != null) {
					soundPlayerFinished.start();
				}
			}

			// All other Button Panel labels
			buttonArray[2].setVisibility(View.VISIBLE);
			buttonArray[2].setText("Quit");
			
			// Button 3 is offered only when sharing is on; every button after the last menu entry
			// is hidden.
			if (enableShareViaAndy == true) {
				buttonArray[3].setVisibility(View.VISIBLE);
				buttonArray[3].setText("Share Score");
				
				for (int i = 4; i < idArray.length; i++) {
					buttonArray[i].setVisibility(View.GONE);
				}
			} else {
				for (int i = 3; i < idArray.length; i++) {
					buttonArray[i].setVisibility(View.GONE);
				}
			}
	
			
			// Buttons 0 to 2 have already been made visible, so the fade-in shows the menu.
			fadeQuestionTextIn(questionTextView);		
			fadeButtonPanelIn(btnPanel); 
			if (isThereAnImage == true) {
				fadeImageOut(questionImageView);
			}
		} // end endQuiz()
		
		

		// share the score as plain text

		public void shareScore() {
			// The share lines are appended to results itself, so each tap adds them again until
			// endQuiz rebuilds the text.
			results=  results + "\n" + andyText;
			results = results + "\n" + andyURL;
			
			Intent sendIntent = new Intent();
			sendIntent.setAction(Intent.ACTION_SEND);
			sendIntent.putExtra(Intent.EXTRA_TEXT, results);
			sendIntent.setType("text/plain");
			// The chooser lets the user pick any app that accepts plain text.
			startActivity(Intent.createChooser(sendIntent, "Share Score"));
		}


		/**
		 * Only writes a log line.
		 */
		public void showFinishedOptions() {


			BT_debugger.showIt(fragmentName + ":" + "showFinishedOptions");
		}
	
		
		// ############################################################
		// ###################### ON CREATE MENU ######################
		// ############################################################
		
		@Override
		public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {


			// Adds no items of its own and leaves the menu to the superclass.
			BT_debugger.showIt(fragmentName + ":" + "onCreateOptionsMenu");
		    super.onCreateOptionsMenu(menu, inflater);
		    
		}
		
		@Override
		public boolean onOptionsItemSelected(MenuItem item) {
			boolean rtnVal = false;
			
			BT_debugger.showIt(fragmentName 
					+ ":onOptionsItemSelected. Selected Item: " + item.getItemId());
				
		    // Ids 51 and 52 are consumed with no action; every other id goes to the superclass.
		    switch (item.getItemId()) {

		    
		    case 51:
		    		
		    		return true;
		    
		    		
		    case 52:
		    		
		    		return true;
		
		    default:
		    	// If we got here, the user's action was not recognized.  
		    	// Invoke the superclass to handle it.  
		    	rtnVal = super.onOptionsItemSelected(item);
			}
		    
			return rtnVal;
		}
		
		
	// ############################################################
	// ###################### DIALOG SUBCLASS #####################
	// ############################################################

	// Explanation alert shown between questions; static, so that the framework can recreate it,
	// with its text from its arguments and the quiz as its target
	
	public static class showAlertDialog extends DialogFragment {	
		
		/**
		 * Reads the text from the arguments. Continue calls showNextQuestion on the target quiz,
		 * which moves on past the question just answered.
		 */
		@Override
		public Dialog onCreateDialog(Bundle savedInstanceState) {
			// Use the Builder 
			AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
			builder.setMessage(getArguments().getString("explanationText"))
					.setPositiveButton("Continue",
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									BT_debugger.showIt("running showNextQuestion inside alert dialog");
				        			((NAD_advanced_quiz) getTargetFragment()).showNextQuestion();
								}
							});
	
			// Create the AlertDialog object 
			return builder.create();
		}		
	}
	
	
}  // end of class
