/*
 * Gathers shared values: date and number formats, Drive access scopes, sharing text, MIME type
 * strings that tell file kinds apart, context menu item ids with their labels, and request codes
 * for permission, Play services and authorization results.
 */
package com.lanrevan.gdrivelite;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class Constants {

    /**
     * Gives the month abbreviation, a two-digit day, a four-digit year and 24-hour time. Locale.US
     * keeps English month names on every device.
     */
    public static final SimpleDateFormat DATE_FORMAT = new SimpleDateFormat("MMM dd yyyy, HH:mm", Locale.US);
    /**
     * Keeps up to two fraction digits and drops trailing zeros, e.g. 1.456 becomes 1.46 and 2.0
     * becomes 2.
     */
    public static final DecimalFormat DECIMAL_FORMAT = new DecimalFormat("#.##");
    /**
     * Limits access to the app data folder and to files the app creates or opens, rather than the
     * whole Drive.
     */
    public static final List<String> DRIVE_SCOPES = Arrays.asList(
            "https://www.googleapis.com/auth/drive.appdata",
            "https://www.googleapis.com/auth/drive.file");
    public static final String APP_NAME = "GDrive Lite";
    /**
     * A store listing link that ends in the package name BuildConfig belongs to.
     */
    public static final String SHARE_BODY_TEXT = "https://play.google.com/store/apps/details?id=" + BuildConfig.class.getPackage().getName();
    public static final String SHARE_SUB_TEXT = "Check out this GDrive Lite application";
    /**
     * These three are prefixes with no subtype, e.g. image/png begins with IMAGE_MIME_TYPE.
     */
    public static final String IMAGE_MIME_TYPE = "image/";
    public static final String VIDEO_MIME_TYPE = "video/";
    public static final String AUDIO_MIME_TYPE = "audio/";
    public static final String GFORM_MIME_TYPE = "application/vnd.google-apps.form";
    public static final String GPRESENTATION_MIME_TYPE = "application/vnd.google-apps.presentation";
    public static final String GDOCUMENT_MIME_TYPE = "application/vnd.google-apps.document";
    public static final String GDRAWING_MIME_TYPE = "application/vnd.google-apps.drawing";
    public static final String GSPREADSHEET_MIME_TYPE = "application/vnd.google-apps.spreadsheet";
    public static final String GOOGLE_FOLDER_MIME_TYPE = "application/vnd.google-apps.folder";
    public static final String PDF_MIME_TYPE = "application/pdf";
    public static final String TEXT_PLAIN_MIME_TYPE = "text/plain";
    public static final String JPEG_IMAGE_MIME_TYPE = "image/jpeg";
    public static final String SPREADSHEET_XLSX_MIME_TYPE = "application/vnd.openxmlformats-officedocument.spreadsheetml.sheet";
    public static final String SPREADSHEET_XLS_MIME_TYPE = "application/vnd.ms-excel";
    /**
     * Menu ids 1 to 5 must stay distinct so that each selected item maps to one action.
     */
    public static final int CONTEXT_MENU_SEND_ITEM = 1;
    public static final int CONTEXT_MENU_RENAME_ITEM = 2;
    public static final int CONTEXT_MENU_DELETE_ITEM = 3;
    public static final int CONTEXT_MENU_OPEN_FOLDER_ITEM = 4;
    public static final int CONTEXT_MENU_DOWNLOAD_AND_OPEN_ITEM = 5;
    /**
     * These request codes are distinct, so each returned result can be matched to its request.
     */
    public static final int REQUEST_PERMISSIONS = 1001;
    public static final int REQUEST_GOOGLE_PLAY_SERVICES = 1002;
    public static final int REQUEST_AUTHORIZATION = 1003;
    public static final String SEND = "Send";
    public static final String RENAME = "Rename";
    public static final String DELETE = "Delete";
    public static final String OPEN = "Open";
    public static final String DOWNLOAD_AND_OPEN = "Download and Open";

}
