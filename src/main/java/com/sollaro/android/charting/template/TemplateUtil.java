/*
 * Singleton that keeps named chart templates in a private SharedPreferences file, each stored as
 * name → command string taken from the CommandLineComposer. The same file holds one extra key
 * naming the default template. init opens the file and calls readTemplates, which rebuilds two
 * in-memory mirrors: a name-to-command table and a vector of display labels in which the default
 * template's name carries a localized prefix. Most changing methods write the file with commit and
 * then call readTemplates again. Public methods accept display labels and strip the prefix before
 * using them as keys.
 */
package com.sollaro.android.charting.template;

import android.content.Context;
import android.content.SharedPreferences;

import com.sollaro.android.charting.Constants;
import com.sollaro.android.charting.chartengine.CommandLineComposer;
import com.sollaro.android.charting.chartengine.util.ChartingUtil;
import com.sollaro.android.charting.interfaces.IChartStyleManager;

import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

/**
 * Class for working with templates.
 * It used for saving and loading templates into application's shared preferences.
 */
public class TemplateUtil {

  private static final String preferencesName = "com.sollaro.android.charting.templates";
  /**
   * Created lazily by getInstance; init must be called on it before any other instance method,
   * since until then the preferences, table and vector are null.
   */
  private static TemplateUtil thisInstance;
  /**
   * Set by init to the localized default key in square brackets followed by a space; it marks the
   * default template's label in the name vector.
   */
  private static String defaultPrefix = "";
  IChartStyleManager chartStyleManager;
  private SharedPreferences templatesSharedPref;
  private CommandLineComposer commandLineComposer;
  private String currentTemplateName;
  /**
   * Stored template name to command string; names here never carry the default prefix.
   */
  private Hashtable<String, String> templatesHash;
  /**
   * Display labels in preference-map order, with the default template's name prefixed.
   */
  private Vector<String> templateNamesVector;
  private String defaultTemplateName;

  private final String predefinedTemplate =
          "dateRange:__DATE_RANGE_PLACEHOLDER__;chartStyle:mountain;showVolume:false;showGrid:true; scaleType:linear;indicator:;comparison:";
  /**
   * Preference key holding the default template's name, kept in the same file as the templates and
   * skipped when they are read.
   */
  private final String defaultTemplateKey = "DEFAULT_TEMPLATE";
  private final String forcedTemplate =
          "dateRange:1y;period:daily;chartStyle:mountain;showVolume:true;showGrid:true;scaleType:linear;indicator:%3Bdata.append%3A%40addIndicator%28MOV_20%2C%235c00e6%29%3B;comparison:;";
  /**
   * Replaced in init by the tt_template string, which is the key readTemplates seeds when the file
   * holds no templates.
   */
  private String forcedTemplateName = "My Template One";

  private TemplateUtil() {
  }

  public static TemplateUtil getInstance() {
    if (thisInstance == null) {
      thisInstance = new TemplateUtil();
    }
    return thisInstance;
  }

  public void init(Context context, CommandLineComposer commandLineComposer,
                   IChartStyleManager chartStyleManager) {
    this.commandLineComposer = commandLineComposer;
    this.templatesSharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
    defaultPrefix = '[' + ChartingUtil.getStringResourceByName("tt_default_key") + "] ";
    forcedTemplateName = ChartingUtil.getStringResourceByName("tt_template");
    this.chartStyleManager = chartStyleManager;
    readTemplates();
  }

  public String getPredefinedTemplate(String dataRange) {
    return predefinedTemplate.replace("__DATE_RANGE_PLACEHOLDER__", dataRange);
  }

  public String getCurrentTemplateName() {
    return currentTemplateName;
  }

  public String[] getAllTemplatesNames() {
    String[] result = new String[templateNamesVector.size()];
    for (int i = 0; i < templateNamesVector.size(); i++) {
      result[i] = templateNamesVector.elementAt(i);
    }
    return result;
  }

  public void resetTemplate() {
    commandLineComposer.applyTemplateCommand(predefinedTemplate);
    currentTemplateName = "";
    deleteDefaultTemplate();
    if (this.chartStyleManager != null)
      this.chartStyleManager.saveChartStyle(Constants.CHART_STYLE_MOUNTAIN);

    readTemplates();
  }

  public void saveTemplate(String name) {
    name = removeDefaultPrefix(name);
    String uri = commandLineComposer.getTemplateCommand();
    // Within one editor the remove is applied before the put, so the net effect is that the name's
    // command is overwritten.
    templatesSharedPref.edit().remove(name).putString(name, uri).commit();
    // The name vector is left unchanged here, because the name is already listed.
    templatesHash.remove(name);
    templatesHash.put(name, uri);
  }

  public void useTemplate(String name) {
    name = removeDefaultPrefix(name);
    currentTemplateName = name;
    // The stored command for the name goes to the composer; an unknown name passes null.
    String uri = templatesHash.get(name);
    commandLineComposer.applyTemplateCommand(uri);
  }

