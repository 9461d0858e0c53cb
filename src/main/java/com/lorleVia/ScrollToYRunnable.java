package com.lorleVia;

/**
 * Scrolls the chatbox's main WebView to scrollY, with x set to 0. chatbox must be set before run.
 */
public class ScrollToYRunnable implements Runnable {

    public twitchChatbox chatbox;
    public int scrollY;

    @Override
public void run() {
        twitchChatbox.getMainWebView(chatbox).scrollTo(0, scrollY);
        }
    }
