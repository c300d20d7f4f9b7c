/*
 * Models one news article for lists and the full news screen, with headline, source, body details,
 * ISINs, keywords and the symbols related to it. The date is stored as a Date built from an ISO
 * string. Shared formatters, or per-language patterns chosen by the cached news language, turn it
 * into display text. Read state is not stored here but looked up by id in a global set, and
 * keywords are rendered into an HTML fragment with optional links. Only some of the fields survive
 * parceling, through writeToParcel and the protected Parcel constructor, which use matching order.
 */
package com.sollaro.android.model;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.datafetching.SymbolsListDataFetcher;
import com.sollaro.android.util.Formaters;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MultilingualNewsUtils;
import com.sollaro.android.util.TTHandledException;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.StringTokenizer;

/**
 * This class holds News object
 */
public class News implements Parcelable {

    public static final String MARKET_IMPACT_POSITIVE = "positive";
    public static final String MARKET_IMPACT_NEGATIVE = "negative";

    public String id;
    public String headline;
    public String sourceName = "";
    public String author = "";
    public String disclaimer = "";
    public String lead = "";

    private Date dateTime;
    private String dateTimeGMTString;
    /**
     * Starts empty and holds only non-empty ISINs added through addIsin; it becomes null only when
     * read back from a parcel that flagged it as null.
     */
    private ArrayList<String> isinVector = new ArrayList<String>();

    private String details = "";
    private boolean hasDetails = false;
    public boolean isHTML = false;

    public SymbolsList relevantSymbols = new SymbolsList("News Relevant Symbols List");

    public String imageID = "";
    public String imageSource = "";


    //notification status
    public String marketImpact= "";
    public String notificationDateTime = "";
    private String language;

    private String keywords = "";
    /**
     * Searched by name in findKeywordElement and kept apart from the comma-separated keywords
     * string.
     */
    private ArrayList<KeywordElement> keywordElementsList = new ArrayList<KeywordElement>();

    //promotional info
    public boolean isPromotion = false;

    //twitter feed
    public ArrayList<String> tweets = new ArrayList<String>();

    public News() {
    	
    }
    
    /**
     * Converts an ISO DateTime String to local java Date and stores it in the model.
     * A null, empty or unparsable string sets the current time.
     * @param dateTimeString
     */
    public void setDateTime(String dateTimeString) {
    	if (dateTimeString == null) {
    		this.dateTime = new Date(); // now
    		return;
    	}
    	if (dateTimeString.equals("")) {
    		dateTime = new Date(); //now
			return;
		}
    	try {
    		if (dateTimeString != null) {
    			this.dateTime = Formaters.parseISODateTimeString(dateTimeString);
    		} else {
    			this.dateTime = new Date();
    		}
    	} catch (Exception ex) {
    		// The exception is logged before the fallback, so a bad string shows up in the logs
    		// while the news still gets a date.
    		TTHandledException.action(getClass().getName() + " setDateTime", ex);
    		this.dateTime = new Date(); //now
        }
    }

    public String getDateTimeGMTString() {
        return this.dateTimeGMTString;
    }

    public void setDateTimeGMTString(String dateTimeGMTString) {
        this.dateTimeGMTString = dateTimeGMTString;
    }
    
    /**
     * Returns time parsed from ISO DateTime format string given as parameter to the setDateTime method
     */
    public String getTime() {
    	// There is no exception handling here, so a failure inside the formatter reaches the
    	// caller; getDate and getShortTime behave the same way.
    	return Formaters.formatToTimeString(this.dateTime);
    }
    
    /**
     * Returns date parsed from ISO DateTime format string given as parameter to the setDateTime method
     */
    public String getDate() {
    	return Formaters.formatToShortDateString(this.dateTime);
    }
  
    public String getShortTime() {
    	return Formaters.formatToShortTimeString(this.dateTime);
    }

    public Date getDateTime() {
    	return this.dateTime;
    }

    /**
     * A null lead comes back as an empty string.
     */
    public String getLead() {
	    return (this.lead == null ? "" : this.lead);
    }

