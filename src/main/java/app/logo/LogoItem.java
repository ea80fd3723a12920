/*
 * Plain data for one logo: name, drawable resource, category key matched by list pages, and a lock
 * flag.
 */
package app.logo;

public class LogoItem {

    public String name;
    public int iconRes;
    public String category;
    public boolean locked;

    public LogoItem(String name, int iconRes, String category, boolean locked) {
        this.name = name;
        this.iconRes = iconRes;
        this.category = category;
        this.locked = locked;
    }
}
