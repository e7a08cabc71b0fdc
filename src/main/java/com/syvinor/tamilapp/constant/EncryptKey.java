/*
 * Names the AES cipher settings: the algorithm, counter mode without padding, and the key text.
 */
package com.syvinor.tamilapp.constant;

import androidx.annotation.Keep;

@Keep
public class EncryptKey {

    public static final String AES_ALGORITHM = "AES";
    public static final String AES_TRANSFORMATION = "AES/CTR/NoPadding";
    public static final String AES_PASSWORD = "YOUR_AES_KEY_16B";



}
