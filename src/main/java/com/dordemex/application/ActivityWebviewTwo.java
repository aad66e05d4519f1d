package com.dordemex.application;

/**
 * The forum page, opened from the home tiles; it shows its url like ActivityWebView.
 */
public class ActivityWebviewTwo extends ActivityWebView {
}
