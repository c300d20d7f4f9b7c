/*
 * Static helpers shared across the app: filename and string clean-up, parsing numbers written with
 * comma or point separators, reading streams into strings or bytes, saving objects to app-private
 * files, styling views and lists, pixel/dp conversion, localized "time ago" labels and checks for
 * other installed packages. The class is never instantiated. Its only shared state is the cached
 * screen width, the stopwatch timestamp used by tick, and the minute/hour/day millisecond
 * constants used by both "time ago" methods. Many methods catch their own exceptions, report them
 * through TTHandledException.action and return a fallback such as null, "", 0, -1 or false, so
 * callers must check for those values rather than expect an exception.
 */
package com.sollaro.android.util;

import android.app.ActivityManager;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.sollaro.android.R;
import com.sollaro.android.model.Portfolio;
import com.sollaro.android.model.Symbol;
import com.sollaro.android.model.WatchList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileFilter;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.text.DecimalFormatSymbols;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;

public class Util {

	/**
	 * Pattern used by now(): four-digit year, month and day, then a 24-hour time with seconds.
	 */
	public static final String DATE_FORMAT_NOW = "yyyy-MM-dd HH:mm:ss";
    /**
     * Screen width in pixels, where -1 means not yet measured. getDeviceScreenWidth fills it on
     * first use and reuses it for the rest of the process.
     */
    private static int deviceScreenWidth = -1;
	
    /**
     * Replaces each of backslash, slash, colon, asterisk, question mark, both quote marks, both
     * angle brackets, pipe and space with an underscore, one pass per character. For example "a/b
     * c?" becomes "a_b_c_". Each replacement is one character for one, so the length never changes
     * and only an empty input reaches the "file" fallback.
     */
    public static String prepareAsFileName(@NonNull String fileName) {

		// replaceAll takes a regex, so backslash, asterisk, question mark and pipe must be
		// escaped. The Java literal "\\\\" is the regex for one literal backslash.
		fileName = fileName.replaceAll("\\\\", "_");				
		fileName = fileName.replaceAll("/", "_");				
		fileName = fileName.replaceAll(":", "_");				
		fileName = fileName.replaceAll("\\*", "_");				
		fileName = fileName.replaceAll("\\?", "_");				
		fileName = fileName.replaceAll("\"", "_");				
		fileName = fileName.replaceAll("'", "_");				
		fileName = fileName.replaceAll(">", "_");				
		fileName = fileName.replaceAll("<", "_");				
		fileName = fileName.replaceAll("\\|", "_");				
		fileName = fileName.replaceAll(" ", "_");				
		int newLength = fileName.length();
		if (newLength == 0) fileName = "file";

		return fileName;
	}
	
	/**
	 * Linear scan of every character. For example "a.b.c" with '.' gives 2, and an empty string
	 * gives 0.
	 */
	public static int countOccurrences(@NonNull String theString, char theChar){
		int count = 0;
			
		for (int i=0; i < theString.length(); i++)
		    if (theString.charAt(i) == theChar)
		        count++;
		return count;
	}

    /**
     * Gates the ticker feature: true only when the runtime reports at least eight available
     * processors.
     */
    public static boolean tickerPossible() {
        return getNumberOfCores()>=8;
    }

    private static int getNumberOfCores() {
        class CpuFilter implements FileFilter {
            @Override
            public boolean accept(File pathname) {
            	if(Pattern.matches("cpu[0-9]+", pathname.getName())) {
            		return true;
                }
            	return false;
            }      
        }
        // The value comes from the JVM's count of processors currently available to it, not from
        // scanning CPU entries.
        return  Runtime.getRuntime().availableProcessors();
    }
	
	/**
	 * Returns a random type-4 UUID in its standard 36-character hyphenated text form, so each call
	 * gives a new value.
	 */
	public static String createUID() {
		UUID uuid = UUID.randomUUID();	    
	    return uuid.toString();
	}

	/**
	 * Pads values below 10 with one zero: 7 gives "07", 12 gives "12".
	 */
	public static String toTwoDigitString(int a){
		return a<10?"0"+String.valueOf(a):String.valueOf(a);
	}

	/**
	 * Counts non-overlapping matches, because each search resumes just past the end of the
	 * previous match. For example "aaaa" with "aa" gives 2, not 3. The loop stops once indexOf
	 * reports -1.
	 */
	public static int countSubstringInString(@NonNull String mainString, String subString) { 
		int idx=0; 
		int c=0; 
		String substring2Search = subString; 
		while (idx!=-1) { 
			idx = mainString.indexOf(substring2Search, idx); 
			if (idx!=-1) { 
				c++; 
				idx += substring2Search.length(); 
			} 
		} 
		return c;
	} 

	/**
	 * Divides by densityDpi/160, the scale relative to a 160 dpi baseline, and truncates toward
	 * zero. On a 480 dpi screen the factor is 3, so 90 px becomes 30 dp.
	 */
	public static int convertPixelsToDp(float px, Context context){
		return (int) (px / (context.getResources().getDisplayMetrics().densityDpi/160f));
	}
	
	public static int convertDpToPixel(float dp, Context context){
		// A null context yields 0 instead of a size. Otherwise the value is dp times
		// densityDpi/160, truncated: 10 dp at 480 dpi gives 30 px. dpToPx uses display density and
		// rounds instead, so the two methods can differ by one pixel.
		if (context == null) return 0;
		return (int) (dp * (context.getResources().getDisplayMetrics().densityDpi / 160f));
	}

	/**
	 * Pads to three digits: 5 gives "005", 42 gives "042", and 123 or more is returned unchanged.
	 */
	public static String toThreeDigitString(int a){
		return a<10?"00"+String.valueOf(a):a<100?"0"+String.valueOf(a):String.valueOf(a);
	}
	
	/**
	 * True when every character is '0', '.' or ','. So "0,00" is true and "0.01" is false. A null
	 * string gives false, while an empty string has no characters to reject and gives true.
	 */
	public static boolean isZero(@Nullable String s){
		if(s==null){
			return false;
		}
		char[] chars = s.toCharArray();
		for(char c:chars){
			if(c != '0' && c != '.' && c!=',' ) return false;
		}
		return true;
	}

