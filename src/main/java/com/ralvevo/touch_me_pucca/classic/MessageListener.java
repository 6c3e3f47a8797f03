package com.ralvevo.touch_me_pucca.classic;

/**
 * Receives a string message from an object.
 */
public interface MessageListener
{
    /**
     * Receives each message as one whole string per call.
     */
    void onMessage(String message);
}
