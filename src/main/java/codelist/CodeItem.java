package codelist;

/**
 * One saved code: the image file and what its ".info" file holds (type and content).
 */
public class CodeItem {

    public int type;
    public String content;
    public String path;
    public long lastModified;
    public String title;
    public String format;
}
