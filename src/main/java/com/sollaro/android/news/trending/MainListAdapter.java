/*
 * Renders TrendingArticle items as dark cards in a list, inflating a fresh row per position and
 * filling title, source, relative date, HTML text and an optional thumbnail whose link is built
 * from server string templates. Articles whose key is present in
 * GlobalSettings.readTrendingNewsHashtable are drawn gray. Items with a topicId get a strip with a
 * similar count, a show-more toggle that reveals up to two similar articles and a show-all action;
 * the expand state lives in the item's shownMore flag, so a re-inflated row restores it. Taps,
 * topic requests and, for NEWS adapters, requests for more items when the last row is drawn go to
 * the TrendingListPage passed in.
 */
package com.sollaro.android.news.trending;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.sollaro.android.R;
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.Util;

import java.net.URLEncoder;

public class MainListAdapter extends ArrayAdapter<TrendingArticle> {

    /**
     * Values for type; getView compares only against NEWS, the type that asks the page for more
     * items.
     */
    public static final int NEWS = 0;
    public static final int TOPICS = 1;
    public boolean dayTheme = false;
    /**
     * Size string "WxH" put into the thumbnail template; being static, it is overwritten by every
     * constructor call and shared by all instances.
     */
    private static String IMAGE_SIZE = "100x100";
    /**
     * Divisor applied to the device screen width to get the side of the square thumbnail.
     */
    private static int IMAGE_SIZE_FACTOR = 7;
    /**
     * Quality value substituted for __IMG_QUALITY_HOLDER__ in the thumbnail link.
     */
    private static String IMAGE_QUALITY = "0.85";
    private final Context mActivity;
    private LayoutInflater inflater;
    /**
     * current type
     */
    private int type;
    /**
     * Page that receives article taps, topic requests and paging requests from the rows.
     */
    private TrendingListPage trendingListPage;
    /**
     * @param activityParam current context
     * @param textListPage  current page needed to launch other functions from there
     * @param typeParam     type of the page, NEWS or TOPICS
     */

