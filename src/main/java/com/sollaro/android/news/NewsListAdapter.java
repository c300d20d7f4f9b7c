/*
 * Turns a list of News items into rows for a list view. When the first item has an image, it gets
 * a large header row; every other item gets a standard row from the static createStandardRow,
 * which other screens can also call without an adapter. When the last row is drawn, the adapter
 * asks its INewsListOwner for the next page, guarded by the three public flags;
 * GetMoreNewsDataFetcherAsyncTask sets and clears moreNewsFetchingInProgress. Images come from
 * NewsImagesHashSingleton when cached, and are otherwise loaded asynchronously by URLImageView or
 * GetImageAsyncTask.
 */
package com.sollaro.android.news;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.customcontrols.URLImageView;
import com.sollaro.android.model.News;
import com.sollaro.android.news.asynctasks.GetImageAsyncTask;
import com.sollaro.android.util.TTPreferenceManager;
import com.sollaro.android.util.Util;

public class NewsListAdapter extends ArrayAdapter<News> {
	
	private final Context ttActivity;
	private final INewsListOwner mNewsListOwner;
	/**
	 * Set to true by outside code once no further pages exist; while true, reaching the end of the
	 * list no longer triggers fetchMoreNews.
	 */
	public boolean allNewsFetched = false;
	/**
	 * While true, the list never requests more news, whatever the other flags say.
	 */
	public boolean isOverview = false;
	public boolean moreNewsFetchingInProgress = false;
	

	
	/**
	 * Headline sizes in sp, one per value of the "newstextsize" preference.
	 */
	private static final int headLineNormal=14;	
	private static final int headLineSmall=12;	
	private static final int headLineLarge=17;	
	private static final int headLineExtralarge=18;	
	/**
	 * Date/time sizes in sp, in the same order as the headline sizes.
	 */
	private static final int timeDateNormal=11;
	private static final int timeDateSmall=9;
	private static final int timeDateLarge=13;
	private static final int timeDateExtralarge=15;

    public NewsListAdapter(Context context , INewsListOwner newsListOwner) {
		super(context, 0);
		this.mNewsListOwner = newsListOwner;
		ttActivity = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
    	// Triggers paging only when the last row is drawn: with 20 items, rendering position 19
    	// calls fetchMoreNews, while positions 0 to 18 do not.
    	if ((mNewsListOwner != null) && (getCount() == position + 1) && (allNewsFetched == false) && (moreNewsFetchingInProgress == false) && (isOverview == false) ) {
    		mNewsListOwner.fetchMoreNews();
    	}
    	
    	News item = getItem(position);
    	View standardRow;
    	// The header layout is used only for position 0, and only when that item has a non-empty
    	// imageID; otherwise position 0 falls through to a standard row like the others.
    	if ( ((position == 0) && !item.imageID.equals("")) ) {
			standardRow = createHeaderRow(item);

    	} else {

			standardRow = createStandardRow(item,ttActivity, position, mNewsListOwner.isNotificationTab());

    	}
    	
    	return standardRow;
    }
    
    /**
     * Convenience form that renders a row as position 0 outside the notification tab, so the
     * notified-blue background can apply.
     */
    public static View createStandardRow(News item, Context context) {
    	return createStandardRow(item, context, 0, false);
    }