  public void deleteTemplate(String name) {
    name = removeDefaultPrefix(name);
    // The vector holds the default template under its prefixed label, so that entry is only
    // dropped by the readTemplates rebuild at the end.
    templateNamesVector.remove(name);
    templatesHash.remove(name);
    templatesSharedPref.edit().remove(name).commit();
    if (name.equals(defaultTemplateName)) {
      deleteDefaultTemplate();
    }
    readTemplates();
  }

  public boolean haveDefaultTemplate() {
    boolean result = false;
    for (int i = 0; i < templateNamesVector.size(); i++) {
      // Only the default template's label carries the prefix, so any match means a default is set
      // and present.
      if (templateNamesVector.elementAt(i).startsWith(defaultPrefix)) {
        result = true;
        break;
      }
    }
    return result;
  }

  public void setAsDefaultTemplate(String name) {
    defaultTemplateName = removeDefaultPrefix(name);
    templatesSharedPref.edit().putString(defaultTemplateKey, defaultTemplateName).commit();
    readTemplates();
  }

  public String getDefaultTemplate() {
    // Side effect: the default template becomes the current one. The result is null when no stored
    // template has that name.
    currentTemplateName = defaultTemplateName;
    return templatesHash.get(currentTemplateName);
  }

  public void renameTemplate(String oldName, String newName) {
    oldName = removeDefaultPrefix(oldName);
    String uri = templatesHash.get(oldName);
    templatesHash.remove(oldName);
    // newName is used as given; only oldName has the prefix stripped.
    templatesHash.put(newName, uri);
    templatesSharedPref.edit().remove(oldName).commit();
    templatesSharedPref.edit().putString(newName, uri).commit();
    // The default mark moves to the new name; setAsDefaultTemplate writes it and rebuilds the
    // lists before the rebuild below.
    if (defaultTemplateName.equals(oldName)) {
      deleteDefaultTemplate();
      setAsDefaultTemplate(newName);
    }
    readTemplates();
  }

  public void saveNewTemplate(String templateName) {
    currentTemplateName = templateName;
    String uri = commandLineComposer.getTemplateCommand();
    templatesSharedPref.edit().putString(templateName, uri).commit();
    templatesHash.put(templateName, uri);
    // The name is appended directly rather than through readTemplates, so it appears without any
    // prefix at the end of the vector.
    templateNamesVector.addElement(templateName);
  }

  private void readTemplates() {
    try {
      this.defaultTemplateName = templatesSharedPref.getString(defaultTemplateKey, "");
      Map<String, ?> tempPrefs = templatesSharedPref.getAll();
      // Seeds the built-in template when the file is empty or holds only the default key, so the
      // list always has at least one template after a successful read.
      if (tempPrefs.isEmpty() || (tempPrefs.size() == 1 && tempPrefs.get(defaultTemplateKey) != null) || tempPrefs.size() == 0) {
        templatesSharedPref.edit().putString(forcedTemplateName, forcedTemplate).commit();
      }
      tempPrefs = templatesSharedPref.getAll();
      // Both mirrors are rebuilt from scratch. An exception during the rebuild is caught and
      // ignored, so they keep only the entries added before it.
      this.templatesHash = new Hashtable<String, String>();
      this.templateNamesVector = new Vector<String>();
      for (Map.Entry<String, ?> entry : tempPrefs.entrySet()) {
        String key = entry.getKey();
        String val = entry.getValue().toString();
        if (!key.equals(defaultTemplateKey)) {
          this.templatesHash.put(key, val);
          if (defaultTemplateName != null && defaultTemplateName.equals(key)) {
            // Only the vector gets the prefixed label; the table keeps the plain name.
            key = defaultPrefix + key;
          }
          this.templateNamesVector.addElement(key);
        }
      }
    } catch (Exception e) {
    }
  }

  private void deleteDefaultTemplate() {
    // The key is kept but set to "", which matches no stored template name in readTemplates.
    templatesSharedPref.edit().putString(defaultTemplateKey, "").commit();
  }

  public static String removeDefaultPrefix(String name) {
    if (name.startsWith(defaultPrefix)) {
      name = name.replace(defaultPrefix, "");
    }
    return name;
  }

  public boolean checkNewName(String name) {
    if (name.equals("")) {
      return false;
    }
    for (int i = 0; i < templateNamesVector.size(); i++) {
      String templateName = templateNamesVector.elementAt(i);
      // Existing labels are compared without the default prefix, so the plain name of the default
      // template is also rejected.
      if (name.equals(removeDefaultPrefix(templateName))) {
        return false;
      }
    }
    return true;
  }

  public void deleteAllTemplates(Context context) {
    try {
      this.templatesSharedPref = context.getSharedPreferences(preferencesName, Context.MODE_PRIVATE);
      // Only the preference file is cleared; the in-memory table and vector keep their entries
      // until readTemplates runs again.
      this.templatesSharedPref.edit().clear().commit();
    } catch (Exception e) {
      String msg = "TemplateUtil.deleteAllTemplates " + e.toString();
      System.err.println(msg);
    }
  }

}
