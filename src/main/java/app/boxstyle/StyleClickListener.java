/*
 * Lets StyleViewHolder report the tapped BoxStyle to StyleDialogFragment, which forwards only its
 * styleId.
 */
package app.boxstyle;

interface StyleClickListener {
    public void onStyleClick(BoxStyle style);
}
