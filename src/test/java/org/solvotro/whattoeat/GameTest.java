/*
 * Plays whole rounds through MainActivity's buttons and checks how answers narrow the foods, when
 * several foods are offered as a list, how offered foods stay out of later rounds, and what the
 * search buttons start. play answers whichever question main.asking names until the question panel
 * hides. Some tests instead set usedQuestion, askedQuestion, currFoodSql and asking by hand and
 * then call pickQuestion or checkAnswer, since those methods read that shared state. openCursors
 * counts taken before and after a round show that it leaves no unclosed cursor behind.
 */
package org.solvotro.whattoeat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

public class GameTest extends AppCase {
	/** The answer, by question id, that keeps each food in the running. */
	static final Map<Integer, Integer> BRAISED_PORK_RICE = Map.of(1, 2, 2, 1, 3, 2, 4, 2, 5, 1, 6, 2, 21, 2);
	/**
	 * Unlike BRAISED_PORK_RICE it gives answer 1 to questions 3 and 21 and answer 2 to question 2;
	 * under answer type 1 it ends in a list that includes the soup.
	 */
	static final Map<Integer, Integer> TOMATO_EGG_SOUP = Map.of(1, 2, 2, 2, 3, 1, 4, 2, 5, 2, 6, 2, 21, 1);
	/**
	 * An empty map makes play press button3, the "whatever" answer, for every question.
	 */
	static final Map<Integer, Integer> WHATEVER = Map.of();
	/**
	 * Only question 21 gets answer 1, and the round then offers a recipe search, so that answer is
	 * the eat-at-home one.
	 */
	static final Map<Integer, Integer> AT_HOME = Map.of(21, 1);
	/**
	 * Slot 0 is padding so that answers 1 to 3 index button1 to button3 directly; the default of 3
	 * in play lands on button3.
	 */
	static final int[] BUTTONS = {0, R.id.button1, R.id.button2, R.id.button3};

	/** startbt, then every question answered as given, or "whatever" where none is. */
	void play(Map<Integer, Integer> answers) {
		click(R.id.startbt);
		// buttonpanel2 holds the three answer buttons, so the loop stops once the game moves on to
		// an offer or another panel.
		while (shown(R.id.buttonpanel2)) {
			// asking is read again on each pass, so the answer always matches the question the
			// activity picked last.
			click(BUTTONS[answers.getOrDefault(main.asking, 3)]);
		}
	}