    /** Formats date and time for particular languages for Full news screen and Market Browser */
    public String getDateTimeForDisplay (Context applicationContext) {
        // The news language code chooses the pattern: German and Russian use day.month.year, and
        // Italian and Spanish use day/month/year, each followed by 24-hour time after the
        // bracketed date.
        String dateFormated = "";
        String newsLanguage = MultilingualNewsUtils.getInstance(applicationContext).getCachedNewsLanguageCode();
        String currentLanguage = GlobalSettings.getCurrentLanguageSettingsString(applicationContext);
        switch (newsLanguage) {
            case "de":
                SimpleDateFormat germanDateFormat = new SimpleDateFormat("[dd.MM.yyyy] HH:mm", new Locale("de"));
                dateFormated = germanDateFormat.format(this.dateTime);
                break;
            case "it":
                SimpleDateFormat iDateFormat = new SimpleDateFormat("[dd/MM/yyyy] HH:mm", new Locale("it"));
                dateFormated = iDateFormat.format(this.dateTime);
                break;
            case "es":
                SimpleDateFormat spDateFormat = new SimpleDateFormat("[dd/MM/yyyy] HH:mm", new Locale("es"));
                dateFormated = spDateFormat.format(this.dateTime);
                break;
            case "ru":
                SimpleDateFormat ruDateFormat = new SimpleDateFormat("[dd.MM.yyyy] HH:mm", new Locale("ru"));
                dateFormated = ruDateFormat.format(this.dateTime);
                break;
            // Other news languages fall back to the app language: Russian keeps the dotted
            // day-first form, and anything else shows the month first, both in the device locale.
            // For day 5 of month 3 at 14:07, the last branch prints [03/05/yyyy] 14:07 with the
            // year filled in.
            default:
                if (currentLanguage.equals("ru")) {
                    SimpleDateFormat defaultRUFormat = new SimpleDateFormat("[dd.MM.yyyy] HH:mm", Locale.getDefault());
                    dateFormated = defaultRUFormat.format(this.dateTime);
                } else {
                    SimpleDateFormat defaultDateFormat = new SimpleDateFormat("[MM/dd/yyyy] HH:mm", Locale.getDefault());
                    dateFormated = defaultDateFormat.format(this.dateTime);
                }
                break; //for uniform time - Locale.getDefault()
        }


        return dateFormated;
    }

    public String getDateTimeForDisplayForPushNotification() {
    	String result = "";
		try {
			// The date part uses the device locale's short style and the time uses a fixed
			// HH:mm:ss; any exception is logged and an empty string is returned.
			SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss");
	    	String formatedDate = DateFormat.getDateInstance(DateFormat.SHORT, Locale.getDefault()).format(this.dateTime);
	    	result = "[" + formatedDate + "]" + " " + dateFormat.format(this.dateTime);
		} catch (Exception ex) {
    		TTHandledException.action(getClass().getName() + " getDateTimeForDisplayForPushNotification", ex);
        }
    	return result;
    }
 
    public String toString() {
    	return this.id + " " + this.sourceName + " " +this.dateTime+ " " + this.headline;
    }
    
    public boolean hasDetails() {
		return hasDetails;
	}

	/**
	 * Marks details as present even when the string is null or empty; getNewsDetails maps null
	 * back to an empty string.
	 */
	public void setNewsDetails(String details) {
        this.details = details;
        hasDetails = true;
    }
   
    public String getNewsDetails() {
        return (this.details == null ? "" : this.details);
    }
    
    public void addIsin(String isin) {
    	// Empty ISINs are dropped, so they never reach the relevant symbols fetch.
    	if (!isin.equals("")) {
    		isinVector.add(isin);
    	}
    }
    
    /**
     * Returns the field itself, so changes made by callers affect this news object.
     */
    public ArrayList<String> getIsinVector() {
    	return this.isinVector;
    }

