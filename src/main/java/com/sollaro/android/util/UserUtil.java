/*
 * Turns login and logout server responses, read as XML streams, into changes to the app's current
 * user. A login response is parsed into a DOM. If the first Result element has an errorNumber of
 * "0", a User is built from the first User element and installed through GlobalSettings; any other
 * value yields the Result text as the message. Logout records the last user name, reads any error
 * text and clears the current user, while removeUserDataFromPreferences wipes the stored
 * credential keys.
 */
package com.sollaro.android.util;

import android.content.Context;

import com.sollaro.android.dataparsing.XMLDataParsing;
import com.sollaro.android.model.User;

import java.io.InputStream;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.parsers.ParserConfigurationException;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class UserUtil {

	/**
	 * Third-party logins carry no password, so an empty one is passed and the user keeps whatever
	 * password the response holds.
	 */
	public static String loginThirdPartyUser(InputStream stream,  Context context, String aUserId, String aLoginTypeStr) {
		return loginUser(stream,  context, aUserId, "",aLoginTypeStr);
	}
	
	/**
	 * Returns "0" on success, the server's message on an error response, and "" if parsing throws.
	 */
	public static String loginUser(InputStream stream,  Context context, String aUserId, String userPassword,String aLoginTypeStr) {
		
		try {
			return parseLoginXMLresult(stream, context, aUserId, userPassword,aLoginTypeStr);

		} catch (Exception e) {
			TTHandledException.action(
					"UserUtil  loginUser", e);
		}
		return "";
	}

	public static  String  logoutUser(InputStream stream,Context context){
		return  logoutUser(stream, false, context);
	}
	
	public static  String  logoutUser(InputStream stream, boolean forceLimit, Context context){
		String returnMessageFromLogout="";
		try {
			GlobalSettings.lastKnownUserName="";
			// The last user name is kept only when no stored user type is saved; otherwise it
			// stays empty.
			if(TTPreferenceManager.getPreferences(context).getString("storedUserType", "").equals("")){
				User currentUser=GlobalSettings.getCurrentUser();
				GlobalSettings.lastKnownUserName=currentUser.userName;

			}
			if (stream !=null) {
				 returnMessageFromLogout =XMLDataParsing.parseXMLForErrorSAX(stream);
			}else {
				returnMessageFromLogout ="";	
	
			}

			// This is the last step inside the try, so if an earlier step throws, the current user
			// stays set and the message gathered so far is returned.
			GlobalSettings.setCurrentUser(null, "", forceLimit, context);
		} catch (Exception e) {
			TTHandledException.action("UserUtil  logoutUser", e);
		} 
		
		return returnMessageFromLogout;
		
	}

	/* XMLParser */

	private static String parseLoginXMLresult(InputStream stream,  Context context, String aUserId, String userPassword,String aLoginTypeStr)
			throws Exception {
		String parceXML = "";
		DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
		// Reject DTDs so external entities cannot be resolved; skipped where the parser lacks the feature
		try {
			factory.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
		} catch (ParserConfigurationException ignored) {
		}
		DocumentBuilder builder = factory.newDocumentBuilder();
		Document doc = builder.parse(stream);

		doc.getDocumentElement().normalize();
		NodeList errorNodeList = doc.getElementsByTagName("Result");
		// Needs a Result element with an errorNumber attribute; if either is absent the call
		// throws and loginUser returns "".
		String errorStatus = errorNodeList.item(0).getAttributes()
				.getNamedItem("errorNumber").getNodeValue();

		if (errorStatus.equalsIgnoreCase("0")) {
			parceXML = errorStatus;
			User us = createNewUserFromXML(doc,aUserId);
			if(us !=null) {
				// When the response omits the password, the one the caller supplied is kept on the
				// user.
				if(us.password == null || us.password.equals("")) us.password =userPassword;
				// Only "1", "2" and "3" set the third-party type; any other string leaves the
				// User's default.
				if(aLoginTypeStr.equals(String.valueOf(2))) us.thirdPartyLoginUserType=2;
				if(aLoginTypeStr.equals(String.valueOf(1))) us.thirdPartyLoginUserType=1;
				if(aLoginTypeStr.equals(String.valueOf(3))) us.thirdPartyLoginUserType=3;;
				GlobalSettings.setCurrentUser(us, aLoginTypeStr, context);
			}
		} else {
			// On an error response the message is the text of the Result element's first child.
			Node desc = errorNodeList.item(0).getFirstChild();
			parceXML = desc.getNodeValue();
		}
		return parceXML;
	}

	private static User createNewUserFromXML(Document doc, String aCurrentUserId) {

		// Each attribute missing from the first User element becomes "" through checkItemNull.
		User user = new User("","","");
		NodeList userInfoNodes = doc.getElementsByTagName("User");
		NamedNodeMap userInfo = userInfoNodes.item(0).getAttributes();
		user.userName = checkItemNull("userName", userInfo);
		user.email = checkItemNull("email", userInfo);
		user.phoneNumber = checkItemNull("phone", userInfo);
		user.password = checkItemNull("password", userInfo);
		user.proWebUserFlag = checkItemNull("isProWebUser", userInfo);
		user.emailVerified = checkItemNull("emailVerified", userInfo);


		user.id=checkItemNull("id", userInfo);
		// A non-empty caller-supplied ID becomes the token. Otherwise the Key attribute of the
		// first Security element is used, and that element must then exist.
		if(aCurrentUserId !=null && !aCurrentUserId.equals("")) user.token = aCurrentUserId;
		else {
			NodeList securityNodes = doc.getElementsByTagName("Security");
			NamedNodeMap securityInfo = securityNodes.item(0).getAttributes();
			user.token = checkItemNull("Key", securityInfo);
		}

		user.isSecurityKeyRefreshed = true;

		return user;
	}




	private static String checkItemNull(String str, NamedNodeMap mp) {
		// use if you want to check user info ckeckItemNull(user.userName, mp)
		// instead of mp.getNamedItem(user.userName).getNodeValue()
		return mp.getNamedItem(str) == null ? "" : mp.getNamedItem(str)
				.getNodeValue();
	}
	
	/**
	 * Builds the user from values already known locally instead of from a server response, using
	 * the same "1"/"2"/"3" type mapping as login.
	 */
	public static void buildUser(String aUserName, String aUserEmail, String aUserPass, String aUserPhoneNumber, String aUserProWebFlag, String aEmailVirifiedFlag, String aUserType, String aUserId, Context context)
	{
		User user = new User(aUserName, aUserEmail, aUserPass, aUserPhoneNumber, aUserProWebFlag, aEmailVirifiedFlag, aUserId);
		if (aUserType != null && !aUserType.isEmpty()) {
			if(aUserType.equals(String.valueOf(2))) user.thirdPartyLoginUserType=2;
			if(aUserType.equals(String.valueOf(1))) user.thirdPartyLoginUserType=1;
			if(aUserType.equals(String.valueOf(3))) user.thirdPartyLoginUserType=3;;
		}
		GlobalSettings.setCurrentUser(user, aUserType, context);
	}

	public static void removeCurrentUser(Context context){
	}

	public static void removeUserDataFromPreferences(Context context){
		TTPreferenceManager.getPreferences(context).remove("storedUsername");
		TTPreferenceManager.getPreferences(context).remove("storedPassword");
		TTPreferenceManager.getPreferences(context).remove("storedEMail");
		TTPreferenceManager.getPreferences(context).remove("storedPhoneNumber");
		TTPreferenceManager.getPreferences(context).remove("storedIsProwebUser");
		TTPreferenceManager.getPreferences(context).remove("storedUserType");
		TTPreferenceManager.getPreferences(context).remove("user_token");
		TTPreferenceManager.getPreferences(context).remove("storedUserId");
		// Removes are only buffered in the shared editor, so this blocking commit is what deletes
		// them from disk, along with any other pending edits.
		TTPreferenceManager.getPreferences(context).commit(true);	

	}
}
