package com.brinorix.adapter;

import com.brinorix.content.data.DocumentDataBean;
import com.brinorix.content.data.DocumentItemBean;
import com.brinorix.content.data.DocumentRevisionBean;
import com.brinorix.content.manager.DocumentDataManager;
import com.brinorix.content.manager.DocumentItemManager;
import com.brinorix.content.manager.DocumentRevisionManager;
import com.brinorix.interfaces.FileUpload;
import com.brinorix.manager.SeqManager;
import com.brinorix.util.ActionErrorsException;
import com.brinorix.util.ApplicationError;
import com.brinorix.util.Base64;
import com.brinorix.util.Const;
import com.brinorix.util.DBAction;
import com.brinorix.util.DocumentCache;
import com.brinorix.util.i4DateTime;

import java.io.File;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.apache.log4j.Category;
import org.apache.struts.action.ActionMessages;
import org.apache.struts.upload.FormFile;

/**
 * Stores uploaded files in the content repository as Base64 encoded chunks
 * in the document data table, tied to a DOCUMENT_REVISION. <br/>
 * 
 * <br/>
 * Calling uploadDocument requires the DocumentItemBean and
 * DocumentRevisionBean to be populated and a FormFile. <br/>
 * <br/>
 * 
 */
public class JDBCFileUpload implements FileUpload {
	private static final String cvsId = "$Id: JDBCFileUpload.java,v 1.11 2012/02/15 00:53:08 devuser Exp $";
	private static Category log = Category.getInstance(JDBCFileUpload.class);
	private static final int CHUNK_SIZE = 4000;

