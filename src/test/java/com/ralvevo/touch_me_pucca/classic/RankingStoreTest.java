/*
 * Exercises RankingStore directly on the Robolectric application: saving entries, the kept list,
 * the day, week and month slots, and reading back what was saved. Each test object builds a fresh
 * store and reads the current time once into now. Offsets in multiples of DAY then place entries a
 * given number of days in the past.
 */
package com.ralvevo.touch_me_pucca.classic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The local ranking's rules that the score dialog and the high score screen rest on. */
@RunWith(RobolectricTestRunner.class)
public class RankingStoreTest {

	/**
	 * Timestamps are in seconds, so a day is 86 400 of them.
	 */
	private static final int DAY = 24 * 60 * 60;
	private final Application app = RuntimeEnvironment.getApplication();
	private final RankingStore store = new RankingStore(app);
	private final int now = RankingStore.currentTimeSeconds();

	private static RankEntry entry(String name, int score, int timestamp) {
		RankEntry entry = new RankEntry();
		entry.name = name;
		entry.score = score;
		entry.timestamp = timestamp;
		return entry;
	}

	private String names() {
		StringBuilder names = new StringBuilder();
		// getScore returns null past the last entry, which ends the loop.
		for (int i = 0; store.getScore(i) != null; i++) {
			names.append(store.getScore(i).name).append(' ');
		}
		return names.toString().trim();
	}

	@Test
	public void keepsTheTenBestBestFirstAndOlderFirstOnEqualScores() {
		// Twelve scores from 1 to 12 leave out 1, 2 and 3 to keep ten. The later "late" 10 ranks
		// behind the earlier p10 on the tie.
		for (int score : new int[] { 5, 12, 3, 9, 1, 7, 11, 2, 8, 10, 4, 6 }) {
			store.saveScore(entry("p" + score, score, now));
		}
		store.saveScore(entry("late", 10, now));
		assertEquals("p12 p11 p10 late p9 p8 p7 p6 p5 p4", names());
		assertEquals("p12", store.getTop().name);
		assertEquals("late", store.getLastSaved().name);
	}

	@Test
	public void daySlotsAreReplacedWhenBeatenOrExpired() {
		// As the first entry, Old's 90 takes all three slots even though it is two days old.
		store.saveScore(entry("Old", 90, now - 2 * DAY));
		store.saveScore(entry("Low", 20, now));
		// a day-old daily best gives way to a lower score; the week and month keep theirs
		assertEquals("Low Old Old", store.getDaily().name + " " + store.getWeekly().name + " "
				+ store.getMonthly().name);
		// Top's 95 beats every slot holder, so it takes all three slots although it is eight days
		// old.
		store.saveScore(entry("Top", 95, now - 8 * DAY));
		assertEquals("Top Top Top", store.getDaily().name + " " + store.getWeekly().name + " "
				+ store.getMonthly().name);
		// refreshing empties only the slots whose window has passed
		store.refreshSlots();
		// Eight days is past the day and week windows but inside the month, so only the monthly
		// slot keeps 95.
		assertEquals("0 0 95", store.getDaily().score + " " + store.getWeekly().score + " "
				+ store.getMonthly().score);
	}

	@Test
	public void stripsTheSeparatorFromNamesAndRejectsEmptyNamesAndZeroScores() {
		// The tab is the field separator in serialize, so tabs are removed from names. A name made
		// only of tabs becomes empty and is rejected.
		store.saveScore(entry("\tA\tnn\t", 5, now));
		store.saveScore(entry("\t\t", 6, now));
		store.saveScore(entry("Zero", 0, now));
		assertEquals("Ann", names());
		assertEquals("Ann", store.getLastSaved().name);
	}

	@Test
	public void loadScoresReadsBackWhatWasSaved() {
		store.saveScore(entry("Ann", 12, now - 2 * DAY));
		store.saveScore(entry("Bob", 5, now));
		RankingStore loaded = new RankingStore(app);
		loaded.loadScores();
		for (int i = 0; i < 2; i++) {
			assertEquals(store.getScore(i).serialize(), loaded.getScore(i).serialize());
		}
		assertNull(loaded.getScore(2));
		assertEquals(store.getLastSaved().serialize(), loaded.getLastSaved().serialize());
		// serialize joins the name, score and timestamp with tabs. Bob holds the daily slot
		// because Ann's entry is two days old, while Ann's higher score keeps the week.
		assertEquals("Bob\t5\t" + now, loaded.getDaily().serialize());
		assertEquals("Ann\t12\t" + (now - 2 * DAY), loaded.getWeekly().serialize());
		assertEquals(store.getMonthly().serialize(), loaded.getMonthly().serialize());
	}
}
