package com.talriro.ua;

/**
 * <p>Title: Encryption.</p>
 * <p>Description: Encryption of an input string.</p>
 */
public class Encryption
    implements IEncryption {

  /**
   * encrypts the specified nput string using the specified algorithm
   *
   * @param   in        the string to encrypt
   * @param   algorithm the algorithm to use
   * @return            the encypted string
   */
  public static String encrypt(String in, String algorithm) {
    String s = null;

    if (algorithm.equals("talriRo")) {
      if ( (in == null) || (in.length() == 0)) {
        return in;
      }

      byte[] bytes = new byte[in.length()];

      char firstChar = in.charAt(0);

      int i;

      for (i = 0; i < (in.length() - 1); i++) {
        bytes[i] = encrypt(in.charAt(i), in.charAt(i + 1));
      }
      bytes[i] = encrypt(in.charAt(i), firstChar);

      s = new String(bytes);
    }
    else if(algorithm.equals("ibm_siview")) {
        String newPW = null;
        char[] tempChar = new char[in.length()];
        char[] pwdChars = in.toCharArray();
        int len = in.length();
        int count = 0;
        for(count = len - 1; count >= 0; count--) {
            tempChar[len - count - 1] = ++pwdChars[count];
        }
        newPW = new String(tempChar);
        s = newPW;
    }
    else {
      throw new Error ("Encryption \"" + algorithm + "\" is not supported.");
    }
    return s;
  }

  private static byte encrypt(char c0, char c1) {
    return (byte) (( ( (c0) * (c1) + 33) % 95) + 32);
  }

  /**
   * <p>Creates an encrypted password.</p>
   */
  public static void main( String[] args ) {
    if( args.length == 1 ) {
      System.out.println( "\"" + encrypt( args[0], "talriRo" ) + "\"" );
    }
  }
}
