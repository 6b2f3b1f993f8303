package com.solviren.android.fonts;

import java.util.ArrayList;
import java.util.List;

/**
 * Class that stores all the glyph information and global text metrics for a string.
 * */
public class StringMetrics {
    
    public StringMetrics(){
        m_characters = new ArrayList();
        m_total_length = 0;
        m_end_overflow = 0;
        m_max_ascent = 0;
        m_max_descent = 0;
        m_line_height = 0;
    }
    
    public StringMetrics(float line_height){
        m_characters = new ArrayList();
        m_total_length = 0;
        m_end_overflow = 0;
        m_max_ascent = 0;
        m_max_descent = 0;
        m_line_height = line_height;
    }
    
    /**
     * Adds a new character to the string.
     * 
     * @param horizontal_bearing_x offset of the bitmap from the origin
     * @param advance The horizontal distance the origin moves from this glyph
     * @param ascent maximum extent of the glyph above the base line, on the y axis
     * @param descent maximum extent of the glyph below the base line, on the y axis
     * @param x1 location of the left edge of the glyph from the origin
     * @param y1 location of the top edge of the glyph, relative to the base line
     * @param x2 location of the right edge of the glyph, from the origin
     * @param y2 location of the bottom edge of the glyph, relative to the baseline
     * @param pageID Font page for the texture
     * */
    public void addCharacter(float x, float horizontal_bearing_x, float advance, float kern, float width, float ascent, float descent,
            float x1, float y1, float x2, float y2,
            float extra_space, int pageID){
        // Characters must be added left to right, because the totals below only look at the last
        // one added.
        CharMetrics character = new CharMetrics();
        character.horizontal_bearing_x = horizontal_bearing_x;
        character.advance = advance;
        character.kern = kern;
        character.width = width;
        character.ascent = ascent;
        character.descent = descent;
        character.extra_space = extra_space;
        character.x = x;
        character.x1 = x1;
        character.y1 = y1;
        character.x2 = x2;
        character.y2 = y2;
        character.pageID = pageID;
        
        m_characters.add(character);
        // The total is overwritten, not summed. It ends at the last glyph's x plus its advance.
        m_total_length = character.x + character.advance;
        // Example: last x=40, advance=10, width=8 gives total 50 and overflow 2, so textLength is
        // 48.
        m_end_overflow = (character.advance - character.width);
        
        // Maxima start at 0, so negative ascents or descents never lower them.
        if(character.ascent > m_max_ascent){
            m_max_ascent = character.ascent;
        }
        
        if(character.descent > m_max_descent){
            m_max_descent = character.descent;
        }
        
    }
    
    /**
     * Returns a list of CharMetrics, containing the glyph BBox, advance and kerning values for a given string.
     * */
    public List getCharacters(){
        // Returns the internal list itself. Changes made by the caller affect these metrics.
        return m_characters;
    }
    
    /**
     * Returns the maximum extent of the string above the base line, on the y axis (in pixels !)
     * */
    public float getMaxAscent(){
        return m_max_ascent;
    }
    
    /**
     * Returns the maximum extent of the string below the base line, on the y axis (in pixels !)
     * */
    public float getMaxDescent(){
        return m_max_descent;
    }
    
    /**
     * Returns the text's line height.
     * */
    public float getLineHeight(){
        return m_line_height;
    }
    
    
    /**
     * Sets the text's line height.
     * */
    public void setLineHeight(float height){
        m_line_height = height;
    }
        
    /**
     * Returns the text's length as it should be drawn.
     * */
    public float textLength(){
        // Drops the part of the last advance that lies past the glyph's width. The result is 0
        // when no characters have been added.
        return m_total_length - m_end_overflow;
    }

    /**
     * Returns the text's height.
     * */
    public float textHeight(){
        // Example: ascent 12 and descent 4 give 16.
        return m_max_ascent + m_max_descent;
    }

    private float m_line_height;
    private ArrayList  m_characters;
    private float m_total_length;
    private float m_end_overflow;
    private float m_max_ascent;
    private float m_max_descent;

}
