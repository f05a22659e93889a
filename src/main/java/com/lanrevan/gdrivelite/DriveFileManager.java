package com.lanrevan.gdrivelite;

import com.google.api.client.googleapis.extensions.android.gms.auth.UserRecoverableAuthIOException;
import com.google.api.client.http.GenericUrl;
import com.google.api.services.drive.Drive;
import com.google.api.services.drive.model.File;
import com.google.api.services.drive.model.FileList;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Static helpers over the Drive v3 API. Failures mostly end in null or a partial result rather
 * than an exception.
 */
public class DriveFileManager {

    /**
     * Retrieve a list of File objects representing the contents of the specified
     * parent file id.
     *
     * @param drive    A configured Drive service.
     * @param parentId ID of the file to use as the parent.
     * @return List of File objects matching the query, empty if none could be retrieved.
     */
    public static List<File> retrieveAllFiles(Drive drive, String parentId) throws IOException {

        // Stays empty when drive or its files() is null.
        List<File> result = new ArrayList<>();

        if (drive != null && drive.files() != null) {

            Drive.Files.List files = drive.files().list();

            do {
                try {
                    // parentId goes between single quotes without escaping, so it must not contain
                    // a quote. Only the listed fields are filled in the returned files.
                    FileList fileList = files.setQ("'" + parentId + "' in parents and trashed = false")
                            .setFields("nextPageToken, files(id, mimeType, name, size, fileExtension, modifiedTime, lastModifyingUser, webContentLink, hasThumbnail, thumbnailLink)")
                            .execute();
                    result.addAll(fileList.getFiles());
                    // The last page has no token, and that ends the loop.
                    files.setPageToken(fileList.getNextPageToken());


                } catch (UserRecoverableAuthIOException e) {
                    // Rethrown so the caller can ask the user for consent. Files gathered so far
                    // are dropped.
                    files.setPageToken(null);
                    throw e;
                } catch (Exception e) {
                    // Any other error ends paging, and the files gathered so far are returned.
                    System.out.println("An error occurred: " + e);
                    // Stop paging on any other error
                    files.setPageToken(null);

                }
            } while (files.getPageToken() != null &&
                    files.getPageToken().length() > 0);
        }

        return result;
    }

    /**
     * Download a given file as InputStream. Google formats are exported as PDF
     * to the given disk file instead, and null is returned.
     *
     * @param drive        A configured Drive service.
     * @param selectedFile the Drive file to download
     * @param diskFile     target of the PDF export for Google formats
     * @return the content stream, or null for exported or failed downloads
     */
    public static InputStream downloadFile(Drive drive, File selectedFile, java.io.File diskFile) {

        String url = drive.getBaseUrl() + "files/" + selectedFile.getId();
        try {
            FileOutputStream selectedFileOutputStream;

            // Google-native formats have no stored bytes to fetch with alt=media. They take the
            // export branch.
            if (!Constants.GDOCUMENT_MIME_TYPE.equals(selectedFile.getMimeType())
                    && !Constants.GDRAWING_MIME_TYPE.equals(selectedFile.getMimeType()) &&
                    !Constants.GFORM_MIME_TYPE.equals(selectedFile.getMimeType()) &&
                    !Constants.GPRESENTATION_MIME_TYPE.equals(selectedFile.getMimeType()) &&
                    !Constants.GSPREADSHEET_MIME_TYPE.equals(selectedFile.getMimeType())
            ) {
                // alt=media returns the file content instead of its metadata JSON.
                url = url + "?alt=media";
                GenericUrl genericUrl = new GenericUrl(url);
                // The caller owns this stream and must close it.
                return drive.getRequestFactory().buildGetRequest(genericUrl).execute().getContent();

            } else {
                // Other Google formats have to be exported, here as PDF
                selectedFileOutputStream = new FileOutputStream(diskFile);
                // The PDF is written into diskFile. The caller reads that file, because no stream
                // is returned. The file is closed whether or not the export succeeds.
                try (selectedFileOutputStream) {
                    drive.files().export(selectedFile.getId(), Constants.PDF_MIME_TYPE)
                            .executeMediaAndDownloadTo(selectedFileOutputStream);
                }
                return null;
            }

        } catch (Exception e) {
            e.printStackTrace();
            // Failure also returns null. A failed export leaves no file behind, so only a finished
            // export returns null with diskFile in place.
            diskFile.delete();
            return null;
        }
    }

    /**
     * Rename a file and fetch its updated metadata.
     *
     * @param drive   A configured Drive service.
     * @param fileId  ID of the file to rename
     * @param newName the new name
     * @return the renamed file, or null on error
     */
    public static File renameFile(Drive drive, String fileId, String newName) {

        try {

            File file = new File();
            file.setName(newName);
            // Only the name is sent. The "name" mask keeps the update response small.
            Drive.Files.Update update = drive.files().update(fileId, file);
            update.setFields("name");
            update.execute();

            // A second request fetches the same field set the listing uses, so the renamed entry
            // can replace a listed one.
            return drive.files().get(fileId)
                    .setFields("id, mimeType, name, size, fileExtension, modifiedTime, lastModifyingUser, webContentLink, hasThumbnail, thumbnailLink")
                    .execute();

        } catch (Exception e) {
            System.out.println("An error occurred: " + e);
            return null;
        }
    }

    /**
     * Create Folder
     *
     * @param drive      A configured Drive service.
     * @param folderName name of the new folder
     * @param parentId   IDs of the parent folders
     * @return the created folder, or null on error
     */
    public static File createFolder(Drive drive, String folderName, List<String> parentId) {

        try {

            File fileMetadata = new File();

            fileMetadata.setName(folderName);
            // If no parents are set, Drive puts the folder in the user's root.
            fileMetadata.setParents(parentId);
            fileMetadata.setMimeType(Constants.GOOGLE_FOLDER_MIME_TYPE);

            // webContentLink and the thumbnail fields are not requested, so they are null on the
            // returned folder.
            return drive.files().create(fileMetadata).setFields("id, mimeType, name, size, fileExtension, " +
                    "modifiedTime, lastModifyingUser").execute();

        } catch (IOException e) {
            System.out.println("An error occurred: " + e);
            return null;
        }


    }
}