	/**
	 * Indicates whether the news is marked as read or not.
	 */
	public boolean isRead() {
		// Read state lives in the global read-news set keyed by news id, so marking one News read
		// affects every object with the same id.
		if (GlobalSettings.getReadNewsHashSet().contains(this.id)) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Sets the specified text views as read.
	 * @param dateTextView
	 * @param sourceNameTextView
	 * @param newsHeadlineTextView
	 */
	public void setTextViewsAsRead(TextView dateTextView, TextView sourceNameTextView, TextView newsHeadlineTextView) {
		// Each view is grayed only if it is present; the layout request afterwards goes to the
		// date view.
		if (newsHeadlineTextView != null) {
		    newsHeadlineTextView.setTextColor(Color.GRAY);
		}

		if (dateTextView != null) {
			dateTextView.setTextColor(Color.GRAY);
		}

		if (sourceNameTextView != null) {
			sourceNameTextView.setTextColor(Color.GRAY);
		}

		dateTextView.requestLayout();
	}

	/**
	 * Fetches relevant symbols list for this news object.
	 * @param context
	 */
	public void fetchRelevantSymbolsList(Context context) {
		// Replaces relevantSymbols with the fetcher's result for the current ISINs, and returns
		// only after the fetcher does.
		SymbolsListDataFetcher dataFetcher = new SymbolsListDataFetcher(context);
		this.relevantSymbols = dataFetcher.fetchRelevantSymbolsList(isinVector);
	}

	public String getKeywords(boolean addLink, Context context) {

		// Strings shorter than three characters produce no output. For keywords "gold,oil price"
		// with addLink, the result is the localized label and ":<br>", then <a
		// href="keyword~GOLD">GOLD</a>, the separator "&nbsp; | &nbsp;", and <a
		// href="keyword~OIL~PRICE">OIL PRICE</a>.
		if ((!keywords.isEmpty()) && (keywords.length() >= 3)) {
			StringTokenizer st = new StringTokenizer(keywords, ",");
			int i = 0;
			StringBuffer keywordsList = new StringBuffer();
			keywordsList.append(context.getResources().getString(R.string.tt_keywords_text) + ":<br>");

			while (st.hasMoreTokens()) {
				String keyword;
				if (i > 0) {
					keyword = "&nbsp; | &nbsp;";
					keywordsList.append(keyword);
				}
				// Tokens are not trimmed, so "gold, oil" yields " OIL" with a link target of
				// keyword~~OIL; upper-casing uses the default locale.
				keyword = st.nextToken().toUpperCase();
                if (addLink) {
                    // Spaces in the link target become ~ so the href holds no blanks.
                    keywordsList.append("<a href=\"keyword~" + keyword.replaceAll(" ","~") + "\">");
                }
				keywordsList.append(keyword);
                if (addLink) {
                    keywordsList.append("</a>");
                }
				i++;
			}

			return keywordsList.toString();
		} else {
			return "";
		}

	}

	public void setKeywords(String keywords) {
		this.keywords = keywords;
	}


    public void addKeywordElement(KeywordElement e) {
        keywordElementsList.add(e);
    }

    public KeywordElement findKeywordElement(String keywordName) {
        // Returns the first element whose name matches ignoring case, or null if none does.
        for (KeywordElement ke : keywordElementsList) {
            if (ke.keywordName.equalsIgnoreCase(keywordName)) {
                return ke;
            }
        }
        return null;
    }

	/**
	 * Checks if the news source name contains the string "sollaro" (case insensitive).
	 */
	public boolean isSollaroSource() {
		if (this.sourceName != null) {
			return this.sourceName.toLowerCase().contains("sollaro");
		} else {
			return false;
		}
	}

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the fields written here travel; lead, author, keywords, tweets and the image and
        // notification fields come back with their initial values on the receiving side.
        dest.writeString(this.id);
        dest.writeString(this.sourceName);
        dest.writeString(this.headline);
        dest.writeString(this.disclaimer);
        dest.writeString(this.dateTimeGMTString);
        // -1 marks a missing date and is read back as null.
        dest.writeLong(this.dateTime != null ? this.dateTime.getTime() : -1);
        // A flag byte separates a null ISIN list from an empty one.
        if(this.isinVector == null) {
            dest.writeByte((byte)(0));
        } else {
            dest.writeByte((byte)(1));
            dest.writeList(this.isinVector);
        }
        dest.writeString(this.details);
        dest.writeByte((byte) (this.hasDetails ? 1 : 0));
        dest.writeByte((byte) (this.isHTML ? 1 : 0));
        dest.writeValue(this.relevantSymbols);
    }

    /**
     * Reads follow the exact order of writeToParcel; changing one side alone shifts every later
     * field.
     */
    protected News(Parcel in) {
        this.id = in.readString();
        this.sourceName = in.readString();
        this.headline = in.readString();
        this.disclaimer = in.readString();
        this.dateTimeGMTString = in.readString();
        long tmpDateTime = in.readLong();
        this.dateTime = tmpDateTime != -1 ? new Date(tmpDateTime) : null;

        if (in.readByte() == 1) {
        this.isinVector = new ArrayList<>();
        in.readList(this.isinVector, String.class.getClassLoader());
        } else {
            this.isinVector = null;
        }
        this.details = in.readString();
        this.hasDetails = in.readByte() != 0;
        this.isHTML = in.readByte() != 0;
        // readValue relies on the type tag that writeValue stored with the symbols list.
        this.relevantSymbols = (SymbolsList) in.readValue(SymbolsList.class.getClassLoader());
    }


    /**
     * Android finds this static CREATOR field to rebuild News objects from a parcel.
     */
    public static final Parcelable.Creator<News> CREATOR = new Parcelable.Creator<News>() {
        @Override
        public News createFromParcel(Parcel source) {
            return new News(source);
        }

        @Override
        public News[] newArray(int size) {
            return new News[size];
        }
    };
}