    public MainListAdapter(Context activityParam, TrendingListPage textListPage, int typeParam) {
        // No layout resource is passed because getView inflates trending_article_item itself.
        super(activityParam, 0);
        mActivity = activityParam;
        trendingListPage = textListPage;
        inflater = (LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        type = typeParam;

        // The side is the screen width from Util.getDeviceScreenWidth divided by
        // IMAGE_SIZE_FACTOR; for an integer width of 1085 this gives "155", so IMAGE_SIZE becomes
        // "155x155".
        String base = "" + Util.getDeviceScreenWidth(activityParam) / IMAGE_SIZE_FACTOR;
        IMAGE_SIZE = base + "x" + base;
    }

    /**
     * Tints every non-null compound drawable of the view with SRC_IN, which keeps each drawable's
     * shape and paints it fully in the given color; it has to run again after any call that sets
     * new compound drawables.
     */
    private static void setTextViewDrawableColor(TextView textView, int color) {
        for (Drawable drawable : textView.getCompoundDrawables()) {
            if (drawable != null) {
                drawable.setColorFilter(new PorterDuffColorFilter(color, PorterDuff.Mode.SRC_IN));
            }
        }
    }

    /**
     * Fills one similar-article sub-view with the same fields and read-state colors as a main card
     * and makes the whole sub-view clickable; mainIndex is the parent card's position and
     * similarIndex the slot (0 or 1), passed together to showOriginalNews. element.text must not
     * be null because getKey reads its length.
     */
    private static void findAndFill(final TrendingArticle element, View row, final Context context, final TrendingListPage listPage, final int mainIndex, final int similarIndex) {


        TextView title = (TextView) row.findViewById(R.id.title);
        TextView source = (TextView) row.findViewById(R.id.source);
        TextView date = (TextView) row.findViewById(R.id.date);
        TextView text = (TextView) row.findViewById(R.id.text);

        String titlePreText = element.title;
        String dateFormatedText = Util.getDateTimeAgoShortRelativeToGMT(element.publicationDate, context);

        title.setText(Html.fromHtml(titlePreText));
        source.setText(element.source);
        date.setText(dateFormatedText);
        text.setText(Html.fromHtml(element.text));

        row.setOnClickListener(new View.OnClickListener() {
                                   @Override
                                   public void onClick(View v) {
                                       listPage.showOriginalNews(mainIndex, similarIndex);
                                   }
                               }
        );

        title.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        text.setTextColor(ContextCompat.getColor(context, R.color.news_details_in_list));
        // Only the presence of the key counts; TrendingDetailsDialog stores keys with an empty
        // value when the reader moves to another article. Read articles get a gray title and text,
        // others a white title and detail-colored text.
        if (GlobalSettings.readTrendingNewsHashtable.containsKey(element.getKey())) {
            title.setTextColor(ContextCompat.getColor(context, R.color.read_news_gray));
            text.setTextColor(ContextCompat.getColor(context, R.color.read_news_gray));

        } else {
            title.setTextColor(Color.WHITE);
            text.setTextColor(ContextCompat.getColor(context, R.color.news_details_in_list));
        }

        // Every text view also gets the card background so the sub-view blends into the card.
        row.setBackgroundColor(ContextCompat.getColor(context, R.color.trending_card_bcgd));
        title.setBackgroundColor(ContextCompat.getColor(context, R.color.trending_card_bcgd));
        text.setBackgroundColor(ContextCompat.getColor(context, R.color.trending_card_bcgd));
        source.setTextColor(ContextCompat.getColor(context, android.R.color.white));
        source.setBackgroundColor(ContextCompat.getColor(context, R.color.trending_card_bcgd));
        date.setTextColor(ContextCompat.getColor(context, R.color.news_details_in_list));
        date.setBackgroundColor(ContextCompat.getColor(context, R.color.trending_card_bcgd));
    }


    /**
     * Shows or hides both similar slots together; GONE rather than INVISIBLE means collapsed slots
     * take no space, and each lookup is null-checked so a layout lacking a slot is tolerated.
     */
    private static void setSimilarVisible(View row, boolean showMore) {

        if (showMore) {

            if (row.findViewById(R.id.similar_0) != null)
                row.findViewById(R.id.similar_0).setVisibility(View.VISIBLE);
            if (row.findViewById(R.id.similar_1) != null)
                row.findViewById(R.id.similar_1).setVisibility(View.VISIBLE);
        } else {
            if (row.findViewById(R.id.similar_0) != null)
                row.findViewById(R.id.similar_0).setVisibility(View.GONE);
            if (row.findViewById(R.id.similar_1) != null)
                row.findViewById(R.id.similar_1).setVisibility(View.GONE);
        }
    }

    /**
     * Picks the label and right-side arrow from the item's current shownMore: true offers "show
     * less" with card_show_less, false offers "show more" with card_show_more. The arrow is tinted
     * white after each replacement.
     */
    private static void showMoreLess(TextView view, TrendingArticle element, Context context) {
        if (element.shownMore) {
            view.setText(Html.fromHtml(context.getString(R.string.trending_show_less)));
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.card_show_less), null);
            setTextViewDrawableColor(view, Color.WHITE);

        } else {
            view.setText(Html.fromHtml(context.getString(R.string.trending_show_more)));
            view.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.card_show_more), null);
            setTextViewDrawableColor(view, Color.WHITE);
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        // Paging trigger: when the last row is drawn and the list has more than six items, a NEWS
        // adapter asks the page for more. With 20 items, drawing position 19 triggers it; with 6
        // items the last position is 5, which fails position > 5, so short lists never page.
        if (position > 5 && getCount() == position + 1) {
            if (type == NEWS) {
                trendingListPage.fetchMoreNews();
            }
        }

        final TrendingArticle item = getItem(position);

        View row;
        // convertView is not reused; each call inflates a fresh row, so visibility and listeners
        // from an earlier item cannot carry over into this one.
        row = inflater.inflate(R.layout.trending_article_item, null);

        final RelativeLayout rowCard = (RelativeLayout) row.findViewById(R.id.mainContainer);
        RelativeLayout mainBox = (RelativeLayout) row.findViewById(R.id.LeftMainBox);
        View mainBoxPart = row.findViewById(R.id.main_part);
        // Tapping the main part opens the card's own article; similar index -1 is the value for
        // which TrendingDetailsDialog.createUrlToShow keeps the main article instead of a similar
        // one.
        mainBoxPart.setOnClickListener(

                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        trendingListPage.showOriginalNews(position, -1);
                    }
                });

        final TrendingURLImageView image = (TrendingURLImageView) row.findViewById(R.id.image);
        TextView title = (TextView) row.findViewById(R.id.title);
        TextView source = (TextView) row.findViewById(R.id.source);
        TextView date = (TextView) row.findViewById(R.id.date);
        TextView text = (TextView) row.findViewById(R.id.text);
        final TextView count = (TextView) row.findViewById(R.id.similar_count);
        final TextView showAll = (TextView) row.findViewById(R.id.show_all);
        final TextView showMore = (TextView) row.findViewById(R.id.show_more_less);
        final View divider = (View) row.findViewById(R.id.dividerShowMoreLess);

        // A null or empty picture hides the image view entirely.
        if (item.picture != null && !item.picture.equals("")) {

            image.setVisibility(View.VISIBLE);
            // Makes the original link absolute before it is encoded into the thumbnail link.
            String correctLink = ImageUrlCorrector.correctImageUrl(item.picture);

            // The thumbnail link is the leading server URL followed by the crop template; each
            // replace below swaps every occurrence of one placeholder, and a placeholder absent
            // from the template leaves the link unchanged.
            String leadingServerUrl = mActivity.getString(R.string.baha_ranking_leading_server_url);
            String imageCrop = mActivity.getString(R.string.baha_ranking_image_crop);
            String stringLink = leadingServerUrl + imageCrop;
            stringLink = stringLink.replace("__IMG_SIZE_HOLDER__", IMAGE_SIZE);
            stringLink = stringLink.replace("__IMG_QUALITY_HOLDER__", IMAGE_QUALITY);

            // URLEncoder.encode declares a checked exception for the charset name; if it is thrown
            // the catch does nothing and __ORG_URL_HOLDER__ stays in the link.
            try {
                stringLink = stringLink.replace("__ORG_URL_HOLDER__", URLEncoder.encode(correctLink, "UTF-8"));
            } catch (Exception e) {
            }

            stringLink = stringLink.replace("__SRC_HOLDER__", "news_page");

            image.setImageUrl(stringLink);
        } else {
            image.setVisibility(View.GONE);
        }

        String titlePreText = item.title;

        // The publication date is shown as a short relative time computed by Util.
        String dateFormatedText = Util.getDateTimeAgoShortRelativeToGMT(item.publicationDate, mActivity);

        title.setText(Html.fromHtml(titlePreText));
        source.setText(item.source);
        date.setText(dateFormatedText);
        text.setText(Html.fromHtml(item.text));


        title.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        text.setTextColor(ContextCompat.getColor(getContext(), R.color.news_details_in_list));
        // Same read-state coloring as findAndFill, so a card and its similar articles follow one
        // rule.
        if (GlobalSettings.readTrendingNewsHashtable.containsKey(item.getKey())) {
            title.setTextColor(ContextCompat.getColor(mActivity, R.color.read_news_gray));
            text.setTextColor(ContextCompat.getColor(mActivity, R.color.read_news_gray));

        } else {
            title.setTextColor(Color.WHITE);
            text.setTextColor(ContextCompat.getColor(mActivity, R.color.news_details_in_list));
        }

        final RelativeLayout showMoreStrip = (RelativeLayout) row.findViewById(R.id.show_more_less_strip);

        // Only articles tied to a topic get the similar-news strip.
        if (item.topicId == null) {
            showMoreStrip.setVisibility(View.GONE);
        } else {
            // similarCount is a String, so this is the text overload and not a resource-id lookup.
            count.setText(item.similarCount);

            showMoreLess(showMore, item, mActivity);

            // Order matters: visibility switches to the new state first, then the flag flips, then
            // showMoreLess reads the flipped flag to pick the label. Because the state is stored
            // on the item, the next getView for this position restores it.
            showMore.setOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            setSimilarVisible(row, !item.shownMore);
                            item.shownMore = !item.shownMore;
                            showMoreLess(showMore, item, mActivity);
                            row.forceLayout();
                        }
                    });

            showAll.setText(Html.fromHtml(mActivity.getString(R.string.trending_show_all)));
            // Show all asks the page for the articles of this topic, passing the card's position
            // along.
            showAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    trendingListPage.fetchNewsByTopicID(item.topicId, position);
                }
            });

            // Restores the expand state saved on the item, since the row was just inflated with
            // its default visibility.
            setSimilarVisible(row, item.shownMore);


            // At most two similar articles are shown, vector entries 0 and 1 going into slots
            // similar_0 and similar_1; further entries are ignored, and a null or short vector
            // leaves the remaining slots unfilled.
            if (item.similarNewsVector != null) {
                if (item.similarNewsVector.size() > 0) {
                    View view = row.findViewById(R.id.similar_0);
                    TrendingArticle first = item.similarNewsVector.elementAt(0);
                    findAndFill(first, view, mActivity, trendingListPage, position, 0);
                }

                if (item.similarNewsVector.size() > 1) {
                    View view = row.findViewById(R.id.similar_1);
                    TrendingArticle second = item.similarNewsVector.elementAt(1);
                    findAndFill(second, view, mActivity, trendingListPage, position, 1);
                }
            }
        }

        // Card background is applied to every container and text view, and the strip's text colors
        // are set here.
        rowCard.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trending_card_bcgd));
        divider.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trending_card_bcgd));
        mainBox.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trending_card_bcgd));
        mainBoxPart.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trending_card_bcgd));
        showMoreStrip.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trending_card_bcgd));
        count.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        showAll.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        showMore.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        // The arrow is set again from resource ids to match the current shownMore, then re-tinted
        // white.
        showMore.setCompoundDrawablesWithIntrinsicBounds(0, 0, item.shownMore ? R.drawable.card_show_less : R.drawable.card_show_more, 0);
        setTextViewDrawableColor(showMore, Color.WHITE);
        title.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trending_card_bcgd));
        source.setTextColor(ContextCompat.getColor(getContext(), android.R.color.white));
        source.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trending_card_bcgd));
        date.setTextColor(ContextCompat.getColor(getContext(), R.color.news_details_in_list));
        date.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trending_card_bcgd));
        text.setBackgroundColor(ContextCompat.getColor(getContext(), R.color.trending_card_bcgd));

        return row;
    }

}
