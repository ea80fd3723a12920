package app.gallery;

/**
 * Callbacks from GalleryDialogFragment. Both run after Y1() has been called there.
 */
public interface GalleryDialogListener {
    void onGalleryClick();
    void onStyleSelected(GalleryItem item);
}
