/*
 * Receives the GalleryItem of a tapped grid cell; GalleryDialogFragment implements it.
 */
package app.gallery;

interface OnStyleClickListener {
    void onStyleClick(GalleryItem item);
}
