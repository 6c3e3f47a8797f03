package com.ralvevo.touch_me_pucca.classic;

/**
 * Sorts by descending score, so the highest score comes first after sorting.
 */
public final class RankEntry implements Comparable
{
    public String name = "";
    public String label = "";
    public int score = 0;
    public int timestamp = 0;
    public boolean highlighted = false;


    public final void clear()
    {
        name = "";
        label = "";
        score = 0;
        timestamp = 0;
    }

    /**
     * Deserializes an instance of RankEntry from a string array.
     * @param data must have a size of 3.
     */
    public final void parse(String[] data)
    {
        // Only number-format errors are caught. Fields set before the failing field keep their new
        // values. An array shorter than three still throws.
        try
        {
            name = data[0];
            score = Integer.parseInt(data[1]);
            timestamp = Integer.parseInt(data[2]);
        }
        catch(NumberFormatException e) {}
    }

    /**
     * Serializes this instance of RankEntry.
     * @return serialized string.
     */
    public final String serialize()
    {
        // The three fields are joined by the store separator. saveScore strips that separator from
        // names so each line splits back into exactly three fields.
        return name + RankingStore.separator+ score + RankingStore.separator + timestamp;
    }

    @Override
    public final int compareTo(Object another)
    {
        // Subtracting gives descending order. For this = 50 and another = 80, it returns 30, so 50
        // sorts after 80.
        return ((RankEntry) another).score - this.score;
    }
}
