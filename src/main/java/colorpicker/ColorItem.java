/*
 * Plain mutable model for one swatch: a color, a type string that picks its page, a locked flag,
 * and gradient bounds that setGradient applies while also marking the swatch selected.
 */
package colorpicker;

public class ColorItem
{
    public int color;
    public int gradientStart; 
    public int gradientEnd;
    public String type;
    public boolean selected;
    public boolean locked;

    public ColorItem(int color, String type, boolean locked)
    {
        this.locked = locked;
        this.type = type;
        this.color = color;
        selected = false;
        gradientStart = 0;
        gradientEnd = 1;
    }

    public void setGradient(int start, int end)
    {
        selected = true;
        gradientStart = start;
        gradientEnd = end;
    }
}
