/*
 * Holds the views of one file row, attached as the row's tag by FileNameAdapter, which fills them.
 * cacheImage stays null unless the adapter sets it for a cached non-folder file.
 */
package com.lanrevan.gdrivelite.view;

import android.widget.ImageView;
import android.widget.TextView;

public class FileNameViewHolder {
    private TextView fileName;
    private TextView modifiedBy;
    private ImageView fileImage;
    private ImageView cacheImage;

    public TextView getFileName() {
        return fileName;
    }

    public void setFileName(TextView fileName) {
        this.fileName = fileName;
    }

    public TextView getModifiedBy() {
        return modifiedBy;
    }

    public void setModifiedBy(TextView modifiedBy) {
        this.modifiedBy = modifiedBy;
    }

    public ImageView getFileImage() {
        return fileImage;
    }

    public void setFileImage(ImageView fileImage) {
        this.fileImage = fileImage;
    }

    public ImageView getCacheImage() {
        return cacheImage;
    }

    public void setCacheImage(ImageView isCachedImage) {
        this.cacheImage = isCachedImage;
    }
}
