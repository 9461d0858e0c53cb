package com.lorleVia;

/**
 * Scrolls the chatbox's main WebView to scrollY, with x set to 0. cWebView must be set before run.
 */
public class ScrollToYRunnable implements Runnable {

    public twitchChatbox cWebView;
    public int scrollY;

    @Override
public void run() {
        twitchChatbox.getMainWebView(cWebView).scrollTo(0, scrollY);
        }
    }
