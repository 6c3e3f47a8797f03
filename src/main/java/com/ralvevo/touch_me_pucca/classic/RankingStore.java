package com.ralvevo.touch_me_pucca.classic;

import android.app.Application;
import android.content.Context;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Collections;

/**
 * Stores a list of RankEntry instances.
 * Keeps the last saved score and the daily, weekly and monthly top scores.
 * Serializes entry data to an application file.
 */
public final class RankingStore
{
    /**
     * Indices into slots. The file starts with slotCount lines in this slot order, followed by the
     * ranked scores.
     */
    private static int maxScores = 10;
    private static int lastSavedSlot = 0;
    private static int dailySlot = 1;
    private static int weeklySlot = 2;
    private static int monthlySlot = 3;
    /** Number of slots. */
    private static int slotCount = 4;
    /**
     * Expiry windows in seconds. A month counts as 30 days, giving 2,592,000 seconds.
     */
    private static int secondsPerDay = 1 * 24 * 60 * 60;
    private static int secondsPerWeek = 7 * 24 * 60 * 60;
    private static int secondsPerMonth = 30 * 24 * 60 * 60;
    private static String fileName = "internal_file_ranking_local_v1";
    /** Field separator. */
    static char separator = '\t';


    private Application application = null;
    /** Empty entry used to clear expired slots. */
    private RankEntry emptyEntry = new RankEntry();
    /** Last saved score followed by the time-limited top scores. */
    private RankEntry[] slots = new RankEntry[RankingStore.slotCount];
    /** List of sorted saved entries. */
    private ArrayList scores = new ArrayList();


    /**
     * Setup properties.
     * @param application activity parent.
     */
    public RankingStore(Application application)
    {
        this.application = application;

        slots[RankingStore.lastSavedSlot] = new RankEntry();
        slots[RankingStore.dailySlot] = new RankEntry();
        slots[RankingStore.weeklySlot] = new RankEntry();
        slots[RankingStore.monthlySlot] = new RankEntry();
    }

    /**
     * @return current date and time in seconds.
     */
    public static int currentTimeSeconds()
    {
        // Seconds since the Unix epoch, narrowed to int to match the stored timestamps.
        return (int) (System.currentTimeMillis() / 1000L);
    }

    /**
     * Copies fields rather than the reference, so slot objects stay owned by the store. Item is
     * replaced when the new score is higher or item is older than the window. For example, a daily
     * entry 90,000 seconds old gives way even to a lower score. Equal scores within the window
     * keep the older entry.
     */
    private static void updateSlot(RankEntry item, RankEntry score, int secondsLimit)
    {
        boolean valid = (item.score < score.score);
        if (!valid) valid = (item.timestamp < currentTimeSeconds() - secondsLimit);

        if (valid)
        {
            item.name = score.name;
            item.score = score.score;
            item.timestamp = score.timestamp;
        }
    }

    /**
     * Gets the score at the specific index.
     * @param index rank location.
     * @return null if the index is invalid.
     */
    public final RankEntry getScore(int index)
    {
        return (index >= 0 && index < scores.size()) ? (RankEntry) scores.get(index) : null;
    }

    /**
     * Adds a score and writes all entries to a text file; null clears all entries.
     * The list keeps the top 10 entries.
     * Daily, weekly and monthly top scores are replaced when beaten or expired.
     * @param score score and user details.
     */
    public final void saveScore(RankEntry score)
    {
        // delete or add
        if (score != null)
        {
            // Separators are removed before the checks, so a name made only of tabs becomes empty
            // and is rejected.
            score.name = score.name.replace("" + RankingStore.separator, "");
            // Zero scores and empty names return early and write nothing to the file.
            if (score.score == 0 || score.name.length() == 0) return;

            // remember the last saved score
            slots[RankingStore.lastSavedSlot] = score;

            // check the limited top scores
            updateSlot(slots[RankingStore.dailySlot], score, RankingStore.secondsPerDay);
            updateSlot(slots[RankingStore.weeklySlot], score, RankingStore.secondsPerWeek);
            updateSlot(slots[RankingStore.monthlySlot], score, RankingStore.secondsPerMonth);

            // insert and resort
            scores.add(score);
            // Stable descending sort: an equal score that is newer goes after the older ones. Only
            // one entry is added per call, so removing index 10 keeps the top 10.
            Collections.sort(scores);
            if (scores.size() > RankingStore.maxScores) scores.remove(RankingStore.maxScores);
        }
        else
        {
            // A null argument clears everything and still rewrites the file. Each empty slot is
            // written as tab, 0, tab, 0, which still splits into three fields.
            slots[RankingStore.lastSavedSlot].clear();
            slots[RankingStore.dailySlot].clear();
            slots[RankingStore.weeklySlot].clear();
            slots[RankingStore.monthlySlot].clear();
            scores.clear();
        }

        // saves the changes to disk
        try
        {
            // MODE_PRIVATE replaces the file, so every save writes the full state.
            FileOutputStream output = application.openFileOutput(RankingStore.fileName, Context.MODE_PRIVATE);
            PrintStream printer = new PrintStream(output);

            // stores slots, then regular scores
            printer.println(slots[RankingStore.lastSavedSlot].serialize());
            // Slot lines must come first in slot order, because loadScores assigns them by
            // position.
            printer.println(slots[RankingStore.dailySlot].serialize());
            printer.println(slots[RankingStore.weeklySlot].serialize());
            printer.println(slots[RankingStore.monthlySlot].serialize());

            for (Object item : scores)
            {
                printer.println(((RankEntry) item).serialize());
            }

            printer.close();
            output.close();
        }
        catch (FileNotFoundException e)
        {
            Log.e(GameConstants.logTag, "storageScoreWrite. " + e.toString());
        }
        catch (IOException e)
        {
            Log.e(GameConstants.logTag, "storageScoreWrite. " + e.toString());
        }
    }

