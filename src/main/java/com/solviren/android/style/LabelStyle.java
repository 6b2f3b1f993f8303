package com.solviren.android.style;

import android.util.SparseArray;

import java.util.Set;

/**
 * Style properties for a label on the map.
 */
public class LabelStyle extends RenderStyle
{
	
	private String iconName;
	private float iconOffsetX;
	private float iconOffsetY;
	
	/*
	 * How colliding labels are treated.
	 */
	public enum CollisionMode
	{
		SINGLE_BOX("singleBox"),
		MULTI_BOX("multiBox"),
		MULTI_COLLISION("multiCollision");

		private String mode;
		
		CollisionMode( String mode )
		{
			setMode( mode );
		}
		
		/**
		 * The mode string is shared by every user of this constant, and changing it changes what
		 * fromString matches.
		 */
		public final void setMode( String mode )
		{
			this.mode = mode;
		}

		/**
		 * The match is exact and case-sensitive. An unknown or null name returns null, not a
		 * default.
		 */
		public static CollisionMode fromString( String mode )
		{
			CollisionMode collisionMode = null;
			for(CollisionMode cm : values()) {
				if( cm.mode.equals( mode )) {
					collisionMode = cm;
					break;
				}
			}
			return collisionMode;
		}
	};
	
	private CollisionMode collisionMode; 
    
    private float repeatProximity;

    // The TextProperties for this Style
    private SparseArray textPropertiesMap;
    
    
    // --
    // -- Ctors
    // --
    
    /**
     * Constructs a default text object
     **/
    public LabelStyle()
    {
    	iconName = "";
    	iconOffsetX = 0f;
    	iconOffsetY = 0f;
    	collisionMode = CollisionMode.SINGLE_BOX;
        // The default repeat proximity is 200, and the StyleProperties constructor uses the same
        // value.
        setRepeatProximity(200f);

        // Create the TextProperties container
        setTextPropertiesMap(new SparseArray());
    }

    /**
     * Construct a style object.
     **/
    public LabelStyle(StyleProperties styleProps)
    {
        super(styleProps);
        
        if(styleProps.containsKey("iconName")){
        	iconName = styleProps.get("iconName");
        } else {
        	iconName = "";
        }
        if(styleProps.containsKey("iconOffsetX")){
        	iconOffsetX = Float.parseFloat(styleProps.get("iconOffsetX"));
        } else {
        	iconOffsetX = 0f;
        }
        if(styleProps.containsKey("repeatProximity")){
        	setRepeatProximity(Float.parseFloat(styleProps.get("repeatProximity")));
        } else {
            setRepeatProximity(200f);
        }
        if(styleProps.containsKey("iconOffsetY")){
        	iconOffsetY = Float.parseFloat(styleProps.get("iconOffsetY"));
        } else {
        	iconOffsetY = 0f;
        }
        if(styleProps.containsKey("collisionMode")){
        	// An unrecognized name stores null here rather than falling back to SINGLE_BOX.
        	collisionMode = CollisionMode.fromString(styleProps.get("collisionMode"));
        } else {
        	collisionMode = CollisionMode.SINGLE_BOX;
        }
        
        // Create the TextProperties container
        setTextPropertiesMap(new SparseArray());
        
        // Keys of the form "<index>:<name>" hold the properties of the text element at that index
        for (String prop : (Set<String>) styleProps.keySet()) {
            // The split is at the first colon, so "1:a:b" has prefix "1". A non-numeric prefix
            // such as "x:y" fails to parse and is skipped. "-1:y" parses to index -1.
            int colon = prop.indexOf(':');
            if (colon != -1) {
                String prefix = prop.substring(0, colon);
                try {
                    int index = Integer.parseInt(prefix);
                    // Several keys share one index, for example "0:font" and "0:size". Only the
                    // first creates the entry, built from the whole map with prefix "0:".
                    if (textPropertiesMap.get(index) == null) {
                        textPropertiesMap.put(index, new TextProperties(styleProps, prop.substring(0, colon + 1)));
                    }
                } catch (Exception e) {
                    // not an indexed text property
                }
            }
        }
    }
    
    // --
    // -- Methods
    // --
    
    public void addTextProperties(TextProperties textProps, int index) {
        // This replaces any properties already stored at the index.
        textPropertiesMap.put(index, textProps);
    }
    
    /**
     * @return the collisionMode
     */
    public CollisionMode getCollisionMode()
    {
        return collisionMode;
    }
    
    /**
     * @return The name of the icon associated with this LabelStyle.
     */
    public String getIconName()
    {
        return iconName;
    }
    
    /**
     * @return the iconOffsetX
     */
    public float getIconOffsetX() {
        return iconOffsetX;
    }

    /**
     * @return the iconOffsetY
     */
    public float getIconOffsetY() {
        return iconOffsetY;
    }
    
    /**
     * @return the repeatProximity
     */
    public float getRepeatProximity()
    {
        return repeatProximity;
    }

    /**
     * @return the TextProperties stored at index i
     */
    public TextProperties getTextProperties(int i) {
        // Returns null when no properties exist at index i.
        return (TextProperties)textPropertiesMap.get(i);
    }

    /**
     * @return the textPropertiesMap
     */
    public SparseArray getTextPropertiesMap() {
        // The live SparseArray is returned, so changes through it affect this style.
        return textPropertiesMap;
    }
    
    /**
     * @param collisionMode the collisionMode to set
     */
    public void setCollisionMode( CollisionMode collisionMode ) {
        this.collisionMode = collisionMode;
    }
    
    /**
     * @param iconName
     *            The iconName to set.
     */
    public void setIconName(String iconName)
    {
        this.iconName = iconName;
    }

    /**
     * @param iconOffsetX the iconOffsetX to set
     */
    public void setIconOffsetX(float iconOffsetX) {
        this.iconOffsetX = iconOffsetX;
    }

    /**
     * @param iconOffsetY the iconOffsetY to set
     */
    public void setIconOffsetY(float iconOffsetY) {
        this.iconOffsetY = iconOffsetY;
    }
    
    /**
     * @param repeatProximity
     *            The repeatProximity to set.
     */
    public void setRepeatProximity(float repeatProximity)
    {
        this.repeatProximity = repeatProximity;
    }

    /**
     * @param textPropertiesMap the textPropertiesMap to set
     */
    public void setTextPropertiesMap(SparseArray textPropertiesMap) {
        this.textPropertiesMap = textPropertiesMap;
    }

}
