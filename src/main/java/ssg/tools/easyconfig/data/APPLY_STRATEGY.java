/*
 * Names the strategies a configuration handler can apply settings with.
 */
package ssg.tools.easyconfig.data;

public enum APPLY_STRATEGY {

    replace,
    backup,
    other
}