	/**
	 * Creates a new document item and its first revision from the uploaded
	 * file. The DBAction passed in the call is used for all inserts; no commit
	 * is done here. <br />
	 * The caller must provide a DocumentItemBean with the following fields
	 * set. <br />
	 * -- DocumentItemBean.iIpOrg = [ int ]; <br />
	 * -- DocumentItemBean.iDocumentTypeCode = [ string ]; <br />
	 * -- DocumentItemBean.iStatusCode = [ string ]; <br />
	 * 
	 * <br />
	 * Optional/default: <br />
	 * -- DocumentItemBean.iMediaTypeCode = [ string ] (DOCO); <br />
	 * -- DocumentItemBean.iLocationCode = [ string ] (INTERNAL); <br />
	 * -- DocumentItemBean.iSubjectAccessCode = [ string ] (GLOBAL); <br />
	 * -- DocumentRevisionBean.iIpLastModifier = [ int ] (0); <br />
	 * -- DocumentRevisionBean.iPublishFlag = [ boolean ] (true); <br />
	 * 
	 * @param db
	 *            : [ DBAction ]- Repository database connection parameters.
	 * @param dib
	 *            : [ DocumentItemBean ] - A content item is introduced in the
	 *            repository. It will receive an id (DOCUMENT_ID) to which all
	 *            revisions are tied to.
	 * @param drb
	 *            : [ DocumentRevisionBean ] - A particular revision of a
	 *            content item. The file is coded as base64 chunks of 4000
	 *            characters, all stored tied to the one DOCUMENT_REVISION.
	 *            The DOCUMENT_REVISION will have the total length of the
	 *            encoded data, plus the number of chunks.
	 * @param file
	 *            : [ FormFile - Struts Style ] - a file stored on disk or
	 *            memory pending upload.
	 * @throws Exception
	 */
	@Override
	public void uploadDocument(DBAction db, DocumentItemBean dib,
			DocumentRevisionBean drb, FormFile file) throws Exception {

		if (file == null || file.getFileName().length() == 0) {
			log.debug("File is null");
			throw new ActionErrorsException(ActionMessages.GLOBAL_MESSAGE,
					new ApplicationError("error.file.notfound"));
		}

		if (dib.getMediaTypeCode() == null
				|| dib.getMediaTypeCode().trim().length() == 0) {
			dib.setMediaTypeCode("DOCO");
		}

		if (dib.getIpOrg() == null || Const.ZERO.equals(dib.getIpOrg())) {
			log.debug("IpOrg not specified");
			throw new ActionErrorsException(ActionMessages.GLOBAL_MESSAGE,
					new ApplicationError("error.process.save"));
		}
		if (dib.getDocumentTypeCode() == null
				|| dib.getDocumentTypeCode().trim().length() == 0) {
			log.debug("DocumentTypeCode not specified");
			throw new ActionErrorsException(ActionMessages.GLOBAL_MESSAGE,
					new ApplicationError("error.process.save"));
		}

		if (dib.getStatusCode() == null
				|| dib.getStatusCode().trim().length() == 0) {
			log.debug("StatusCode not specified");
			throw new ActionErrorsException(ActionMessages.GLOBAL_MESSAGE,
					new ApplicationError("error.process.save"));
		}

		if (!"INTERNAL".equalsIgnoreCase(dib.getLocationCode())
				&& !"EXTERNAL".equalsIgnoreCase(dib.getLocationCode())) {
			dib.setLocationCode("INTERNAL");
		}

		if (dib.getMediaTypeCode() == null
				|| dib.getMediaTypeCode().trim().length() == 0) {
			log.debug("MediaTypeCode not specified");
			throw new ActionErrorsException(ActionMessages.GLOBAL_MESSAGE,
					new ApplicationError("error.process.save"));
		}
		
		if (dib.getSubjectAccessCode() == null
				|| dib.getSubjectAccessCode().trim().length() == 0) {
			dib.setSubjectAccessCode("GLOBAL");
		}

		if (drb.getIpLastModifier() == null) {
			drb.setIpLastModifier(Const.ZERO);
		}

		drb.setModifyTypeCode("CREATE");
		drb.setRevisionStatusCode(dib.getStatusCode());

		try {
			int index = file.getFileName().lastIndexOf('.');
			String suffix = index < 0 ? "" : file.getFileName().substring(index + 1);
			index = file.getFileName().lastIndexOf(File.separator);
			String origFileName = file.getFileName().substring(index + 1);
			String mimeType = file.getContentType();
			if (mimeType == null || mimeType.length() == 0) {
				mimeType = "application/octet-stream";
			}

			DocumentItemManager dim = new DocumentItemManager();
			DocumentRevisionManager drm = new DocumentRevisionManager();
			DocumentDataManager ddm = new DocumentDataManager();

			GregorianCalendar gc = new GregorianCalendar(TimeZone
					.getTimeZone("GMT"));

			Integer documentId = SeqManager.getNextDocumentId(db);
			dib.setDocumentId(documentId);
			dib.setIpCreator(drb.getIpLastModifier());
			dib.setCreationGMTDateTime(i4DateTime.getAsYYMMDDhhmmss(gc));
			dib.setCreationDate(i4DateTime.getAsSQLDate(gc));
			dib.setCreationTime(i4DateTime.getTimeInSeconds(gc));
			dib.setIpLastReviewer(drb.getIpLastModifier());
			dib.setReviewGMTDateTime(i4DateTime.getAsYYMMDDhhmmss(gc));
			dib.setReviewDate(i4DateTime.getAsSQLDate(gc));
			dib.setReviewTime(i4DateTime.getTimeInSeconds(gc));

			// 1. Insert the document item, then the Base64 encoded file data
			// into the doc_data table.
			dim.insertDocumentItem(db, dib);

			Integer revisionId = SeqManager.getNextDocumentId(db);
			ArrayList<DocumentDataBean> data = getDocumentDatas(file,
					revisionId);
			DocumentDataBean ddb = null;
			int length = 0;
			for (int i = 0; i < data.size(); i++) {
				ddb = data.get(i);
				length += ddb.getDataChunk().length();
				ddm.insertDocumentData(db, ddb);
			}

			// 2. Insert the doc_revision with a pointer back to doc_data
			drb.setDocumentId(documentId);
			drb.setRevisionId(revisionId);
			drb.setFileName(origFileName);
			drb.setFileExtention(suffix);
			drb.setFileSizeInBytes(file.getFileSize());
			drb.setComments(dib.getComments());
			drb.setMimeTypeCode(mimeType);
			drb.setModifyGMTDateTime(i4DateTime.getAsYYMMDDhhmmss(gc));
			drb.setModifyDate(i4DateTime.getAsSQLDate(gc));
			drb.setModifyTime(i4DateTime.getTimeInSeconds(gc));
			drb.setStorageCodexCode("BASE64");
			drb.setStorageCodexChunks(data.size());
			drb.setStorageCodexFileSize(length);
			if (drb.getPublishFlag() == null) {
				drb.setPublishFlag(true);
			}
			drb.setIndexFlag(true);

			drm.insertDocumentRevision(db, drb);

			// 3. Reset the DocumentItemBean and DocumentRevisionBeans
			dib.resetEBChangeStat();
			drb.resetEBChangeStat();
			DocumentCache.getInstance().removeDocument(documentId);

		} catch (FileNotFoundException e) {
			throw new ActionErrorsException(ActionMessages.GLOBAL_MESSAGE,
					new ApplicationError("error.file.notfound"));
		} catch (Exception e) {
			throw e;
		}

		return;
	}

