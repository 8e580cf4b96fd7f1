/*
 * Holds one scheduled post: the image path, caption text, post time string, done flag and row id.
 * The constructors without an id leave _id at 0, and the three-argument one also leaves _whenpost
 * null.
 */
package com.mirerex.photobranding;

public class Schedule {
    int _id;
    String _filename;
    String _text;
    String _whenpost;
    /**
     * ScheduleActivity colours the time red when this is 1.
     */
    int _done;

    public Schedule() { }

    public Schedule(int id, String filename, String text, String whenpost, int done) {
        this._id       = id;
        this._filename = filename;
        this._text     = text;
        this._whenpost = whenpost;
        this._done     = done;
    }

    public Schedule(String filename, String text, String whenpost, int done) {
        this._filename = filename;
        this._text     = text;
        this._whenpost = whenpost;
        this._done     = done;
    }

    public Schedule(String filename, String text, int done) {
        this._filename = filename;
        this._text     = text;
        this._done     = done;
    }

    public int get_id() { return _id; }
    public void set_id(int _id) { this._id = _id; }

    public String get_filename() { return _filename; }
    public void set_filename(String _filename) { this._filename = _filename; }

    public String get_text() { return _text; }
    public void set_text(String _text) { this._text = _text; }

    public String get_whenpost() { return _whenpost; }
    public void set_whenpost(String _whenpost) { this._whenpost = _whenpost; }

    public int get_done() { return _done; }
    public void set_done(int _done) { this._done = _done; }
}
