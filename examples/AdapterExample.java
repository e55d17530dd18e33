/*
 * The adapters as the rest of the back end calls them: each found through BOFinder, working on
 * the repository that the settings name. Run as the README says.
 */
import com.brinorix.content.data.DocumentItemBean;
import com.brinorix.content.data.DocumentRevisionBean;
import com.brinorix.data.EventBean;
import com.brinorix.interfaces.Authentication;
import com.brinorix.interfaces.EventCreation;
import com.brinorix.interfaces.FileUpload;
import com.brinorix.interfaces.GetSequence;
import com.brinorix.interfaces.GroupFlatten;
import com.brinorix.interfaces.SystemUtil;
import com.brinorix.util.BOFinder;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;

import org.apache.struts.upload.FormFile;

public class AdapterExample {

    /**
     * Each step feeds the next: the person id from createUser becomes the event's IpSource and the
     * revision's last modifier. The document is committed before the group, sequence and
     * administrator calls run.
     */
    public static void main(String[] args) throws Exception {
        BOFinder finder = BOFinder.getInstance();
        // One DBAction serves every adapter call, so all their work shares it until each commit.
        // The finally block disconnects it even when a step throws.
        DBAction db = new DBAction();
        try {
            Authentication auth = (Authentication) finder.find(Authentication.class);
            // The current time in milliseconds gives each run a user id that no earlier run used,
            // unless two runs fall in the same millisecond.
            String userid = "example" + System.currentTimeMillis() + "@example.com";
            Integer person = auth.createUser(db, Const.UNO, userid, "Welcome1", true);
            System.out.println("createUser " + userid + ": person " + person);

            // authenticate and updateKey report through this map, with NEXTACTION among its keys.
            // It is cleared before each later call so that a value left by the previous call is
            // not printed again.
            HashMap<String, Object> codes = new HashMap<String, Object>();
            System.out.println("authenticate: person " + auth.authenticate(db, Const.UNO, userid, "Welcome1", codes, false, false, true)
                    + ", NEXTACTION " + codes.get("NEXTACTION") + " (password expired)");
            codes.clear();
            // Passes null for the old key and sets Changed2, which is the password the next
            // authenticate uses.
            auth.updateKey(db, Const.UNO, userid, null, "Changed2", codes, true, false);
            System.out.println("updateKey forced: NEXTACTION " + codes.get("NEXTACTION"));
            codes.clear();
            System.out.println("authenticate: person " + auth.authenticate(db, Const.UNO, userid, "Changed2", codes, false, false, true)
                    + ", NEXTACTION " + codes.get("NEXTACTION"));

            // Builds a login event for the new person in unit Const.UNO, with the user id in its
            // data; its EventId is printed once createEvent has run.
            EventBean event = new EventBean();
            event.setEventTypeCode("USERACCESS");
            event.setEventCode("LOGIN");
            event.setIpSource(person);
            event.setUnitId(Const.UNO);
            event.setEventData("userid=" + userid);
            ((EventCreation) finder.find(EventCreation.class)).createEvent(db, event);
            System.out.println("createEvent: event " + event.getEventId());

            // Only IpOrg, type NOTE and status OPEN are set on the item, and only the last
            // modifier on the revision. The ids, chunk count and stored size are all read back
            // from these two beans after uploadDocument.
            DocumentItemBean item = new DocumentItemBean();
            item.setIpOrg(Const.UNO);
            item.setDocumentTypeCode("NOTE");
            item.setStatusCode("OPEN");
            DocumentRevisionBean revision = new DocumentRevisionBean();
            revision.setIpLastModifier(person);
            ((FileUpload) finder.find(FileUpload.class)).uploadDocument(db, item, revision, new TextFile("hello.txt", "Hello, repository"));
            System.out.println("uploadDocument: document " + item.getDocumentId() + ", revision " + revision.getRevisionId()
                    + ", " + revision.getStorageCodexChunks() + " chunk(s) of " + revision.getStorageCodexFileSize() + " Base64 characters");
            // This first commit covers the user, the event and the document. The remaining calls
            // form a second unit, committed at the end.
            db.commit();

            System.out.println("flattenAll: errors " + ((GroupFlatten) finder.find(GroupFlatten.class)).flattenAll(db));
            System.out.println("getNextSequence SystemSeq: " + ((GetSequence) finder.find(GetSequence.class)).getNextSequence(db, "SystemSeq"));
            System.out.println("getSysAdminId: " + ((SystemUtil) finder.find(SystemUtil.class)).getSysAdminId(db));
            db.commit();
        } finally {
            db.disconnect();
        }
    }

    /** A small text file, as the application's upload form would hand it in. */
    static class TextFile implements FormFile {
        private String name;
        private String contentType = "text/plain";
        /**
         * Set once, from the text as UTF-8 bytes; "Hello, repository" gives 17 bytes, which
         * getFileSize then reports.
         */
        private byte[] data;

        TextFile(String name, String text) {
            this.name = name;
            this.data = text.getBytes(StandardCharsets.UTF_8);
        }

        public String getContentType() { return contentType; }
        public void setContentType(String contentType) { this.contentType = contentType; }
        public int getFileSize() { return data.length; }
        /**
         * Ignored, so the size always stays the length of the data.
         */
        public void setFileSize(int size) { }
        public String getFileName() { return name; }
        public void setFileName(String name) { this.name = name; }
        public byte[] getFileData() { return data; }
        /**
         * Each call returns a new stream from the start of the data, so the content can be read
         * more than once.
         */
        public InputStream getInputStream() { return new ByteArrayInputStream(data); }
        /**
         * There is nothing to release, because the bytes live only in this object.
         */
        public void destroy() { }
    }
}
