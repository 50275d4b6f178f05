package com.talriro.ua;

/**
 * Properties used by encryption 
 */
public interface IEncryption {
	public final static String TALRIRO_ENCRYPTION_ALGORITHM = "talriRo"; //$NON-NLS-1$
	public final static String IBM_ENCRYPTION_ALGORITHM = "ibm_siview"; //$NON-NLS-1$
	/**
	 * The default is the talriRo algorithm, not the IBM one.
	 */
	public final static String defaultEncryptionAlgorithm = TALRIRO_ENCRYPTION_ALGORITHM;
}
