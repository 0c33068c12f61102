package com.fenrenia.the_chosen_designers;

/**
 * One card under cards/<id>. The database fills the public fields by name through the
 * no-argument constructor. img is an image URL, or "non" for none.
 */
public class myNote {
    public String title, date, text, img;

    public myNote() {
    }

    public String getTitle() {
        return title;
    }

    public String getDate() {
        return date;
    }

    public String getText() {
        return text;
    }

    public String getImg() {
        return img;
    }
}
