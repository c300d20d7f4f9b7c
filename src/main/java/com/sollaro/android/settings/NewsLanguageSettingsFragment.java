package com.sollaro.android.settings;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.sollaro.android.R;
import com.sollaro.android.SollaRoStartActivity;
import com.sollaro.android.customcomponents.TTFragment;
import com.sollaro.android.news.NewsListFragment;
import com.sollaro.android.util.MultilingualNewsUtils;

import java.util.Arrays;
import java.util.List;

/**
 * This is the class where the settings for Multilingual News
 */
public class NewsLanguageSettingsFragment extends TTFragment {

  // Views
  private ListView listViewLanguageList;

  // Callback listener
  private final NewsLanguageListener mListener;

  // Other helpers
  private String selectedLanguageCode;

  // Resource ID's
  private int resIdLanguageList;
  /**
   * These ids are assigned in setResourceIds, called from onCreate before onCreateView reads them.
   */
  private int resId_id_options_menu_button;
  private int resId_id_headerTextView;
  private int resId_id_editImageView;


  /**
   * Overrides setResourceIds to add "app specific" resIds
   */
  @Override
  protected void setResourceIds() {
    super.setResourceIds();
    resIdLanguageList = R.id.news_language_list;
    resId_id_options_menu_button = R.id.tt_options_menu_button;
    resId_id_headerTextView = R.id.tt_headerTextView;
    resId_id_editImageView = R.id.tt_editImageView;
  }

  /**
   * This constructor sets the listener. The no-argument constructor, used when the system recreates
   * the fragment, leaves it null, so cacheNewsLanguageId checks it before calling.
   */
  public NewsLanguageSettingsFragment(NewsLanguageListener listener) {
    mListener = listener;
  }

  public NewsLanguageSettingsFragment() {
    this(null);
  }


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Phones get a frameless full-screen style, while 10-inch tablets keep the default dialog
    // style.
    if (!SollaRoStartActivity.is10inchTablet) {
      setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
    }
    // set the various resource Id's
    setResourceIds();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // define the main fragment layout resource
    mainFragmentLayout = inflater.inflate(R.layout.tt_news_language_settings, container, false);

    // hide the unused header views
    mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.GONE);
    mainFragmentLayout.findViewById(resId_id_options_menu_button).setVisibility(View.GONE);
    mainFragmentLayout.findViewById(resId_id_editImageView).setVisibility(View.GONE);

    // get the ListView
    listViewLanguageList = mainFragmentLayout.findViewById(resIdLanguageList);
    // set the header text
    ((TextView)mainFragmentLayout.findViewById(resId_id_headerTextView)).setText(R.string.tt_news_language);

    // get the header and footer elements
    findFooterAndHeaderNavigationCommands();

    // hide main menu button
    mainMenuButton.setVisibility(View.INVISIBLE);
    // show back button
    backButton.setVisibility(View.VISIBLE);

    // Set back button press event listener
    backButton.setOnClickListener(view -> dismiss());

    // get a language list array
    List<String> languageList = Arrays.asList(getResources().getStringArray(R.array.tt_news_languages_name));

    // define the adapter to pass the data
    NewsLanguageListAdapter adapter = new NewsLanguageListAdapter(getContext(), R.layout.language_settings_item, languageList);
    listViewLanguageList.setAdapter(adapter);

    return mainFragmentLayout;
  }

  /**
   * ListView data adapter for the news language selection
   */
  class NewsLanguageListAdapter extends ArrayAdapter<String> {

    // Array of language codes and time availability description
    private final List<String> newsLanguageCodes;
    private final List<String> newsTimeAvailabilityDesc;

    /**
     * Holds the display name of the last clicked row, and is assigned only after
     * cacheNewsLanguageId has run.
     */
    private String clickedLanguageName;

    /**
     * Constructor to set the data source for the adapter
     * @param context - activity context
     * @param layout - XML file (layout resource ID)
     * @param list - list of elements (data source)
     */
    public NewsLanguageListAdapter(Context context, int layout, List<String> list) {
      // getView always inflates news_language_settings_item, which holds the availability text
      // view, and not the layout given here.
      super(context, layout, list);
      // Codes and availability texts are read by position alongside tt_news_languages_name, so all
      // three arrays need the same length and order.
      newsLanguageCodes = Arrays.asList(getResources().getStringArray(R.array.tt_news_language_codes));
      newsTimeAvailabilityDesc = Arrays.asList(getResources().getStringArray(R.array.tt_news_time_availability_desc));
    }

    /**
     * Method to override the getView method to define the item rendering
     * @param position data source and adapter position
     * @param convertView view to recycle
     * @param parent parent item
     * @return a view representing the data element
     */
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
      // access the data element by array position
      String data = getItem(position);
      String language_code = newsLanguageCodes.get(position);
      String timeAvailabilityDesc = newsTimeAvailabilityDesc.get(position);

      // Check if a previously recycled view object is available for recycling
      if (convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.news_language_settings_item, parent, false);

      // Set the data and format the view

      // find the textview
      TextView textView = convertView.findViewById(R.id.text_language_name);
      ImageView imageView = convertView.findViewById(R.id.selected_language);
      // The mark is reset on every bind because a recycled row may carry the mark of another
      // language.
      imageView.setVisibility(View.INVISIBLE);

      // set the news time availability hours
      TextView timeHrsTextView = convertView.findViewById(R.id.text_time_availability_desc);
      timeHrsTextView.setText(timeAvailabilityDesc);

      // get current news language
      String currentNewsLanguageId = MultilingualNewsUtils.getInstance(getContext()).getCachedNewsLanguageId();
      // The selection is read from the cached news language id on every bind and converted back to
      // a code, so the mark follows the cache rather than the last click.
      selectedLanguageCode = MultilingualNewsUtils.getInstance(getContext()).getCurrentLanguageCodeById(currentNewsLanguageId);
      if (language_code.equals(selectedLanguageCode)) {
        imageView.setVisibility(View.VISIBLE);
      }

      // set the language name in current language
      textView.setText(data);

      // The listener is replaced on every bind, so a recycled row selects the code for its current
      // position.
      convertView.setOnClickListener(view -> {
        cacheNewsLanguageId(language_code);

        clickedLanguageName = data;
      });

      return convertView;
    }

    /**
     * Converts the code to a news language id, caches it, passes it to NewsListFragment, reports
     * the display name to the listener, and closes the screen. The app locale is not changed here.
     */
    private void cacheNewsLanguageId(String languageCode) {
      String languageId = MultilingualNewsUtils.getInstance(getContext()).getCurrentLanguageIdByCode(languageCode);
      MultilingualNewsUtils.getInstance(getContext()).cacheNewsLanguageById(languageId);
      NewsListFragment.setNewsLanguageId(languageId);

      if (mListener != null) {
        mListener.onNewsLanguageChange(MultilingualNewsUtils.getInstance(getContext()).getCurrentLanguageNameByCode(languageCode));
      }

      // Closing comes last, because the lookups above use getContext() while the fragment is still
      // open.
      dismiss();
    }
  }

  @Override
  public void goingOnLine() {

  }

  @Override
  public void goingOffLine() {

  }

  @Override
  protected void startPopupMenu(View view) {

  }

}
