package com.google.gdata.util.common.xml.parsing;

import javax.xml.parsers.ParserConfigurationException;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.SAXException;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Factory that returns SAXParsers using the configuration for the
 * Android XmlPullParser backend.
 */
public class SecureAndroidSAXFactory extends SecureGenericXMLFactory.SecureSAXParserFactory {

  public SecureAndroidSAXFactory()
      throws ParserConfigurationException, SAXException, XmlPullParserException {
    // The platform SAX parser factory is handed to the secure SAX base class.
    super(
        SAXParserFactory.newInstance());
  }

  /**
   * Constructs a SAX factory configured securely.
   */
  public static SecureAndroidSAXFactory newSecureInstance() {
    // Checked construction failures become unchecked, so newInstance() can match the
    // SAXParserFactory signature.
    try {
      return new SecureAndroidSAXFactory();
    } catch (ParserConfigurationException pce) {
      throw new RuntimeException(pce);
    } catch (SAXException se) {
      throw new RuntimeException(se);
    } catch (XmlPullParserException xppe) {
      throw new RuntimeException(xppe);
    }
  }

  /**
   * Constructs a SAX factory; same as {@link #newSecureInstance()}.
   */
  public static SAXParserFactory newInstance() {
    return newSecureInstance();
  }
}
