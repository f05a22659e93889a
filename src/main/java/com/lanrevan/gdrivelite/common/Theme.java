/*
 * Lists the six colour themes; the name Blue is the default theme.
 */
package com.lanrevan.gdrivelite.common;

public enum Theme {
    Blue, Green, Pink, Orange, Purple, Yellow
}
