package com.ralvevo.touch_me_pucca.classic;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * Thin wrapper for BufferedReader used to read lines from a file sequentially.
 */
public final class LineReader
{
    FileInputStream stream = null;
    InputStreamReader streamReader = null;
    BufferedReader reader = null;
    String line = null;


    /**
     * Reads the next line from the file.
     * @return true if a valid line is read, false on failure or when the EOF is touched.
     */
    public final boolean readNextLine()
    {
        // Reset first so that a failed or skipped read returns false instead of repeating the
        // previous line.
        line = null;

        try
        {
            // With no open reader, for example when no file existed, this returns false at once.
            if (reader != null) {
                line = reader.readLine();
            }
        }
        catch (IOException e) {}

        return line != null;
    }
}
