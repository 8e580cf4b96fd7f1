package com.mirerex.photobranding;

/**
 * A caption template, where "[*user*]" stands for the username. Template 1 is the caption.
 */
public class Template {
    int _id;
    String _template;

    public Template(int id, String template) {
        this._id       = id;
        this._template = template;
    }

    public int get_id() { return _id; }

    public String get_template() { return _template; }
}