    public static View createStandardRow(News item, Context context, int position, boolean isNotificationTab) {
    	
    	LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    	// Every call inflates a new row with no parent, so no earlier row view is reused.
    	View rowView = inflater.inflate(R.layout.tt_news_line, null);
    	
        TextView textViewHeadline = (TextView) rowView.findViewById(R.id.tt_textViewHeadline);
        TextView textViewSourceTab = (TextView) rowView.findViewById(R.id.tt_textViewSource);
        TextView textViewDateTimeTab = (TextView) rowView.findViewById(R.id.tt_textViewDateTime);
        
		// Falls back to "NORMAL" if reading the preference throws; a stored value matching none of
		// the four branches leaves the sizes from the layout untouched.
		String newsTextSize="NORMAL";
		try { 
			TTPreferenceManager sharedPreferencesForHeadline= TTPreferenceManager.getPreferences(context); 
			
			newsTextSize= sharedPreferencesForHeadline.getString("newstextsize","NORMAL"); 	
		} catch(Exception e){
			
		}
		
		if (newsTextSize.equals("SMALL")){ 
			textViewHeadline.setTextSize(TypedValue.COMPLEX_UNIT_SP,headLineSmall);
			textViewDateTimeTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeDateSmall);
			
		}else if (newsTextSize.equals("NORMAL")){ 
			textViewHeadline.setTextSize(TypedValue.COMPLEX_UNIT_SP,headLineNormal);
			textViewDateTimeTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeDateNormal);
			
		}else if (newsTextSize.equals("LARGE")){
			textViewHeadline.setTextSize(TypedValue.COMPLEX_UNIT_SP,headLineLarge);
			textViewDateTimeTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeDateLarge);
			
		}
		else if (newsTextSize.equals("EXTRALARGE")){
			textViewHeadline.setTextSize(TypedValue.COMPLEX_UNIT_SP,headLineExtralarge);
			textViewDateTimeTab.setTextSize(TypedValue.COMPLEX_UNIT_SP, timeDateExtralarge);
			
		}
        
        textViewHeadline.setText(item.headline);        
        // The source field is always blanked; only headline and date/time carry text.
        textViewSourceTab.setText("");
        
        // Promoted items show a fixed label instead of a relative time such as minutes ago.
        if (item.isPromotion) {
        	textViewDateTimeTab.setText(context.getText(R.string.promoted_content));
        } else {
        	textViewDateTimeTab.setText(Util.getDateTimeAgoShortRelativeToGMT(item.getDateTimeGMTString(), context));
        }
        
        textViewDateTimeTab.setTextColor(Color.WHITE);
        
	    // A non-empty notificationDateTime takes precedence over market impact: such rows turn
	    // blue, except inside the notification tab, where they keep the layout background. Only
	    // items without it are coloured green or red by a case-insensitive "positive" or
	    // "negative"; any other value keeps the default.
	    if (!item.notificationDateTime.equals("")) {
	    	if(!isNotificationTab){
	    		rowView.setBackgroundColor(context.getResources().getColor(R.color.news_headline_background_notified_blue));
	    	}
	    } else {
	    	if (item.marketImpact.equalsIgnoreCase("positive")) rowView.setBackgroundColor(context.getResources().getColor(R.color.news_headline_background_positive_impact_green));
	    	else if (item.marketImpact.equalsIgnoreCase("negative")) rowView.setBackgroundColor(context.getResources().getColor(R.color.news_headline_background_negative_impact_red));
	    }
        URLImageView newsImage = (URLImageView) rowView.findViewById(R.id.tt_newsImage);
        
        if (item.imageID != null && !item.imageID.equals("")) {
        	newsImage.setVisibility(View.VISIBLE);
        	// The small-image URL comes from replacing __ID_HOLDER__ in a string resource with the
        	// imageID. A bitmap already in the shared cache is shown at once; otherwise the
        	// URLImageView is left to load it from the URL.
        	String imageUrl = context.getString(R.string.tt_news_get_cdn_image_small).replace("__ID_HOLDER__", item.imageID);
        	Bitmap image = NewsImagesHashSingleton.getInstance().getBitmap(imageUrl);
			if ( image != null ) {
				newsImage.setBitmap(image);
			} else {
				newsImage.setImageUrl(imageUrl);
			}
        } else {
        	newsImage.setVisibility(View.GONE);
        }
        
        // Read items are styled by News itself; unread items get white headline and source text.
        if (item.isRead()) {
        	item.setTextViewsAsRead(textViewHeadline, textViewSourceTab, textViewDateTimeTab);
        }
        else {
        	if (textViewHeadline != null) textViewHeadline.setTextColor(context.getResources().getColor(R.color.white));
        	if (textViewSourceTab != null) textViewSourceTab.setTextColor(context.getResources().getColor(R.color.white));
        }
        
        return rowView;
    }
    
    /**
     * Builds the large first row from the big-image URL. A cached bitmap is shown right away, and
     * otherwise a GetImageAsyncTask fills the ImageView and the cache later. In both cases the
     * small version is also requested.
     */
    private View createHeaderRow(News firstItem) {
    	
        LayoutInflater inflater = (LayoutInflater) ttActivity.getSystemService(
          Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.tt_news_list_header, null);


        ImageView headerImage = ((ImageView) rowView.findViewById(R.id.list_header_image_view));
        TextView textViewHeadline = ((TextView) rowView.findViewById(R.id.list_header_text_view));
        TextView textViewDateTime = ((TextView) rowView.findViewById(R.id.textViewDateTime));
        String imageUrl = ttActivity.getString(R.string.tt_news_get_cdn_image_big).replace("__ID_HOLDER__", firstItem.imageID);
            
        textViewHeadline.setText(firstItem.headline);
        textViewDateTime.setText(Util.getDateTimeAgoShortRelativeToGMT(firstItem.getDateTimeGMTString(), ttActivity));
            
        Bitmap bitmap = NewsImagesHashSingleton.getInstance().getBitmap(imageUrl);
        if (bitmap != null) {
        	// Stretches only the height by 7 percent while keeping the width: a 400x200 bitmap
        	// becomes 400x214. The scaled copy is what is shown; the cached original stays as it
        	// is.
        	bitmap = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), (int)(bitmap.getHeight()*1.07f) , true);
        	headerImage.setImageBitmap(bitmap);  
        }else{
        	new GetImageAsyncTask(headerImage, imageUrl, ttActivity).executeParallel();
        }
        // We download again the header image but this time is small
        getSmallImageToo(firstItem);
        
        return rowView;
    }


	/**
	 * Warms the cache with the small image of the header item. The task gets no ImageView, so it
	 * only stores the bitmap under the small URL, where createStandardRow looks it up.
	 */
	private void getSmallImageToo(News firstItem) {
		String imageUrl = ttActivity.getString(R.string.tt_news_get_cdn_image_small).replace("__ID_HOLDER__", firstItem.imageID);
		
		Bitmap bitmap = NewsImagesHashSingleton.getInstance().getBitmap(imageUrl);
		if ( bitmap == null) {
			new GetImageAsyncTask(null, imageUrl, ttActivity).executeParallel();
		}
	}

}
