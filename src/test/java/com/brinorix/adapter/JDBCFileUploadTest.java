/*
 * Checks the FileUpload adapter. uploadDocument makes a DocumentItem, a first published
 * DocumentRevision and Base64 DocumentData chunks of up to 4000 characters. uploadDocumentRevision
 * adds revisions, moves the publish flag and can delete the other revisions. A refusal throws
 * ActionErrorsException carrying a message key. Files are FormFile proxies whose bytes count up,
 * so revisions() can decode the stored chunks and check every byte. Items and revisions draw ids
 * from one sequence starting at 1000, so a first document is item 1000 with revision 1001.
 */
package com.brinorix.adapter;

import static org.junit.Assert.*;

import com.brinorix.TestDatabase;
import com.brinorix.content.data.DocumentDataBean;
import com.brinorix.content.data.DocumentItemBean;
import com.brinorix.content.data.DocumentRevisionBean;
import com.brinorix.interfaces.FileUpload;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.BOFinder;
import com.brinorix.util.DBAction;

import java.io.ByteArrayInputStream;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.Base64;

import org.apache.struts.upload.FormFile;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class JDBCFileUploadTest {
    private DBAction db;
    private FileUpload upload;

    @Before
    public void setUp() throws Exception {
        TestDatabase.resetPostgreSQL();
        db = new DBAction();
        upload = (FileUpload) BOFinder.getInstance().find(FileUpload.class);
    }

    @After
    public void tearDown() throws Exception {
        db.disconnect();
    }

    /** A file whose bytes count up. */
    static FormFile file(String name, String type, int size) {
        byte[] data = new byte[size];
        for (int i = 0; i < size; i++) {
            // The cast wraps, so byte 256 is 0 again, matching the check at 656.
            data[i] = (byte) i;
        }
        // The cast keeps the ternary from unboxing size. Every other method, getInputStream among
        // them, gets a fresh stream over the same bytes.
        return JDBCEventCreationTest.fake(FormFile.class, m -> m.equals("getFileName") ? name
                : m.equals("getContentType") ? type : m.equals("getFileSize") ? (Object) size : new ByteArrayInputStream(data));
    }

    private static DocumentItemBean item(Integer org, String type, String status) {
        DocumentItemBean dib = new DocumentItemBean();
        dib.setIpOrg(org);
        dib.setDocumentTypeCode(type);
        dib.setStatusCode(status);
        return dib;
    }

    private static DocumentRevisionBean revision(Integer documentId, Integer modifier, Boolean publish) {
        DocumentRevisionBean drb = new DocumentRevisionBean();
        drb.setDocumentId(documentId);
        drb.setIpLastModifier(modifier);
        drb.setPublishFlag(publish);
        return drb;
    }

    /** @return the document's revisions (P: published) and chunks' lengths; checks they decode to the file */
    private String revisions(Integer documentId) throws Exception {
        String s = "";
        for (DocumentRevisionBean r : db.select(DocumentRevisionBean.class,
                "SELECT * FROM DocumentRevision WHERE DocumentId = ? ORDER BY RevisionId", documentId)) {
            String joined = "";
            s += r.getRevisionId() + (r.getPublishFlag() ? "P" : "");
            for (DocumentDataBean d : db.select(DocumentDataBean.class,
                    "SELECT * FROM DocumentData WHERE RevisionId = ? ORDER BY DataSeqNbr", r.getRevisionId())) {
                joined += d.getDataChunk();
                s += " " + d.getDataSeqNbr() + ":" + d.getDataChunk().length();
            }
            byte[] bytes = Base64.getDecoder().decode(joined);
            for (int i = 0; i < bytes.length; i++) {
                assertEquals((byte) i, bytes[i]);
            }
            assertEquals((int) r.getFileSizeInBytes(), bytes.length);
            s += ";";
        }
        return s;
    }

    private void doc(String name, String type, int size) throws Exception {
        upload.uploadDocument(db, item(1, "R", "O"), revision(null, 9, null), file(name, type, size));
    }

    private void rev(Integer documentId, Integer modifier, Boolean publish, int size, boolean delete) throws Exception {
        upload.uploadDocumentRevision(db, revision(documentId, modifier, publish), file("b.txt", null, size), delete);
    }

    interface Call {
        void run() throws Exception;
    }

    private static void refused(String key, Call call) throws Exception {
        try {
            call.run();
            fail(key);
        } catch (ActionErrorsException e) {
            assertEquals(key, e.getMessage());
        }
    }

    @Test
    public void uploadDocumentStoresChunksAndRevision() throws Exception {
        doc("dir/s.2024.pdf", null, 10001);
        DocumentItemBean i = db.selectFirst(DocumentItemBean.class, "SELECT * FROM DocumentItem");
        long gmt = i.getCreationGMTDateTime();
        // Expects item 1000 with creator and reviewer 9, a review date of today in UTC, then the
        // GMT stamp, then the review time as seconds since midnight. For example, HHmmss 143005
        // gives 14*3600+30*60+5 = 52205.
        assertEquals("1000 DOCO INTERNAL GLOBAL 9 9 " + LocalDate.now(ZoneOffset.UTC) + gmt
                + (gmt / 10000 % 100 * 3600 + gmt / 100 % 100 * 60 + gmt % 100), i.getDocumentId() + " "
                + i.getMediaTypeCode() + " " + i.getLocationCode() + " " + i.getSubjectAccessCode() + " "
                + i.getIpCreator() + " " + i.getIpLastReviewer() + " " + i.getReviewDate() + i.getReviewGMTDateTime()
                + i.getReviewTime());
        // Ties the creation date to the GMT stamp's day and the creation time to the review time.
        assertEquals(gmt / 1000000 + "" + i.getCreationTime(), i.getCreationDate().toString().replace("-", "")
                + i.getReviewTime());
        DocumentRevisionBean r = db.selectFirst(DocumentRevisionBean.class, "SELECT * FROM DocumentRevision");
        // The directory is dropped from the file name, the extension follows the last dot, and a
        // null type is stored as application/octet-stream. 10001 bytes become 4*3334 = 13336
        // Base64 characters, which split into three chunks of 4000 and one of 1336.
        assertEquals("s.2024.pdf pdf application/octet-stream BASE64 4 13336 CREATE O", r.getFileName() + " "
                + r.getFileExtention() + " " + r.getMimeTypeCode() + " " + r.getStorageCodexCode() + " "
                + r.getStorageCodexChunks() + " " + r.getStorageCodexFileSize() + " " + r.getModifyTypeCode() + " "
                + r.getRevisionStatusCode());
        assertEquals("1001P 1:4000 2:4000 3:4000 4:1336;", revisions(1000));
        // 3000 bytes: one full chunk
        doc("a.txt", "text/plain", 3000);
        assertEquals("1003P 1:4000;", revisions(1002));
        assertEquals("text/plain", db.selectFirst(DocumentRevisionBean.class,
                "SELECT * FROM DocumentRevision WHERE RevisionId = 1003").getMimeTypeCode());
    }

    @Test
    public void uploadDocumentRefusesWithoutWriting() throws Exception {
        for (FormFile f : new FormFile[] { null, file("", null, 3) }) {
            // A null file and a file with an empty name are refused alike.
            refused("error.file.notfound", () -> upload.uploadDocument(db, item(1, "R", "O"), revision(null, 9, null), f));
        }
        for (DocumentItemBean dib : new DocumentItemBean[] { item(null, "R", "O"), item(1, " ", "O"), item(1, "R", null) }) {
            // A missing organisation, a blank type or a missing status is refused, and the checks
            // at 718 and 719 show nothing was written.
            refused("error.process.save", () -> upload.uploadDocument(db, dib, revision(null, 9, null), file("a", null, 3)));
        }
        assertNull(db.selectFirst(DocumentItemBean.class, "SELECT * FROM DocumentItem"));
        assertNull(db.selectFirst(DocumentRevisionBean.class, "SELECT * FROM DocumentRevision"));
    }

    @Test
    public void uploadDocumentRevisionPublishesAndDeletes() throws Exception {
        doc("a.txt", null, 5);
        // 5 and 6 bytes each encode to 8 characters. An unpublished revision leaves the first one
        // published.
        rev(1000, 9, false, 6, false);
        assertEquals("1001P 1:8;1002 1:8;", revisions(1000));
        // Publishing a 7-byte revision (12 characters) takes the flag off the others.
        rev(1000, 9, true, 7, false);
        assertEquals("1001 1:8;1002 1:8;1003P 1:12;", revisions(1000));
        // the others go with their data; with none published, the new one is
        rev(1000, 9, false, 3001, true);
        assertEquals("1004P 1:4000 2:4;", revisions(1000));
        assertNull(db.selectFirst(DocumentDataBean.class, "SELECT * FROM DocumentData WHERE RevisionId < 1004"));
        // An empty file, a missing document id and a missing modifier are refused, and the
        // revisions stay as they were.
        refused("error.file.zerolength", () -> rev(1000, 9, true, 0, true));
        refused("error.process.save", () -> rev(null, 9, true, 1, true));
        refused("error.process.save", () -> rev(1000, null, true, 1, true));
        assertEquals("1004P 1:4000 2:4;", revisions(1000));
    }
}
