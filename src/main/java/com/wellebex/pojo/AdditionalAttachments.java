package com.wellebex.pojo;

import android.graphics.Bitmap;

/** One document row of the registration form's additional attachments. */
public class AdditionalAttachments {

    /**
     * Master id, folder, name, status and default flag are fixed when the row is built; only the
     * returned file name, the document number and the bitmap have setters.
     */
    private String documentMasterid;
    private String documentFolderName;
    private String documentName;
    private String documentStatus;
    private String returnFileName;
    private String isDefaultDocument;
    private String documentNo;
    /**
     * The picture is held in memory with the row, so every row keeps its full bitmap for as long
     * as the row exists.
     */
    private Bitmap bitmap;

    public AdditionalAttachments(String documentMasterid, String documentFolderName, String documentName,
                                 String documentStatus, String returnFileName, String isDefaultDocument,
                                 String documentNo, Bitmap bitmap) {
        this.documentMasterid = documentMasterid;
        this.documentFolderName = documentFolderName;
        this.documentName = documentName;
        this.documentStatus = documentStatus;
        this.returnFileName = returnFileName;
        this.isDefaultDocument = isDefaultDocument;
        this.documentNo = documentNo;
        this.bitmap = bitmap;
    }

    public String getDocumentMasterid() {
        return documentMasterid;
    }

    public String getDocumentFolderName() {
        return documentFolderName;
    }

    public String getDocumentName() {
        return documentName;
    }

    public String getDocumentStatus() {
        return documentStatus;
    }

    public String getReturnFileName() {
        return returnFileName;
    }

    /**
     * Replaces the file name the row was built with.
     */
    public void setReturnFileName(String returnFileName) {
        this.returnFileName = returnFileName;
    }

    public String getIsDefaultDocument() {
        return isDefaultDocument;
    }

    public String getDocumentNo() {
        return documentNo;
    }

    public void setDocumentNo(String documentNo) {
        this.documentNo = documentNo;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    /**
     * Replaces the picture; the previous bitmap is no longer referenced by this row.
     */
    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
