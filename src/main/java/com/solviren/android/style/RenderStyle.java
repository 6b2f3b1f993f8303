/*
 * Holds a visibility flag and an integer draw priority, both read from string style properties.
 * Two instances are equal, and hash alike, exactly when both values match.
 */
package com.solviren.android.style;

public class RenderStyle {

    private boolean display;
    private int drawPriority;

    public RenderStyle() {
        drawPriority = 0;
        display = true;
    }

    /**
     * drawPriority is parsed as a decimal int, and addDrawPriority is then added to it, so
     * drawPriority=10 with addDrawPriority=-2 gives 8. A non-numeric value throws
     * NumberFormatException.
     */
    public RenderStyle(StyleProperties props) {
        if (props.containsKey("drawPriority")){
            drawPriority = Integer.parseInt(props.get("drawPriority"));
        }
        else {
            drawPriority = 0;
        }

        if (props.containsKey("addDrawPriority")){
            drawPriority += Integer.parseInt(props.get("addDrawPriority"));
        }

        if (props.containsKey("display")) {
            // Only the exact lowercase string none hides the feature; any other value, such as
            // None, leaves it displayed.
            display = !props.get("display").equals("none");
        }
        else {
            display = true;
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        RenderStyle other = (RenderStyle) obj;
        if (display != other.display) {
            return false;
        }
        if (drawPriority != other.drawPriority) {
            return false;
        }
        return true;
    }

    public boolean getDisplay() {
        return display;
    }

    public int getDrawPriority() {
        return drawPriority;
    }

    @Override
    public int hashCode() {
        final int prime = 31;
        // Visible styles seed the hash with 1 and hidden ones with 2, so equal priorities with
        // different visibility hash differently.
        int result = display ? 1 : 2;
        result = prime * result + drawPriority;
        return result;
    }

    public void setDrawPriority(int drawPriority) {
        this.drawPriority = drawPriority;
    }
}