	/**
	 * Adds a new revision of an existing document from the uploaded file,
	 * optionally deleting all other revisions of that document.
	 */
	@Override
	public void uploadDocumentRevision(DBAction db, DocumentRevisionBean drb,
			FormFile file, boolean deleteOtherRevisions) throws Exception {

		if (file == null || file.getFileName().length() == 0) {
			log.debug("File is null");
			throw new ActionErrorsException(ActionMessages.GLOBAL_MESSAGE,
					new ApplicationError("error.file.notfound"));
		}

		if (file.getFileSize() == 0) {
			log.debug("File is empty");
			throw new ActionErrorsException(ActionMessages.GLOBAL_MESSAGE,
					new ApplicationError("error.file.zerolength"));
		}

		if (drb.getDocumentId() == null || Const.ZERO.equals(drb.getDocumentId())) {
			log.debug("DocumentId not specified");
			throw new ActionErrorsException(ActionMessages.GLOBAL_MESSAGE,
					new ApplicationError("error.process.save"));
		}
		if (drb.getIpLastModifier() == null || Const.ZERO.equals(drb.getIpLastModifier())) {
			log.debug("IpLastModifier not specified");
			throw new ActionErrorsException(ActionMessages.GLOBAL_MESSAGE,
					new ApplicationError("error.process.save"));
		}
		
		drb.setModifyTypeCode("UPDATE");
		drb.setRevisionStatusCode("OPEN");

		if (drb.getRevisionStatusCode() == null
				|| drb.getRevisionStatusCode().trim().length() == 0) {
			log.debug("RevisionStatusCode not specified");
			throw new ActionErrorsException(ActionMessages.GLOBAL_MESSAGE,
					new ApplicationError("error.process.save"));
		}

		try {
			int index = file.getFileName().lastIndexOf('.');
			String suffix = index < 0 ? "" : file.getFileName().substring(index + 1);
			index = file.getFileName().lastIndexOf(File.separator);
			String origFileName = file.getFileName().substring(index + 1);
			String mimeType = file.getContentType();
			if (mimeType == null || mimeType.length() == 0) {
				mimeType = "application/octet-stream";
			}

			DocumentRevisionManager drm = new DocumentRevisionManager();
			DocumentDataManager ddm = new DocumentDataManager();

			// 1. Insert the Base64 encoded file data into the doc_data table.
			Integer revisionId = SeqManager.getNextDocumentId(db);
			ArrayList<DocumentDataBean> data = getDocumentDatas(file,
					revisionId);
			DocumentDataBean ddb = null;
			int length = 0;
			for (int i = 0; i < data.size(); i++) {
				ddb = data.get(i);
				length += ddb.getDataChunk().length();
				ddm.insertDocumentData(db, ddb);
			}

			// 2. Insert the doc_revision with a pointer back to doc_data
			drb.setRevisionId(revisionId);
			drb.setFileName(origFileName);
			drb.setFileExtention(suffix);
			drb.setFileSizeInBytes(file.getFileSize());
			drb.setMimeTypeCode(mimeType);
			GregorianCalendar gc = new GregorianCalendar(TimeZone
					.getTimeZone("GMT"));
			drb.setModifyGMTDateTime(i4DateTime.getAsYYMMDDhhmmss(gc));
			drb.setModifyDate(i4DateTime.getAsSQLDate(gc));
			drb.setModifyTime(i4DateTime.getTimeInSeconds(gc));
			drb.setStorageCodexCode("BASE64");
			drb.setStorageCodexChunks(data.size());
			drb.setStorageCodexFileSize(length);
			drm.insertDocumentRevision(db, drb);
			if (drb.getPublishFlag() != null && drb.getPublishFlag()) {
				drm.publishRevision(db, drb.getDocumentId(), revisionId);
			}

			//
			// purge other versions of this document, if any
			//
			if (deleteOtherRevisions) {
				ArrayList<DocumentRevisionBean> al = drm
						.selectAllDocumentRevisions(db, drb.getDocumentId());
				for (DocumentRevisionBean rev : al) {
					if (rev.getRevisionId().equals(revisionId)) {
						continue;
					}
					ddm.deleteDocumentDatasForRevision(db,
							rev.getRevisionId());
					drm.deleteDocumentRevision(db, rev);
				}
			}
			
			//
			// If no published document revision exists set this new revision to published:
			//
			DocumentRevisionBean drb2 = drm.selectPublishedRevision(db, drb.getDocumentId());
			if (drb2 == null) {
				drb.setPublishFlag(true);
				drm.updateDocumentRevision(db, drb);
			}

			// 3. Reset the DocumentRevisionBean
			drb.resetEBChangeStat();
			DocumentCache.getInstance().removeDocument(drb.getDocumentId());

		} catch (FileNotFoundException e) {
			throw new ActionErrorsException(ActionMessages.GLOBAL_MESSAGE,
					new ApplicationError("error.file.notfound"));
		} catch (Exception e) {
			throw e;
		}

		return;
	}

	// ---------------------------------------------------------------------------------
	// Encodes the file as Base64 and splits it into numbered chunks of
	// CHUNK_SIZE characters for the given revision.
	// ---------------------------------------------------------------------------------
	private static ArrayList<DocumentDataBean> getDocumentDatas(FormFile file,
			Integer revisionId) throws Exception {

		String base64 = Base64.encodeFromStream(file.getInputStream());
		ArrayList<DocumentDataBean> list = new ArrayList<DocumentDataBean>();
		DocumentDataBean ddb = null;
		int count = 0;
		for (int i = 0; i < base64.length(); i += CHUNK_SIZE) {
			ddb = new DocumentDataBean();
			ddb.setRevisionId(revisionId);
			ddb.setDataSeqNbr(++count);
			if (i + CHUNK_SIZE <= base64.length()) {
				ddb.setDataChunk(base64.substring(i, i + CHUNK_SIZE));
			} else {
				ddb.setDataChunk(base64.substring(i));
			}
			list.add(ddb);
		}

		return list;
	}

}
