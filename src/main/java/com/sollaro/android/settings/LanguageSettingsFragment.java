package com.sollaro.android.settings;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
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
import com.sollaro.android.util.GlobalSettings;
import com.sollaro.android.util.MultilingualNewsUtils;
import com.sollaro.android.util.TTHandledException;
import com.sollaro.android.wearos.WearableUserPreferencesKt;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * This is the class where the settings for language selection
 */
public class LanguageSettingsFragment extends TTFragment {

  // Views
  private ListView listViewLanguageList;

  // Callback listener
  private final NewsLanguageListener mListener;

  // Resource ID's
  private int resIdLanguageList;
  /**
   * These ids are assigned in setResourceIds, which onCreate calls before onCreateView reads them.
   */
  private int resId_id_options_menu_button;
  private int resId_id_headerTextView;
  private int resId_id_editImageView;


  /**
   * Overrides setResourceIds to add "app specific" resIds
   */
  @Override
  protected void setResourceIds() {
    // The ids from TTFragment are kept, and this screen's own ids are added after them.
    super.setResourceIds();
    resIdLanguageList = R.id.language_list;
    resId_id_options_menu_button = R.id.tt_options_menu_button;
    resId_id_headerTextView = R.id.tt_headerTextView;
    resId_id_editImageView = R.id.tt_editImageView;
  }

  /**
   * empty constructor
   */
  public LanguageSettingsFragment() { mListener = null; }

  /**
   * The listener receives the display name of the chosen language after a change. When the system
   * recreates this fragment it uses the empty constructor, so mListener is null in that case.
   */
  public LanguageSettingsFragment(NewsLanguageListener listener) {
    mListener = listener;
  }

