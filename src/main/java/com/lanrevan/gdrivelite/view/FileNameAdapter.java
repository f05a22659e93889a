/*
 * Builds one list row per Drive entry. names supplies the row text and count, and fileMap supplies
 * the Drive File metadata for the same position. Each row shows the name, the last modifier, the
 * modified date and, for non-folders, a formatted size. Its icon is picked from the MIME type, and
 * images that have a thumbnail get it loaded by Picasso. A cache marker appears when a file of
 * that name exists in the app cache directory. The setters swap either collection, so callers must
 * keep both aligned by position.
 */
package com.lanrevan.gdrivelite.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.lanrevan.gdrivelite.Constants;
import com.lanrevan.gdrivelite.R;
import com.google.api.services.drive.model.File;
import com.squareup.picasso.Picasso;

import java.util.Date;
import java.util.List;
import java.util.Map;

public class FileNameAdapter extends ArrayAdapter<String> {

    private final Activity context;
    /**
     * getCount reads this list rather than the one given to super, so setNames changes the row
     * count.
     */
    private List<String> names;
    /**
     * Keyed by list position; a missing key produces a placeholder row instead of file details.
     */
    private Map<Integer, File> fileMap;

    public FileNameAdapter(Activity context, List<String> names, Map<Integer, File> fileMap) {
        super(context, R.layout.file_name_row_layout, names);
        this.context = context;
        this.names = names;
        this.fileMap = fileMap;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        String name = names.get(position);
        File file = fileMap.get(position);
        // A position with no File returns the passed-in view unchanged, or an empty row when there
        // is none.
        if(file == null) {
            return view != null ? view : context.getLayoutInflater().inflate(R.layout.file_name_row_layout, parent, false);
        }
        // The cache check matches by display name only, so two Drive files with the same name both
        // show as cached.
        boolean isFileInCache = new java.io.File(context.getCacheDir(), name).exists();

        LayoutInflater inflater = context.getLayoutInflater();
        // A fresh row is inflated on every call instead of reusing the passed-in view.
        View rowView = inflater.inflate(R.layout.file_name_row_layout, null);
        FileNameViewHolder viewHolder = new FileNameViewHolder();
        viewHolder.setFileName(rowView.findViewById(R.id.file_name_label));
        viewHolder.setModifiedBy(rowView.findViewById(R.id.file_modified_label));
        viewHolder.setFileImage(rowView.findViewById(R.id.file_icon));
        // cacheImage is set only under this condition, and the same test guards its use below, so
        // it is never read while unset.
        if(isFileInCache && !file.getMimeType().equals("application/vnd.google-apps.folder")) {
            viewHolder.setCacheImage(rowView.findViewById(R.id.cache_icon));
        }

        rowView.setTag(viewHolder);
        // getModifiedTime returns a DateTime whose getValue is milliseconds since the epoch.
        Date modifiedDate = new Date(file.getModifiedTime().getValue());

        //set file name
        viewHolder.getFileName().setText(name);

        //build text showing the user modified the file and when it was last modified
        String userModifiedText = file.getLastModifyingUser() != null ? file.getLastModifyingUser().getDisplayName() : "Unknown";
        String text = "Modified by: " + userModifiedText + "\n" +
                "Date: " + Constants.DATE_FORMAT.format(modifiedDate);
        if(!file.getMimeType().equals("application/vnd.google-apps.folder")) {
            text += "\nSize: " + getFileSize(file);
        }
        viewHolder.getModifiedBy().setText(text);
        viewHolder.getModifiedBy().setEnabled(false);

        //set appropriate icon for the file type
        if (file.getMimeType().startsWith("image/")) {
            if (file.getHasThumbnail()) {
                Picasso.get().load(file.getThumbnailLink()).into(viewHolder.getFileImage());
            }
            else {
                viewHolder.getFileImage().setImageResource(R.mipmap.picture_file_icon);
            }
        } else if (file.getMimeType().equals("application/vnd.openxmlformats-officedocument.spreadsheetml.sheet")
                || file.getMimeType().equals("application/vnd.ms-excel")) {
            viewHolder.getFileImage().setImageResource(R.mipmap.excel_file_icon);
        } else if (file.getMimeType().equals("application/pdf")) {
            viewHolder.getFileImage().setImageResource(R.mipmap.pdf_file_icon);
        } else if(file.getMimeType().equals("text/plain")) {
            viewHolder.getFileImage().setImageResource(R.mipmap.text_file_icon);
        } else if(file.getMimeType().startsWith("audio/")) {
            viewHolder.getFileImage().setImageResource(R.mipmap.mp3_file_icon);
        } else if(file.getMimeType().startsWith("video/")) {
            viewHolder.getFileImage().setImageResource(R.mipmap.video_file_icon);
        } else if(file.getMimeType().equals("application/vnd.google-apps.folder")) {
            viewHolder.getFileImage().setImageResource(R.mipmap.folder_icon);
        }
        else {
            viewHolder.getFileImage().setImageResource(R.mipmap.default_file_icon);
        }

        if(isFileInCache && !file.getMimeType().equals("application/vnd.google-apps.folder")) {
            viewHolder.getCacheImage().setImageResource(R.mipmap.usb);
        }

        return rowView;
    }

    /**
     * Below 1024 bytes the raw count is shown. Otherwise whole kilobytes come from integer
     * division, and at 1024 KB or more that figure is divided by 1024.0 for MB. For example, 1500
     * bytes gives "1 KB" and 5000000 bytes gives 4882 KB, about 4.77 MB before DECIMAL_FORMAT. A
     * null size or any exception leaves "Unknown".
     */
    private String getFileSize(File file) {
        String fileSizeFormatted = "Unknown";
        try {
            if(file.getSize() != null) {
                long size = file.getSize() / 1024;
                if(file.getSize() < 1024) {
                    fileSizeFormatted = file.getSize() + " bytes";
                }
                else if(size >= 1024) {
                    Double newSize = size / 1024.0;
                    fileSizeFormatted = Constants.DECIMAL_FORMAT.format(newSize) + " MB";
                }
                else {
                    fileSizeFormatted = size + " KB";
                }
            }
        }
        catch (Exception e) {
            // size stays "Unknown"
        }

        return fileSizeFormatted;
    }

    public List<String> getNames() {
        return names;
    }

    public void setNames(List<String> names) {
        this.names = names;
    }

    public Map<Integer, File> getFileMap() {
        return fileMap;
    }

    public void setFileMap(Map<Integer, File> fileMap) {
        this.fileMap = fileMap;
    }

    @Override
    public int getCount() {
        return this.names.size();
    }
}