	@NonNull
	public static String removeTTSPrefix(@NonNull String tickerCode){
		// Drops the four-character "tts-" prefix, so "tts-ABC" becomes "ABC". Other codes come
		// back unchanged.
		if(tickerCode.startsWith("tts-")){
			return tickerCode.substring(4);
		}
		return tickerCode;
	}
	
	/**
	 * Uses the tight bounding box of the drawn glyphs, which can be narrower than the advance
	 * width that Paint.measureText reports.
	 */
	public static int getTextWidth(String text, Paint paint) {
		Rect bounds = new Rect();
		paint.getTextBounds(text, 0, text.length(), bounds);
		return bounds.width();
	}
	
	/**
	 * Writes into s.truncatedName a version of the name plus "..", measured with paint p so it
	 * fits within width pixels. Each pass removes two trailing characters and measures again. The
	 * ".." suffix is added even when the full name already fits.
	 */
	public static void truncateName(Symbol s, Paint p, int width) {
		String name = s.getName();
		while (getTextWidth(name + "..", p) > width) {
			name = name.substring(0, name.length()-2);
		}
		s.truncatedName = name + "..";
	}

	@NonNull
	public static String convertStreamToString(InputStream is) {
		try {
			return convertStreamToString(is, true);
		} catch(Exception e) {
			return "Exception raised in conversion " + e.toString();
		}
	}
	
	@NonNull
	public static String convertStreamToString(InputStream is, boolean closeStream) throws IOException {
		ByteArrayOutputStream interimStream = new ByteArrayOutputStream();
		
		if (is != null) {
			try {
				byte[] buf = new byte[2048];
	    		int bytesRead;
	    		// read returns -1 only at end of stream, so testing for >= 0 keeps reading through
	    		// zero-length reads.
	    		while ((bytesRead = is.read(buf, 0, buf.length)) >= 0) {
	    			interimStream.write(buf, 0, bytesRead);
	    		}
	    		
	    		return new String(interimStream.toByteArray(), "UTF-8");
			} finally {
				if (closeStream) {
					is.close();
				}
			}
		} else {
			return "";
		}
	}

	/**
	 * Reads to end of stream through a 100000-byte buffer and returns every byte read. The stream
	 * is left open for the caller to close.
	 */
	public static byte[] toByteArray(InputStream is) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		byte[] buffer = new byte[100000];
		int count;
		
		while ((count = is.read(buffer)) != -1) {
			baos.write(buffer, 0, count);
		}

