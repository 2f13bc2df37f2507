/*
 * Runs a question-and-answer game that narrows a food table to one to three suggestions, then
 * opens a map or recipe search for them. The start button and three answer buttons drive a loop:
 * pickQuestion draws a random unused question that splits the current candidates, loadQuestion
 * shows it and stores its id in asking, and checkAnswer narrows currFoodSql, retires related
 * questions and either shows a result or calls pickQuestion again. The handlers share the
 * candidate query, the used and asked question lists, usedFood, atHome and totalRound as fields.
 * Each reset path rebuilds currFoodSql from usedFood. Eight button panels are switched by hand,
 * and the suffix in npcTypeString picks both the face drawables and the persona's lines.
 */
package org.solvotro.whattoeat;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends Activity{
	AttributeManager attributeManager;
	TextView questionText;
	Button startBt,button1,button2,button3,okBt,redoBt,dirtOkBt,hitBt,searchBt,searchBt2,searchBt3,restartBt
	
	,historyBt,setHistoryBt,cancelHistoryBt,continueChooseBt,cancelChooseBt,chanceBt;
	LinearLayout storyLL;
	TextView storyText;
	ImageButton configBt;
	/**
	 * Counts redo presses within a session. okBt sets it to -1, each redoBt press adds one, and at
	 * 3 the give-up screen shows and it is set back to -1, so the next redo lands on 0 and the
	 * full home reset. While it is 2, the face queries draw mood 2 faces instead of mood 1.
	 */
	int totalRound;
	
	/**
	 * asking holds the id of the question on screen; loadQuestion sets it and the answer buttons
	 * pass it to checkAnswer. currQuestion is zeroed on each reset and raised by one per answer.
	 * answerType is the stored answer mode; when it is 1, checkAnswer lists the candidates as soon
	 * as three or fewer remain.
	 */
	int currQuestion,asking,answerType;
	ViewFlipper sceneFlipper;
	/**
	 * Set only in checkAnswer, when question 21 gets answer 1. While true, result buttons are
	 * labelled and searched as recipes instead of nearby places. Every reset path clears it except
	 * okBt.
	 */
	boolean atHome = false;
	/**
	 * totalFood and totalQuestion are the row counts of FOOD and QUESTION, read once in onCreate.
	 * qLimit caps how many questions are answered per round; a stored limit of 0 is replaced by
	 * totalQuestion, which puts no cap on the round.
	 */
	int totalFood,totalQuestion,qLimit;
	int currCandidate;
	/**
	 * usedQuestion holds every question that may not be drawn again: those answered plus those
	 * retired through blockby, parent or a failed split test. askedQuestion holds only those
	 * answered, and it is what qLimit is compared with. Each reset clears both.
	 */
	List<Integer> usedQuestion,askedQuestion;
	/**
	 * Ids of foods already offered as results. buildUsedFoodSql turns them into an exclusion
	 * clause. okBt and the give-up and totalRound 0 branches of redoBt clear the list, while the
	 * other resets keep it so past suggestions stay excluded.
	 */
	ArrayList<Integer> usedFood = new ArrayList<Integer>();
	/**
	 * Four reply strings. loadQuestion puts a random one on button3, whose answer value 3 leaves
	 * the candidates unnarrowed.
	 */
	String[] whateverArr;
	/**
	 * Suffix of "", "_1" or "_2". It is appended to every face drawable name and tested before
	 * each persona-specific text is set.
	 */
	String npcTypeString;
	/**
	 * Query for the remaining candidates. It starts as the FOOD select with 1=1 plus the usedFood
	 * exclusion, and checkAnswer appends one condition per narrowing answer, so answers can only
	 * shrink the set until a reset rebuilds it.
	 */
	String currFoodSql;
	
	/**
	 * Names of up to three suggested foods for searchBt, searchBt2 and searchBt3. An empty string
	 * means that slot holds no food, and okBt then leaves its button hidden.
	 */
	String decide,decide2,decide3;
	
	private SQLiteDatabase dbCachedWhatToEat;
    /**
     * Returns the main app database. It is opened through DbUtil on first use, and again whenever
     * the cached handle has been closed.
     */
    private SQLiteDatabase getSharedDbWhatToEat() {
        if (dbCachedWhatToEat == null || !dbCachedWhatToEat.isOpen()) {
            dbCachedWhatToEat = DbUtil.getDb("whattoeat", this);
        }
        return dbCachedWhatToEat;
    }

    private SQLiteDatabase dbCachedAsset;
    /**
     * Same lazy open for the asset database, which holds FOOD, QUESTION, Q_A and FACE. Every
     * question, food and face query goes through it.
     */
    private SQLiteDatabase getSharedDbAsset() {
        if (dbCachedAsset == null || !dbCachedAsset.isOpen()) {
            dbCachedAsset = DbUtil.getDb("whattoeat_asset",this);
        }
        return dbCachedAsset;
    }
	
	/**
	 * Builds the screen, prepares both databases and attaches every listener. The persona, answer
	 * type and question limit are read only here, once per creation, which is why the settings
	 * menu restarts the activity after saving.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
         // requestWindowFeature has to come before setContentView; the framework throws if content
         // has already been added.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_main);
		
		AdView adView = (AdView)this.findViewById(R.id.adView);
		AdRequest request = new AdRequest.Builder().build();
		adView.loadAd(request);
		  
		whateverArr = new String[4];
		whateverArr[0]= "都可以~";
		whateverArr[1]= "無所謂~";
		whateverArr[2]= "沒意見~";
		whateverArr[3]= "看你吧~";
		
		attributeManager = AttributeManager.getInstance(this);
		// initializeIfNeeded runs before any of the getters below read stored settings.
		attributeManager.initializeIfNeeded();
		
		SQLiteDatabase dbWhatToEat = getSharedDbWhatToEat();
		// Creates the history table on first run. On later runs the table already exists, so the
		// statement throws; the exception is printed and startup goes on.
		try{
			dbWhatToEat.execSQL("create table HISTORY_LIST (id integer primary key,"
					+"value)");
		}
		catch(Exception e)
		{
			System.out.println(e);
		}
		
		// The hint dialog shows only while the stored status is 1, and showing it moves the status
		// to 2. Status 0 is left alone, and any other value becomes 3, so a given stored 1
		// produces the dialog once.
		int hint = attributeManager.getHintStatus();
		if(hint==1)
		{
			final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(MainActivity.this).create();
			alertDialog.setMessage("可以利用左下角的齒輪按鈕進行問題回報與設定!");
			alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "明白了", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					alertDialog.dismiss();
				}
			});
			alertDialog.show();
			attributeManager.setHintStatus(2);
		}
		else if(hint!=0)
		{
			attributeManager.setHintStatus(3);
		}
		
		answerType = attributeManager.getAnswerType();
		
		npcTypeString = "";
		// Persona mapping: stored type 1 gives suffix _1, type 3 gives _2, and any other value, 2
		// included, gives no suffix. The first config menu item cycles through these.
		int npcType = attributeManager.getNpcType();
		if(npcType==1)
		{
			npcTypeString = "_1";
		}
		else if(npcType==3)
		{
			npcTypeString = "_2";
		}
		
		// Drawables are looked up by name at run time, so face00 with suffix _1 becomes face00_1.
		// A name with no matching drawable makes getIdentifier return 0.
		int rid = this.getResources().getIdentifier("face00"+npcTypeString, "drawable", getPackageName());
		ImageView imgView = (ImageView)findViewById(R.id.faceimg);
		imgView.setImageResource(rid);
		
		// Opens the asset database once through DbAssetInterface with forced upgrade version 1,
		// writes user version -1 and closes both handles. This runs before the first
		// getSharedDbAsset call, so the counts below are read after it.
		DbAssetInterface dbAsset = new DbAssetInterface(MainActivity.this, "whattoeat_asset", 1);
		dbAsset.setForcedUpgradeVersion(1);
	    SQLiteDatabase dbOpen = dbAsset.getWritableDatabase();
	    dbOpen.setVersion(-1);
	    dbOpen.close();
	    dbAsset.close();

	    totalRound = 0;
	    questionText = (TextView)findViewById(R.id.questiontext);
	    startBt = (Button)findViewById(R.id.startbt);
	    button1 = (Button)findViewById(R.id.button1);
	    button2 = (Button)findViewById(R.id.button2);
	    button3 = (Button)findViewById(R.id.button3);
	    okBt = (Button)findViewById(R.id.okbt);
	    redoBt = (Button)findViewById(R.id.redobt);
	    dirtOkBt = (Button)findViewById(R.id.dirtokbt);
	    hitBt = (Button)findViewById(R.id.hitbt);
	    
	    searchBt = (Button)findViewById(R.id.searchbt);
	    searchBt2 = (Button)findViewById(R.id.searchbt2);
	    searchBt3 = (Button)findViewById(R.id.searchbt3);
	    
	    restartBt = (Button)findViewById(R.id.restartbt);
	    
	    storyLL = (LinearLayout)findViewById(R.id.storyll);
	    storyText = (TextView)findViewById(R.id.storytext);
	    
	    chanceBt = (Button)findViewById(R.id.chancebt);
	    historyBt = (Button)findViewById(R.id.historybt);
	    setHistoryBt = (Button)findViewById(R.id.sethistorybt);
	    cancelHistoryBt = (Button)findViewById(R.id.cancelhistorybt);
	    continueChooseBt = (Button)findViewById(R.id.continuechoosebt);
	    cancelChooseBt = (Button)findViewById(R.id.cancelchoosebt);

	    currQuestion = 0;
	    asking = 0;
    
	    sceneFlipper = (ViewFlipper)findViewById(R.id.sceneflipper);
	    
	    // The home greeting depends on the persona. The same two texts are repeated in redoBt,
	    // cancelHistoryBt, restartBt and chanceBt, so a change has to be made in each.
	    if(npcTypeString.equals("_2"))
	    {
		    questionText.setText("你現在有想吃什麼嗎？\n...我只是問問而已啦！\n沒有要約你啦！");
		    startBt.setText("妳覺得呢？");
	    }
	    else
	    {
	    	 questionText.setText("嗨嗨！想好等一下要吃什麼了嗎？");
	 	    startBt.setText("幫我想想吧");
	    }
	    
	    //整個資料庫的食物與問題
	    SQLiteDatabase db = getSharedDbAsset();
    	// Whole-table counts used as bounds. totalFood seeds currCandidate, and totalQuestion ends
    	// the search loop in pickQuestion and caps the question limit in the settings dialog.
    	Cursor cursor = db.query("FOOD",new String[]{"count(*)"}, null, null
        	  , null, null, null);
    	cursor.moveToFirst();
    	totalFood = cursor.getInt(0);
    	cursor.close();
    	
    	cursor = db.query("QUESTION",new String[]{"count(*)"}, null, null
        	  , null, null, null);
    	cursor.moveToFirst();
    	totalQuestion = cursor.getInt(0);
    	cursor.close();
    	
    	currCandidate = totalFood;
    	
    	// A stored limit of 0 is read as no limit and replaced by the number of questions.
    	qLimit = attributeManager.getQuestionLimit();
    	if(qLimit==0)
    	{
    		qLimit = totalQuestion;
    	}
    		
    	usedQuestion = new ArrayList<Integer>();
    	askedQuestion = new ArrayList<Integer>();
    	
    	// usedFood is empty here, so this is only the select with 1=1. The always-true 1=1 lets
    	// every later condition begin with "and".
    	currFoodSql = "select * from FOOD where 1=1 "+buildUsedFoodSql(usedFood);
    	
	    // Starts a round: shows only panel 2, draws a new face and asks the first question through
	    // pickQuestion.
	    startBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currQuestion = 0;
				
				MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.VISIBLE);
		    	MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
		    	
		    	SQLiteDatabase db = getSharedDbAsset();
		    	// Face rule shared with the three answer buttons: a random FACE row with nonzero
		    	// mood, a name other than prevFace, and mood 2 while totalRound is 2 or mood 1
		    	// otherwise. Column 1 plus the persona suffix is the drawable name. With no
		    	// matching row the face stays as it is.
		    	String whereClause = "CAST(mood AS INTEGER)!=0 and name!=? and ";

				if(totalRound==2){
				 	whereClause = whereClause.concat("CAST(mood AS INTEGER)=2");
				}
				else{
				 	whereClause = whereClause.concat("CAST(mood AS INTEGER)=1");
				}
					
				Cursor cursorFace = db.query("FACE",null, whereClause,new String[]{prevFace}
			   		, null, null, "random()", "1");
				
				if(cursorFace.getCount()!=0){
					cursorFace.moveToFirst();
					int rid = MainActivity.this.getResources().getIdentifier(cursorFace.getString(1)+npcTypeString, "drawable", getPackageName());
		    		prevFace = cursorFace.getString(1);
		    		
		    		ImageView imgView = (ImageView)findViewById(R.id.faceimg);
			   		imgView.setImageResource(rid);
				}
		    		
			   	cursorFace.close();
			   	
		    	pickQuestion();
			}
	    });
	    
	    // Counts HISTORY_LIST rows. With any rows, panel 8 shows the count and face95. With none,
	    // panel 7 shows a persona line and face94.
	    historyBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			  	SQLiteDatabase db = getSharedDbWhatToEat();
				Cursor cursor = db.query("HISTORY_LIST",null,null,null,null,null,"Random()");
				
				if(cursor.getCount()!=0)
				{
					cursor.moveToFirst();
					MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.VISIBLE);
			    	
			    	questionText.setText("那我就從「"+cursor.getCount()+"」個\n地方挑一個囉？");
					int rid = MainActivity.this.getResources()
							.getIdentifier("face95"+npcTypeString, "drawable", getPackageName());
					ImageView imgView = (ImageView)findViewById(R.id.faceimg);
			   		imgView.setImageResource(rid);
				}
				else
				{
					MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.VISIBLE);
			    	MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
			    	
			    	if(npcTypeString.equals("_1"))
			    	{
			    		questionText.setText("我們沒有一起吃過啊...\n啊，是在夢裡吧！\n呵呵妳真是的...");
			    	}
			    	else if(npcTypeString.equals("_2"))
			    	{
			    		questionText.setText("我們沒有一起吃過啊...\n你是不是把我認錯成其他女生了...");
			    	}
			    	else
			    	{
			    		questionText.setText("等等，我們沒有一起吃過吧？\n這樣我也無從挑起啊...");
			    	}

					int rid = MainActivity.this.getResources()
							.getIdentifier("face94"+npcTypeString, "drawable", getPackageName());
					ImageView imgView = (ImageView)findViewById(R.id.faceimg);
			   		imgView.setImageResource(rid);
				}				
				cursor.close();
			}
	    });
	    
	    // Takes the first row of a random ordering of HISTORY_LIST, so each press suggests a
	    // random past place from column 1. decide2 and decide3 are cleared so okBt later shows
	    // only searchBt. With an empty table nothing on screen changes.
	    continueChooseBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				SQLiteDatabase db = getSharedDbWhatToEat();
				Cursor cursor = db.query("HISTORY_LIST",null,null,null,null,null,"Random()");
				
				if(cursor.getCount()!=0)
				{
					cursor.moveToFirst();
					MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.VISIBLE);
			    	MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
			    	MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
			    	
			    	decide = cursor.getString(1);
			    	decide2 = "";
			    	decide3 = "";
					searchBt.setText("附近的「"+cursor.getString(1)+"」");
					
					questionText.setText("那你覺得\n「"+cursor.getString(1)+"」\n怎麼樣呢？");
					int rid = MainActivity.this.getResources()
							.getIdentifier("face97"+npcTypeString, "drawable", getPackageName());
					ImageView imgView = (ImageView)findViewById(R.id.faceimg);
			   		imgView.setImageResource(rid);
				}
				cursor.close();
			}
	    });
	    
	    // Opens HistoryActivity with request code 2. On return onActivityResult recounts the
	    // table, so the screen reflects it as it is after the visit.
	    cancelChooseBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
				startActivityForResult(intent,2);
			}
	    });
	    
	    // Same launch as cancelChooseBt, with the same request code and the same handling on
	    // return.
	    setHistoryBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
		    	Intent intent = new Intent(MainActivity.this, HistoryActivity.class);
		    	startActivityForResult(intent,2);
			}
	    });
	    
	    // Ends a round with the chosen food. It shows panel 6 and the story box, reveals one
	    // search button per non-empty decide value, resets all round state and sets totalRound to
	    // -1, so the next redoBt press returns home with a full reset.
	    okBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currQuestion = 0;
				MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.VISIBLE);
		    	MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
		    	int rid = MainActivity.this.getResources()
						.getIdentifier("face96"+npcTypeString, "drawable", getPackageName());
				ImageView imgView = (ImageView)findViewById(R.id.faceimg);
		   		imgView.setImageResource(rid);
				
				if(npcTypeString.equals("_2"))
		    	{
					questionText.setText("這樣啊...如果你堅持的話，也不是不能讓你跟著來啦...\n...來啦！");
		    	}
				else
				{
					questionText.setText("太好了！\n那我們出發吧！");
				}
				
				storyLL.setVisibility(View.VISIBLE);
				storyText.setText("你們度過了愉快的用餐時光\n可喜可賀  可喜可賀");
				searchBt.setVisibility(View.GONE);
				searchBt2.setVisibility(View.GONE);
				searchBt3.setVisibility(View.GONE);
				
				// decide is null until a result or a history pick has set it. In that case equals
				// throws, and the catch leaves all three search buttons hidden.
				try{
					if(!decide.equals("")){
						searchBt.setVisibility(View.VISIBLE);
					}
					if(!decide2.equals("")){
						searchBt2.setVisibility(View.VISIBLE);
					}
					if(!decide3.equals("")){
						searchBt3.setVisibility(View.VISIBLE);
					}
				}catch(Exception e){
					e.printStackTrace();
				}
				
				currQuestion = 0;
	    		asking = 0;
	    		currCandidate = totalFood;
	    		// usedFood is cleared here, unlike in the restart paths, so after a finished meal
	    		// every food can be offered again.
	    		usedFood.clear();
	    		currFoodSql = "select * from FOOD where 1=1 "+buildUsedFoodSql(usedFood);
	    		usedQuestion.clear();
	    		askedQuestion.clear();
	    		totalRound = -1;
			}
	    });
	    
	    redoBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				//動作後round++
				totalRound++;
				// Three outcomes by the new totalRound. At 3 the give-up screen shows in panel 4
				// and the value goes back to -1. At 0, reachable only from -1 after okBt or the
				// give-up, the screen returns home with every list cleared. At 1 or 2, panel 1
				// shows a retry line. From a fresh start: redo gives 1, redo gives 2, redo gives 3
				// and the give-up, and the next redo gives 0.
				if(totalRound==3)
				{
					MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.VISIBLE);
					MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
					
					int rid = MainActivity.this.getResources()
							.getIdentifier("face98"+npcTypeString, "drawable", getPackageName());
					ImageView imgView = (ImageView)findViewById(R.id.faceimg);
			   		imgView.setImageResource(rid);
			   		
			   		if(npcTypeString.equals("_1"))
			    	{
			   			questionText.setText("啊啊~~都問 3 輪了耶！妳決定不了的話，那就直接吃我想吃的吧？");
			   			dirtOkBt.setText("也好啊\n你想吃什麼？");
			    	}
					else if(npcTypeString.equals("_2"))
			    	{
						questionText.setText("人家都問 3 輪了耶！\n看來你是真的沒那個意思...");
						dirtOkBt.setText("意思？\n什麼意思？");
			    	}
					else
					{
						questionText.setText("啊啊真麻煩！都問 3 輪了耶！我看你還是吃「土」算了...");
						dirtOkBt.setText("太棒了！\n我喜歡吃土！");
					}
					
					currQuestion = 0;
		    		asking = 0;
		    		currCandidate = totalFood;
		    		usedFood.clear();
		    		currFoodSql = "select * from FOOD where 1=1 "+buildUsedFoodSql(usedFood);
		    		usedQuestion.clear();
		    		askedQuestion.clear();
		    		totalRound = -1;
		    		atHome = false;
				}
				else if(totalRound==0)
				{
					MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.VISIBLE);
					MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.storyll).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.centerline).setVisibility(View.GONE);
					
					int rid = MainActivity.this.getResources()
							.getIdentifier("face00"+npcTypeString, "drawable", getPackageName());
					ImageView imgView = (ImageView)findViewById(R.id.faceimg);
			   		imgView.setImageResource(rid);
			   		
			   		if(npcTypeString.equals("_2"))
			    	{
					    questionText.setText("你現在有想吃什麼嗎？\n...我只是問問而已啦！\n沒有要約你啦！");
					    startBt.setText("妳覺得呢？");
			    	}
			    	else
			    	{
			    		questionText.setText("嗨嗨！想好等一下要吃什麼了嗎？");
					    startBt.setText("幫我想想吧");
			    	}
					
			    	currQuestion = 0;
		    		asking = 0;
		    		currCandidate = totalFood;
		    		usedFood.clear();
		    		currFoodSql = "select * from FOOD where 1=1 "+buildUsedFoodSql(usedFood);
		    		usedQuestion.clear();
		    		askedQuestion.clear();
		    		atHome = false;
				}
				else
				{
					// Retry within a session: the question lists are cleared so every question can
					// be asked again, and the start button is relabelled for the retry.
					MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.VISIBLE);
					MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
					MainActivity.this.findViewById(R.id.centerline).setVisibility(View.GONE);
					int rid = MainActivity.this.getResources()
							.getIdentifier("face00"+npcTypeString, "drawable", getPackageName());
					ImageView imgView = (ImageView)findViewById(R.id.faceimg);
			   		imgView.setImageResource(rid);
					
			   		questionText.setText("喔喔...那就再重新想想吧！");
			   		startBt.setText("再想想吧！");
					currQuestion = 0;
		    		asking = 0;
		    		currCandidate = totalFood;
		    		
		    		// usedFood is not cleared in this branch, so the rebuilt query still excludes
		    		// every food already suggested.
		    		currFoodSql = "select * from FOOD where 1=1 "+buildUsedFoodSql(usedFood);
		    		usedQuestion.clear();
		    		askedQuestion.clear();
		    		atHome = false;
				}
			}
		});
	    
	    // Leaves the history choice for the home screen. It resets the question state but not
	    // usedFood or totalRound, and flips sceneFlipper back to child 0 if child 1 is showing.
	    cancelHistoryBt.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.VISIBLE);
				MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.storyll).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.centerline).setVisibility(View.GONE);
				int rid = MainActivity.this.getResources()
						.getIdentifier("face00"+npcTypeString, "drawable", getPackageName());
				ImageView imgView = (ImageView)findViewById(R.id.faceimg);
		   		imgView.setImageResource(rid);
				
		   		if(npcTypeString.equals("_2"))
		    	{
				    questionText.setText("你現在有想吃什麼嗎？\n...我只是問問而已啦！\n沒有要約你啦！");
				    startBt.setText("妳覺得呢？");
		    	}
		    	else
		    	{
		    		questionText.setText("嗨嗨！想好等一下要吃什麼了嗎？");
				    startBt.setText("幫我想想吧");
		    	}
				
		    	currQuestion = 0;
	    		asking = 0;
	    		currCandidate = totalFood;
	    		
	    		currFoodSql = "select * from FOOD where 1=1 "+buildUsedFoodSql(usedFood);
	    		usedQuestion.clear();
	    		askedQuestion.clear();
	    		atHome = false;
		    	
				if(sceneFlipper.getDisplayedChild()==1)
				{
					sceneFlipper.setDisplayedChild(0);
				}
			}
	    });
	    
	    // Answer 1. currQuestion is raised, a face is drawn by the same rule as in startBt, and
	    // checkAnswer receives the id held in asking.
	    button1.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currQuestion++;
				SQLiteDatabase db = getSharedDbAsset();
				String whereClause = "CAST(mood AS INTEGER)!=0 and name!=? and ";

				if(totalRound==2){
				 	whereClause = whereClause.concat("CAST(mood AS INTEGER)=2");
				}
				else{
				 	whereClause = whereClause.concat("CAST(mood AS INTEGER)=1");
				}
					
				Cursor cursorFace = db.query("FACE",null, whereClause,new String[]{prevFace}
			   		, null, null, "random()", "1");
				
				if(cursorFace.getCount()!=0){
					cursorFace.moveToFirst();
					int rid = MainActivity.this.getResources().getIdentifier(cursorFace.getString(1)+npcTypeString, "drawable", getPackageName());
		    		prevFace = cursorFace.getString(1);
		    		
		    		ImageView imgView = (ImageView)findViewById(R.id.faceimg);
			   		imgView.setImageResource(rid);
				}
		    		
			   	cursorFace.close();
				
				checkAnswer(asking, 1);
			}
	    });
	    
	    // Answer 2, with the same steps as button1.
	    button2.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currQuestion++;
				SQLiteDatabase db = getSharedDbAsset();
				String whereClause = "CAST(mood AS INTEGER)!=0 and name!=? and ";

				if(totalRound==2){
				 	whereClause = whereClause.concat("CAST(mood AS INTEGER)=2");
				}
				else{
				 	whereClause = whereClause.concat("CAST(mood AS INTEGER)=1");
				}
					
				Cursor cursorFace = db.query("FACE",null, whereClause,new String[]{prevFace}
			   		, null, null, "random()", "1");
				
				if(cursorFace.getCount()!=0){
					cursorFace.moveToFirst();
					int rid = MainActivity.this.getResources()
							.getIdentifier(cursorFace.getString(1)+npcTypeString, "drawable", getPackageName());
		    		prevFace = cursorFace.getString(1);
		    		
		    		ImageView imgView = (ImageView)findViewById(R.id.faceimg);
			   		imgView.setImageResource(rid);
				}
		    		
			   	cursorFace.close();
				
				checkAnswer(asking, 2);
			}
	    });
	    
	    // Answer 3, with the same steps as button1. checkAnswer leaves the candidates unnarrowed
	    // for this answer but still retires child questions.
	    button3.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				currQuestion++;
				SQLiteDatabase db = getSharedDbAsset();
				String whereClause = "CAST(mood AS INTEGER)!=0 and name!=? and ";

				if(totalRound==2){
				 	whereClause = whereClause.concat("CAST(mood AS INTEGER)=2");
				}
				else{
				 	whereClause = whereClause.concat("CAST(mood AS INTEGER)=1");
				}
					
				Cursor cursorFace = db.query("FACE",null, whereClause,new String[]{prevFace}
			   		, null, null, "random()", "1");
				
				if(cursorFace.getCount()!=0){
					cursorFace.moveToFirst();
					int rid = MainActivity.this.getResources()
							.getIdentifier(cursorFace.getString(1)+npcTypeString, "drawable", getPackageName());
		    		prevFace = cursorFace.getString(1);
		    		
		    		ImageView imgView = (ImageView)findViewById(R.id.faceimg);
			   		imgView.setImageResource(rid);
				}
		    		
			   	cursorFace.close();
				
				checkAnswer(asking, 3);
			}
	    });
	    
	    // Moves from the give-up screen to panel 5 with face99 and a persona line, and relabels
	    // searchBt. hitBt then flips to scene 1, where searchBt only changes the story text, so
	    // decide is not searched from this path.
	    dirtOkBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				int rid = MainActivity.this.getResources()
						.getIdentifier("face99"+npcTypeString, "drawable", getPackageName());
				ImageView imgView = (ImageView)findViewById(R.id.faceimg);
		   		imgView.setImageResource(rid);
		   		MainActivity.this.findViewById(R.id.centerline).setVisibility(View.VISIBLE);
				MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.VISIBLE);
				MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
				
				if(npcTypeString.equals("_1"))
		    	{
					questionText.setText("我當然是要\n吃♥妳♥囉！");
					hitBt.setText("唔啊啊！");
		    	}
				else if(npcTypeString.equals("_2"))
		    	{
					questionText.setText("我不知道啦！\n你就一輩子都一個人好了啦！");
					hitBt.setText("咦咦！？");
		    	}
				else
				{
					questionText.setText("喜歡吃我就請你吃啦！\n不用客氣了啊！");
					hitBt.setText("唔啊啊！");
				}
				
				searchBt.setText("搜尋附近的「土」");
			}
	    });
	    
	    // In scene 1, set by hitBt, a click only changes the story text. Otherwise it opens a maps
	    // query for decide plus the area suffix, or a web recipe search when atHome is set,
	    // through an ACTION_VIEW intent.
	    searchBt.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				if(sceneFlipper.getDisplayedChild()==1)
					storyText.setText("....你開玩笑的吧？");
				else{
					String qs = getAreaQs();
					// The area text from getAreaQs is appended to the food's search terms.
					String uri = "http://maps.google.co.in/maps?q="+searchTerms(decide)+qs;
					// atHome replaces the whole URI, so recipe searches do not include the area
					// suffix.
					if(atHome)
					{
						uri = "http://www.google.com/search?q="+searchTerms(decide)+"+食譜";
					}
					
					Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
					startActivity(intent);
				}
			}
		});
	    
	    // Same as searchBt for decide2, without the scene check; hitBt hides this button in scene
	    // 1.
	    searchBt2.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String qs = getAreaQs();
				String uri = "http://maps.google.co.in/maps?q="+searchTerms(decide2)+qs;
				if(atHome)
				{
					uri = "http://www.google.com/search?q="+searchTerms(decide2)+"+食譜";
				}
				
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
				startActivity(intent);
			}
		});
	    
	    // Same as searchBt2 for decide3.
	    searchBt3.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {
				String qs = getAreaQs();
				String uri = "http://maps.google.co.in/maps?q="+searchTerms(decide3)+qs;
				if(atHome)
				{
					uri = "http://www.google.com/search?q="+searchTerms(decide3)+"+食譜";
				}
				
				Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(uri));
				startActivity(intent);
			}
		});
	    
	    // Shows child 1 of sceneFlipper with the story box and hides searchBt2 and searchBt3. Only
	    // the default persona keeps searchBt visible, and in this scene its click just changes the
	    // story text.
	    hitBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.VISIBLE);
		    	MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
		    	sceneFlipper.setDisplayedChild(1);
				storyLL.setVisibility(View.VISIBLE);
				searchBt2.setVisibility(View.GONE);
				searchBt3.setVisibility(View.GONE);
		    	if(npcTypeString.equals("_1"))
		    	{
		    		storyText.setText("吃飽以後 肚子更餓了(笑)\n可喜可賀 可喜可賀\n去吃些真正的食物吧");
		    		searchBt.setVisibility(View.GONE);
		    	}
		    	else if(npcTypeString.equals("_2"))
		    	{
		    		storyText.setText("搞錯重點的話\n可是會讓幸福悄悄溜走的\n共勉之(啥)");
		    		searchBt.setVisibility(View.GONE);
		    	}
		    	else
		    	{
		    		storyText.setText("你吃土了\n吃啊吃  吃得好開心\n可喜可賀  可喜可賀");
					searchBt.setVisibility(View.VISIBLE);
		    	}
			}
		});
	    
	    // Full return home: panel 1, face00, the persona greeting, question lists cleared, scene 0
	    // and totalRound 0. usedFood is kept, so suggestions already made stay excluded.
	    restartBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.VISIBLE);
				MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.storyll).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.centerline).setVisibility(View.GONE);
				int rid = MainActivity.this.getResources()
						.getIdentifier("face00"+npcTypeString, "drawable", getPackageName());
				ImageView imgView = (ImageView)findViewById(R.id.faceimg);
		   		imgView.setImageResource(rid);
				
		   		if(npcTypeString.equals("_2"))
		    	{
				    questionText.setText("你現在有想吃什麼嗎？\n...我只是問問而已啦！\n沒有要約你啦！");
				    startBt.setText("妳覺得呢？");
		    	}
		    	else
		    	{
		    		questionText.setText("嗨嗨！想好等一下要吃什麼了嗎？");
				    startBt.setText("幫我想想吧");
		    	}
				
		    	currQuestion = 0;
	    		asking = 0;
	    		currCandidate = totalFood;
	    		
	    		currFoodSql = "select * from FOOD where 1=1 "+buildUsedFoodSql(usedFood);
	    		usedQuestion.clear();
	    		askedQuestion.clear();
	    		atHome = false;
		    	
				if(sceneFlipper.getDisplayedChild()==1)
				{
					sceneFlipper.setDisplayedChild(0);
				}
				
				totalRound=0;
			}
	    });
	    
	    // Performs the same reset as restartBt, step for step.
	    chanceBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.VISIBLE);
				MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.storyll).setVisibility(View.GONE);
				MainActivity.this.findViewById(R.id.centerline).setVisibility(View.GONE);
				int rid = MainActivity.this.getResources()
						.getIdentifier("face00"+npcTypeString, "drawable", getPackageName());
				ImageView imgView = (ImageView)findViewById(R.id.faceimg);
		   		imgView.setImageResource(rid);
				
		   		if(npcTypeString.equals("_2"))
		    	{
				    questionText.setText("你現在有想吃什麼嗎？\n...我只是問問而已啦！\n沒有要約你啦！");
				    startBt.setText("妳覺得呢？");
		    	}
		    	else
		    	{
		    		questionText.setText("嗨嗨！想好等一下要吃什麼了嗎？");
				    startBt.setText("幫我想想吧");
		    	}
				
		    	currQuestion = 0;
	    		asking = 0;
	    		currCandidate = totalFood;
	    		
	    		currFoodSql = "select * from FOOD where 1=1 "+buildUsedFoodSql(usedFood);
	    		usedQuestion.clear();
	    		askedQuestion.clear();
	    		atHome = false;
		    	
				if(sceneFlipper.getDisplayedChild()==1)
				{
					sceneFlipper.setDisplayedChild(0);
				}
				
				totalRound=0;
			}
	    });
	    
	    configBt = (ImageButton)findViewById(R.id.configbt);
	    
	    // Settings menu from R.array.config_option. Item 0 cycles the persona, item 1 edits the
	    // answer mode and question limit, item 2 opens DataActivity in mode 0 or 1, and item 3
	    // opens AreaActivity.
	    configBt.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(MainActivity.this);
	            builder.setTitle(null)
	            .setItems(R.array.config_option, new DialogInterface.OnClickListener() {
	                public void onClick(DialogInterface dialog, int which) {
	                	if(which==0)
	                	{
	                		// Cycle order: no suffix to type 1 (_1), _1 to type 3 (_2), and _2 to
	                		// type 2 (no suffix).
	                		if(npcTypeString.equals("_1"))
	                    	{
	                    		attributeManager.setNpcType(3);
	                    	}
	                    	else if(npcTypeString.equals("_2"))
	                    	{
	                    		attributeManager.setNpcType(2);
	                    	}
	                    	else
	                    	{
	                    		attributeManager.setNpcType(1);
	                    	}
	                		
	                		// Finishing and restarting with the same intent reruns onCreate, where
	                		// the new persona is read.
	                		Intent intent = getIntent();
		                	finish();
		                	startActivity(intent);
	                	}
	                	else if(which==1){
	                		final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(MainActivity.this).create();
	                		LayoutInflater inflater = LayoutInflater.from(MainActivity.this);
	                		final View view = inflater.inflate(R.layout.layout_config, null);
	                		// The radio matching the stored answer type starts checked: radio1 for
	                		// 0, radio2 for any other value.
	                		if(attributeManager.getAnswerType()==0)
	                		{
	                			((RadioButton)view.findViewById(R.id.radio1)).setChecked(true);
	                		}
	                		else
	                		{
	                			((RadioButton)view.findViewById(R.id.radio2)).setChecked(true);
	                		}
	                		
	                		// A stored limit of 0 is shown as totalQuestion, the same way onCreate
	                		// reads it.
	                		int limit = attributeManager.getQuestionLimit();
	                		if(limit==0)
	                		{
	                			((TextView)view.findViewById(R.id.numtext)).setText(String.valueOf(totalQuestion));
	                		}
	                		else
	                		{
	                			((TextView)view.findViewById(R.id.numtext)).setText(String.valueOf(limit));
	                		}
	                		
	                		// Saves the checked radio as answer type 0 or 1 and the number shown
	                		// in numtext as the limit, then restarts the activity so onCreate
	                		// reads them.
	                		view.findViewById(R.id.okbt).setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									if(((RadioButton)view.findViewById(R.id.radio1)).isChecked())
									{
										attributeManager.setAnswerType(0);
									}
									else if(((RadioButton)view.findViewById(R.id.radio2)).isChecked())
									{
										attributeManager.setAnswerType(1);
									}
									
									attributeManager.setQuestionLimit(Integer.parseInt(((TextView)view.findViewById(R.id.numtext)).getText().toString()));
									
									alertDialog.dismiss();
									Intent intent = getIntent();
				                	finish();
				                	startActivity(intent);
								}
							});
	                		// Raises the number by one while it is below totalQuestion; with 10
	                		// questions, 10 is the highest value it reaches.
	                		view.findViewById(R.id.addbt).setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									int k = Integer.parseInt(((TextView)view.findViewById(R.id.numtext)).getText().toString());
									if(k<totalQuestion)
									{
										((TextView)view.findViewById(R.id.numtext)).setText(String.valueOf(k+1));
									}
								}
							});
	                		// Lowers the number by one while it is above 3, so 3 is the floor:
	                		// from 5, two presses give 3 and further presses do nothing.
	                		view.findViewById(R.id.minusbt).setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									int k = Integer.parseInt(((TextView)view.findViewById(R.id.numtext)).getText().toString());
									if(k>3)
									{
										((TextView)view.findViewById(R.id.numtext)).setText(String.valueOf(k-1));
									}
								}
							});
	                		// Each radio click checks its own button and unchecks the other, so
	                		// okbt finds one of them checked.
	                		view.findViewById(R.id.radio1).setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									((RadioButton)view.findViewById(R.id.radio1)).setChecked(true);
									((RadioButton)view.findViewById(R.id.radio2)).setChecked(false);
								}
							});
	                		view.findViewById(R.id.radio2).setOnClickListener(new OnClickListener() {
								public void onClick(View v) {
									((RadioButton)view.findViewById(R.id.radio2)).setChecked(true);
									((RadioButton)view.findViewById(R.id.radio1)).setChecked(false);
								}
							});
	                		
	                		alertDialog.setView(view);
	            			alertDialog.show();
	                	}
	                	else if(which==2){
	                		// Item 2 opens a submenu from R.array.view_option; its two items start
	                		// DataActivity with type 0 or 1 in the extras.
	                		new android.app.AlertDialog.Builder(MainActivity.this)
	                            .setTitle(null)
	                            .setItems(R.array.view_option, new DialogInterface.OnClickListener() {
	                                public void onClick(DialogInterface dialog, int which) {
	                                	if(which==0)
	                                	{
	                                		Intent intent = new Intent(MainActivity.this,DataActivity.class);
	                                		Bundle bundle = new Bundle();
	                                		bundle.putInt("type", 0);
	                                		intent.putExtras(bundle);
	                                		startActivity(intent);
	                                	}
	                                	else if(which==1)
	                                	{
	                                		Intent intent = new Intent(MainActivity.this,DataActivity.class);
	                                		Bundle bundle = new Bundle();
	                                		bundle.putInt("type", 1);
	                                		intent.putExtras(bundle);
	                                		startActivity(intent);
	                                	}
	                                }
	                            }).show();
	                	}
	                	
	                	// Item 3 opens AreaActivity with request code 1. onActivityResult acts
	                	// only on code 2, and getAreaQs reads the area again at each search.
	                	if(which==3)
	                	{
	                		Intent intent = new Intent(MainActivity.this,AreaActivity.class);
	        				startActivityForResult(intent,1);
	                	}
	                }});
	            builder.show();
			}
	    });

	    UIUtil.setViewSize_Linear(MainActivity.this, R.id.facell, 1.0, 0.65);
	    UIUtil.setViewBounds(MainActivity.this, R.id.questiontext, 0.02, 0.1, 0.5, 0.15);
	}
	
	/**
	 * Name of the face last drawn by the face queries. Each draw excludes it, so two draws in a
	 * row never return the same name. It starts as face--.
	 */
	String prevFace = "face--";
	/**
	 * Chooses the next question or, when none fits, shows the candidates as a result. It draws
	 * random questions not in usedQuestion and keeps one only if each answer leaves at least one
	 * candidate and its column 3 value is 0 or already in usedQuestion. A draw that fails the
	 * split test is added to usedQuestion only when that column 3 rule holds. The loop stops once
	 * a question is found or usedQuestion reaches totalQuestion.
	 */
	public void pickQuestion(){
		int newQuestion = 0;
		String whereClause = "",usedIds="";

		SQLiteDatabase db = getSharedDbAsset();
		while(newQuestion==0&&usedQuestion.size()<totalQuestion){
			// Builds the exclusion from usedQuestion: [4, 9] gives "where id not in (4,9)", with
			// substring dropping the trailing comma. With no used questions the clause stays
			// empty.
			if(usedQuestion.size()!=0){
				usedIds = "";
				for(int i=0;i<usedQuestion.size();i++){
					usedIds = usedIds+String.valueOf(usedQuestion.get(i))+",";
				}
				whereClause = "where id not in ("+usedIds.substring(0, usedIds.length()-1)+")";
			}
			
			Cursor cursor = db.rawQuery("select * from QUESTION "+whereClause+" order by random()", null);
			if(cursor.getCount()!=0)
		    {
		    	cursor.moveToFirst();
		    	
		    	// Column 0 is the id that goes into usedQuestion and asking. Column 1 is the code,
		    	// which is used both as a FOOD column name and as the questionid in Q_A.
		    	int qid = cursor.getInt(0);
		    	String qcode = cursor.getString(1);
		    	
		    	Cursor cursor2 = db.rawQuery("select * from Q_A where questionid='"+qcode+"' order by ansid", null);
		    	if(cursor2.getCount()!=0){
		    		cursor2.moveToFirst();
		    		// With n answer rows, answer i+1 is tested together with value n+1, which
		    		// passes every answer's test. With two answers the checks are (code=1 or
		    		// code=3) and then (code=2 or code=3), the same conditions checkAnswer
		    		// appends. Any answer that would leave no food rejects the question at once.
		    		for(int i=0;i<cursor2.getCount();i++){
			      		Cursor cursorFood2 = db.rawQuery(currFoodSql
			      				+ " and ("+qcode+"="+(i+1)+" or "+qcode+"="+(cursor2.getCount()+1)+")", null);
			      		
			      		if(cursorFood2.getCount()==0)
			      		{
			      			newQuestion = 0;
			      			cursorFood2.close();
			      			break;
			      		}
			      		else if(cursorFood2.getCount()!=0){
			      			// Each answer that leaves food sets newQuestion again when the column
			      			// 3 rule holds, so a later empty answer can still reset it to 0 and
			      			// break.
			      			if(cursor.getInt(3)==0||usedQuestion.contains(cursor.getInt(3))){
			   	    			 newQuestion=qid;
			   	    		}
			      		}
			      		cursorFood2.close();
		    		}
		    		if(newQuestion==0){
		    			if(cursor.getInt(3)==0||usedQuestion.contains(cursor.getInt(3))){
	    	    			 usedQuestion.add(qid);
	    	    		}
		    		}	
		    	}

		    	cursor2.close();
		    }
			cursor.close(); 
		}
		
		// No usable question: every remaining candidate, in random order, goes to showSomeFood,
		// which shows up to three of them.
		if(newQuestion==0)
		{
			Cursor cursor = db.rawQuery(currFoodSql
            	  + " order by random()", null);
			cursor.moveToFirst();
        	showSomeFood(cursor);
			cursor.close();
		}
        else
        {
        	loadQuestion(newQuestion);
        }
	}
	
	/**
	 * Puts question qid on screen and records it in asking for the answer buttons. The join gives
	 * one row per Q_A answer, ordered as the database returns them. Column 2 of the first row is
	 * the question text, and column 7 of rows 0 and 1 labels button1 and button2. Answers past the
	 * second get no button.
	 */
	public void loadQuestion(int qid)
	{
		asking = qid;
		SQLiteDatabase db = getSharedDbAsset();
		Cursor cursor = db.rawQuery("select A.*,B.* from QUESTION A,Q_A B where A.code=B.questionid and id="+qid, null);
	    if(cursor.getCount()!=0)
	    {
	    	cursor.moveToFirst();
	    	
	    	for(int i=0;i<cursor.getCount();i++)
	    	{
	    		if(i==0){
	    			questionText.setText(cursor.getString(2)+"");
	    			button1.setText(cursor.getString(7));
	    		}
	    		if(i==1)
	    			button2.setText(cursor.getString(7));
	    		
    			cursor.moveToNext();
		   }
	    	// Math.random() is below 1, so the index is 0 to 3 and button3 shows one of the four
	    	// strings.
	    	button3.setText(whateverArr[(int)(Math.random()*whateverArr.length)]);
	    }
	    cursor.close();
	}
	
	/**
	 * Shown when an answer leaves no candidate: face98, the centre line and panel 3 with the
	 * give-up line. Only panels 1 to 3 are changed here.
	 */
	public void showNoQuestion(){
		int rid = MainActivity.this.getResources()
				.getIdentifier("face98"+npcTypeString, "drawable", getPackageName());
		ImageView imgView = (ImageView)findViewById(R.id.faceimg);
   		imgView.setImageResource(rid);
   		
   		MainActivity.this.findViewById(R.id.centerline).setVisibility(View.VISIBLE);
		MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
		MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
		MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.VISIBLE);
   		
   		questionText.setText("啊啊真麻煩！哪有這種東西啊？我看你還是吃「土」好了！");
	}
	
	/**
	 * Shows a single suggestion: panel 3 and face97, with redoBt relabelled, decide set to the
	 * name and the other slots cleared. The searchBt label follows atHome, either recipe or
	 * nearby. The caller adds the food to usedFood.
	 */
	public void showOneFood(String name){
		questionText.setText("有了！你覺得\n「"+name+"」\n怎麼樣？");
		int rid = MainActivity.this.getResources()
				.getIdentifier("face97"+npcTypeString, "drawable", getPackageName());
		ImageView imgView = (ImageView)findViewById(R.id.faceimg);
   		imgView.setImageResource(rid);
		
   		MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
    	MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
    	MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.VISIBLE);
		redoBt.setText("再考慮看看...");
		decide = name;
		decide2 = "";
		decide3 = "";
		if(atHome)
		{
			searchBt.setText("「"+decide+"」的食譜");
		}
		else
		{
			searchBt.setText("附近的「"+decide+"」");
		}
	}
	
	/**
	 * Lists up to three foods from a cursor already on its first row, reading the name from column
	 * 1 and the id from column 0. Each shown food goes into usedFood and fills decide, decide2 and
	 * decide3 in order, with search labels chosen by atHome. With two rows decide3 stays empty, so
	 * okBt later shows two search buttons.
	 */
	public void showSomeFood(Cursor cursorFood){
		decide = "";
		decide2 = "";
		decide3 = "";
		String message = "我想到不只一種耶\n";
		
		for(int i=0;i<cursorFood.getCount();i++){
			// The loop stops after three rows, so extra candidates are not shown and stay out of
			// usedFood.
			if(i==3)
				break;
			message = message+"「"+cursorFood.getString(1)+"」";
			usedFood.add(cursorFood.getInt(0));
			if(atHome)
			{
				if(i==0){
					decide = cursorFood.getString(1);
					searchBt.setText("「"+decide+"」的食譜");
				}
				else if(i==1){
					decide2 = cursorFood.getString(1);
					searchBt2.setText("「"+decide2+"」的食譜");
				}
				else if(i==2){
					decide3 = cursorFood.getString(1);
					searchBt3.setText("「"+decide3+"」的食譜");
				}
			}
			else
			{
				if(i==0){
					decide = cursorFood.getString(1);
					searchBt.setText("附近的「"+decide+"」");
				}
				else if(i==1){
					decide2 = cursorFood.getString(1);
					searchBt2.setText("附近的「"+decide2+"」");
				}
				else if(i==2){
					decide3 = cursorFood.getString(1);
					searchBt3.setText("附近的「"+decide3+"」");
				}
			}
			
			cursorFood.moveToNext();
		}
		
		if(npcTypeString.equals("_2"))
    	{
			message = message+"\n....如何？";
    	}
		else
		{
			message = message+"\n....有沒有喜歡的呢？";
		}
		
		
		questionText.setText(message);
		int rid = MainActivity.this.getResources()
				.getIdentifier("face97"+npcTypeString, "drawable", getPackageName());
		ImageView imgView = (ImageView)findViewById(R.id.faceimg);
   		imgView.setImageResource(rid);
		
		MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
    	MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
    	MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.VISIBLE);
		redoBt.setText("再考慮看看...");
	}
	
	/**
	 * Turns food ids into an exclusion clause: [3, 7] gives " and id not in (3,7)", with
	 * deleteCharAt removing the last comma. An empty list gives "", which leaves the query
	 * unchanged.
	 */
	public String buildUsedFoodSql(ArrayList<Integer> list)
	{
        if (list.size() != 0) {
            StringBuilder buf = new StringBuilder();

            for (int i = 0; i < list.size(); ++i) {
                buf.append(String.valueOf(list.get(i)));
                buf.append(",");
            }

            buf.deleteCharAt(buf.length() - 1);

            return " and id not in ("
            		+ buf.toString() + ")";
        }
        return "";
	}
	
	/**
	 * Applies an answer and decides what shows next. The question is recorded as used and asked,
	 * answers 1 and 2 narrow currFoodSql, and related questions are retired. The remaining
	 * candidates then pick the outcome: one food, none, a short list, a final list when questions
	 * run out or the limit is reached, or another question.
	 */
	public void checkAnswer(int qid,int answer){
		SQLiteDatabase db = getSharedDbAsset();
		Cursor cursor = db.rawQuery("select code from QUESTION where id="+qid, null);
	    if(cursor.getCount()!=0)
	    {
	    	cursor.moveToFirst();
	    	String qcode = cursor.getString(0);
	    	// The answer buttons pass asking as qid, so the id recorded in both lists is the
	    	// question just answered.
	    	usedQuestion.add(asking);
	    	askedQuestion.add(asking);
	    	
	    	if(answer!=3)
	    	{
	    		// A food passes if its value in the question's column is the answer or 3. For a
	    		// column C and answer 2 this appends "and (C=2 or C=3)", and the condition stays
	    		// until a reset rebuilds the query.
	    		currFoodSql += (" and ("+qcode+"="+answer+" or "+qcode+"=3)");
	    		
	    		if(answer==1)
	    		{
	    	        // blockby holds ids wrapped in commas. The search pattern includes the
	    	        // surrounding commas, so asking = 2 matches ",2,15," but does not match
	    	        // ",12,". Every question listed as blocked by this one is retired once answer
	    	        // 1 is given. One that is already in usedQuestion is not added again, so the
	    	        // comparison with totalQuestion stays a count of distinct questions.
	    	        Cursor cursor2 = db.rawQuery("select * from QUESTION where blockby like '%,"+asking+",%'", null);
	    	        if (cursor2.getCount() != 0) {
	    	            cursor2.moveToFirst();
	
	    	            for (int i = 0; i < cursor2.getCount(); ++i) {
	    	                if(!usedQuestion.contains(cursor2.getInt(0)))
	    	                	usedQuestion.add(cursor2.getInt(0));
	    	                cursor2.moveToNext();
	    	            }
	    	        }
	    	        
	    	        cursor2.close();
	    	        
	    	        // Question 21 answered with 1 switches later results to recipe searches until
	    	        // a reset clears atHome.
	    	        if(asking==21)
	    	        {
	    	        	atHome = true;
	    	        }
	    		}
	    		else
	    		{
	    			// Answer 2 retires every question whose parent is this one.
	    			Cursor cursor2 = db.rawQuery("select * from QUESTION where parent="+asking, null);
	    	        if (cursor2.getCount() != 0) {
	    	            cursor2.moveToFirst();
	
	    	            for (int i = 0; i < cursor2.getCount(); ++i) {
	    	                usedQuestion.add(cursor2.getInt(0));
	    	                cursor2.moveToNext();
	    	            }
	    	        }
	    	        
	    	        cursor2.close();
	    		}
	    		
	    	}
	    	else
	    	{
	    		// Answer 3 keeps every candidate but still retires the child questions, as answer
	    		// 2 does.
	    		Cursor cursor2 = db.rawQuery("select * from QUESTION where parent="+asking, null);
    	        if (cursor2.getCount() != 0) {
    	            cursor2.moveToFirst();

    	            for (int i = 0; i < cursor2.getCount(); ++i) {
    	                usedQuestion.add(cursor2.getInt(0));
    	                cursor2.moveToNext();
    	            }
    	        }
    	        
    	        cursor2.close();
	    	}
	    	
	    	// The outcome checks run in order. Exactly one food wins first, zero shows the
	    	// give-up, and only with two or more does answerType 1 list them once at most three
	    	// remain. With answerType 0, qLimit 5 and 8 foods left after the fifth answer,
	    	// askedQuestion holds 5 entries, so showSomeFood lists the first three.
	    	Cursor cursorFood = db.rawQuery(currFoodSql
	      		  + " order by random()", null);

			if(cursorFood.getCount()==1)
			{
				cursorFood.moveToFirst();
				// The single food is added to usedFood here, because showOneFood does not add it.
				usedFood.add(cursorFood.getInt(0));
				showOneFood(cursorFood.getString(1));
			}
			else if(cursorFood.getCount()==0)
			{
				showNoQuestion();
			}
			else if(answerType==1&&cursorFood.getCount()<=3)
			{
				cursorFood.moveToFirst();
				showSomeFood(cursorFood);
			}
			else if(usedQuestion.size()>=totalQuestion||askedQuestion.size()>=qLimit)
			{
				cursorFood.moveToFirst();
				showSomeFood(cursorFood);
			}
			else
			{
				// Otherwise the remaining count is stored and the next question is drawn from the
				// narrowed set.
				currCandidate = cursorFood.getCount();
				pickQuestion();
			}
			
			cursorFood.close();
	    }
	    
	    cursor.close(); 
	}
	
	/**
	 * The name encoded for the query string, except that its slashes become "+" so that each
	 * part is searched as a separate term.
	 */
	public String searchTerms(String name){
		// Uri.encode keeps slashes, which are then turned into plus signs. For the name ramen/udon
		// the result is ramen+udon, and a space inside a part becomes %20.
		return Uri.encode(name, "/").replace("/", "+");
	}
	
	/**
	 * Builds the area suffix for the maps query. A city "X" and a keyword "Y" give "+X+Y", each
	 * encoded for the query string. An empty value is left out, and with both empty the suffix
	 * is "".
	 */
	public String getAreaQs(){
		String suffix="";
		// Both values are read from attributeManager on every call rather than kept in a field.
		String areaCity = attributeManager.getAreaCity(); 
		if(!areaCity.equals(""))
		{
			suffix = "+"+Uri.encode(areaCity);
		}
		
		String areaKeyword = attributeManager.getAreaKeyword();
		if(!areaKeyword.equals(""))
		{
			suffix = suffix+"+"+Uri.encode(areaKeyword);
		}
		return suffix;
	}
	
	/**
	 * Handles only request code 2 from HistoryActivity, repeating historyBt's count and panel
	 * choice so the screen matches the table after return. The result code and data are not read,
	 * and code 1 from AreaActivity does nothing here.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
      super.onActivityResult(requestCode, resultCode, data);
      if(requestCode==2)
      {
    	  SQLiteDatabase db = getSharedDbWhatToEat();
		  Cursor cursor = db.rawQuery("select * from HISTORY_LIST order by Random()", null);
		  if(cursor.getCount()!=0)
		  {
				cursor.moveToFirst();
				MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.GONE);
		    	MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.VISIBLE);
				
		    	questionText.setText("那我就從「"+cursor.getCount()+"」個\n地方裡挑一個囉？");
				int rid = MainActivity.this.getResources()
						.getIdentifier("face95"+npcTypeString, "drawable", getPackageName());
				ImageView imgView = (ImageView)findViewById(R.id.faceimg);
		   		imgView.setImageResource(rid);
		  }
		else
		{
			MainActivity.this.findViewById(R.id.buttonpanel1).setVisibility(View.GONE);
	    	MainActivity.this.findViewById(R.id.buttonpanel2).setVisibility(View.GONE);
	    	MainActivity.this.findViewById(R.id.buttonpanel3).setVisibility(View.GONE);
	    	MainActivity.this.findViewById(R.id.buttonpanel4).setVisibility(View.GONE);
	    	MainActivity.this.findViewById(R.id.buttonpanel5).setVisibility(View.GONE);
	    	MainActivity.this.findViewById(R.id.buttonpanel6).setVisibility(View.GONE);
	    	MainActivity.this.findViewById(R.id.buttonpanel7).setVisibility(View.VISIBLE);
	    	MainActivity.this.findViewById(R.id.buttonpanel8).setVisibility(View.GONE);
	    	if(npcTypeString.equals("_1"))
	    	{
	    		questionText.setText("我們沒有一起吃過啊...\n啊，是在夢裡吧！\n呵呵妳真是的...");
	    	}
	    	else if(npcTypeString.equals("_2"))
	    	{
	    		questionText.setText("我們沒有一起吃過啊...\n你是不是把我認錯成其他女生了...");
	    	}
	    	else
	    	{
	    		questionText.setText("等等，我們沒有一起吃過吧？\n這樣我也無從挑起啊...");
	    	}
            
			int rid = MainActivity.this.getResources()
					.getIdentifier("face94"+npcTypeString, "drawable", getPackageName());
			ImageView imgView = (ImageView)findViewById(R.id.faceimg);
	   		imgView.setImageResource(rid);
		}
		cursor.close();
      }
	}
	
	/**
	 * Back asks for confirmation first: the positive button finishes the activity, and the
	 * negative only closes the dialog.
	 */
	@Override
	public void onBackPressed() {
		final android.app.AlertDialog alertDialog = new android.app.AlertDialog.Builder(this).create();
		alertDialog.setTitle("要離開程式嗎？");
		alertDialog.setButton(android.app.AlertDialog.BUTTON_POSITIVE, "確定", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		});
		alertDialog.setButton(android.app.AlertDialog.BUTTON_NEGATIVE, "取消", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				alertDialog.dismiss();
			}
		});
		alertDialog.show();
	}

    /**
     * Closes both cached databases before the superclass call, each only if it is still open. The
     * getters would reopen a closed handle if they were called again.
     */
    @Override
    protected void onDestroy() {
        if (dbCachedWhatToEat != null && dbCachedWhatToEat.isOpen()) {
            dbCachedWhatToEat.close();
        }

        if (dbCachedAsset != null && dbCachedAsset.isOpen()) {
            dbCachedAsset.close();
        }

        super.onDestroy();
    }

}
