/*
 * Sends a score to serverUrl as a form POST on this thread and collects the reply. A caller sets
 * the values with submitScore and the listener with setMessageListener before start(). The
 * listener's onMessage then runs on this thread, not on the UI thread.
 */
package com.ralvevo.touch_me_pucca.classic;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;

/**
 * Sends one score to the ranking server and hands the reply body, whole, to the message listener.
 */
public final class RankingThread extends Thread
{
    /**
     * Address of the ranking server.
     */
    public static String serverUrl = "http://www.games.example/mobile/touchme/ranking_android.php";

    private String sid = "";
    private String name = "";
    private int score = 0;
    private MessageListener listener = null;


    /**
     * Keeps the values that run() sends.
     */
    public final void submitScore(String sid, String name, int score)
    {
        this.sid = sid;
        this.name = name;
        this.score = score;
    }

    public final void setMessageListener(MessageListener listener)
    {
        this.listener = listener;
    }

    @Override
    public void run()
    {
        // A failed request hands an empty reply to the listener.
        String reply = "";
        HttpURLConnection connection = null;
        try
        {
            // Name and sid are URL-encoded as UTF-8, so a space or & cannot break the form, while
            // the int score needs no encoding; sid "a b", name "Pucca", score 120 gives
            // sid=a+b&name=Pucca&score=120.
            String body = "sid=" + URLEncoder.encode(sid, "UTF-8")
                    + "&name=" + URLEncoder.encode(name, "UTF-8")
                    + "&score=" + score;
            connection = (HttpURLConnection) new URL(serverUrl).openConnection();
            connection.setDoOutput(true);
            connection.setRequestMethod("POST");
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
            OutputStream output = connection.getOutputStream();
            output.write(body.getBytes("UTF-8"));
            output.close();

            // Any status other than 200 leaves the reply empty, and an error body is never read.
            if (connection.getResponseCode() == HttpURLConnection.HTTP_OK)
            {
                InputStream input = connection.getInputStream();
                ByteArrayOutputStream buffer = new ByteArrayOutputStream();
                byte[] chunk = new byte[1024];
                int read = 0;
                // Each chunk is copied only up to the count read, so a short last chunk adds no
                // stale bytes.
                while ((read = input.read(chunk)) != -1)
                {
                    buffer.write(chunk, 0, read);
                }
                input.close();
                // Decoding waits for the whole body, so a UTF-8 character split across two
                // 1024-byte chunks still decodes whole.
                reply = buffer.toString("UTF-8");
            }
        }
        catch (Exception e)
        {
            Log.e(GameConstants.logTag, "RankingThread. " + e.toString());
        }
        finally
        {
            // The connection is closed whether the request worked or threw, before the listener is
            // called.
            if (connection != null)
            {
                connection.disconnect();
            }
        }

        if (listener != null)
        {
            listener.onMessage(reply);
        }
    }
}
