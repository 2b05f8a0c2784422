/*
 * Lists five background placement options as plain constants with no attached behavior.
 */
package ssg.tools.easyconfig.vc;

public enum BG_POSITION {

    /**
     * Reordering these constants changes their ordinal values.
     */
    none, center, bottom, top, stretch;
    
}