  /**
   * Use this factory method to create a new instance of this fragment.
   *
   * @return A new instance of fragment LanguageSettingsFragment.
   */
  public static LanguageSettingsFragment newInstance() {
    // The arguments bundle is empty and no listener is set, so a fragment made here never reports
    // the language name back.
    LanguageSettingsFragment language_settings_fragment = new LanguageSettingsFragment();
    Bundle args = new Bundle();
    language_settings_fragment.setArguments(args);
    return language_settings_fragment;
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // Phones get a frameless full-screen style, while 10-inch tablets keep the default dialog
    // style. setStyle must run before the dialog is created, which is why it is called in
    // onCreate.
    if (!SollaRoStartActivity.is10inchTablet) {
      setStyle(STYLE_NO_FRAME, android.R.style.Theme_Black_NoTitleBar);
    }
    // set the various resource Id's
    setResourceIds();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    // define the main fragment layout resource
    mainFragmentLayout = inflater.inflate(R.layout.tt_language_settings, container, false);

    // hide the unused header views
    mainFragmentLayout.findViewById(R.id.tt_logo_imageView).setVisibility(View.GONE);
    mainFragmentLayout.findViewById(resId_id_options_menu_button).setVisibility(View.GONE);
    mainFragmentLayout.findViewById(resId_id_editImageView).setVisibility(View.GONE);

    // get the ListView
    listViewLanguageList = mainFragmentLayout.findViewById(resIdLanguageList);
    // set the header text
    ((TextView)mainFragmentLayout.findViewById(resId_id_headerTextView)).setText(R.string.tt_language);

    // get the header and footer elements
    findFooterAndHeaderNavigationCommands();

    // hide main menu button
    mainMenuButton.setVisibility(View.INVISIBLE);
    // show back button
    backButton.setVisibility(View.VISIBLE);

    // Set back button press event listener
    backButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        // This closes the screen without changing the language.
        dismiss();
      }
    });

    // get a language list array
    List<String> languageList = Arrays.asList(getResources().getStringArray(R.array.tt_settings_languages));

    // define the adapter to pass the data
    LanguageListAdapter adapter = new LanguageListAdapter(getContext(), R.layout.language_settings_item, languageList);
    listViewLanguageList.setAdapter(adapter);

    return mainFragmentLayout;
  }

  /**
   * ListView data adapter for the terminal/device language used
   */
  class LanguageListAdapter extends ArrayAdapter<String> {

    // Array of language codes
    private List<String> languageCodes;

    /**
     * Constructor to set the data source for the adapter
     * @param context - activity context
     * @param layout - XML file (layout resource ID)
     * @param list - list of elements (data source)
     */
    public LanguageListAdapter(Context context, int layout, List<String> list) {
      super(context, layout, list);
      // This array must match tt_settings_languages in length and order, because getView pairs
      // them by position. A shorter array throws IndexOutOfBoundsException, and a reordered one
      // applies the wrong language.
      languageCodes = Arrays.asList(getResources().getStringArray(R.array.tt_language_codes));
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
      String language_code = languageCodes.get(position);

      // Check if a previously recycled view object is available for recycling
      if (convertView == null) convertView = LayoutInflater.from(getContext()).inflate(R.layout.language_settings_item, parent, false);

      // Set the data and format the view

      // find the textview
      TextView textView = convertView.findViewById(R.id.text_language_name);
      ImageView imageView = convertView.findViewById(R.id.selected_language);
      // The mark is reset on every bind because a recycled row may still show the mark of another
      // language.
      imageView.setVisibility(View.INVISIBLE);

      // get current language
      if (language_code.equals(GlobalSettings.getCurrentLanguageSettingsString(getContext()))) {
        // A row is marked only when its code exactly equals the stored app language setting
        // string.
        imageView.setVisibility(View.VISIBLE);
      }

      // set the language name in current language
      textView.setText(data);

      // The listener is replaced on every bind, so a recycled row calls changeLocale with the code
      // for its current position.
      convertView.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          changeLocale(language_code);
        }
      });

      return convertView;
    }

    /**
     * method to change the app language programmatically
     * @param languageCode : indicates the language to be changed to
     */
    private void changeLocale(String languageCode) {
      // The steps run in order. An exception in any step goes to TTHandledException, and the steps
      // already done stay applied.
      try {
        Locale locale;

        // Serbian locale with latin script is set explicitly
        if (languageCode.equals("sr")) {
          // Serbian is pinned to Latin script and the RS region (sr-Latn-RS). Every other code
          // becomes a language-only Locale with no region or script.
          locale = new Locale.Builder().setLanguage("sr").setRegion("RS").setScript("Latn").build();
        } else { // other languages are just getting the Locale set from languageCode
          locale = new Locale(languageCode);
        }

        // create Configuration object
        Configuration config = new Configuration(getResources().getConfiguration());
        // set language to change to
        config.locale = (locale);

        // The config is a copy of the current configuration with only the locale replaced. The
        // default locale, the stored setting and the app locale are all updated before the
        // activity is notified, so anything it rebuilds already reads the new language.
        Locale.setDefault(locale);
        // Store the current locale settings.
        GlobalSettings.setCurrentLocaleSettings(getActivity().getApplicationContext(), locale, false);
        // Update the global locale setting to reflect the current language settings.
        GlobalSettings.updateLocale(getActivity().getApplicationContext(), locale);

        // Recreate activity with new locale
        getActivity().onConfigurationChanged(config);

        // On 10-inch tablets the task is cleared and the start activity is relaunched, so every
        // screen is rebuilt in the new language and none is kept in recents.
        if (SollaRoStartActivity.is10inchTablet) {
          Intent nextScreen = new Intent(getActivity(), SollaRoStartActivity.class);
          nextScreen.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP
                  | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS | Intent.FLAG_ACTIVITY_CLEAR_TASK);
          startActivity(nextScreen);
        }

        // set the current selected news language and cache it
        String newsLanguageId = MultilingualNewsUtils.getInstance(getContext()).getCurrentLanguageIdByCode(languageCode);
        // The news language follows the app language: its id is looked up from the same code,
        // cached, and handed to NewsListFragment.
        MultilingualNewsUtils.getInstance(getContext()).cacheNewsLanguageById(newsLanguageId);
        NewsListFragment.setNewsLanguageId(newsLanguageId);

        // get the name of the selected language
        String langName = MultilingualNewsUtils.getInstance(getContext()).getCurrentLanguageNameByCode(languageCode);
        // update news language name in the label
        if (mListener != null) {
          // This is reached only when the fragment was built with the listener constructor.
          mListener.onNewsLanguageChange(langName);
        }

        // Send default symbol list to watch every time user changes the locale
        WearableUserPreferencesKt.sendUserPreferences(
                getContext(), GlobalSettings.getCurrentLanguageSettingsForSymbolsListBuild(getContext()));

      }
      catch (Exception e) { TTHandledException.action(getClass().getName() + " changeLocale", e); }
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
