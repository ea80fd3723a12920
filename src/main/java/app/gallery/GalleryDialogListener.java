package app.gallery;

/**
 * Callbacks from GalleryDialogFragment. Both run after dismiss() has been called there.
 */
public interface GalleryDialogListener {
    void onGalleryClick();
    void onStyleSelected(GalleryItem item);
}
