/*
 * Sorts small lists of Drive File objects with each of the three Utils comparators and compares
 * the resulting name orders. Each test builds entries with file(), sorts a copy with sorted(), and
 * asserts three rules: folders come before every other entry, then the comparator's own key
 * decides, and equal keys fall back to names compared without regard to case.
 */
package com.lanrevan.gdrivelite;

import static org.junit.Assert.assertEquals;

import com.google.api.client.util.DateTime;
import com.google.api.services.drive.model.File;
import com.lanrevan.gdrivelite.common.Utils;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.stream.Collectors;

/** The orders that Sort by gives: folders first, then each sort's rule, ties by name. */
public class ComparatorsTest {
    /**
     * The Drive folder MIME type; entries with it are the ones each expected order puts first.
     */
    private static final String FOLDER = "application/vnd.google-apps.folder";

    /**
     * Sets only the name, MIME type, extension and modified time that these tests vary; modified
     * is epoch milliseconds for DateTime.
     */
    private static File file(String name, String mimeType, String extension, long modified) {
        return new File().setName(name).setMimeType(mimeType).setFileExtension(extension)
                .setModifiedTime(new DateTime(modified));
    }

    private static List<String> sorted(Comparator<File> comparator, File... files) {
        // Copied into an ArrayList because List.of returns an immutable list, whose sort would
        // throw UnsupportedOperationException.
        List<File> list = new ArrayList<>(List.of(files));
        list.sort(comparator);
        return list.stream().map(File::getName).collect(Collectors.toList());
    }

    @Test
    public void lastModifiedPutsFoldersFirstNewestFirstAndTiesByName() {
        // Folders go newest first: new folder (80) before the two at 50; files go newest.txt (300)
        // then the two at 100. a.txt before B.txt shows the name tie ignores case, since a plain
        // String compare puts 'B' (66) before 'a' (97).
        assertEquals(List.of("new folder", "B folder", "c folder", "newest.txt", "a.txt", "B.txt"),
                sorted(Utils.fileLastModifiedComparator,
                        file("B.txt", "text/plain", "txt", 100),
                        file("c folder", FOLDER, null, 50),
                        file("a.txt", "text/plain", "txt", 100),
                        file("newest.txt", "text/plain", "txt", 300),
                        file("new folder", FOLDER, null, 80),
                        file("B folder", FOLDER, null, 50)));
    }

    @Test
    public void titleIgnoresCaseAfterTheFolders() {
        // cherry has a Google Docs type, not the folder type, so it sorts among the files;
        // apple.txt before Banana.pdf again needs a case-blind compare.
        assertEquals(List.of("a", "Z", "apple.txt", "Banana.pdf", "cherry"),
                sorted(Utils.fileNameComparator,
                        file("cherry", "application/vnd.google-apps.document", null, 1),
                        file("Banana.pdf", "application/pdf", "pdf", 2),
                        file("Z", FOLDER, null, 3),
                        file("apple.txt", "text/plain", "txt", 4),
                        file("a", FOLDER, null, 5)));
    }

    @Test
    public void extensionPutsFilesWithoutOneFirstAndTiesByName() {
        // Files with a null extension come right after the folder, with a doc before B doc by
        // case-blind name; the pdf pair then precedes b.txt.
        assertEquals(List.of("docs", "a doc", "B doc", "x.PDF", "y.pdf", "b.txt"),
                sorted(Utils.fileExtensionComparator,
                        file("b.txt", "text/plain", "txt", 1),
                        file("y.pdf", "application/pdf", "pdf", 2),
                        file("a doc", "application/vnd.google-apps.document", null, 6),
                        file("x.PDF", "application/pdf", "PDF", 4),
                        file("docs", FOLDER, null, 5),
                        file("B doc", "application/vnd.google-apps.document", null, 3)));
    }
}
