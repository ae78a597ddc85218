package unnamed;

// A page taking a new avatar: asks for a picture (onUpload) and gets a photo or a chosen file back.
public interface UploadCallback extends FilePickListener {
    void onUpload();

    /**
     * Called with the bytes of the photo taken or file picked.
     */
    void upload(byte[] imageData);
}
