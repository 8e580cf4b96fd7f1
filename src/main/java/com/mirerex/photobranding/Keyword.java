package com.mirerex.photobranding;

/**
 * One stored hashtag, kept without its "#". _selected 1 means it starts checked on the
 * pre-posting screen.
 */
public class Keyword {
    int _id;
    String _keyword;
    int _selected;

    public Keyword(int id, String keyword, int selected) {
        this._id       = id;
        this._keyword  = keyword;
        this._selected = selected;
    }

    public Keyword(String keyword, int selected) {
        this._keyword  = keyword;
        this._selected = selected;
    }

    public int get_id() { return _id; }

    public String get_keyword() { return _keyword; }

    public int get_selected() { return _selected; }
    public void set_selected(int _selected) { this._selected = _selected; }
}
