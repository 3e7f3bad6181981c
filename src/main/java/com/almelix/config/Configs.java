/*
 * Holds constants for picture handling in the nested SystemPicture class: a directory, a file
 * name, and three distinct integer codes 1, 2 and 3.
 */
package com.almelix.config;

@SuppressWarnings("unused")
public class Configs {
    public class SystemPicture{
        public static final String SAVE_DIRECTORY="/zym";
        public static final String SAVE_PIC_NAME="head.jpeg";
        public static final int PHOTO_REQUEST_TAKEPHOTO = 1;
        public static final int PHOTO_REQUEST_GALLERY = 2;
        public static final int PHOTO_REQUEST_CUT = 3;
    }
}
