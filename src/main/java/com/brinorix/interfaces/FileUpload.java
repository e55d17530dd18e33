/*
 * Declares how an uploaded Struts FormFile is stored. uploadDocument takes both an item bean and a
 * revision bean. uploadDocumentRevision takes only a revision, plus a flag that requests deleting
 * other revisions.
 */
package com.brinorix.interfaces;

import com.brinorix.content.data.DocumentItemBean;
import com.brinorix.content.data.DocumentRevisionBean;
import com.brinorix.util.DBAction;

import org.apache.struts.upload.FormFile;

public interface FileUpload {
	
	
	
    public void uploadDocument(DBAction dba, DocumentItemBean item, DocumentRevisionBean revision, FormFile file) throws Exception ;
	public void uploadDocumentRevision(DBAction dba, DocumentRevisionBean revision, FormFile file, boolean deleteOtherRevisions) throws Exception;

}
