package com.melvovio.app.modules.web;

class FallbackLoadRunnable implements Runnable {

    final BrowserFragment fragment;

    FallbackLoadRunnable(final BrowserFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        if(!fragment.webView.canGoBack()){ // Only Load Internal html if there is no url loaded
            fragment.webView.loadDataWithBaseURL("", fragment.html, "text/html", "utf-8", "");
        }
    }

}