		return baos.toByteArray();
	}
	
	/**
	 * Copies in 1 KB chunks until end of input. Neither stream is closed or flushed here; that is
	 * left to the caller.
	 */
	public static void copyStream(InputStream is, OutputStream os) throws IOException {
		byte[] buf = new byte[1024];
		int len;
		while ((len = is.read(buf)) != -1) {
			os.write(buf, 0, len);
		}
	}
	
	@NonNull
	public static String arrayListToString(ArrayList al){
		StringBuilder returnVal = new StringBuilder();
		
		for(int i=0; i < al.size(); i++){
			returnVal.append( al.get(i).toString() ).append(" ");
		}		
		
		return returnVal.toString();
	}
	
	@NonNull
	public static String vectorToString(Vector al){
		StringBuilder returnVal = new StringBuilder();
		
		for(int i=0; i < al.size(); i++){
			returnVal.append( al.get(i).toString() ).append(" ");
		}		
		
		return returnVal.toString();
	}

	/**
	 * Calls each element's equals with s and stops at the first match. Only elements equal to that
	 * String count.
	 */
	public static boolean arrayListContainsString(ArrayList al, String s){
        for (Object anAl : al) {
            if (anAl.equals(s)) {
                return true;
            }
        }
        return false;
	}

	@NonNull
	public static String stringArrayToString(String[] array){
		StringBuilder returnVal = new StringBuilder();
        for (String s : array) {
            returnVal.append(s).append(" ");
        }
		return returnVal.toString();
	}
	
	@NonNull
	public static String stringArrayToStringDebug(String[] array){
		StringBuilder returnVal = new StringBuilder();
        for (String s : array) {
            returnVal.append(s).append("\n");
        }
		return returnVal.toString();
	}

	/**
	 * Linear, case-sensitive match on the name field. With duplicate names the first index wins,
	 * and -1 means no match.
	 */
	public static int findWatchlistIndexByName(@NonNull ArrayList<WatchList> watchlists, String name) {
		for (int i=0; i<watchlists.size(); i++) {
			if (watchlists.get(i).name.equals(name))
				return i;
		}
		return -1;
	}
	
	/**
	 * Same search as for watchlists, but any exception during the scan, such as a null list, also
	 * gives -1. Callers therefore see "not found" and "failed" as the same result.
	 */
	public static int findPortfolioIndexByName(ArrayList<Portfolio> portfolios, String name) {
		try {
			for (int i=0; i<portfolios.size(); i++) {
				if (portfolios.get(i).name.equals(name)) 
					return i;
			}
		} catch (Exception e) {
			return -1;
		}
		
		return -1; 
	}
	
	/**
	 * Compares the text form of each id, so an id of 5 matches "5". A null watchlistID never
	 * matches, because equals(null) is false.
	 */
	public static int findWatchlistIndexById(ArrayList<WatchList> watchlists, String watchlistID) {
		try {
			for (int i=0; i<watchlists.size(); i++) {
				if (String.valueOf(watchlists.get(i).id).equals(watchlistID)) return i;
			}
		} catch (Exception e) {
			return -1;
		}
		
		return -1; 
	}
	
	/**
	 * Creates a uniquely named temp file in the external cache directory, with symbolName as the
	 * prefix and ".jpg" as the suffix. It writes the bitmap into it with
	 * Bitmap.CompressFormat.PNG. File.createTempFile rejects prefixes shorter than three
	 * characters; that exception, like any other, is reported and null is returned.
	 */
	public static File writeToExternalStorage(@NonNull Bitmap chartBitmap, Context context, String symbolName) {
		try {
			File chartImage = File.createTempFile(symbolName, ".jpg", context.getExternalCacheDir());
			FileOutputStream fOut = new FileOutputStream(chartImage);
			chartBitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
			fOut.flush();
			fOut.close();
			return chartImage;
		} catch (Exception e) {
			TTHandledException.action("Util writeToExternalStorage ", e);
			return null;
		}
	}

	@NonNull
	public static String getStringFromStream(InputStream inputStream) {
		try {
			// Read the entire resulting content as a string
			ByteArrayOutputStream fileContent = new ByteArrayOutputStream();
			byte[] buf = new byte[1024];
			int bytesRead;
			while ((bytesRead = inputStream.read(buf, 0, buf.length)) >= 0) {
				fileContent.write(buf, 0, bytesRead);
			}
			inputStream.close();
	
			byte[] bytes = fileContent.toByteArray();
		
			return new String(bytes, "UTF-8");
		} catch (Exception e) {
			TTHandledException.action("Util getStringFromStream ", e);
			// Closing again here covers failures thrown before the close above. Errors from this
			// second close are ignored.
			try { inputStream.close(); } catch (Exception ignored) { }
			return "";
		}
	}

	/**
	 * Rejects null, empty and whitespace-only codes. A single character passes only if it is a
	 * letter, so "A" is accepted and "1" is not. Any code of two or more characters passes, for
	 * example "12".
	 */
	public static boolean tickerIsCorrect(String tickerCode) {
		if (tickerCode == null) return false;
		if (tickerCode.equals("")) return false;
		if (tickerCode.trim().equals("")) return false;
		
		if (tickerCode.length() == 1) {
			boolean returnVal = false;
			try {
				returnVal = Character.isLetter(tickerCode.charAt(0));
			} catch (Exception e) {
				TTHandledException.action("Util tickerIsCorrect ", e);
			}
			return returnVal;
		}
		
		return true;
	}
	
	/**
	 * Encodes the string as UTF-8 bytes in an in-memory stream. Every Java platform must support
	 * UTF-8, so the null branch is not expected to run.
	 */
	public static InputStream convertStringToStream (@NonNull String s) {
		try {
			return new ByteArrayInputStream(s.getBytes("UTF-8"));
		} catch (UnsupportedEncodingException e) {
			TTHandledException.action("Util convertStringToStream ", e);
			return null;
		}
	}

	public static boolean emailValidation(String subject) {
		String emailPattern = "^[\\w\\-]+(\\.[\\w\\-]+)*@([A-Za-z0-9-]+\\" 
			+ ".)+[A-Za-z]{2,4}$";
		Pattern pattern = Pattern.compile(emailPattern, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(subject);

		return matcher.matches();		
	}

	/**
	 * Uses Java serialization into an app-private file. Without MODE_APPEND this replaces any
	 * earlier content. Failures, such as an object that is not Serializable, are only reported, so
	 * the caller never learns that the write failed.
	 */
	public static void writeObjectToFile(Object object, String filename, 
		ContextWrapper contextWrapper) {
		try {
	        FileOutputStream fos= contextWrapper.openFileOutput(filename, Context.MODE_PRIVATE);            
		    ObjectOutputStream os = new ObjectOutputStream(fos);
		    os.writeObject(object);
		    os.close();
		} catch (Exception e) {
			TTHandledException.action("Util writeObjectToFile ", e);
		}
	}

	/**
	 * Parses numbers that use either ',' or '.' as the decimal mark. When both appear, whichever
	 * comes first is taken as the thousands separator: "1,234.5" and "1.234,5" both give 1234.5. A
	 * lone comma is the decimal mark, so "3,5" gives 3.5. Null, empty or unparsable input gives
	 * 0f, so a result of 0 does not prove the input was zero.
	 */
	public synchronized static float convertStringToFloat(String s) {
		if (s == null) return 0f;
		if (s.equals("")) return 0f;
		
		try {
			float returnVal = 0;
			int commaPos = s.indexOf(","); 
			int pointPos = s.indexOf(".");
			
			if(commaPos > -1 && pointPos > -1) {
				if(commaPos < pointPos) {
					s = s.replaceAll(",", ""); 							//If comma goes before the point - the comma is the thousands delimiter
				} else {
					// Escaping is needed because replaceAll treats '.' as a regex wildcard. The
					// following replace is literal and swaps every comma.
					s = s.replaceAll("\\.", "").replace(",", "."); 	//Otherwise the point is the thousands delimiter
				}
			}			
			
			else if(commaPos > -1 && pointPos == -1) {					
				// String.replace changes every comma, so "1,234,567" becomes "1.234.567".
				// Float.valueOf cannot parse that, and the method then returns 0.
				s = s.replace(",", "."); 								//If only comma is present then the comma is the decimal delimiter
			} 
			
			if (s.equals("")) return 0f;
			
			returnVal = Float.valueOf(s);
			
			return returnVal;

		} catch (Exception e) {
			TTHandledException.action("Util convertStringToFloat ", e);
			return 0;
		}
	}
	
	/**
	 * Returns the original string of the smaller value, not a reformatted number. Null, "" and "-"
	 * count as missing, and the other argument is returned even if it is also missing. Ties return
	 * second. Text that cannot be parsed compares as 0, so min("abc", "5") returns "abc".
	 */
	public static String min(String first, String second) {
		if (first == null || first.equals("") || first.equals("-"))
			return second;
		
		if (second == null || second.equals("") || second.equals("-"))
			return first;

		if (Util.convertStringToFloat(first) < Util.convertStringToFloat(second))
			return first;
		
		return second;
	}
	
	/**
	 * Mirrors min: missing values defer to the other argument, the larger value's original string
	 * is returned, and ties return second.
	 */
	public static String max(String first, String second) {
		if (first == null || first.equals("") || first.equals("-"))
			return second;
		
		if (second == null || second.equals("") || second.equals("-"))
			return first;

		if (Util.convertStringToFloat(first) > Util.convertStringToFloat(second))
			return first;
		
		return second;
	}

	/**
	 * Reads back an object written by writeObjectToFile, and the caller must cast it. A missing
	 * file quietly gives null. Other failures, such as corrupt data or a class that no longer
	 * matches the stored form, are reported and also give null.
	 */
	public static Object readObjectFromFile(String filename, ContextWrapper contextWrapper) {
		Object returnValue = null;
		try {
	        FileInputStream fis = contextWrapper.openFileInput(filename);
	    	ObjectInputStream is = new ObjectInputStream(fis);
	    	returnValue = is.readObject();
	    	is.close();
		} catch (FileNotFoundException e) {
			return null;
		} catch (Exception e) {
			TTHandledException.action("Util readObjectFromFile ", e);
		}
		return returnValue;
	}
	
	@NonNull
	public static String domToString(@NonNull Document doc){
		try{
			TransformerFactory transfac = TransformerFactory.newInstance();
	        Transformer trans = transfac.newTransformer();
	        trans.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, "yes");
	        StringWriter sw = new StringWriter();
	        StreamResult result = new StreamResult(sw);
	        DOMSource source = new DOMSource(doc);
	        trans.transform(source, result);
	        String xmlString = sw.getBuffer().toString().replaceAll("\n|\r", "");;
	        return xmlString;			
		}catch(Exception e){
			TTHandledException.action("Util domToString ", e);
			return "Exception: " + e.toString();
		}
	}
	
	@NonNull
	public static String throwableStackTraceToString(Throwable e) {
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		e.printStackTrace(pw);
		return sw.toString();
	}
	
	/**
	 * Frames the full stack trace between two dashed lines so it stands out in logs.
	 */
	public static String throwableStackTraceToDebugString(Throwable e) {
		StringBuilder sb = new StringBuilder();
		sb.append("-------------------------------------------\n");
		sb.append(Util.throwableStackTraceToString(e));
		sb.append("\n-------------------------------------------\n");
		return sb.toString(); 
	}
	/**
	 * Formats the current local time in the default time zone. A new SimpleDateFormat is built on
	 * each call because instances of that class are not thread-safe.
	 */
	public static String now() {
		
		Calendar cal = Calendar.getInstance();
		SimpleDateFormat sdf = new SimpleDateFormat(DATE_FORMAT_NOW);
		return sdf.format(cal.getTime());

	}
	/**
	 * Subtracts one calendar year from the current local date and formats only the date part. A
	 * fixed "T00:00:00" is then appended, giving midnight of that day in ISO-like form with no
	 * zone.
	 */
	public static String getOneYearBeforeString(){
        //get todays date
        Calendar now = Calendar.getInstance();
        now.add(Calendar.YEAR, -1);
        Date date =  now.getTime();
        String s = new SimpleDateFormat("yyyy-MM-dd").format(date);
        s += "T00:00:00";
        return s;
	}
	/**
	 * Looks only at the most recent task. The result is true only when that task's top activity
	 * belongs to a different package than ctx. An empty task list or any exception gives false.
	 */
	public static boolean isApplicationBroughtToBackground(Context ctx) {
		try {
			ActivityManager am = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
			if (!tasks.isEmpty()) {
				ActivityManager.RunningTaskInfo topActivity = tasks.get(0);
				if (!topActivity.topActivity.getPackageName().equals(ctx.getPackageName())) {
					return true;
				}
			}
		} catch (Exception e) {
			TTHandledException.action("Util isApplicationBroughtToBackground ", e);
		}
		return false;
	}


	/**
	 * Turns off the scrolling cache and fading edge and turns on click sounds. It takes the
	 * divider drawable and its pixel height from app resources and hides the divider above
	 * footers.
	 */
	public static void setListView(Context ctx, ListView lst){
		lst.setScrollingCacheEnabled(false);
		lst.setVerticalFadingEdgeEnabled(false);
		lst.setSoundEffectsEnabled(true);
		lst.setDivider(ctx.getResources().getDrawable(R.drawable.tt_list_divider));
		lst.setDividerHeight(ctx.getResources().getDimensionPixelOffset(R.dimen.tt_list_view_divider_height));
		lst.setFooterDividersEnabled(false);
	}
	
	/**
	 * True when the default display is at least 1000 px wide. widthPixels follows the current
	 * orientation, so the same device can answer differently in portrait and landscape.
	 */
	public static boolean isScreenWithBigResolution(Context context){
		WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();
		DisplayMetrics displaymetrics = new DisplayMetrics();
		display.getMetrics(displaymetrics);
		if (displaymetrics.widthPixels >= 1000) return true;
		else return false;
	}

	@NonNull
	public static Vector<String> createStringVector(String[] arr){
		Vector<String> vec = new Vector<String>(arr.length);
        for (String anArr : arr) {
            vec.add(anArr);
        }
		return vec;
	}

	@NonNull
	public static Vector<Boolean> createBooleanVector(boolean[] arr){
		Vector<Boolean> vec = new Vector<Boolean>(arr.length);
        for (boolean anArr : arr) {
            vec.add(new Boolean(anArr));
        }
		return vec;
	}

	private static void fillViewsVector(Vector<View> vec, View v){
		if(v instanceof ViewGroup){
			for(int i=0; i<((ViewGroup)v).getChildCount(); i++){
				View child = ((ViewGroup)v).getChildAt(i);
				if(child instanceof ViewGroup){
					fillViewsVector(vec, child);
				}else{
					vec.addElement(child);
				}
			}
		}else{
			vec.addElement(v);
		}
	}
	
	public static void showLayoutChildren(ViewGroup layout, int level){
        int childCount = layout.getChildCount();
        for(int i=0; i<childCount; i++){
        	View child = layout.getChildAt(i);
        	if(child instanceof ViewGroup){
        		showLayoutChildren((ViewGroup)child, level++);
        	}
        }		
	}

	/**
	 * Walks the whole tree depth first, setting enabled and focusable on every descendant. The
	 * root ViewGroup itself only gets setEnabled, not setFocusable.
	 */
	public static void enableDisableViewGroup(ViewGroup viewGroup, boolean enabled) {
        viewGroup.setEnabled(enabled);
        int childCount = viewGroup.getChildCount();
        for (int i = 0; i < childCount; i++) {
            View view = viewGroup.getChildAt(i);
            view.setEnabled(enabled);
            view.setFocusable(enabled);
            if (view instanceof ViewGroup) {
                enableDisableViewGroup((ViewGroup) view, enabled);
            }
        }
	}
	@NonNull
	public static String[] getNameAndTicker(String nameAndTicker){
		String name, ticker;
		String[] returnVal = new String[2];
		try{
			nameAndTicker = nameAndTicker.trim();
			if(!nameAndTicker.endsWith(")")){
				returnVal[0] = nameAndTicker;
				returnVal[1] = "";
			}else{
				int tickerStartPos = nameAndTicker.indexOf("(");
				name = nameAndTicker.substring(0, tickerStartPos);
				ticker = nameAndTicker.substring(tickerStartPos+1, nameAndTicker.length()-1);
				returnVal[0] = name;
				returnVal[1] = ticker;
			}
		}catch(Exception e){
			TTHandledException.action("Util getNameAndTicker ", e);
			returnVal[0] = nameAndTicker;
			returnVal[1] = "";
		}		
		return returnVal;
	}
	
	/**
	 * Chooses which symbol attribute string resource getSymbolsInfoAttributes returns.
	 */
	public enum SymbolInfoType{
		REGULAR, SHORT, BONDS, NEWS
	}

	/**
	 * Chooses which quote attribute string resource getQuoteInfoAttributes returns.
	 */
	public enum QuoteInfoType{
		REGULAR, ARBITRAGE_LIST_ID_102, CONTRACT, CONTRACT_EXP_DATE, BONDS, ETFs, NEWS
	}
	
	/**
	 * Maps each constant to one string resource. The switch covers every constant, so the trailing
	 * return "" exists only to satisfy the compiler.
	 */
	public static String getSymbolsInfoAttributes(SymbolInfoType type, Context context){
		switch(type){
		case REGULAR:
			return context.getResources().getString(R.string.tt_symbol_info_attributes);
		case SHORT:
			return context.getResources().getString(R.string.tt_symbol_info_attributes_short);
		case BONDS:
			return context.getResources().getString(R.string.tt_bond_symbol_info_attributes);
		case NEWS:
			return context.getResources().getString(R.string.tt_symbol_info_attributes_news);
		}
		return "";
	}

	/**
	 * ARBITRAGE_LIST_ID_102 maps to the "short" quote resource, and CONTRACT_EXP_DATE maps to the
	 * short contract resource. The final "" return is only for the compiler.
	 */
	public static CharSequence getQuoteInfoAttributes(QuoteInfoType type, Context context) {
		switch (type) {
			case REGULAR:
				return context.getResources().getString(R.string.tt_quote_info_attributes);
			case ARBITRAGE_LIST_ID_102:
				return context.getResources().getString(R.string.tt_quote_info_attributes_short);
			case CONTRACT:
				return context.getResources().getString(R.string.tt_quote_info_attributes_contract);
			case CONTRACT_EXP_DATE:
				return context.getResources().getString(R.string.tt_quote_info_attributes_contract_short);
			case BONDS:
				return context.getResources().getString(R.string.tt_quote_info_attributes_bonds);
			case ETFs:
				return context.getResources().getString(R.string.tt_quote_info_etf_attributes);
			case NEWS:
				return context.getResources().getString(R.string.tt_quote_info_attributes_news);
		}
		return "";
	}

	/**
	 * Relies on Integer.parseInt, so "-12" and "+7" pass. "1.0", " 5" and values past the int
	 * range such as "3000000000" fail.
	 */
	public static boolean isStringInteger(String res){
		if(res == null || res.length()<=0 )
			return false;
		try{
 			Integer.parseInt(res);
   		 }catch(Exception ee){
			return false;
   		 }
		return true;  		    
	}
	
	/**
	 * Epoch-millisecond time of the last tick() call, or 0 before the first call.
	 */
	private static long tick = 0L;

	/**
	 * This method is similar to a stop watch it returns the time elapsed  since last executions.
	 */
	public static long tick(){
		// Because the field starts at 0, the first call returns the full current epoch time rather
		// than an interval. All callers share this one field, so a call from one place resets the
		// measurement for every other place.
		long prev = tick;
		tick = System.currentTimeMillis();
		return tick-prev;

	}

	/**
	 * This method uses the arg context to obtain the main loop and then show the toast on main thread
	 */
	public static void toastOnUIThread(final String text, final Context context) {
		// A null context means nothing is posted. Otherwise the toast is posted to the main thread
		// and appears some time after this method returns, so it can be called from any thread.
		if(context == null) return;
		new Handler(context.getMainLooper()).post(new Runnable(){
			public void run() {
				Toast.makeText(context, text, Toast.LENGTH_SHORT).show();	
			}			
		});
	}
	
	/**
	 * This method returns local specific label for date range
	 */
	public static String getDateRangeLabel(Context context, @NonNull String range) {
		// A null context returns the range code unchanged. Codes must match exactly and are
		// case-sensitive, so unknown values such as "4y" or "1D" fall back to the one-day label.
		if (context == null) return range;
		
		if (range.equals("1d")) return context.getString(R.string.tt_historic1d);
		if (range.equals("1w")) return context.getString(R.string.tt_historic1w);
		if (range.equals("1m")) return context.getString(R.string.tt_historic1m);
		if (range.equals("3m")) return context.getString(R.string.tt_historic3m);
		if (range.equals("6m")) return context.getString(R.string.tt_historic6m);
		if (range.equals("ytd")) return context.getString(R.string.tt_historicytd);
		if (range.equals("1y")) return context.getString(R.string.tt_historic1y);
		if (range.equals("2y")) return context.getString(R.string.tt_historic2y);
		if (range.equals("3y")) return context.getString(R.string.tt_historic3y);
		if (range.equals("5y")) return context.getString(R.string.tt_historic5y);
		if (range.equals("10y")) return context.getString(R.string.tt_historic10y);
		if (range.equals("20y")) return context.getString(R.string.tt_historic20y);
		if (range.equals("30y")) return context.getString(R.string.tt_historic30y);
		if (range.equals("max")) return context.getString(R.string.tt_historicmax);

		return context.getString(R.string.tt_historic1d);
	}

	/**
	 * True if any element is true, and false for an empty array. The loop scans every element,
	 * even after finding a true one.
	 */
	public static boolean atLeastOneIsTrue(boolean[] array){
		boolean returnVal = false;
		for(int i=0; i<array.length; i++){
			returnVal = returnVal || array[i];
		}
		return returnVal;
	}
	
	/**
	 * List version of atLeastOneIsTrue: true if any element is true, false for an empty list.
	 */
	public static boolean atLeastOneInArrayIsTrue(@NonNull ArrayList<Boolean> array){
		boolean returnVal = false;
		for(int i=0; i<array.size(); i++){
			returnVal = returnVal || array.get(i);
		}
		return returnVal;
	}
	
	/**
	 * True only when exactly one element is true. For example [true, false, true] counts 2 and
	 * gives false, and an empty array gives false.
	 */
	public static boolean isOnlyOneTrue(boolean[] array){
		boolean returnVal = false;
		int count = 0;
		for(int i=0; i<array.length; i++){
			if(array[i]) count ++;
		}
		if(count==1) return true;
		return returnVal;
	}

	/**
	 * List version of isOnlyOneTrue: true only for exactly one true element.
	 */
	public static boolean isOnlyOneTrueInArray(@NonNull ArrayList<Boolean> array){
		boolean returnVal = false;
		int count = 0;
		for(int i=0; i<array.size(); i++){
			if(array.get(i)) count ++;
		}
		if(count==1) return true;
		return returnVal;
	}

	/**
	 * Number of true elements, or 0 for an empty array.
	 */
	public static int countTrue(boolean[] array){
		int count = 0;
		for(int i=0; i<array.length; i++){
			if(array[i]) count ++;
		}
		return count;
	}

	/**
	 * List version of countTrue.
	 */
	public static int countTrueInArray(@NonNull ArrayList<Boolean> array){
		int count = 0;
		for(int i=0; i<array.size(); i++){
			if(array.get(i)) count ++;
		}
		return count;
	}
	
	/**
	 * Index of the first true element, or -1 when none is true or the array is empty.
	 */
	public static int getTrueIndex(boolean[] array){
		for(int i=0; i<array.length; i++){
			if(array[i]) return i;
		}
		return -1;		
	}

	/**
	 * List version of getTrueIndex, returning -1 when no element is true.
	 */
	public static int getTrueArrayIndex(@NonNull ArrayList<Boolean> array){
		for(int i=0; i<array.size(); i++){
			if(array.get(i)) return i;
		}
		return -1;		
	}
	
	/**
	 * True when no element after index i is true; array[i] itself is not checked. For [true,
	 * false, true], i=0 gives false, i=1 gives false, and i=2 gives true because it is the last
	 * index.
	 */
	public static boolean isThisLastTrue(boolean[] array, int i){
		i++;
		if(i == array.length) return true;
		for(; i<array.length; i++){
			if(array[i]) return false;
		}
		return true;
	}
	
	/**
	 * Counts every character after the first decimal separator of the default locale, digits or
	 * not. In a locale that uses ',' the string "12,345" gives 3; in a locale that uses '.' the
	 * same string gives 0.
	 */
	public static int findDecimalsInString(String s){
		int returnVal = 0;
		DecimalFormatSymbols symbols = new DecimalFormatSymbols(Locale.getDefault());
		String decimalSeparatorString = String.valueOf(symbols.getDecimalSeparator());
		
		if(!s.contains(decimalSeparatorString)) return 0;;
		
		int indexOfDecimalSeparator = s.indexOf(decimalSeparatorString);
		String decimalsPart = s.substring(indexOfDecimalSeparator + 1);
		returnVal = decimalsPart.length();
		
		return returnVal;
	}
	
	/**
	 * Sets both the JVM-wide default locale and the fragment's resource configuration to the
	 * language code stored in GlobalSettings. Later formatting anywhere in the process therefore
	 * uses it as well. Failures, such as a fragment not yet attached to an activity, are reported
	 * and ignored.
	 */
	public static void correctLocale(DialogFragment df) {
		try {
			Locale locale = new Locale(GlobalSettings.getCurrentLanguageSettingsString(df.getActivity()));
			Locale.setDefault(locale);
			Configuration config = new Configuration(df.getResources().getConfiguration());
			config.locale = Locale.getDefault();
			df.getResources().updateConfiguration(config, df.getResources().getDisplayMetrics());
		} catch (Exception e) {
			TTHandledException.action("Util correctLocale ", e);
		}
	}
	
	/**
	 * One minute in milliseconds. The derived hour (3,600,000) and day (86,400,000) mark the unit
	 * boundaries for both "time ago" methods.
	 */
	private static long minute = 60000l; 
	private static long hour = minute * 60;
	private static long day = hour * 24;
	/**
	 * Picks minutes under an hour, hours under a day and days otherwise, truncating each: 95
	 * minutes gives 1 hour. For de, sr, fr and es the "ago" text comes before the number. For ru,
	 * en and sr the count uses plural resources; other languages pick a singular or plural word by
	 * testing for exactly 1. A date in the future gives a negative difference, which falls into
	 * the minutes branch with a negative count.
	 */
	public static String getDateTimeAgo(Date date, Context context){
		long timeDiff = new Date().getTime() - date.getTime();
		if(timeDiff < hour){
			int numOfMinutes = (int)(timeDiff / minute);
			if(!GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("de") &&
					!GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("sr") &&
					!GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("fr") &&
					!GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("es")){
				
				if(GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equalsIgnoreCase("ru") ||
						GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equalsIgnoreCase("en") ) {

					// The count is passed twice: once to pick the plural form and once as the
					// format argument inside that form.
					return context.getResources().getQuantityString(R.plurals.minute_plurals, numOfMinutes, numOfMinutes) + " " +context.getString(R.string.tt_ago);

				}
				// Only a count of exactly 1 uses the singular word, so 0 minutes uses the plural.
				return numOfMinutes + " " +(numOfMinutes == 1 ? context.getString(R.string.tt_minute) : context.getString(R.string.tt_minutes)) + " " 
						+ context.getString(R.string.tt_ago);
			}else{
				if(GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("sr")) {

					return context.getString(R.string.tt_ago) + " " + context.getResources().getQuantityString(R.plurals.minute_plurals, numOfMinutes, numOfMinutes);

				}
				return context.getString(R.string.tt_ago) + " " + numOfMinutes + " " +(numOfMinutes == 1 ? context.getString(R.string.tt_minute) : context.getString(R.string.tt_minutes));
			}
		} else if(timeDiff < day){
			// Whole hours, truncated: 23 hours 59 minutes still shows 23.
			int diffToHours = (int)(timeDiff / hour);
			if(!GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("de") &&
					!GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("sr") &&
					!GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("fr") &&
					!GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("es")){
				
				if(GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equalsIgnoreCase("ru") ||
						GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equalsIgnoreCase("en") ) {


					return context.getResources().getQuantityString(R.plurals.hour_plurals, diffToHours, diffToHours) + " " + context.getString(R.string.tt_ago);

				}
				return diffToHours + " " + (diffToHours == 1 ? context.getString(R.string.tt_hour) : context.getString(R.string.tt_hours)) + " " + context.getString(R.string.tt_ago);
			}else {
				if(GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("sr")) {

					return context.getString(R.string.tt_ago) + " " + context.getResources().getQuantityString(R.plurals.hour_plurals, diffToHours, diffToHours);


				}
				return context.getString(R.string.tt_ago) + " " + diffToHours + " " + (diffToHours == 1 ? context.getString(R.string.tt_hour) : context.getString(R.string.tt_hours));

			}
		} else{
			// Whole days, truncated: 47 hours gives 1 day.
			int diffToDays = (int)(timeDiff / day);
			if(!GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("de") &&
					!GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("sr") &&
					!GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("fr") &&
					!GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("es")){

				if(GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equalsIgnoreCase("ru") ||
						GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equalsIgnoreCase("en") ) {

					return context.getResources().getQuantityString(R.plurals.day_plurals, diffToDays, diffToDays) + " " + context.getString(R.string.tt_ago);

				}
				return diffToDays + " " +(diffToDays == 1 ? context.getString(R.string.tt_day) : context.getString(R.string.tt_days)) + " " + context.getString(R.string.tt_ago);
			}else {
				if(GlobalSettings.getCurrentLocaleSettings(context).getLanguage().equals("sr")) {

					return context.getString(R.string.tt_ago) + " " + context.getResources().getQuantityString(R.plurals.day_plurals, diffToDays, diffToDays);


				}
				return context.getString(R.string.tt_ago) + " " + diffToDays + " " +(diffToDays == 1 ? context.getString(R.string.tt_day) : context.getString(R.string.tt_days));

			}
		}
	}
	
	/**
	 * Looks up the platform's "status_bar_height" dimension by name and returns 0 when it does not
	 * exist. The value comes from the resource, not from measuring the current window.
	 */
	public static int getStatusBarHeight(Context context) { 
	      int result = 0;
	      int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
	      if (resourceId > 0) {
	          result = context.getResources().getDimensionPixelSize(resourceId);
	      } 
	      return result;
	}
	
	/**
	 * Queries a fixed package name rather than context's own package. It returns that package's
	 * firstInstallTime in epoch milliseconds, or 0 (after reporting) when the package is not
	 * found.
	 */
	public static long getFirstInstallDate(Context context){
		PackageManager pm = context.getPackageManager(); 
		long returnVal = 0;
		try {
		    PackageInfo packageInfo = pm.getPackageInfo("com.sollaro.android", 0);
		    returnVal = packageInfo.firstInstallTime;
		} catch (PackageManager.NameNotFoundException e) {
			TTHandledException.action("Util getFirstInstallDate ", e);
		}
		
		return returnVal;
	}
	
	/**
	 * Check weather the app is installed for more than 24 hours.
	 */
	public static boolean isOldApplicationUser(Context context){
		long firstInstallationDate = getFirstInstallDate(context);
		long currentDate = new Date().getTime();
		long oneDay = 24 * 60 * 60 * 1000;
		// The day length is 86,400,000 ms, which fits in an int. If the install date is unknown it
		// is 0, so almost any current time counts as more than a day later and the result is true.
		return currentDate > (firstInstallationDate + oneDay);
	}
	
	/**
	 * Null gives "". Longer names are cut to maxNameLength characters plus "...", so the result
	 * can be three characters longer than the limit: "abcdef" with 3 gives "abc...".
	 */
	public static String fixName (String name, int maxNameLength){
		if(name != null){
			if(name.length() > maxNameLength)
				return name.substring(0, maxNameLength) + "...";
		} else
			return "";
		return name;
	}

	/**
	 * Compares the week-of-year and year fields of the date with those of now. The default locale
	 * sets which day a week starts on.
	 */
	public static boolean dateIsInThisWeek (Date date){
		Calendar calendar = Calendar.getInstance();

		int currentWeek = calendar.get(Calendar.WEEK_OF_YEAR);
		int currentYear = calendar.get(Calendar.YEAR);

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		int year = cal.get(Calendar.YEAR);

		if(currentWeek == week && currentYear == year)
			return true;
		return false;
	}

	/**
	 * Moves a calendar one week ahead of now, then compares its week-of-year and year fields with
	 * those of the date.
	 */
	public static boolean dateIsInNextWeek (Date date){
		Calendar calendar = Calendar.getInstance();
		calendar.add(Calendar.WEEK_OF_YEAR, 1);

		int nextWeek = calendar.get(Calendar.WEEK_OF_YEAR);
		int nextYear = calendar.get(Calendar.YEAR);

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int week = cal.get(Calendar.WEEK_OF_YEAR);
		int year = cal.get(Calendar.YEAR);

		if(nextWeek == week && nextYear == year)
			return true;
		return false;
	}

	/**
	 * True when the package manager knows the fixed package name. Any exception, normally
	 * NameNotFoundException, gives false.
	 */
	public static boolean isCryptoMarketInstalled (Context context){
		try{
			context.getPackageManager().getPackageInfo("com.sollaro.android.crypto", PackageManager.GET_ACTIVITIES);
			return true;
		}catch(Exception ex){
			return false;
		}
	}
	/**
	 * Same installed check as above for a different fixed package name.
	 */
	public static boolean isBreakingTheNewsInstalled (Context context){
		try{
			context.getPackageManager().getPackageInfo("com.sollaro.android.rnews", PackageManager.GET_ACTIVITIES);
			return true;
		}catch(Exception ex){
			return false;
		}
	}


	/**
	 * Same installed check for another fixed package name: true if it is found, false on any
	 * exception.
	 */
	public static boolean isCurrencyConverterInstalled(Context c) {
		try {
			c.getPackageManager().getPackageInfo("com.sollaro.android.currencyconverter", PackageManager.GET_ACTIVITIES);
			return true;
		}catch(Exception ex){
			return false;
		}
	}	

	/**
	 * Returns the first installed of two fixed package names, trying the release name before the
	 * ".debug" one, or "" when neither is found.
	 */
	public static String isBahaChatInstalled(Context c) {
		try {
			c.getPackageManager().getPackageInfo("com.baha.android.chat", PackageManager.GET_ACTIVITIES);
			return "com.baha.android.chat";
		}catch(Exception ex){
			try {
				c.getPackageManager().getPackageInfo("com.baha.android.chat.debug", PackageManager.GET_ACTIVITIES);
				return "com.baha.android.chat.debug";
			}catch (Exception ex1){
				return "";
			}
		}
	}


	/**
	 * Multiplies by display density and rounds to nearest by adding 0.5 before truncating: 10 dp
	 * at density 2.625 is 26.25 + 0.5, giving 26.
	 */
	public static int dpToPx(Context c, float dp) {
        float scale = c.getResources().getDisplayMetrics().density;
        return (int) (dp * scale + 0.5f);
    }

	/**
	 * Divides by display density and rounds the same way: 27 px at density 2.625 is about 10.29 +
	 * 0.5, giving 10.
	 */
	public static int pxToDip(Context c, float px) {
		float scale = c.getResources().getDisplayMetrics().density;
		return (int) (px/scale + 0.5f);
	}

	/**
	 * Appends each symbol's name followed by a space, so the result has a trailing space, or is ""
	 * for an empty vector.
	 */
	public static String getSymbolsNames(@NonNull Vector<Symbol> symbols) {
		String returnVal = "";
		for (int i=0; i<symbols.size(); i++) {
			returnVal += symbols.elementAt(i).getName() + " ";
		}

		return returnVal;
	}

	/**
	 * Measures only on the first call, or while the cached value is not positive. Later calls
	 * return the cache and ignore context.
	 */
	public static int getDeviceScreenWidth(Context context){
		if(deviceScreenWidth <= 0){
			WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
			DisplayMetrics displayMetrics = new DisplayMetrics();
			wm.getDefaultDisplay().getMetrics(displayMetrics);
			deviceScreenWidth = displayMetrics.widthPixels;
		}
		return deviceScreenWidth;
	}

	/**
	 * Parses an ISO date-time, retrying with a form without seconds, and returns "" if both fail.
	 * The current time is converted to GMT before subtracting, so the input is treated as a GMT
	 * time. Under an hour it shows minutes, and under a day hours, each inserted into
	 * time_ago_format with a short unit word; 150 minutes gives "2" plus the short hour word.
	 * Older dates get a long date string instead.
	 */
	public static String getDateTimeAgoShortRelativeToGMT(String interestDate, Context context){
		String returnVal = "";

		Date interestDateInDateFormat;
		try{
			interestDateInDateFormat = Formaters.parseISODateTimeString(interestDate);
		}catch(Exception e){
			try{
				interestDateInDateFormat = Formaters.parseISOwoSecondsDateTimeString(interestDate);
			}catch(Exception ex){
				return returnVal;
			}

		}
		Date convertedDateToGMT = TimeZoneConverter.convertDateTimeToGMT(new Date());
		long timeDiff = convertedDateToGMT.getTime() - interestDateInDateFormat.getTime();
		if(timeDiff < hour){
			int diffToMinutes = (int)(timeDiff / minute);
			returnVal = String.format(context.getString(R.string.time_ago_format), diffToMinutes + " " +context.getString(R.string.minute_short));
		} else if(timeDiff < day){
			int diffToHours = (int)(timeDiff / hour);
			returnVal = String.format(context.getString(R.string.time_ago_format), diffToHours + " " + context.getString(R.string.hour_short));
		} else{
			return Formaters.formatToLongDateString(interestDateInDateFormat);
		}
		return returnVal;

	}

	/**
	 * Reads one string in the given language through a context built from a copy of the
	 * configuration. The app's own resources and default locale stay unchanged.
	 */
	@NonNull
	public static String getStringByLocale(Context c, String languageCode, int strId) {
		Configuration conf = new Configuration(c.getResources().getConfiguration());
		conf.setLocale(new Locale(languageCode));
		Context context = c.createConfigurationContext(conf);
		return context.getResources().getString(strId);
	}

	public static void debugWLHashTable(@NonNull Hashtable wlHashtable) {

		for (Enumeration e = wlHashtable.keys() ; e.hasMoreElements() ;) {
			int currentWLID = (int)e.nextElement();

		}

	}
}
