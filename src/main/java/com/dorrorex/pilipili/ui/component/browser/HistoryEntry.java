/*
 * One node of BrowserView's doubly linked history: a URL and its neighbours.
 */
package com.dorrorex.pilipili.ui.component.browser;

public class HistoryEntry {
    String url;
    HistoryEntry prev;
    HistoryEntry next;
}