	/**
	 * Returns null when the click started no activity, which the dirt search relies on.
	 */
	Intent search(int button) {
		click(button);
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void questionShowsItsTwoAnswersAndAWhatever() {
		start();
		click(R.id.startbt);
		assertTrue(shown(R.id.buttonpanel2));
		assertFalse(shown(R.id.buttonpanel1));
		SQLiteDatabase db = DbUtil.getDb("whattoeat_asset", main);
		// asking holds the QUESTION id, but Q_A links answers by code, so code is fetched for the
		// second query.
		Cursor question = db.rawQuery("select content, code from QUESTION where id=" + main.asking, null);
		question.moveToFirst();
		assertEquals(question.getString(0), text(R.id.questiontext));
		Cursor answers = db.rawQuery("select content from Q_A where questionid=? order by ansid", new String[] {question.getString(1)});
		answers.moveToFirst();
		assertEquals(answers.getString(0), text(R.id.button1));
		answers.moveToNext();
		assertEquals(answers.getString(0), text(R.id.button2));
		question.close();
		answers.close();
		db.close();
		// button3's label comes from whateverArr, not from the database.
		assertTrue(Arrays.asList(main.whateverArr).contains(text(R.id.button3)));
		assertTrue(main.prevFace.matches("face0[1-3]"));
	}

	@Test
	public void answeringNarrowsTheFoodsToOne() {
		start();
		// Counted after start, so only cursors from the round itself can change the number.
		long open = openCursors();
		play(BRAISED_PORK_RICE);
		assertEquals(open, openCursors());
		assertEquals("有了！你覺得\n「滷肉飯」\n怎麼樣？", text(R.id.questiontext));
		assertTrue(shown(R.id.buttonpanel3));
		// The single offered food is recorded as id 6.
		assertEquals(List.of(6), main.usedFood);
	}

	@Test
	public void answerTypeOneOffersAShortList() {
		// Set before start because MainActivity reads the answer type when it launches.
		settings().setAnswerType(1);
		start();
		play(TOMATO_EGG_SOUP);
		String offer = text(R.id.questiontext);
		assertTrue(offer, offer.startsWith("我想到不只一種耶") && offer.contains("「番茄蛋花湯」"));
		// Each offered name sits after one opening bracket, so splitting on it gives one piece
		// more than the number of foods: two foods give three pieces, and 3 - 1 = 2.
		int offered = offer.split("「").length - 1;
		assertTrue(offered >= 2 && offered <= 3);
		assertEquals(offered, main.usedFood.size());
	}

	@Test
	public void questionLimitOrRunningOutOfQuestionsEndsInAList() {
		// A limit of 3 stops the round after three questions, even though some remain.
		settings().setQuestionLimit(3);
		start();
		play(WHATEVER);
		assertEquals(3, main.askedQuestion.size());
		assertTrue(text(R.id.questiontext).startsWith("我想到不只一種耶"));
		assertEquals(3, main.usedFood.size());
		// With a limit of 0, qLimit falls back to the seven questions (see LaunchTest), so this
		// round ends only when the questions run out.
		settings().setQuestionLimit(0);
		start();
		play(WHATEVER);
		// The beef question is retired with its parent, so six are asked.
		assertEquals(6, main.askedQuestion.size());
		assertEquals(3, main.usedFood.size());
	}

	@Test
	public void acceptingAListShowsOneSearchButtonPerFood() {
		// The limit makes the round end in a list of three foods, so all three search buttons
		// appear.
		settings().setQuestionLimit(3);
		start();
		play(WHATEVER);
		click(R.id.okbt);
		assertTrue(shown(R.id.buttonpanel6));
		assertEquals("你們度過了愉快的用餐時光\n可喜可賀  可喜可賀", text(R.id.storytext));
		assertEquals("太好了！\n那我們出發吧！", text(R.id.questiontext));
		assertTrue(shown(R.id.searchbt) && shown(R.id.searchbt2) && shown(R.id.searchbt3));
		assertEquals("附近的「" + main.decide2 + "」", text(R.id.searchbt2));
		// The food name is passed through Uri.encode, so the expected URL is built the same way.
		assertEquals("http://maps.google.co.in/maps?q=" + Uri.encode(main.decide2), search(R.id.searchbt2).getDataString());
		assertEquals("http://maps.google.co.in/maps?q=" + Uri.encode(main.decide3), search(R.id.searchbt3).getDataString());
	}

	@Test
	public void searchUsesTheAreaOrAfterEatingAtHomeARecipe() {
		settings().setAreaCity("臺北市");
		// The & and # must be escaped in the query; getQueryParameter below decodes them back only
		// if they were.
		settings().setAreaKeyword("夜市&小吃#1");
		start();
		play(BRAISED_PORK_RICE);
		click(R.id.okbt);
		// A single accepted food shows only the first search button.
		assertFalse(shown(R.id.searchbt2));
		Intent maps = search(R.id.searchbt);
		assertEquals(Intent.ACTION_VIEW, maps.getAction());
		assertEquals("maps.google.co.in", maps.getData().getHost());
		// The food, city and keyword are joined by single spaces into one query.
		assertEquals("滷肉飯 臺北市 夜市&小吃#1", maps.getData().getQueryParameter("q"));
		// restartbt begins a new round without a new activity, so the area settings stay in force.
		click(R.id.restartbt);
		play(AT_HOME);
		assertEquals("「" + main.decide + "」的食譜", text(R.id.searchbt));
		click(R.id.okbt);
		// The recipe word is joined to the encoded name with a literal plus.
		assertEquals("http://www.google.com/search?q=" + Uri.encode(main.decide) + "+食譜", search(R.id.searchbt).getDataString());
	}

	@Test
	public void redoRoundsLeaveOfferedFoodsOutThenEndInDirt() {
		settings().setQuestionLimit(3);
		start();
		play(WHATEVER);
		// Copied because usedFood keeps growing in later rounds.
		List<Integer> firstOffer = new ArrayList<>(main.usedFood);
		click(R.id.redobt);
		assertTrue(shown(R.id.buttonpanel1));
		assertEquals("喔喔...那就再重新想想吧！", text(R.id.questiontext));
		assertEquals("再想想吧！", text(R.id.startbt));
		// After a redo, the filter query carries the exclusion clause for every food already
		// offered.
		assertTrue(main.currFoodSql.contains(main.buildUsedFoodSql(main.usedFood)));
		play(WHATEVER);
		assertEquals(6, new HashSet<>(main.usedFood).size());
		// The second round's three foods are all new and are appended after the first three.
		assertEquals(firstOffer, main.usedFood.subList(0, 3));
		click(R.id.redobt);
		play(WHATEVER);
		assertTrue(main.prevFace.matches("face1[12]"));
		// The third redo shows the dirt panel instead of a new round, and it empties usedFood.
		click(R.id.redobt);
		assertTrue(shown(R.id.buttonpanel4));
		assertEquals("太棒了！\n我喜歡吃土！", text(R.id.dirtokbt));
		assertTrue(main.usedFood.isEmpty());
		click(R.id.chancebt);
		assertTrue(shown(R.id.buttonpanel1));
		assertEquals("嗨嗨！想好等一下要吃什麼了嗎？", text(R.id.questiontext));
		// Three more offered and refused rounds bring the dirt panel back, this time accepted with
		// dirtokbt.
		for (int round = 1; round <= 3; round++) {
			play(WHATEVER);
			click(R.id.redobt);
		}
		click(R.id.dirtokbt);
		assertTrue(shown(R.id.buttonpanel5) && shown(R.id.centerline));
		click(R.id.hitbt);
		// hitbt flips the scene to its second child, the story.
		assertEquals(1, main.sceneFlipper.getDisplayedChild());
		assertEquals("你吃土了\n吃啊吃  吃得好開心\n可喜可賀  可喜可賀", text(R.id.storytext));
		assertEquals("搜尋附近的「土」", text(R.id.searchbt));
		// The dirt search starts no activity; it only changes the story text.
		assertNull(search(R.id.searchbt));
		assertEquals("....你開玩笑的吧？", text(R.id.storytext));
		click(R.id.restartbt);
		assertEquals(0, main.sceneFlipper.getDisplayedChild());
		assertTrue(shown(R.id.buttonpanel1) && !shown(R.id.storyll));
	}

	@Test
	public void viewDataListsAllFoodsOrAllQuestions() {
		String[] titles = {"所有菜色清單", "所有問題清單"};
		// The same totals as totalFood and totalQuestion at launch: 15 foods and 7 questions.
		int[] counts = {15, 7};
		start();
		long open = openCursors();
		for (int type = 0; type < 2; type++) {
			config(2);
			// In the config menu, option 2 opens a type list; item 0 lists the foods and item 1
			// lists the questions.
			pick(type);
			Intent intent = shadowOf(main).getNextStartedActivity();
			// DataActivity takes the list type from the started intent, so the intent is passed on
			// unchanged.
			DataActivity data = Robolectric.buildActivity(DataActivity.class, intent).setup().get();
			assertEquals(titles[type], ((TextView) data.findViewById(R.id.datatitle)).getText().toString());
			assertEquals(counts[type], ((ListView) data.findViewById(R.id.datalist)).getAdapter().getCount());
		}
		assertEquals(open, openCursors());
	}

	@Test
	public void pickQuestionWaitsForParentsAndSkipsQuestionsThatLeaveNoFood() {
		start();
		// With 1 to 4 and 21 used, 5 is the only free question whose parent is not pending.
		main.usedQuestion.addAll(List.of(1, 2, 3, 4, 21));
		main.pickQuestion();
		assertEquals(5, main.asking);
		// Question 6 stays open while its parent 5 is unanswered.
		assertFalse(main.usedQuestion.contains(6));
		main.usedQuestion.add(5);
		main.pickQuestion();
		assertEquals(6, main.asking);
		// Among the rice dishes noodles and soup split nothing, so both are put aside for a list.
		main.usedQuestion.clear();
		main.usedQuestion.addAll(List.of(2, 4, 5, 6, 21));
		main.currFoodSql += " and rice=1";
		long open = openCursors();
		main.pickQuestion();
		assertEquals(open, openCursors());
		// Questions 1 and 3 are marked used without being asked.
		assertTrue(main.usedQuestion.containsAll(List.of(1, 3)));
		assertTrue(text(R.id.questiontext).startsWith("我想到不只一種耶"));
	}

	@Test
	public void answersRetireBlockedQuestionsAndChildren() {
		// Each row holds the question asked, the answer given, a follow-up question, and 1 if that
		// answer should retire it; for example, answering 1 to question 1 retires question 2,
		// while answering 2 keeps it.
		int[][] cases = {{1, 1, 2, 1}, {1, 2, 2, 0}, {5, 1, 6, 0}, {5, 2, 6, 1}, {5, 3, 6, 1}};
		start();
		for (int[] c : cases) {
			main.usedQuestion.clear();
			main.askedQuestion.clear();
			// Each case starts from the bare filter, so clauses added by earlier cases cannot leak
			// into it.
			main.currFoodSql = "select * from FOOD where 1=1 ";
			main.asking = c[0];
			main.checkAnswer(c[0], c[1]);
			assertEquals(Arrays.toString(c), c[3] == 1, main.usedQuestion.contains(c[2]));
		}
		// Rice, asked before noodles, is not counted twice, so the beef question is still asked.
		main.usedQuestion = new ArrayList<>(List.of(2, 21, 3, 4));
		main.askedQuestion = new ArrayList<>(List.of(2, 21, 3, 4));
		main.currFoodSql = "select * from FOOD where 1=1  and (rice=2 or rice=3) and (home=2 or home=3)";
		main.asking = 1;
		main.checkAnswer(1, 1);
		// checkAnswer also picks the next question, which here is 6.
		assertEquals(6, main.asking);
		// An empty list yields no clause, so the filter is unchanged before anything is offered.
		assertEquals("", main.buildUsedFoodSql(new ArrayList<>()));
		assertEquals(" and id not in (4,9)", main.buildUsedFoodSql(new ArrayList<>(List.of(4, 9))));
	}
}