    /**
     * Retrieves the saved scores from the file.
     */
    public final void loadScores()
    {
        // Loads only into an empty list. A file with no ranked lines is therefore read again on
        // every call.
        if (scores.size() > 0) return;

        LineReader file = new LineReader();

        // open the file if it exists
        try
        {
            // With no file, the reader stays null and the loop below ends at once, leaving the
            // defaults.
            if (new File(application.getFilesDir(), RankingStore.fileName).exists())
            {
                file.stream = application.openFileInput(RankingStore.fileName);
                file.streamReader = new InputStreamReader(file.stream);
                file.reader = new BufferedReader(file.streamReader);
            }
        }
        catch (FileNotFoundException e)
        {
            Log.e(GameConstants.logTag, "FileLineReader. " + e.toString());
        }

        int count = 0;
        RankEntry entry = null;
        // split takes a regex, and the backslash makes the separator match literally.
        String separator = "\\" + RankingStore.separator;

        // read string list
        while (file.readNextLine())
        {
            // split drops trailing empty fields but keeps a leading one, so an empty-name line
            // still yields three values.
            String[] values = file.line.split(separator);

            // Lines without exactly three fields are skipped and do not use up a slot.
            if (values.length == 3)
            {
                // the first lines are the slots, the rest are ranked scores
                if (count < RankingStore.slotCount)
                {
                    // The first four valid lines fill last saved, daily, weekly and monthly, in
                    // that order.
                    slots[count].parse(values);
                    ++count;
                }
                else
                {
                    // Appended in file order. saveScore wrote them sorted, so no re-sort is
                    // needed.
                    entry = new RankEntry();
                    entry.parse(values);
                    scores.add(entry);
                }
            }
        }

        // close the file
        try
        {
            // Closed from the outermost wrapper inward.
            if (file.reader != null) file.reader.close();
            if (file.streamReader != null) file.streamReader.close();
            if (file.stream != null) file.stream.close();
        }
        catch (IOException e)
        {
            Log.e(GameConstants.logTag, "FileLineReader. " + e.toString());
        }
    }

    /**
     * Clears the time-limited slots whose entries have expired.
     */
    public final void refreshSlots()
    {
        // The empty entry has score 0, so it never wins on score. It replaces, and so
        // empties, only slots whose window has passed.
        updateSlot(slots[RankingStore.dailySlot], emptyEntry, RankingStore.secondsPerDay);
        updateSlot(slots[RankingStore.weeklySlot], emptyEntry, RankingStore.secondsPerWeek);
        updateSlot(slots[RankingStore.monthlySlot], emptyEntry, RankingStore.secondsPerMonth);
    }

    /**
     * Gets the highest score ever recorded.
     * @return null if there is none.
    */
    public final RankEntry getTop()
    {
        // Index 0 holds the highest score, since the list is kept in descending order.
        return (scores.size() > 0) ? (RankEntry) scores.get(0) : null;
    }

    public final RankEntry getLastSaved()
    {
        // Returns the live slot object. After saveScore, this is the most recently saved entry
        // itself, not the highest one.
        return slots[RankingStore.lastSavedSlot];
    }

    public final RankEntry getDaily()
    {
        return slots[RankingStore.dailySlot];
    }

    public final RankEntry getWeekly()
    {
        return slots[RankingStore.weeklySlot];
    }

    public final RankEntry getMonthly()
    {
        return slots[RankingStore.monthlySlot];
    }
}
