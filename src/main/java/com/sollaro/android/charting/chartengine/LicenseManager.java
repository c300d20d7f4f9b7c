package com.sollaro.android.charting.chartengine;

import android.content.Context;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.security.interfaces.RSAPrivateKey;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * This is a singleton class holding all information about the charting license.
 * In order to start the library, we need to init the singleton.
 */
public class LicenseManager {

    private static LicenseManager licenceManager = null;
    private boolean licenseIsValid = false;//default value

    private LicenseManager() {
    }

    /**
     * This is the only way to construct the class and set the license.
     *
     * @param context      - This is the activity context
     * @param licenseInput - The license encrypted string
     */
    public static void setLicence(Context context, String licenseInput) {
        if (licenceManager == null) {
            licenceManager = new LicenseManager();
            licenceManager.checkLicence(context, licenseInput);
        }
    }

    /**
     * This is the only method to get access to the initialized singleton
     *
     * @return - True if the license is valid , false otherwise
     */
    public static boolean isLicenseValid() {
        return licenceManager != null ? licenceManager.licenseIsValid : false;
    }

     /**
      * This is where we get the decrypted license
      *
      * @param context - The activity context
      * @param input - The encrypted license string
      */
    private void checkLicence(Context context, String input) {
        String decryptedLicence;
        try {
          decryptedLicence = getDecryptedLicense(input);
          licenseIsValid = validateLicense(context, decryptedLicence);
        } catch (Exception ex) {
            Log.e("ttd", "LicenceManager,checkLicence" + ex.toString());
        }
    }

    /**
     * This method validates the license parameters(product,data, then package name)
     *
     * @param context - The activity context
     * @param licenseXml - The decrypted xml license
     * @return - True if the license is valid, false otherwise
     */
    private boolean validateLicense(Context context, String licenseXml) {
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            DocumentBuilder db = dbf.newDocumentBuilder();
            Document doc = db.parse(new ByteArrayInputStream(licenseXml.getBytes()));
            doc.getDocumentElement().normalize();

            //Get the value of product attribute (name,validTo)
            NodeList productList = doc.getElementsByTagName("product");
            Node firstNodeElement = productList.item(0);
            Element firstElementElement = (Element) firstNodeElement;
            String productName = firstElementElement.getAttribute("name");
            String validTo = firstElementElement.getAttribute("validTo");

            //Get the value of package attribute (name)
            NodeList packageList = doc.getElementsByTagName("package");
            Node secondNodeElement = packageList.item(0);
            Element secondElementElement = (Element) secondNodeElement;
            String packageName = secondElementElement.getAttribute("name");

            //now return false for wrong data, expired date or wrong package name in the license file
            if (!productName.equals("sollaro_android_charting")) return false;
            SimpleDateFormat smp = new SimpleDateFormat("yyyyMMdd");
            Date date = smp.parse(validTo);
            if (date.before(new Date())) return false;//invalid date, the licence has expired
            if (!context.getPackageName().startsWith(packageName)) return false;
        } catch (Exception ex) {
            return false;
        }
        return true;
    }

    /**
     * Here we get the decrypted xml license
     *
     * @param license - Encrypted string of the actual license
     * @return - The decrypted string license
     */
    private String getDecryptedLicense(String license) throws Exception {

        String pkStr = "PRIVATE_KEY_PLACEHOLDER";

        //decode the private key
        RSAPrivateKey privateKey = (RSAPrivateKey) byteArrayToObject(stringToBytes(pkStr));

        //decrypt the license with private key
        Cipher rsa = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        return (String) byteArrayToObject(decrypt(rsa, privateKey, stringToBytes(license)));
    }

    //methods for decryption
    private byte[] decrypt(Cipher cipher, RSAPrivateKey key, byte[] encrypted) throws Exception {
        cipher.init(Cipher.DECRYPT_MODE, key);
        return blockCipher(encrypted, Cipher.DECRYPT_MODE, cipher);
    }

    public byte[] stringToBytes(String v) throws Exception {
        return Base64.decode(v, Base64.DEFAULT);
    }

    public String bytesToString(byte[] b) {
        return Base64.encodeToString(b, Base64.DEFAULT);
    }

    public byte[] objectToByteArray(Object o) throws Exception {
        byte[] bytes = null;
        ByteArrayOutputStream bo = null;
        ObjectOutputStream oo = null;

        bo = new ByteArrayOutputStream();
        oo = new ObjectOutputStream(bo);
        oo.writeObject(o);
        oo.flush();
        oo.close();
        bytes = bo.toByteArray();
        bo.close();

        return bytes;
    }

    public Object byteArrayToObject(byte[] bytes) throws Exception {
        ByteArrayInputStream bi = null;
        ObjectInputStream oi = null;

        bi = new ByteArrayInputStream(bytes);
        oi = new ObjectInputStream(bi);

        return oi.readObject();
    }

    public byte[] blockCipher(byte[] bytes, int mode, Cipher c) throws IllegalBlockSizeException, BadPaddingException {
        byte[] scrambled = new byte[0];
        int cipherBlockSize = 128;
        int chunkBlockSize = (mode == Cipher.ENCRYPT_MODE) ? 100 : cipherBlockSize;
        byte[] buffer = new byte[chunkBlockSize];

        for (int i = 0; i < bytes.length; i++) {
            if ((i > 0) && (i % chunkBlockSize == 0)) {
                scrambled = append(scrambled, c.doFinal(buffer));
                int newlength = chunkBlockSize;
                if (i + chunkBlockSize > bytes.length)
                    newlength = bytes.length - i;
                buffer = new byte[newlength];
            }
            buffer[i % chunkBlockSize] = bytes[i];
        }

        scrambled = append(scrambled, c.doFinal(buffer));

        return scrambled;
    }

    private byte[] append(byte[] prefix, byte[] suffix) {
        byte[] toReturn = new byte[prefix.length + suffix.length];
        for (int i = 0; i < prefix.length; i++)
            toReturn[i] = prefix[i];

        for (int i = 0; i < suffix.length; i++)
            toReturn[i + prefix.length] = suffix[i];

        return toReturn;
    }
}
