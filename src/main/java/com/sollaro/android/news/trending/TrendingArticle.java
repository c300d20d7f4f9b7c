/*
 * Holds one trending news item as public string fields, plus a vector of similar items and a UI
 * expand flag, and makes it Parcelable so lists of items can go into a Bundle. Parceling covers
 * the ten string fields only. getKey builds the identifier that the list adapter and the details
 * dialog use for read state.
 */
package com.sollaro.android.news.trending;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Vector;

public class TrendingArticle implements Parcelable {
    public String id;
    public String location;
    public String title;
    public String text;
    public String wordCount;
    public String picture;
    public String publicationDate;
    public String source;
    public String topicId;
    public String similarCount;
    /**
     * Similar articles shown under the card; not written to a Parcel.
     */
    public Vector<TrendingArticle> similarNewsVector;
    /**
     * Whether the card's similar articles are expanded; toggled by MainListAdapter and not written
     * to a Parcel.
     */
    public boolean shownMore = false;

    public TrendingArticle() {

    }

    /**
     * Reads the strings in exactly the order writeToParcel writes them; a recreated item has a
     * null similarNewsVector and shownMore false.
     */
    protected TrendingArticle(Parcel in) {
        id = in.readString();
        location = in.readString();
        title = in.readString();
        text = in.readString();
        wordCount = in.readString();
        picture = in.readString();
        publicationDate = in.readString();
        source = in.readString();
        topicId = in.readString();
        similarCount = in.readString();
    }

    public static final Creator<TrendingArticle> CREATOR = new Creator<TrendingArticle>() {
        @Override
        public TrendingArticle createFromParcel(Parcel in) {
            return new TrendingArticle(in);
        }

        @Override
        public TrendingArticle[] newArray(int size) {
            return new TrendingArticle[size];
        }
    };

    /**
     * The key is the title plus the text from index 50 onward: with a 30-character text,
     * substring(30) is empty and the key is only the title; with 80 characters it is the title
     * plus the last 30. text must not be null.
     */
    public String getKey() {
        return title + text.substring(Math.min(50, text.length()));
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Order must match the Parcel constructor; a new field has to be added at the same position in
     * both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(id);
        dest.writeString(location);
        dest.writeString(title);
        dest.writeString(text);
        dest.writeString(wordCount);
        dest.writeString(picture);
        dest.writeString(publicationDate);
        dest.writeString(source);
        dest.writeString(topicId);
        dest.writeString(similarCount);
    }
}
